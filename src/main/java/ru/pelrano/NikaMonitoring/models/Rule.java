/*
 * Turns the server's JSON text for monitoring rules into Rule objects, and turns a Rule back into
 * JSON. parseRules wraps the text in an org.json JSONArray and passes each element to jsonToRule.
 * That method reads the scalar fields, then for each condition key that is present it calls one
 * list builder per nested type. The Subscription builder also runs Gson over arrays that it reads
 * as strings. The key constants are shared by the parser and the nested types, and the Java field
 * names match those keys, so getAsJsonString emits the same key names through Gson reflection.
 */
package ru.pelrano.NikaMonitoring.models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One rule bound to one object, identified by objectIdType plus objectId. It holds a few flags and
 * seven optional lists of nested condition and subscription holders.
 */
public class Rule {
    public static String BUNDLE_RULE_ID = "bundle_rule_id";

    /**
     * Value that objectIdType carries for vehicle-bound rules. The parser stores whatever string
     * arrives and never compares it with this constant.
     */
    public static String OBJECT_ID_TYPE_VEHICLE = "Vehicle";

    /**
     * JSON keys looked up by jsonToRule. The instance fields below have exactly these names, so
     * Gson output from getAsJsonString uses the same keys. These are plain static fields rather
     * than final ones, so reassigning one changes the key that every later parse looks up.
     */
    public static String ID = "id";
    public static String OBJECT_ID_TYPE = "objectIdType";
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


    /**
     * Declared long, but jsonToRule fills it through getInt, so parsed ids stay within int range
     * before widening. objectId is filled the same way.
     */
    private long id;
    private String objectIdType;
    private long objectId;
    private boolean enabled;
    /**
     * Stays null when the JSON has no description key.
     */
    private String description;
    private boolean motionStart;
    /**
     * Each of these lists is null both when its key is absent and when its JSON array is empty.
     * Code reading a parsed Rule must null-check, because the parser never leaves an empty list
     * here.
     */
    private List<SensorCondition> sensorConditions;
    private List<SpeedCondition> speedConditions;
    private List<TimeCondition> timeConditions;
    private List<ZoneCondition> zoneConditions;
    private List<DataAbsenceCondition> dataAbsenceConditions;
    private List<PositionAbsenceCondition> positionAbsenceConditions;
    private List<Subscription> subscriptions;

    public Rule() {

    }

    /**
     * Builds a path-style cache key from the vehicle id. For example, vehicleId 42 gives
     * "/v/42/rules".
     */
    public static String getRuleCacheId(int vehicleId) {
        return "/v/" + vehicleId + "/rules";
    }

