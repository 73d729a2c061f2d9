/*
 * Models a notification rule attached to a monitored object, parsed from a JSON array text into
 * Rule objects with nested condition and subscription lists. The text goes to parseRules, which
 * hands each array element to jsonToRule; jsonToRule reads the scalar keys and passes each
 * optional array to a private helper that builds one kind of condition or subscription. Each
 * helper returns null for an empty array, so after parsing an absent key and an empty array look
 * the same. The nested classes are plain holders with a no-arg constructor and setters, filled
 * field by field by those helpers. getAsJsonString goes the other way and serializes the whole
 * object graph with Gson.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Объект правилa оповещений (уведомлений)
 */

public class Rule {
    /**
     * JSON key names read by jsonToRule; apart from BUNDLE_RULE_ID they equal the Java field
     * names, so Gson output from getAsJsonString uses the same top-level keys.
     */
    public static String ID = "id";
    public static String OBJECT_ID_TYPE = "objectIdType";
    public static String OBJECT_ID_TYPE_VEHICLE = "Vehicle";
    public static String OBJECT_ID = "objectId";
    public static String ENABLED = "enabled";
    public static String DESCRIPTION = "description";
    public static String MOTION_START = "motionStart";
    public static String SENSOR_CONDITIONS = "sensorConditions";
    public static String SPEED_CONDITIONS = "speedConditions";
    public static String TIME_CONDITIONS = "timeConditions";
    public static String ZONE_CONDITIONS = "zoneConditions";
    public static String DATA_ABSENCE_CONDITIONS = "dataAbsenceConditions";
    public static String POSITION_ABSENCE_CONDITIONS = "positionAbsenceConditions";
    public static String SUBSCRIPTIONS = "subscriptions";
    public static String BUNDLE_RULE_ID = "bundle_rule_id";

