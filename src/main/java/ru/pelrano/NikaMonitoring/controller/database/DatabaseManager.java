/*
 * Keeps the app's settings, account and credential data, tracker state, caches, notifications and
 * cookies in one SQLite database, with a getter and setter pair for most stored values. Nearly
 * every method first calls open(), which lazily obtains the helper and its writable database, so
 * callers never open anything themselves. Most settings live in single-row tables addressed by the
 * clause "_id=1": setters update that row, and getters read it, often substituting a default when
 * the row is absent or the stored value is empty or out of range. String keys from callers are
 * translated into column names by switch statements before any query runs.
 * getNotificationListByPhone, getCookieTable and updateCookieOneRecord skip open() and fetch a
 * database from the helper singleton bound to the application context.
 */
package ru.pelrano.NikaMonitoring.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.appview.menu.LeftSlideMenuItem;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.model.model_db.Notification;
import ru.pelrano.NikaMonitoring.model.models.EnumerationPeriodTime;
import ru.pelrano.NikaMonitoring.model.models.NotificationFilterConstruct;

/**
 * Class singleton for working with database
 */
public class DatabaseManager {

    /**
     * Set lazily by open(). The table-reset methods also call its drop and create methods directly
     * on the cached database.
     */
    DatabaseHelper db_helper;
    /**
     * Captured at construction and used only by open() to obtain the helper. Only the context
     * passed to the first getInstance call is kept by the static instance.
     */
    Context context;
    /**
     * Writable database cached by the first open() call and reused by most instance methods
     * afterwards.
     */
    private SQLiteDatabase db;
    /**
     * Static instance created by the first getInstance call and returned to every later caller.
     */
    private static DatabaseManager instance = null;

