/*
 * Holds one deserialized notification response: the notifications built from its items and its
 * pagination block. MessageNotificationJsonAdapter fills both through the setters.
 */
package ru.pelrano.NikaMonitoring.model.models_messages_notification;

import java.util.ArrayList;

public class MessagesNotificationAnswer {
    private ArrayList<ObjectNotification> notificationArrayList;

    private Pagination pagination;

    public ArrayList<ObjectNotification> getNotificationArrayList() {
        return notificationArrayList;
    }

    public void setNotificationArrayList(ArrayList<ObjectNotification> notificationArrayList) {
        this.notificationArrayList = notificationArrayList;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * A list or pagination that was never set is shown as empty or null.
     */
    @Override
    public String toString() {
        String items="";
        // Notifications are joined with no separator, each printed by its own subclass toString.
        // The null check lets an answer built without items still print.
        for (int i = 0; notificationArrayList != null && i <notificationArrayList.size() ; i++) {
            items+=notificationArrayList.get(i).toString();
        }

        return "MessagesNotificationAnswer{" +
                "notificationArrayList=" + items +
                ", pagination=" + pagination +
                '}';
    }
}
