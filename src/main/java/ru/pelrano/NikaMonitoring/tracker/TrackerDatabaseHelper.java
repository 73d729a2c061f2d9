package ru.pelrano.NikaMonitoring.tracker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

import ru.pelrano.NikaMonitoring.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.util.Utils;

/**
 * Local queue of tracker readings; each row has is_send 0 until it is marked sent, and is deleted
 * after that.
 */
public class TrackerDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "nika_tracker.db";
    private static final int DATABASE_VERSION = 1;
    private static final int FILTER_MAX_ACCURACY = 500;
    private static final int SEND_DATA_LIMIT = 10;

    public TrackerDatabaseHelper(Context context) {
        // Version passed as a literal 1, the same value as DATABASE_VERSION; onUpgrade is empty,
        // so raising it would keep the old tables.
        super(context, DATABASE_NAME, null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY,is_send INTEGER,date LONG,lat DOUBLE,lng DOUBLE,satellites INTEGER,speed INTEGER,accuracy INTEGER,direction INTEGER,altitude INTEGER);");
        db.execSQL("CREATE TABLE sensors (_id INTEGER PRIMARY KEY,is_send INTEGER,date LONG,key INTEGER,value INTEGER);");
        db.execSQL("CREATE TABLE wlans (_id INTEGER PRIMARY KEY,is_send INTEGER,date LONG,mac STRING,ssid STRING,signal_strength INTEGER,channel INTEGER);");
        db.execSQL("CREATE TABLE cells (_id INTEGER PRIMARY KEY,is_send INTEGER,date LONG,mcc STRING,mnc STRING,cell_id INTEGER,signal_strength INTEGER,lac INTEGER);");
        db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY,is_send INTEGER,date LONG,text TEXT);");
        db.execSQL("CREATE TABLE versions (_id INTEGER PRIMARY KEY,is_send INTEGER,date LONG,code INTEGER);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Collects at most 10 unsent rows per table, newest first, so one batch holds at most 60
     * items; older rows wait for later calls.
     */
    public ApiMessages.Data getData() {
        ApiMessages.Data data = new ApiMessages.Data();
        Cursor cursor = null;
        String str = "is_send = 0";
        try {
            cursor = getReadableDatabase().rawQuery("SELECT * FROM locations WHERE " + str + " ORDER BY date DESC LIMIT " + 10, null);
            while (cursor.moveToNext()) {
                data.add(new ApiMessages.Location(cursor));
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            cursor = getReadableDatabase().rawQuery("SELECT * FROM sensors WHERE " + str + " ORDER BY date DESC LIMIT " + 10, null);
            while (cursor.moveToNext()) {
                data.add(new ApiMessages.Sensor(cursor));
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            cursor = getReadableDatabase().rawQuery("SELECT * FROM wlans WHERE " + str + " ORDER BY date DESC LIMIT " + 10, null);
            while (cursor.moveToNext()) {
                data.add(new ApiMessages.Wlan(cursor));
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            cursor = getReadableDatabase().rawQuery("SELECT * FROM cells WHERE " + str + " ORDER BY date DESC LIMIT " + 10, null);
            while (cursor.moveToNext()) {
                data.add(new ApiMessages.Cell(cursor));
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            cursor = getReadableDatabase().rawQuery("SELECT * FROM logs WHERE " + str + " ORDER BY date DESC LIMIT " + 10, null);
            while (cursor.moveToNext()) {
                data.add(new ApiMessages.AppLog(cursor));
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            cursor = getReadableDatabase().rawQuery("SELECT * FROM versions WHERE " + str + " ORDER BY date DESC LIMIT " + 10, null);
            while (cursor.moveToNext()) {
                data.add(new ApiMessages.Version(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
            return data;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public long getCount(String table) {
        // Precondition: table must be one of the fixed table names, because it is joined straight
        // into the SQL.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(1) FROM " + table, null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    public long insert(ApiMessages.Sensor sensor) {
        // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row with an existing _id
        // replaces the old one.
        return getWritableDatabase().insertWithOnConflict("sensors", null, sensor.getValues(), 5);
    }

    public long insert(ApiMessages.Version version) {
        return getWritableDatabase().insertWithOnConflict("versions", null, version.getValues(), 5);
    }

    public long insert(ApiMessages.Location location) {
        return getWritableDatabase().insertWithOnConflict("locations", null, location.getValues(), 5);
    }

    public long insert(ApiMessages.AppLog log) {
        Log.d(Utils.getMethodName(), "Tracker log: " + log.text);
        return getWritableDatabase().insertWithOnConflict("logs", null, log.getValues(), 5);
    }

    /**
     * One transaction for the whole list, so a scan is stored completely or not at all.
     */
    public void insertWlans(List<ApiMessages.Wlan> wlans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ApiMessages.Wlan wlan : wlans) {
                getWritableDatabase().insertWithOnConflict("wlans", null, wlan.getValues(), 5);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertCells(List<ApiMessages.Cell> cells) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ApiMessages.Cell cell : cells) {
                getWritableDatabase().insertWithOnConflict("cells", null, cell.getValues(), 5);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ApiMessages.Location getLastLocation() {
        // Includes rows already sent, which is why deleteSentData keeps the two newest locations.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM locations ORDER BY date DESC LIMIT " + 1, null);
        try {
            if (cursor.moveToNext()) {
                return new ApiMessages.Location(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Drops fixes less accurate than FILTER_MAX_ACCURACY (500); a fix with no accuracy is kept.
     * Returns -1 when a fix is dropped.
     */
    public long insertLocationWithFilter(ApiMessages.Location location) {
        if (location.accuracy == null || location.accuracy.intValue() <= 500) {
            return insert(location);
        }
        return -1;
    }

    /**
     * Writes every field back with is_send set, matching each row by id, in a single transaction
     * so the batch is marked all together.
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
            // With fewer than 2 rows there is no second id to exclude, so sent locations are then
            // left in place.
            if (getCount("locations") >= 2) {
                // keep the two most recent locations even if already sent
                Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM locations ORDER BY date DESC LIMIT 2", null);
                cursor.moveToFirst();
                int firstId = cursor.getInt(0);
                cursor.moveToNext();
                int secondId = cursor.getInt(0);
                // The newest two rows are kept whatever their send state; an example is 5 sent
                // rows, of which 3 are deleted.
                db.delete("locations", "is_send = 1 AND _id NOT IN(" + firstId + "," + secondId + ")", null);
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (String table : new String[]{"sensors", "wlans", "cells", "versions", "logs"}) {
                db.delete(table, "is_send = 1", null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
