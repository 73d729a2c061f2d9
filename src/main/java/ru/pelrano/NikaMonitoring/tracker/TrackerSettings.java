package ru.pelrano.NikaMonitoring.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collections;
import java.util.TreeSet;
import java.util.UUID;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.models.TrackerInterval;
import ru.pelrano.NikaMonitoring.models.TrackerIntervalList;
import ru.pelrano.NikaMonitoring.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.util.Utils;

/**
 * Общие данные GPS-службы
 */
public class TrackerSettings {
    /**
     * Непосредственно настройки GPS-трекера
     */
    private static final String TRACKER_PREFERENCES = "tracker_preferences";

    private static final String SERVICE_STATUS = "service_status"; // Статус службы
    private static final String SERVICE_START_TIME = "service_start_time"; // Время старта службы трекера
    private static final String SERVICE_EXPIRATION_TIME = "service_expiration_time"; // Время окончания работы службы
    private static final String SERVICE_VEHICLE_ID = "service_vehicle_id"; // Id техники в которой включен tracker
    private static final String IS_HIGH_ACCURACY = "is_high_accuracy";
    private static final String IS_TRACKING = "is_tracking"; // Находимся ли мы в режиме трекинга
    private static final String INSTANT_TRACKING_FINISH_TIME = "instant_tracking_finish_time"; // Время окончания трекинга

    public static final String INTENT_TRACKING_TYPE_CHANGED = "tracking_type_changed";

    private static final String IS_SWITCHED = "is_started"; // Включен ли процесс
    private static final String TRACKING_TYPE = "tracking_type"; // Тип трекинга
    public static final String TRACKED_BY_MANUALLY = "tracked_by_manually";
    public static final String TRACKED_BY_SCHEDULE = "tracked_by_schedule";
    public static final String TRACKED_BY_SOMEBODY = "tracked_by_somebody";
    public static final String TRACKING_USER = "tracking_user";

    private static final String SIM_ID = "sim_id"; // id СИМ-карты
    private static final String INTERVAL_LIST = "interval_list"; // Список интервалов
    private static final String DEFAULT_INTERVAL = "default_interval";
    private static final String WLANS_UPDATED_TIME = "wlans_updated_time";


    /**
     * Прочие файлы настроек
     */

    private static final String RUNTIME_PREFERENCES = "runtime_preferences";
    private static final String SIM_ID_PREFERENCES = "sim_id_preferences";
    private static final String INTERVALS_PREFERENCES = "intervals_preferences";

    /**
     * All preference files are opened through the application context with MODE_MULTI_PROCESS, so
     * the UI and the tracker service process can read each other's writes.
     */
    public static SharedPreferences getTrackerPreferences(Context context) {
        return context.getApplicationContext().
                getSharedPreferences(TRACKER_PREFERENCES, Context.MODE_MULTI_PROCESS);
    }


    private static SharedPreferences getRuntimePreferences(Context context) {
        return context.getApplicationContext().
                getSharedPreferences(RUNTIME_PREFERENCES, Context.MODE_MULTI_PROCESS);
    }

    private static SharedPreferences getSimIdPreferences(Context context) {
        return context.getApplicationContext().
                getSharedPreferences(SIM_ID_PREFERENCES, Context.MODE_MULTI_PROCESS);
    }

    private static SharedPreferences getIntervalsPreferences(Context context) {
        return context.getApplicationContext().
                getSharedPreferences(INTERVALS_PREFERENCES, Context.MODE_MULTI_PROCESS);
    }

    public static void clear() {
    }

    /**
     * Установить id текущей симки
     *
     * @param context Контекст выполнения
     * @param simId   id симки
     */
    public static void setSimId(Context context, String simId) {
        if (simId == null)
            getSimIdPreferences(context).edit().remove(SIM_ID).commit();
        else
            getSimIdPreferences(context).edit().putString(SIM_ID, simId).commit();
    }

    /**
     * Получить текущее состояние службы слежения
     *
     * @param context Контекст выполнения
     * @return Состояние службы слежения
     */

    public static ApiMessages.ServiceStatus getTrackerServiceStatus(Context context) {
        SharedPreferences preferences = getTrackerPreferences(context);
        ApiMessages.ServiceStatus currentStatus = new ApiMessages.ServiceStatus(
                preferences.getString(SERVICE_STATUS, null),
                preferences.getLong(SERVICE_START_TIME, 0),
                preferences.getLong(SERVICE_EXPIRATION_TIME, 0),
                preferences.getInt(SERVICE_VEHICLE_ID, 0)
        );
        // A missing status string means no status was ever saved or it was cleared, so the whole
        // object is reported as null rather than one with zero times.
        if(currentStatus.serviceStatus == null) currentStatus = null;
        return currentStatus;

    }

