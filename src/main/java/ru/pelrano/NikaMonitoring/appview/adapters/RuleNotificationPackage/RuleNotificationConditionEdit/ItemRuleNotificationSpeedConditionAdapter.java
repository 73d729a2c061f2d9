/*
 * Lists a rule's speed conditions as rows, each with a shared speed title, a lower-cased value
 * from UtilsAdapterCondition.getStringValueSpeed and a delete icon. Tapping the icon passes that
 * row's condition to RuleNotificationFragment.removeItemSpeedCondition. The fragment owns the
 * list; the adapter only reads it by index.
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
import ru.pelrano.NikaMonitoring.controller.util.UtilsAdapterCondition;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class ItemRuleNotificationSpeedConditionAdapter extends BaseAdapter {

    /**
     * These refer to the last bound row only and are reassigned on each getView call.
     */
    private TextView tvTitleTypeOfSpeed;
    private TextView tvTitleValueOfSpeed;
    private ImageView iv_del_condition_with_speed;

    LayoutInflater lInflater;
    Context context;
    private ArrayList<Rule.SpeedCondition> mRuleCondition;
    private RuleNotificationFragment fragmentItem;

    public ItemRuleNotificationSpeedConditionAdapter(Context context, ArrayList<Rule.SpeedCondition> objects, RuleNotificationFragment fragmentItem) {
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

        tvTitleTypeOfSpeed = (TextView) view.findViewById(R.id.tv_title_condition_item);
        String conditions = context.getResources().getString(R.string.speedTitle);
        tvTitleTypeOfSpeed.setText(conditions);

        tvTitleValueOfSpeed = (TextView) view.findViewById(R.id.tvValueTime);
        // The result is lower-cased directly, so the helper is expected to return a string for
        // every condition in the list.
        String value = UtilsAdapterCondition.getStringValueSpeed(mRuleCondition.get(position), context);
        tvTitleValueOfSpeed.setText(value.toLowerCase());

        // The regular soft font is applied only when the manager reports a loaded bold font.
        if(FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleTypeOfSpeed.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleValueOfSpeed.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        iv_del_condition_with_speed = (ImageView) view.findViewById(R.id.iv_del_simle_condition);
        iv_del_condition_with_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is indexed at tap time, so the fragment receives whatever condition
                // sits at this position then.
                fragmentItem.removeItemSpeedCondition(mRuleCondition.get(position));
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
        // Ids equal positions and are not stable across removals.
        return position;
    }
}