    /**
     * Парсинг правил по json строке
     */
    public static List<Rule> parseRules(String data) {
        // There are three outcomes. Null or empty text gives null, "[]" gives an empty list, and
        // any JSONException gives null.
        List<Rule> rules = null;
        if (data != null && !data.isEmpty()) {
            try {
                JSONArray arr = new JSONArray(data);
                // Returning an empty list here lets callers tell "no rules" apart from "nothing or
                // unparseable", both of which yield null.
                if (arr.length() == 0) {
                    rules = new ArrayList<Rule>();
                } else {
                    // The capacity is set to the element count, so adding every rule needs no
                    // regrowth.
                    rules = new ArrayList<Rule>(arr.length());
                    for (int i = 0; i < arr.length(); i++) {
                        // getJSONObject throws JSONException when an element is not an object, and
                        // that exception is handled by the catch below.
                        JSONObject obj = arr.getJSONObject(i);
                        rules.add(jsonToRule(obj));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A failure in any single rule discards the rules already built: the partial list
                // is replaced by null, so callers get all rules or none. Gson exceptions raised
                // inside jsonToSubscriptionList are not JSONException and pass through this catch
                // uncaught.
                rules = null;
            }
        }
        return rules;
    }

    /**
     * Получение json строки из правила.
     */
    public String getAsJsonString() {
        // Gson serializes the instance fields by reflection. By default it skips static fields, so
        // the key constants are not emitted, and it omits fields that are null. Nested holders are
        // written from their raw fields, so TimeCondition values go out unclamped.
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    /**
     * Конвертация Rule из JsonObject
     */
    private static Rule jsonToRule(JSONObject obj) throws JSONException {
        // id, objectIdType, objectId, enabled and motionStart are required: the getX calls throw
        // JSONException when a key is missing, and that aborts the whole parseRules call. The
        // other keys are guarded by has and only fill their field when present.
        Rule rule = new Rule();
        rule.setId(obj.getInt(ID));
        rule.setObjectIdType(obj.getString(OBJECT_ID_TYPE));
        rule.setObjectId(obj.getInt(OBJECT_ID));
        rule.setEnabled(obj.getBoolean(ENABLED));
        if (obj.has(DESCRIPTION)) {
            rule.setDescription(obj.getString(DESCRIPTION));
        }
        // motionStart is required even though it is read after the optional description.
        rule.setMotionStart(obj.getBoolean(MOTION_START));

        // has only checks that the key exists. If the key is present but its value is not an
        // array, getJSONArray throws, which aborts the whole parse rather than skipping this list.
        // The six blocks below follow the same pattern.
        if (obj.has(SENSOR_CONDITIONS)) {
            List<SensorCondition> sensors = jsonToSensorConditionList(obj.getJSONArray(SENSOR_CONDITIONS));
            rule.setSensorConditions(sensors);
        }
        if (obj.has(SPEED_CONDITIONS)) {
            List<SpeedCondition> speeds = jsonToSpeedConditionList(obj.getJSONArray(SPEED_CONDITIONS));
            rule.setSpeedConditions(speeds);
        }
        if (obj.has(TIME_CONDITIONS)) {
            List<TimeCondition> times = jsonToTimeConditionList(obj.getJSONArray(TIME_CONDITIONS));
            rule.setTimeConditions(times);
        }
        if (obj.has(ZONE_CONDITIONS)) {
            List<ZoneCondition> zones = jsonToZoneConditionList(obj.getJSONArray(ZONE_CONDITIONS));
            rule.setZoneConditions(zones);
        }
        if (obj.has(DATA_ABSENCE_CONDITIONS)) {
            List<DataAbsenceCondition> dataAbsence = jsonToDataAbsenceConditionList(obj.getJSONArray(DATA_ABSENCE_CONDITIONS));
            rule.setDataAbsenceConditions(dataAbsence);
        }
        if (obj.has(POSITION_ABSENCE_CONDITIONS)) {
            List<PositionAbsenceCondition> posAbsence = jsonToPositionAbsenceConditionList(obj.getJSONArray(POSITION_ABSENCE_CONDITIONS));
            rule.setPositionAbsenceConditions(posAbsence);
        }
        if (obj.has(SUBSCRIPTIONS)) {
            // Rule.SUBSCRIPTIONS is the same constant as the bare SUBSCRIPTIONS used by the
            // sibling blocks.
            List<Subscription> subscription = jsonToSubscriptionList(obj.getJSONArray(Rule.SUBSCRIPTIONS));
            rule.setSubscriptions(subscription);
        }

        return rule;

    }

    /**
     * Конвертация списка SensorCondition
     */
    private static List<SensorCondition> jsonToSensorConditionList(JSONArray arr) throws JSONException {
        // All the list builders share one shape. A null or empty array returns null rather than an
        // empty list. Otherwise every element must be an object that holds every key the builder
        // reads, or JSONException propagates to parseRules.
        List<SensorCondition> data = null;
        if (arr != null && arr.length() != 0) {
            data = new ArrayList<SensorCondition>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                SensorCondition sensorCondition = new SensorCondition();
                // All four keys are required for each sensor condition.
                sensorCondition.setId(obj.getInt(SensorCondition.ID));
                sensorCondition.setSensor(obj.getString(SensorCondition.SENSOR));
                sensorCondition.setType(obj.getString(SensorCondition.TYPE));
                // The value is read as an int and widened to the long field, so parsed values stay
                // within int range.
                sensorCondition.setValue(obj.getInt(SensorCondition.VALUE));
                data.add(sensorCondition);
            }
        }
        return data;
    }

    /**
     * Конвертация списка SpeedCondition
     */
    private static List<SpeedCondition> jsonToSpeedConditionList(JSONArray arr) throws JSONException {
        List<SpeedCondition> data = null;
        if (arr != null && arr.length() != 0) {
            data = new ArrayList<SpeedCondition>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                SpeedCondition speedCondition = new SpeedCondition();
                // All three keys are required. The type string is stored without checking it
                // against speedKeys.
                speedCondition.setId(obj.getInt(SpeedCondition.ID));
                speedCondition.setType(obj.getString(SpeedCondition.TYPE));
                speedCondition.setValue(obj.getInt(SpeedCondition.VALUE));
                data.add(speedCondition);
            }
        }
        return data;
    }

    /**
     * Конвертация списка TimeCondition
     */
    private static List<TimeCondition> jsonToTimeConditionList(JSONArray arr) throws JSONException {
        List<TimeCondition> data = null;
        if (arr != null && arr.length() != 0) {
            data = new ArrayList<TimeCondition>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                TimeCondition timeCondition = new TimeCondition();
                // Hours and minutes are stored exactly as received. Clamping to 0–23 and 0–59
                // happens only in the TimeCondition getters, so out-of-range input parses without
                // error.
                timeCondition.setId(obj.getInt(TimeCondition.ID));
                timeCondition.setHoursFrom(obj.getInt(TimeCondition.HOURS_FROM));
                timeCondition.setHoursTo(obj.getInt(TimeCondition.HOURS_TO));
                timeCondition.setMinutesFrom(obj.getInt(TimeCondition.MINUTES_FROM));
                timeCondition.setMinutesTo(obj.getInt(TimeCondition.MINUTES_TO));
                data.add(timeCondition);
            }
        }
        return data;
    }

