/*
 * Turns a JSON history response for one vehicle into a HistorySensorMovingVehicle by walking the
 * Gson tree by hand. deserialize creates one empty result, then fills its groups, statistics,
 * vehicle and log sections in that order, each only when its key is present; an absent key leaves
 * whatever the new object already holds. Inside "log", each sensor group object is handed to
 * methodParseSensorLogGroups, which builds one sensor entry with its records, value names and
 * statistics. Some arrays catch errors per element and drop only that element, while others let a
 * bad element throw out of deserialize so the whole result is lost.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/**
 * Gson calls deserialize with the already parsed tree; the class keeps no fields, so one instance
 * can serve any number of calls, and typeOfT and context are never read.
 */
public class HistorySensorMovingVehicleJsonAdapter implements JsonDeserializer<HistorySensorMovingVehicle> {
    @Override
    public HistorySensorMovingVehicle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Created before any key is read, so every later step writes into the lists and
        // sub-objects this instance already holds instead of making its own.
        HistorySensorMovingVehicle historySensorMovingVehicle = new HistorySensorMovingVehicle();
        JsonObject jsonObject = json.getAsJsonObject();

        //region groups
        if (jsonObject.has("groups")){
            // This section has no try/catch, so one malformed group aborts the whole deserialize
            // call. The geo, gps and accuracy sections skip a malformed entry instead.
            JsonArray groupsJsonArray = jsonObject.getAsJsonArray("groups");
            for (int i = 0; i < groupsJsonArray.size(); i++) {
                // One Groups per array element, added only after all four keys are tried; each
                // element must be a JSON object, and a missing key keeps the value a new Groups
                // holds.
                HistorySensorMovingVehicle.Groups groups = new HistorySensorMovingVehicle.Groups();
                JsonElement jsonElement2 = groupsJsonArray.get(i);
                if (jsonElement2.getAsJsonObject().has("grType")){
                    groups.setGrType(jsonElement2.getAsJsonObject().get("grType").getAsString());
                }
                if (jsonElement2.getAsJsonObject().has("dur")){
                    groups.setDur(jsonElement2.getAsJsonObject().get("dur").getAsInt());
                }
                if (jsonElement2.getAsJsonObject().has("logTimeFrom")){
                    groups.setLogTimeFrom(jsonElement2.getAsJsonObject().get("logTimeFrom").getAsLong());
                }
                if (jsonElement2.getAsJsonObject().has("logTimeTo")){
                    groups.setLogTimeTo(jsonElement2.getAsJsonObject().get("logTimeTo").getAsLong());
                }
                historySensorMovingVehicle.groups.add(groups);
            }
        }
        //endregion

        //region statistic
        if (jsonObject.has("statistics")){
            // Values go through setters onto the statistics object owned by the new result;
            // "statistics" must be an object, or the cast inside getAsJsonObject throws out of
            // deserialize.
            JsonObject statisticJsonObject = jsonObject.getAsJsonObject("statistics");
            if (statisticJsonObject.has("run")){
                // run is read as a double, so 12.5 stays 12.5, while the whole-number fields below
                // narrow a JSON number: a maxSpeed of 87.9 is stored as 87.
                historySensorMovingVehicle.statistics.setRun(statisticJsonObject.get("run").getAsDouble());
            }
            if (statisticJsonObject.has("maxSpeed")){
                historySensorMovingVehicle.statistics.setMaxSpeed(statisticJsonObject.get("maxSpeed").getAsInt());
            }
            if (statisticJsonObject.has("moveTime")){
                historySensorMovingVehicle.statistics.setMoveTime(statisticJsonObject.get("moveTime").getAsLong());
            }
            if (statisticJsonObject.has("stopTime")){
                historySensorMovingVehicle.statistics.setStopTime(statisticJsonObject.get("stopTime").getAsLong());
            }
            if (statisticJsonObject.has("gpsAbsenceSeconds")){
                historySensorMovingVehicle.statistics.setGpsAbsenceSeconds(statisticJsonObject.get("gpsAbsenceSeconds").getAsInt());
            }
            if (statisticJsonObject.has("percentageShown")){
                historySensorMovingVehicle.statistics.setPercentageShown(statisticJsonObject.get("percentageShown").getAsInt());
            }
        }
        //endregion

