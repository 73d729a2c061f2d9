/*
 * Holds, as plain mutable objects, the history of one vehicle: grouped periods, summary
 * statistics, the vehicle record, a detailed log and timed address texts.
 * HistorySensorMovingVehicle is the root, and its LogMovingVehicle nests lists of the static
 * member classes for position, GPS, accuracy, sensor, interruption, GPS-absence, odometer and
 * picture entries, plus an options object. No class here validates, sorts or links its entries,
 * and nothing ties the separate logTime values across lists together. Except vehicle, every field
 * of the root and of LogMovingVehicle that holds a list or nested object starts non-null. The
 * toString methods include nested objects and lists, so printing the root renders the whole tree.
 */
package ru.pelrano.NikaMonitoring.model.models;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/**
 * Root container; every field is public and mutable, so callers assign and fill them directly
 * rather than through accessors.
 */
public class HistorySensorMovingVehicle {

    /**
     * Starts as an empty list and stays empty unless a caller adds Groups entries, in which case
     * toString prints [].
     */
    public ArrayList<Groups> groups=new ArrayList<>();
    /**
     * Built with the no-arg constructor, so its Long fields are null and its numeric fields 0
     * until a caller sets them.
     */
    public Statistics statistics=new Statistics();
    /**
     * The only field of the root without an initializer, so it is null until assigned and toString
     * then prints vehicle=null.
     */
    public Vehicle vehicle;
    /**
     * Created eagerly so callers can add to its lists at once without a null check; assigning null
     * here would make toString print null for the whole log.
     */
    public LogMovingVehicle logMovingVehicle=new LogMovingVehicle();
    /**
     * Starts empty; each element is an Addresses object whose text toString prints in single
     * quotes.
     */
    public ArrayList<Addresses> addresses=new ArrayList<>();

    @Override
    public String toString() {
        // String concatenation calls toString on each nested object and list, and
        // ArrayList.toString in turn calls it on each element, so the output grows with the number
        // of log entries.
        return "HistorySensorMovingVehicle{" +
                "groups=" + groups +
                ", statistics=" + statistics +
                ", vehicle=" + vehicle +
                ", logMovingVehicle=" + logMovingVehicle +
                ", addresses=" + addresses +
                '}';
    }

    /**
     * One position entry: time, longitude and latitude, run, speed, course, altitude and a radius
     * with its type and MLP flag. The boxed Long fields logTime and run default to null while the
     * int and double fields default to 0, so an instance from the no-arg constructor cannot tell
     * an unset number from a real zero.
     */
    public static class GeoLogMovingVehicle {
        private Long logTime;
        /**
         * Longitude is declared before latitude, and the all-args constructor takes them in that
         * order; since both are plain doubles, passing them in lat, lng order compiles and
         * silently swaps the coordinates.
         */
        private double lng;
        private double lat;
        private Long run;
        private int speed;
        private int course;
        private int altitude;
        /**
         * Spelled raduis, and the getter and setter follow that spelling; AccuracyLogMovingVehicle
         * spells its field beside type and isMLP as radius, so code or mappings keyed on names
         * must use each class's own spelling.
         */
        private int raduis;
        private String type;
        /**
         * The field is named isMLP but its accessors are isMLP() and setMLP(), so bean-style tools
         * that work from accessor names derive the property from MLP, not from the field name.
         */
        private boolean isMLP;

        public Long getLogTime() {
            return logTime;
        }

        public double getLng() {
            return lng;
        }

        public double getLat() {
            return lat;
        }

        public Long getRun() {
            return run;
        }

        public int getSpeed() {
            return speed;
        }

        public int getCourse() {
            return course;
        }

        public int getAltitude() {
            return altitude;
        }

        public int getRaduis() {
            return raduis;
        }

        public String getType() {
            return type;
        }

        public boolean isMLP() {
            return isMLP;
        }

