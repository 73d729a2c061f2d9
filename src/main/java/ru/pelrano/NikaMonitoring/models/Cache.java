/*
 * Stores keyed JSON snapshots in the cache table, each row holding an id, a text value and the
 * creation time in milliseconds. Writers build a Cache and insert getValues() through the content
 * provider, as Command.addCommandToCache does. Readers look up one row by its id. Each static
 * helper builds the row id with a per-type key method, queries through a ContentResolver, and uses
 * the shared Gson instance to turn the stored JSON into rules, a sensor map, a command, a server
 * contact map or a friend list. The get method instead reads the table directly through the
 * DatabaseHelper singleton.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;

public class Cache implements Model, BaseColumns {
    public static final String TABLE_NAME = "cache";
    public static final String VALUE = "value";
    public static final String TIME = "time";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.cache";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.cache";

    /**
     * Column set used by the provider queries in this class; values are read by column name, not
     * by position.
     */
    public static final String[] PROJECTION = new String[] {
            _ID,
            VALUE,
            TIME
    };

    private String id;
    private String value;
    /**
     * Creation time in milliseconds since the epoch, set by the two-argument constructor or read
     * back from the row.
     */
    private long time;

    public Cache(String _id, String _value) {
        id = _id;
        value = _value;
        time = System.currentTimeMillis();
    }

    /**
     * The cursor must already sit on a row that has the _id, value and time columns; it is not
     * moved or closed here.
     */
    public Cache(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex(Cache._ID));
        value = cursor.getString(cursor.getColumnIndex(Cache.VALUE));
        time = cursor.getLong(cursor.getColumnIndex(Cache.TIME));
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(Cache._ID, id);
        values.put(Cache.VALUE, value);
        values.put(Cache.TIME, time);
        return values;
    }

    /**
     * Returns null when the id is null or when no row has that id. The id is bound as a query
     * argument rather than spliced into the SQL. The cursor is closed in the finally block even if
     * the query or the read throws.
     */
    public static Cache get(String _id) {
        Cache cache = null;
        if (_id != null) {
            DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
            SQLiteDatabase db = mHelper.getReadableDatabase();
            Cursor cursor = null;
            String query = "SELECT * FROM " + Cache.TABLE_NAME + " WHERE " + Cache._ID + " = ?";
            try {
                cursor = db.rawQuery(query, new String[]{_id});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    cache = new Cache(cursor);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return cache;
    }

    /**
     * Returns null when no row is cached under the vehicle's rule key. Otherwise the cursor is
     * closed first and the stored JSON is handed to Rule.parseRules.
     */
    public static List<Rule> getRuleListFromCache(ContentResolver cr, int vehicleId) {
        List<Rule> rules = null;
        Cursor cursor = cr.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, Cache.PROJECTION,
                Cache._ID + " =?", new String[]{Rule.getRuleCacheId(vehicleId)}, null);

        if (cursor != null && (cursor.getCount() != 0)) {
            cursor.moveToFirst();
            String json = cursor.getString(cursor.getColumnIndex(Cache.VALUE));
            if (cursor != null) {
                cursor.close();
            }
            rules = Rule.parseRules(json);
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rules;
    }

    /**
     * Returns null when nothing is cached. The stored JSON is a list of sensors, turned into a map
     * keyed by each sensor's number; if two sensors share a number, the later one in the list
     * replaces the earlier.
     */
    public static Map<String, SensorInfo> getSensorsInfoFromCache(ContentResolver cr, int vehicleId) {
        Map<String, SensorInfo> sensorsMap = null;
        Cursor cursor = cr.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, Cache.PROJECTION,
                Cache._ID + " =?", new String[]{SensorInfo.getSensorCacheId(vehicleId)},
                null);

        if (cursor != null && (cursor.getCount() != 0)) {
            cursor.moveToFirst();
            String json = cursor.getString(cursor.getColumnIndex(Cache.VALUE));
            Type listType = new TypeToken<List<SensorInfo>>(){}.getType();
            List<SensorInfo> sensors = AppSettings.getGson().fromJson(json, listType);
            sensorsMap = new HashMap<>();
            for (SensorInfo sensorInfo : sensors) {
                sensorsMap.put(sensorInfo.getNumber(), sensorInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return sensorsMap;
    }

    /**
     * Looks up the row keyed by both vehicle id and command type, so each pair has its own cached
     * command; returns null when none exists.
     */
    public static Command getCommandFromCache(ContentResolver cr, int vehicleId, String type) {
        Cursor cursor = cr.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, Cache.PROJECTION,
                Cache._ID + " =?", new String[]{Command.getCommandCacheId(vehicleId, type)},
                null);
        Command command = null;
        if (cursor != null && (cursor.getCount() != 0)) {
            cursor.moveToFirst();
            String json = cursor.getString(cursor.getColumnIndex(Cache.VALUE));
            command = AppSettings.getGson().fromJson(json, Command.class);
        }
        if (cursor != null) {
            cursor.close();
        }
        return command;
    }

    /**
     * Unlike the sibling helpers, this returns an empty map rather than null when no row is
     * cached.
     */
    public static Map<Integer, ServerContact> getServerContactsFromCache(ContentResolver cr, int targetID) {
        Cursor cursor = cr.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, Cache.PROJECTION,
                Cache._ID + " =?",
                new String[]{ServerContact.getServerContactsCacheId(targetID)}, null);
        // Filled by contact id; a later contact with the same id overwrites an earlier one.
        Map<Integer, ServerContact> result = new HashMap<>();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            String json = cursor.getString(cursor.getColumnIndex(Cache.VALUE));
            Type listType = new TypeToken<List<ServerContact>>(){}.getType();
            List<ServerContact> scs = AppSettings.getGson().fromJson(json, listType);
            for (ServerContact i : scs) {
                result.put(i.getId(), i);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns null when no access list is cached for the target; otherwise the cursor is closed
     * and then the JSON list of friends is parsed.
     */
    public static List<Friend> getAccessListFromCache(ContentResolver cr, int targetID) {
        List<Friend> list = null;
        Cursor cursor = cr.query(NikaProvider.CACHE_CONTENT_ID_URI_BASE, Cache.PROJECTION,
                Cache._ID + " =?",
                new String[]{Friend.getAccessCacheId(targetID)}, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            String json = cursor.getString(cursor.getColumnIndex(Cache.VALUE));
            if (cursor != null) {
                cursor.close();
            }
            Type listType = new TypeToken<List<Friend>>(){}.getType();
            list = AppSettings.getGson().fromJson(json, listType);
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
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