        if (jsonObject.has("vehicle")){
            try {
                // The subtree is written back to text and parsed again with the Gson instance from
                // AppSettings, so Vehicle is mapped by that instance's rules rather than through
                // this adapter's context.
                historySensorMovingVehicle.vehicle = AppSettings.getGson().fromJson(jsonObject.get("vehicle").toString(), Vehicle.class);
            } catch (Exception e){
                // A failed vehicle parse leaves the field as the new object had it and parsing
                // goes on with the log section.
                e.printStackTrace();
            }

        }

        //region log
        if (jsonObject.has("log")){
            // "log" must be an object; any other value throws here, outside every try, and the
            // whole deserialize fails.
            JsonObject logJsonObject = jsonObject.getAsJsonObject("log");
            //region log geo
            if (logJsonObject.has("geo")){
                // Each element has its own try: a bad element is skipped with only a printed stack
                // trace, and the points after it are still read.
                try {
                    // The outer try only sees what escapes the per-element try, in practice a
                    // "geo" value that is not an array; that case adds no geo points at all and
                    // moves on to "gps".
                    JsonArray geoJsonArray = logJsonObject.getAsJsonArray("geo");
                    for (int j = 0; j < geoJsonArray.size(); j++) {
                        JsonElement jsonElementGeo = geoJsonArray.get(j);
                        // JSON null entries are skipped without adding a point; a non-null entry
                        // that is not an object throws inside the inner try and is dropped.
                        if(!geoJsonArray.get(j).isJsonNull()) try {
                            // The point is added only after its last field, so a key that fails
                            // part-way drops the whole point instead of adding a half-filled one.
                            HistorySensorMovingVehicle.GeoLogMovingVehicle geoLogMovingVehicle = new HistorySensorMovingVehicle.GeoLogMovingVehicle();
                            if(jsonElementGeo.getAsJsonObject().has("logTime")){
                                geoLogMovingVehicle.setLogTime(jsonElementGeo.getAsJsonObject().get("logTime").getAsLong());
                            }
                            if(jsonElementGeo.getAsJsonObject().has("lng")){
                                geoLogMovingVehicle.setLng(jsonElementGeo.getAsJsonObject().get("lng").getAsDouble());
                            }
                            if(jsonElementGeo.getAsJsonObject().has("lat")){
                                geoLogMovingVehicle.setLat(jsonElementGeo.getAsJsonObject().get("lat").getAsDouble());
                            }
                            if(jsonElementGeo.getAsJsonObject().has("radius")){
                                // Absent keys get defaults here: radius -1, speed -1 and type
                                // "GPS". For example {"logTime":1,"lat":55.7,"lng":37.6} yields
                                // radius -1, speed -1 and type GPS, while run, course and isMLP
                                // keep what a new point holds.
                                geoLogMovingVehicle.setRaduis(jsonElementGeo.getAsJsonObject().get("radius").getAsInt());
                            } else {
                                geoLogMovingVehicle.setRaduis(-1);
                            }
                            if(jsonElementGeo.getAsJsonObject().has("speed")){
                                geoLogMovingVehicle.setSpeed(jsonElementGeo.getAsJsonObject().get("speed").getAsInt());
                            } else {
                                geoLogMovingVehicle.setSpeed(-1);
                            }
                            if(jsonElementGeo.getAsJsonObject().has("type")){
                                geoLogMovingVehicle.setType(jsonElementGeo.getAsJsonObject().get("type").getAsString());
                            } else {
                                geoLogMovingVehicle.setType("GPS");
                            }
                            if(jsonElementGeo.getAsJsonObject().has("run")){
                                // run is read as a long, so a fractional distance loses its
                                // fraction here, unlike the double run in statistics.
                                geoLogMovingVehicle.setRun(jsonElementGeo.getAsJsonObject().get("run").getAsLong());
                            }
                            if(jsonElementGeo.getAsJsonObject().has("course")){
                                geoLogMovingVehicle.setCourse(jsonElementGeo.getAsJsonObject().get("course").getAsInt());
                            }
                            if(jsonElementGeo.getAsJsonObject().has("isMLP")){
                                geoLogMovingVehicle.setMLP(jsonElementGeo.getAsJsonObject().get("isMLP").getAsBoolean());
                            }
                            historySensorMovingVehicle.logMovingVehicle.geoLogMovingVehicles.add(geoLogMovingVehicle);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            //endregion
            //region log gps

            if (logJsonObject.has("gps")){
                // Unlike geo, this getAsJsonArray sits outside any try, so a "gps" value that is
                // not an array throws out of deserialize.
                JsonArray gpsJsonArray = logJsonObject.getAsJsonArray("gps");
                // Same behaviour as geo: a bad entry is skipped and the later ones are kept.
                for (int j = 0; j < gpsJsonArray.size(); j++) {
                    try {
                        JsonElement jsonElementGps = gpsJsonArray.get(j);
                        // No defaults are applied: a missing key keeps what a new
                        // GpsLogMovingVehicle holds, and "date" is stored as the raw string
                        // without parsing.
                        if(!gpsJsonArray.get(j).isJsonNull()){
                            HistorySensorMovingVehicle.GpsLogMovingVehicle gpsLogMovingVehicle = new HistorySensorMovingVehicle.GpsLogMovingVehicle();
                            if(jsonElementGps.getAsJsonObject().has("logTime")){
                                gpsLogMovingVehicle.setLogTime(jsonElementGps.getAsJsonObject().get("logTime").getAsLong());
                            }
                            if(jsonElementGps.getAsJsonObject().has("speed")){
                                gpsLogMovingVehicle.setSpeed(jsonElementGps.getAsJsonObject().get("speed").getAsInt());
                            }
                            if(jsonElementGps.getAsJsonObject().has("satellites")){
                                gpsLogMovingVehicle.setSatellites(jsonElementGps.getAsJsonObject().get("satellites").getAsInt());
                            }
                            if(jsonElementGps.getAsJsonObject().has("date")){
                                gpsLogMovingVehicle.setDateGpsLogMovingVehicle(jsonElementGps.getAsJsonObject().get("date").getAsString());
                            }
                            historySensorMovingVehicle.logMovingVehicle.gpsLogMovingVehicles.add(gpsLogMovingVehicle);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            //endregion

            //region log accuracy
            if (logJsonObject.has("accuracy")) {
                // As with gps, a non-array "accuracy" value throws here before the per-entry try
                // is reached.
                JsonArray accuracyJsonArray = logJsonObject.getAsJsonArray("accuracy");
                for (int j = 0; j < accuracyJsonArray.size(); j++) {
                    try {
                        JsonElement jsonElementAccuracy = accuracyJsonArray.get(j);
                        if(!accuracyJsonArray.get(j).isJsonNull()){
                            // Unlike geo, a missing radius or type gets no -1 or "GPS" default; it
                            // keeps what the new entry holds.
                            HistorySensorMovingVehicle.AccuracyLogMovingVehicle accuracyLogMovingVehicle = new HistorySensorMovingVehicle.AccuracyLogMovingVehicle();
                            if(jsonElementAccuracy.getAsJsonObject().has("logTime")){
                                accuracyLogMovingVehicle.setLogTime(jsonElementAccuracy.getAsJsonObject().get("logTime").getAsLong());
                            }
                            if(jsonElementAccuracy.getAsJsonObject().has("radius")){
                                accuracyLogMovingVehicle.setRadius(jsonElementAccuracy.getAsJsonObject().get("radius").getAsInt());
                            }
                            if(jsonElementAccuracy.getAsJsonObject().has("type")){
                                accuracyLogMovingVehicle.setType(jsonElementAccuracy.getAsJsonObject().get("type").getAsString());
                            }
                            if(jsonElementAccuracy.getAsJsonObject().has("isMLP")){
                                accuracyLogMovingVehicle.setMLP(jsonElementAccuracy.getAsJsonObject().get("isMLP").getAsBoolean());
                            }
                            historySensorMovingVehicle.logMovingVehicle.accuracyLogMovingVehicles.add(accuracyLogMovingVehicle);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            //endregion

            //region log sensors
            if (logJsonObject.has("sensors")){
                // Each member of the "sensors" object is one sensor group. Its key is ignored,
                // only the value is parsed, and groups are appended in the object's entry order.
                // Nothing here is caught, so a non-object value or any bad field inside
                // methodParseSensorLogGroups throws out of deserialize.
                JsonObject sensorsJsonObject = logJsonObject.get("sensors").getAsJsonObject();
                Iterator iterator = sensorsJsonObject.entrySet().iterator();
                while (iterator.hasNext()) {
                    // The raw Iterator needs this unchecked cast; JsonObject.entrySet yields
                    // String keys mapped to JsonElement values.
                    Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) iterator.next();
                    JsonObject groupObject = entry.getValue().getAsJsonObject();
                    historySensorMovingVehicle.logMovingVehicle.sensorsLogMovingVehicles.add(methodParseSensorLogGroups(groupObject));
                }
            }
            //endregion

            //region other
            if (logJsonObject.has("fullLogTimes")){
                // Every element is read as a long with no try, so a null or non-numeric element
                // throws out of deserialize; duplicates are kept, in array order.
                JsonArray fullLogTimesJsonArray = logJsonObject.get("fullLogTimes").getAsJsonArray();
                for (int j = 0; j < fullLogTimesJsonArray.size(); j++) {
                    Long fullLogTimes = fullLogTimesJsonArray.get(j).getAsLong();
                    historySensorMovingVehicle.logMovingVehicle.fullLogTimes.add(fullLogTimes);
                }
            }
            if (logJsonObject.has("interruptions")) {
                JsonArray interruptionsJsonArray = logJsonObject.get("interruptions").getAsJsonArray();
                for (int a = 0; a < interruptionsJsonArray.size(); a++) {
                    // No try around interruptions: each element must be an object, and a missing
                    // logTime or duration keeps what a new entry holds.
                    HistorySensorMovingVehicle.InterruptionLogMovingVehicle interruptionLogMovingVehicle = new HistorySensorMovingVehicle.InterruptionLogMovingVehicle();
                    if (interruptionsJsonArray.get(a).getAsJsonObject().has("logTime")) {
                        interruptionLogMovingVehicle.setLogTime(interruptionsJsonArray.get(a).getAsJsonObject().get("logTime").getAsLong());
                    }
                    if (interruptionsJsonArray.get(a).getAsJsonObject().has("duration")) {
                        interruptionLogMovingVehicle.setDuration(interruptionsJsonArray.get(a).getAsJsonObject().get("duration").getAsLong());
                    }
                    historySensorMovingVehicle.logMovingVehicle.interruptions.add(interruptionLogMovingVehicle);
                }
            }

            if (logJsonObject.has("gpsAbsence")) {
                JsonArray gpsAbsenceJsonArray = logJsonObject.get("gpsAbsence").getAsJsonArray();
                // A bad entry is skipped with only a printed stack trace; the later ones are kept.
                for (int w = 0; w < gpsAbsenceJsonArray.size(); w++) {
                    try {
                        // The entry is appended only after both keys are read, so a failure on
                        // either one drops that entry alone.
                        HistorySensorMovingVehicle.GpsAbsenceLogMovingVehicle gpsAbsenceLogMovingVehicle = new HistorySensorMovingVehicle.GpsAbsenceLogMovingVehicle();
                        if (gpsAbsenceJsonArray.get(w).getAsJsonObject().has("logTime")) {
                            gpsAbsenceLogMovingVehicle.setLogTime(gpsAbsenceJsonArray.get(w).getAsJsonObject().get("logTime").getAsLong());
                        }
                        if (gpsAbsenceJsonArray.get(w).getAsJsonObject().has("duration")) {
                            gpsAbsenceLogMovingVehicle.setDuration(gpsAbsenceJsonArray.get(w).getAsJsonObject().get("duration").getAsLong());
                        }
                        historySensorMovingVehicle.logMovingVehicle.gpsAbsence.add(gpsAbsenceLogMovingVehicle);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if (logJsonObject.has("runs")) {
                JsonArray runsJsonArray = logJsonObject.get("runs").getAsJsonArray();
                for (int b = 0; b < runsJsonArray.size(); b++) {
                    try {
                        // Entries go into the runses list in array order; odometer is read as a
                        // long, so a fractional reading loses its fraction.
                        HistorySensorMovingVehicle.RunsLogMovingVehicle runsLogMovingVehicle = new HistorySensorMovingVehicle.RunsLogMovingVehicle();
                        if (runsJsonArray.get(b).getAsJsonObject().has("logTime")) {
                            runsLogMovingVehicle.setLogTime(runsJsonArray.get(b).getAsJsonObject().get("logTime").getAsLong());
                        }
                        if (runsJsonArray.get(b).getAsJsonObject().has("odometer")) {
                            runsLogMovingVehicle.setOdometer(runsJsonArray.get(b).getAsJsonObject().get("odometer").getAsLong());
                        }
                        historySensorMovingVehicle.logMovingVehicle.runses.add(runsLogMovingVehicle);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if (logJsonObject.has("logTimeFrom")) {
                // These three scalars are assigned straight to fields of logMovingVehicle instead
                // of through setters.
                historySensorMovingVehicle.logMovingVehicle.logTimeFrom = logJsonObject.get("logTimeFrom").getAsLong();
            }
            if (logJsonObject.has("logTimeTo")) {
                historySensorMovingVehicle.logMovingVehicle.logTimeTo = logJsonObject.get("logTimeTo").getAsLong();
            }
            if (logJsonObject.has("run")) {
                historySensorMovingVehicle.logMovingVehicle.run = logJsonObject.get("run").getAsLong();
            }
            if (logJsonObject.has("options")) {
                // Period values are stored as their raw strings and not parsed; the two point
                // counts are ints and the remaining flags booleans. Nothing in options is caught,
                // so a wrong type throws out of deserialize.
                JsonObject optionsJsonObject = logJsonObject.get("options").getAsJsonObject();
                if (optionsJsonObject.has("noDataPeriod")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setNoDataPeriod(optionsJsonObject.get("noDataPeriod").getAsString());
                }
                if (optionsJsonObject.has("noGpsPeriod")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setNoGpsPeriod(optionsJsonObject.get("noGpsPeriod").getAsString());
                }
                if (optionsJsonObject.has("noSensorPeriod")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setNoSensorPeriod(optionsJsonObject.get("noSensorPeriod").getAsString());
                }
                if (optionsJsonObject.has("maxPointsCount")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setMaxPointsCount(optionsJsonObject.get("maxPointsCount").getAsInt());
                }
                if (optionsJsonObject.has("maxGeoPointsCount")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setMaxGeoPointsCount(optionsJsonObject.get("maxGeoPointsCount").getAsInt());
                }
                if (optionsJsonObject.has("cutOutstandingData")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setCutOutstandingData(optionsJsonObject.get("cutOutstandingData").getAsBoolean());
                }
                if (optionsJsonObject.has("isGeoPointsFilterOn")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setGeoPointsFilterOn(optionsJsonObject.get("isGeoPointsFilterOn").getAsBoolean());
                }
                if (optionsJsonObject.has("includeAddresses")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setIncludeAddresses(optionsJsonObject.get("includeAddresses").getAsBoolean());
                }
                if (optionsJsonObject.has("stopPeriod")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setStopPeriod(optionsJsonObject.get("stopPeriod").getAsString());
                }
                if (optionsJsonObject.has("includeGeo")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setIncludeGeo(optionsJsonObject.get("includeGeo").getAsBoolean());
                }
                if (optionsJsonObject.has("includeSpeed")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setIncludeSpeed(optionsJsonObject.get("includeSpeed").getAsBoolean());
                }
                if (optionsJsonObject.has("includePicture")) {
                    historySensorMovingVehicle.logMovingVehicle.options.setIncludePicture(optionsJsonObject.get("includePicture").getAsBoolean());
                }
                if (optionsJsonObject.has("includedSensors")) {
                    // Names are appended to the list returned by getIncludedSensors(), so entries
                    // already in it stay and duplicates are not removed.
                    JsonArray includedSensorsJsonJsonArray = optionsJsonObject.get("includedSensors").getAsJsonArray();
                    for (int d = 0; d < includedSensorsJsonJsonArray.size(); d++) {
                        String includedSensorsJsonJsonArrayname = includedSensorsJsonJsonArray.get(d).getAsString();
                        historySensorMovingVehicle.logMovingVehicle.options.getIncludedSensors().add(includedSensorsJsonJsonArrayname);
                    }
                }
            }
            if (logJsonObject.has("pictures")) {
                // No try around pictures: each element must be an object, and a bad camera or
                // photo number throws out of deserialize.
                JsonArray picturesJsonArray = logJsonObject.get("pictures").getAsJsonArray();
                for (int c = 0; c < picturesJsonArray.size(); c++) {
                    HistorySensorMovingVehicle.PictureLogMovingVehicle pictureLogMovingVehicle = new HistorySensorMovingVehicle.PictureLogMovingVehicle();
                    if (picturesJsonArray.get(c).getAsJsonObject().has("date")) {
                        pictureLogMovingVehicle.setDatePicture(picturesJsonArray.get(c).getAsJsonObject().get("date").getAsString());
                    }
                    if (picturesJsonArray.get(c).getAsJsonObject().has("cameraNumber")) {
                        pictureLogMovingVehicle.setCameraNumber(picturesJsonArray.get(c).getAsJsonObject().get("cameraNumber").getAsInt());
                    }
                    if (picturesJsonArray.get(c).getAsJsonObject().has("photoNumber")) {
                        pictureLogMovingVehicle.setPhotoNumber(picturesJsonArray.get(c).getAsJsonObject().get("photoNumber").getAsInt());
                    }
                    historySensorMovingVehicle.logMovingVehicle.picturePhotos.add(pictureLogMovingVehicle);
                }
            }
            if (logJsonObject.has("filtered")) {
                historySensorMovingVehicle.logMovingVehicle.filtered = logJsonObject.get("filtered").getAsBoolean();
            }
            if (logJsonObject.has("stopPeriod")) {
                historySensorMovingVehicle.logMovingVehicle.stopPeriod = logJsonObject.get("stopPeriod").getAsString();
            }
            // endregion
        }
        //endregion
        if (jsonObject.has("addresses")){

        }
        // The result is returned even when elements were dropped; apart from the printed stack
        // traces nothing tells the caller that entries are missing.
        return historySensorMovingVehicle;
    }

    /**
     * Builds one sensor entry from one group object. Every key is optional and keeps the new
     * entry's value when absent; "name" is stored through setSensorName. Nothing is caught here,
     * so any bad field passes up through the sensors loop and out of deserialize.
     */
    private HistorySensorMovingVehicle.SensorsLogMovingVehicle methodParseSensorLogGroups(JsonObject sensorJsonObject){
        HistorySensorMovingVehicle.SensorsLogMovingVehicle sensorsLogMovingVehicle = new HistorySensorMovingVehicle.SensorsLogMovingVehicle();
        //region sensors in sensor
        if (sensorJsonObject.has("sensorId")) {
            sensorsLogMovingVehicle.setSensorId(sensorJsonObject.get("sensorId").getAsInt());
        }
        if (sensorJsonObject.has("code")) {
            sensorsLogMovingVehicle.setCode(sensorJsonObject.get("code").getAsString());
        }
        if (sensorJsonObject.has("name")) {
            sensorsLogMovingVehicle.setSensorName(sensorJsonObject.get("name").getAsString());
        }
        if (sensorJsonObject.has("number")) {
            sensorsLogMovingVehicle.setNumber(sensorJsonObject.get("number").getAsString());
        }
        if (sensorJsonObject.has("type")) {
            sensorsLogMovingVehicle.setType(sensorJsonObject.get("type").getAsString());
        }
        if (sensorJsonObject.has("unit")) {
            sensorsLogMovingVehicle.setUnit(sensorJsonObject.get("unit").getAsString());
        }
        if (sensorJsonObject.has("logRecords")) {
            // Each record must be an object; records are appended to the sensor's record list in
            // array order.
            JsonArray logRecordsJsonArray = sensorJsonObject.get("logRecords").getAsJsonArray();
            for (int k = 0; k < logRecordsJsonArray.size(); k++) {
                HistorySensorMovingVehicle.LogRecordsSensorsLogMovingVehicle logRecordsSensorsLogMovingVehicle = new HistorySensorMovingVehicle.LogRecordsSensorsLogMovingVehicle();
                JsonObject jsonObjectLogRecords = logRecordsJsonArray.get(k).getAsJsonObject();
                if (jsonObjectLogRecords.has("logTime")) {
                    logRecordsSensorsLogMovingVehicle.setLogTime(jsonObjectLogRecords.get("logTime").getAsLong());
                }
                if (jsonObjectLogRecords.has("date")) {
                    logRecordsSensorsLogMovingVehicle.setDateLogRecords(jsonObjectLogRecords.get("date").getAsString());
                }
                if (jsonObjectLogRecords.has("value")) {
                    // value is read as an int, so a JSON number 2.5 is stored as 2, while
                    // displayedValue keeps the text exactly as sent.
                    logRecordsSensorsLogMovingVehicle.setValue(jsonObjectLogRecords.get("value").getAsInt());
                }
                if (jsonObjectLogRecords.has("displayedValue")) {
                    logRecordsSensorsLogMovingVehicle.setDisplayedValue(jsonObjectLogRecords.get("displayedValue").getAsString());
                }
                sensorsLogMovingVehicle.getLogRecordsSensorsLogMovingVehicles().add(logRecordsSensorsLogMovingVehicle);
            }
        }
        if (sensorJsonObject.has("valueNames")) {
            // Names are appended in array order; a numeric element such as 5 is accepted and
            // stored as the string "5".
            JsonArray valueNamesJsonArray = sensorJsonObject.get("valueNames").getAsJsonArray();
            for (int z = 0; z < valueNamesJsonArray.size(); z++) {
                String valueNames = valueNamesJsonArray.get(z).getAsString();
                sensorsLogMovingVehicle.getValueNames().add(valueNames);
            }
        }
        if (sensorJsonObject.has("sensorStatistics")) {
            // Each statistics element must be an object; logTimeFrom and logTimeTo are read as
            // longs, and every count, time and run value as an int.
            JsonArray sensorStatisticsJsonArray = sensorJsonObject.get("sensorStatistics").getAsJsonArray();
            for (int x = 0; x < sensorStatisticsJsonArray.size(); x++) {
                HistorySensorMovingVehicle.SensorStatisticSensorsLogMovingVehicle sensorStatisticSensorsLogMovingVehicle = new HistorySensorMovingVehicle.SensorStatisticSensorsLogMovingVehicle();
                JsonObject jsonObjectSensorStatistics = sensorStatisticsJsonArray.get(x).getAsJsonObject();
                if (jsonObjectSensorStatistics.has("logTimeFrom")) {
                    sensorStatisticSensorsLogMovingVehicle.setLogTimeFrom(jsonObjectSensorStatistics.get("logTimeFrom").getAsLong());
                }
                if (jsonObjectSensorStatistics.has("logTimeTo")) {
                    sensorStatisticSensorsLogMovingVehicle.setLogTimeTo(jsonObjectSensorStatistics.get("logTimeTo").getAsLong());
                }
                if (jsonObjectSensorStatistics.has("onCount")) {
                    sensorStatisticSensorsLogMovingVehicle.setOnCount(jsonObjectSensorStatistics.get("onCount").getAsInt());
                }
                if (jsonObjectSensorStatistics.has("offCount")) {
                    sensorStatisticSensorsLogMovingVehicle.setOffCount(jsonObjectSensorStatistics.get("offCount").getAsInt());
                }
                if (jsonObjectSensorStatistics.has("onTime")) {
                    sensorStatisticSensorsLogMovingVehicle.setOnTime(jsonObjectSensorStatistics.get("onTime").getAsInt());
                }
                if (jsonObjectSensorStatistics.has("offTime")) {
                    sensorStatisticSensorsLogMovingVehicle.setOffTime(jsonObjectSensorStatistics.get("offTime").getAsInt());
                }
                if (jsonObjectSensorStatistics.has("outTime")) {
                    sensorStatisticSensorsLogMovingVehicle.setOutTime(jsonObjectSensorStatistics.get("outTime").getAsInt());
                }
                if (jsonObjectSensorStatistics.has("runWhenOn")) {
                    sensorStatisticSensorsLogMovingVehicle.setRunWhenOn(jsonObjectSensorStatistics.get("runWhenOn").getAsInt());
                }
                if (jsonObjectSensorStatistics.has("runWhenOff")) {
                    sensorStatisticSensorsLogMovingVehicle.setRunWhenOff(jsonObjectSensorStatistics.get("runWhenOff").getAsInt());
                }
                if (jsonObjectSensorStatistics.has("timeWhenRun")) {
                    sensorStatisticSensorsLogMovingVehicle.setTimeWhenRun(jsonObjectSensorStatistics.get("timeWhenRun").getAsInt());
                }
                if (jsonObjectSensorStatistics.has("timeWhenOnAndRun")) {
                    sensorStatisticSensorsLogMovingVehicle.setTimeWhenOnAndRun(jsonObjectSensorStatistics.get("timeWhenOnAndRun").getAsInt());
                }
                if (jsonObjectSensorStatistics.has("timeWhenOnAndStop")) {
                    sensorStatisticSensorsLogMovingVehicle.setTimeWhenOnAndStop(jsonObjectSensorStatistics.get("timeWhenOnAndStop").getAsInt());
                }
                sensorsLogMovingVehicle.getSensorStatisticSensorsLogMovingVehicles().add(sensorStatisticSensorsLogMovingVehicle);
            }
        }
        //endregion
        return sensorsLogMovingVehicle;
    }
}
