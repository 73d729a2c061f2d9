package ru.pelrano.NikaMonitoring.controller.tracker;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.appview.register.GlobalValuesParametrs;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.database.TrackerDatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.servicephone.AcumulatorBattery;
import ru.pelrano.NikaMonitoring.controller.servicephone.StatusPhone;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ServerManager;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

/**
 * Телефон как трекер.
 * <p>
 * The static methods keep the tracking state (TrackerSettings): start/stop switch the tracker, updateState
 * decides whether the phone is tracking now (switched on, inside a schedule interval, instant tracking,
 * tracked by somebody or an SOS alarm). The service itself handles, one at a time on its worker thread, the
 * intents that TrackerServiceCollectDataV2 fires every 15 s and those SystemEventReceiver forwards: while
 * tracking it stores the position, the phone's states, cells and Wi-Fi networks in TrackerDatabaseHelper and
 * sends the unsent data to the server every SEND_DATA_INTERVAL_MILLIS. A batch the server did not take is
 * kept in the CacheTracker queue and sent first next time.
 */
public class TrackerServiceV2 extends IntentService {

    private static final String TAG = "TrackerServiceV2";

    private static final String TRACKED_BY_MANUALLY = UIConstantsVariables.TRACKED_BY_MANUALLY;
    private static final String TRACKED_BY_SCHEDULE = UIConstantsVariables.TRACKED_BY_SCHEDULE;
    private static final String TRACKED_BY_SOMEBODY = UIConstantsVariables.TRACKED_BY_SOMEBODY;
    private static final String TRACKED_BY_PUSH = UIConstantsVariables.TRACKED_BY_PUSH_REQUEST_POSITION;

    /**
     * Time of the last upload attempt, of the last stored cells and fix, and the sensor values last stored;
     * only the service's worker thread uses them.
     */
    private static long sLastSendTime;
    private static long sLastCellsTime;
    private static long sLastLocationTime;
    private static final Map<Integer, Integer> sLastSensorValues = new HashMap<Integer, Integer>();

    public TrackerServiceV2() {
        super(TAG);
    }

    // region ===================== static API =====================

    /**
     * Получение id сим-карты (нужна мобильная сеть) и статуса службы; оба сохраняются в TrackerSettings.
     * Runs network requests, so it must not be called on the main thread.
     */
    public static void register(Context context) throws ServerManager.ConnectionException {
        ApiMessages.SimId simId = ServerManager.getSimId(context);
        ApiMessages.ServiceStatus status = ServerManager.getServiceStatus(simId.id);
        TrackerSettings.setSimId(context, simId.id);
        TrackerSettings.setTrackerServiceStatus(context, status);
    }

    /** Включение трекера (the callers set the manual tracking type first). */
    public static void start(Context context) {
        TrackerSettings.setTrackerSwitched(context, true);
        updateState(context);
    }

    /** Выключение трекера: after a stop nobody's event keeps the phone tracking. */
    public static void stop(Context context) {
        TrackerSettings.setTrackerSwitched(context, false);
        TrackerSettings.setTrackingNotificationId(context, UIConstantsVariables.TRACK_NO_ONE);
        updateState(context);
    }

    /**
     * Brings the tracker back after the device booted or the app was updated: the location and collecting
     * services and the one-minute alarm that BaseActivity starts, then the tracking state.
     */
    public static void restart(Context context) {
        Context app = context.getApplicationContext();
        if (UIConstantsVariables.userPermittedUseLocationData(app)) {
            app.startService(new Intent(app, LocationServicesCustom.class));
        }
        TrackerServiceCollectDataV2.onIsRunning();
        app.startService(new Intent(app, TrackerServiceCollectDataV2.class));
        TrackerSettings.createRecieverAlarmManager();
        updateState(app);
    }

    /**
     * Decides whether the phone tracks now: switched on by hand, inside one of the schedule intervals, during
     * instant tracking, tracked by somebody or while an SOS alarm is raised. The schedule and instant tracking
     * types are stored; a change of them is broadcast to the map.
     */
    public static void updateState(Context context) {
        long now = System.currentTimeMillis();
        boolean bySchedule = TrackerSettings.getTrackerIntervalList(context).isIn(new Date(now));
        boolean instant = TrackerSettings.getInstantTrackingFinishTime(context) > now;
        if (bySchedule != TrackerSettings.getTrackingType(context, TRACKED_BY_SCHEDULE)
                || instant != TrackerSettings.getTrackingType(context, TRACKED_BY_PUSH)) {
            TrackerSettings.setTrackingType(context, TRACKED_BY_SCHEDULE, bySchedule);
            TrackerSettings.setTrackingType(context, TRACKED_BY_PUSH, instant);
            context.sendBroadcast(UIConstantsVariables.trackingTypeChanged);
        }

        boolean tracking = TrackerSettings.isTrackerSwitched(context) || bySchedule || instant
                || TrackerSettings.getTrackingType(context, TRACKED_BY_SOMEBODY) || Account.isAlarmWorking();
        if (tracking != TrackerSettings.isTracking(context)) {
            TrackerSettings.setTracking(context, tracking);
            TrackerDatabaseHelper.getInstance(context).insert(
                    new ApiMessages.AppLog(tracking ? "tracking started" : "tracking stopped"));
        }
    }