    /**
     * The constructor is public, so code can also build separate managers. Each one caches its own
     * helper and db fields through open().
     */
    public DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance only when none exists yet. Later calls return it unchanged and ignore
     * their context argument.
     */
    public static DatabaseManager getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseManager(context);
        }

        return instance;
    }

    /**
     * Idempotent: the helper and the database are each fetched once and then reused. After the
     * first call, calling open() at the start of every accessor costs only two null checks.
     * Nothing in the shown methods closes db.
     */
    public void open() {
        if (db_helper == null) {
            db_helper = DatabaseHelper.getInstance(context);
        }
        if (db == null) {
            db = db_helper.getWritableDatabase();
        }
    }

    //region LeftSlideItemMenu
    public void addLeftSlideItemMenu(String referName, String referImage, int isShow) {
        // Inserts a new menu row without supplying _id, so that value comes from the table
        // definition. isShow is stored as an int flag that updateLeftSlideItemMenu can change
        // later.
        open();
        ContentValues cv = new ContentValues();
        cv.put("refername", referName);
        cv.put("referimage", referImage);
        cv.put("isshow", isShow);
        db.insert("leftslideitemmenu", null, cv);
    }

    public Cursor getLeftSlideItemMenu() {
        // Returns every row of the menu table with all columns in their stored order. The caller
        // owns the cursor; getArrayListFromCursor converts it and closes it.
        open();
        Cursor cursor = db.query("leftslideitemmenu", null, null, null, null, null, null);
        return cursor;
    }

    public void delLeftSlideItemMenu(int id) {
        open();
        // Builds "_id = 5" for id 5 by concatenation. An id with no matching row deletes nothing.
        String whereClause = "_id = " + id;
        db.delete("leftslideitemmenu", whereClause, null);
    }

    public void updateLeftSlideItemMenu(int id, int isShow) {
        open();
        // For id 7 the clause is "_id=7". Only the isshow flag of that row changes; the name and
        // image columns keep their values.
        String whereClause = String.format("%s=%d", "_id", id);
        ContentValues actualValues = new ContentValues();
        actualValues.put("isshow", isShow);
        db.update("leftslideitemmenu", actualValues, whereClause, null);
    }

    public void deleteAllDataFrom() {
        // Empties the menu table by dropping it and creating it again through the helper. The drop
        // must come first so that the rebuilt table starts without rows.
        open();
        db_helper.dropLeftSlideItemMenu(db);
        db_helper.createLeftSlideItemMenuTable(db);
    }

    /**
     * Converts a menu cursor into items and closes the cursor in every case, so the caller must
     * not use it afterwards. Columns are read by position and passed to the item constructor in
     * that order: 0 as an int, 1 and 2 as strings, 3 as an int. A null or empty cursor yields an
     * empty list, never null.
     */
    public ArrayList<LeftSlideMenuItem> getArrayListFromCursor(Cursor cursor) {
        ArrayList<LeftSlideMenuItem> arrayLeftSlideMenuitem = new ArrayList<LeftSlideMenuItem>();
        if ((cursor != null) && (cursor.getCount() > 0)) {

            // The count check guarantees a first row. The do-while reads that row before
            // advancing, so each row is read exactly once.
            cursor.moveToFirst();

            do {
                LeftSlideMenuItem tmp = new LeftSlideMenuItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3));
                arrayLeftSlideMenuitem.add(tmp);
            } while (cursor.moveToNext());
        }
        // The cursor is closed even when it held no rows; a null cursor is skipped.
        if (cursor != null) cursor.close();
        return arrayLeftSlideMenuitem;
    }
    //endregion LeftSlideItemMenu

    //region SettingApp

    /**
     * Этот метод удаляет все настройки хранящийся в БД
     */
    public void deleteAllSettingPrefernces() {
        // Only drops, using the helper's method on the database opened here; no table is recreated
        // in this method.
        open();
        db_helper.dropTablesforPreferences(db);
    }
    //endregion SettingApp

    //region service_tracker_status
    // получаем текущий статус работы сервиса
    public ApiMessages.ServiceStatus getTrackerServiceStatus() {
        // Reads the four service columns of row 1 and passes them in column order: the status
        // text, the start and expiration times as longs, and the vehicle id as an int. Row 1 must
        // exist, because the result of moveToFirst is not checked before reading.
        open();

        String[] columns_table = {"service_status", "service_start_time",
                "service_expiration_time", "service_vehicle_id"};

        // Always evaluates to "_id=1", the single row that every settings table read this way
        // keeps its data in.
        String whereClause = String.format("%s=%d", "_id", 1);
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);
        cursor.moveToFirst();
        ApiMessages.ServiceStatus return_model = new ApiMessages.ServiceStatus(
                cursor.getString(0),
                cursor.getLong(1),
                cursor.getLong(2),
                cursor.getInt(3)
        );
        cursor.close();
        return return_model;
    }

    /**
     * Writes all four service fields into row 1 in a single update. If the row is missing, the
     * update changes nothing and raises no error.
     */
    public void setTrackerServiceStatus(ApiMessages.ServiceStatus in_service_status) {
        open();

        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("service_status", in_service_status.serviceStatus);
        // Dates are stored as epoch milliseconds from Date.getTime(). A null date is stored as 0,
        // and the getter returns it as 0.
        if (in_service_status.startDate != null) {
            actualValues.put("service_start_time", in_service_status.startDate.getTime());
        } else {
            actualValues.put("service_start_time", 0);
        }
        if (in_service_status.expirationDate != null) {
            actualValues.put("service_expiration_time", in_service_status.expirationDate.getTime());
        } else {
            actualValues.put("service_expiration_time", 0);
        }
        // The vehicle id is written as it is, including 0.
        actualValues.put("service_vehicle_id", in_service_status.vehicleId);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * Returns "" when row 1 is missing. Otherwise it returns the stored sim_id as read, which is
     * null if the column holds NULL.
     */
    public String getSimIdFromDB() {
        open();
        String whereClause0 = String.format("%s=%d", "_id", 1);
        String[] columns_table0 = {"sim_id"};
        Cursor cursorSimId = db.query("service_tracker_status", columns_table0, whereClause0, null, null, null, null);
        String simIdUserDb = "";
        if (cursorSimId.getCount() > 0) {
            cursorSimId.moveToFirst();
            simIdUserDb = cursorSimId.getString(0);
        }

        cursorSimId.close();
        return simIdUserDb;
    }

    /**
     * Writes the sim id into the tracker status row. setAccountSimIdToDB also ends up here.
     */
    public void setSimIdToDB(String simId) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("sim_id", simId);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * The switched flag is kept as an int. It reads as 0 when row 1 is missing.
     */
    public int getStatusTrackerSwitched() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"is_started"};
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);

        int result = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    public void setStatusTrackerSwitched(int value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("is_started", value);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * Maps a tracker type key to its column. The three "tracked_by_*" keys use columns of the same
     * name, and "tracked_by_push_request_position" uses tracked_by_push. Any other key falls back
     * to tracked_by_manually. The result is true only when the stored int is exactly 1; a missing
     * row gives false.
     */
    public boolean getTypeTrackerFromDB(String typeTracker) {
        String fieldTypeTracker;
        switch (typeTracker) {
            case "tracked_by_manually":
                fieldTypeTracker = "tracked_by_manually";
                break;
            case "tracked_by_schedule":
                fieldTypeTracker = "tracked_by_schedule";
                break;
            case "tracked_by_somebody":
                fieldTypeTracker = "tracked_by_somebody";
                break;
            case "tracked_by_push_request_position":
                fieldTypeTracker = "tracked_by_push";
                break;
            default:
                fieldTypeTracker = "tracked_by_manually";
        }
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {fieldTypeTracker};
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);

        int result = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
        }
        cursor.close();
        return result == 1;
    }

    /**
     * Maps the four known keys to columns in the same way as getTypeTrackerFromDB and stores the
     * boolean as 1 or 0. The default branch leaves the column name unset, so only those four keys
     * select a column.
     */
    public void setTypeTrackerToDB(String typeTracker, boolean trackerIsSwitched) {
        String fieldTypeTracker = null;
        switch (typeTracker) {
            case "tracked_by_manually":
                fieldTypeTracker = "tracked_by_manually";
                break;
            case "tracked_by_schedule":
                fieldTypeTracker = "tracked_by_schedule";
                break;
            case "tracked_by_somebody":
                fieldTypeTracker = "tracked_by_somebody";
                break;
            case "tracked_by_push_request_position":
                fieldTypeTracker = "tracked_by_push";
                break;
            default:
        }

        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put(fieldTypeTracker, trackerIsSwitched ? 1 : 0);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * Non-positive stored values, such as the 0 written by defaultPartDataOfServiceTracker, come
     * back as -1, and so does a missing row. Callers therefore see either a positive id or -1.
     */
    public int getTrackingNotificationIdFromDB() {
        int result = -1;
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"tracking_user"};
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Example: stored 12 returns 12, while stored 0 or -4 returns -1.
            result = cursor.getInt(0) > 0 ? cursor.getInt(0) : -1;
        }
        cursor.close();
        return result;
    }

    public void setTrackingNotificationIdToDB(int value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("tracking_user", value);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * Only a stored 1 gives true; any other int, or a missing row, gives false.
     */
    public boolean getIsTracking() {
        Boolean result = false;
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"is_tracking"};
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0) == 1 ? true : false;
        }
        cursor.close();
        return result;
    }

    /**
     * The Boolean argument is unboxed first, so a null argument throws NullPointerException before
     * anything is written.
     */
    public void setIsTracking(Boolean isTracking) {
        int value = isTracking ? 1 : 0;
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("is_tracking", value);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * Uses the same 1/0 convention as the other flags; a missing row reads as false.
     */
    public boolean getHighAccuracyFromDB() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"is_high_accuracy"};
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);

        boolean result = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0) == 1;
        }
        cursor.close();
        return result;
    }

    /**
     * The Boolean argument is unboxed when the value is computed, so a null argument throws before
     * the update runs.
     */
    public void setHighAccuracyToDB(Boolean highAccuracy) {
        open();
        int value = highAccuracy ? 1 : 0;
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("is_high_accuracy", value);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * Row 1 must exist. A stored value of zero or below is reported as 0, so callers only ever see
     * 0 or a positive time.
     */
    public long getWlansUpdatedTimeFromDB() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"wlans_updated_time"};
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);

        cursor.moveToFirst();
        long result = cursor.getLong(0) > 0 ? cursor.getLong(0) : 0L;
        cursor.close();
        return result;
    }

    public void setWlansUpdatedTimeToDb(long value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("wlans_updated_time", value);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * Row 1 must exist and interval_list must not be NULL, because equals is called on the string
     * read. Empty text comes back as "".
     */
    public String getTrackerIntervalListFromDB() {
        String result;
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"interval_list"};
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);

        cursor.moveToFirst();
        result = !cursor.getString(0).equals("") ? cursor.getString(0) : "";

        cursor.close();
        return result;
    }

    /**
     * Stores the interval list text as given. setTrackerIntervalListDefaultIntervalToDB writes it
     * together with the default interval.
     */
    public void setTrackerIntervalListToDB(String value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("interval_list", value);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * Both columns are written by one update statement on row 1.
     */
    public void setTrackerIntervalListDefaultIntervalToDB(String value, String defaultInterval) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("interval_list", value);
        actualValues.put("default_interval", defaultInterval);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * Returns "" when row 1 is missing or the stored default is empty. The stored value must not
     * be NULL, because equals is called on it.
     */
    public String getDefaultTrackerIntervalFromDB() {
        String result = "";
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"default_interval"};
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = !cursor.getString(0).equals("") ? cursor.getString(0) : "";
        }
        cursor.close();
        return result;
    }

    /**
     * The time is stored as the given long; the getter turns values of zero or below into 0.
     */
    public void setInstantTrackingFinishTimeToDB(long value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("instant_tracking_finish_time", value);
        db.update("service_tracker_status", actualValues, where, null);
    }

    /**
     * A missing row and a non-positive stored value both give 0L.
     */
    public long getInstantTrackingFinishTimeFromDB() {
        long result = 0L;
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"instant_tracking_finish_time"};
        Cursor cursor = db.query("service_tracker_status", columns_table, whereClause, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getLong(0) > 0L ? cursor.getLong(0) : 0L;
        }
        cursor.close();
        return result;
    }
    //endregion service_tracker_status

    //region service_table_map
    // получаем значения типа карты из базы
    public int getMapTypeFromDB() {
        // Reads the map layer index from row 1 of the map table. Negative values and a missing row
        // give 0, so the result is never negative.
        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"selected_map_layer"};
        Cursor cursorD = db.query("service_table_map", columns_table1, whereClause1, null, null, null, null);
        int mapTypeDB = 0;
        if (cursorD.getCount() > 0) {
            cursorD.moveToFirst();
            // Example: stored 2 returns 2, and stored -1 returns 0.
            mapTypeDB = cursorD.getInt(0) >= 0 ? cursorD.getInt(0) : 0;
        }
        cursorD.close();
        return mapTypeDB;
    }

    /**
     * No range check is made; a negative value is stored but reads back as 0.
     */
    public void setMapTypeToDB(int in_field) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("selected_map_layer", in_field);
        db.update("service_table_map", actualValues, where, null);
    }

    /**
     * The confirmation flag is true only for a stored 1. The boolean overload of setMapTypeToDB
     * writes it.
     */
    public boolean getIsConfirmStartTrackerFromDB() {
        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"confirm_start_tracker"};
        Cursor cursorD = db.query("service_table_map", columns_table1, whereClause1, null, null, null, null);
        boolean result = false;
        if (cursorD.getCount() > 0) {
            cursorD.moveToFirst();
            result = cursorD.getInt(0) == 1 ? true : false;
        }
        cursorD.close();
        return result;
    }

    /**
     * This boolean overload writes confirm_start_tracker as 1 or 0, not selected_map_layer.
     * Overload resolution selects it for any boolean argument.
     */
    public void setMapTypeToDB(boolean in_field) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("confirm_start_tracker", in_field ? 1 : 0);
        db.update("service_table_map", actualValues, where, null);
    }

    /**
     * Negative stored ids and a missing row give -1, but 0 is returned as it is. getUserIdFromDB
     * differs: it turns 0 into -1.
     */
    public int getSelectedVehicleIdFromDB() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"map_selected_vehicle_id"};
        Cursor cursor = db.query("service_table_map", columns_table, whereClause, null, null, null, null);

        int result = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0) >= 0 ? cursor.getInt(0) : -1;
        }
        cursor.close();
        return result;
    }

    public void setSelectedVehicleIdToDB(int value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("map_selected_vehicle_id", value);
        db.update("service_table_map", actualValues, where, null);
    }

    /**
     * Returns {lat, lng} from row 1, which must exist. If either coordinate is exactly 0, both are
     * returned as 0; for example, stored (55.7, 0) gives {0, 0}. A zero pair is therefore the only
     * "no position" result.
     */
    public float[] getLocationFromDB() {
        float[] temp = new float[2];

        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"map_position_lat", "map_position_lng"};
        Cursor cursor = db.query("service_table_map", columns_table, whereClause, null, null, null, null);

        cursor.moveToFirst();
        if (cursor.getFloat(0) != 0 && cursor.getFloat(1) != 0) {
            temp[0] = cursor.getFloat(0);
            temp[1] = cursor.getFloat(1);
        } else {
            temp[0] = 0.0f;
            temp[1] = 0.0f;
        }
        cursor.close();
        return temp;
    }

    /**
     * x goes into map_position_lat and y into map_position_lng, matching the order of the array
     * that getLocationFromDB returns.
     */
    public void setLocationToDB(float x, float y) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("map_position_lat", x);
        actualValues.put("map_position_lng", y);
        db.update("service_table_map", actualValues, where, null);

    }

    /**
     * Row 1 must exist. A zoom of 0 or below is returned as 13, so a stored 0 reads as zoom 13.
     */
    public double getZoomFromDB() {

        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"map_position_zoom"};
        Cursor cursorD = db.query("service_table_map", columns_table1, whereClause1, null, null, null, null);

        cursorD.moveToFirst();
        double result = cursorD.getDouble(0) > 0 ? cursorD.getDouble(0) : 13;
        cursorD.close();
        return result;
    }

    /**
     * Any double is stored, but values of zero or below read back as 13.
     */
    public void setZoomToDB(double value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("map_position_zoom", value);
        db.update("service_table_map", actualValues, where, null);
    }
    //endregion service_table_map

    //region service_table_app
    public String getPropertyRegId() {
        // Three outcomes are possible: "" when row 1 is missing, null when the stored id is empty,
        // and otherwise the id itself. Callers must handle both "" and null.
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"registration_id"};
        Cursor cursor = db.query("service_table_app", columns_table, whereClause, null, null, null, null);

        String regId = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // equals is called on the string read, so row 1 must hold at least "" in this column
            // rather than NULL.
            regId = cursor.getString(0).equals("") ? null : cursor.getString(0);
        }
        cursor.close();
        return regId;
    }

    /**
     * A missing row gives 0, a stored 0 gives Integer.MIN_VALUE, and any other value is returned
     * as stored. A stored 0 therefore compares lower than any real version number.
     */
    public int getPropertyAppVersion() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"appVersion"};
        Cursor cursor = db.query("service_table_app", columns_table, whereClause, null, null, null, null);

        int appVersion = 0;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            appVersion = cursor.getInt(0) != 0 ? cursor.getInt(0) : Integer.MIN_VALUE;
        }
        cursor.close();
        return appVersion;
    }

    /**
     * A null id is ignored and the previous value kept, so this setter cannot clear the stored id.
     */
    public void setPropertyRegId(String value) {
        if (value != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("registration_id", value);
            db.update("service_table_app", actualValues, where, null);
        }
    }

    /**
     * Stored as given, including 0, which the getter then reports as Integer.MIN_VALUE.
     */
    public void setPropertyAppVersion(int value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("appVersion", value);
        db.update("service_table_app", actualValues, where, null);
    }
    //endregion service_table_app

    public String getGeozoneMode() {
        // The result starts as the None mode text, so a missing row returns None. An empty stored
        // value is also mapped to None.
        String result = AppSettings.GeozoneMode.None.toString();
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"geozone_mode"};
        Cursor cursor = db.query("service_table_map", columns_table, whereClause, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0).equals("") ? AppSettings.GeozoneMode.None.toString() : cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * "" + value stores the enum's toString text, the same form getGeozoneMode returns. A null
     * argument is stored as the text "null".
     */
    public void setGeozoneModeToDB(AppSettings.GeozoneMode value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("geozone_mode", "" + value);
        db.update("service_table_map", actualValues, where, null);
    }

    /**
     * Reads from the filter key table, not the map table. A missing row returns "", while an empty
     * stored value returns the None mode text, so these two cases give different results.
     */
    public String getGeozoneModeShowOnMap() {
        String result = "";
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"mode_show_geozone_on_map"};
        Cursor cursor = db.query("filter_key_table", columns_table, whereClause, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0).equals("") ? AppSettings.GeozoneMode.None.toString() : cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * The string concatenation stores a null mode as the text "null" instead of NULL.
     */
    public void setGeozoneModeShowOnMap(String mode) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("mode_show_geozone_on_map", "" + mode);
        db.update("filter_key_table", actualValues, where, null);
    }

    /**
     * Negative ids and a missing row give -1; 0 is returned unchanged.
     */
    public int getEditableGeozoneIdFromDB() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"geozone_id"};
        Cursor cursor = db.query("service_table_map", columns_table, whereClause, null, null, null, null);

        int result = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0) >= 0 ? cursor.getInt(0) : -1;
        }
        cursor.close();
        return result;
    }

    public void setEditableGeozoneIdToDB(int value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("geozone_id", value);
        db.update("service_table_map", actualValues, where, null);
    }

    /**
     * Deletes the geozone row whose _id equals Id. An id with no matching row deletes nothing.
     */
    public void delGeozoneFromDb(int Id) {
        open();
        String where = String.format("%s=%d", "_id", Id);
        db.delete("geozones", where, null);
    }

    /**
     * Inserts the caller's values unchanged, so the columns and any id are whatever the
     * ContentValues hold.
     */
    public void addGeozone(ContentValues actualValues) {
        open();
        db.insert("geozones", null, actualValues);
    }

    /**
     * A missing row and an empty stored value both return null here. getPropertyRegId differs: it
     * returns "" for a missing row.
     */
    public String getGcmAppIdFromDB() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"app_id"};
        Cursor cursor = db.query("service_table_app", columns_table, whereClause, null, null, null, null);

        String result = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0).equals("") ? null : cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * A null id is ignored, so this setter cannot clear the stored id.
     */
    public void setGcmAppIdFromDB(String appId) {
        if (appId != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("app_id", appId);
            db.update("service_table_app", actualValues, where, null);
        }
    }

    /**
     * Translates the notification type key into its filter column; for example,
     * "FriendWasRegistered" selects friend_was_register. An unknown key leaves keyType empty, and
     * nothing is written.
     */
    public void setFilterStatusToDB(String key, boolean value) {
        String keyType = "";
        switch (key) {
            case "Notification":
                keyType = "type_notification";
                break;
            case "Alarm":
                keyType = "type_alarm";
                break;
            case "GenericNotification":
                keyType = "type_generic_notification";
                break;
            case "FriendWasRegistered":
                keyType = "friend_was_register";
                break;
            case "PositionRequest":
                keyType = "type_position_request";
                break;
            case "ProposeFriendship":
                keyType = "type_propose_friendship";
                break;
            case "TrackerLog":
                keyType = "type_tracker_log";
                break;
            default:
        }
        // An empty keyType marks a key that matched no case, so open() and the update run only for
        // known keys.
        if (!keyType.equals("")) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            int check = value ? 1 : 0;
            actualValues.put(keyType, check);
            db.update("filter_key_table", actualValues, where, null);
        }
    }

    /**
     * Uses the same key-to-column mapping as setFilterStatusToDB. An unknown key or a missing row
     * returns false without error, and only a stored 1 counts as true.
     */
    public boolean getFilterStatusFromDB(String key) {
        String keyType = "";
        boolean modeNotificationDefault = false;
        switch (key) {
            case "Notification":
                keyType = "type_notification";
                break;
            case "Alarm":
                keyType = "type_alarm";
                break;
            case "GenericNotification":
                keyType = "type_generic_notification";
                break;
            case "FriendWasRegistered":
                keyType = "friend_was_register";
                break;
            case "PositionRequest":
                keyType = "type_position_request";
                break;
            case "ProposeFriendship":
                keyType = "type_propose_friendship";
                break;
            case "TrackerLog":
                keyType = "type_tracker_log";
                break;
            default:
        }
        if (!keyType.equals("")) {
            open();
            String whereClause = String.format("%s=%d", "_id", 1);
            String[] columns_table = {keyType};
            Cursor cursor = db.query("filter_key_table", columns_table, whereClause, null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                modeNotificationDefault = cursor.getInt(0) == 1 ? true : false;
            }
            cursor.close();
        }
        return modeNotificationDefault;
    }

    /**
     * Maps the popup and dialog preference keys onto filter table columns and stores the flag as 1
     * or 0; for example, "welcome_dialog_show_next_time" maps to welcome_doalog. Unknown keys are
     * ignored.
     */
    public void setBooleanKeyToDB(String key, boolean lockValue) {
        String keyType = "";
        switch (key) {
            case "sound_popup_notification":
                keyType = "sound_popup";
                break;
            case "vibration_popup_notification":
                keyType = "vibration_popup";
                break;
            case "popup_notification":
                keyType = "notification_popup";
                break;
            case "welcome_dialog_show_next_time":
                keyType = "welcome_doalog";
                break;
            case "tracker_manual_dialog_show_next_time":
                keyType = "tracker_manual_dialog";
                break;
            default:

        }
        if (!keyType.equals("")) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            int check = lockValue ? 1 : 0;
            actualValues.put(keyType, check);
            db.update("filter_key_table", actualValues, where, null);
        }
    }

    /**
     * defValue is used only when the key is unknown or row 1 is missing. When the row exists, any
     * stored value other than 1 is false, so defValue never overrides a stored 0.
     */
    public boolean getBooleanKeyFromDB(String key, boolean defValue) {
        String keyType = "";
        switch (key) {
            case "sound_popup_notification":
                keyType = "sound_popup";
                break;
            case "vibration_popup_notification":
                keyType = "vibration_popup";
                break;
            case "popup_notification":
                keyType = "notification_popup";
                break;
            case "welcome_dialog_show_next_time":
                keyType = "welcome_doalog";
                break;
            case "tracker_manual_dialog_show_next_time":
                keyType = "tracker_manual_dialog";
                break;
            default:
        }
        if (!keyType.equals("")) {
            open();
            String whereClause = String.format("%s=%d", "_id", 1);
            String[] columns_table = {keyType};
            Cursor cursor = db.query("filter_key_table", columns_table, whereClause, null, null, null, null);

            boolean flagKey = false;

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                flagKey = cursor.getInt(0) == 1 ? true : false;
            } else {
                flagKey = defValue;
            }
            cursor.close();
            return flagKey;
        }
        return defValue;
    }

    /**
     * Null values are skipped before the key is mapped, so this method cannot set any of these
     * string columns to NULL. Unknown keys also write nothing.
     */
    public void setStringKeyToDB(String key, String value) {

        if (value != null) {
            String keyType = "";
            switch (key) {
                case "support_name":
                    keyType = "name";
                    break;
                case "support_phone":
                    keyType = "phone";
                    break;
                case "support_email":
                    keyType = "email";
                    break;
                case "support_tracker_number":
                    keyType = "tracker_number";
                    break;
                case "support_question":
                    keyType = "question";
                    break;
                default:

            }
            if (!keyType.equals("")) {
                open();
                String where = String.format("%s=%d", "_id", 1);
                ContentValues actualValues = new ContentValues();
                actualValues.put(keyType, value);
                db.update("filter_key_table", actualValues, where, null);
            }
        }
    }

    /**
     * Returns defValue for an unknown key, a missing row or an empty stored string. For example,
     * stored "" under "support_phone" gives defValue, while stored "123" gives "123".
     */
    public String getStringKeyFromDB(String key, String defValue) {
        String keyType = "";
        switch (key) {
            case "support_name":
                keyType = "name";
                break;
            case "support_phone":
                keyType = "phone";
                break;
            case "support_email":
                keyType = "email";
                break;
            case "support_tracker_number":
                keyType = "tracker_number";
                break;
            case "support_question":
                keyType = "question";
                break;
            default:

        }
        if (!keyType.equals("")) {
            open();
            String whereClause = String.format("%s=%d", "_id", 1);
            String[] columns_table = {keyType};
            Cursor cursor = db.query("filter_key_table", columns_table, whereClause, null, null, null, null);

            String flagKey = "";

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                flagKey = !cursor.getString(0).equals("") ? cursor.getString(0) : defValue;
            } else {
                flagKey = defValue;
            }
            cursor.close();
            return flagKey;
        }
        return defValue;
    }

    /**
     * Writes rather than reads. In row 1 it resets every notification type filter, the three popup
     * flags and the welcome flag to 0, and all support strings plus imei_simId to "". It does not
     * touch tracker_manual_dialog, mode_show_geozone_on_map or type_map_traffic_jam.
     */
    public void getDefaultSettingInTableKeyFilter() {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("type_notification", 0);
        actualValues.put("type_generic_notification", 0);
        actualValues.put("type_position_request", 0);
        actualValues.put("type_tracker_log", 0);
        actualValues.put("type_propose_friendship", 0);
        actualValues.put("type_alarm", 0);
        actualValues.put("friend_was_register", 0);
        actualValues.put("sound_popup", 0);
        actualValues.put("vibration_popup", 0);
        actualValues.put("notification_popup", 0);
        actualValues.put("welcome_doalog", 0);
        actualValues.put("name", "");
        actualValues.put("phone", "");
        actualValues.put("email", "");
        actualValues.put("tracker_number", "");
        actualValues.put("question", "");
        actualValues.put("imei_simId", "");
        db.update("filter_key_table", actualValues, where, null);
    }

    /**
     * A null value is ignored. The string is stored without parsing, and getImeiAndSimIdMapFromDB
     * returns it unchanged.
     */
    public void setImeiAndSimIdMapToDB(String value) {
        if (value != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("imei_simId", value);
            db.update("filter_key_table", actualValues, where, null);
        }
    }

    /**
     * A missing row and empty text both give "".
     */
    public String getImeiAndSimIdMapFromDB() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"imei_simId"};
        Cursor cursor = db.query("filter_key_table", columns_table1, whereClause, null, null, null, null);
        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = !cursor.getString(0).equals("") ? cursor.getString(0) : "";
        }
        cursor.close();
        return result;
    }

    /**
     * Clears the service status fields and the tracking flags in row 1 to "" or 0. It does not
     * touch sim_id, is_started, interval_list, default_interval, wlans_updated_time,
     * instant_tracking_finish_time or tracked_by_push.
     */
    public void defaultPartDataOfServiceTracker() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("service_status", "");
        actualValues.put("service_start_time", 0);
        actualValues.put("service_expiration_time", 0);
        actualValues.put("service_vehicle_id", 0);
        actualValues.put("tracked_by_manually", 0);
        actualValues.put("tracked_by_schedule", 0);
        actualValues.put("tracked_by_somebody", 0);
        actualValues.put("tracking_user", 0);
        actualValues.put("is_tracking", 0);
        actualValues.put("is_high_accuracy", 0);
        db.update("service_tracker_status", actualValues, whereClause, null);
    }

    /**
     * Resets only tracked_by_push. A full reset of all four tracker type flags needs both this
     * method and defaultPartDataOfServiceTracker.
     */
    public void defaultPartDataOfServiceTrackerAddColumnPush() {
        open();

        String whereClause = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("tracked_by_push", 0);

        db.update("service_tracker_status", actualValues, whereClause, null);
    }

    /**
     * Resets the account row: the sign-in method to "None", text fields to "", and the ids and
     * alarm flag to 0. temp_password and account_alarm_start_time_seconds are not included;
     * clearTimeAlarmTimeStart clears the start time.
     */
    public void defaultAccountData() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("sign_in_method", "None");
        actualValues.put("name", "");
        actualValues.put("password", "");
        actualValues.put("display_name", "");
        actualValues.put("account_user_id", 0);
        actualValues.put("user_vehicle_id", 0);
        actualValues.put("default_oper_vehicle_id", 0);
        actualValues.put("account_rights", "");
        actualValues.put("user_sim_id", "");
        actualValues.put("temp_user_sim_id", "");
        actualValues.put("account_photo", "");
        actualValues.put("account_email", "");
        actualValues.put("account_phone", "");
        actualValues.put("account_alarm_working", 0);

        db.update("account_data", actualValues, whereClause, null);
    }

    /**
     * Defaults to the None method text. A null cursor, a missing row and empty stored text all
     * give None.
     */
    public String getSignInMethodFormDB() {
        String signInmethod = Account.SignInMethod.None.toString();
        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"sign_in_method"};
        Cursor cursor = db.query("account_data", columns_table, whereClause1, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                signInmethod = cursor.getString(0).equals("") ? Account.SignInMethod.None.toString() : cursor.getString(0);
            }
            cursor.close();
        }
        return signInmethod;
    }

    /**
     * Stores the enum's toString form, so getSignInMethodFormDB returns the same text. A null
     * method is ignored.
     */
    public void setSignInMethodFormDB(Account.SignInMethod methodType) {
        if (methodType != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("sign_in_method", methodType.toString());
            db.update("account_data", actualValues, where, null);
        }
    }

    /**
     * Reads the name column of the account row and returns "" when the row is missing or the name
     * is empty. getLoginUser reads the separate credentials table instead.
     */
    public String getLoginFromDB() {
        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"name"};
        Cursor cursor = db.query("account_data", columns_table1, whereClause1, null, null, null, null);
        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = !cursor.getString(0).equals("") ? cursor.getString(0) : "";
        }
        cursor.close();
        return result;
    }

    /**
     * Returns "" when the row is missing or the display name is empty.
     */
    public String getAccountDisplayNameFromDB() {
        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"display_name"};
        Cursor cursor = db.query("account_data", columns_table1, whereClause1, null, null, null, null);
        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = !cursor.getString(0).equals("") ? cursor.getString(0) : "";
        }
        cursor.close();
        return result;
    }

    /**
     * A null value is ignored. An empty string is written and reads back as "".
     */
    public void setAccountDisplayNameToDB(String value) {
        if (value != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("display_name", value);
            db.update("account_data", actualValues, where, null);
        }
    }

    /**
     * Ids of 0 or below and a missing row give -1, so -1 is the only "not set" value callers see.
     * The 0 written by defaultAccountData also reads as -1.
     */
    public int getUserIdFromDB() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"account_user_id"};
        Cursor cursor = db.query("account_data", columns_table, whereClause, null, null, null, null);

        int result = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Example: stored 42 gives 42, and stored 0 gives -1.
            result = cursor.getInt(0) > 0 ? cursor.getInt(0) : -1;
        }
        cursor.close();
        return result;
    }

    /**
     * Only positive ids are written, so this setter can never store the 0 that defaultAccountData
     * uses to clear the field.
     */
    public void setUserIdToDB(int value) {
        if (value > 0) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("account_user_id", value);
            db.update("account_data", actualValues, where, null);
        }
    }

    /**
     * Values of zero or below and a missing row give 0. getUserIdFromDB differs: it uses -1 for
     * the same cases.
     */
    public int getVehicleIdFromDB() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"user_vehicle_id"};
        Cursor cursor = db.query("account_data", columns_table, whereClause, null, null, null, null);

        int result = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0) > 0 ? cursor.getInt(0) : 0;
        }
        cursor.close();
        return result;
    }

    /**
     * 0 is accepted and negative values are ignored, so this setter keeps the column non-negative.
     */
    public void setVehicleIdToDB(int value) {
        if (value >= 0) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("user_vehicle_id", value);
            db.update("account_data", actualValues, where, null);
        }
    }

    /**
     * Rights are stored as a JSON array of strings and decoded by Gson into a List<String>; for
     * example, ["read","edit"] becomes a two-element list. An empty stored value or a missing row
     * gives null, not an empty list.
     */
    public List<String> getRightsFromDB() {
        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"account_rights"};
        Cursor cursor = db.query("account_data", columns_table1, whereClause1, null, null, null, null);
        String result = "";
        // moveToFirst runs before the count check. On an empty cursor it returns false, and the
        // count check then skips the read.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            result = !cursor.getString(0).equals("") ? cursor.getString(0) : "";
        }
        cursor.close();

        if (!result.equals("")) {
            // The anonymous TypeToken subclass captures the generic type List<String>, which a
            // plain class literal cannot express.
            Type typeListRights = new TypeToken<List<String>>() {
            }.getType();
            return AppSettings.getGson().fromJson(result, typeListRights);
        }
        return null;
    }

    /**
     * Serialises with the same Gson instance used for reading. A null list is ignored. An empty
     * list is stored as "[]" and reads back as an empty list, not null.
     */
    public void setRightsToDB(List<String> value) {
        if (value != null) {
            String json = AppSettings.getGson().toJson(value);
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("account_rights", json);
            db.update("account_data", actualValues, where, null);
        }
    }

    /**
     * Writes sim_id in the tracker status table, not user_sim_id in the account table.
     */
    public void setAccountSimIdToDB(String value) {
        setSimIdToDB(value);
    }

    /**
     * Returns the photo text as stored, or "" when the row is missing or the text is empty.
     */
    public String getPhotoFromDB() {
        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"account_photo"};
        Cursor cursor = db.query("account_data", columns_table1, whereClause1, null, null, null, null);
        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = !cursor.getString(0).equals("") ? cursor.getString(0) : "";
        }
        cursor.close();
        return result;
    }

    /**
     * A null value is ignored; any other value is stored as given.
     */
    public void setPhotoToDB(String value) {
        if (value != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("account_photo", value);
            db.update("account_data", actualValues, where, null);
        }
    }

    /**
     * Returns "" when the row is missing or the email is empty.
     */
    public String getEmailFromDB() {
        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"account_email"};
        Cursor cursor = db.query("account_data", columns_table1, whereClause1, null, null, null, null);
        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = !cursor.getString(0).equals("") ? cursor.getString(0) : "";
        }
        cursor.close();
        return result;
    }

    public void setEmailToDB(String value) {
        if (value != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("account_email", value);
            db.update("account_data", actualValues, where, null);
        }
    }

    /**
     * Follows the same rule as the email getter: "" for a missing row or empty text.
     */
    public String getPhoneFromDB() {
        open();
        String whereClause1 = String.format("%s=%d", "_id", 1);
        String[] columns_table1 = {"account_phone"};
        Cursor cursor = db.query("account_data", columns_table1, whereClause1, null, null, null, null);
        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = !cursor.getString(0).equals("") ? cursor.getString(0) : "";
        }
        cursor.close();
        return result;
    }

    public void setPhoneToDB(String value) {
        if (value != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("account_phone", value);
            db.update("account_data", actualValues, where, null);
        }
    }

    /**
     * Only a stored 1 gives true; any other value or a missing row gives false.
     */
    public boolean isAlarmWorkingFromDB() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"account_alarm_working"};
        Cursor cursor = db.query("account_data", columns_table, whereClause, null, null, null, null);

        boolean result = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0) == 1 ? true : false;
        }
        cursor.close();
        return result;
    }

    /**
     * Writes only the flag. The start time is kept separately in account_alarm_start_time_seconds.
     */
    public void setAlarmWorkingToDB(boolean value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("account_alarm_working", value ? 1 : 0);
        db.update("account_data", actualValues, where, null);
    }

    /**
     * Saves the value unchanged in the account row. clearTimeAlarmTimeStart resets it to 0.
     */
    public void setTimeStartAlarmInSeconds(Long timeStartInSeconds) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("account_alarm_start_time_seconds", timeStartInSeconds);
        db.update("account_data", actualValues, where, null);
    }

    /**
     * Returns 0 for a missing row. The primitive result is boxed into the Long return type, so
     * this method never returns null.
     */
    public Long getTimeStartAlarmInSeconds() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"account_alarm_start_time_seconds"};
        Cursor cursor = db.query("account_data", columns_table, whereClause, null, null, null, null);

        long result = 0l;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Writes 0, the same value the getter reports for a missing row.
     */
    public void clearTimeAlarmTimeStart() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("account_alarm_start_time_seconds", 0);
        db.update("account_data", actualValues, whereClause, null);
    }

    /**
     * Returns all vehicle rows with every column. The caller owns the cursor and must close it.
     */
    public Cursor getVehiclesFromDB_TableVehicles() {
        open();
        return db.query("vehicles", null, null, null, null, null, null);
    }

    /**
     * replace performs an insert-or-replace, so a row that conflicts on a unique constraint is
     * overwritten instead of rejected. The key, value and time are written; the status column that
     * getFirstRecordFromDB_CacheTracker reads is not set here.
     */
    public void insertToDB_CacheTracker(ApiMessages.CacheTracker in_cacheTracker) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("_id", in_cacheTracker.getKey_field());
        cv.put("value", in_cacheTracker.getValue());
        cv.put("time", in_cacheTracker.getTime());
        db.replace("cache_tracker", null, cv);

    }

    /**
     * Reads the first row of an unordered query, so the table must hold at least one record;
     * getCountRecordsCacheTracker can be checked first. Columns are read by position as key,
     * value, time and status.
     */
    public ApiMessages.CacheTracker getFirstRecordFromDB_CacheTracker() {
        open();
        Cursor cursor = db.query("cache_tracker", null, null, null, null, null, null);
        cursor.moveToFirst();
        ApiMessages.CacheTracker cacheTracker = new ApiMessages.CacheTracker();
        cacheTracker.setKey_field(cursor.getString(0));
        cacheTracker.setValue(cursor.getString(1));
        cacheTracker.setTime(cursor.getLong(2));
        cacheTracker.setStatus(cursor.getInt(3));

        cursor.close();
        return cacheTracker;
    }

    /**
     * Deletes by the record's key using a bound argument, so the key text needs no quoting.
     */
    public void deleteFromDB_CacheTracker(ApiMessages.CacheTracker in_cacheTracker) {
        open();
        String whereClause = "_id = ?";
        db.delete("cache_tracker", whereClause, new String[]{String.valueOf(in_cacheTracker.getKey_field())});
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst is not checked here.
     */
    public int getCountRecordsCacheTracker() {
        open();
        Cursor cursor = db.rawQuery("select count(*) from cache_tracker", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Reads row 1 of the credentials table. It returns "" when the row is missing, and null when
     * the login column holds NULL.
     */
    public String getLoginUser() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"login"};
        Cursor cursor = db.query("credentials", columns_table, whereClause, null, null, null, null);

        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Follows the same pattern as getLoginUser, for the password column.
     */
    public String getPasswordUser() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"password"};
        Cursor cursor = db.query("credentials", columns_table, whereClause, null, null, null, null);

        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Follows the same pattern and returns the pin_code text as stored.
     */
    public String getPinCode() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"pin_code"};
        Cursor cursor = db.query("credentials", columns_table, whereClause, null, null, null, null);

        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);

        }
        cursor.close();
        return result;
    }

    /**
     * Only a stored 1 gives true; a missing row gives false.
     */
    public boolean getUseFingerPrint() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"use_finger_print"};
        Cursor cursor = db.query("credentials", columns_table, whereClause, null, null, null, null);

        boolean result = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0) == 1 ? true : false;
        }
        cursor.close();
        return result;
    }

    /**
     * Only a stored 1 gives true; any other value or a missing row gives false.
     */
    public boolean getUsePinCode() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"use_pin_code"};
        Cursor cursor = db.query("credentials", columns_table, whereClause, null, null, null, null);

        boolean result = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0) == 1 ? true : false;
        }
        cursor.close();
        return result;
    }

    /**
     * A null value is ignored. The credentials row must already exist, because this method only
     * updates.
     */
    public void setLoginUser(String value) {
        if (value != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("login", value);
            db.update("credentials", actualValues, where, null);
        }
    }

    /**
     * A null value is ignored, so the stored password cannot be cleared through this setter.
     */
    public void setPasswordUser(String value) {
        if (value != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("password", value);
            db.update("credentials", actualValues, where, null);
        }
    }

    /**
     * A null value is ignored; any other value replaces the stored pin code in row 1.
     */
    public void setPinCode(String value) {
        if (value != null) {
            open();
            String where = String.format("%s=%d", "_id", 1);
            ContentValues actualValues = new ContentValues();
            actualValues.put("pin_code", value);
            db.update("credentials", actualValues, where, null);
        }
    }

    /**
     * The Boolean argument is unboxed, so a null argument throws before anything is written.
     */
    public void setUseFingerPrint(Boolean value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        int tmp = value ? 1 : 0;
        ContentValues actualValues = new ContentValues();
        actualValues.put("use_finger_print", tmp);
        db.update("credentials", actualValues, where, null);
    }

    /**
     * Stored as 1 or 0; a null argument throws NullPointerException when unboxed.
     */
    public void setUsePinCode(Boolean value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        int tmp = value ? 1 : 0;
        ContentValues actualValues = new ContentValues();
        actualValues.put("use_pin_code", tmp);
        db.update("credentials", actualValues, where, null);
    }

    /**
     * Builds the notification filter from row 1, or returns null when the row is missing. The
     * event and tracker flags are true for any non-zero int, while the first-start flag is true
     * only for exactly 1.
     */
    public NotificationFilterConstruct getFilterNotificationTable() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"notification_event",
                "notification_tracker",
                "notification_period_time",
                "notification_list_vehicle",
                "first_start_app_filter"};
        Cursor cursor = db.query("filter_notification", columns_table, whereClause, null, null, null, null);

        NotificationFilterConstruct construct = null;
        ArrayList<Integer> idVehicles = new ArrayList<>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            boolean notification_event = cursor.getInt(0) != 0;
            boolean notification_tracker = cursor.getInt(1) != 0;
            String notification_period_time = cursor.getString(2);
            // Compares the trimmed period text with the toString of day_1, day_3 and day_7 in
            // turn. Anything else, including unknown text, becomes day_30.
            EnumerationPeriodTime period_time = EnumerationPeriodTime.day_1.toString().equals(notification_period_time.toString().trim())
                    ? EnumerationPeriodTime.day_1
                    : (EnumerationPeriodTime.day_3.toString().equals(notification_period_time.toString().trim())
                    ? EnumerationPeriodTime.day_3
                    : (EnumerationPeriodTime.day_7.toString().equals(notification_period_time.toString().trim())
                    ? EnumerationPeriodTime.day_7
                    : EnumerationPeriodTime.day_30));

            // The vehicle list is a comma-separated string of integers; for example, "3, 5,12"
            // gives [3, 5, 12]. Null or empty text gives an empty list. A non-numeric entry makes
            // parseInt throw NumberFormatException.
            String str = cursor.getString(3);
            if (str != null && !str.equals("")) {
                String[] arrayStr = str.split(",");
                for (int i = 0; i < arrayStr.length; i++) {
                    idVehicles.add(Integer.parseInt(arrayStr[i].trim().toString()));
                }
            }
            construct = new NotificationFilterConstruct(notification_event, notification_tracker, period_time, idVehicles);
            // Stored values other than 0 and 1 are treated like 0.
            int appStartFirstTime = cursor.getInt(4);
            if (appStartFirstTime == 0) {
                construct.setFirst_start(false);
            } else if (appStartFirstTime == 1) {
                construct.setFirst_start(true);
            } else {
                construct.setFirst_start(false);
            }
        }
        cursor.close();
        return construct;
    }

    /**
     * The event and tracker columns get 1 whenever their getter returns non-null, and 0 for null.
     * The period is stored through toString, so the parse in getFilterNotificationTable can match
     * it. first_start_app_filter is left to setKeyAppStartFirstTime.
     */
    public void setFilterNotificationTable(NotificationFilterConstruct construct) {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("notification_event", construct.getNotification_event() == null ? 0 : 1);
        actualValues.put("notification_tracker", construct.getNotification_tracker() == null ? 0 : 1);
        actualValues.put("notification_period_time", construct.getNotification_period_time().toString());
        actualValues.put("notification_list_vehicle", construct.getListCheckedVehiclesToDB());
        db.update("filter_notification", actualValues, whereClause, null);
    }

    /**
     * Writes only the first-start flag in row 1. getFilterNotificationTable reads exactly 1 as
     * true.
     */
    public void setKeyAppStartFirstTime(boolean firstStart) {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        int tmp = firstStart ? 1 : 0;
        actualValues.put("first_start_app_filter", tmp);
        db.update("filter_notification", actualValues, whereClause, null);
    }

    /**
     * Runs the argument as a complete SQL statement, not as a where clause. The caller owns the
     * returned cursor and must close it.
     */
    public Cursor getAllNotificationFromDB(String where) {

        open();
        return db.rawQuery(where, null);
    }

    /**
     * Static, so it skips open() and asks the helper singleton, bound to the application context,
     * for a readable database. The phone is bound as a query parameter. Rows are read in the order
     * returned, and the Notification cursor constructor turns each one into an object.
     */
    public static ArrayList<Notification> getNotificationListByPhone(String phone) {
        SQLiteDatabase db = DatabaseHelper.getInstance(NikaApplication.getInstance()).getReadableDatabase();
        if (db != null) {
            final String sqlStmt = "SELECT * FROM notifications WHERE FriendMsisdn=?";
            ArrayList<Notification> notification = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sqlStmt, new String[]{String.valueOf(phone)});
                // An empty result returns the empty list early; the finally block still closes the
                // cursor.
                if (cursor == null || cursor.getCount() == 0) {
                    return notification;
                } else {
                    // A fresh cursor starts before the first row, so moveToNext both advances and
                    // reports whether another row exists.
                    while (cursor.moveToNext()) {
                        notification.add(new Notification(cursor));
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            return notification;
        } else {
            // Reached only when the helper returns a null database.
            throw new IllegalStateException("Cannot access to db");
        }
    }

    /**
     * Removes every notification, TrackerLog rows included.
     */
    public void deleteAllRecordsFromNotifications() {
        open();
        String sqlStmt = "DELETE FROM notifications";
        db.execSQL(sqlStmt);
    }

    /**
     * Runs two deletes in order. If the DateHelper value is M, the cutoff is M minus 31 times
     * DateHelper.DAY: a TrackerLog row dated M minus 40 days is deleted, and one dated M minus 2
     * days stays. The second delete then removes every row that is not TrackerLog. The method
     * returns true in every case.
     */
    public boolean deleteAllRecordsNotificationExcludeTrackerLogAndEarly31days() {
        open();
        Long dttmCurrent = new Date().getTime();
        Long nowMillisecondsAfterOneSecond = DateHelper.getMillisecondsCurrentDayMidnightAfterOneSecond();
        Long monthPastTime = DateHelper.DAY * 31;

        //---- удаляем записи TrackerLog старше 31 дня
        String where = " WHERE date < " + (nowMillisecondsAfterOneSecond - monthPastTime) + " AND type IN ('TrackerLog')";
        String sqlStmt = "DELETE FROM notifications" + where;
        db.execSQL(sqlStmt);

        //--- удаляем все нотификации, кроме TrackerLog
        where = " WHERE type NOT LIKE 'TrackerLog'";
        // NOT LIKE without wildcards matches only the whole word. SQLite's LIKE ignores ASCII
        // case, so "trackerlog" rows are kept as well.
        sqlStmt = "DELETE FROM notifications" + where;
        db.execSQL(sqlStmt);
        return true;
    }

    /**
     * Reads every stored cookie and turns the first two columns of each row into an HttpCookie
     * name and value. The database comes from the helper singleton rather than open().
     */
    public ArrayList<HttpCookie> getCookieTable() {
        ArrayList<HttpCookie> cookies = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(NikaApplication.getInstance()).getReadableDatabase();
        if (db != null) {
            final String sqlStmt = "SELECT * FROM cookie_data";
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sqlStmt, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // HttpCookie's constructor throws IllegalArgumentException for a name it
                        // rejects, which ends the loop with that exception.
                        cookies.add(new HttpCookie(cursor.getString(0), cursor.getString(1)));
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } else {
            throw new IllegalStateException("Cannot access to db");
        }
        return cookies;
    }

    /**
     * Splits each "name=value" string at the first '=' only, so "sid=a=b" gives name "sid" and
     * value "a=b". A string with no '=' throws ArrayIndexOutOfBoundsException. The full string is
     * kept as the third field.
     */
    public void insertCookieTable(ArrayList<String> cookies) {
        for (int i = 0; i < cookies.size(); i++) {
            String oneCookie = cookies.get(i);
            String name = oneCookie.split("=", 2)[0];
            String value = oneCookie.split("=", 2)[1];
            insertOneRecordCookieTable(name, value, oneCookie);
        }
    }

    /**
     * Uses the cookie name as _id. insert never overwrites an existing row; updateCookieTable
     * changes stored cookies.
     */
    public void insertOneRecordCookieTable(String name, String value, String field) {
        open();
        ContentValues cv = new ContentValues();
        cv.put("_id", name);
        cv.put("value_record", value);
        cv.put("full_record", field);

        db.insert("cookie_data", null, cv);
    }

    /**
     * Uses the same split rule as insertCookieTable. Each cookie updates the row whose _id equals
     * its name, and a name with no matching row is not added.
     */
    public void updateCookieTable(ArrayList<String> cookies) {
        for (int i = 0; i < cookies.size(); i++) {
            String oneCookie = cookies.get(i);
            String name = oneCookie.split("=", 2)[0];
            String value = oneCookie.split("=", 2)[1];
            updateCookieOneRecord(name, value, oneCookie);
        }
    }

    /**
     * Matches the row by a bound _id, using a database from the helper singleton instead of the
     * cached field.
     */
    public void updateCookieOneRecord(String name, String value, String field) {
        SQLiteDatabase db = DatabaseHelper.getInstance(NikaApplication.getInstance()).getReadableDatabase();
        if (db != null) {
            String whereClause = "_id=?";
            ContentValues actualValues = new ContentValues();
            actualValues.put("value_record", value);
            actualValues.put("full_record", field);
            db.update("cookie_data", actualValues, whereClause, new String[]{String.valueOf(name)});
        } else {
            throw new IllegalStateException("Cannot access to db");
        }
    }

    /**
     * Deletes every row of the cookie table.
     */
    public void deleteAllRecordFromCookieTable() {
        open();
        db.execSQL("DELETE FROM cookie_data");
    }

    /**
     * The argument is appended directly after "vehicles", so it must start with a space, as in "
     * WHERE <condition>", or be "" to count all rows.
     */
    public int getCountRecordsVehiclesWhere(String where) {
        open();
        Cursor cursor = db.rawQuery("select count(*) from vehicles" + where, null);
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Reads the traffic-jam flag from the filter key table; only a stored 1 gives true.
     */
    public boolean getUseTrafficJam() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"type_map_traffic_jam"};
        Cursor cursor = db.query("filter_key_table", columns_table, whereClause, null, null, null, null);

        boolean result = false;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(0) == 1 ? true : false;
        }
        cursor.close();
        return result;
    }

    /**
     * The Boolean argument is unboxed, so null throws before the update. Other values are stored
     * as 1 or 0.
     */
    public void setUseTrafficJam(Boolean value) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        int tmp = value ? 1 : 0;
        ContentValues actualValues = new ContentValues();
        actualValues.put("type_map_traffic_jam", tmp);
        db.update("filter_key_table", actualValues, where, null);
    }

    /**
     * Stored as given, null included. defaultAccountData does not reset this column.
     */
    public void setTempPasswordAccount(String password) {
        open();
        String where = String.format("%s=%d", "_id", 1);
        ContentValues actualValues = new ContentValues();
        actualValues.put("temp_password", password);
        db.update("account_data", actualValues, where, null);
    }

    /**
     * Returns "" when the row is missing, and null when the column holds NULL.
     */
    public String getTempPasswordAccount() {
        open();
        String whereClause = String.format("%s=%d", "_id", 1);
        String[] columns_table = {"temp_password"};
        Cursor cursor = db.query("account_data", columns_table, whereClause, null, null, null, null);

        String result = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getString(0);

        }
        cursor.close();
        return result;
    }
}
