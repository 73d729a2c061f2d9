package ru.pelrano.NikaMonitoring.controller.tracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Collections;
import java.util.TreeSet;
import java.util.UUID;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.models.TrackerInterval;
import ru.pelrano.NikaMonitoring.model.models.TrackerIntervalList;

/**
 * Static accessors for tracker state kept in the database, plus the one-minute repeating alarm.
 */
public class TrackerSettings {

    private static final long ONE_MINUT = 60 * 1000;

    private static PendingIntent pendingIntentTracker;
    private static AlarmManager alarmManagerReciever;

    public static void setSimId(Context context, String value) {
        if (value == null) {
            // Null is stored as an empty string, which getSimId then turns back into null.
            DatabaseManager.getInstance(context).setSimIdToDB("");
        } else {
            DatabaseManager.getInstance(context).setSimIdToDB(value);
        }
    }


    public static String getSimId(Context context) {
        String res = DatabaseManager.getInstance(context).getSimIdFromDB();
        // An empty SIM id counts as "not registered" for isDeviceRegistered.
        return res.equals("") ? null : res;
    }

    public static ApiMessages.ServiceStatus getTrackerServiceStatus(Context context) {
        ApiMessages.ServiceStatus res = DatabaseManager.getInstance(context).getTrackerServiceStatus();
        // A status string of "0" is treated as "no status" and returned as null.
        return res.serviceStatus.equals("0") ? null : res;
    }

    public static void setTrackerServiceStatus(Context context, ApiMessages.ServiceStatus status) {
        if (Utils.isEqual(getTrackerServiceStatus(context), status)) {
            return;
        }
        if (status.equals("0")) {
            DatabaseManager.getInstance(context).setTrackerServiceStatus(new ApiMessages.ServiceStatus("0", 0, 0, 0));
        } else {
            DatabaseManager.getInstance(context).setTrackerServiceStatus(status);
        }
    }

    public static boolean isTrackerServiceActive(Context context) {
        ApiMessages.ServiceStatus svcStatus = getTrackerServiceStatus(context);
        // Only "Trial" and "Active" count as active; a null status is inactive.
        return svcStatus != null ? "Trial".equals(svcStatus.serviceStatus) || "Active".equals(svcStatus.serviceStatus) : false;
    }

    public static boolean isTrackerSwitched(Context context) {
        return DatabaseManager.getInstance(context).getStatusTrackerSwitched() == 1;
    }

    public static void setTrackerSwitched(Context context, boolean value) {
        if (value) {
            DatabaseManager.getInstance(context).setStatusTrackerSwitched(1);
        } else {
            DatabaseManager.getInstance(context).setStatusTrackerSwitched(0);
        }
    }

    public static boolean getTrackingType(Context context, String key) {
        return DatabaseManager.getInstance(context).getTypeTrackerFromDB(key);
    }

    public static void setTrackingType(Context context, String key, boolean value) {
        DatabaseManager.getInstance(context).setTypeTrackerToDB(key, value);
    }

    public static void setTrackingNotificationId(Context context, int value) {
        DatabaseManager.getInstance(context).setTrackingNotificationIdToDB(value);
    }

    public static int getTrackingNotificationId(Context context) {
        return DatabaseManager.getInstance(context).getTrackingNotificationIdFromDB();
    }

    public static boolean isTracking(Context context) {
        return DatabaseManager.getInstance(context).getIsTracking();
    }

    public static void setTracking(Context context, boolean value) {
        DatabaseManager.getInstance(context).setIsTracking(value);
    }

    public static boolean isDeviceRegistered(Context context) {
        return TrackerSettings.getSimId(context) != null;
    }

    public static long getMillisFromLastWlansUpdatedTime(Context context) {
        return System.currentTimeMillis() - DatabaseManager.getInstance(context).getWlansUpdatedTimeFromDB();
    }

    public static TrackerIntervalList getTrackerIntervalList(Context context) {
        if (DatabaseManager.getInstance(context).getTrackerIntervalListFromDB().equals("")) {
            return new TrackerIntervalList();
        } else {
            return AppSettings.getGson().fromJson(DatabaseManager.getInstance(context).getTrackerIntervalListFromDB(), TrackerIntervalList.class);
        }
    }