    /**
     * Builds a cache key from the vehicle id, e.g. vehicleId 42 gives "/v/42/rules".
     */
    public static String getRuleCacheId(int vehicleId) {
        return "/v/" + vehicleId + "/rules";
    }
    /**
     * Parses a JSON array text into rules, keeping the array order; the result is null on null,
     * empty or unparseable input, and a list otherwise.
     */
    public static List<Rule> parseRules(String rulesStr) {
        // Null or "" returns null rather than an empty list, so callers must check for null before
        // iterating.
        if (rulesStr == null || rulesStr.isEmpty()) return null;
        try {
            // Throws JSONException when the text is not a JSON array, which lands in the catch
            // below.
            JSONArray jsonRules = new JSONArray(rulesStr);
            // A valid but empty array ("[]") yields an empty list, which callers can tell apart
            // from the null failure result.
            if (jsonRules.length() == 0) return new ArrayList<>();
            List<Rule> rules = new ArrayList<>(jsonRules.length());
            for (int i=0; i<jsonRules.length(); i++) {
                // getJSONObject throws if an element is not an object, and jsonToRule throws on a
                // missing required key; either aborts the whole list, not just that rule.
                Rule gptRule = jsonToRule(jsonRules.getJSONObject(i));
                rules.add(gptRule);
            }
            return rules;
        } catch (JSONException e) {
            // The error is only printed; the caller sees nothing but the null result, and any
            // rules parsed before the failure are dropped.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gson reads the instance fields directly and not the getters, so clamping in TimeCondition
     * getters does not apply here; by Gson's default, null lists are left out of the output.
     */
    public String getAsJsonString(){
        return new Gson().toJson(this);
    }

    private long id;
    private String objectIdType;
    private int objectId;
    private boolean enabled;
    private String description;
    private boolean motionStart;
    /**
     * Each condition list is null when its key was absent or its array was empty, never an empty
     * list after parsing.
     */
    private List<SensorCondition> sensorConditions;
    private List<SpeedCondition> speedConditions;
    private List<TimeCondition> timeConditions;
    private List<ZoneCondition> zoneConditions;
    private List<DataAbsenceCondition> dataAbsenceConditions;
    private List<PositionAbsenceCondition> positionAbsenceConditions;
    private List<Subscription> subscriptions;

    /**
     * Builds one Rule from a JSON object; throws JSONException when any required key is missing or
     * has the wrong type, with no partial Rule returned.
     */
    public static Rule jsonToRule(JSONObject json) throws JSONException {
        Rule rule = new Rule();
        // id, objectIdType, objectId, enabled and motionStart are required: org.json's typed
        // getters throw when the key is missing.
        rule.setId(json.getLong(ID));
        rule.setObjectIdType(json.getString(OBJECT_ID_TYPE));
        rule.setObjectId(json.getInt(OBJECT_ID));
        rule.setEnabled(json.getBoolean(ENABLED));
        // description is optional and stays null when absent.
        if (json.has(DESCRIPTION)) rule.setDescription(json.getString(DESCRIPTION));
        rule.setMotionStart(json.getBoolean(MOTION_START));
        // Each list key is optional; when absent the setter is not called and the field stays
        // null.
        if (json.has(SENSOR_CONDITIONS))
            rule.setSensorConditions(jsonToSensorConditionList(json.getJSONArray(SENSOR_CONDITIONS)));
        if (json.has(SPEED_CONDITIONS))
            rule.setSpeedConditions(jsonToSpeedConditionList(json.getJSONArray(SPEED_CONDITIONS)));
        if (json.has(TIME_CONDITIONS))
            rule.setTimeConditions(jsonToTimeConditionList(json.getJSONArray(TIME_CONDITIONS)));
        if (json.has(ZONE_CONDITIONS))
            rule.setZoneConditions(jsonToZoneConditionList(json.getJSONArray(ZONE_CONDITIONS)));
        if (json.has(DATA_ABSENCE_CONDITIONS))
            rule.setDataAbsenceConditions(jsonToDataAbsenceConditionList(json.getJSONArray(DATA_ABSENCE_CONDITIONS)));
        if (json.has(POSITION_ABSENCE_CONDITIONS))
            rule.setPositionAbsenceConditions(jsonToPositionAbsenceConditionList(json.getJSONArray(POSITION_ABSENCE_CONDITIONS)));
        if (json.has(SUBSCRIPTIONS))
            rule.setSubscriptions(jsonToSubscriptionList(json.getJSONArray(SUBSCRIPTIONS)));
        return rule;
    }

    /**
     * Turns each array element into a SensorCondition; every element must carry id, sensor, type
     * and value, or JSONException propagates to the caller.
     */
    private static List<SensorCondition> jsonToSensorConditionList(JSONArray jsonArray) throws JSONException {
        // Empty arrays give null, matching the absent-key case in jsonToRule.
        if (jsonArray == null || jsonArray.length() == 0) return null;
        List<SensorCondition> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            SensorCondition sensorCondition = new SensorCondition();
            sensorCondition.setId(json.getInt(SensorCondition.ID));
            sensorCondition.setSensor(json.getString(SensorCondition.SENSOR));
            // The type string is stored as given; it is not checked against sensorKeys here.
            sensorCondition.setType(json.getString(SensorCondition.TYPE));
            // value is read with getInt and then widened to the long field.
            sensorCondition.setValue(json.getInt(SensorCondition.VALUE));
            list.add(sensorCondition);
        }
        return list;
    }

    /**
     * Builds SpeedConditions from id, type and value; all three keys are required for each
     * element.
     */
    private static List<SpeedCondition> jsonToSpeedConditionList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) return null;
        List<SpeedCondition> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            SpeedCondition condition = new SpeedCondition();
            condition.setId(json.getInt(SpeedCondition.ID));
            // As with sensors, the type is stored without checking it against speedKeys.
            condition.setType(json.getString(SpeedCondition.TYPE));
            condition.setValue(json.getInt(SpeedCondition.VALUE));
            list.add(condition);
        }
        return list;
    }

    /**
     * Builds TimeConditions; all four time parts are required and stored exactly as read, so
     * out-of-range numbers are only limited later by the getters.
     */
    private static List<TimeCondition> jsonToTimeConditionList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) return null;
        List<TimeCondition> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            TimeCondition condition = new TimeCondition();
            condition.setId(json.getInt(TimeCondition.ID));
            condition.setHoursFrom(json.getInt(TimeCondition.HOURS_FROM));
            condition.setHoursTo(json.getInt(TimeCondition.HOURS_TO));
            condition.setMinutesFrom(json.getInt(TimeCondition.MINUTES_FROM));
            condition.setMinutesTo(json.getInt(TimeCondition.MINUTES_TO));
            list.add(condition);
        }
        return list;
    }

    /**
     * Builds ZoneConditions; eventType is stored as read and not checked against
     * zoneEventTypeKeys.
     */
    private static List<ZoneCondition> jsonToZoneConditionList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) return null;
        List<ZoneCondition> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            ZoneCondition condition = new ZoneCondition();
            condition.setId(json.getInt(ZoneCondition.ID));
            condition.setEventType(json.getString(ZoneCondition.EVENT_TYPE));
            condition.setZoneIdType(json.getString(ZoneCondition.ZONE_ID_TYPE));
            condition.setZoneId(json.getInt(ZoneCondition.ZONE_ID));
            list.add(condition);
        }
        return list;
    }

    /**
     * Builds DataAbsenceConditions, each needing an id and a minutes count.
     */
    private static List<DataAbsenceCondition> jsonToDataAbsenceConditionList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) return null;
        List<DataAbsenceCondition> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            DataAbsenceCondition condition = new DataAbsenceCondition();
            condition.setId(json.getInt(DataAbsenceCondition.ID));
            condition.setMinutes(json.getInt(DataAbsenceCondition.MINUTES));
            list.add(condition);
        }
        return list;
    }

    /**
     * Same shape as the data-absence parser, filling PositionAbsenceCondition instead.
     */
    private static List<PositionAbsenceCondition> jsonToPositionAbsenceConditionList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) return null;
        List<PositionAbsenceCondition> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            PositionAbsenceCondition condition = new PositionAbsenceCondition();
            condition.setId(json.getInt(PositionAbsenceCondition.ID));
            condition.setMinutes(json.getInt(PositionAbsenceCondition.MINUTES));
            list.add(condition);
        }
        return list;
    }

    /**
     * Builds Subscriptions. Only id is required; each other key is read only if present, and
     * otherwise keeps the default (null list, false flag, zero operatorId).
     */
    private static List<Subscription> jsonToSubscriptionList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null || jsonArray.length() == 0) return null;
        List<Subscription> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            Subscription subscription = new Subscription();
            subscription.setId(json.getInt(Subscription.ID));
            // The value is fetched as a string and that text is parsed by Gson as a JSON array of
            // integers, e.g. "[3,7]" gives emailIds [3, 7].
            if (json.has(Subscription.EMAIL_IDS)) {
                Integer[] emailIds = new Gson().fromJson(json.getString(Subscription.EMAIL_IDS), Integer[].class);
                // A null or empty parsed array leaves emailIds null instead of setting an empty
                // list.
                if (emailIds != null && emailIds.length > 0) {
                    // Arrays.asList gives a fixed-size view; wrapping it in an ArrayList makes the
                    // stored list resizable.
                    subscription.setEmailIds(new ArrayList<>(Arrays.asList(emailIds)));
                }
            }
            if (json.has(Subscription.PHONE_IDS)){
                // Same string-then-Gson parsing as emailIds, for phone ids.
                Integer[] phoneIds = new Gson().fromJson(json.getString(Subscription.PHONE_IDS), Integer[].class);
                if (phoneIds != null && phoneIds.length > 0) {
                    subscription.setPhoneIds(new ArrayList<>(Arrays.asList(phoneIds)));
                }
            }
            if (json.has(Subscription.EMAILS)) {
                // Same pattern with String elements, e.g. "[\"a\",\"b\"]" gives two entries.
                String[] emails = new Gson().fromJson(json.getString(Subscription.EMAILS), String[].class);
                if (emails != null && emails.length > 0) {
                    subscription.setEmails(new ArrayList<>(Arrays.asList(emails)));
                }
            }
            if (json.has(Subscription.PHONES)) {
                // Same as emails, for phone strings; empty input again leaves the field null.
                String[] phones = new Gson().fromJson(json.getString(Subscription.PHONES), String[].class);
                if (phones != null && phones.length > 0) {
                    subscription.setPhones(new ArrayList<>(Arrays.asList(phones)));
                }
            }
            // The three delivery flags default to false when their keys are absent.
            if (json.has(Subscription.TO_APP_CLIENT))
                subscription.setToAppClient(json.getBoolean(Subscription.TO_APP_CLIENT));
            if (json.has(Subscription.TO_OWN_EMAIL))
                subscription.setToOwnEmail(json.getBoolean(Subscription.TO_OWN_EMAIL));
            if (json.has(Subscription.TO_OWN_PHONE))
                subscription.setToOwnPhone(json.getBoolean(Subscription.TO_OWN_PHONE));
            // operatorId stays 0 when absent, so 0 cannot be told apart from a missing value.
            if (json.has(Subscription.OPERATOR_ID))
                subscription.setOperatorId(json.getInt(Subscription.OPERATOR_ID));
            list.add(subscription);
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getObjectIdType() {
        return objectIdType;
    }

    public void setObjectIdType(String objectIdType) {
        this.objectIdType = objectIdType;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMotionStart() {
        return motionStart;
    }

    public void setMotionStart(boolean motionStart) {
        this.motionStart = motionStart;
    }

    public List<SensorCondition> getSensorConditions() {
        return sensorConditions;
    }

    public void setSensorConditions(List<SensorCondition> sensorConditions) {
        this.sensorConditions = sensorConditions;
    }

    public List<SpeedCondition> getSpeedConditions() {
        return speedConditions;
    }

    public void setSpeedConditions(List<SpeedCondition> speedConditions) {
        this.speedConditions = speedConditions;
    }

    public List<TimeCondition> getTimeConditions() {
        return timeConditions;
    }

    public void setTimeConditions(List<TimeCondition> timeConditions) {
        this.timeConditions = timeConditions;
    }

    public List<ZoneCondition> getZoneConditions() {
        return zoneConditions;
    }

    public void setZoneConditions(List<ZoneCondition> zoneConditions) {
        this.zoneConditions = zoneConditions;
    }

    public List<DataAbsenceCondition> getDataAbsenceConditions() {
        return dataAbsenceConditions;
    }

    public void setDataAbsenceConditions(List<DataAbsenceCondition> dataAbsenceConditions) {
        this.dataAbsenceConditions = dataAbsenceConditions;
    }

    public List<PositionAbsenceCondition> getPositionAbsenceConditions() {
        return positionAbsenceConditions;
    }

    public void setPositionAbsenceConditions(List<PositionAbsenceCondition> positionAbsenceConditions) {
        this.positionAbsenceConditions = positionAbsenceConditions;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * Prints the raw fields and uses each list element's own toString; a null list prints as
     * "null".
     */
    @Override
    public String toString() {
        return "Rule{" +
                "id=" + id +
                ", objectIdType='" + objectIdType + '\'' +
                ", objectId=" + objectId +
                ", enabled=" + enabled +
                ", description='" + description + '\'' +
                ", motionStart=" + motionStart +
                ", sensorConditions=" + sensorConditions +
                ", speedConditions=" + speedConditions +
                ", timeConditions=" + timeConditions +
                ", zoneConditions=" + zoneConditions +
                ", dataAbsenceConditions=" + dataAbsenceConditions +
                ", positionAbsenceConditions=" + positionAbsenceConditions +
                ", subscriptions=" + subscriptions +
                '}';
    }

    // Класс описывает условия датчиков по наступлении которых должно сработать уведомление (правило - Rule )
    public static class SensorCondition {
        /**
         * JSON keys for one sensor condition element, read by jsonToSensorConditionList.
         */
        public static String ID = "id";
        public static String SENSOR = "sensor";
        public static String TYPE = "type";
        public static String VALUE = "value";

        public static String SENSOR_TYPE_MORE = "More";
        public static String SENSOR_TYPE_LESS = "Less";
        public static String SENSOR_TYPE_EQUAL = "Equal";
        public static String SENSOR_TYPE_NOT_EQUAL = "NotEqual";
        public static String SENSOR_TYPE_EQUAL_OR_MORE = "EqualOrMore";
        public static String SENSOR_TYPE_EQUAL_OR_LESS = "EqualOrLess";

        /**
         * The six comparison type strings in a fixed order; nothing in the parsing code reads this
         * array.
         */
        public static String[] sensorKeys = new String[]{
                SENSOR_TYPE_MORE,
                SENSOR_TYPE_LESS,
                SENSOR_TYPE_EQUAL,
                SENSOR_TYPE_NOT_EQUAL,
                SENSOR_TYPE_EQUAL_OR_MORE,
                SENSOR_TYPE_EQUAL_OR_LESS
        };

        public static String SENSOR_CONDITION_TYPE_DIGITAL = "Digital";
        public static String SENSOR_CONDITION_TYPE_ANALOG = "Analog";

        private int id;
        private String sensor;
        private String type;
        /**
         * Stored as long even though parsing reads it as an int.
         */
        private long value;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSensor() {
            return sensor;
        }

        public void setSensor(String sensor) {
            this.sensor = sensor;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "SensorCondition{" +
                    "id=" + id +
                    ", sensor='" + sensor + '\'' +
                    ", type='" + type + '\'' +
                    ", value=" + value +
                    '}';
        }
    }

    // Класс описывает условие скорости по которому должно сработать уведомление (правило - Rule )
    public static class SpeedCondition {
        /**
         * JSON keys for one speed condition element, read by jsonToSpeedConditionList.
         */
        public static String ID = "id";
        public static String TYPE = "type";
        public static String VALUE = "value";
        public static String SPEED_TYPE_MORE = "More";
        public static String SPEED_TYPE_LESS = "Less";

        /**
         * The two speed comparison type strings, More before Less.
         */
        public static String[] speedKeys = new String[]{
                SPEED_TYPE_MORE,
                SPEED_TYPE_LESS
        };

        private int id;
        private String type;
        private long value;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "SpeedCondition{" +
                    "id=" + id +
                    ", type='" + type + '\'' +
                    ", value=" + value +
                    '}';
        }
    }

    // Класс описывает условия по времени по которому должно сработать уведомление (правило - Rule )
    public static class TimeCondition {
        /**
         * JSON keys for one time condition element, read by jsonToTimeConditionList.
         */
        public static String ID = "id";
        public static String HOURS_FROM = "hoursFrom";
        public static String HOURS_TO = "hoursTo";
        public static String MINUTES_FROM = "minutesFrom";
        public static String MINUTES_TO = "minutesTo";

        /**
         * Fields hold whatever the setters were given; only the getters restrict the range.
         */
        private int id;
        private int hoursFrom;
        private int minutesFrom;
        private int hoursTo;
        private int minutesTo;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Clamps to 0..23 on read, e.g. a stored 25 returns 23 and a stored -3 returns 0.
         */
        public int getHoursFrom() {
            if (hoursFrom < 0) return 0;
            if (hoursFrom > 23) return 23;
            return hoursFrom;
        }

        public void setHoursFrom(int hoursFrom) {
            this.hoursFrom = hoursFrom;
        }

        /**
         * Clamps to 0..59 on read, e.g. a stored 75 returns 59.
         */
        public int getMinutesFrom() {
            if (minutesFrom < 0) return 0;
            if (minutesFrom > 59) return 59;
            return minutesFrom;
        }

        public void setMinutesFrom(int minutesFrom) {
            this.minutesFrom = minutesFrom;
        }

        /**
         * Same 0..23 clamp as getHoursFrom, for the end hour.
         */
        public int getHoursTo() {
            if (hoursTo < 0) return 0;
            if (hoursTo > 23) return 23;
            return hoursTo;
        }

        public void setHoursTo(int hoursTo) {
            this.hoursTo = hoursTo;
        }

        /**
         * Same 0..59 clamp as getMinutesFrom, for the end minute.
         */
        public int getMinutesTo() {
            if (minutesTo < 0) return 0;
            if (minutesTo > 59) return 59;
            return minutesTo;
        }

        public void setMinutesTo(int minutesTo) {
            this.minutesTo = minutesTo;
        }

        @Override
        public String toString() {
            // Uses the raw fields, so it can show values the getters would clamp, e.g. hoursTo=30.
            return "TimeCondition{" +
                    "id=" + id +
                    ", hoursFrom=" + hoursFrom +
                    ", minutesFrom=" + minutesFrom +
                    ", hoursTo=" + hoursTo +
                    ", minutesTo=" + minutesTo +
                    '}';
        }
    }

    // Класс описывает зоны в которых должно сработать уведомление (правило - Rule )
    public static class
    ZoneCondition {
        /**
         * JSON keys for one zone condition element, read by jsonToZoneConditionList.
         */
        public static String ID = "id";
        public static String EVENT_TYPE = "eventType";
        public static String ZONE_ID_TYPE = "zoneIdType";
        public static String ZONE_ID = "zoneId";
        // объект попадает в зону
        public static String INCOMING = "Incoming";
        // объект покидает зону
        public static String OUTGOING = "Outgoing";
        // объект находится в зоне
        public static String IN_ZONE = "InZone";
        // объект находится вне зоны
        public static String OUT_OF_ZONE = "OutOfZone";

        /**
         * The four event type strings defined above, in the order they are declared.
         */
        public static String[] zoneEventTypeKeys = new String[]{
                INCOMING,
                OUTGOING,
                IN_ZONE,
                OUT_OF_ZONE
        };
        private int id;
        private String eventType;
        private String zoneIdType;
        /**
         * Read with getInt, so the key must hold a number that fits an int.
         */
        private int zoneId;

        public ZoneCondition() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public String getZoneIdType() {
            return zoneIdType;
        }

        public void setZoneIdType(String zoneIdType) {
            this.zoneIdType = zoneIdType;
        }

        public int getZoneId() {
            return zoneId;
        }

        public void setZoneId(int zoneId) {
            this.zoneId = zoneId;
        }

        @Override
        public String toString() {
            return "ZoneCondition{" +
                    "id=" + id +
                    ", eventType='" + eventType + '\'' +
                    ", zoneIdType='" + zoneIdType + '\'' +
                    ", zoneId=" + zoneId +
                    '}';
        }
    }

    /**
     * Holds an id and a minutes value; jsonToRule fills it from dataAbsenceConditions, and both
     * keys are required for each element.
     */
    public static class DataAbsenceCondition {
        public static String ID = "id";
        public static String MINUTES = "minutes";

        private int id;
        /**
         * Stored as read, with no range check in the setter or getter.
         */
        private int minutes;

        public DataAbsenceCondition() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        @Override
        public String toString() {
            return "DataAbsenceCondition{" +
                    "id=" + id +
                    ", minutes=" + minutes +
                    '}';
        }
    }

    /**
     * Same fields and parsing as DataAbsenceCondition, filled from the positionAbsenceConditions
     * key.
     */
    public static class PositionAbsenceCondition {
        public static String ID = "id";
        public static String MINUTES = "minutes";

        private int id;
        /**
         * Stored as read, with no range check.
         */
        private int minutes;

        public PositionAbsenceCondition() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        @Override
        public String toString() {
            return "PositionAbsenceCondition{" +
                    "id=" + id +
                    ", minutes=" + minutes +
                    '}';
        }
    }

    // Класс описывает как рассылать уведомления по заданному правилу (Rule)
    public static class Subscription {
        /**
         * JSON keys for one subscription element; only ID is required by jsonToSubscriptionList.
         */
        public static String ID = "id";
        public static String OPERATOR_ID = "operatorId";
        public static String TO_APP_CLIENT = "toAppClient";
        public static String TO_OWN_PHONE = "toOwnPhone";
        public static String TO_OWN_EMAIL = "toOwnEmail";
        public static String EMAIL_IDS = "emailIds";
        public static String PHONE_IDS = "phoneIds";
        public static String EMAILS = "emails";
        public static String PHONES = "phones";

        private int id;
        /**
         * Zero when the operatorId key was absent.
         */
        private int operatorId;
        /**
         * Each flag is false unless its key is present and true.
         */
        private boolean toAppClient;
        private boolean toOwnPhone;
        private boolean toOwnEmail;
        /**
         * Null when the key was absent or parsed to an empty or null array; never an empty list
         * after parsing.
         */
        private List<Integer> emailIds;
        private List<Integer> phoneIds;
        private List<String> emails;
        private List<String> phones;

        public Subscription() {
        }

        public int getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(int operatorId) {
            this.operatorId = operatorId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isToAppClient() {
            return toAppClient;
        }

        public void setToAppClient(boolean toAppClient) {
            this.toAppClient = toAppClient;
        }

        public boolean isToOwnPhone() {
            return toOwnPhone;
        }

        public void setToOwnPhone(boolean toOwnPhone) {
            this.toOwnPhone = toOwnPhone;
        }

        public boolean isToOwnEmail() {
            return toOwnEmail;
        }

        public void setToOwnEmail(boolean toOwnEmail) {
            this.toOwnEmail = toOwnEmail;
        }

        public List<Integer> getEmailIds() {
            return emailIds;
        }

        public void setEmailIds(List<Integer> emailIds) {
            this.emailIds = emailIds;
        }

        public List<Integer> getPhoneIds() {
            return phoneIds;
        }

        public void setPhoneIds(List<Integer> phoneIds) {
            this.phoneIds = phoneIds;
        }

        public List<String> getEmails() {
            return emails;
        }

        public void setEmails(List<String> emails) {
            this.emails = emails;
        }

        public List<String> getPhones() {
            return phones;
        }

        public void setPhones(List<String> phones) {
            this.phones = phones;
        }

        @Override
        public String toString() {
            // Prints all fields as stored, with lists shown through their own toString or as
            // "null".
            return "Subscription{" +
                    "id=" + id +
                    ", operatorId=" + operatorId +
                    ", toAppClient=" + toAppClient +
                    ", toOwnPhone=" + toOwnPhone +
                    ", toOwnEmail=" + toOwnEmail +
                    ", emailIds=" + emailIds +
                    ", phoneIds=" + phoneIds +
                    ", emails=" + emails +
                    ", phones=" + phones +
                    '}';
        }
    }
}
