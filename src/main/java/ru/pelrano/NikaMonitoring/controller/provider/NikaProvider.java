/*
 * Exposes the app's SQLite tables (vehicles, logs, notifications, commands, friends, geozones,
 * cache, account data) to the rest of the app through a content provider. Every call first turns
 * its URI into an integer code with a lazily built UriMatcher; lazily built maps then give that
 * code's table, column whitelist and default sort order. Three query codes skip those maps and run
 * hand-written SQL that builds sectioned friend and vehicle lists and a log list joined with
 * operator names. Other queries go through SQLiteQueryBuilder, and item URIs add an _id filter
 * taken from the last path segment. Inserts replace rows on conflict and deletes filter by
 * selection, and both notify observers so registered cursors reload.
 */
package ru.pelrano.NikaMonitoring.controller.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.HashMap;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.util.Account;

/**
 * URIs handed out by insert are built from the public constants below, and those URIs are what
 * this class notifies; a caller can watch them or their collection URI.
 */
public class NikaProvider extends ContentProvider {
    /**
     * Every path is registered under this authority in getUriMatcher, so a URI with any other
     * authority gets NO_MATCH and is rejected with IllegalArgumentException.
     */
    public static final String AUTHORITY = "ru.pelrano.NikaMonitoring.apis.NikaProvider";
    public static final String CONTENT = "content://";

    public static final Uri BASE_CONTENT_URI = Uri.parse(CONTENT + AUTHORITY);
    public static final Uri VEHICLE_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/vehicles");
    public static final Uri VEHICLE_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/vehicles/");
    public static final Uri VEHICLES_WITH_SECTIONS_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/section_vehicles");
    public static final Uri LOG_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/logs");
    public static final Uri LOG_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/logs");
    public static final Uri NOTIFICATION_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/notifications");
    public static final Uri NOTIFICATION_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/notifications/");
    public static final Uri COMMAND_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/commands");
    public static final Uri COMMAND_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/commands/");
    public static final Uri FRIEND_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/friends");
    public static final Uri FRIEND_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/friends");
    /**
     * SECTION_FRIENDS_PATH is declared further down, but as a compile-time constant string it is
     * inlined here, so this URI never holds "null".
     */
    public static final Uri FRIENDS_WITH_SECTIONS_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/" + NikaProvider.SECTION_FRIENDS_PATH);
    public static final Uri GEOZONES_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/geozones");
    public static final Uri GEOZONES_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/geozones/");
    public static final Uri CACHE_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/cache");
    public static final Uri CACHE_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/cache/");
    public static final Uri LEFT_SLIDE_MENU_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/leftslideitemmenu/");
    public static final Uri ACCOUNT_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/account_data");

    /**
     * Match codes returned by the UriMatcher; each collection code pairs with an item code, and
     * the codes only need to differ from each other and from UriMatcher.NO_MATCH (-1).
     */
    private static final int VEHICLES = 1;
    private static final int VEHICLE_ID = 2;
    private static final int SECTION_VEHICLES = 3;
    private static final int LOGS = 5;
    private static final int LOG_ID = 6;
    private static final int NOTIFICATIONS = 7;
    private static final int NOTIFICATION_ID = 8;
    private static final int COMMANDS = 9;
    private static final int COMMAND_ID = 10;
    private static final int FRIENDS = 11;
    private static final int FRIEND_ID = 12;
    private static final String SECTION_FRIENDS_PATH = "section_friends";
    private static final int SECTION_FRIENDS = 13;
    private static final int GEOZONES = 14;
    private static final int GEOZONES_ID = 15;
    private static final int CACHE = 16;
    private static final int CACHE_ID = 17;
    /**
     * ACCOUNT_DATA is registered for both "account_data" and "account_data/#", so the id in the
     * second form selects nothing by itself.
     */
    private static final int ACCOUNT_DATA = 18;

    /**
     * Built on first use by getUriMatcher and then reused for the provider's lifetime.
     */
    private UriMatcher mUriMatcher;
    /**
     * Set in onCreate; every query, insert and delete opens its database through it, so none of
     * them may run before onCreate.
     */
    private DatabaseHelper mHelper;
    /**
     * Per match code, a map from each allowed column name to itself, handed to SQLiteQueryBuilder
     * as a whitelist.
     */
    private HashMap<Integer, HashMap<String, String>> mProjections;
    /**
     * Tables used by query; mTables below is used by delete, and the two currently hold the same
     * entries.
     */
    private HashMap<Integer, String> mQueryTables;
    private HashMap<Integer, String> mTables;
    /**
     * Default ORDER BY per code, used only when the caller passes a null or empty sort order.
     */
    private HashMap<Integer, String> mSortOrders;

