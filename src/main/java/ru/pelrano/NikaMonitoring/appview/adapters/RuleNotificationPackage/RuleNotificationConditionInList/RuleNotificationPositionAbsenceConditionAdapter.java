/*
 * Builds list rows for a rule's position-absence conditions, one per element of the supplied list.
 * getView takes a recycled row or inflates the common condition-item layout, then puts a fixed
 * title in the upper label and, in the lower label, a message string joined by a space to the
 * condition's minutes.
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
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class RuleNotificationPositionAbsenceConditionAdapter extends BaseAdapter {

    /**
     * Source of the inflater and of the title and message strings read during each bind.
     */
    Context context;
    LayoutInflater lInflater;
    /**
     * Row order follows this list's order, and its size is the row count.
     */
    private ArrayList<Rule.PositionAbsenceCondition> mRuleCondition;

    /**
     * Shared across calls and overwritten per bind, so they refer to the last row filled rather
     * than any particular row.
     */
    TextView tvTitleConditionNotificationItem, tvTitleNameCondition;

    public RuleNotificationPositionAbsenceConditionAdapter(Context context,
                                                           ArrayList<Rule.PositionAbsenceCondition> mRuleCondition) {
        this.context = context;
        this.mRuleCondition = mRuleCondition;
        // Taken from the context once and reused for every inflation.
        this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Zero conditions give an empty list; the list itself must not be null.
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
     * Reads the condition at position, which must be a valid index into the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Inflates only when no recycled view is offered; attachToRoot is false so the list view
        // adds the row itself.
        if (v == null) {
            v = lInflater.inflate(R.layout.item_notification_in_list_notification_item_condition, parent, false);
        }

        tvTitleConditionNotificationItem = (TextView) v.findViewById(R.id.title_condition_notification_item);
        tvTitleNameCondition = (TextView) v.findViewById(R.id.title_name_condition);
        // When no soft bold font is available, neither label's typeface is changed.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleConditionNotificationItem.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleNameCondition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        mRuleCondition.get(position).getId();
        String strValueNameCondition = context.getResources().getString(R.string.title_position_absence_condition);
        // With 45 minutes the lower label shows the message text followed by " 45".
        String strValue = context.getResources().getString(R.string.rule_notification_message_position_absence)+ " "
                + mRuleCondition.get(position).getMinutes();
        tvTitleConditionNotificationItem.setText(strValueNameCondition);
        tvTitleNameCondition.setText(strValue);

        return v;
    }


}