    /** SOS: the alarm is raised at once and sent to the server with the current data. */
    public static void sendAlarm(Context context) {
        Account.setAlarmWorking(true);
        DatabaseManager.getInstance(context).setTimeStartAlarmInSeconds(System.currentTimeMillis() / 1000);
        updateState(context);
        startAction(context, UIConstantsVariables.ACTION_LOG_ALARM);
    }

    /** The alarm stays raised until the server has taken it: a pending alarm is sent again. */
    public static void checkSignalAlarmStatus() {
        if (Account.isAlarmWorking()) {
            startAction(NikaApplication.getInstance(), UIConstantsVariables.ACTION_SEND_DATA);
        }
    }

    /** Питание подключено или отключено. */
    public static void updatePowerConnection(Context context) {
        startAction(context, UIConstantsVariables.ACTION_POWER_CONNECTED_CHANGED);
    }

    private static void startAction(Context context, String action) {
        Context app = context.getApplicationContext();
        app.startService(new Intent(app, TrackerServiceV2.class).setAction(action));
    }

    // endregion

    // region ===================== the service =====================

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case UIConstantsVariables.ACTION_COLLECT_DATA_SERVICE_TRACKER:
                if (TrackerSettings.isTracking(this)) {
                    collectData();
                    sendData(false);
                }
                break;
            case UIConstantsVariables.ACTION_CHECK_STATUS_TRECKER_SHEDULER:
                updateState(this);
                break;
            case UIConstantsVariables.ACTION_LOG_ALARM:
                ApiMessages.Sensor alarm = new ApiMessages.Sensor(ApiMessages.Sensor.ALARM, true);
                alarm.date = DateParser.getIsoDate(
                        new Date(DatabaseManager.getInstance(this).getTimeStartAlarmInSeconds() * 1000));
                TrackerDatabaseHelper.getInstance(this).insert(alarm);
                collectData();
                sendData(true);
                break;
            case UIConstantsVariables.ACTION_SEND_DATA:
                sendData(true);
                break;
            case UIConstantsVariables.ACTION_WLANS_UPDATED:
                if (TrackerSettings.isTracking(this)) {
                    collectWlans();
                }
                break;
            case UIConstantsVariables.ACTION_CONNECTION_CHANGED:
            case UIConstantsVariables.ACTION_LOCATION_PROVIDERS_CHANGED:
            case UIConstantsVariables.ACTION_WIFI_STATE_CHANGED:
            case UIConstantsVariables.ACTION_AIRPLANE_MODE:
            case UIConstantsVariables.ACTION_POWER_CONNECTED_CHANGED:
                if (TrackerSettings.isTracking(this)) {
                    collectSensors();
                }
                break;
        }
    }

    /** The current position, the states that changed, and cells and Wi-Fi networks when their time has come. */
    private void collectData() {
        TrackerDatabaseHelper db = TrackerDatabaseHelper.getInstance(this);

        // LocationServicesCustom keeps the best fix; "Default" is the resource fallback, not a fix.
        Location location = GlobalValuesParametrs.newInstance().getSynchonizedLocation();
        if (!"Default".equals(location.getProvider()) && location.getTime() != sLastLocationTime) {
            sLastLocationTime = location.getTime();
            db.insertLocationWithFilter(new ApiMessages.Location(location));
        }

        collectSensors();

        long now = System.currentTimeMillis();
        if (now - sLastCellsTime >= UIConstantsVariables.UPDATE_CELLS_INTERVAL_MILLIS
                && UIConstantsVariables.userPermittedUseLocationData(this)) {
            sLastCellsTime = now;
            db.insertCells(ApiMessages.Cell.create((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)));
        }
        if (TrackerSettings.getMillisFromLastWlansUpdatedTime(this) >= UIConstantsVariables.UPDATE_WLANS_INTERVAL_MILLIS) {
            collectWlans();
        }
    }

    /** Stores each state of the phone whose value differs from the one stored last. */
    private void collectSensors() {
        Map<Integer, Integer> values = new HashMap<Integer, Integer>();
        StatusPhone statusPhone = StatusPhone.getInstanceStatusPhone(getApplicationContext());
        values.put(ApiMessages.Sensor.GPS_LOCATION_PROVIDER, statusPhone.getStatusGPSboolean() ? 1 : 0);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        values.put(ApiMessages.Sensor.NETWORK_LOCATION_PROVIDER,
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 1 : 0);
        values.put(ApiMessages.Sensor.WIFI_STATE, statusPhone.getStatusWiFIboolean() ? 1 : 0);
        values.put(ApiMessages.Sensor.AIRPLANE_MODE_STATE,
                Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0 ? 1 : 0);
        values.put(ApiMessages.Sensor.NETWORK_CONNECTED, NetworkUtils.isNetworkAvailable(this) ? 1 : 0);
        values.put(ApiMessages.Sensor.TRACKER_TIMETABLE_STATE,
                TrackerSettings.getTrackingType(this, TRACKED_BY_SCHEDULE) ? 1 : 0);
        // Filled by StatusPhone.batteryReceiver once the first battery broadcast came.
        AcumulatorBattery battery = AcumulatorBattery.getInstance();
        if (battery != null) {
            values.put(ApiMessages.Sensor.BATTERY_LEVEL, battery.getChargedPct());
            values.put(ApiMessages.Sensor.IS_PLUGGED, "Not Report".equals(battery.getSplugged()) ? 0 : 1);
        }

        TrackerDatabaseHelper db = TrackerDatabaseHelper.getInstance(this);
        for (Map.Entry<Integer, Integer> entry : values.entrySet()) {
            if (!entry.getValue().equals(sLastSensorValues.get(entry.getKey()))) {
                db.insert(new ApiMessages.Sensor(entry.getKey(), entry.getValue()));
                sLastSensorValues.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** The Wi-Fi networks of the last scan. */
    private void collectWlans() {
        if (!UIConstantsVariables.userPermittedUseLocationData(this)) {
            return;
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Date date = new Date();
        List<ApiMessages.Wlan> wlans = new ArrayList<ApiMessages.Wlan>();
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            wlans.add(new ApiMessages.Wlan(date, scanResult));
        }
        TrackerDatabaseHelper.getInstance(this).insertWlans(wlans);
        DatabaseManager.getInstance(this).setWlansUpdatedTimeToDb(date.getTime());
    }

    /**
     * Sends first the batches kept in the CacheTracker queue, then all unsent data, one batch after another,
     * marking each sent and deleting what was sent. A batch the server did not take goes into the queue. Once
     * everything has reached the server a raised SOS alarm counts as delivered. Without force, nothing is
     * sent sooner than SEND_DATA_INTERVAL_MILLIS after the last attempt.
     */
    private void sendData(boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - sLastSendTime < UIConstantsVariables.SEND_DATA_INTERVAL_MILLIS) {
            return;
        }
        sLastSendTime = now;
        DatabaseManager manager = DatabaseManager.getInstance(this);
        TrackerDatabaseHelper db = TrackerDatabaseHelper.getInstance(this);
        try {
            if (TrackerSettings.getSimId(this) == null) {
                register(this);
            }
            String simId = TrackerSettings.getSimId(this);

            manager.open();
            for (int n = manager.getCountRecordsCacheTracker(); n > 0; n--) {
                ApiMessages.CacheTracker cached = manager.getFirstRecordFromDB_CacheTracker();
                // ServerManager deletes the batch from the queue once the server took it.
                UIConstantsVariables.OBJECT_CACHE_TRACKER = cached;
                UIConstantsVariables.KEY_SEND_TO_SERVER_TRACKER_DATA = true;
                ServerManager.sendDataToServer(simId,
                        AppSettings.getTrackerGson().fromJson(cached.getValue(), ApiMessages.Data.class));
            }

            ApiMessages.Data data = db.getData();
            while (data.allItems != null) {
                try {
                    ServerManager.sendDataToServer(simId, data);
                } catch (ServerManager.ConnectionException e) {
                    // The batch now waits in the queue, so it is not sent again from here.
                    manager.insertToDB_CacheTracker(
                            new ApiMessages.CacheTracker(AppSettings.getTrackerGson().toJson(data)));
                    db.markDataSend(data);
                    db.deleteSentData();
                    throw e;
                }
                db.markDataSend(data);
                db.deleteSentData();
                data = db.getData();
            }

            if (Account.isAlarmWorking()) {
                Account.setAlarmWorking(false);
                manager.clearTimeAlarmTimeStart();
                updateState(this);
            }
        } catch (ServerManager.ConnectionException e) {
            UIConstantsVariables.KEY_SEND_TO_SERVER_TRACKER_DATA = false;
            UIConstantsVariables.OBJECT_CACHE_TRACKER = null;
            Log.d(Utils.getMethodName(), "Tracker data not sent", e);
        }
    }

    // endregion
}
