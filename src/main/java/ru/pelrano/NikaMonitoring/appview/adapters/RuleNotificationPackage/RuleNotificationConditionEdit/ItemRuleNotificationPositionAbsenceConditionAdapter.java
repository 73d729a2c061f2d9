/*
 * Shows each position-absence condition of a rule as a row with a fixed title, the minute
 * threshold and a delete icon. Tapping the icon hands that row's condition to
 * RuleNotificationFragment.removeItemPositionAbsenceCondition. The adapter never changes its own
 * list, so the fragment must update the list and refresh the adapter before the row disappears.
 */
package ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.RuleNotificationFragment;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class ItemRuleNotificationPositionAbsenceConditionAdapter extends BaseAdapter {

    /**
     * These hold the widgets of the row bound last and are reassigned on every getView call.
     */
    private TextView tvTitleItemContition;
    private ImageView ivDelConditionWithDataAbsence;
    private TextView tvConditionTimeValue;

    LayoutInflater lInflater;
    Context context;
    private ArrayList<Rule.PositionAbsenceCondition> mRuleCondition;
    private RuleNotificationFragment fragmentItem;

    public ItemRuleNotificationPositionAbsenceConditionAdapter(Context context, ArrayList<Rule.PositionAbsenceCondition> objects, RuleNotificationFragment fragmentItem) {
        this.context = context;
        this.mRuleCondition = objects;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragmentItem = fragmentItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.item_rule_notification_simple_condition, parent, false);
        }
        tvTitleItemContition = (TextView) view.findViewById(R.id.tv_title_condition_item);

        // Every row gets the same title string; only the time text varies by item.
        String title_conditions = context.getResources().getString(R.string.title_position_absence_condition);
        tvTitleItemContition.setText(title_conditions);

        tvConditionTimeValue = (TextView) view.findViewById(R.id.tvValueTime);
        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleItemContition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvConditionTimeValue.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // The time text is written only for a positive minute count. For example, 15 yields the
        // time label, a space, 15, a space and the minutes label.
        if(mRuleCondition.get(position).getMinutes() > 0){
            String tvTimeValue = context.getResources().getString(R.string.condition_data_absence_time) + " " +
                    mRuleCondition.get(position).getMinutes() + " " +
                    context.getResources().getString(R.string.condition_data_absence_min);
            tvConditionTimeValue.setText(tvTimeValue);
        } else {
            tvConditionTimeValue.setText("");
        }

        ivDelConditionWithDataAbsence = (ImageView) view.findViewById(R.id.iv_del_simle_condition);
        ivDelConditionWithDataAbsence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The condition is read by the captured position when the icon is tapped, so it is
                // whatever the list holds at that index at that moment.
                fragmentItem.removeItemPositionAbsenceCondition(mRuleCondition.get(position));
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return mRuleCondition.size();
    }

    @Override
    public Object getItem(int position) {
        return mRuleCondition.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and shift when an earlier condition is removed.
        return position;
    }
}
