/*
 * Stores a string value under a string key in a cache table, together with a millisecond
 * timestamp, and reads cached JSON back as model objects. Instances map to and from rows: the
 * cursor constructor reads a row, and getValues writes one with the same column names. The static
 * get reads the table directly through the DatabaseHelper singleton. The other static readers
 * query NikaProvider's cache URI by an _id built by each model's cache-id helper, then decode the
 * JSON value with the shared Gson from AppSettings.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.model.models.Command;
import ru.pelrano.NikaMonitoring.model.models.Model;
import ru.pelrano.NikaMonitoring.model.models.Rule;
import ru.pelrano.NikaMonitoring.model.models.SensorInfo;
import ru.pelrano.NikaMonitoring.model.models.ServerContact;

public class Cache implements Model, BaseColumns {
    private String id;
    private String value;
    /**
     * Epoch milliseconds: the creation moment for new entries, or the stored "time" column for
     * loaded ones.
     */
    private long time;

    /**
     * Stamps the current clock, so rebuilding an entry with the same id and saving it refreshes
     * its time.
     */
    public Cache(String id, String value) {
        this.id = id;
        this.value = value;
        this.time = System.currentTimeMillis();
    }

    /**
     * Reads the row the cursor is on now, so the caller must position the cursor first; the cursor
     * must include the _id, value and time columns.
     */
    public Cache(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndex(_ID));
        this.value = cursor.getString(cursor.getColumnIndex("value"));
        this.time = cursor.getLong(cursor.getColumnIndex("time"));
    }

    @Override
    public ContentValues getValues() {
        ContentValues data = new ContentValues();
        data.put(_ID, id);
        data.put("value", value);
        data.put("time", time);
        return data;
    }

    /**
     * Goes straight to the database rather than through the content provider; a null id returns
     * null without opening a query.
     */
    public static Cache get(String cacheId) {
        if (cacheId == null) {
            return null;
        }

        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext()).getReadableDatabase();
        Cursor cursor = null;
        // The id is passed as a bind argument, not joined into the SQL text.
        String query = "SELECT * FROM cache WHERE "+ _ID+ " = ?";
        Cache object = null;
        try {
            cursor = sqLiteDatabase.rawQuery(query, new String[]{cacheId});
            // Only the first matching row is used; an empty result leaves object null.
            if(cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                object = new Cache(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return object;
    }

    /**
     * Looks up the row keyed by Rule.getRuleCacheId(deviceId); the value is copied out and the
     * cursor closed before Rule.parseRules runs.
     */
    public static ArrayList<Rule> getRuleListFromCache(ContentResolver contentResolver, int deviceId){
        Cursor cursor = contentResolver.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, DatabaseHelper.CACHE_PROJECTION, _ID + "=?", new String[]{Rule.getRuleCacheId(deviceId)}, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } else {
            cursor.moveToFirst();
            String json = cursor.getString(cursor.getColumnIndex("value"));
            if (cursor != null) {
                cursor.close();
            }
            return (ArrayList<Rule>) Rule.parseRules(json);
        }
    }

    public static Map<String, SensorInfo> getSensorsInfoFromCache(ContentResolver contentResolver, int deviceId){
        Cursor cursor = contentResolver.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, DatabaseHelper.CACHE_PROJECTION, _ID + "=?", new String[]{SensorInfo.getSensorCacheId(deviceId)}, null);
        // On an empty result the cursor is closed before returning.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } else {
            cursor.moveToFirst();
            // A TypeToken is needed because the List element type is erased at runtime and Gson
            // would otherwise not know to build SensorInfo objects.
            Type type = new TypeToken<List<SensorInfo>>(){}.getType();
            List<SensorInfo> sensorInfos = AppSettings.getGson().fromJson(cursor.getString(cursor.getColumnIndex("value")), type);
            Map<String, SensorInfo> sensorInfoMap = new HashMap<>();
            for (SensorInfo sensorInfo : sensorInfos) {
                // Keyed by sensor number; if two entries share a number, the later one in the JSON
                // replaces the earlier.
                sensorInfoMap.put(sensorInfo.getNumber(), sensorInfo);
            }
            cursor.close();
            return sensorInfoMap;
        }
    }

    /**
     * The key combines device id and command number, so each command of a device is cached under
     * its own row.
     */
    public static Command getCommandFromCache(ContentResolver contentResolver, int deviceId, String number){
        Cursor cursor = contentResolver.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, DatabaseHelper.CACHE_PROJECTION, _ID + "=?", new String[]{Command.getCommandCacheId(deviceId, number)}, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } else {
            cursor.moveToFirst();
            // The value is decoded as a single Command object, not a list.
            Command command =  AppSettings.getGson().fromJson(cursor.getString(cursor.getColumnIndex("value")), Command.class);
            cursor.close();
            return command;

        }
    }

    /**
     * Like the other readers, this gives null when there is no cached row.
     */
    public static Map<Integer, ServerContact> getServerContactsFromCache(ContentResolver contentResolver, int userId){
        Cursor cursor = contentResolver.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, DatabaseHelper.CACHE_PROJECTION, _ID + "=?", new String[]{ServerContact.getServerContactsCacheId(userId)}, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        String v = cursor.getString(cursor.getColumnIndex("value"));

        Type type = new TypeToken<List<ServerContact>>(){}.getType();

        List<ServerContact> serverContactList = AppSettings.getGson().fromJson(v, type);
        Map<Integer, ServerContact> serverContactMap = new HashMap<>();
        for(ServerContact serverContact : serverContactList){
            // Keyed by contact id; a repeated id keeps the last contact in the JSON list.
            serverContactMap.put(serverContact.getId(), serverContact);
        }
        if (cursor != null) {
            cursor.close();
        }
        return serverContactMap;
    }

    /**
     * The key comes from Friend.getAccessCacheId, so user 42 reads the row "/v/42/access"; the
     * list is returned in JSON order with no map built.
     */
    public static List<Friend> getAccessListFromCache(ContentResolver contentResolver, int userId){
        Cursor cursor = contentResolver.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, DatabaseHelper.CACHE_PROJECTION, _ID + "=?", new String[]{Friend.getAccessCacheId(userId)}, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } else {
            cursor.moveToFirst();
            String access = cursor.getString(cursor.getColumnIndex("value"));
            if (cursor != null) {
                cursor.close();
            }
            Type type = new TypeToken<List<Friend>>(){}.getType();
            List<Friend> accessList = AppSettings.getGson().fromJson(access, type);
            return accessList;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
