/*
 * Shows a single fixed row for the motion-start condition on the rule editing screen. It reuses
 * the simple-condition row layout and puts the motion-start text in the title. The value text view
 * is taken out of the row's container, as this condition carries no value. The delete icon calls
 * removeItemStartMotionCondition on the RuleNotificationFragment, and the adapter keeps no per-row
 * data.
 */
package ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.RuleNotificationFragment;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class ItemRuleNotificationMotionStartConditionAdapter extends BaseAdapter {
    Context context;
    LayoutInflater lInflater;

    private TextView tvStartMotion;
    private TextView tvTitleValue;

    private ImageView iv_del_condition_with_speed;

    private ArrayList<Rule.SpeedCondition> mRuleCondition;
    private RuleNotificationFragment fragmentItem;

    public ItemRuleNotificationMotionStartConditionAdapter(Context _context, RuleNotificationFragment _fragmentItem) {
        this.context = _context;
        this.mRuleCondition = mRuleCondition;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragmentItem = _fragmentItem;
    }

    @Override
    public int getCount() {
        // Always exactly one row, so getItem ignores position and returns the constant 0 instead
        // of a condition object.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.item_rule_notification_simple_condition, parent, false);
        }

        LinearLayout layoutButtonBar = (LinearLayout)view.findViewById(R.id.ll_condition);

        tvStartMotion = (TextView)view.findViewById(R.id.tv_title_condition_item);
        String stMotion = context.getResources().getString(R.string.condition_motion_start);
        tvStartMotion.setText(stMotion);

        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null){

            tvStartMotion.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        tvTitleValue = (TextView)view.findViewById(R.id.tvValueTime);
        // Removing the value text, not just hiding it, takes it out of this row's view tree for as
        // long as the view is reused.
        layoutButtonBar.removeView(tvTitleValue);


        iv_del_condition_with_speed = (ImageView) view.findViewById(R.id.iv_del_simle_condition);
        // The call passes no condition, because this adapter has only its one row to remove.
        iv_del_condition_with_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentItem.removeItemStartMotionCondition();
            }
        });

        return view;
    }
}
