/*
 * Exposes the app's SQLite tables (vehicles, logs, notifications, commands, friends, geozones,
 * cache) through a content provider whose URIs all sit under one authority. Each call turns the
 * URI into an integer code with a lazily built UriMatcher. That code selects the table, projection
 * map and default sort order from lazily built lookup maps. Plain and single-row URIs go through
 * SQLiteQueryBuilder, while the logs list and the two section URIs run hand-written SQL that joins
 * tables or adds header rows. Inserts and deletes notify observers of the affected URI, queries
 * register their cursor for those notifications, and update always throws.
 */
package ru.pelrano.NikaMonitoring;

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
import android.text.TextUtils;

import java.util.HashMap;

import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.models.Cache;
import ru.pelrano.NikaMonitoring.models.Command;
import ru.pelrano.NikaMonitoring.models.Friend;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.models.Notification;
import ru.pelrano.NikaMonitoring.models.TrackerLogEntry;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.util.Account;

public class NikaProvider extends ContentProvider {
	public static final String CONTENT = "content://";
	public static final String AUTHORITY = "ru.pelrano.NikaMonitoring.apis.NikaProvider";

	public static final Uri BASE_CONTENT_URI = Uri.parse(CONTENT + AUTHORITY);

	public static final Uri VEHICLE_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/vehicles");
	/**
	 * Base used with ContentUris.withAppendedId to build a single-row URI, such as vehicles/42,
	 * which the matcher maps to VEHICLE_ID.
	 */
	public static final Uri VEHICLE_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/vehicles/");
	/**
	 * Queried only through getSectionVehiclesCursor, which mixes group header rows with vehicle
	 * rows; getType, insert and the lookup maps have no entry for it.
	 */
	public static final Uri VEHICLES_WITH_SECTIONS_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/section_vehicles");

	public static final Uri LOG_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/logs");
	public static final Uri LOG_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/logs");

	public static final Uri NOTIFICATION_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/notifications");
	public static final Uri NOTIFICATION_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/notifications/");

	public static final Uri COMMAND_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/commands");
	public static final Uri COMMAND_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/commands/");

	public static final Uri FRIEND_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/friends");
	public static final Uri FRIEND_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/friends");
	public static final Uri FRIENDS_WITH_SECTIONS_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/section_friends");

	public static final Uri GEOZONES_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/geozones");
	public static final Uri GEOZONES_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/geozones/");

	public static final Uri CACHE_CONTENT_URI = Uri.parse(BASE_CONTENT_URI + "/cache");
	public static final Uri CACHE_CONTENT_ID_URI_BASE = Uri.parse(BASE_CONTENT_URI + "/cache/");

	/**
	 * Match codes returned by the UriMatcher and used as keys in every lookup map below; each list
	 * code is paired with an item code for the same table.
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
	private static final int SECTION_FRIENDS = 13;
	private static final int GEOZONES = 14;
	private static final int GEOZONES_ID = 15;
	private static final int CACHE = 16;
	private static final int CACHE_ID = 17;
	/**
	 * Shared by the matcher registration so the section_friends path is spelled in one place.
	 */
	private static final String SECTION_FRIENDS_PATH = "section_friends";

	/**
	 * Set in onCreate; every query, insert and delete opens its database through this helper.
	 */
	private DatabaseHelper mHelper;

	private UriMatcher mUriMatcher;

	/**
	 * Keyed by match code; each value maps a column name to itself, so SQLiteQueryBuilder accepts
	 * only the columns listed in the model's PROJECTION.
	 */
	private HashMap<Integer, HashMap<String, String>> mProjections;
	/**
	 * Table names used when reading; the same names as mTables, kept as a separate map.
	 */
	private HashMap<Integer, String> mQueryTables;
	private HashMap<Integer, String> mTables;
	/**
	 * Default ORDER BY clause per match code, used only when the caller passes no sort order.
	 */
	private HashMap<Integer, String> mSortOrders;

