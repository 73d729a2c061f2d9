/*
 * Owns the app's single SQLite database and its schema. getInstance hands out one process-wide
 * helper, and onCreate builds every table. onUpgrade applies version-gated drops, alters and
 * creates, then re-runs the same create-if-missing pass. Every CREATE here uses IF NOT EXISTS, so
 * that pass can repeat safely and rebuilds whatever an upgrade step dropped. Beyond schema work,
 * the helper empties account-tied rows in one transaction and checks whether logs reference
 * operators absent from friends.
 */
package ru.pelrano.NikaMonitoring.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "nika.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, passing the
     * stored version as oldVersion. Any new upgrade step must be gated on the new value.
     */
    private static final int DATABASE_VERSION = 38;

    /**
     * Lazily created and guarded by the synchronized getInstance.
     */
    private static DatabaseHelper sInstance;

    /**
     * Synchronized so that concurrent first calls create only one helper. Later calls return that
     * helper whatever context they pass.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }


    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs when the stored version predates it, so an old database passes through
        // every later step in order. For example, from version 22: drop notifications (<23), drop
        // friends (<24), create the group tables (<25), recreate notifications (<27), recreate
        // vehicles (<31), drop commands (<32), skip the column adds (needs >=27), create geozones
        // (<37) and cache (<38), then run createTables.
        Log.w(Utils.getMethodName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
        if (oldVersion < 20) {
            // ALTER TABLE ADD fails when the column already exists, so this step is limited to
            // versions before 20.
            addOperatorIdColumnToTrackerLogTable(db);
        }
        if (oldVersion < 23)
            dropNotificationTable(db);
        if (oldVersion < 24)
            dropFriendsTable(db);
        if (oldVersion < 25) {
            createVehicleGroupsTable(db);
            createVehicleGroups_VehiclesTable(db);
        }
        if (oldVersion < 27) {
            dropNotificationTable(db);
            createNotificationTable(db);
        }

        if (oldVersion < 31) {
            dropVehicleTable(db);
            createVehicleTable(db);
        }
        if (oldVersion < 32) {
            // Tables dropped here without a matching create, such as commands and friends, get
            // their current columns from the createTables call at the end.
            dropCommandsTable(db);
        }

        // below version 27 the notifications table was already recreated with these columns
        if (oldVersion < 34 && oldVersion >= 27) {
            // Versions 34 and up already have these columns, and adding an existing column throws,
            // hence the upper bound.
            addFieldsToNotificationTable(db);
        }

        if (oldVersion < 37) {
            createGeozoneTable(db);
        }

        if (oldVersion < 38){
            createCacheTable(db);
        }
        // Must come last, because it recreates any table dropped above and adds any table missing
        // so far. Tables that already exist are left as they are.
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        createVehicleTable(db);
        // operator_id here is what needUpdateFriends compares against friends._id.
        db.execSQL("CREATE TABLE IF NOT EXISTS logs ("
                + "date LONG,"
                + "start_date LONG,"
                + "expired_date LONG,"
                + "key TEXT,"
                + "operator_id INTEGER,"
                + "_id INTEGER PRIMARY KEY);");
        createNotificationTable(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS commands ("
                + "result_date LONG,"
                + "target_id INTEGER,"
                + "result TEXT,"
                + "status TEXT,"
                + "type TEXT,"
                + "result_text TEXT,"
                + "_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
                + "_id INTEGER PRIMARY KEY);");

        db.execSQL("CREATE TABLE IF NOT EXISTS friends ("
                + "name TEXT,"
                + "login TEXT,"
                + "type INTEGER,"
                + "_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
                + "_id INTEGER PRIMARY KEY);");

        db.execSQL("CREATE TABLE IF NOT EXISTS friends ("
                + "name TEXT,"
                + "login TEXT,"
                + "type INTEGER,"
                + "_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
                + "_id INTEGER PRIMARY KEY);");

        db.execSQL("CREATE TABLE IF NOT EXISTS contacts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "operator_id INTEGER,"
                + "type TEXT,"
                + "value TEXT,"
                + "_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
                + "FOREIGN KEY(operator_id) REFERENCES friends(_id)"
                + ");");

        createVehicleGroupsTable(db);
        createVehicleGroups_VehiclesTable(db);
        createSensorsTable(db);
        createGeozoneTable(db);
        createCacheTable(db);
    }

    private void createNotificationTable(SQLiteDatabase db) {
        // The visible, read, sync_read and received columns are also added by
        // addFieldsToNotificationTable for tables created at versions 27 to 33, so both lists must
        // stay in step.
        db.execSQL("CREATE TABLE IF NOT EXISTS notifications ("
                + "date LONG,"
                + "vehicle_id INTEGER,"
                + "operator_id INTEGER,"
                + "text TEXT,"
                + "description TEXT,"
                + "type TEXT,"
                + "FriendMsisdn TEXT,"
                + "message_id LONG,"
                + "friendship_result INTEGER,"
                + "_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
                + "start_date LONG,"
                + "expired_date LONG,"
                + "key TEXT,"
                + "visible INTEGER,"
                + "read INTEGER,"
                + "sync_read INTEGER,"
                + "received INTEGER,"
                + "_id INTEGER PRIMARY KEY);");
    }

    private void createVehicleTable(SQLiteDatabase db) {
        // Rebuilt from scratch for versions before 31. Because IF NOT EXISTS keeps an existing
        // table unchanged, any column change here needs a new version step that drops or alters
        // the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS vehicles ("
                + "name TEXT,"
                + "register_independent_name TEXT,"
                + "brand TEXT,"
                + "reg_num TEXT,"
                + "icon_url TEXT,"
                + "is_own_vehicle INTEGER,"
                + "is_friend_vehicle INTEGER,"

                + "date LONG,"
                + "pos_date LONG,"
                + "lat DOUBLE,"
                + "lng DOUBLE,"
                + "speed INTEGER,"
                + "course INTEGER,"
                + "radius INTEGER,"
                + "onlineStatus INTEGER,"
                + "capabilities TEXT,"
                + "owner_id INTEGER,"
                + "address TEXT,"
                + "owner_name TEXT,"
                + "ctrlNum TEXT,"
                + "owner_phone TEXT,"
                + "kind TEXT,"
                + "phone TEXT,"
                + "removable INTEGER,"
                + "_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
                + "_id INTEGER PRIMARY KEY);");
    }

    private void createVehicleGroupsTable(SQLiteDatabase db) {
        // Unlike most tables here, _id is not a primary key, so the same group id can be stored
        // more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS VehicleGroups ("
                + "_id INTEGER NOT NULL, "
                + "name TEXT, "
                + "description TEXT, "
                + "allow_edit_content INTEGER, "
                + "allow_edit_to_group INTEGER, "
                + "_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL "

                + ");");
    }

    private void createSensorsTable(SQLiteDatabase db) {
        // sensorId is stored apart from the row's autoincrement _id and has no unique constraint,
        // so one sensorId may appear in several rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS Sensors ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sensorId LONG NOT NULL, "
                + "vehicle_id INTEGER NOT NULL, "
                + "name TEXT, "
                + "number TEXT, "
                + "type TEXT, "
                + "logTime LONG, "
                + "date LONG, "
                + "value DOUBLE, "
                + "displayedValue TEXT, "
                + "FOREIGN KEY(vehicle_id) REFERENCES vehicles(id)"
                + ");");
    }

    private void createGeozoneTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS geozones ("
                + "name TEXT, "
                + "register_independent_name TEXT, "
                + "description TEXT, "
                + "color TEXT, "
                + "type TEXT NOT NULL, "
                + "points TEXT, "
                + "editable INTEGER, "
                + "_id INTEGER PRIMARY KEY "
                + ");");
    }

    private void createCacheTable(SQLiteDatabase db){
        // Rows are keyed by a text _id. Both value and time are NOT NULL, so an insert missing
        // either one fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS cache ("
                + "value TEXT NOT NULL, "
                + "time INTEGER NOT NULL, "
                + "_id TEXT PRIMARY KEY "
                + ");");
    }

    private void createVehicleGroups_VehiclesTable(SQLiteDatabase db) {
        // The join row has its own autoincrement _id and no unique constraint, so the same
        // group/vehicle pair can appear more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS VehicleGroups_Vehicles ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "group_id INTEGER NOT NULL, "
                + "vehicle_id INTEGER NOT NULL, "
                + "_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, "
                + "FOREIGN KEY(group_id) REFERENCES VehicleGroups(_id)"
                + ");");
    }

    private void dropNotificationTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS notifications");
    }

    private void addOperatorIdColumnToTrackerLogTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE logs ADD operator_id INTEGER");
    }

    private void addFieldsToNotificationTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notifications ADD visible INTEGER");
        db.execSQL("ALTER TABLE notifications ADD read INTEGER");
        db.execSQL("ALTER TABLE notifications ADD sync_read INTEGER");
        db.execSQL("ALTER TABLE notifications ADD received INTEGER");
    }

    private void dropVehicleTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS vehicles");
    }

    private void dropCommandsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS commands");
    }

    private void dropFriendsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS friends");
    }

    private void dropContactsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS contacts");
    }

    private void dropSensorTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Sensors");
    }

    public void clearAccountData() {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes share one transaction. If any statement throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back, leaving every table as it was.
        db.beginTransaction();
        try {
            // These tables are emptied completely, while logs, contacts, VehicleGroups,
            // VehicleGroups_Vehicles and cache keep their rows.
            String[] tables = {"vehicles", "commands", "friends", "Sensors", "geozones"};

            for (String table : tables) {
                db.execSQL("DELETE FROM " + table);
            }

            // Only notifications of these three types are removed. Rows with any other type, or a
            // null type, survive.
            db.execSQL("DELETE FROM notifications where type=? or type=? or type=?",
                    new String[]{"PositionRequest",
                            "Notification",
                            "ProposeFriendship"});


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Returns true at the first logs row whose operator_id is missing from friends and differs
     * from the signed-in user's id, otherwise false. For example, with friends {5} and logs
     * operator ids {5, 7, user}, the query yields 7 and the user id, and 7 returns true. Null
     * operator_ids never match NOT IN, so they are never read.
     */
    public boolean needUpdateFriends(Context context) {
        boolean result = false;
        SQLiteDatabase db = getReadableDatabase();
        String query = "select operator_id from logs where operator_id not in (select _id from friends)";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int user_id = Account.getUserId();
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("operator_id"));
                    // Rows carrying the signed-in user's own id do not count.
                    if (id != user_id)
                        return true;
                } while (cursor.moveToNext());
            }

        } finally {
            // The early return inside the loop still passes through this finally block, so the
            // cursor is closed on every path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
