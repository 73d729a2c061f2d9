/*
 * Builds a notification from one JSON item of the GenericNotification template, which
 * NotificationFactory routes here. The JSON constructor copies the top-level id, owner operator,
 * time, subject, body and template into the inherited fields. It also copies four keys of the
 * nested "fields" object into the inherited string map. Every key is optional, so a missing one
 * leaves its field at the Java default or null. toString prints the inherited values and then the
 * map, one entry per line.
 */
package ru.pelrano.NikaMonitoring.model.models_messages_notification;

import com.google.gson.JsonObject;

import java.util.HashMap;

import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;

public class GenericObjectNotification extends ObjectNotification {

        /**
         * The key under which the constructor stores the vehicle id, "vehicleID".
         */
        public static final String GENERIC_OBJECT_NOTIFICATION_VEHICLE_ID = "vehicleID";
        public static final String GENERIC_OBJECT_NOTIFICATION_DATE = "date";




    /**
     * The map is created even here because getMapFiledsAsString iterates it, so toString needs it
     * non-null even when nothing was parsed.
     */
    public GenericObjectNotification() { mapFields = new HashMap<String, String>(); }

    public GenericObjectNotification(JsonObject jsonObject) {

        mapFields = new HashMap<String, String>();

        if (jsonObject.has("id")) {
            this.setIdNotification(jsonObject.get("id").getAsInt());

        }
        if (jsonObject.has("ownerOperatorId")) {
            this.setOwnerOperatorId(jsonObject.get("ownerOperatorId").getAsInt());

        }
        if (jsonObject.has("time")) {

            try {
                // A time the parser rejects is printed to the error stream and left null. The
                // remaining keys are still read, so one bad date never drops the notification.
                this.setTimeNotification(DateParser.parse(jsonObject.get("time").getAsString()));

            } catch (InvalidDateException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("subject")) {
            this.setSubject(jsonObject.get("subject").getAsString());

        }
        if (jsonObject.has("body")) {
            this.setBody(jsonObject.get("body").getAsString());

        }

        // Only vehicleID, logTime, compoundRuleId and allowed are copied, and any other key inside
        // fields is ignored. getAsString gives a JSON number as its text, so fields {"vehicleID":
        // 42} stores "42".
        if (jsonObject.has("fields")) {

            JsonObject jsonObjectFields = jsonObject.getAsJsonObject("fields");

            if (jsonObjectFields.has("vehicleID")) {
                this.getMapFields().put("vehicleID",jsonObjectFields.get("vehicleID").getAsString());
            }
            if (jsonObjectFields.has("logTime")) {
                this.getMapFields().put("logTime", jsonObjectFields.get("logTime").getAsString());
            }
            if (jsonObjectFields.has("compoundRuleId")) {
                this.getMapFields().put("compoundRuleId",jsonObjectFields.get("compoundRuleId").getAsString());
            }
            if (jsonObjectFields.has("allowed")) {
                this.getMapFields().put("allowed",jsonObjectFields.get("allowed").getAsString());
            }
        }

        if (jsonObject.has("template")) {
            this.setTemplate(jsonObject.get("template").getAsString());

        }

    }

    @Override
    public String toString() {
        return "ObjectNotification{" +
                "id=" + id +
                ", ownerOperatorId=" + ownerOperatorId +
                ", timeMillesecons=" + timeMillesecons +
                ", time=" + time +
                ", subject='" + subject + '\'' +
                ", body='" + body + '\'' +
                ", template='" + template + '\'' +

                "\n" + getMapFiledsAsString() + " }";
    }
}