    /**
     * Установить состояние службы трекигна
     *
     * @param context       Контекст вызова
     * @param serviceStatus Статус службы
     */
    public static void setTrackerServiceStatus(Context context, ApiMessages.ServiceStatus serviceStatus) {

        // The preferences are written only when the status really changed, which avoids needless
        // disk writes when the same status is set again.
        if (!Utils.isEqual(TrackerSettings.getTrackerServiceStatus(context), serviceStatus)) {
            SharedPreferences.Editor editor = getTrackerPreferences(context).edit();
            if (serviceStatus == null) {
                editor.remove(SERVICE_STATUS)
                        .remove(SERVICE_START_TIME)
                        .remove(SERVICE_EXPIRATION_TIME)
                        .remove(SERVICE_VEHICLE_ID);
            } else {
                Log.d(Utils.getMethodName() , "Current tracker vehicle id is "+(serviceStatus.vehicleId));
                editor.putString(SERVICE_STATUS, serviceStatus.serviceStatus);
                editor.putInt(SERVICE_VEHICLE_ID, serviceStatus.vehicleId);
                // A null date removes its key, so on the next read the time comes back as 0.
                if (serviceStatus.startDate != null)
                    editor.putLong(SERVICE_START_TIME, serviceStatus.startDate.getTime());
                else
                    editor.remove(SERVICE_START_TIME);
                if (serviceStatus.expirationDate != null)
                    editor.putLong(SERVICE_EXPIRATION_TIME, serviceStatus.expirationDate.getTime());
                else
                    editor.remove(SERVICE_EXPIRATION_TIME);
            }
            editor.apply();
        }
    }

    /**
     * Проверка работоспособности службы трекера
     *
     * @param context Контекст вызова
     * @return Статус готовнсоти службы
     */
    public static boolean isTrackerServiceActive(Context context) {
        ApiMessages.ServiceStatus status = getTrackerServiceStatus(context);
        // Only the status strings "Trial" and "Active" count as working; any other value, or no
        // saved status, counts as inactive.
        return status != null && ("Trial".equals(status.serviceStatus) || "Active".equals(status.serviceStatus));

    }

    /**
     * Проверка включенности трекера (переключен ли он в положение = "включено")
     *
     * @param context Контекст вызова
     * @return Включен ли трекер
     */
    public static boolean isTrackerSwitched(Context context) {
        SharedPreferences prefs = getTrackerPreferences(context);
        // When the tracker file has no value yet, the setting is read from the app-wide
        // preferences, so a device that only has the old key keeps its switch state.
        return prefs.contains(IS_SWITCHED) ?
                prefs.getBoolean(IS_SWITCHED, false) :
                AppSettings.getNikaPreferences(context).getBoolean(IS_SWITCHED, false);
    }

    /**
     * Установка статуса включенности трекера (переключен ли он в положение = "включено")
     *
     * @param context   Контекст вызова
     * @param isStarted Включен ли трекер
     */
    public static void setTrackerSwitched(Context context, boolean isStarted) {
        SharedPreferences preferences = getTrackerPreferences(context);
        preferences.edit().putBoolean(IS_SWITCHED, isStarted).apply();
    }

    /**
     * Получить флаг состояния трекера (включен, выключен, разрешаем ли tracking по расписанию)
     *
     * @param context     Контекст вызова
     * @param trackerType Значение признака состояния трекера
     * @return Значение переданного признака состояния (true/false)
     */
    public static boolean getTrackingType(Context context, String trackerType) {
        // trackerType is used directly as the preference key, for example TRACKED_BY_SCHEDULE; a
        // key that was never set reads as false.
        return getTrackerPreferences(context).getBoolean(trackerType, false);
    }

    /**
     * Установить признак состояния трекера
     *
     * @param context     Контекст вызова
     * @param trackerType Тип устанавливаемого признака (включение/выключение\расписание на основе)
     * @param state       Состояние признака (включен/выключен)
     */
    public static void setTrackingType(Context context, String trackerType, boolean state) {
        // commit writes synchronously, so a reader in another process sees the new value as soon
        // as this returns.
        getTrackerPreferences(context).edit().putBoolean(trackerType, state).commit();
    }