        public void setLogTime(Long logTime) {
            this.logTime = logTime;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setRun(Long run) {
            this.run = run;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public void setCourse(int course) {
            this.course = course;
        }

        public void setAltitude(int altitude) {
            this.altitude = altitude;
        }

        public void setRaduis(int raduis) {
            this.raduis = raduis;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setMLP(boolean MLP) {
            isMLP = MLP;
        }

        /**
         * Leaves every field at its default, null for the Long fields and 0, 0.0 or false
         * otherwise, for filling through setters.
         */
        public GeoLogMovingVehicle() {
        }

        /**
         * Parameter order matches field order, with lng before lat and MLP last; for example new
         * GeoLogMovingVehicle(t, 37.6, 55.7, ...) stores lng 37.6 and lat 55.7.
         */
        public GeoLogMovingVehicle(Long logTime, double lng, double lat, Long run, int speed, int course, int altitude, int raduis, String type, boolean MLP) {
            this.logTime = logTime;
            this.lng = lng;
            this.lat = lat;
            this.run = run;
            this.speed = speed;
            this.course = course;
            this.altitude = altitude;
            this.raduis = raduis;
            this.type = type;
            isMLP = MLP;
        }

        @Override
        public String toString() {
            // type is printed inside single quotes, so a null type shows as 'null' in the output.
            return "GeoLogMovingVehicle{" +
                    "logTime=" + logTime +
                    ", lng=" + lng +
                    ", lat=" + lat +
                    ", run=" + run +
                    ", speed=" + speed +
                    ", course=" + course +
                    ", altitude=" + altitude +
                    ", raduis=" + raduis +
                    ", type='" + type + '\'' +
                    ", isMLP=" + isMLP +
                    '}';
        }
    }

    /**
     * One GPS entry: time, speed, satellite count and a date string. The date is held as text next
     * to the numeric logTime and nothing here derives one from the other, so setting one leaves
     * the other unchanged.
     */
    public static class GpsLogMovingVehicle {
        private Long logTime;
        private int speed;
        /**
         * Defaults to 0 when the no-arg constructor is used and the setter is never called.
         */
        private int satellites;
        private String dateGpsLogMovingVehicle;

        public Long getLogTime() {
            return logTime;
        }

        public int getSpeed() {
            return speed;
        }

        public int getSatellites() {
            return satellites;
        }

        public String getDateGpsLogMovingVehicle() {
            return dateGpsLogMovingVehicle;
        }

        public void setLogTime(Long logTime) {
            this.logTime = logTime;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public void setSatellites(int satellites) {
            this.satellites = satellites;
        }

        public void setDateGpsLogMovingVehicle(String dateGpsLogMovingVehicle) {
            this.dateGpsLogMovingVehicle = dateGpsLogMovingVehicle;
        }

        public GpsLogMovingVehicle() {
        }

        /**
         * Stores the four values as given, with no range checks on speed or satellites.
         */
        public GpsLogMovingVehicle(Long logTime, int speed, int satellites, String dateGpsLogMovingVehicle) {
            this.logTime = logTime;
            this.speed = speed;
            this.satellites = satellites;
            this.dateGpsLogMovingVehicle = dateGpsLogMovingVehicle;
        }

        @Override
        public String toString() {
            return "GpsLogMovingVehicle{" +
                    "logTime=" + logTime +
                    ", speed=" + speed +
                    ", satellites=" + satellites +
                    ", dateGpsLogMovingVehicle='" + dateGpsLogMovingVehicle + '\'' +
                    '}';
        }
    }

    /**
     * Accuracy entry for one logTime: radius, its type and the MLP flag, the same trio
     * GeoLogMovingVehicle carries beside its position, but with the field spelled radius here.
     */
    public static class AccuracyLogMovingVehicle{
        private Long logTime;
        private int radius;
        private String type;
        /**
         * As in GeoLogMovingVehicle, the accessors are isMLP() and setMLP(), and the constructor
         * parameter MLP is copied into this field.
         */
        private boolean isMLP;

        public Long getLogTime() {
            return logTime;
        }

        public int getRadius() {
            return radius;
        }

        public String getType() {
            return type;
        }

        public boolean isMLP() {
            return isMLP;
        }

        public void setLogTime(Long logTime) {
            this.logTime = logTime;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setMLP(boolean MLP) {
            isMLP = MLP;
        }

        public AccuracyLogMovingVehicle() {
        }

        /**
         * No validation; a negative radius or a null type is kept as given.
         */
        public AccuracyLogMovingVehicle(Long logTime, int radius, String type, boolean MLP) {
            this.logTime = logTime;
            this.radius = radius;
            this.type = type;
            isMLP = MLP;
        }

        @Override
        public String toString() {
            return "AccuracyLogMovingVehicle{" +
                    "logTime=" + logTime +
                    ", radius=" + radius +
                    ", type='" + type + '\'' +
                    ", isMLP=" + isMLP +
                    '}';
        }
    }

    /**
     * One sensor with its data: identity strings (name, code, number, type, unit), an int id, the
     * list of timed records, a list of value names and a list of interval statistics. Only the
     * implicit constructor exists, so a new instance has all three lists empty, the strings null
     * and sensorId 0.
     */
    public static class SensorsLogMovingVehicle {
        private int sensorId;
        private String sensorName;
        private String code;
        private String number;
        private String type;
        /**
         * The getter returns this same list, so adding to the returned list changes the sensor in
         * place; the setter replaces the reference, and setting null makes later getter calls and
         * toString see null.
         */
        private ArrayList<LogRecordsSensorsLogMovingVehicle> logRecordsSensorsLogMovingVehicles=new ArrayList<>();
        /**
         * Holds names only; nothing in this class relates them to the records or checks that their
         * counts match.
         */
        private ArrayList<String>  valueNames=new ArrayList<>();
        private String unit;
        /**
         * Same ownership as the records list: the getter hands out the live list and the setter
         * swaps the reference.
         */
        private ArrayList<SensorStatisticSensorsLogMovingVehicle> sensorStatisticSensorsLogMovingVehicles=new ArrayList<>();

        public int getSensorId() {
            return sensorId;
        }

        public String getSensorName() {
            return sensorName;
        }

        public String getCode() {
            return code;
        }

        public String getNumber() {
            return number;
        }

        public String getType() {
            return type;
        }

        public ArrayList<LogRecordsSensorsLogMovingVehicle> getLogRecordsSensorsLogMovingVehicles() {
            return logRecordsSensorsLogMovingVehicles;
        }

        public ArrayList<String> getValueNames() {
            return valueNames;
        }

        public String getUnit() {
            return unit;
        }

        public ArrayList<SensorStatisticSensorsLogMovingVehicle> getSensorStatisticSensorsLogMovingVehicles() {
            return sensorStatisticSensorsLogMovingVehicles;
        }

        public void setSensorId(int sensorId) {
            this.sensorId = sensorId;
        }

        public void setSensorName(String sensorName) {
            this.sensorName = sensorName;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setLogRecordsSensorsLogMovingVehicles(ArrayList<LogRecordsSensorsLogMovingVehicle> logRecordsSensorsLogMovingVehicles) {
            this.logRecordsSensorsLogMovingVehicles = logRecordsSensorsLogMovingVehicles;
        }

        public void setValueNames(ArrayList<String> valueNames) {
            this.valueNames = valueNames;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setSensorStatisticSensorsLogMovingVehicles(ArrayList<SensorStatisticSensorsLogMovingVehicle> sensorStatisticSensorsLogMovingVehicles) {
            this.sensorStatisticSensorsLogMovingVehicles = sensorStatisticSensorsLogMovingVehicles;
        }

        @Override
        public String toString() {
            // Nested lists are rendered element by element, so a sensor with many records yields a
            // long string.
            return "SensorsLogMovingVehicle{" +
                    "sensorId=" + sensorId +
                    ", sensorName='" + sensorName + '\'' +
                    ", number='" + number + '\'' +
                    ", type='" + type + '\'' +
                    ", logRecordsSensorsLogMovingVehicles=" + logRecordsSensorsLogMovingVehicles +
                    ", valueNames=" + valueNames +
                    ", unit='" + unit + '\'' +
                    ", sensorStatisticSensorsLogMovingVehicles="
                    + sensorStatisticSensorsLogMovingVehicles +
                    '}';
        }
    }

    /**
     * One timed sensor record: numeric logTime, a date string, an int value and a display text.
     * value and displayedValue are set independently, so the text is not derived from the number
     * here; only the implicit constructor exists.
     */
    public static class LogRecordsSensorsLogMovingVehicle{
        private Long logTime;
        private String dateLogRecords;
        /**
         * An int, so a record built without setValue holds 0 rather than an absent marker.
         */
        private int value;
        private String displayedValue;

        public Long getLogTime() {
            return logTime;
        }

        public String getDateLogRecords() {
            return dateLogRecords;
        }

        public int getValue() {
            return value;
        }


        public String getDisplayedValue() {
            return displayedValue;
        }

        public void setLogTime(Long logTime) {
            this.logTime = logTime;
        }

        public void setDateLogRecords(String dateLogRecords) {
            this.dateLogRecords = dateLogRecords;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setDisplayedValue(String displayedValue) {
            this.displayedValue = displayedValue;
        }

        @Override
        public String toString() {
            return "LogRecordsSensorsLogMovingVehicle{" +
                    "logTime=" + logTime +
                    ", dateLogRecords=" + dateLogRecords +
                    ", value=" + value +
                    ", displayedValue='" + displayedValue + '\'' +
                    '}';
        }
    }

    /**
     * Declares no members: its instances carry no data, and toString falls back to Object's,
     * printing the class name and hash code.
     */
    public static class SensorMappingsLogMovingVehicle{
    }

    /**
     * Stores a mapping entry for one sensor input: legend text, id, input number, a multiplier, a
     * constant and a Long valueExpired. This class only holds the numbers; it applies no formula
     * to the multiplier and constant.
     */
    public static class  StatusSensorMappingsLogMovingVehicle{

        private String sensorLegend;
        private int id;
        private int inputNumber;
        private double multiplier;
        private double constant;
        /**
         * Boxed, so it stays null when not set, unlike the primitive fields, which default to 0 or
         * 0.0.
         */
        private Long valueExpired;

        public String getSensorLegend() {
            return sensorLegend;
        }

        public int getId() {
            return id;
        }

        public int getInputNumber() {
            return inputNumber;
        }

        public double getMultiplier() {
            return multiplier;
        }

        public double getConstant() {
            return constant;
        }

        public Long getValueExpired() {
            return valueExpired;
        }

        public void setSensorLegend(String sensorLegend) {
            this.sensorLegend = sensorLegend;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setInputNumber(int inputNumber) {
            this.inputNumber = inputNumber;
        }

        public void setMultiplier(double multiplier) {
            this.multiplier = multiplier;
        }

        public void setConstant(double constant) {
            this.constant = constant;
        }

        public void setValueExpired(Long valueExpired) {
            this.valueExpired = valueExpired;
        }



        public StatusSensorMappingsLogMovingVehicle() {
        }

        /**
         * Copies each argument into the field of the same name, in declaration order, without
         * checks.
         */
        public StatusSensorMappingsLogMovingVehicle(String sensorLegend, int id, int inputNumber, double multiplier, double constant, Long valueExpired) {
            this.sensorLegend = sensorLegend;
            this.id = id;
            this.inputNumber = inputNumber;
            this.multiplier = multiplier;
            this.constant = constant;
            this.valueExpired = valueExpired;
        }

        @Override
        public String toString() {
            return "StatusSensorMappingsLogMovingVehicle{" +
                    "sensorLegend='" + sensorLegend + '\'' +
                    ", id=" + id +
                    ", inputNumber=" + inputNumber +
                    ", multiplier=" + multiplier +
                    ", constant=" + constant +
                    ", valueExpired=" + valueExpired +
                    '}';
        }
    }

    /**
     * Aggregate figures for one sensor between logTimeFrom and logTimeTo: on and off counts, on,
     * off and out times, run while on or off, and times while running, on and running, or on and
     * stopped. Nothing here computes or cross-checks them; they are stored as given.
     */
    public static class SensorStatisticSensorsLogMovingVehicle{
        /**
         * The window bounds are boxed Long and null until set, while every counter and time below
         * is an int that defaults to 0.
         */
        private Long logTimeFrom;
        private Long logTimeTo;
        private int onCount;
        private int offCount;
        /**
         * Times are int; if a caller totals them across many entries, the sum can pass
         * Integer.MAX_VALUE (2,147,483,647) and wrap to a negative number unless widened to long
         * first.
         */
        private int onTime;
        private int offTime;
        private int outTime;
        private int runWhenOn;
        private int runWhenOff;
        private int timeWhenRun;
        private int timeWhenOnAndRun;
        private int timeWhenOnAndStop;

        public Long getLogTimeFrom() {
            return logTimeFrom;
        }

        public Long getLogTimeTo() {
            return logTimeTo;
        }

        public int getOnCount() {
            return onCount;
        }

        public int getOffCount() {
            return offCount;
        }

        public int getOnTime() {
            return onTime;
        }

        public int getOffTime() {
            return offTime;
        }

        public int getOutTime() {
            return outTime;
        }

        public int getRunWhenOn() {
            return runWhenOn;
        }

        public int getRunWhenOff() {
            return runWhenOff;
        }

        public int getTimeWhenRun() {
            return timeWhenRun;
        }

        public int getTimeWhenOnAndRun() {
            return timeWhenOnAndRun;
        }

        public int getTimeWhenOnAndStop() {
            return timeWhenOnAndStop;
        }

        public void setLogTimeFrom(Long logTimeFrom) {
            this.logTimeFrom = logTimeFrom;
        }

        public void setLogTimeTo(Long logTimeTo) {
            this.logTimeTo = logTimeTo;
        }

        public void setOnCount(int onCount) {
            this.onCount = onCount;
        }

        public void setOffCount(int offCount) {
            this.offCount = offCount;
        }

        public void setOnTime(int onTime) {
            this.onTime = onTime;
        }

        public void setOffTime(int offTime) {
            this.offTime = offTime;
        }

        public void setOutTime(int outTime) {
            this.outTime = outTime;
        }

        public void setRunWhenOn(int runWhenOn) {
            this.runWhenOn = runWhenOn;
        }

        public void setRunWhenOff(int runWhenOff) {
            this.runWhenOff = runWhenOff;
        }

        public void setTimeWhenRun(int timeWhenRun) {
            this.timeWhenRun = timeWhenRun;
        }

        public void setTimeWhenOnAndRun(int timeWhenOnAndRun) {
            this.timeWhenOnAndRun = timeWhenOnAndRun;
        }

        public void setTimeWhenOnAndStop(int timeWhenOnAndStop) {
            this.timeWhenOnAndStop = timeWhenOnAndStop;
        }

        public SensorStatisticSensorsLogMovingVehicle() {

        }

        /**
         * Twelve arguments, ten of them int, in field order; swapping two neighbours such as
         * onTime and offTime compiles without error and stores wrong figures.
         */
        public SensorStatisticSensorsLogMovingVehicle(Long logTimeFrom, Long logTimeTo, int onCount, int offCount, int onTime, int offTime, int outTime, int runWhenOn, int runWhenOff, int timeWhenRun, int timeWhenOnAndRun, int timeWhenOnAndStop) {
            this.logTimeFrom = logTimeFrom;
            this.logTimeTo = logTimeTo;
            this.onCount = onCount;
            this.offCount = offCount;
            this.onTime = onTime;
            this.offTime = offTime;
            this.outTime = outTime;
            this.runWhenOn = runWhenOn;
            this.runWhenOff = runWhenOff;
            this.timeWhenRun = timeWhenRun;
            this.timeWhenOnAndRun = timeWhenOnAndRun;
            this.timeWhenOnAndStop = timeWhenOnAndStop;
        }

        @Override
        public String toString() {
            return "SensorStatisticSensorsLogMovingVehicle{" +
                    "logTimeFrom=" + logTimeFrom +
                    ", logTimeTo=" + logTimeTo +
                    ", onCount=" + onCount +
                    ", offCount=" + offCount +
                    ", onTime=" + onTime +
                    ", offTime=" + offTime +
                    ", outTime=" + outTime +
                    ", runWhenOn=" + runWhenOn +
                    ", runWhenOff=" + runWhenOff +
                    ", timeWhenRun=" + timeWhenRun +
                    ", timeWhenOnAndRun=" + timeWhenOnAndRun +
                    ", timeWhenOnAndStop=" + timeWhenOnAndStop +
                    '}';
        }
    }

    /**
     * One interruption entry pairing a logTime with a duration, both boxed Long and null until
     * set.
     */
    public static class InterruptionLogMovingVehicle{
        private Long logTime;
        private Long duration;

        public Long getLogTime() {
            return logTime;
        }

        public Long getDuration() {
            return duration;
        }

        public void setLogTime(Long logTime) {
            this.logTime = logTime;
        }

        public void setDuration(Long duration) {
            this.duration = duration;
        }


        public InterruptionLogMovingVehicle() {
        }

        public InterruptionLogMovingVehicle(Long logTime, Long duration) {
            this.logTime = logTime;
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "InterruptionLogMovingVehicle{" +
                    "logTime=" + logTime +
                    ", duration=" + duration +
                    '}';
        }
    }

    /**
     * Same shape as InterruptionLogMovingVehicle but a distinct type, so the two kinds of entry
     * cannot be put in each other's lists; each pairs a logTime with a duration.
     */
    public static class GpsAbsenceLogMovingVehicle{
        private Long logTime;
        private Long duration;

        public Long getLogTime() {
            return logTime;
        }

        public Long getDuration() {
            return duration;
        }

        public void setLogTime(Long logTime) {
            this.logTime = logTime;
        }

        public void setDuration(Long duration) {
            this.duration = duration;
        }

        public GpsAbsenceLogMovingVehicle() {
        }

        public GpsAbsenceLogMovingVehicle(Long logTime, Long duration) {
            this.logTime = logTime;
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "GpsAbsenceLogMovingVehicle{" +
                    "logTime=" + logTime +
                    ", duration=" + duration +
                    '}';
        }
    }

    /**
     * Pairs a logTime with an odometer reading, both Long; LogMovingVehicle keeps these entries in
     * its runses list.
     */
    public static class RunsLogMovingVehicle{
        private Long logTime;
        private Long odometer;

        public Long getLogTime() {
            return logTime;
        }

        public Long getOdometer() {
            return odometer;
        }

        public void setLogTime(Long logTime) {
            this.logTime = logTime;
        }

        public void setOdometer(Long odometer) {
            this.odometer = odometer;
        }

        public RunsLogMovingVehicle() {
        }

        public RunsLogMovingVehicle(Long logTime, Long odometer) {
            this.logTime = logTime;
            this.odometer = odometer;
        }

        @Override
        public String toString() {
            return "RunsLogMovingVehicle{" +
                    "logTime=" + logTime +
                    ", odometer=" + odometer +
                    '}';
        }
    }

    /**
     * Options attached to a LogMovingVehicle: include flags, three period settings kept as raw
     * strings, two point-count limits, a geo-point filter flag, a position accuracy, a stop period
     * and a list of included sensor strings. This class only stores them; no parsing of the
     * periods or enforcement of the limits happens here.
     */
    public static class OptionLogMovingVehicle{
        private boolean cutOutstandingData;
        private boolean includeAddresses;
        private boolean includeGeo;
        private boolean includePicture;
        private boolean includeSpeed;
        /**
         * Period values are Strings, not numbers or durations, so their format is left to the code
         * that reads them; they are null until set.
         */
        private String noDataPeriod;
        private String noGpsPeriod;
        private String noSensorPeriod;
        /**
         * Defaults to 0 when unset, so a reader cannot tell an unset limit from an explicit 0 by
         * this field alone.
         */
        private int maxPointsCount;
        private int maxGeoPointsCount;
        /**
         * Named isGeoPointsFilterOn with accessors isGeoPointsFilterOn() and
         * setGeoPointsFilterOn(), the same pattern as the MLP flag in the log entry classes.
         */
        private boolean isGeoPointsFilterOn;
        private int positionAccuracy;
        private String stopPeriod;
        /**
         * Starts empty; the getter returns the live list and the setter replaces it, as in
         * SensorsLogMovingVehicle.
         */
        private ArrayList<String> includedSensors = new ArrayList<>();

        public String getNoDataPeriod() {
            return noDataPeriod;
        }

        public String getNoGpsPeriod() {
            return noGpsPeriod;
        }

        public String getNoSensorPeriod() {
            return noSensorPeriod;
        }

        public int getMaxPointsCount() {
            return maxPointsCount;
        }

        public int getMaxGeoPointsCount() {
            return maxGeoPointsCount;
        }

        public boolean isCutOutstandingData() {
            return cutOutstandingData;
        }

        public boolean isGeoPointsFilterOn() {
            return isGeoPointsFilterOn;
        }

        public boolean isIncludeAddresses() {
            return includeAddresses;
        }

        public String getStopPeriod() {
            return stopPeriod;
        }

        public boolean isIncludeGeo() {
            return includeGeo;
        }

        public boolean isIncludeSpeed() {
            return includeSpeed;
        }

        public boolean isIncludePicture() {
            return includePicture;
        }

        public ArrayList<String> getIncludedSensors() {
            return includedSensors;
        }

        public void setNoDataPeriod(String noDataPeriod) {
            this.noDataPeriod = noDataPeriod;
        }

        public void setNoGpsPeriod(String noGpsPeriod) {
            this.noGpsPeriod = noGpsPeriod;
        }

        public void setNoSensorPeriod(String noSensorPeriod) {
            this.noSensorPeriod = noSensorPeriod;
        }

        public void setMaxPointsCount(int maxPointsCount) {
            this.maxPointsCount = maxPointsCount;
        }

        public void setMaxGeoPointsCount(int maxGeoPointsCount) {
            this.maxGeoPointsCount = maxGeoPointsCount;
        }

        public void setCutOutstandingData(boolean cutOutstandingData) {
            this.cutOutstandingData = cutOutstandingData;
        }

        public void setGeoPointsFilterOn(boolean geoPointsFilterOn) {
            isGeoPointsFilterOn = geoPointsFilterOn;
        }

        public void setIncludeAddresses(boolean includeAddresses) {
            this.includeAddresses = includeAddresses;
        }

        public void setStopPeriod(String stopPeriod) {
            this.stopPeriod = stopPeriod;
        }

        public void setIncludeGeo(boolean includeGeo) {
            this.includeGeo = includeGeo;
        }

        public void setIncludeSpeed(boolean includeSpeed) {
            this.includeSpeed = includeSpeed;
        }

        public void setIncludePicture(boolean includePicture) {
            this.includePicture = includePicture;
        }

        public void setIncludedSensors(ArrayList<String> includedSensors) {
            this.includedSensors = includedSensors;
        }

        public int getPositionAccuracy() {
            return positionAccuracy;
        }

        public void setPositionAccuracy(int positionAccuracy) {
            this.positionAccuracy = positionAccuracy;
        }


        @Override
        public String toString() {
            return "OptionLogMovingVehicle{" +
                    "noDataPeriod='" + noDataPeriod + '\'' +
                    ", noGpsPeriod='" + noGpsPeriod + '\'' +
                    ", noSensorPeriod='" + noSensorPeriod + '\'' +
                    ", maxPointsCount=" + maxPointsCount +
                    ", maxGeoPointsCount=" + maxGeoPointsCount +
                    ", cutOutstandingData=" + cutOutstandingData +
                    ", isGeoPointsFilterOn=" + isGeoPointsFilterOn +
                    ", includeAddresses=" + includeAddresses +
                    ", stopPeriod='" + stopPeriod + '\'' +
                    ", includeGeo=" + includeGeo +
                    ", includeSpeed=" + includeSpeed +
                    ", includePicture=" + includePicture +
                    ", includedSensors=" + includedSensors +
                    '}';
        }
    }

    /**
     * A picture reference: its date as a string plus camera and photo numbers, both int and 0 when
     * unset.
     */
    public static class PictureLogMovingVehicle{
        private String datePicture;
        private int cameraNumber;
        private int photoNumber;

        public String getDatePicture() {
            return datePicture;
        }

        public int getCameraNumber() {
            return cameraNumber;
        }

        public int getPhotoNumber() {
            return photoNumber;
        }

        public void setDatePicture(String datePicture) {
            this.datePicture = datePicture;
        }

        public void setCameraNumber(int cameraNumber) {
            this.cameraNumber = cameraNumber;
        }

        public void setPhotoNumber(int photoNumber) {
            this.photoNumber = photoNumber;
        }

        public PictureLogMovingVehicle() {
        }

        public PictureLogMovingVehicle(String datePicture, int cameraNumber, int photoNumber) {
            this.datePicture = datePicture;
            this.cameraNumber = cameraNumber;
            this.photoNumber = photoNumber;
        }

        @Override
        public String toString() {
            // datePicture is printed without quotes, unlike most string fields in the other
            // classes here.
            return "PictureLogMovingVehicle{" +
                    "datePicture=" + datePicture +
                    ", cameraNumber=" + cameraNumber +
                    ", photoNumber=" + photoNumber +
                    '}';
        }
    }

    /**
     * Container for all logs of one history: a list per entry type, a list of log times, the
     * window bounds, a run value, a filtered flag, the options and a stop period. All fields are
     * public, and every list and the options object are created with the instance, so callers can
     * add entries at once.
     */
    public static class LogMovingVehicle{
                public ArrayList<GeoLogMovingVehicle> geoLogMovingVehicles=new ArrayList<>();
                public ArrayList<GpsLogMovingVehicle> gpsLogMovingVehicles=new ArrayList<>();
                public ArrayList<AccuracyLogMovingVehicle> accuracyLogMovingVehicles=new ArrayList<>();
                public ArrayList<SensorsLogMovingVehicle> sensorsLogMovingVehicles=new ArrayList<>();
                public ArrayList<SensorMappingsLogMovingVehicle> sensorMappingsLogMovingVehicles=new ArrayList<>();
                /**
                 * Bare Long timestamps kept apart from the entry lists; nothing here keeps this
                 * list in step with the logTime values inside them.
                 */
                public ArrayList<Long> fullLogTimes=new ArrayList<>();
                public ArrayList<InterruptionLogMovingVehicle> interruptions=new ArrayList<>();
                public ArrayList<GpsAbsenceLogMovingVehicle> gpsAbsence=new ArrayList<>();
                /**
                 * Holds RunsLogMovingVehicle entries; the name runses is used as is by anything
                 * that reads the field.
                 */
                public ArrayList<RunsLogMovingVehicle> runses=new ArrayList<>();
                /**
                 * A primitive boolean, false until a caller sets it.
                 */
                public  boolean filtered;
                public Long logTimeFrom;
                public Long logTimeTo;
                /**
                 * A Long, while Statistics.run is a double, so copying a value between the two
                 * needs an explicit conversion that drops any fraction when going to Long.
                 */
                public Long run;
                /**
                 * Created eagerly; its own stopPeriod and the stopPeriod field of this class are
                 * separate values that nothing here keeps equal.
                 */
                public OptionLogMovingVehicle options=new OptionLogMovingVehicle();
                public ArrayList<PictureLogMovingVehicle> picturePhotos=new ArrayList<>();
                public String stopPeriod;

        @Override
        public String toString() {
            // Prints every field, rendering each nested list in full through ArrayList.toString.
            return "LogMovingVehicle{" +
                    "geoLogMovingVehicles=" + geoLogMovingVehicles +
                    ", gpsLogMovingVehicles=" + gpsLogMovingVehicles +
                    ", accuracyLogMovingVehicles=" + accuracyLogMovingVehicles +
                    ", sensorsLogMovingVehicles=" + sensorsLogMovingVehicles +
                    ", sensorMappingsLogMovingVehicles=" + sensorMappingsLogMovingVehicles +
                    ", fullLogTimes=" + fullLogTimes +
                    ", interruptions=" + interruptions +
                    ", gpsAbsence=" + gpsAbsence +
                    ", runses=" + runses +
                    ", logTimeFrom=" + logTimeFrom +
                    ", logTimeTo=" + logTimeTo +
                    ", run=" + run +
                    ", options=" + options +
                    ", picturePhotos=" + picturePhotos +
                    ", filtered=" + filtered +
                    ", stopPeriod='" + stopPeriod + '\'' +
                    '}';
        }
    }

    /**
     * Pairs a time with address text. It has no getters or setters, so in this file the fields are
     * set only by the two-argument constructor and read only by toString; the no-arg constructor
     * leaves both null.
     */
    public static class Addresses{
        private Long timeAddresses;
        private String textAddresses;

        public Addresses() {
        }

        public Addresses(Long timeAddresses, String textAddresses) {
            this.timeAddresses = timeAddresses;
            this.textAddresses = textAddresses;
        }

        @Override
        public String toString() {
            return "Addresses{" +
                    "timeAddresses=" + timeAddresses +
                    ", textAddresses='" + textAddresses + '\'' +
                    '}';
        }
    }

    /**
     * Summary figures: run as a double, maxSpeed, gpsAbsenceSeconds and percentageShown as int,
     * moveTime and stopTime as boxed Long. The root builds one with the no-arg constructor, so
     * until setters run the Long fields are null and the numbers 0.
     */
    public static class Statistics{
        private double run;
        private int maxSpeed;
        private Long moveTime;
        private Long stopTime;
        private int gpsAbsenceSeconds;
        /**
         * An int, so a fractional share must be rounded or truncated before setPercentageShown;
         * for example casting 66.7 to int gives 66.
         */
        private int percentageShown;

        public Statistics() {
        }

        /**
         * Arguments go in field order; gpsAbsenceSeconds and percentageShown are adjacent ints, so
         * swapping them compiles and stores each in the other's field.
         */
        public Statistics(double run, int maxSpeed, Long moveTime, Long stopTime, int gpsAbsenceSeconds, int percentageShown) {
            this.run = run;
            this.maxSpeed = maxSpeed;
            this.moveTime = moveTime;
            this.stopTime = stopTime;
            this.gpsAbsenceSeconds = gpsAbsenceSeconds;
            this.percentageShown = percentageShown;
        }

        public double getRun() {
            return run;
        }

        public int getMaxSpeed() {
            return maxSpeed;
        }

        public Long getMoveTime() {
            return moveTime;
        }

        public Long getStopTime() {
            return stopTime;
        }

        public int getGpsAbsenceSeconds() {
            return gpsAbsenceSeconds;
        }

        public int getPercentageShown() {
            return percentageShown;
        }

        public void setRun(double run) {
            this.run = run;
        }

        public void setMaxSpeed(int maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public void setMoveTime(Long moveTime) {
            this.moveTime = moveTime;
        }

        public void setStopTime(Long stopTime) {
            this.stopTime = stopTime;
        }

        public void setGpsAbsenceSeconds(int gpsAbsenceSeconds) {
            this.gpsAbsenceSeconds = gpsAbsenceSeconds;
        }

        public void setPercentageShown(int percentageShown) {
            this.percentageShown = percentageShown;
        }

        @Override
        public String toString() {
            return "Statistics{" +
                    "run=" + run +
                    ", maxSpeed=" + maxSpeed +
                    ", moveTime=" + moveTime +
                    ", stopTime=" + stopTime +
                    ", gpsAbsenceSeconds=" + gpsAbsenceSeconds +
                    ", percentageShown=" + percentageShown +
                    '}';
        }
    }

    /**
     * One group entry with a type string, an int dur and the Long bounds logTimeFrom and
     * logTimeTo. dur is stored on its own and not computed from the bounds here, so it can
     * disagree with them.
     */
    public static class Groups{
        private String grType;
        private int dur;
        private Long logTimeFrom;
        private Long logTimeTo;

        public Long getLogTimeTo() {
            return logTimeTo;
        }

        public String getGrType() {
            return grType;
        }

        public int getDur() {
            return dur;
        }

        public Long getLogTimeFrom() {
            return logTimeFrom;
        }

        public void setGrType(String grType) {
            this.grType = grType;
        }

        public void setDur(int dur) {
            this.dur = dur;
        }

        public void setLogTimeFrom(Long logTimeFrom) {
            this.logTimeFrom = logTimeFrom;
        }

        public void setLogTimeTo(Long logTimeTo) {
            this.logTimeTo = logTimeTo;
        }

        public Groups() {
        }

        /**
         * Arguments go to fields in declaration order, with no check that logTimeFrom comes before
         * logTimeTo.
         */
        public Groups(String grType, int dur, Long logTimeFrom, Long logTimeTo) {
            this.grType = grType;
            this.dur = dur;
            this.logTimeFrom = logTimeFrom;
            this.logTimeTo = logTimeTo;
        }

        @Override
        public String toString() {
            return "Groups{" +
                    "grType='" + grType + '\'' +
                    ", dur=" + dur +
                    ", logTimeFrom=" + logTimeFrom +
                    ", logTimeTo=" + logTimeTo +
                    '}';
        }
    }



}
