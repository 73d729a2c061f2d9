/*
 * Holds push-notification filter settings: whether event notifications and tracker logs are
 * wanted, a log period, and the vehicle ids chosen for the main screen. Each flag is stored either
 * as the full list of type names or as null. Helper methods turn the type lists and the vehicle
 * ids into comma-separated strings for queries and storage.
 */
package ru.pelrano.NikaMonitoring.model.models;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationFilterConstruct {
    //------НАСТРОЙКА ПОЛУЧЕНИЯ PUSH УВЕДОМЛЕНИЙ---------------
    //Параметр noty -Получать Push уведомления
    private String []notification_event_true = {"Notification","PositionRequest","ProposeFriendship","Alarm","FriendWasRegistered","DataUpdate","RequestResult", "WakeUp","GenericNotification"};
    //Параметр log получать лог контроллеров
    private String[] notification_tracker_true = {"TrackerLog"};
    /**
     * Null means that kind of notification is switched off; otherwise the field points at the
     * matching *_true array.
     */
    private String[] notification_event = null;
    private String[] notification_tracker = null;
    //Период времени лога
    private EnumerationPeriodTime notification_period_time;
    // ______________НАСТРОЙКА ТС НА ОТПРАВЛЕНИЕ  В ОСНОВНОЕ ОКНО______________________________________

    private ArrayList<Integer> listCheckedVehicles = new ArrayList<Integer>();
    /**
     * Only stored and returned here; no constructor sets it, so it starts as false.
     */
    private boolean first_start;

    public boolean isFirst_start() {
        return first_start;
    }

    public void setFirst_start(boolean b) {
        this.first_start = b;
    }

    /**
     * The vehicle list is kept as given, so later changes to the caller's list show up here, and a
     * null list makes getListCheckedVehiclesToDB throw.
     */
    public NotificationFilterConstruct(boolean noty, boolean log, EnumerationPeriodTime notification_period_time, ArrayList<Integer> listCheckedVehicles) {
        if (noty){
            this.notification_event = notification_event_true;
        } else {
            this.notification_event = null;
        }
        if (log){
            this.notification_tracker = notification_tracker_true;
        } else {
            this.notification_tracker = null;
        }
        this.notification_period_time = notification_period_time;
        this.listCheckedVehicles = listCheckedVehicles;

    }

    public String[] getNotification_event() {
        return notification_event;
    }

    public boolean getNotificationContainData_event() {
        return notification_event != null;
    }

    /**
     * Builds a quoted, comma-separated list from notification_event_true whether or not events are
     * enabled, giving 'Notification', 'PositionRequest', and so on up to 'GenericNotification' for
     * the nine names; check getNotificationContainData_event first when the flag matters.
     */
    public String getNotification_event_for_query() {
        String string="";
        for (int i=0; i<notification_event_true.length; i++){
            // Every name except the last gets a trailing comma and space, so the string never ends
            // with a separator.
            if (i!=notification_event_true.length-1){
                string=string+"\'"+notification_event_true[i]+"\', ";
            } else {
                string=string+"\'"+notification_event_true[i]+"\'";
            }

        }
        return string;
    }

    /**
     * Switching back on reuses the shared notification_event_true array rather than a copy.
     */
    public void setNotification_event(boolean noty) {
        if (noty){
            this.notification_event = notification_event_true;
        } else {
            this.notification_event = null;
        }
    }

    public String[] getNotification_tracker() {
        return notification_tracker;
    }

    public boolean getNotificationContainData_tracker() {
        return notification_tracker != null;
    }

    /**
     * Uses the same quoting as the event version; with its single name the result is just
     * 'TrackerLog'.
     */
    public String getNotification_tracker_for_query() {
        String string="";
        for (int i=0; i<notification_tracker_true.length; i++){
            if (i!=notification_tracker_true.length-1) {
                string=string+"\'"+notification_tracker_true[i]+"\', ";
            } else {
                string=string+"\'"+notification_tracker_true[i]+"\'";
            }

        }
        return string;
    }
    public void setNotification_tracker(boolean log) {
        if (log){
            this.notification_tracker = notification_tracker_true;
        } else {
            this.notification_tracker = null;
        }
    }

    public EnumerationPeriodTime getNotification_period_time() {
        return notification_period_time;
    }

    public void setNotification_period_time(EnumerationPeriodTime notification_period_time) {
        this.notification_period_time = notification_period_time;
    }

    public ArrayList<Integer> getListCheckedVehicles() {
        return listCheckedVehicles;
    }

    /**
     * Joins ids with bare commas and no quotes: [3, 7, 12] gives "3,7,12", and an empty list gives
     * an empty string.
     */
    public String getListCheckedVehiclesToDB() {
        String string="";
        for (int i=0; i<listCheckedVehicles.size();  i++ ){
            if (i < listCheckedVehicles.size()-1){
                string=string+ String.valueOf(listCheckedVehicles.get(i))+",";
            } else if (i == listCheckedVehicles.size()-1){
                string=string+ String.valueOf(listCheckedVehicles.get(i));
            }
        }
        return string;
    }

    public void setListCheckedVehicles(ArrayList<Integer> listCheckedVehicles) {
        this.listCheckedVehicles = listCheckedVehicles;
    }

    @Override
    public String toString() {
        return "NotificationFilterConstruct{" +
                "notification_event_true=" + Arrays.toString(notification_event_true) +
                ", notification_tracker_true=" + Arrays.toString(notification_tracker_true) +
                ", notification_event=" + Arrays.toString(notification_event) +
                ", notification_tracker=" + Arrays.toString(notification_tracker) +
                ", notification_period_time=" + notification_period_time +
                ", listCheckedVehicles=" + listCheckedVehicles +
                ", first_start=" + first_start +
                '}';
    }
}