    /**
     * Задать id события запустившего трекинг
     *
     * @param context        Контекст выполнения
     * @param notificationId id события из NotificationManager
     */
    public static void setTrackingNotificationId(Context context, int notificationId) {
        getTrackerPreferences(context).edit().putInt(TRACKING_USER, notificationId).commit();
    }

    /**
     * Получить id события запустившего трекинг
     *
     * @param context Контекст выполнения
     * @return id события из NotificationManager
     */
    public static int getTrackingNotificationId(Context context) {
        // -1 is returned when no notification id was stored.
        return getTrackerPreferences(context).getInt(TRACKING_USER, -1);
    }




    /**
     * Находимся ли мы в режиме отслеживания
     *
     * @param context Контекст выполнения
     * @return Находимся ли мы в режиме отслеживания
     */
    public static boolean isTracking(Context context) {
        return getTrackerPreferences(context).getBoolean(IS_TRACKING, false);
    }

    /**
     * Установить режим отслеживания
     *
     * @param context    Контекст вызова
     * @param isTracking Находимся ли мы в режиме отслеживания
     */
    public static void setTracking(Context context, boolean isTracking) {
        SharedPreferences preferences = getTrackerPreferences(context);
        preferences.edit().putBoolean(IS_TRACKING, isTracking).apply();
    }


    /**
     * Находимся ли мы в режиме высокой точности
     *
     * @param context Контекст выполнения
     * @return Находимся ли мы в режиме высокой точности
     */
    public static boolean isHighAccuracy(Context context) {
        return getTrackerPreferences(context).getBoolean(IS_HIGH_ACCURACY, false);
    }

    /**
     * Установить режим высокой точности
     *
     * @param context        Контекст вызова
     * @param isHighAccuracy Находимся ли мы в режиме высокой точности
     */
    public static void setHighAccuracy(Context context, boolean isHighAccuracy) {
        SharedPreferences preferences = getTrackerPreferences(context);
        preferences.edit().putBoolean(IS_HIGH_ACCURACY, isHighAccuracy).apply();
    }

    /**
     * Проверка , зарегистрировано ли устройство
     *
     * @param context Контекст выполнения
     * @return Зарегестрировано ли устройство
     */
    public static boolean isDeviceRegistered(Context context) {
        // A device counts as registered as soon as a SIM id is stored, including one moved over
        // from the app-wide preferences.
        return getSimId(context) != null;
    }

    /**
     * Получить id текущей симки
     *
     * @param context Контекст выполнения
     * @return id симки
     */
    public static String getSimId(Context context) {
        SharedPreferences simPreferences = getSimIdPreferences(context);
        // The value is read from its own file first; the fallback below moves an older copy from
        // the app-wide preferences exactly once.
        if (simPreferences.contains(SIM_ID)) {
            return simPreferences.getString(SIM_ID, null);
        } else {
            // Перенос id симки из общих настроек приложения
            SharedPreferences nikaPreferences = AppSettings.getNikaPreferences(context);
            if (nikaPreferences.contains(SIM_ID)) {
                // The value is copied into the SIM file before it is removed from the app-wide
                // file, so a failure in between leaves it in at least one place.
                setSimId(context, nikaPreferences.getString(SIM_ID, null));
                nikaPreferences.edit().remove(SIM_ID).apply();
                // The recursive call now finds the key in the SIM file and returns; if the stored
                // value was null, setSimId removed the key, contains fails again, the app-wide key
                // is already gone, and null is returned.
                return getSimId(context);
            }

        }
        return null;
    }

    /**
     * Получить число миллисекунд, прошедшее с последнего обновления wi-fi сетей
     *
     * @param context Контекст выполнения
     * @return число миллисекунд
     */
    public static long getMillisFromLastWlansUpdatedTime(Context context) {
        long time = getRuntimePreferences(context).getLong(WLANS_UPDATED_TIME, 0);
        // With no stored time the base is 0, so the result is the whole current epoch time, which
        // is larger than any realistic interval since the last scan.
        return System.currentTimeMillis() - time;
    }

    /**
     * Задать время последнего обновления wi-fi сетей
     *
     * @param context Контекст выполнения
     * @param time    время в милисекундах UNIX time
     */
    public static void setLastWlansUpdatedTime(Context context, long time) {
        SharedPreferences preferences = getRuntimePreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(WLANS_UPDATED_TIME, time);
        editor.apply();
    }

