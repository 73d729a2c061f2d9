/*
 * Static settings facade: almost every getter and setter makes one call to the DatabaseManager
 * singleton, so values live in the database rather than in fields. Callers either pass a Context
 * or the application context from NikaApplication is used. It also builds two shared Gson
 * instances on first use: one for tracker payloads with underscore field names, and one with
 * custom adapters for vehicles, friends, history and notifications. Location lookup falls back
 * from the stored coordinates to the system's passive provider and then to a globally synchronized
 * location. signOut wipes stored and in-memory account state, removes the cookie file, stops the
 * tracker alarm and restarts at the registration screen.
 */
package ru.pelrano.NikaMonitoring.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.GlobalValuesParametrs;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava.StartRegistrationActivityRx;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.ISODateAdapter;
import ru.pelrano.NikaMonitoring.controller.util.VehicleOnlineStatusAdapter;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.ArriveToPointsVehicles;
import ru.pelrano.NikaMonitoring.model.models.ArriveToPointsVehiclesJsonAdapter;
import ru.pelrano.NikaMonitoring.model.models.FriendListJsonAdapter;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicleJsonAdapter;
import ru.pelrano.NikaMonitoring.model.models.SearchedFriend;
import ru.pelrano.NikaMonitoring.model.models.SearchedFriendJsonAdapter;
import ru.pelrano.NikaMonitoring.model.models.VehicleJsonAdapter;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.MessageNotificationJsonAdapter;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.MessagesNotificationAnswer;

public class AppSettings {

    public static final String ANOTHER_USER = "another_user";
    /**
     * Cached tracker Gson, created by getTrackerGson on its first call and reused afterwards.
     */
    private static Gson mTrackerGson;

