/*
 * Creates list rows for a rule's sensor conditions, one per element of the given list. getView
 * reuses or inflates the shared condition-item layout, asks UtilsAdapterCondition to turn the
 * condition into a list of strings, and puts the first string in the upper label and the second in
 * the lower. If that helper gives back nothing, both labels are cleared.
 */
package ru.pelrano.NikaMonitoring.appview.adapters.RuleNotificationPackage.RuleNotificationConditionInList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.UtilsAdapterCondition;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class RuleNotificationSensorConditionAdapter extends BaseAdapter {

    /**
     * Used for the inflater and passed on to the helper that formats each condition.
     */
    Context context;
    LayoutInflater lInflater;
    /**
     * One row per sensor condition, in list order.
     */
    private ArrayList<Rule.SensorCondition> mRuleCondition;

    /**
     * Reassigned on each bind, so after a call they hold the labels of that call's row.
     */
    private TextView tvTitleConditionNotificationItem, tvTitleNameCondition;

    public RuleNotificationSensorConditionAdapter(Context context,
                                                  ArrayList<Rule.SensorCondition> mRuleCondition) {
        this.context = context;
        this.mRuleCondition = mRuleCondition;
        // Fetched once in the constructor rather than per row.
        this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows the list's size; an empty list shows no rows.
        return mRuleCondition.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Position must index the list, since the condition is passed to the formatter via
     * get(position).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Only a missing recycled view triggers inflation; recycled rows are fully relabelled
        // below.
        if (v == null) {
            v = lInflater.inflate(R.layout.item_notification_in_list_notification_item_condition, parent, false);
        }

        tvTitleConditionNotificationItem = (TextView) v.findViewById(R.id.title_condition_notification_item);
        tvTitleNameCondition = (TextView) v.findViewById(R.id.title_name_condition);
        // The regular typeface is applied only when the soft bold font exists; otherwise the
        // layout default remains.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleConditionNotificationItem.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleNameCondition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        ArrayList<String> listParam = UtilsAdapterCondition.getStringValueSensor(mRuleCondition.get(position), context);
        // Empty defaults make a null or empty result clear both labels, so a recycled row shows no
        // stale sensor text.
        String titleUnit = "";
        String titleName = "";
        // When the list has entries, index 0 goes to the upper label and index 1 to the lower.
        if (listParam != null && listParam.size() > 0) {
            titleUnit = listParam.get(0);
            titleName = listParam.get(1);
        }
        tvTitleConditionNotificationItem.setText(titleUnit);
        tvTitleNameCondition.setText(titleName);
        return v;
    }


}