    public static TrackerIntervalList getTrackerIntervalList(Context context) {
        SharedPreferences prefs = getIntervalsPreferences(context);
        // An absent list yields an empty list instead of null, so callers can use getItems without
        // a null check.
        return prefs.contains(INTERVAL_LIST) ?
                AppSettings.getGson().fromJson(prefs.getString(INTERVAL_LIST, null), TrackerIntervalList.class) :
                new TrackerIntervalList();
    }

    public static void insertTrackerInterval(Context context, TrackerInterval entity) {
        TrackerIntervalList list = getTrackerIntervalList(context);
        // A null uuid marks a new interval: it gets a random uuid and is put at the head of the
        // list, so the newest interval is shown first.
        if (entity.uuid == null) {
            entity.uuid = UUID.randomUUID().toString();
            list.getItems().add(0, entity);
        }
        for (int i = 0; i < list.getItems().size(); i++) {
            // A new entity was just inserted at index 0, so this loop also runs over it and
            // replaces it with itself; for an existing uuid it replaces every matching entry in
            // place, keeping its position.
            if (entity.uuid.equals(list.getItems().get(i).uuid)) {
                list.getItems().set(i, entity);
            }
        }
        // The saved entity becomes the template for the next new interval, see
        // getDefaultTrackerInterval; both keys go in one commit so they stay consistent.
        getIntervalsPreferences(context).edit()
                .putString(INTERVAL_LIST, AppSettings.getGson().toJson(list))
                .putString(DEFAULT_INTERVAL, AppSettings.getGson().toJson(entity))
                .commit();
        // The service is told to re-read its state after the list is committed, so it works with
        // the saved intervals.
        TrackerService.updateState(context);
    }

    public static void removeTrackerInterval(Context context, TrackerInterval entity) {
        // An interval without a uuid was never stored, so there is nothing to remove and the
        // service is not notified.
        if (entity.uuid != null) {
            TrackerIntervalList list = getTrackerIntervalList(context);
            for (int i = 0; i < list.getItems().size(); i++) {
                // Removing at i shifts the next item down to i, and the loop then moves past it,
                // so of two adjacent entries with the same uuid only the first is removed.
                if (entity.uuid.equals(list.getItems().get(i).uuid)) {
                    list.getItems().remove(i);
                }
            }
            getIntervalsPreferences(context).edit()
                    .putString(INTERVAL_LIST, AppSettings.getGson().toJson(list))
                    .commit();
            TrackerService.updateState(context);
        }
    }

    public static TrackerInterval getDefaultTrackerInterval(Context context) {
        SharedPreferences prefs = getIntervalsPreferences(context);
        TrackerInterval ti;
        if (prefs.contains(DEFAULT_INTERVAL)) {
            ti = AppSettings.getGson().fromJson(prefs.getString(DEFAULT_INTERVAL, null), TrackerInterval.class);
            // The uuid is cleared so that passing this template to insertTrackerInterval adds a
            // new entry instead of overwriting the interval it was copied from.
            ti.uuid = null;
        } else {
            // По умолчанию: будни с 9:00 до 18:00
            TreeSet<Integer> days = new TreeSet<>();
            // The weekday numbering starts at 0, so 0..4 are the five working days; together with
            // 9:00-18:00 this is the default shown in the comment above.
            Collections.addAll(days, 0, 1, 2, 3, 4);
            ti = new TrackerInterval(9, 0, 18, 0, days);
        }
        return ti;
    }

    /**
     * Задает время окончания моментального трекинга
     *
     * @param context Контекст вызова
     * @param time    Время окончания моментального трекинга
     */
    public static void setInstantTrackingFinishTime(Context context, long time) {
        SharedPreferences preferences = getTrackerPreferences(context);
        preferences.edit().putLong(INSTANT_TRACKING_FINISH_TIME, time).apply();
    }

    /**
     * Возвращает время окончания моментального трекинга
     *
     * @param context Контекст вызова
     * @return Время окончания моментального трекинга
     */
    public static long getInstantTrackingFinishTime(Context context) {
        // 0 means no instant tracking end time was set.
        return getTrackerPreferences(context).getLong(INSTANT_TRACKING_FINISH_TIME, 0);
    }

    /**
     * One shared Intent object is used for every broadcast of a tracking type change.
     */
    public static final Intent trackingTypeChanged
            = new Intent(INTENT_TRACKING_TYPE_CHANGED);


}
