/*
 * Turns rule conditions into localized display text: a sensor condition becomes a two-item list of
 * label and value text, a speed condition becomes one string with a comparison word and a km/h
 * unit, and a time condition becomes either a full "from HH:MM to HH:MM" phrase or its two halves
 * built separately. Every method reads its words from the given Context's string resources, so the
 * output follows the device locale, and no method keeps state between calls.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import android.content.Context;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class UtilsAdapterCondition {
    /**
     * Returns exactly two entries: index 0 is the sensor label and index 1 is the value text. It
     * dispatches on the sensor's toString, so a sensor kind whose exact name has no case here
     * falls to the default branch.
     */
    public static ArrayList<String> getStringValueSensor (Rule.SensorCondition sensorCondition, Context context){
        ArrayList<String> values_for_out = new ArrayList<>();

        //формируем название датчика и его значение
        String val1 = "";
        String val2 = "";
        switch (sensorCondition.getSensor().toString()) {
            // The six on/off sensors below share one rule: the value is cast to int, 0 gives the
            // off text, and any other number, negatives included, gives the on text.
            case "WiFi":
                val1 = "" + context.getResources().getString(R.string.condition_sensor_wifi);
                if (((int) sensorCondition.getValue()) == 0)
                    val2 = context.getResources().getString(R.string.condition_sensor_value_off);
                else
                    val2 = context.getResources().getString(R.string.condition_sensor_value_on);
                break;
            case "Alarm":
                val1 = "" + context.getResources().getString(R.string.condition_sensor_alarm);
                if (((int) sensorCondition.getValue()) == 0)
                    val2 = context.getResources().getString(R.string.condition_sensor_value_off);
                else
                    val2 = context.getResources().getString(R.string.condition_sensor_value_on);
                break;
            case "AirplaneMode":
                val1 = "" + context.getResources().getString(R.string.condition_sensor_airplanemode);
                if (((int) sensorCondition.getValue()) == 0)
                    val2 = context.getResources().getString(R.string.condition_sensor_value_off);
                else
                    val2 = context.getResources().getString(R.string.condition_sensor_value_on);
                break;

            case "LocationService":
                val1 = "" + context.getResources().getString(R.string.condition_sensor_locationservice);
                if (((int) sensorCondition.getValue()) == 0)
                    val2 = context.getResources().getString(R.string.condition_sensor_value_off);
                else
                    val2 = context.getResources().getString(R.string.condition_sensor_value_on);
                break;
            case "IsPlugged":
                val1 = "" + context.getResources().getString(R.string.condition_sensor_isplugged);
                if (((int) sensorCondition.getValue()) == 0)
                    val2 = context.getResources().getString(R.string.condition_sensor_value_off);
                else
                    val2 = context.getResources().getString(R.string.condition_sensor_value_on);
                break;
            case "PositionTracking":
                val1 = "" + context.getResources().getString(R.string.condition_sensor_positiontracking);
                if (((int) sensorCondition.getValue()) == 0)
                    val2 = context.getResources().getString(R.string.condition_sensor_value_off);
                else
                    val2 = context.getResources().getString(R.string.condition_sensor_value_on);
                break;
            case "BatteryLevel":
                val1 = "" + context.getResources().getString(R.string.condition_sensor_batterylevel);

                // Battery level is the only sensor that shows a comparison word, chosen by the
                // type's toString; an unmatched type leaves just a space before the number.
                switch (sensorCondition.getType().toString()) {
                    case "Equal":
                        val2 = context.getResources().getString(R.string.sensor_type_equal) + " ";
                        break;
                    case "Less":
                        val2 = context.getResources().getString(R.string.sensor_type_less) + " ";
                        break;
                    case "EqualOrLess":
                        val2 = context.getResources().getString(R.string.sensor_type_equal_or_less) + " ";
                        break;
                    case "More":
                        val2 = context.getResources().getString(R.string.sensor_type_more) + " ";
                        break;
                    case "EqualOrMore":
                        val2 = context.getResources().getString(R.string.sensor_type_equal_or_more) + " ";
                        break;
                    case "NotEqual":
                        val2 = context.getResources().getString(R.string.sensor_type_not_equal) + " ";
                        break;
                    default:
                        val2 = " ";
                        break;
                }
                // Example: type "EqualOrLess" with value 20 gives the equal-or-less word, a space,
                // then "20 %"; the value is cast to int first.
                val2 += ((int) sensorCondition.getValue()) + " %";
                break;
            default:
                // Unknown sensors have no label resource, so their raw name is used as the label.
                val1 += "" + sensorCondition.getSensor().toString();

                // Only the values 0 and 1, paired with a type equal to the string "Equal", map to
                // off/on text; everything else falls through to the raw value.
                if(((int) sensorCondition.getValue()) == 0 && sensorCondition.getType().equals("Equal")) val2 = context.getResources().getString(R.string.condition_sensor_value_off);
                else if(((int) sensorCondition.getValue()) == 1 && sensorCondition.getType().equals("Equal")) val2 = context.getResources().getString(R.string.condition_sensor_value_on);
                else {

                    // Appends the value in its default text form, with no unit.
                    val2 += sensorCondition.getValue();
                }

                break;
        }

        values_for_out.add(val1);
        values_for_out.add(val2);

        return values_for_out;
    }

    /**
     * getType is switched as a String, so only "Less" and "More" get a word, and any other type
     * yields a leading space before the number; a null type throws NullPointerException from the
     * switch. Example: "More" with 60 gives the more-word, " 60 ", then the km/h word.
     */
    public static String getStringValueSpeed(Rule.SpeedCondition sc, Context context){
        String valueout = "";

        //формируем текст условия скорости
        String val1 = "" + sc.getValue();
        switch (sc.getType()){
            case "Less":
                valueout  += context.getResources().getString(R.string.speed_type_less) + " ";
                break;
            case "More":
                valueout  += context.getResources().getString(R.string.speed_type_more) + " ";
                break;
            default:
                valueout  += " ";
                break;
        }
        valueout  += val1 + " " + context.getResources().getString(R.string.kmph);

        return valueout;
    }

    /**
     * Builds "<from> HH:MM <to> HH:MM" from the four parts as given, with no check of order or
     * range, so an overnight span like 22:00 to 06:00 is printed unchanged.
     */
    public static String getStringValueTime(Rule.TimeCondition tc, Context context){
        String valueout = "";

        //формируем текст условия времени
        String val1 = "", val2 = "", val3 = "", val4 = "";
        val1 = "" + tc.getHoursFrom();
        val2 = "" + tc.getMinutesFrom();
        val3 = "" + tc.getHoursTo();
        val4 = "" + tc.getMinutesTo();

        // Pads only one-character parts: 9 becomes "09", while 10 or 45 stay as they are.
        if (val1.length() == 1) val1 = "0" + val1;
        if (val2.length() == 1) val2 = "0" + val2;
        if (val3.length() == 1) val3 = "0" + val3;
        if (val4.length() == 1) val4 = "0" + val4;
        valueout  += context.getResources().getString(R.string.rule_notification_time_condition_from) + " " + val1 + ":" + val2 + " " +
                context.getResources().getString(R.string.rule_notification_time_condition_to) + " " + val3 + ":" + val4;
        return valueout;
    }

    /**
     * Gives only the start half and ends it with a trailing space; getStringValueTimeTo has no
     * leading space, so joining From then To leaves exactly one space between them. Example: 8 and
     * 5 give "<from_v2> 08:05 ".
     */
    public static String getStringValueTimeFrom(Rule.TimeCondition tc, Context context){
        String valueout;

        //формируем текст начала интервала
        String val1 = "", val2 = "";
        val1 = "" + tc.getHoursFrom();
        val2 = "" + tc.getMinutesFrom();

        if (val1.length() == 1) val1 = "0" + val1;
        if (val2.length() == 1) val2 = "0" + val2;
        valueout  = context.getResources().getString(R.string.rule_notification_time_condition_from_v2) + " " + val1 + ":" + val2 + " ";
        return valueout;
    }

    /**
     * End half of the interval with the same two-digit padding; for example, hours 23 and minutes
     * 0 give "23:00".
     */
    public static String getStringValueTimeTo(Rule.TimeCondition tc, Context context){
        String valueout;

        //формируем текст конца интервала
        String val1 = "", val2 = "";
        val1 = "" + tc.getHoursTo();
        val2 = "" + tc.getMinutesTo();

        if (val1.length() == 1) val1 = "0" + val1;
        if (val2.length() == 1) val2 = "0" + val2;
        valueout  =  context.getResources().getString(R.string.rule_notification_time_condition_to_v2) + " " + val1 + ":" + val2;
        return valueout;
    }


}
