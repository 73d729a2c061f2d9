/*
 * Parses a ProposeFriendship item. The JSON constructor copies the shared top-level values in the
 * same way as the other notification types. It stores seven known keys of the nested fields object
 * in the string map, using the constants below for all but one. It also reads status, state and
 * result from the top level of the item into its own fields. Every key is optional, and toString
 * prints those three values after the map.
 */
package ru.pelrano.NikaMonitoring.model.models_messages_notification;

import com.google.gson.JsonObject;

import java.util.HashMap;

import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;

public class ProposeFrendshipNotification extends ObjectNotification {

    /**
     * Свойства внутри notification
     *
     */
    public static final String PROPOSE_FRENDSHIP_NOTIFICATION_VEHICLE_ID = "vehicleID";
    public static final String PROPOSE_FRENDSHIP_NOTIFICATION_LOG_TIME = "logTime";
    public static final String PROPOSE_FRENDSHIP_NOTIFICATION_MSISDN = "msisdn";
    public static final String PROPOSE_FRENDSHIP_NOTIFICATION_FRIEND_MSISDN = "friendMsisdn";
    public static final String PROPOSE_FRENDSHIP_NOTIFICATION_OPERATOR_ID = "operatorId";
    public static final String PROPOSE_FRENDSHIP_NOTIFICATION_FRIENDSHIP_STATUS = "friendshipStatus";

    /**
     * Свойство внешнее
     * 
     * */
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
     * The no-arg constructor still creates the map, so toString can print an empty map block.
     */
    public ProposeFrendshipNotification() {
        mapFields = new HashMap<>();
    }

    public ProposeFrendshipNotification(JsonObject jsonObject) {

        mapFields = new HashMap<>();

        if (jsonObject.has("id")) {
            this.setIdNotification(jsonObject.get("id").getAsInt());

        }
        if (jsonObject.has("ownerOperatorId")) {
            this.setOwnerOperatorId(jsonObject.get("ownerOperatorId").getAsInt());

        }
        if (jsonObject.has("time")) {

            try {
                // A time the parser rejects is printed and left null, and the remaining keys are
                // still read.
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

        // When present, fields must be a JSON object. Otherwise Gson throws from getAsJsonObject
        // and the constructor fails.
        if (jsonObject.has("fields")) {

            JsonObject jsonObjectFields = jsonObject.getAsJsonObject("fields");

            if (jsonObjectFields.has("vehicleID")) {
                this.getMapFields().put(PROPOSE_FRENDSHIP_NOTIFICATION_VEHICLE_ID, jsonObjectFields.get("vehicleID").getAsString());
            }
            if (jsonObjectFields.has("logTime")) {
                this.getMapFields().put(PROPOSE_FRENDSHIP_NOTIFICATION_LOG_TIME, jsonObjectFields.get("logTime").getAsString());
            }
            if (jsonObjectFields.has("friendshipStatus")) {
                // Values are stored as text, so a JSON boolean true and the string "true" both end
                // up as "true", and a number becomes its digits.
                this.getMapFields().put(PROPOSE_FRENDSHIP_NOTIFICATION_FRIENDSHIP_STATUS, jsonObjectFields.get("friendshipStatus").getAsString());
            }
            if (jsonObjectFields.has("msisdn")) {
                this.getMapFields().put(PROPOSE_FRENDSHIP_NOTIFICATION_MSISDN, jsonObjectFields.get("msisdn").getAsString());
            }
            if (jsonObjectFields.has("friendMsisdn")) {
                this.getMapFields().put(PROPOSE_FRENDSHIP_NOTIFICATION_FRIEND_MSISDN, jsonObjectFields.get("friendMsisdn").getAsString());

            }
            if (jsonObjectFields.has("operatorId")) {
                this.getMapFields().put(PROPOSE_FRENDSHIP_NOTIFICATION_OPERATOR_ID, jsonObjectFields.get("operatorId").getAsString());

            }
            if (jsonObjectFields.has("allowed")) {
                // allowed has no constant in this class and is stored under the literal key. Any
                // key not listed in this block is dropped.
                this.getMapFields().put("allowed", jsonObjectFields.get("allowed").getAsString());
            }
        }

        // The template is stored exactly as received, including any spaces the adapter trimmed
        // before it chose this class.
        if (jsonObject.has("template")) {
            this.setTemplate(jsonObject.get("template").getAsString());

        }
        /**
         * общие свойства сообщения
         * status
         * state
         * result
         */


        if (jsonObject.has("status")) {
            this.setStatus(jsonObject.get("status").getAsString());

        }
        // These three keys are read after template, but their order does not matter because each
        // one sets a separate field.
        if (jsonObject.has("state")) {
            this.setState(jsonObject.get("state").getAsString());

        }
        if (jsonObject.has("result")) {
            this.setResult(jsonObject.get("result").getAsString());

        }

    }

    @Override
    public String toString() {
        // The newline before the map puts each map entry on its own line. Status always starts a
        // new line, even when the map is empty.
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