    public static void insertTrackerInterval(Context context, TrackerInterval trackerInterval) {
        TrackerIntervalList intervalList = getTrackerIntervalList(context);
        // A missing uuid marks a new interval: it gets a random uuid and is put at the front of
        // the list. The loop below then replaces any entry with the same uuid, which also covers
        // edits.
        if (trackerInterval.uuid == null) {
            trackerInterval.uuid = UUID.randomUUID().toString();
            intervalList.getItems().add(0, trackerInterval);
        }
        for (int i = 0; i < intervalList.getItems().size(); i++) {
            if (trackerInterval.uuid.equals(intervalList.getItems().get(i).uuid)) {
                intervalList.getItems().set(i, trackerInterval);
            }
        }
        // The list and this interval are saved together; the interval is also saved as the default
        // that getDefaultTrackerInterval reads back.
        DatabaseManager.getInstance(context).setTrackerIntervalListDefaultIntervalToDB(AppSettings.getGson().toJson(intervalList), AppSettings.getGson().toJson(trackerInterval));

        TrackerServiceV2.updateState(context);
    }


    public static void removeTrackerInterval(Context context, TrackerInterval trackerInterval) {
        if (trackerInterval.uuid == null) {
            return;
        }
        TrackerIntervalList intervalList = getTrackerIntervalList(context);
        // The list is searched by uuid. Removing inside the forward loop skips the element right
        // after a match, so a second copy sitting directly after the first would stay in the list.
        for (int i = 0; i < intervalList.getItems().size(); i++) {
            if (trackerInterval.uuid.equals(intervalList.getItems().get(i).uuid)) {
                intervalList.getItems().remove(i);
            }
        }
        DatabaseManager.getInstance(context).setTrackerIntervalListToDB(AppSettings.getGson().toJson(intervalList));

        TrackerServiceV2.updateState(context);
    }

    public static TrackerInterval getDefaultTrackerInterval(Context context) {
        if (DatabaseManager.getInstance(context).getDefaultTrackerIntervalFromDB().equals("")) {
            TreeSet<Integer> treeSet = new TreeSet<Integer>();
            Collections.addAll(treeSet, new Integer[]{0, 1, 2, 3, 4});
            // When no default is stored: 9:00 to 18:00 on days 0 to 4.
            return new TrackerInterval(9, 0, 18, 0, treeSet);
        } else {
            TrackerInterval res = AppSettings.getGson().fromJson(DatabaseManager.getInstance(context).getDefaultTrackerIntervalFromDB(), TrackerInterval.class);
            // The uuid is cleared so that inserting this default creates a new list entry instead
            // of overwriting the one it was saved from.
            res.uuid = null;
            return res;
        }
    }

    public static TrackerInterval getStatdardTrackerInterval(Context context) {
        TreeSet<Integer> treeSet = new TreeSet<Integer>();
        return new TrackerInterval(9, 0, 18, 0, treeSet);
    }

    public static void setInstantTrackingFinishTime(Context context, long val) {
        DatabaseManager.getInstance(context).setInstantTrackingFinishTimeToDB(val);
    }

    public static long getInstantTrackingFinishTime(Context context) {
        return DatabaseManager.getInstance(context).getInstantTrackingFinishTimeFromDB();
    }

    public static void createRecieverAlarmManager() {
        Intent intent = new Intent("ru.pelrano.NikaMonitoring.TIME_TICK_ALARM_MANAGER_BROADCAST");

        // Request code 205 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call,
        // so calling again replaces the alarm rather than adding a second one.
        pendingIntentTracker = PendingIntent.getBroadcast(NikaApplication.getInstance(), UIConstantsVariables.PENDING_INTENT_TRACKER_SETTING_ALARM_MANAGER, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManagerReciever = (AlarmManager) NikaApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Elapsed-realtime alarm that first fires one minute from now and repeats every minute; it
        // does not wake the device.
        alarmManagerReciever.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ONE_MINUT, ONE_MINUT, pendingIntentTracker);
    }

    public static void cancelRecieverAlarmManager() {
        // Throws NullPointerException if createRecieverAlarmManager was never called;
        // statusAlarmManagerReceiver can check this first.
        alarmManagerReciever.cancel(pendingIntentTracker);
    }

    public static boolean statusAlarmManagerReceiver() {
        // Stays true after cancel, because the field is not cleared.
        return alarmManagerReciever != null;
    }
}