    /**
     * Builds the Gson on the first call and returns the same instance after that. Dates go through
     * ISODateAdapter, and Java field names map to lower-case underscore keys, so a field vehicleId
     * is read and written as vehicle_id.
     */
    public static Gson getTrackerGson() {
        if (mTrackerGson == null) {
            mTrackerGson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new ISODateAdapter())
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
        }
        return mTrackerGson;
    }

    /**
     * Cached general-purpose Gson, created by getGson on its first call.
     */
    private static Gson mGson;

    //запрашиваю в классе DatabaseManager
    public static void setFilterStatus(String key, boolean value) {
        // Takes the DatabaseManager singleton through the application context, so this helper and
        // the other key helpers need no Context from the caller.
        DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setFilterStatusToDB(key, value);
    }

    public static boolean getFilterStatus(String key) {
        return DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).getFilterStatusFromDB(key);
    }

    /**
     * The boolean and string key helpers each make a single DatabaseManager call, so a read
     * returns whatever the last write stored under the same key.
     */
    public static void setBooleanKey(String key, boolean value) {
        DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setBooleanKeyToDB(key, value);
    }

    public static boolean getBooleanKey(String key, boolean anotherValue) {
        return DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).getBooleanKeyFromDB(key, anotherValue);
    }

    public static void setStringKey(String key, String value) {
        DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setStringKeyToDB(key, value);
    }

    public static String getStringKey(String key, String anotherValue) {
        return DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).getStringKeyFromDB(key, anotherValue);
    }

    /**
     * Empties the one string key; the other settings in the same table stay as they are.
     */
    public static void clearKey(String key) {
        setStringKey(key, "");
    }


    /**
     * Builds the shared Gson once and returns it on later calls. Unlike the tracker Gson, field
     * names map one-to-one (IDENTITY), and each listed model type goes through its own adapter
     * instead of reflection.
     */
    public static Gson getGson() {
        if (mGson == null) {
            //хочу применить адаптер по всей сборке
            Type userType = new TypeToken<List<Friend>>() {
            }.getType();
            Type geozone = new TypeToken<List<Friend>>() {
            }.getType();
            mGson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new ISODateAdapter())
                    .registerTypeAdapter(Vehicle.OnlineStatus.class, new VehicleOnlineStatusAdapter())
                    .registerTypeAdapter(SearchedFriend.class, new SearchedFriendJsonAdapter())
                    .registerTypeAdapter(Vehicle.class, new VehicleJsonAdapter())
                    .registerTypeAdapter(userType, new FriendListJsonAdapter())
                    .registerTypeAdapter(HistorySensorMovingVehicle.class, new HistorySensorMovingVehicleJsonAdapter())//данные показа из истории
                    .registerTypeAdapter(ArriveToPointsVehicles.class, new ArriveToPointsVehiclesJsonAdapter())//прибытие в точку ТС
                    .registerTypeAdapter(MessagesNotificationAnswer.class, new MessageNotificationJsonAdapter())
                    .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                    .create();
        }
        return mGson;
    }

    public static int getMapType(Context context) {
        //дергаем с базы
        return DatabaseManager.getInstance(context).getMapTypeFromDB();
    }

    public static void setMapType(int type, Context context) {
        //записываем в базу данных
        DatabaseManager.getInstance(context).setMapTypeToDB(type);
    }


    /**
     * getGeozoneMode stores and restores these constants by name through valueOf, so renaming a
     * constant makes previously saved values unreadable.
     */
    public enum GeozoneMode {
        Read, Edit, Add, None
    }

    /**
     * Plain static field that is not persisted; it is false again whenever the process restarts.
     */
    public static boolean key_out_login_show_map_next_user;

    /**
     * This method and setConfirmStartTracker share the literal key
     * tracker_manual_dialog_show_next_time. Changing the key in one without the other splits reads
     * from writes. The read passes true as its second argument.
     */
    public static boolean isConfirmStartTracker(Context context) {
        return DatabaseManager.getInstance(context).getBooleanKeyFromDB("tracker_manual_dialog_show_next_time", true);
    }

    public static void setConfirmStartTracker(boolean isConfirm, Context context) {
        DatabaseManager.getInstance(context).setBooleanKeyToDB("tracker_manual_dialog_show_next_time", isConfirm);
    }


    /**
     * Parses the default_lat and default_lng string resources with Double.valueOf, so a resource
     * that is not a decimal number throws NumberFormatException. "Default" is only the provider
     * label.
     */
    private static Location getDefaultLocation(Context context) {
        Location result = new Location("Default");
        result.setLatitude(Double.valueOf(context.getString(R.string.default_lat)));
        result.setLongitude(Double.valueOf(context.getString(R.string.default_lng)));
        return result;
    }


    public static int getSelectedVehicleId(Context context) {
        return DatabaseManager.getInstance(context).getSelectedVehicleIdFromDB();
    }

    public static void setSelectedVehicleId(Context context, int id) {
        DatabaseManager.getInstance(context).setSelectedVehicleIdToDB(id);
    }


    /**
     * Resolution order: first the coordinates saved in the database; if location use is permitted,
     * the passive provider's last known fix; then GlobalValuesParametrs' synchronized location.
     * Returns null when location use is not permitted, and can also be null when every fallback
     * gives nothing.
     */
    public static Location getLocation(Context context) {

        //Берем сохраненную позицию в базе
        float[] locationFromDB = DatabaseManager.getInstance(context).getLocationFromDB();
        // Index 0 holds latitude and index 1 holds longitude, the same order setLocation writes
        // them.
        float latitude = locationFromDB[0];
        float longtitude = locationFromDB[1];

        // A zero in either coordinate counts as no saved position. A stored point such as latitude
        // 0.0, longitude 37.6 is therefore ignored and the fallbacks run instead.
        if (latitude != 0 && longtitude != 0) {
            Location lastLocation = new Location("");
            lastLocation.setLatitude(latitude);
            lastLocation.setLongitude(longtitude);
            return lastLocation;
        } else {

            if (UIConstantsVariables.userPermittedUseLocationData(context)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                }
                //в location может быть null
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                // The passive provider only reports fixes that were already obtained for other
                // requesters, so it may give null; the globally synchronized location is then
                // returned instead.
                return lastLocation == null ? GlobalValuesParametrs.newInstance().getSynchonizedLocation() : lastLocation;
            } else return null;
        }
    }

    /**
     * Narrows both coordinates to float, which keeps about seven significant digits: 55.7558261 is
     * stored as roughly 55.75583, and getLocation returns the narrowed value. A null location
     * throws NullPointerException.
     */
    public static void setLocation(Context context, Location location) {
        DatabaseManager.getInstance(context).setLocationToDB((float) location.getLatitude(), (float) location.getLongitude());
    }


    public static float getZoom(Context context) {
        return (float) DatabaseManager.getInstance(context).getZoomFromDB();
    }

    public static void setZoom(Context context, float zoom) {
        DatabaseManager.getInstance(context).setZoomToDB(zoom);
    }


    /**
     * Returns whatever DatabaseManager holds, which is null when no id has been stored.
     */
    public static String getRegistrationId(Context context) {//получаем ключ по которому GCM -драйвера определяют нужное устройство

        String registrationId = DatabaseManager.getInstance(context).getPropertyRegId();
        //хотя ранее не сохраняли

        if (registrationId == null) {
            return null;
        }
        return registrationId;
    }

    /**
     * Records the current versionCode alongside the id, so the stored id is tied to the build that
     * saved it.
     */
    public static void setRegistrationId(Context context, String registrationId) {//сохраняем ключ, по которому GCM определяет нужное устройство
        DatabaseManager.getInstance(context).setPropertyRegId(registrationId);
        DatabaseManager.getInstance(context).setPropertyAppVersion(getAppVersion(context));
    }


    /**
     * Looks up this app's own package. NameNotFoundException is rethrown as an unchecked
     * RuntimeException, so callers get no default value.
     */
    public static int getAppVersion(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            throw new RuntimeException("Could not get package name: " + nameNotFoundException);
        }

    }//возвращает версию приложения

    /**
     * Synchronized on the class, so two first-time callers cannot both see no id and store two
     * different UUIDs. The first call generates a random UUID and saves it; later calls return
     * whatever is stored.
     */
    public static synchronized String getGcmAppId(Context context) {
        if (DatabaseManager.getInstance(context).getGcmAppIdFromDB() != null) {
            return DatabaseManager.getInstance(context).getGcmAppIdFromDB();
        }
        String uniqueID = UUID.randomUUID().toString();
        DatabaseManager.getInstance(context).setGcmAppIdFromDB(uniqueID);
        return uniqueID;
    }


    public static GeozoneMode getGeozoneMode(Context context) {

        // valueOf throws IllegalArgumentException when the stored text is not one of Read, Edit,
        // Add or None, and NullPointerException when it is null.
        return GeozoneMode.valueOf(DatabaseManager.getInstance(context).getGeozoneMode());
    }

    public static void setGeozoneMode(Context context, GeozoneMode geozoneMode) {
        DatabaseManager.getInstance(context).setGeozoneModeToDB(geozoneMode);
    }


    public static int getEditableGeozoneId(Context context) {
        return DatabaseManager.getInstance(context).getEditableGeozoneIdFromDB();
    }

    public static void setEditableGeozoneId(int id, Context context) {
        DatabaseManager.getInstance(context).setEditableGeozoneIdToDB(id);
    }

    /**
     * The on-map geozone mode is kept as a free string, unlike GeozoneMode, and is read through
     * the application context.
     */
    public static String getModeGeozoneOnMap() {
        return DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).getGeozoneModeShowOnMap();
    }

    public static void setModeGeozoneOnMap(String value) {
        DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setGeozoneModeShowOnMap(value);
    }

    /**
     * Reads the same stored value as getGcmAppId but never generates one, so it returns null if
     * nothing has been stored yet.
     */
    public static String getAppID_FireBase(Context context) {

        return DatabaseManager.getInstance(context).getGcmAppIdFromDB();
    }

    /**
     * Overwrites the value that getGcmAppId created, and does so outside that method's
     * synchronization.
     */
    public static void setAppID_FireBase(Context context, String appID) {
        DatabaseManager.getInstance(context).setGcmAppIdFromDB(appID);
    }

    /**
     * context must be an Activity, because the later cast throws ClassCastException otherwise.
     * Account data is wiped and the cookie file removed first. Then the tracker alarm is cancelled
     * and the service unbound, and finally the registration activity starts.
     */
    public static void signOut(final Context context) {

        //кидаю меня на экран авторизации
        final ApiServiceConnection apiService = new ApiServiceConnection(context) {
        };

        Account.clearAccount();//чищу аккаунт
        clearAccountOutSetting();
        // If the controller does not exist yet, getInstance first loads the cookie file into the
        // in-memory store; deleteCookies then removes only the file.
        CookieController.getInstance().deleteCookies();

        if (TrackerSettings.statusAlarmManagerReceiver())//если трекер был запущен
        {
            TrackerSettings.cancelRecieverAlarmManager();//останавливаю трекер
        }

        if (apiService.isBound())
            apiService.unbindService();

        Activity activity = (Activity) context;

        Intent intent = new Intent(activity, StartRegistrationActivityRx.class);
        // NEW_TASK combined with CLEAR_TASK drops every activity in the current task, so Back
        // cannot reach the signed-out user's screens; finish() then closes the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * Stored credentials are set to empty strings and PIN and fingerprint login are switched off.
     * Then the static Account fields and the GeneralPresenter singleton are reset: ids to -1 and
     * cached results to null.
     */
    private static void clearAccountOutSetting() {
        //чища все кеш базы из корневой таблицы при выходе
        DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setPinCode("");
        DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setPasswordUser("");
        DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setLoginUser("");
        DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setUsePinCode(false);
        DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).setUseFingerPrint(false);


        //объекты в памяти также зачищаем
        //данные для авторизации юзера

        Account.setDisplayName("");
        Account.setPhone("");
        Account.setSimId("");
        Account.setAlarmWorking(false);
        // User and vehicle ids are reset to -1, the same value given to GeneralPresenter's
        // selected vehicle id.
        Account.setUserId(-1);
        Account.setVehicleId(-1);

        GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(-1);
        GeneralPresenter.getInstanceGeneralPresenter().setLoaderIdSetRule(null);
        GeneralPresenter.getInstanceGeneralPresenter().setAddressStringResult(null);
        GeneralPresenter.getInstanceGeneralPresenter().setDataStringAccessibleRightsOnVehicle(null);
        GeneralPresenter.getInstanceGeneralPresenter().setDataAccessesVehicleGetAccessesVehicleRights(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultSetAccessesVehicleRights(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultDelAccessesVehicleRights(null);
        GeneralPresenter.getInstanceGeneralPresenter().setKeyApiOnConnectionFailed(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultApiServiceOnCommandPost(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultApiServiceOnCommandDeleted(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultCommands(null);
        GeneralPresenter.getInstanceGeneralPresenter().setCursorVehicleFromDb(null);
        GeneralPresenter.getInstanceGeneralPresenter().setUpdateHappendVehicleLoaded(null);
        GeneralPresenter.getInstanceGeneralPresenter().setAppId(null);
        GeneralPresenter.getInstanceGeneralPresenter().setRemoteId(null);
        GeneralPresenter.getInstanceGeneralPresenter().setShedulerWhereVehicleFragmentWhereSchedulerRepeatEveryTimeString(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultLoderDeleteVehicle(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultValueLoaderShedulerWhereSave(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultValueLoaderSheculerWhereDelete(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultListFriend(null);
        GeneralPresenter.getInstanceGeneralPresenter().setResultInteger(null);
        GeneralPresenter.getInstanceGeneralPresenter().setRulesVehicle(null);//правила


        GeneralPresenter.getInstanceGeneralPresenter().setHistorySensorMovingVehicle(null);//передаю данные по истории
        GeneralPresenter.getInstanceGeneralPresenter().setVehicleAddress(null);
        GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(null);
        GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleCloseGeozone(null);
        GeneralPresenter.getInstanceGeneralPresenter().setMapVehicles(null);
        GeneralPresenter.getInstanceGeneralPresenter().setListGeozones(null);
        GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserPositionUpdater(null);
        GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserVehicle(null);
        GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(-1);
        GeneralPresenter.getInstanceGeneralPresenter().setActivityIShowInformationBlock(null);

    }

    /**
     * Before API 17 the flag is read from Settings.System, and from 17 on from Settings.Global. A
     * missing value reads as 0 (off), and any non-zero value means on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        if (Build.VERSION.SDK_INT < 17) {
            return (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);
        } else {
            return (Settings.Global.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);
        }
    }

    //сохраняю карту IMEI и SIM id в базу в виде JSON
    private static void setImeiAndSimIdMap(Context context, Map<String, String> map) {
        // JSONObject(Map) turns each entry into a string property, so a map with key A and value B
        // is stored as {"A":"B"}.
        JSONObject jsonObject = new JSONObject(map);
        String jsonString = jsonObject.toString();

        DatabaseManager.getInstance(context).setImeiAndSimIdMapToDB(jsonString);
    }

    //возвращаем данные
    private static Map<String, String> getImeiAndSimIdMap(Context context) {
        // Never returns null. On a JSONException the error is printed and the entries collected so
        // far are returned, possibly none. A value that is not a string throws ClassCastException,
        // which is not caught here.
        Map<String, String> outputMap = new HashMap<String, String>();

        try {
            String jsonString = DatabaseManager.getInstance(context).getImeiAndSimIdMapFromDB();
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(jsonString);
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                String value = (String) jsonObject.get(key);
                outputMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outputMap;
    }


}
