/*
 * Shows each monitoring rule as a card in a RecyclerView, with one section per kind of condition
 * (motion start, sensors, speed, time of day, geozone, data absence, position absence,
 * notifications). setData takes the rules, sensor and contact lookups from the caller, and reads
 * the geozone names through the activity's ContentResolver. Each bind runs the fill methods over a
 * recycled RuleViewHolder. Every fill method shows or hides its section and builds its text with
 * one line per condition. The delete, edit and enable buttons carry the rule id as their tag, and
 * the switch writes its state back into the Rule before passing that rule to
 * RuleListListener.onRuleChanged.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.ContentResolver;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.models.Rule;
import ru.pelrano.NikaMonitoring.models.SensorInfo;
import ru.pelrano.NikaMonitoring.models.ServerContact;

public class RuleListAdapter extends RecyclerView.Adapter<RuleListAdapter.RuleViewHolder> {

    /**
     * Shared click handler for the delete and edit buttons of every row; it is the activity given
     * to setData, cast to View.OnClickListener.
     */
    private View.OnClickListener mListener;

    /**
     * Rule list backing the adapter; position in the RecyclerView equals index in this list.
     */
    private List<Rule> rules;
    /**
     * Sensor metadata keyed by the sensor key that a SensorCondition stores; it supplies the name,
     * the type, the unit and the names of digital values.
     */
    private Map<String, SensorInfo> sensorsInfo;
    /**
     * Contacts keyed by id, used to turn the phone and email ids of a subscription into readable
     * values.
     */
    private Map<Integer, ServerContact> serverContacts;
    /**
     * Geozones read from the ContentResolver on each setData call, keyed by zone id; it is a
     * snapshot taken at that moment.
     */
    private Map<Integer, Geozone> geozones;
    private ContentResolver contentResolver;

    /**
     * Package-private; all setup goes through setData, so calling setData again later has the same
     * effect as building a new adapter.
     */
    RuleListAdapter(List<Rule> rules, Map<String, SensorInfo> sensorsInfo, Map<Integer, ServerContact>
            serverContacts, BaseActivity activity) {
        setData(rules, sensorsInfo, serverContacts, activity);
    }

    /**
     * Replaces all data and re-reads the geozones, but does not call notifyDataSetChanged, so the
     * caller must refresh the list itself. The activity must implement both View.OnClickListener
     * and RuleListListener, or the casts below throw ClassCastException.
     */
    public void setData(List<Rule> rules, Map<String, SensorInfo> sensorsInfo, Map<Integer, ServerContact>
            serverContacts, BaseActivity activity) {
        this.rules = rules;
        this.sensorsInfo = sensorsInfo;
        this.serverContacts = serverContacts;
        mListener = (View.OnClickListener) activity;
        mRuleListListener = (RuleListListener) activity;
        contentResolver = activity.getContentResolver();
        // The geozones are loaded here rather than per bind, so fillZoneCondition only does map
        // lookups while scrolling.
        geozones = Geozone.getGeozonesAsMap(contentResolver);
    }

    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // passed only so the layout params are resolved.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_rule, parent, false);
        RuleViewHolder rvh = new RuleViewHolder(v, mListener);
        return rvh;
    }

    @Override
    public void onBindViewHolder(final RuleViewHolder ruleViewHolder, int position) {
        final Rule rule = rules.get(position);
        fillMotionStartCondition(rule, ruleViewHolder);
        fillSensorCondition(rule, ruleViewHolder);
        fillSpeedCondition(rule, ruleViewHolder);
        fillTimeCondition(rule, ruleViewHolder);
        fillZoneCondition(rule, ruleViewHolder);
        fillNoDataCondition(rule, ruleViewHolder);
        fillPositionAbsenceCondition(rule, ruleViewHolder);
        fillSubscriptionsCondition(rule, ruleViewHolder);
        // The rule id as tag lets the single shared mListener tell which rule's delete or edit
        // button was pressed.
        ruleViewHolder.btnDelete.setTag(rule.getId());
        ruleViewHolder.btnEdit.setTag(rule.getId());
        ruleViewHolder.btnSwitch.setTag(rule.getId());
        ruleViewHolder.btnSwitch.setChecked(rule.isEnabled());

        // This replaces the mListener that prepareButtons set on the switch. A toggle therefore
        // updates the Rule object in place and goes to mRuleListListener instead of the shared
        // click handler.
        ruleViewHolder.btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already flipped when onClick fires, so isChecked is the new state
                // the user chose.
                rule.setEnabled(ruleViewHolder.btnSwitch.isChecked());
                mRuleListListener.onRuleChanged(rule);
            }
        });
    }


    @Override
    public int getItemCount() {
        return rules.size();
    }

    /**
     * Motion start has no text; only the section's visibility follows rule.isMotionStart().
     */
    private void fillMotionStartCondition(Rule rule, RuleViewHolder ruleViewHolder) {
        if (rule.isMotionStart()) {
            ruleViewHolder.motionDetectedRoot.setVisibility(View.VISIBLE);
        } else {
            ruleViewHolder.motionDetectedRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line per sensor condition, in the format "name: value". Digital sensors print the
     * name of their value, and analog sensors print comparison, value and unit.
     */
    private void fillSensorCondition(Rule rule, RuleViewHolder ruleViewHolder) {
        if (rule.getSensorConditions() != null && rule.getSensorConditions().size() > 0) {
            ruleViewHolder.sensorsRoot.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < rule.getSensorConditions().size(); i++) {
                Rule.SensorCondition sensorCondition = rule.getSensorConditions().get(i);
                // The sensor key in the condition is the lookup key into sensorsInfo; the name,
                // type and unit come from this metadata, not from the condition.
                SensorInfo sInfo = sensorsInfo.get(rule.getSensorConditions().get(i).getSensor());
                sb.append(sInfo.getName());
                sb.append(": ");
                if (sInfo.getType().equals(Rule.SensorCondition.SENSOR_CONDITION_TYPE_DIGITAL)) {
                    // For a digital sensor the condition value is cast to int and used as an index
                    // into the list of value names; for example, a value of 1 shows
                    // getValueNames().get(1).
                    sb.append(sInfo.getValueNames().get((int) rule.getSensorConditions().get(i).getValue()));
                } else if (sInfo.getType().equals(Rule.SensorCondition.SENSOR_CONDITION_TYPE_ANALOG)) {
                    // Example: a type of SENSOR_TYPE_MORE with value 20 gives the "more" text, a
                    // space, then 20, with the unit appended directly and no space before it.
                    sb.append(getSensorTypeString(sensorCondition.getType())).append(" ").append(sensorCondition.getValue())
                            .append(sInfo.getUnit());
                }
                // A newline is added only between entries, so the text has no trailing blank line.
                if (i < rule.getSensorConditions().size() - 1) sb.append("\n");
            }
            ruleViewHolder.sensorsValue.setText(sb.toString());
        } else {
            ruleViewHolder.sensorsRoot.setVisibility(View.GONE);
        }
    }

    /**
     * One line per speed condition: comparison text, value and the localized km/h unit, each
     * separated by a space.
     */
    private void fillSpeedCondition(Rule rule, RuleViewHolder ruleViewHolder) {
        if (rule.getSpeedConditions() != null && rule.getSpeedConditions().size() > 0) {
            ruleViewHolder.speedRoot.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rule.getSpeedConditions().size(); i++) {
                Rule.SpeedCondition sCondition = rule.getSpeedConditions().get(i);
                sb.append(getSpeedTypeString(sCondition.getType())).append(" ").append(sCondition.getValue()).append(" ").
                        append(NikaApplication.getInstance().getString(R.string.km_h));
                if (i < rule.getSpeedConditions().size() - 1) sb.append("\n");
            }
            ruleViewHolder.speedValue.setText(sb.toString());
        } else {
            ruleViewHolder.speedRoot.setVisibility(View.GONE);
        }
    }

    /**
     * One line per time window, formatted as "HH:MM - HH:MM".
     */
    private void fillTimeCondition(Rule rule, RuleViewHolder ruleViewHolder) {
        if (rule.getTimeConditions() != null && rule.getTimeConditions().size() > 0) {
            ruleViewHolder.dayPeriodRoot.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < rule.getTimeConditions().size(); i++) {
                Rule.TimeCondition timeCondition = rule.getTimeConditions().get(i);
                // Each of the four numbers below 10 gets a leading zero; for example, hours 9,
                // minutes 5, to 18:30 gives "09:05 - 18:30".
                String hoursFrom = String.valueOf(timeCondition.getHoursFrom());
                if (timeCondition.getHoursFrom() < 10) hoursFrom = "0" + hoursFrom;
                String hoursTo = String.valueOf(timeCondition.getHoursTo());
                if (timeCondition.getHoursTo() < 10) hoursTo = "0" + hoursTo;
                String minutesFrom = String.valueOf(timeCondition.getMinutesFrom());
                if (timeCondition.getMinutesFrom() < 10) minutesFrom = "0" + minutesFrom;
                String minutesTo = String.valueOf(timeCondition.getMinutesTo());
                if (timeCondition.getMinutesTo() < 10) minutesTo = "0" + minutesTo;
                sb.append(hoursFrom).append(":").append(minutesFrom);
                sb.append(" - ");
                sb.append(hoursTo).append(":").append(minutesTo);
                if (i < rule.getTimeConditions().size() - 1) sb.append("\n");
            }
            ruleViewHolder.dayPeriodValue.setText(sb.toString());
        } else {
            ruleViewHolder.dayPeriodRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the geozone names, one per line. The section title comes from the event type of the
     * first condition only.
     */
    private void fillZoneCondition(Rule rule, RuleViewHolder ruleViewHolder) {
        if (rule.getZoneConditions() != null && rule.getZoneConditions().size() > 0) {
            ruleViewHolder.zoneRoot.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < rule.getZoneConditions().size(); i++) {
                Rule.ZoneCondition zoneCondition = rule.getZoneConditions().get(i);
                // If a zone id is missing from geozones, that line stays empty but the separator
                // newline is still added, so the line count still matches the condition count.
                if (geozones != null && geozones.containsKey(zoneCondition.getZoneId()))
                    sb.append(geozones.get(zoneCondition.getZoneId()).getDisplayName());
                if (i < rule.getZoneConditions().size() - 1) sb.append("\n");
            }
            ruleViewHolder.zoneValue.setText(sb.toString());
            // Only the first condition's event type picks the title. If it matches none of the
            // four constants, zoneTitle keeps whatever text it had before, which on a recycled
            // holder is the title of the earlier rule.
            if (rule.getZoneConditions().get(0).getEventType().equals(Rule.ZoneCondition.INCOMING))
                ruleViewHolder.zoneTitle.setText(NikaApplication.getInstance().getString(R.string.incoming));
            else if (rule.getZoneConditions().get(0).getEventType().equals(Rule.ZoneCondition.OUTGOING))
                ruleViewHolder.zoneTitle.setText(NikaApplication.getInstance().getString(R.string.outgoing));
            else if (rule.getZoneConditions().get(0).getEventType().equals(Rule.ZoneCondition.IN_ZONE))
                ruleViewHolder.zoneTitle.setText(NikaApplication.getInstance().getString(R.string.in_zone));
            else if (rule.getZoneConditions().get(0).getEventType().equals(Rule.ZoneCondition.OUT_OF_ZONE))
                ruleViewHolder.zoneTitle.setText(NikaApplication.getInstance().getString(R.string.out_of_zone));

        } else {
            ruleViewHolder.zoneRoot.setVisibility(View.GONE);
        }
    }

    /**
     * One line per data-absence condition, showing its duration in minutes.
     */
    private void fillNoDataCondition(Rule rule, RuleViewHolder ruleViewHolder) {
        if (rule.getDataAbsenceConditions() != null && rule.getDataAbsenceConditions().size() > 0) {
            ruleViewHolder.noDataRoot.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < rule.getDataAbsenceConditions().size(); i++) {

                Rule.DataAbsenceCondition absenceCondition = rule.getDataAbsenceConditions().get(i);
                // getQuantityString picks the plural form of R.plurals.minutes for this count, and
                // the second count argument fills the number into that form.
                String pluralTest = NikaApplication.getInstance().getResources().getQuantityString(
                        R.plurals.minutes,
                        absenceCondition.getMinutes(), absenceCondition.getMinutes());
                sb.append(pluralTest);
                if (i < rule.getDataAbsenceConditions().size() - 1) sb.append("\n");
            }
            ruleViewHolder.noDataValue.setText(sb.toString());
        } else {
            ruleViewHolder.noDataRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Same format as fillNoDataCondition, but reads the position-absence conditions and writes to
     * the noPosition section.
     */
    private void fillPositionAbsenceCondition(Rule rule, RuleViewHolder ruleViewHolder) {
        if (rule.getPositionAbsenceConditions() != null && rule.getPositionAbsenceConditions().size() > 0) {
            ruleViewHolder.noPositionRoot.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < rule.getPositionAbsenceConditions().size(); i++) {

                Rule.PositionAbsenceCondition absenceCondition = rule.getPositionAbsenceConditions().get(i);
                String pluralTest = NikaApplication.getInstance().getResources().getQuantityString(
                        R.plurals.minutes,
                        absenceCondition.getMinutes(), absenceCondition.getMinutes());
                sb.append(pluralTest);
                if (i < rule.getPositionAbsenceConditions().size() - 1) sb.append("\n");
            }
            ruleViewHolder.noPositionValue.setText(sb.toString());
        } else {
            ruleViewHolder.noPositionRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Every entry is written with a trailing newline. After the last subscription, one character is
     * cut off if the builder holds more than 3 characters, which drops the final newline. Contact
     * ids not found in serverContacts are skipped.
     */
    private void fillSubscriptionsCondition(Rule rule, RuleViewHolder ruleViewHolder) {
        if (rule.getSubscriptions() != null && rule.getSubscriptions().size() > 0) {
            ruleViewHolder.subscriptionsRoot.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < rule.getSubscriptions().size(); i++) {
                Rule.Subscription subscription = rule.getSubscriptions().get(i);
                // Each subscription adds a line for each of the three flags it has set, then its
                // literal emails and phones, then contacts looked up by id, all in this order.
                if (subscription.isToAppClient()) {
                    sb.append(NikaApplication.getInstance().getString(R.string.to_app_client));
                    sb.append("\n");
                }

                if (subscription.isToOwnPhone()) {
                    sb.append(NikaApplication.getInstance().getString(R.string.to_own_phone));
                    sb.append("\n");
                }

                if (subscription.isToOwnEmail()) {
                    sb.append(NikaApplication.getInstance().getString(R.string.to_own_email));
                    sb.append("\n");
                }

                if (subscription.getEmails() != null && subscription.getEmails().size() > 0) {
                    for (int j = 0; j < subscription.getEmails().size(); j++) {
                        sb.append(subscription.getEmails().get(j));
                        sb.append("\n");
                    }
                }

                if (subscription.getPhones() != null && subscription.getPhones().size() > 0) {
                    for (int j = 0; j < subscription.getPhones().size(); j++) {
                        sb.append(subscription.getPhones().get(j));
                        sb.append("\n");
                    }
                }

                // Ids are checked with containsKey before get, so ids that have no entry in
                // serverContacts add nothing.
                if (subscription.getPhoneIds() != null && subscription.getPhoneIds().size() > 0) {
                    for (int j = 0; j < subscription.getPhoneIds().size(); j++) {
                        if (serverContacts.containsKey(subscription.getPhoneIds().get(j))) {
                            sb.append(serverContacts.get(subscription.getPhoneIds().get(j)).getValue());
                            sb.append("\n");
                        }
                    }
                }

                if (subscription.getEmailIds() != null && subscription.getEmailIds().size() > 0) {
                    for (int j = 0; j < subscription.getEmailIds().size(); j++) {
                        if (serverContacts.containsKey(subscription.getEmailIds().get(j))) {
                            sb.append(serverContacts.get(subscription.getEmailIds().get(j)).getValue());
                            sb.append("\n");
                        }
                    }
                }

                if (i == rule.getSubscriptions().size() - 1 && sb.length() > 3) sb.setLength(sb.length() - 1);
            }
            ruleViewHolder.subscriptionsValue.setText(sb.toString());
        } else {
            ruleViewHolder.subscriptionsRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the views of each condition section of an inflated view_rule layout. Each section
     * reuses the same child ids, tv_title and tv_description, under a different root id.
     */
    public static class RuleViewHolder extends RecyclerView.ViewHolder {

        View motionDetectedRoot;
        View sensorsRoot;
        View speedRoot;
        View zoneRoot;
        View dayPeriodRoot;
        View noDataRoot;
        View noPositionRoot;
        View subscriptionsRoot;
        TextView zoneTitle;
        TextView sensorsValue;
        TextView speedValue;
        TextView zoneValue;
        TextView dayPeriodValue;
        TextView noPositionValue;
        TextView noDataValue;
        TextView subscriptionsValue;
        View.OnClickListener mListener;
        ImageView btnDelete;
        ImageView btnEdit;
        Switch btnSwitch;

        /**
         * The order of the prepare calls does not matter, but mListener must be set before
         * prepareButtons, because that method attaches it to the buttons.
         */
        RuleViewHolder(View itemView, View.OnClickListener mListener) {
            super(itemView);
            this.mListener = mListener;
            prepareMotionDetected(itemView);
            prepareSensors(itemView);
            prepareSpeed(itemView);
            prepareDayPeriod(itemView);
            prepareZone(itemView);
            prepareNoData(itemView);
            prepareNoPosition(itemView);
            prepareSubscriptions(itemView);
            prepareButtons(itemView);
        }

        /**
         * The motion section has a fixed title and no description, so tv_description is hidden
         * once here and never filled.
         */
        private void prepareMotionDetected(View view) {
            motionDetectedRoot = view.findViewById(R.id.condition_motion_detected);
            TextView motionDetectedTitle = (TextView) motionDetectedRoot.findViewById(R.id.tv_title);
            motionDetectedTitle.setText(NikaApplication.getInstance().getString(R.string.motion_detected));
            motionDetectedRoot.findViewById(R.id.tv_description).setVisibility(View.GONE);
        }

        private void prepareSensors(View view) {
            sensorsRoot = view.findViewById(R.id.condition_sensors);
            TextView sensorsTitle = (TextView) sensorsRoot.findViewById(R.id.tv_title);
            sensorsTitle.setText(NikaApplication.getInstance().getString(R.string.sensors));
            sensorsValue = (TextView) sensorsRoot.findViewById(R.id.tv_description);
        }

        private void prepareSpeed(View view) {
            speedRoot = view.findViewById(R.id.condition_speed);
            TextView speedTitle = (TextView) speedRoot.findViewById(R.id.tv_title);
            speedTitle.setText(NikaApplication.getInstance().getString(R.string.speed));
            speedValue = (TextView) speedRoot.findViewById(R.id.tv_description);
        }

        private void prepareDayPeriod(View view) {
            dayPeriodRoot = view.findViewById(R.id.condition_day_period);
            TextView dayPeriodTitle = (TextView) dayPeriodRoot.findViewById(R.id.tv_title);
            dayPeriodTitle.setText(NikaApplication.getInstance().getString(R.string.day_period));
            dayPeriodValue = (TextView) dayPeriodRoot.findViewById(R.id.tv_description);
        }

        /**
         * Unlike the other sections, the zone title is left blank here, because fillZoneCondition
         * sets it per rule from the event type.
         */
        private void prepareZone(View view) {
            zoneRoot = view.findViewById(R.id.condition_geozone);
            zoneTitle = (TextView) zoneRoot.findViewById(R.id.tv_title);
            zoneValue = (TextView) zoneRoot.findViewById(R.id.tv_description);
        }

        private void prepareNoData(View view) {
            noDataRoot = view.findViewById(R.id.condition_no_data);
            TextView noConnectionTitle = (TextView) noDataRoot.findViewById(R.id.tv_title);
            noConnectionTitle.setText(NikaApplication.getInstance().getString(R.string.data_absence));
            noDataValue = (TextView) noDataRoot.findViewById(R.id.tv_description);
        }

        private void prepareNoPosition(View view) {
            noPositionRoot = view.findViewById(R.id.condition_no_position);
            TextView noPositionTitle = (TextView) noPositionRoot.findViewById(R.id.tv_title);
            noPositionTitle.setText(NikaApplication.getInstance().getString(R.string.position_absence));
            noPositionValue = (TextView) noPositionRoot.findViewById(R.id.tv_description);
        }

        private void prepareSubscriptions(View view) {
            subscriptionsRoot = view.findViewById(R.id.condition_subscriptions);
            TextView subscriptionTitle = (TextView) subscriptionsRoot.findViewById(R.id.tv_title);
            subscriptionTitle.setText(NikaApplication.getInstance().getString(R.string.send_notification));
            subscriptionsValue = (TextView) subscriptionsRoot.findViewById(R.id.tv_description);
        }

        /**
         * All three buttons get the shared listener. For the switch, onBindViewHolder later
         * replaces it with its own listener.
         */
        private void prepareButtons(View view) {
            btnDelete = (ImageView) view.findViewById(R.id.delete_btn);
            btnDelete.setOnClickListener(mListener);
            btnEdit = (ImageView) view.findViewById(R.id.edit);
            btnEdit.setOnClickListener(mListener);
            btnSwitch = (Switch) view.findViewById(R.id.switch1);
            btnSwitch.setOnClickListener(mListener);
        }
    }

    /**
     * Maps a speed type to its localized comparison text; a type that matches neither constant is
     * returned unchanged.
     */
    private String getSpeedTypeString(String speedType) {
        if (speedType.equals(Rule.SpeedCondition.SPEED_TYPE_LESS))
            speedType = NikaApplication.getInstance().getString(R.string.speed_type_less);
        else if (speedType.equals(Rule.SpeedCondition.SPEED_TYPE_MORE))
            speedType = NikaApplication.getInstance().getString(R.string.speed_type_more);
        return speedType;
    }

    /**
     * Maps a sensor comparison type to its localized text using the six SensorCondition constants;
     * any other value is returned as given.
     */
    private String getSensorTypeString(String speedType) {
        if (speedType.equals(Rule.SensorCondition.SENSOR_TYPE_EQUAL))
            speedType = NikaApplication.getInstance().getString(R.string.sensor_type_equal);
        else if (speedType.equals(Rule.SensorCondition.SENSOR_TYPE_EQUAL_OR_LESS))
            speedType = NikaApplication.getInstance().getString(R.string.sensor_type_equal_or_less);
        else if (speedType.equals(Rule.SensorCondition.SENSOR_TYPE_EQUAL_OR_MORE))
            speedType = NikaApplication.getInstance().getString(R.string.sensor_type_equal_or_more);
        else if (speedType.equals(Rule.SensorCondition.SENSOR_TYPE_LESS))
            speedType = NikaApplication.getInstance().getString(R.string.sensor_type_less);
        else if (speedType.equals(Rule.SensorCondition.SENSOR_TYPE_MORE))
            speedType = NikaApplication.getInstance().getString(R.string.sensor_type_more);
        else if (speedType.equals(Rule.SensorCondition.SENSOR_TYPE_NOT_EQUAL))
            speedType = NikaApplication.getInstance().getString(R.string.sensor_type_not_equal);
        return speedType;
    }

    /**
     * Set in setData from the same activity as mListener; receives each rule whose switch was
     * toggled.
     */
    private RuleListListener mRuleListListener;

    /**
     * Callback for changes made in the list; the rule passed has already had its enabled flag
     * updated.
     */
    public interface RuleListListener {
        void onRuleChanged(Rule rule);
    }

}
