/*
 * Base type for the notification kinds. It stores the top-level values each JSON item carries,
 * plus a string map that each subclass fills with the keys it knows from the item's nested fields
 * object. Subclasses create the map in their constructors and print it in toString through
 * getMapFiledsAsString.
 */
package ru.pelrano.NikaMonitoring.model.models_messages_notification;

import java.util.Date;
import java.util.Map;

public  abstract class ObjectNotification {

    protected int id; //id сообщения template уведомления
    protected int ownerOperatorId;
    protected Long timeMillesecons;
    protected Date time; //время добавления сообщения
    protected String subject;
    protected String body;
    protected String template;
    protected Map<String, String> mapFields;

    public int getIdNotification() {
        return id;
    }

    public void setIdNotification(int idNotification) {
        this.id = idNotification;
    }

    public int getOwnerOperatorId() {
        return ownerOperatorId;
    }

    public void setOwnerOperatorId(int ownerOperatorId) {
        this.ownerOperatorId = ownerOperatorId;
    }

    public Long getTimeMillesecons() {
        return timeMillesecons;
    }

    public void setTimeMillesecons(Long timeMillesecons) {
        this.timeMillesecons = timeMillesecons;
    }

    public Date getTimeNotification() {
        return time;
    }

    public void setTimeNotification(Date timeNotification) {
        this.time = timeNotification;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Map<String, String> getMapFields() {
        return mapFields;
    }

    public void setMapFields(Map<String, String> mapFields) {
        this.mapFields = mapFields;
    }


    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }


    public String getMapFiledsAsString() {
        String str = "";
        // mapFields must be non-null here, and every subclass constructor shown creates it. An
        // empty map returns the empty string.
        if (!mapFields.isEmpty() && mapFields.size() > 0) {

            for (Map.Entry<String, String> entry : mapFields.entrySet()) {

                // Each entry becomes one line, so vehicleID=7 gives "key=vehicleID  value=7"
                // followed by a newline. A HashMap has no defined order, so the lines may come in
                // any order.
                str += "key=" + entry.getKey() + "  value=" + entry.getValue() + "\n";

            }

        }

        return str;
    }
}