    @Override
    public boolean onCreate() {
        // Only a shared helper is obtained here; returning true reports a successful start.
        mHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // getPath throws IllegalArgumentException for unknown URIs, so the switch only ever sees
        // registered codes.
        int path = getPath(uri);
        Cursor cursor = null;
        switch (path) {
            // The three raw-SQL cases return at once and set their own fixed notification URIs, so
            // the registration at the end of this method is skipped for them; they also ignore the
            // caller's projection and sort order, and the friends and logs cases ignore the
            // selection too.
            case SECTION_FRIENDS:
                return getSectionFriendsCursor();
            case SECTION_VEHICLES:
                return getSectionVehiclesCursor(selection, selectionArgs);
            case LOGS:
                return getTrackerLogCursor();
            default:
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                // With a projection map set, requested columns missing from the map make the
                // builder throw IllegalArgumentException, and a null projection selects every
                // mapped column.
                builder.setProjectionMap(getProjections().get(path));
                builder.setTables(getQueryTables().get(path));
                // For example a notifications query with no sort order gets "date DESC"; codes
                // without an entry, such as CACHE, get null and so no ORDER BY.
                sortOrder = TextUtils.isEmpty(sortOrder) ? getSortOrders().get(path) : sortOrder;
                switch (path) {
                    case COMMAND_ID:
                    case FRIEND_ID:
                    case GEOZONES_ID:
                    case LOG_ID:
                    case NOTIFICATION_ID:
                    case VEHICLE_ID:
                    case CACHE_ID:
                        // The id column name is read through the projection map, so it is only
                        // found when the table's projection contains BaseColumns._ID.
                        builder.appendWhere(getProjections().get(path).get(BaseColumns._ID) + "=?");
                        // The id goes first because the builder puts the appended condition ahead
                        // of the caller's selection; for ".../commands/12" with selection
                        // "status=?" and args {"ok"} the args become {"12", "ok"}. An empty array
                        // replaces null so the fallback branch of appendSelectionArgs never reads
                        // the length of null.
                        selectionArgs = appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs == null ? new String[0] : selectionArgs);
                }
                SQLiteDatabase database = mHelper.getReadableDatabase();
                cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }

        // Registering the requested URI lets the cursor reload when this URI or one below it is
        // notified, which covers insert's item URIs for collection queries.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // getType uses the matcher directly, so the two section codes and ACCOUNT_DATA, which have
        // no MIME type, fall to the default and throw.
        int code = getUriMatcher().match(uri);

