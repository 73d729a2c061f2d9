/*
 * Models one command sent for a target and tracks its progress through statuses and results. A
 * command moves between three forms. It is read from database rows through a Cursor. It is turned
 * into ContentValues by getValues, for the provider or a direct insert. It is serialized to JSON
 * with the shared Gson instance and stored in the cache table under a key per target and type.
 * createPositionCommandForCache builds a placeholder entry that marks a position request as in
 * progress. The inner Type class carries a command kind's id, name, description, warning, status
 * and date.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.Date;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.util.Utils;

public class Command implements BaseColumns, Model {
    public static final String TABLE_NAME = "commands";
    public static final String TARGET_ID = "target_id";

    public static final String TYPE = "type";
    public static final String TYPE_POSITION_OVER_MLP = "AskPosition";

    public static final String RESULT = "result";
    public static final String RESULT_COMPLETED = "Completed";
    public static final String RESULT_CANCELLED = "Cancelled";
    public static final String RESULT_PROCESSING = "Processing";
    public static final String RESULT_RECEIVED = "Received";

    public static final String RESULT_TEXT = "result_text";
    public static final String RESULT_DATE = "result_date";

    public static final String STATUS = "status";
    /**
     * Status set on the placeholder built by createPositionCommandForCache.
     */
    public static final String STATUS_FAKE_DISABLE_ANOTHER_COMMAND = "disable_another_command";
    public static final String STATUS_RECEIVED = "Received";
    public static final String STATUS_PROCESSING = "Processing";
    public static final String STATUS_COMPLETED = "Completed";
    public static final String STATUS_PARTIAL_COMPLETE = "PartialComplete";
    /**
     * Newest result first.
     */
    public static final String DEFAULT_SORT_ORDER = RESULT_DATE + " DESC";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.command";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.command";

    public static final String[] PROJECTION = new String[]{
            _ID,
            TARGET_ID,
            TYPE,
            RESULT,
            RESULT_TEXT,
            RESULT_DATE,
            STATUS
    };
    public Integer id;
    public Integer targetID;

    public Date resultDate;
    public String resultText;
    public String result;

    public String status;
    public String type;

    public Command() {
    }

    /**
     * The cursor must sit on a row that has all projection columns; the result date is read
     * through Utils.getDate.
     */
    public Command(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(Command._ID));
        targetID = cursor.getInt(cursor.getColumnIndex(Command.TARGET_ID));
        type = cursor.getString(cursor.getColumnIndex(Command.TYPE));
        result = cursor.getString(cursor.getColumnIndex(Command.RESULT));
        status = cursor.getString(cursor.getColumnIndex(Command.STATUS));
        resultText = cursor.getString(cursor.getColumnIndex(Command.RESULT_TEXT));
        resultDate = Utils.getDate(cursor, cursor.getColumnIndex(Command.RESULT_DATE));
    }

    /**
     * Absent keys leave the matching field null. resultDate stays null unless RESULT_DATE is
     * present, which mirrors getValues leaving that key out for a null date.
     */
    public Command(ContentValues values) {
        id = values.getAsInteger(Command._ID);
        targetID = values.getAsInteger(Command.TARGET_ID);
        type = values.getAsString(Command.TYPE);
        result = values.getAsString(Command.RESULT);
        status = values.getAsString(Command.STATUS);
        resultText = values.getAsString(Command.RESULT_TEXT);
        if (values.containsKey(Command.RESULT_DATE)) {
            resultDate = new Date(values.getAsLong(Command.RESULT_DATE));
        }
    }

    /**
     * RESULT_DATE is stored as epoch milliseconds and is left out entirely when resultDate is
     * null.
     */
    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(Command._ID, id);
        values.put(Command.TYPE, type);
        values.put(Command.TARGET_ID, targetID);
        values.put(Command.RESULT, result);
        values.put(Command.STATUS, status);
        values.put(Command.RESULT_TEXT, resultText);
        if (resultDate != null) {
            values.put(Command.RESULT_DATE, resultDate.getTime());
        }
        return values;
    }

    public String getType() {
        return type;
    }

    /**
     * For example, target 7 with type AskPosition gives "/v/7/AskPosition/commands";
     * Cache.getCommandFromCache reads with the same key.
     */
    public static String getCommandCacheId(int targetID, String commandType) {
        return "/v/" + targetID + "/" + commandType + "/commands";
    }

    /**
     * Builds a placeholder with id -1, the AskPosition type, a Processing result and the current
     * time, so isResultProcessing reports it as in progress.
     */
    public static Command createPositionCommandForCache(int targetID) {
        Command command = new Command();
        command.id = -1;
        command.targetID = targetID;
        command.type = TYPE_POSITION_OVER_MLP;
        command.status = STATUS_FAKE_DISABLE_ANOTHER_COMMAND;
        command.result = RESULT_PROCESSING;
        command.resultDate = new Date(System.currentTimeMillis());

        return command;
    }

    /**
     * Serializes the whole command to JSON and inserts it into the cache table through the
     * provider; the Cache constructor stamps it with the current time.
     */
    public static void addCommandToCache(Command command) {
        String json = command.getAsJSONString();
        Cache cache = new Cache(getCommandCacheId(command.targetID, command.type), json);
        NikaApplication.getInstance().getContentResolver().insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE,
                cache.getValues());
    }

    public String getAsJSONString() {
        return AppSettings.getGson().toJson(this);
    }

    /**
     * Compares all seven persisted fields through Utils.isEqual. Any argument that is not a
     * Command goes to Object.equals, which gives false because it cannot be this object.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Command) {
            Command rhs = (Command) o;
            return Utils.isEqual(id, rhs.id) &&
                    Utils.isEqual(targetID, rhs.targetID) &&
                    Utils.isEqual(resultText, rhs.resultText) &&
                    Utils.isEqual(result, rhs.result) &&
                    Utils.isEqual(status, rhs.status) &&
                    Utils.isEqual(type, rhs.type) &&
                    Utils.isEqual(resultDate, rhs.resultDate);
        } else {
            return super.equals(o);
        }
    }

    /**
     * Received counts as still processing, so both Received and Processing return true.
     */
    public boolean isResultProcessing() {
        return RESULT_PROCESSING.equals(result) || RESULT_RECEIVED.equals(result);
    }

    public boolean isResultCompleted() {
        return RESULT_COMPLETED.equals(result);
    }

    public boolean isResultNotSupported() {
        return "NotSupported".equals(result);
    }

    public String getStatus() {
        return status;
    }

    public boolean isResultCancelled() {
        return RESULT_CANCELLED.equals(result);
    }

    /**
     * Inserts through the provider's command URI, unlike writeCommandToDB, which goes straight to
     * the database.
     */
    public void put(ContentResolver contentResolver) {
        contentResolver.insert(NikaProvider.COMMAND_CONTENT_URI, getValues());
    }

    /**
     * Writes through the DatabaseHelper singleton inside a transaction. CONFLICT_REPLACE makes a
     * row that conflicts on a unique or primary key be replaced. endTransaction in the finally
     * block rolls back if the insert throws before setTransactionSuccessful.
     */
    public void writeCommandToDB(Context context) {
        DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = mHelper.getWritableDatabase();

        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }

        db.beginTransaction();
        try {
            ContentValues values = getValues();
            db.insertWithOnConflict(Command.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String toString() {
        return "Command{" +
                "id=" + id +
                ", targetID=" + targetID +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", result='" + result + '\'' +
                ", resultText='" + resultText + '\'' +
                ", resultDate=" + resultDate +
                '}';
    }

    /**
     * Descriptive data for a kind of command; only the date and status have setters.
     */
    public class Type {
        private String id;
        private String name;
        private String description;
        private String warning;
        private String status;
        private Date date;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public String getStatus() {
            return this.status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public String getDescription() {
            return this.description;
        }

        public String getWarning() {
            return this.warning;
        }
    }
}
