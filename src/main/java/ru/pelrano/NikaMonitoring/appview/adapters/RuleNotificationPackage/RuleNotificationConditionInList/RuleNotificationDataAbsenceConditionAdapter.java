/*
 * Supplies list rows for a rule's data-absence conditions, one row per element of the list handed
 * to the constructor, in list order. getCount reports that list's size. getView reuses the
 * recycled row or inflates the shared condition-item layout, then fills its two labels: a fixed
 * title and a message followed by the condition's minutes.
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

public class RuleNotificationDataAbsenceConditionAdapter extends BaseAdapter{

    /**
     * Needed both to obtain the inflater and to resolve the string resources each time a row is
     * bound.
     */
    Context context;
    LayoutInflater lInflater;
    /**
     * Held by reference as passed in, so the rows reflect whatever the list holds when the list
     * view next asks for them.
     */
    private ArrayList<Rule.DataAbsenceCondition> mRuleCondition;

    /**
     * Point at the labels of whichever row was bound last, because every getView call reassigns
     * them.
     */
    TextView tvTitleConditionNotificationItem, tvTitleNameCondition;

    public RuleNotificationDataAbsenceConditionAdapter(Context context,
                                                       ArrayList<Rule.DataAbsenceCondition> mRuleCondition) {
        this.context = context;
        this.mRuleCondition = mRuleCondition;
        // Looked up once here so that binding a row does not query the system service again.
        this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list yields no rows; a null list would throw here as soon as the list view asks
        // for a count.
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
     * The position must lie in 0..size-1, since the condition is read with get(position).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row still carries text from its previous condition, but both labels are
        // overwritten below, so nothing stale stays visible.
        if (v == null) {
            v = lInflater.inflate(R.layout.item_notification_in_list_notification_item_condition, parent, false);
        }

        tvTitleConditionNotificationItem = (TextView) v.findViewById(R.id.title_condition_notification_item);
        tvTitleNameCondition = (TextView) v.findViewById(R.id.title_name_condition);
        // The regular typeface is set on both labels only when the font manager reports a soft
        // bold font; otherwise the layout's own typeface stays.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleConditionNotificationItem.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleNameCondition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        String strValueNameCondition = context.getResources().getString(R.string.title_data_absence_condition);
        mRuleCondition.get(position).getId();
        // For a condition of 15 minutes the lower label reads the message text, a space, then
        // "15".
        String strValue = context.getResources().getString(R.string.rule_notification_message_data_absence)+ " "
                + mRuleCondition.get(position).getMinutes() ;
        tvTitleConditionNotificationItem.setText(strValueNameCondition);
        tvTitleNameCondition.setText(strValue);

        return v;
    }


}
