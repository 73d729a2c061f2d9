/*
 * Parses an ObjectRightChange item. The JSON constructor reads the shared top-level values as the
 * other notification types do. It copies ten known keys of the nested fields object into the
 * string map under their matching constants. It also reads status, state and result from the top
 * level of the item into its own fields. All keys are optional, and values are kept as text.
 * toString prints the shared values, then the map entries, then the three status values.
 */
package ru.pelrano.NikaMonitoring.model.models_messages_notification;

import com.google.gson.JsonObject;

import java.util.HashMap;

import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;

public class RightObjectChangeNotification extends ObjectNotification {

    /**
     * Свойства внутри notification
     *
     */
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_VEHICLE_ID = "vehicleID";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_LOG_TIME = "logTime";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_RIGHT = "right";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_MSISDN = "msisdn";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_FREINDS_MSISDN = "friendMsisdn";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_OPERATOR_ID = "operatorId";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_OBJECT_ID = "objectId";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_SOURCE_MSISDN = "sourceMsisdn";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_SOURCE_OPERATOR_ID = "sourceOperatorId";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_TARGET_MSISDN = "targetMsisdn";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_TARGET_OPERATOR_ID = "targetOperatorId";
    public static final String RIGHT_OBJECT_CHANGE_NOTIFICATION_ALLOWED = "allowed";


    /**
     * Свойство внешнее
     *
     */
    private String status;
    private String state;
    private String result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The no-arg constructor still creates the map, so toString works before any fields are added
     * through getMapFields.
     */
    public RightObjectChangeNotification() {
        mapFields = new HashMap<>();
    }

    public RightObjectChangeNotification(JsonObject jsonObject) {

        mapFields = new HashMap<>();

        if (jsonObject.has("id")) {
            this.setIdNotification(jsonObject.get("id").getAsInt());

        }
        if (jsonObject.has("ownerOperatorId")) {
            this.setOwnerOperatorId(jsonObject.get("ownerOperatorId").getAsInt());

        }
        if (jsonObject.has("time")) {

            try {
                // A time the parser rejects is printed and left null. The other keys are still
                // read, so the notification is still built.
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

        if (jsonObject.has("fields")) {

            // When present, fields must be a JSON object. Otherwise Gson throws here and the whole
            // response fails to deserialize.
            JsonObject jsonObjectFields = jsonObject.getAsJsonObject("fields");

            if (jsonObjectFields.has("vehicleID")) {
                // Each value is copied with getAsString, so numeric ids arrive as their digits,
                // for example 15 becomes "15", and a reader must parse them back.
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_VEHICLE_ID, jsonObjectFields.get("vehicleID").getAsString());
            }
            if (jsonObjectFields.has("logTime")) {
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_LOG_TIME, jsonObjectFields.get("logTime").getAsString());
            }
            // The msisdn and friendMsisdn pair and the operatorId are copied independently. An
            // item may carry any subset of them.
            if (jsonObjectFields.has("msisdn")) {
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_MSISDN, jsonObjectFields.get("msisdn").getAsString());
            }
            if (jsonObjectFields.has("friendMsisdn")) {
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_FREINDS_MSISDN, jsonObjectFields.get("friendMsisdn").getAsString());

            }
            if (jsonObjectFields.has("operatorId")) {
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_OPERATOR_ID, jsonObjectFields.get("operatorId").getAsString());

            }

            // Source and target values are each copied on their own. An item may carry a msisdn
            // without its operator id or the reverse, and the map then holds only what was
            // present.
            if (jsonObjectFields.has("sourceMsisdn")) {
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_SOURCE_MSISDN, jsonObjectFields.get("sourceMsisdn").getAsString());

            }
            if (jsonObjectFields.has("sourceOperatorId")) {
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_SOURCE_OPERATOR_ID, jsonObjectFields.get("sourceOperatorId").getAsString());

            }
            if (jsonObjectFields.has("targetMsisdn")) {
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_TARGET_MSISDN, jsonObjectFields.get("targetMsisdn").getAsString());

            }
            if (jsonObjectFields.has("targetOperatorId")) {
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_TARGET_OPERATOR_ID, jsonObjectFields.get("targetOperatorId").getAsString());

            }
            if (jsonObjectFields.has("allowed")) {
                // allowed keeps its JSON text, so a boolean true and the string "true" both become
                // "true", and a reader must compare strings.
                this.getMapFields().put(RIGHT_OBJECT_CHANGE_NOTIFICATION_ALLOWED, jsonObjectFields.get("allowed").getAsString());

            }
        }

        if (jsonObject.has("template")) {
            // The template is stored as received, including any spaces the adapter trimmed before
            // it chose this class.
            this.setTemplate(jsonObject.get("template").getAsString());

        }
        /**
         * общие свойства сообщения
         * status
         * state
         * result
         */


        if (jsonObject.has("status")) {
            // Read after the map, but status, state and result are separate fields, so this order
            // has no effect on the result.
            this.setStatus(jsonObject.get("status").getAsString());

        }
        if (jsonObject.has("state")) {
            this.setState(jsonObject.get("state").getAsString());

        }
        if (jsonObject.has("result")) {
            this.setResult(jsonObject.get("result").getAsString());

        }

    }

    @Override
    public String toString() {
        // The newline before the map puts each entry on its own line and pushes status onto a new
        // line, even when the map is empty.
        return "ObjectNotification{" +
                "id=" + id +
                ", ownerOperatorId=" + ownerOperatorId +
                ", timeMillesecons=" + timeMillesecons +
                ", time=" + time +
                ", subject='" + subject + '\'' +
                ", body='" + body + '\'' +
                ", template='" + template + '\'' +
                "\n" + getMapFiledsAsString() +
                " status=" + status +
                ", state=" + state +
                ", result=" + result +
                '}';
    }
}
