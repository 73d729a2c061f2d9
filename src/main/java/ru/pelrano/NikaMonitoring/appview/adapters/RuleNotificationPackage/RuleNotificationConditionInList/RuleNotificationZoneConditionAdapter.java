/*
 * Fills list rows for a rule's zone conditions, one per element of the condition list. Each
 * condition stores a zone id and an event type. getView turns the id into a name by searching the
 * geozone list passed in alongside. It maps the four known event-type strings to localized titles,
 * so a type outside those four leaves the title blank.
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
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class RuleNotificationZoneConditionAdapter extends BaseAdapter {

    /**
     * Supplies the inflater and the localized titles for each event type.
     */
    Context context;
    LayoutInflater lInflater;
    /**
     * Drives the row count; each element gives one row.
     */
    private ArrayList<Rule.ZoneCondition> mRuleCondition;
    /**
     * Lookup table for zone names, searched linearly on every bind, so its size multiplies the
     * cost of each row drawn.
     */
    private ArrayList<Geozone> listGeozones;

    /**
     * Reset on every bind and pointing at the latest row's labels.
     */
    TextView tvTitleConditionNotificationItem, tvTitleNameCondition;

    public RuleNotificationZoneConditionAdapter(Context context,
                                                ArrayList<Rule.ZoneCondition> mRuleCondition,
                                                ArrayList<Geozone> listGeozones) {
        this.context = context;
        this.mRuleCondition = mRuleCondition;
        this.listGeozones = listGeozones;
        // Looked up once for all later inflations.
        this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Only the condition list sets the count; the geozone list does not affect it.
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
     * Each row shows the condition at its own position: its event type as the title and its zone
     * name below.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Inflates when no recycled row is supplied; either way both labels are rewritten below.
        if (v == null) {
            v = lInflater.inflate(R.layout.item_notification_in_list_notification_item_condition, parent, false);
        }

        tvTitleConditionNotificationItem = (TextView) v.findViewById(R.id.title_condition_notification_item);
        tvTitleNameCondition = (TextView) v.findViewById(R.id.title_name_condition);
        // Both labels switch to the regular typeface only if a soft bold font is loaded.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            tvTitleConditionNotificationItem.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTitleNameCondition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        String strValueNameCondition = "";
        // strValue gathers the zone name with a separator, and strValueType gathers the event type
        // for the comparisons below.
        StringBuilder strValue = new StringBuilder();
        StringBuilder strValueType = new StringBuilder();
        // The event type of this row's condition titles the item; its matching zone name is listed
        for (int i = position; i < position + 1; i++) {
            // The outer loop covers only i equal to position, so this test holds on its single
            // pass and the type is appended once.
            if (i == position) {
                strValueType.append(mRuleCondition.get(i).getEventType());
            }
            for (int j = 0; j < listGeozones.size(); j++) {
                // Zone ids are compared as ints; for example zoneId 12 matches the first geozone
                // whose id converts to 12, and break stops the search there so at most one name is
                // added.
                if (mRuleCondition.get(i).getZoneId() == listGeozones.get(j).getId().intValue()) {
                    strValue.append(listGeozones.get(j).getName());
                    strValue.append(", ");
                    break;
                }
            }
        }
        if (strValue.length() > 0) {
            // Drops the trailing ", ", so zone "A" gives "A"; with no match the text
            // stays empty.
            strValue.setLength(strValue.length() - 2);
        }

        // Matching is exact and case-sensitive, so "incoming" or an appended null, which
        // StringBuilder writes as "null", falls through every branch and leaves the title empty.
        if (strValueType.toString().equals("Incoming")) {
            strValueNameCondition = context.getResources().getString(R.string.rule_notification_condition_incoming_zone);
        } else if (strValueType.toString().equals("Outgoing")) {
            strValueNameCondition = context.getResources().getString(R.string.rule_notification_condition_outgoing_zone);
        } else if (strValueType.toString().equals("InZone")) {
            strValueNameCondition = context.getResources().getString(R.string.rule_notification_condition_inzone_zone);
        } else if (strValueType.toString().equals("OutOfZone")) {
            strValueNameCondition = context.getResources().getString(R.string.rule_notification_condition_outofzone_zone);
        }

        // Always setting both labels, even to empty text, clears any title or zone name left from
        // a recycled row.
        tvTitleConditionNotificationItem.setText(strValueNameCondition);
        tvTitleNameCondition.setText(strValue.toString());

        return v;
    }


}
