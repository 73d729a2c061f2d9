/*
 * Produces list rows for a rule's speed conditions, one per list element. getView reuses or
 * inflates the shared condition-item layout. It then sets a fixed speed title in the upper label
 * and, in the lower label, the text that UtilsAdapterCondition builds from the condition at that
 * position.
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

public class RuleNotificationSpeedConditionAdapter extends BaseAdapter {

    /**
     * Supplies the inflater, the fixed title string and the context that the speed formatter
     * needs.
     */
    Context context;
    LayoutInflater lInflater;
    /**
     * The conditions to display; row count and order come from this list.
     */
    private ArrayList<Rule.SpeedCondition> mRuleCondition;

    /**
     * Overwritten at every bind, so they track only the row just filled.
     */
    TextView tvTitleConditionNotificationItem, tvTitleNameCondition;

    public RuleNotificationSpeedConditionAdapter(Context context,
                                                 ArrayList<Rule.SpeedCondition> mRuleCondition) {
        this.context = context;
        this.mRuleCondition = mRuleCondition;
        // Obtained once so rows are not inflated through a fresh service lookup.
        this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // No conditions means no rows; the list reference must be non-null.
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
     * The position indexes the condition list directly, so it must be within its bounds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Inflates without attaching, leaving the list view to place the row.
        if (v == null) {
            v = lInflater.inflate(R.layout.item_notification_in_list_notification_item_condition, parent, false);
        }

        tvTitleConditionNotificationItem = (TextView) v.findViewById(R.id.title_condition_notification_item);
        tvTitleNameCondition = (TextView) v.findViewById(R.id.title_name_condition);
        // Both labels get the regular typeface only if the font manager has a soft bold font
        // loaded.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleConditionNotificationItem.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleNameCondition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // All formatting of the speed condition is delegated; the adapter only places the result
        // in the lower label.
        String strValue = UtilsAdapterCondition.getStringValueSpeed(mRuleCondition.get(position), context);
        tvTitleConditionNotificationItem.setText(context.getResources().getString(R.string.title_speed_condition));
        tvTitleNameCondition.setText(strValue);

        return v;
    }


}
