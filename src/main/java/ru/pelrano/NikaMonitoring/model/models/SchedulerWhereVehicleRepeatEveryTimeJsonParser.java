/*
 * Turns a JSON scheduler command string into a WhereSchedulerRepeatEveryTime object. It returns
 * null when the input is null, has no "type" field, or names any type other than RepeatEveryTime.
 * Each optional field is read on its own, so a missing field leaves that setter uncalled. Times
 * are normalised to a two-digit hour. Dates go through DateParser, and a failed date parse leaves
 * that date null instead of aborting the whole parse.
 */
package ru.pelrano.NikaMonitoring.model.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.StringTokenizer;

import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.ShedulerWhereVehicleFragment.IntervalUnit;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.ShedulerWhereVehicleFragment.TypeScheduler;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.ShedulerWhereVehicleFragment.WhereSchedulerRepeatEveryTime;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;

public class SchedulerWhereVehicleRepeatEveryTimeJsonParser {
    /**
     * The whole string is parsed with Gson, and input that is not a JSON object makes
     * getAsJsonObject throw instead of returning null.
     */
    public static WhereSchedulerRepeatEveryTime parserJsonStringRepeatEveryTime(String whereVehiclersPeriodEveryTimeCommand){
        if(whereVehiclersPeriodEveryTimeCommand != null) {
            JsonParser parser = new JsonParser();
            JsonElement elementWhereVehiclersPeriodEveryTimeJson = parser.parse(whereVehiclersPeriodEveryTimeCommand);
            JsonObject objectWhereVehiclersPeriodEveryTimeJson = elementWhereVehiclersPeriodEveryTimeJson.getAsJsonObject();
            if (objectWhereVehiclersPeriodEveryTimeJson.has("type")) {
                // The type is matched against the enum constant's toString text, so the JSON must
                // carry that exact spelling.
                if (objectWhereVehiclersPeriodEveryTimeJson.get("type").getAsString().equals(TypeScheduler.RepeatEveryTime.toString())) {

                    WhereSchedulerRepeatEveryTime whereSchedulerRepeatEveryTime = new WhereSchedulerRepeatEveryTime();
                    whereSchedulerRepeatEveryTime.setTypeScheduler(TypeScheduler.RepeatEveryTime);

                    // A value matching none of Seconds, Minutes, Hours or Days is ignored, and the
                    // unit stays unset.
                    if(objectWhereVehiclersPeriodEveryTimeJson.has("intervalUnit")){
                        if(objectWhereVehiclersPeriodEveryTimeJson.get("intervalUnit").getAsString()
                                .equals(IntervalUnit.Seconds.toString()))
                            whereSchedulerRepeatEveryTime.setIntervalUnit(IntervalUnit.Seconds);
                        else if(objectWhereVehiclersPeriodEveryTimeJson.get("intervalUnit").getAsString()
                                .equals(IntervalUnit.Minutes.toString()))
                            whereSchedulerRepeatEveryTime.setIntervalUnit(IntervalUnit.Minutes);
                        else if(objectWhereVehiclersPeriodEveryTimeJson.get("intervalUnit").getAsString()
                                .equals(IntervalUnit.Hours.toString()))
                            whereSchedulerRepeatEveryTime.setIntervalUnit(IntervalUnit.Hours);
                        else if(objectWhereVehiclersPeriodEveryTimeJson.get("intervalUnit").getAsString()
                                .equals(IntervalUnit.Days.toString()))
                            whereSchedulerRepeatEveryTime.setIntervalUnit(IntervalUnit.Days);
                    }

                    if(objectWhereVehiclersPeriodEveryTimeJson.has("intervalValue")){
                        // getAsInt throws if the value is not numeric.
                        whereSchedulerRepeatEveryTime.setIntervalValue(objectWhereVehiclersPeriodEveryTimeJson.get("intervalValue").getAsInt());
                    }

                    if(objectWhereVehiclersPeriodEveryTimeJson.has("fromTime")){
                        String fromTimeText = objectWhereVehiclersPeriodEveryTimeJson.get("fromTime").getAsString();
                        // The value is split on ':' and only the first two tokens are kept. So
                        // "9:05" becomes "09:05" and "9:05:30" loses its seconds. A value with no
                        // colon makes the second nextToken throw NoSuchElementException.
                        StringTokenizer stringTokenizer = new StringTokenizer(fromTimeText, ":");

                        String hour = stringTokenizer.nextToken();
                        String minute = stringTokenizer.nextToken();

                        // Only the hour is padded, so "9:5" becomes "09:5".
                        if(hour.length() == 1)
                            hour = "0" + hour;
                        fromTimeText = hour + ":" + minute;

                        whereSchedulerRepeatEveryTime.setFromTime(fromTimeText);
                    }

                    // Same normalisation as fromTime, including the two-token requirement.
                    if(objectWhereVehiclersPeriodEveryTimeJson.has("toTime")){
                        String toTimeText = objectWhereVehiclersPeriodEveryTimeJson.get("toTime").getAsString();
                        StringTokenizer stringTokenizer = new StringTokenizer(toTimeText, ":");

                        String hour = stringTokenizer.nextToken();
                        String minute = stringTokenizer.nextToken();

                        if(hour.length() == 1)
                            hour = "0" + hour;
                        toTimeText = hour + ":" + minute;

                        whereSchedulerRepeatEveryTime.setToTime(toTimeText);
                    }

                    // Declared outside the branches so the endDate check below can compare against
                    // the start date parsed just above.
                    Date startDate = null;
                    Date endDate = null;

                    if(objectWhereVehiclersPeriodEveryTimeJson.has("startDate")){
                        try {
                            startDate = DateParser.getCalendar(objectWhereVehiclersPeriodEveryTimeJson.get("startDate").getAsString()).getTime();
                        } catch (InvalidDateException e) {
                            // A malformed date is only printed. startDate stays null and is still
                            // stored.
                            e.printStackTrace();
                        }
                        whereSchedulerRepeatEveryTime.setStartDate(startDate);
                    }

                    if(objectWhereVehiclersPeriodEveryTimeJson.has("endDate")){
                        try {
                            endDate = DateParser.getCalendar(objectWhereVehiclersPeriodEveryTimeJson.get("endDate").getAsString()).getTime();
                        } catch (InvalidDateException e) {
                            e.printStackTrace();
                        }

                        // The end date is kept when there is no start date or it is strictly after
                        // the start date. An equal, earlier or unparsable end date is stored as null.
                        if(endDate != null) {
                            if (startDate == null || startDate.before(endDate))
                                whereSchedulerRepeatEveryTime.setEndDate(endDate);
                            else
                                whereSchedulerRepeatEveryTime.setEndDate(null);
                        }
                        else
                            whereSchedulerRepeatEveryTime.setEndDate(null);
                    }

                    return whereSchedulerRepeatEveryTime;
                }
                else if(objectWhereVehiclersPeriodEveryTimeJson.get("type").getAsString().equals(TypeScheduler.None.toString())){

                }
            }
        }

        // Reached for a null input, a missing type, and every type except RepeatEveryTime.
        return null;
    }
}
