/*
 * Stores tracker readings (locations, sensor values, Wi-Fi networks, cells, log lines and version
 * codes) in six SQLite tables, each with an is_send flag and a date. Producers write rows through
 * the insert methods. A sender then calls getData to collect the newest unsent rows, markDataSend
 * to flag exactly those rows as sent, and deleteSentData to remove flagged rows. A single shared
 * instance built on the application context serves every caller.
 */
package ru.pelrano.NikaMonitoring.controller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

import ru.pelrano.NikaMonitoring.controller.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

public class TrackerDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Location fixes whose accuracy is above this value are dropped by insertLocationWithFilter:
     * accuracy 600 returns -1 and stores nothing, while 500 is stored.
     */
    private static final int FILTER_MAX_ACCURACY = 500;
    /**
     * Per-table cap used by getData, so one batch holds at most 60 rows across the six tables.
     */
    private static final int SEND_DATA_LIMIT = 10;

    private static TrackerDatabaseHelper sInstance;

    private static final String DATABASE_NAME = "nika_tracker.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Synchronized so that concurrent first calls create only one helper. The static field keeps
     * the application context rather than the caller's, so an activity passed in is not held.
     */
    public static synchronized TrackerDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TrackerDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private TrackerDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table shares _id, is_send and date, because getData filters on is_send = 0 and
        // orders by date, and markDataSend updates by _id; a new table needs the same three
        // columns.
        db.execSQL("CREATE TABLE locations (" +
                "_id INTEGER PRIMARY KEY," +
                "is_send INTEGER," +
                "date LONG," +
                "lat DOUBLE," +
                "lng DOUBLE," +
                "satellites INTEGER," +
                "speed INTEGER," +
                "accuracy INTEGER," +
                "direction INTEGER," +
                "altitude INTEGER" +
                ");");
        db.execSQL("CREATE TABLE sensors (" +
                "_id INTEGER PRIMARY KEY," +
                "is_send INTEGER, " +
                "date LONG, " +
                "key INTEGER, " +
                "value INTEGER" +
                ");");
        db.execSQL("CREATE TABLE wlans (" +
                "_id INTEGER PRIMARY KEY," +
                "is_send INTEGER," +
                "date LONG," +
                "mac STRING," +
                "ssid STRING," +
                "signal_strength INTEGER," +
                "channel INTEGER" +
                ");");
        db.execSQL("CREATE TABLE cells (" +
                "_id INTEGER PRIMARY KEY," +
                "is_send INTEGER," +
                "date LONG," +
                "mcc TEXT," +
                "mnc TEXT," +
                "cell_id INTEGER," +
                "signal_strength INTEGER," +
                "lac INTEGER" +
                ");");
        db.execSQL("CREATE TABLE logs (" +
                "_id INTEGER PRIMARY KEY," +
                "is_send INTEGER," +
                "date LONG," +
                "text TEXT" +
                ");");
        db.execSQL("CREATE TABLE versions (" +
                "_id INTEGER PRIMARY KEY," +
                "is_send INTEGER," +
                "date LONG," +
                "code INTEGER" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the tables one after another and adds each row to the same Data object, wrapped in the
     * matching ApiMessages type. Each cursor is closed in its finally block even if a row
     * constructor throws. Rows come newest first, so when more than ten are unsent in a table, the
     * older ones are returned only after the newer ones are marked sent.
     */
    public ApiMessages.Data getData() {
        ApiMessages.Data data = new ApiMessages.Data();
        Cursor cursor = null;
        String query;

        try {
            query = "SELECT * FROM locations WHERE is_send = 0 ORDER BY date DESC LIMIT " + SEND_DATA_LIMIT;
            cursor = getReadableDatabase().rawQuery(query, null);
            while(cursor.moveToNext()) {
                data.add(new ApiMessages.Location(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                // Reset so that, if the next rawQuery throws, the next finally block does not
                // close this already closed cursor a second time.
                cursor = null;
            }
        }

        try {
            query = "SELECT * FROM sensors WHERE is_send = 0 ORDER BY date DESC LIMIT " + SEND_DATA_LIMIT;
            cursor = getReadableDatabase().rawQuery(query, null);
            while(cursor.moveToNext()) {
                data.add(new ApiMessages.Sensor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        try {
            query = "SELECT * FROM wlans WHERE is_send = 0 ORDER BY date DESC LIMIT " + SEND_DATA_LIMIT;
            cursor = getReadableDatabase().rawQuery(query, null);
            while(cursor.moveToNext()) {
                data.add(new ApiMessages.Wlan(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        try {
            query = "SELECT * FROM cells WHERE is_send = 0 ORDER BY date DESC LIMIT " + SEND_DATA_LIMIT;
            cursor = getReadableDatabase().rawQuery(query, null);
            while(cursor.moveToNext()) {
                data.add(new ApiMessages.Cell(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        try {
            query = "SELECT * FROM logs WHERE is_send = 0 ORDER BY date DESC LIMIT " + SEND_DATA_LIMIT;
            cursor = getReadableDatabase().rawQuery(query, null);
            while(cursor.moveToNext()) {
                data.add(new ApiMessages.AppLog(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        try {
            query = "SELECT * FROM versions WHERE is_send = 0 ORDER BY date DESC LIMIT " + SEND_DATA_LIMIT;
            cursor = getReadableDatabase().rawQuery(query, null);
            while(cursor.moveToNext()) {
                data.add(new ApiMessages.Version(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * The table name is joined into the SQL, so it must be one of the names created in onCreate.
     * COUNT always yields one row, so moveToFirst succeeds even for an empty table and the result
     * is 0.
     */
    public long getCount(String table) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(1) FROM " + table, null);
        cursor.moveToFirst();
        long result = cursor.getLong(0);
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * With CONFLICT_REPLACE, values carrying an _id already in the table replace that row instead
     * of failing. The return is the new row id, or -1 on error.
     */
    public long insert(ApiMessages.Sensor item) {
        return getWritableDatabase().insertWithOnConflict("sensors", null, item.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insert(ApiMessages.Version item) {
        return getWritableDatabase().insertWithOnConflict("versions", null, item.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insert(ApiMessages.Location item) {
        return getWritableDatabase().insertWithOnConflict("locations", null, item.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long insert(ApiMessages.AppLog item) {
        Log.d(Utils.getMethodName(), "Tracker log: " + item.text);
        return getWritableDatabase().insertWithOnConflict("logs", null, item.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * All rows go in one transaction, so an exception partway through the list rolls the whole
     * batch back and leaves no partial set of networks. The helper returns the same open database
     * inside the loop, so each insert joins the transaction.
     */
    public void insertWlans(List<ApiMessages.Wlan> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ApiMessages.Wlan item : list) {
                getWritableDatabase().insertWithOnConflict("wlans", null, item.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertCells(List<ApiMessages.Cell> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ApiMessages.Cell item : list) {
                getWritableDatabase().insertWithOnConflict("cells", null, item.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A fix with null accuracy passes the filter and is stored.
     */
    public long insertLocationWithFilter(ApiMessages.Location item) {
        // Filter
        if (item.accuracy != null && item.accuracy > FILTER_MAX_ACCURACY) {
            return -1;
        }
        return insert(item);
    }

    /**
     * isSend is set on each item before its values are built, so the update writes is_send = 1 to
     * the row with that item's id. The batch commits together or not at all. Pass the Data
     * returned by getData so only rows that were actually sent are flagged.
     */
    public void markDataSend(ApiMessages.Data data) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ApiMessages.DataItem item : data.allItems) {
                item.isSend = true;
                db.update(item.getTable(), item.getValues(), "_id = " + item.id, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteSentData() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The two newest location rows are never deleted here, even when sent. For example,
            // with three sent rows dated 1, 2 and 3, only the row dated 1 goes. With fewer than
            // two rows, no location is deleted.
            long locationsCount = getCount("locations");
            if (locationsCount >= 2) {
                Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM locations ORDER BY date DESC LIMIT 2", null);
                cursor.moveToFirst();
                // Column 0 is _id, the first column of the locations table, because SELECT *
                // returns columns in creation order.
                int id = cursor.getInt(0);
                cursor.moveToNext();
                db.delete("locations", "is_send = 1 AND _id NOT IN(" + id + "," + cursor.getInt(0) + ")", null);
                if (cursor != null) {
                    cursor.close();
                }
            }
            // These tables have no such exception: every row flagged as sent is deleted.
            String[] tables = {"sensors", "wlans", "cells", "versions", "logs"};
            for (String t : tables) {
                db.delete(t, "is_send = 1", null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