	@Override
	public boolean onCreate() {
		// Returning true tells the framework the provider loaded; the database itself is opened
		// lazily by the helper on the first query, insert or delete.
		mHelper = DatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		// getPath throws IllegalArgumentException for a URI no pattern matches, so every branch
		// below has a known code.
		int path = getPath(uri);
		// The logs list, section_vehicles and section_friends bypass the query builder; for the
		// logs list the caller's projection, selection and sort order are ignored.
		if (path == LOGS) {
			cursor = getTrackerLogCursor();
		} else if (path == SECTION_VEHICLES) {
			cursor = getSectionVehiclesCursor( selection, selectionArgs );
		} else if (path == SECTION_FRIENDS) {
			cursor = getSectionFriendsCursor();
		} else {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			// For list and item codes that share a table, the same projection map and table are
			// used, so only the WHERE clause tells them apart.
			qb.setProjectionMap(getProjections().get(path));
			qb.setTables(getQueryTables().get(path));

			// A caller-supplied sort order wins; cache has no default, so its queries run with no
			// ORDER BY unless one is given.
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = getSortOrders().get(path);
			}

			// If the query ends in a specific record number, we're
			// being asked for a specific record
			if ((path == VEHICLE_ID) || (path == NOTIFICATION_ID) || (path == LOG_ID) || (path == COMMAND_ID) || (path == FRIEND_ID) || (path == GEOZONES_ID) || (path == CACHE_ID)) {
				// The id condition is added before the caller's selection, so its argument must
				// come first: for vehicles/42 with selection "name=?" and args ["Bus"], the args
				// become ["42", "Bus"].
				qb.appendWhere(getProjections().get(path).get("_id") + "=?");
				selectionArgs = appendSelectionArgs(new String[] { uri.getLastPathSegment() }, selectionArgs == null ? new String[0] : selectionArgs);
			}

			SQLiteDatabase db = mHelper.getReadableDatabase();

			// Passing groupBy and having as null means a plain select on one table.
			cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

			if (cursor != null) {
				// Observers of the requested URI, or of any ancestor URI that notifies its
				// descendants, get onChange when insert or delete calls notifyChange.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// Section URIs are not listed here, so they fall to the default branch and raise an
		// exception.
		switch (getUriMatcher().match(uri)) {
		case VEHICLES:
			type = "vnd.android.cursor.dir/vnd.NikaMonitoring.vehicle";
			break;
		case VEHICLE_ID:
			type = "vnd.android.cursor.item/vnd.NikaMonitoring.vehicle";
			break;
		case LOGS:
			type = "vnd.android.cursor.dir/vnd.NikaMonitoring.log";
			break;
		case LOG_ID:
			type = "vnd.android.cursor.item/vnd.NikaMonitoring.log";
			break;
		case NOTIFICATIONS:
			type = "vnd.android.cursor.dir/vnd.NikaMonitoring.notification";
			break;
		case NOTIFICATION_ID:
			type = "vnd.android.cursor.item/vnd.NikaMonitoring.notification";
			break;
		case COMMANDS:
			type = "vnd.android.cursor.dir/vnd.NikaMonitoring.command";
			break;
		case COMMAND_ID:
			type = "vnd.android.cursor.item/vnd.NikaMonitoring.command";
			break;
		case FRIENDS:
			type = "vnd.android.cursor.dir/vnd.NikaMonitoring.friend";
			break;
		case FRIEND_ID:
			type = "vnd.android.cursor.item/vnd.NikaMonitoring.friend";
			break;
		case GEOZONES:
			type = "vnd.android.cursor.dir/vnd.NikaMonitoring.geozone";
			break;
		case GEOZONES_ID:
			type = "vnd.android.cursor.item/vnd.NikaMonitoring.geozone";
			break;
		case CACHE:
			type = "vnd.android.cursor.dir/vnd.NikaMonitoring.cache";
			break;
		case CACHE_ID:
			type = "vnd.android.cursor.item/vnd.NikaMonitoring.cache";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Checked first, so a null values object fails before any database is opened.
		if (values == null) {
			throw new IllegalArgumentException("ContentValues is null");
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long id;
		Uri noteUri;
		switch (getUriMatcher().match(uri)) {
		case VEHICLES:
			// Every table except logs requires a signed-in account; the logs insert below runs
			// without this check.
			if (!Account.isSignIn()) throw new IllegalStateException("Application not authorized");
			// Fills in an empty name when the caller supplied none, so the vehicle row has a name
			// value to sort on in both the default order and the section query.
			if (!values.containsKey("name"))
				values.put("name", "");
			// CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and inserts
			// the new one, so re-inserting a vehicle with an existing _id overwrites it; the
			// returned row id becomes the last segment of the result URI.
			id = db.insertWithOnConflict("vehicles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			noteUri = ContentUris.withAppendedId(VEHICLE_CONTENT_ID_URI_BASE, id);
			break;
		case LOGS:
			id = db.insertWithOnConflict("logs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			noteUri = ContentUris.withAppendedId(LOG_CONTENT_ID_URI_BASE, id);
			break;
		case NOTIFICATIONS:
			if (!Account.isSignIn()) throw new IllegalStateException("Application not authorized");
			id = db.insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			noteUri = ContentUris.withAppendedId(NOTIFICATION_CONTENT_ID_URI_BASE, id);
			break;
		case COMMANDS:
			if (!Account.isSignIn()) throw new IllegalStateException("Application not authorized");
			id = db.insertWithOnConflict("commands", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			noteUri = ContentUris.withAppendedId(COMMAND_CONTENT_ID_URI_BASE, id);
			break;
		case FRIENDS:
			if (!Account.isSignIn()) throw new IllegalStateException("Application not authorized");
			id = db.insertWithOnConflict("friends", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			noteUri = ContentUris.withAppendedId(FRIEND_CONTENT_ID_URI_BASE, id);
			break;
		case GEOZONES:
			if (!Account.isSignIn()) throw new IllegalStateException("Application not authorized");
			id = db.insertWithOnConflict("geozones", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			noteUri = ContentUris.withAppendedId(GEOZONES_CONTENT_ID_URI_BASE, id);
			break;
		case CACHE:
			if (!Account.isSignIn()) throw new IllegalStateException("Application not authorized");
			id = db.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE); 
			noteUri = ContentUris.withAppendedId(CACHE_CONTENT_ID_URI_BASE, id);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies on the new row's URI; observers registered on the list URI with descendant
		// notification also hear it.
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count;
		int path = getPath(uri);
		// For item URIs the id condition is added after the caller's where, so the id goes at the
		// end of the args: where "type=?" with args ["x"] on friends/7 gives "(type=?) AND
		// (_id=?)" with ["x", "7"].
		if ((path == VEHICLE_ID) || (path == NOTIFICATION_ID) || (path == LOG_ID) || (path == COMMAND_ID) || (path == FRIEND_ID) || (path == GEOZONES_ID) || (path == CACHE_ID)) {
			where = DatabaseUtils.concatenateWhere(where, "_id=?");
			whereArgs = appendSelectionArgs(whereArgs, new String[] { uri.getLastPathSegment() });
		}
		// On a list URI with a null where, SQLiteDatabase.delete removes every row in the table.
		count = db.delete(getTables().get(path), where, whereArgs);
		// Notifies the URI as given, not each deleted row's URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update request fails, whatever the URI; rows change only by insert with replace or
		// by delete.
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}


	private UriMatcher getUriMatcher() {
		// Built once on first use and then reused; "#" patterns match only a numeric last segment,
		// so "vehicles/abc" gives NO_MATCH.
		if (mUriMatcher == null) {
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

			mUriMatcher = matcher;
		}
		return mUriMatcher;
	}


	/**
	 * Built once and shared by all later calls; synchronized so two threads can't both build it.
	 */
	private synchronized HashMap<Integer, HashMap<String, String>> getProjections() {
		if (mProjections == null) {
			mProjections = new HashMap<Integer, HashMap<String, String>>();

			// Each model class lists its columns in PROJECTION, and every column maps to itself.
			HashMap<String, String> veics = new HashMap<String, String>();
			for (String column : Vehicle.PROJECTION)
				veics.put(column, column);

			HashMap<String, String> logs = new HashMap<String, String>();
			for (String column : TrackerLogEntry.PROJECTION)
				logs.put(column, column);
				
			HashMap<String, String> notification = new HashMap<String, String>();
			for (String column : Notification.PROJECTION)
				notification.put(column, column);

			HashMap<String, String> command = new HashMap<String, String>();
			for (String column : Command.PROJECTION)
				command.put(column, column);

			HashMap<String, String> friend = new HashMap<String, String>();
			for (String column : Friend.PROJECTION)
				friend.put(column, column);

			HashMap<String, String> geozone = new HashMap<String, String>();
			for (String column : Geozone.PROJECTION)
				geozone.put(column, column);

			HashMap<String, String> cache = new HashMap<String, String>();
			for (String column : Cache.PROJECTION)
				cache.put(column, column);

			// List and item codes share one map instance per table.
			mProjections.put(VEHICLES, veics);
			mProjections.put(VEHICLE_ID, veics);
			mProjections.put(LOGS, logs);
			mProjections.put(LOG_ID, logs);
			mProjections.put(NOTIFICATIONS, notification);
			mProjections.put(NOTIFICATION_ID, notification);
			mProjections.put(COMMANDS, command);
			mProjections.put(COMMAND_ID, command);
			mProjections.put(FRIENDS, friend);
			mProjections.put(FRIEND_ID, friend);
			mProjections.put(GEOZONES, geozone);
			mProjections.put(GEOZONES_ID, geozone);
			mProjections.put(CACHE, cache);
			mProjections.put(CACHE_ID, cache);
		}
		return mProjections;
	}
	
	/**
	 * Read by query; the section and logs-list codes have no entry because those paths never reach
	 * the query builder.
	 */
	private synchronized HashMap<Integer, String> getQueryTables() {
		if (mQueryTables == null) {
			mQueryTables = new HashMap<Integer, String>();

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
		}
		return mQueryTables;
	}

	/**
	 * Read by delete; the section codes have no entry here.
	 */
	private synchronized HashMap<Integer, String> getTables() {
		if (mTables == null) {
			mTables = new HashMap<Integer, String>();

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
		}
		return mTables;
	}

	private synchronized HashMap<Integer, String> getSortOrders() {
		if (mSortOrders == null) {
			mSortOrders = new HashMap<Integer, String>();

			// COLLATE LOCALIZED sorts names by the device locale, unlike the plain name ASC used
			// for geozones.
			mSortOrders.put(VEHICLES, "name COLLATE LOCALIZED ASC");
			mSortOrders.put(VEHICLE_ID, "name COLLATE LOCALIZED ASC");

			mSortOrders.put(LOGS, "date DESC");
			mSortOrders.put(LOG_ID, "date DESC");

			mSortOrders.put(NOTIFICATIONS, "date DESC");
			mSortOrders.put(NOTIFICATION_ID, "date DESC");

			mSortOrders.put(COMMANDS, "result_date DESC");
			mSortOrders.put(COMMAND_ID, "result_date DESC");

			mSortOrders.put(GEOZONES, "name ASC");
			mSortOrders.put(GEOZONES_ID, "name ASC");

			mSortOrders.put(FRIENDS, "name COLLATE LOCALIZED ASC");
			mSortOrders.put(FRIEND_ID, "name COLLATE LOCALIZED ASC");
		}
		return mSortOrders;
	}

	/**
	 * Turns NO_MATCH into IllegalArgumentException so callers can index the lookup maps with a
	 * matched code.
	 */
	private int getPath(Uri uri) {
		int path = getUriMatcher().match(uri);
		if (path == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return path;
	}



	private Cursor getSectionFriendsCursor() {
		SQLiteDatabase db = mHelper.getReadableDatabase();

		// Unions one header row per friend type (item_type 0, column values taken from one friend
		// of that type) with every friend row (item_type 1), then orders by type, header before
		// items, and name.
		String from = "select * from ("
				+ "\n"
				+ "    select *, 0 as item_type from friends group by type"
				+ "\n"
				+ "union"
				+ "\n"
				+ "    select *, 1 as item_type from friends"
				+ "\n" + ") order by type, item_type, name";

		Cursor cursor = db.rawQuery(from, null );
		// Registered on the friends list URI, so inserts and deletes on friends refresh this
		// sectioned view.
		cursor.setNotificationUri( getContext().getContentResolver(), FRIEND_CONTENT_URI );

		return cursor;
	}

	private Cursor getTrackerLogCursor() {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// The left outer join keeps log rows with no matching friend, in which case operator_name
		// and operator_login are null.
		String from = "select l.*, f.NAME as operator_name, f.LOGIN as operator_login from " 
				+ "logs l  left outer join friends f on f._id = l.operator_id order by date DESC";
		Cursor cursor = db.rawQuery(from, null);
		// Notifications on the logs URI refresh the cursor, but changes to friends do not.
		cursor.setNotificationUri( getContext().getContentResolver(), LOG_CONTENT_URI );
		return cursor;
	}

	private Cursor getSectionVehiclesCursor( String selection, String[] selectionArgs ) {
		// Localized title of the section that gathers vehicles belonging to no group.
		String _others = this.getContext().getString(R.string.others);
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// An empty selection becomes the always-true expression 1, and any args are dropped
		// because there are no placeholders left to bind.
		if (selection == null || selection.isEmpty()) {
			selection = "1";
			selectionArgs = null;
		}
		// the selection has to be a single expression on its own as well as in parentheses
		db.compileStatement("SELECT 1 FROM vehicles v LEFT JOIN VehicleGroups_Vehicles vgv on v._id=vgv.vehicle_id LEFT JOIN VehicleGroups vg on vgv.group_id=vg._id WHERE " + selection).close();
		// Compiling a test statement first makes a malformed selection throw before it is pasted
		// into the larger query; the parentheses keep an OR in the selection from escaping the AND
		// clauses it is joined to.
		selection = "(" + selection + ")";
		// Four parts: the account's own vehicle first (sort_high -1); vehicles with their group
		// name, ungrouped ones getting sort_high 1, and the account's vehicle repeated only if it
		// has a group; one header row per group that has members (sort_high 0); and one others
		// header (sort_high 1). Header rows carry null vehicle columns, so the selection is
		// evaluated on nulls there, and UNION removes duplicate rows.
		String from = "SELECT * FROM ("
			+ "\n"
			+ "SELECT '_item' as type , null as section_name , -1 sort_high , null as sort , v.* FROM vehicles v WHERE v._id = " + Account.getVehicleId()  
			+ " and " + selection
			+ " UNION SELECT '_item' as type , null as section_name , case when vg._id is null then 1 else 0 end as sort_high , vg.name as sort , v.* FROM vehicles v LEFT JOIN VehicleGroups_Vehicles vgv on v._id=vgv.vehicle_id LEFT JOIN VehicleGroups vg on vgv.group_id=vg._id WHERE " + selection + " AND (v._id <> " + Account.getVehicleId() + " or vgv.vehicle_id is not null)"
			+ " UNION SELECT '__section' as type , vg.name as section_name ,0 as sort_high , vg.name as sort , v.* FROM VehicleGroups vg LEFT OUTER JOIN vehicles v on 1=0 WHERE exists (select * from VehicleGroups_Vehicles vgv where vgv.group_id = vg._id) AND " + selection
			+ " UNION SELECT '__section' as type , " + DatabaseUtils.sqlEscapeString(_others) + " as section_name ,1 as sort_high , null as sort , v.* FROM VehicleGroups_Vehicles vgv LEFT OUTER JOIN vehicles v on 1=0 WHERE " + selection
			+ ") order by sort_high, sort, name";

		// The selection text appears four times in the query, so its args are repeated four times
		// in order: ["a", "b"] becomes ["a", "b", "a", "b", "a", "b", "a", "b"].
		String[] args = null;
		if (selectionArgs != null && selectionArgs.length > 0) {
			args = new String[selectionArgs.length * 4];
			for (int i = 0; i < 4; i++) {
				System.arraycopy(selectionArgs, 0, args, i * selectionArgs.length, selectionArgs.length);
			}
		}

		Cursor cursor = db.rawQuery(from, args );
		// Registered on the vehicles URI, so vehicle inserts and deletes refresh this view.
		cursor.setNotificationUri( getContext().getContentResolver(), VEHICLE_CONTENT_URI );

		return cursor;
	}

	/**
	 * Joins two arg arrays, originals first; query and delete pass them in different orders to
	 * match where their id placeholder sits.
	 */
	public String[] appendSelectionArgs(String[] originalValues, String[] newValues) {
		String[] result;
		// From Honeycomb on, the platform helper does the join; the branch below does the same by
		// hand for older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			result = DatabaseUtils.appendSelectionArgs(originalValues, newValues);
		} else {
			// With no original values the new array is returned as is, without copying.
			if (originalValues == null || originalValues.length == 0) {
				result = newValues;
			} else {
				result = new String[originalValues.length + newValues.length];
				System.arraycopy(originalValues, 0, result, 0, originalValues.length);
				System.arraycopy(newValues, 0, result, originalValues.length, newValues.length);
			}
		}
		return result;
	}
}