    /**
     * Конвертация списка ZoneCondition
     */
    private static List<ZoneCondition> jsonToZoneConditionList(JSONArray arr) throws JSONException {
        List<ZoneCondition> data = null;
        if (arr != null && arr.length() != 0) {
            data = new ArrayList<ZoneCondition>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                ZoneCondition zoneCondition = new ZoneCondition();
                // eventType is stored as received, with no check against zoneEventTypeKeys.
                zoneCondition.setId(obj.getInt(ZoneCondition.ID));
                zoneCondition.setEventType(obj.getString(ZoneCondition.EVENT_TYPE));
                zoneCondition.setZoneIdType(obj.getString(ZoneCondition.ZONE_ID_TYPE));
                zoneCondition.setZoneId(obj.getInt(ZoneCondition.ZONE_ID));
                data.add(zoneCondition);
            }
        }
        return data;
    }

    /**
     * Конвертация списка DataAbsenceCondition
     */
    private static List<DataAbsenceCondition> jsonToDataAbsenceConditionList(JSONArray arr) throws JSONException {
        List<DataAbsenceCondition> data = null;
        if (arr != null && arr.length() != 0) {
            data = new ArrayList<DataAbsenceCondition>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                DataAbsenceCondition dataAbsenceCondition = new DataAbsenceCondition();
                // Both id and minutes are required. The position-absence builder below reads the
                // same two keys into its own type.
                dataAbsenceCondition.setId(obj.getInt(DataAbsenceCondition.ID));
                dataAbsenceCondition.setMinutes(obj.getInt(DataAbsenceCondition.MINUTES));
                data.add(dataAbsenceCondition);
            }
        }
        return data;
    }

    /**
     * Конвертация списка PositionAbsenceCondition
     */
    private static List<PositionAbsenceCondition> jsonToPositionAbsenceConditionList(JSONArray arr) throws JSONException {
        List<PositionAbsenceCondition> data = null;
        if (arr != null && arr.length() != 0) {
            data = new ArrayList<PositionAbsenceCondition>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                PositionAbsenceCondition positionAbsenceCondition = new PositionAbsenceCondition();
                positionAbsenceCondition.setId(obj.getInt(PositionAbsenceCondition.ID));
                positionAbsenceCondition.setMinutes(obj.getInt(PositionAbsenceCondition.MINUTES));
                data.add(positionAbsenceCondition);
            }
        }
        return data;
    }

    /**
     * Конвертация списка Subscription
     */
    private static List<Subscription> jsonToSubscriptionList(JSONArray arr) throws JSONException {
        List<Subscription> data = null;
        if (arr != null && arr.length() != 0) {
            data = new ArrayList<Subscription>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Subscription subscription = new Subscription();
                // Subscription id is required, while most other subscription keys are optional.
                subscription.setId(obj.getInt(Subscription.ID));

                // emailIds is required and read with getString, and its text is then parsed by
                // Gson as an integer array; for example "[3,7]" becomes [3, 7]. A Gson parse
                // failure is a runtime exception, not a JSONException, so it escapes parseRules. A
                // resulting array with no elements leaves emailIds null.
                Integer[] emails = new Gson().fromJson(obj.getString(Subscription.EMAIL_IDS), Integer[].class);
                if (emails != null && emails.length > 0) {
                    // Arrays.asList returns a fixed-size view, so copying it into an ArrayList
                    // gives the holder a list that can grow.
                    subscription.setEmailIds(new ArrayList<Integer>(Arrays.asList(emails)));
                }
                // phoneIds is required and follows the same string-then-Gson path as emailIds.
                Integer[] phones = new Gson().fromJson(obj.getString(Subscription.PHONE_IDS), Integer[].class);
                if (phones != null && phones.length > 0) {
                    subscription.setPhoneIds(new ArrayList<Integer>(Arrays.asList(phones)));
                }

                // emails and phones are optional. They are decoded the same way into string lists,
                // and they stay null when absent or when their array has no elements.
                if (obj.has(Subscription.EMAILS)) {
                    String[] emailArray = new Gson().fromJson(obj.getString(Subscription.EMAILS), String[].class);
                    if (emailArray != null && emailArray.length > 0) {
                        subscription.setEmails(new ArrayList<String>(Arrays.asList(emailArray)));
                    }
                }
                if (obj.has(Subscription.PHONES)) {
                    String[] phonesArray = new Gson().fromJson(obj.getString(Subscription.PHONES), String[].class);
                    if (phonesArray != null && phonesArray.length > 0) {
                        subscription.setPhones(new ArrayList<String>(Arrays.asList(phonesArray)));
                    }
                }

                // When these keys are absent, the flags keep their default false.
                if (obj.has(Subscription.TO_APP_CLIENT)) {
                    subscription.setToAppClient(obj.getBoolean(Subscription.TO_APP_CLIENT));
                }
                if (obj.has(Subscription.TO_OWN_EMAIL)) {
                    subscription.setToOwnEmail(obj.getBoolean(Subscription.TO_OWN_EMAIL));
                }
                if (obj.has(Subscription.TO_OWN_PHONE)) {
                    subscription.setToOwnPhone(obj.getBoolean(Subscription.TO_OWN_PHONE));
                }

                // operatorId stays 0 when the key is absent.
                if (obj.has(Subscription.OPERATOR_ID)) {
                    subscription.setOperatorId(obj.getInt(Subscription.OPERATOR_ID));
                }

                data.add(subscription);
            }
        }
        return data;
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

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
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

    @Override
    public String toString() {
        // Nested lists are printed through their own toString, which calls each holder's toString
        // in turn.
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

    /**
     * Holder for one sensor test. The constants form two groups, kinds (Digital, Analog) and
     * comparisons. The parser stores sensor, type and value as received and checks them against
     * neither group.
     */
    public static class SensorCondition {
        public static String SENSOR_CONDITION_TYPE_DIGITAL = "Digital";
        public static String SENSOR_CONDITION_TYPE_ANALOG = "Analog";

        public static String SENSOR_TYPE_EQUAL = "Equal";
        public static String SENSOR_TYPE_LESS = "Less";
        public static String SENSOR_TYPE_EQUAL_OR_LESS = "EqualOrLess";
        public static String SENSOR_TYPE_MORE = "More";
        public static String SENSOR_TYPE_EQUAL_OR_MORE = "EqualOrMore";
        public static String SENSOR_TYPE_NOT_EQUAL = "NotEqual";

        /**
         * Lists the comparison constants in the fixed order More, Less, Equal, NotEqual,
         * EqualOrMore, EqualOrLess, which differs from the declaration order above. Anything that
         * maps positions to comparisons depends on this array's order.
         */
        public static String[] sensorKeys = {SENSOR_TYPE_MORE, SENSOR_TYPE_LESS, SENSOR_TYPE_EQUAL, SENSOR_TYPE_NOT_EQUAL, SENSOR_TYPE_EQUAL_OR_MORE, SENSOR_TYPE_EQUAL_OR_LESS};


        public static String ID = "id";
        public static String SENSOR = "sensor";
        public static String TYPE = "type";
        public static String VALUE = "value";

        private int id;
        private String sensor;
        private String type;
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

    /**
     * Holder for one speed threshold: a type string plus a value.
     */
    public static class SpeedCondition {
        public static String SPEED_TYPE_LESS = "Less";
        public static String SPEED_TYPE_MORE = "More";
        /**
         * Lists More before Less, so position 0 is More.
         */
        public static String[] speedKeys = {SPEED_TYPE_MORE, SPEED_TYPE_LESS};

        public static String ID = "id";
        public static String TYPE = "type";
        public static String VALUE = "value";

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

    /**
     * Holder for a time window given as separate hour and minute bounds.
     */
    public static class TimeCondition {
        public static String ID = "id";
        public static String HOURS_FROM = "hoursFrom";
        public static String MINUTES_FROM = "minutesFrom";
        public static String HOURS_TO = "hoursTo";
        public static String MINUTES_TO = "minutesTo";


        /**
         * The fields keep the raw parsed values. Only the getters below bound them, while toString
         * and Gson read the raw fields.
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

        public int getHoursFrom() {
            // Clamps to 0–23: 25 returns 23, -1 returns 0, and 7 returns 7. The stored field is
            // left unchanged.
            return hoursFrom < 0 ? 0 : hoursFrom > 23 ? 23 : hoursFrom;
        }

        public void setHoursFrom(int hoursFrom) {
            this.hoursFrom = hoursFrom;
        }

        public int getMinutesFrom() {
            // Clamps to 0–59: 75 returns 59, and -5 returns 0.
            return minutesFrom < 0 ? 0 : minutesFrom > 59 ? 59 : minutesFrom;
        }

        public void setMinutesFrom(int minutesFrom) {
            this.minutesFrom = minutesFrom;
        }

        public int getHoursTo() {
            // Clamped to 0–23 in the same way as getHoursFrom.
            return hoursTo < 0 ? 0 : hoursTo > 23 ? 23 : hoursTo;
        }

        public void setHoursTo(int hoursTo) {
            this.hoursTo = hoursTo;
        }

        public int getMinutesTo() {
            // Clamped to 0–59 in the same way as getMinutesFrom.
            return minutesTo < 0 ? 0 : minutesTo > 59 ? 59 : minutesTo;
        }

        public void setMinutesTo(int minutesTo) {
            this.minutesTo = minutesTo;
        }

        @Override
        public String toString() {
            // Prints the raw fields, so the output can differ from the getters. For example, a
            // stored hoursTo of 30 prints 30, while getHoursTo returns 23.
            return "TimeCondition{" +
                    "id=" + id +
                    ", hoursFrom=" + hoursFrom +
                    ", minutesFrom=" + minutesFrom +
                    ", hoursTo=" + hoursTo +
                    ", minutesTo=" + minutesTo +
                    '}';
        }
    }

    /**
     * Holder for a zone test: an event type string, a zone id type string and a numeric zone id.
     */
    public static class ZoneCondition {
        public static String INCOMING = "Incoming";
        public static String OUTGOING = "Outgoing";
        public static String IN_ZONE = "InZone";
        public static String OUT_OF_ZONE = "OutOfZone";

        /**
         * Lists the four event type constants in declaration order.
         */
        public static String[] zoneEventTypeKeys = {INCOMING, OUTGOING, IN_ZONE, OUT_OF_ZONE};

        public static String ID = "id";
        public static String EVENT_TYPE = "eventType";
        public static String ZONE_ID_TYPE = "zoneIdType";
        public static String ZONE_ID = "zoneId";

        private int id;
        private String eventType;
        private String zoneIdType;
        private int zoneId;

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
     * Holder with an id and a minute count. It has the same shape as PositionAbsenceCondition but
     * is kept as a separate type, so each sits in its own list under its own JSON key.
     */
    public static class DataAbsenceCondition {
        public static String ID = "id";
        public static String MINUTES = "minutes";

        private int id;
        private int minutes;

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
     * Same shape as DataAbsenceCondition, filled by jsonToPositionAbsenceConditionList from the
     * positionAbsenceConditions key.
     */
    public static class PositionAbsenceCondition {
        public static String ID = "id";
        public static String MINUTES = "minutes";

        private int id;
        private int minutes;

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

    /**
     * Holder for a subscription's delivery targets. The key constants here are the ones
     * jsonToSubscriptionList reads.
     */
    public static class Subscription {
        public static String ID = "id";
        public static String OPERATOR_ID = "operatorId";
        public static String TO_APP_CLIENT = "toAppClient";
        public static String TO_OWN_PHONE = "toOwnPhone";
        public static String TO_OWN_EMAIL = "toOwnEmail";
        public static String EMAIL_IDS = "emailIds";
        public static String PHONE_IDS = "phoneIds";
        public static String EMAILS = "emails";
        public static String PHONES = "phones";

        /**
         * After parsing, the primitive fields keep their defaults (0 or false) when their keys are
         * absent. The four lists stay null unless the parsed array had at least one element.
         */
        private int id;
        private int operatorId;
        private boolean toAppClient;
        private boolean toOwnPhone;
        private boolean toOwnEmail;
        private List<Integer> emailIds;
        private List<Integer> phoneIds;
        private List<String> emails;
        private List<String> phones;

        /**
         * Id оператора.
         */
        public int getOperatorId() {
            return operatorId;
        }

        /**
         * Id оператора
         *
         * @param operatorId id оператора
         */
        public void setOperatorId(int operatorId) {
            this.operatorId = operatorId;
        }

        /**
         * Id подписки.
         */
        public int getId() {
            return id;
        }

        /**
         * Id подписки.
         *
         * @param id id подписки
         */
        public void setId(int id) {
            this.id = id;
        }

        /**
         * Флаг, отметка на чекбоксе указывает, что рассылка оповещений будет на мобильное приложение NikaClient.
         */
        public boolean isToAppClient() {
            return toAppClient;
        }

        /**
         * Флаг, отметка на чекбоксе указывает, что рассылка оповещений будет на мобильное приложение NikaClient.
         *
         * @param toAppClient флаг
         */
        public void setToAppClient(boolean toAppClient) {
            this.toAppClient = toAppClient;
        }

        /**
         * Флаг, отметка на чекбоксе указывает, что рассылка оповещений будет на телефон аккаунта (уведомления по SMS).
         */
        public boolean isToOwnPhone() {
            return toOwnPhone;
        }

        /**
         * Флаг, отметка на чекбоксе указывает, что рассылка оповещений будет на телефон аккаунта (уведомления по SMS).
         *
         * @param toOwnPhone флаг
         */
        public void setToOwnPhone(boolean toOwnPhone) {
            this.toOwnPhone = toOwnPhone;
        }

        /**
         * Флаг, отметка на чекбоксе указывает, что рассылка оповещений будет на email аккаунта.
         */
        public boolean isToOwnEmail() {
            return toOwnEmail;
        }

        /**
         * Флаг, отметка на чекбоксе указывает, что рассылка оповещений будет на email аккаунта.
         *
         * @param toOwnEmail флаг
         */
        public void setToOwnEmail(boolean toOwnEmail) {
            this.toOwnEmail = toOwnEmail;
        }

        /**
         * Список Id зарегистрированных email для рассылки
         */
        public List<Integer> getEmailIds() {
            return emailIds;
        }

        /**
         * Список Id зарегистрированных email для рассылки
         *
         * @param emailIds - Список Id зарегистрированных email для рассылки
         */
        public void setEmailIds(List<Integer> emailIds) {
            this.emailIds = emailIds;
        }

        /**
         * Список Id зарегистрированных телефонов для рассылки
         */
        public List<Integer> getPhoneIds() {
            return phoneIds;
        }

        /**
         * Список Id зарегистрированных телефонов для рассылки
         *
         * @param phoneIds список Id зарегистрированных телефонов для рассылки
         */
        public void setPhoneIds(List<Integer> phoneIds) {
            this.phoneIds = phoneIds;
        }

        /**
         * Список email, не зарегистрированных в настройках аккаунта.
         */
        public List<String> getEmails() {
            return emails;
        }

        /**
         * Список email, не зарегистрированных в настройках аккаунта.
         *
         * @param emails список email, не зарегистрированных в настройках аккаунта.
         */
        public void setEmails(List<String> emails) {
            this.emails = emails;
        }

        /**
         * Список телефонов, не зарегистрированных в настройках аккаунта.
         */
        public List<String> getPhones() {
            return phones;
        }

        /**
         * Список телефонов, не зарегистрированных в настройках аккаунта.
         *
         * @param phones список телефонов, не зарегистрированных в настройках аккаунта.
         */
        public void setPhones(List<String> phones) {
            this.phones = phones;
        }

        @Override
        public String toString() {
            // Prints the lists through List.toString, and a list that was never set prints as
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