        switch (code) {
            case VEHICLES:
                return "vnd.android.cursor.dir/vnd.NikaMonitoring.vehicle";
            case VEHICLE_ID:
                return "vnd.android.cursor.item/vnd.NikaMonitoring.vehicle";
            case LOGS:
                return "vnd.android.cursor.dir/vnd.NikaMonitoring.log";
            case LOG_ID:
                return "vnd.android.cursor.item/vnd.NikaMonitoring.log";
            case NOTIFICATIONS:
                return "vnd.android.cursor.dir/vnd.NikaMonitoring.notification";
            case NOTIFICATION_ID:
                return "vnd.android.cursor.item/vnd.NikaMonitoring.notification";
            case COMMANDS:
                return "vnd.android.cursor.dir/vnd.NikaMonitoring.command";
            case COMMAND_ID:
                return "vnd.android.cursor.item/vnd.NikaMonitoring.command";
            case FRIENDS:
                return "vnd.android.cursor.dir/vnd.NikaMonitoring.friend";
            case FRIEND_ID:
                return "vnd.android.cursor.item/vnd.NikaMonitoring.friend";
            case GEOZONES:
                return "vnd.android.cursor.dir/vnd.NikaMonitoring.geozone";
            case GEOZONES_ID:
                return "vnd.android.cursor.item/vnd.NikaMonitoring.geozone";
            case CACHE:
                return "vnd.android.cursor.dir/vnd.NikaMonitoring.cache";
            case CACHE_ID:
                return "vnd.android.cursor.item/vnd.NikaMonitoring.cache";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null values are rejected before the database is opened or the URI is matched.
        if (values == null) {
            throw new IllegalArgumentException("ContentValues is null");
        }
        Uri resultUri;
        long id;
        // The writable database is opened before the URI is checked, so an unknown URI still opens
        // it and then throws.
        SQLiteDatabase database = mHelper.getWritableDatabase();

        int code = getUriMatcher().match(uri);
        switch (code) {
            case VEHICLES:
                // Every insert case except logs requires a signed-in account and throws
                // IllegalStateException otherwise.
                if (!Account.isSignIn())
                    throw new IllegalStateException("Application not authorized");
                // A missing "vehicles" key is filled with an empty string, so every inserted
                // vehicle row carries a value for that column.
                if (!values.containsKey("vehicles")) {
                    values.put("vehicles", "");
                }
                // CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts the
                // new one; the returned row id, or -1 if the insert fails, is appended to the URI
                // as it is.
                id = database.insertWithOnConflict("vehicles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = ContentUris.withAppendedId(VEHICLE_CONTENT_ID_URI_BASE, id);
                break;
            case LOGS:
                id = database.insertWithOnConflict("logs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = ContentUris.withAppendedId(LOG_CONTENT_ID_URI_BASE, id);
                break;
            case NOTIFICATIONS:
                if (!Account.isSignIn())
                    throw new IllegalStateException("Application not authorized");
                id = database.insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = ContentUris.withAppendedId(NOTIFICATION_CONTENT_ID_URI_BASE, id);
                break;
            case COMMANDS:
                if (!Account.isSignIn())
                    throw new IllegalStateException("Application not authorized");
                id = database.insertWithOnConflict("commands", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = ContentUris.withAppendedId(COMMAND_CONTENT_ID_URI_BASE, id);
                break;
            case FRIENDS:
                if (!Account.isSignIn())
                    throw new IllegalStateException("Application not authorized");
                id = database.insertWithOnConflict("friends", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = ContentUris.withAppendedId(FRIEND_CONTENT_ID_URI_BASE, id);
                break;
            case GEOZONES: {
                if (!Account.isSignIn())
                    throw new IllegalStateException("Application not authorized");
                id = database.insertWithOnConflict("geozones", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = ContentUris.withAppendedId(GEOZONES_CONTENT_ID_URI_BASE, id);
                break;
            }
            case CACHE: {
                if (!Account.isSignIn())
                    throw new IllegalStateException("Application not authorized");
                id = database.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = ContentUris.withAppendedId(CACHE_CONTENT_ID_URI_BASE, id);
                break;
            }
            // Both "account_data" and "account_data/#" arrive here, and either one inserts a row
            // into the account_data table.
            case ACCOUNT_DATA: {
                if (!Account.isSignIn())
                    throw new IllegalStateException("Application not authorized");

                id = database.insertWithOnConflict("account_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                resultUri = ContentUris.withAppendedId(ACCOUNT_URI_BASE, id);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The new row's URI is notified; cursors registered on the collection URI hear it because
        // they also observe descendant URIs.
        getContext().getContentResolver().notifyChange(resultUri, null);
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase database = mHelper.getWritableDatabase();
        // Unknown URIs throw here, before any row is touched.
        int path = getPath(uri);
        switch (path) {
            case COMMAND_ID:
            case FRIEND_ID:
            case GEOZONES_ID:
            case LOG_ID:
            case NOTIFICATION_ID:
            case VEHICLE_ID:
            case CACHE_ID:
                // concatenateWhere wraps both parts as "(selection) AND (_id=?)", so here the id
                // is appended last: deleting ".../friends/3" with "type=?" and {"a"} gives args
                // {"a", "3"}; a null selection leaves just "_id=?".
                selection = DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?");
                selectionArgs = appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        // An "account_data/#" URI is not in the id list above, so its id is ignored and the
        // caller's selection alone decides which rows go.
        count = database.delete(getTables().get(path), selection, selectionArgs);

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update is rejected, so rows change only through insert, which replaces clashing
        // rows, and delete.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /**
     * "#" in a pattern matches only a numeric segment, so ".../vehicles/abc" gets NO_MATCH and is
     * rejected by getPath.
     */
    private UriMatcher getUriMatcher() {
        if (mUriMatcher == null) {
            // NO_MATCH as the root code makes unregistered paths return -1 instead of a valid
            // code.
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            matcher.addURI(AUTHORITY, "vehicles", VEHICLES);
            matcher.addURI(AUTHORITY, "vehicles/#", VEHICLE_ID);
            matcher.addURI(AUTHORITY, "section_vehicles", SECTION_VEHICLES);
            matcher.addURI(AUTHORITY, "logs", LOGS);
            matcher.addURI(AUTHORITY, "logs/#", LOG_ID);
            matcher.addURI(AUTHORITY, "notifications", NOTIFICATIONS);
            matcher.addURI(AUTHORITY, "notifications/#", NOTIFICATION_ID);
            matcher.addURI(AUTHORITY, "commands", COMMANDS);
            matcher.addURI(AUTHORITY, "commands/#", COMMAND_ID);
            matcher.addURI(AUTHORITY, "friends", FRIENDS);
            matcher.addURI(AUTHORITY, "friends/#", FRIEND_ID);
            matcher.addURI(AUTHORITY, SECTION_FRIENDS_PATH, SECTION_FRIENDS);
            matcher.addURI(AUTHORITY, "geozones", GEOZONES);
            matcher.addURI(AUTHORITY, "geozones/#", GEOZONES_ID);
            matcher.addURI(AUTHORITY, "cache", CACHE);
            matcher.addURI(AUTHORITY, "cache/#", CACHE_ID);
            matcher.addURI(AUTHORITY, "account_data", ACCOUNT_DATA);
            matcher.addURI(AUTHORITY, "account_data/#", ACCOUNT_DATA);
            mUriMatcher = matcher;
        }
        return mUriMatcher;
    }

    /**
     * The collection and item codes of one table share the same map object, and each column maps
     * to itself, so the map limits which columns may be named without renaming them.
     */
    private synchronized HashMap<Integer, HashMap<String, String>> getProjections() {
        if (mProjections == null) {
            mProjections = new HashMap<>();

            HashMap<String, String> itemVehicles = new HashMap<>();
            for (String it : DatabaseHelper.VEHICLES_PROJECTION)
                itemVehicles.put(it, it);

            HashMap<String, String> itemLogs = new HashMap<>();
            for (String it : DatabaseHelper.LOGS_PROJECTION)
                itemLogs.put(it, it);

            HashMap<String, String> itemNotfications = new HashMap<>();
            for (String it : DatabaseHelper.NOTIFICATION_PROJECTION)
                itemNotfications.put(it, it);

            HashMap<String, String> itemCommands = new HashMap<>();
            for (String it : DatabaseHelper.COMMANDS_PROJECTION)
                itemCommands.put(it, it);

            HashMap<String, String> itemFriends = new HashMap<>();
            for (String it : DatabaseHelper.FRIEND_PROJECTION)
                itemFriends.put(it, it);

            HashMap<String, String> itemGeozones = new HashMap<>();
            for (String it : DatabaseHelper.GEOZONES_PROJECTION)
                itemGeozones.put(it, it);

            HashMap<String, String> itemCache = new HashMap<>();
            for (String it : DatabaseHelper.CACHE_PROJECTION)
                itemCache.put(it, it);

            HashMap<String, String> itemAccountData = new HashMap<>();
            for (String it : DatabaseHelper.ACCOUNT_DATA_PROJECTION)
                itemAccountData.put(it, it);

            mProjections.put(VEHICLES, itemVehicles);
            mProjections.put(VEHICLE_ID, itemVehicles);

            mProjections.put(LOGS, itemLogs);
            mProjections.put(LOG_ID, itemLogs);

            mProjections.put(NOTIFICATIONS, itemNotfications);
            mProjections.put(NOTIFICATION_ID, itemNotfications);

            mProjections.put(COMMANDS, itemCommands);
            mProjections.put(COMMAND_ID, itemCommands);

            mProjections.put(FRIENDS, itemFriends);
            mProjections.put(FRIEND_ID, itemFriends);

            mProjections.put(GEOZONES, itemGeozones);
            mProjections.put(GEOZONES_ID, itemGeozones);

            mProjections.put(CACHE, itemCache);
            mProjections.put(CACHE_ID, itemCache);

            // ACCOUNT_DATA needs a single entry because both of its URI forms share that code.
            mProjections.put(ACCOUNT_DATA, itemAccountData);
        }
        return mProjections;
    }

    /**
     * LOGS is listed here but never reached by query, which serves that code from
     * getTrackerLogCursor.
     */
    private synchronized HashMap<Integer, String> getQueryTables() {
        if (mQueryTables == null) {
            mQueryTables = new HashMap<>();

            mQueryTables.put(VEHICLES, "vehicles");
            mQueryTables.put(VEHICLE_ID, "vehicles");

            mQueryTables.put(LOGS, "logs");
            mQueryTables.put(LOG_ID, "logs");

            mQueryTables.put(NOTIFICATIONS, "notifications");
            mQueryTables.put(NOTIFICATION_ID, "notifications");

            mQueryTables.put(COMMANDS, "commands");
            mQueryTables.put(COMMAND_ID, "commands");

            mQueryTables.put(FRIENDS, "friends");
            mQueryTables.put(FRIEND_ID, "friends");

            mQueryTables.put(GEOZONES, "geozones");
            mQueryTables.put(GEOZONES_ID, "geozones");

            mQueryTables.put(CACHE, "cache");
            mQueryTables.put(CACHE_ID, "cache");

            mQueryTables.put(ACCOUNT_DATA, "account_data");
        }
        return mQueryTables;
    }

    /**
     * Used only by delete; codes without an entry, such as the two section codes, give a null
     * table name.
     */
    private synchronized HashMap<Integer, String> getTables() {
        if (mTables == null) {
            mTables = new HashMap<>();

            mTables.put(VEHICLES, "vehicles");
            mTables.put(VEHICLE_ID, "vehicles");

            mTables.put(LOGS, "logs");
            mTables.put(LOG_ID, "logs");

            mTables.put(NOTIFICATIONS, "notifications");
            mTables.put(NOTIFICATION_ID, "notifications");

            mTables.put(COMMANDS, "commands");
            mTables.put(COMMAND_ID, "commands");

            mTables.put(FRIENDS, "friends");
            mTables.put(FRIEND_ID, "friends");

            mTables.put(GEOZONES, "geozones");
            mTables.put(GEOZONES_ID, "geozones");

            mTables.put(CACHE, "cache");
            mTables.put(CACHE_ID, "cache");

            mTables.put(ACCOUNT_DATA, "account_data");

        }
        return mTables;
    }

    /**
     * CACHE has no entry, so cache queries come back in table order unless the caller sorts.
     */
    private synchronized HashMap<Integer, String> getSortOrders() {
        if (mSortOrders == null) {
            mSortOrders = new HashMap<>();

            mSortOrders.put(VEHICLES, "is_current_user");
            mSortOrders.put(VEHICLE_ID, "is_current_user");

            mSortOrders.put(LOGS, "date DESC");
            mSortOrders.put(LOG_ID, "date DESC");

            mSortOrders.put(NOTIFICATIONS, "date DESC");
            mSortOrders.put(NOTIFICATION_ID, "date DESC");

            mSortOrders.put(COMMANDS, "result_date DESC");
            mSortOrders.put(COMMAND_ID, "result_date DESC");

            mSortOrders.put(GEOZONES, "name ASC");
            mSortOrders.put(GEOZONES_ID, "name ASC");

            // COLLATE LOCALIZED is Android's SQLite collation that orders text by the current
            // locale's rules.
            mSortOrders.put(FRIENDS, "name COLLATE LOCALIZED ASC");
            mSortOrders.put(FRIEND_ID, "name COLLATE LOCALIZED ASC");

            mSortOrders.put(ACCOUNT_DATA, "account_data");
        }

        return mSortOrders;
    }

    /**
     * Turns the matcher's NO_MATCH into an IllegalArgumentException so callers can trust the
     * returned code.
     */
    private int getPath(Uri uri) {
        int path = getUriMatcher().match(uri);
        if (path == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return path;
    }

    /**
     * The first half yields one header row per friend type (item_type 0) and the second every
     * friend (item_type 1); ordering by type, item_type and name puts each header before its
     * friends. With types A (two friends) and B (one friend) the cursor holds five rows: A header,
     * A friends, B header, B friend. The differing item_type keeps UNION from merging a header
     * with a friend row.
     */
    private Cursor getSectionFriendsCursor() {
        SQLiteDatabase database = mHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from (\n" +
                "    select *, 0 as item_type from friends group by type\n" +
                "union\n" +
                "    select *, 1 as item_type from friends\n" +
                ") order by type, item_type, name", null);
        // Registered on the friends collection URI, so inserts and deletes of friends reload this
        // list.
        cursor.setNotificationUri(getContext().getContentResolver(), FRIEND_CONTENT_URI);
        return cursor;
    }

    /**
     * The left outer join keeps logs whose operator_id matches no friend, giving null
     * operator_name and operator_login for them.
     */
    private Cursor getTrackerLogCursor() {
        SQLiteDatabase database = mHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select l.*, f.NAME as operator_name, f.LOGIN as operator_login " +
                "from logs l  left outer join friends f on f._id = l.operator_id order by date DESC", null);
        cursor.setNotificationUri(getContext().getContentResolver(), LOG_CONTENT_URI);
        return cursor;
    }

    /**
     * Each row carries type ('_item' or '__section'), section_name, sort_high, sort and id_group
     * before the vehicle columns. sort_high is -1 for the current user's vehicle, 0 for grouped
     * vehicles and group headers, and 1 for ungrouped vehicles and the "others" header. Within a
     * level rows sort by group name and then vehicle name, and header rows have a null name, which
     * SQLite sorts first in ascending order, so each header precedes its vehicles. A current-user
     * vehicle that belongs to a group is listed both at the top and in its group.
     */
    private Cursor getSectionVehiclesCursor(String selection, String[] selectionArgs) {
        // The localized label for the ungrouped section is escaped with sqlEscapeString before it
        // is pasted into the SQL.
        String othersName = getContext().getString(R.string.others);
        SQLiteDatabase database = mHelper.getReadableDatabase();
        // "1" is an always-true condition, so a missing selection still leaves valid SQL wherever
        // the selection text is pasted after WHERE or AND.
        if (selection == null || selection.isEmpty()) {
            selection = "1";
        }
        // The selection stands in five parts of the query, so its arguments are given five times
        String[] args = null;
        // With selectionArgs {"x"} the loop builds {"x","x","x","x","x"}; with null args the loop
        // never runs, args stays null and the query binds nothing.
        for (int i = 0; selectionArgs != null && i < 5; i++) {
            args = appendSelectionArgs(args, selectionArgs);
        }
        // Current user's vehicle first, then grouped vehicles with group section headers, then the "others" section
        Cursor cursor = database.rawQuery("SELECT * FROM (\n" +
                "SELECT '_item' as type , null as section_name , -1 as sort_high , null as sort , null as id_group , v.* FROM vehicles v WHERE v.is_current_user = 1 and " + selection +
                " UNION " +
                "SELECT '_item' as type , null as section_name , " +
                "case when vg._id is null then 1 else 0 end as sort_high , vg.name as sort , vg._id as id_group , v.* " +
                "FROM vehicles v " +
                "LEFT JOIN VehicleGroups_Vehicles vgv on v._id=vgv.vehicle_id " +
                "LEFT JOIN VehicleGroups vg on vgv.group_id=vg._id " +
                "WHERE " + selection + " AND (v._id <> " + Account.getVehicleId() + " or vgv.vehicle_id is not null)" +
                " UNION " +
                "SELECT '__section' as type , vg.name as section_name , 0 as sort_high , vg.name as sort , vg._id as id_group , v.* " +
                "FROM VehicleGroups vg LEFT OUTER JOIN vehicles v on 1=0 " +
                "WHERE exists (select * from VehicleGroups_Vehicles vgv where vgv.group_id = vg._id) AND " + selection +
                " UNION " +
                "SELECT '__section' as type , vg.name as section_name , 0 as sort_high , vg.name as sort , vg._id as id_group , v.* FROM VehicleGroups vg LEFT OUTER JOIN vehicles v on 1=0 " +
                "WHERE exists (select * from VehicleGroups_Vehicles vgv where vgv.group_id = vg._id) AND " + selection +
                " UNION " +
                "SELECT '__section' as type , " + DatabaseUtils.sqlEscapeString(othersName) + " as section_name , 1 as sort_high , null as sort , null as id_group , v.* " +
                "FROM VehicleGroups_Vehicles vgv LEFT OUTER JOIN vehicles v on 1=0 WHERE " + selection +
                ") order by sort_high, sort, name ASC",
                args);
        // Registered on the vehicles collection URI, so vehicle inserts and deletes through this
        // provider reload the sectioned list.
        cursor.setNotificationUri(getContext().getContentResolver(), VEHICLE_CONTENT_URI);
        return cursor;
    }

    /**
     * Concatenates two argument arrays in order, for example {"a"} and {"b","c"} give
     * {"a","b","c"}. From Honeycomb on the platform helper does this, and the fallback copies the
     * same way, returning newValues unchanged when originalValues is null or empty. In the
     * fallback, newValues must not be null when originalValues has entries, because its length is
     * read.
     */
    public String[] appendSelectionArgs(String originalValues[], String newValues[]) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return DatabaseUtils.appendSelectionArgs(originalValues, newValues);
        } else {
            if (originalValues == null || originalValues.length == 0) {
                return newValues;
            }
            String[] result = new String[originalValues.length + newValues.length];
            System.arraycopy(originalValues, 0, result, 0, originalValues.length);
            System.arraycopy(newValues, 0, result, originalValues.length, newValues.length);
            return result;
        }
    }

}
