/*
 * Model of a command sent to a target, with its type, status, result and dates, moved between
 * SQLite rows, ContentValues, JSON and a cache entry. The Cursor and ContentValues constructors
 * read a row, and getValues writes one back under the same column names. put stores the row
 * through the content provider, and writeCommandToDB writes it directly to the commands table.
 * createPositionCommandForCache and addCommandToCache together put a position command with id -1
 * into the cache, under a key built from the target id and the type. The nested Type class holds
 * one command type read from JSON.
 */
package ru.pelrano.NikaMonitoring.model.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Date;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Cache;

public class Command implements BaseColumns, Model {
	public static final String TYPE_POSITION_OVER_MLP = "AskPosition";
	public static final String STATUS_RECEIVED = "Received";
	public static final String STATUS_PROCESSING = "Processing";
	public static final String STATUS_COMPLETED = "Completed";
	public static final String STATUS_PARTIAL_COMPLETE = "PartialComplete";
	public static final String STATUS_FAKE_DISABLE_ANOTHER_COMMAND = "disable_another_command";
	public static final String RESULT_PROCESSING = "Processing";
	public static final String RESULT_RECEIVED = "Received";
	public static final String RESULT_CANCELLED = "Cancelled";
	public static final String RESULT_COMPLETED = "Completed";

    public Integer id;
	public String type;
	public String status;
	public Integer targetID;
    public String result;
	public String resultText;
    public Date created;
	public Date updateDate;
	public Date resultDate;

    /**
     * Cache key for one target and command type. For example, target 42 and AskPosition give
     * /v/42/AskPosition/commands.
     */
    public static String getCommandCacheId(int targetID, String type) {
		return "/v/" + targetID + "/" + type + "/commands";
	}

	/**
	 * Builds a command meant only for the cache: id -1, status disable_another_command and result
	 * Processing, so isResultProcessing is true for it. Its resultDate is the current time.
	 */
	public static Command createPositionCommandForCache(int targetID) {
		Command com = new Command();
		com.id = -1;
		com.targetID = targetID;
		com.type = TYPE_POSITION_OVER_MLP;
		com.status = STATUS_FAKE_DISABLE_ANOTHER_COMMAND;
		com.result = RESULT_PROCESSING;
		com.resultDate = new Date(System.currentTimeMillis());
		return com;
	}

	/**
	 * Serialises the command with the app's Gson and inserts it through the cache provider URI.
	 * targetID must be set, because it is unboxed to int when the key is built.
	 */
	public static void addCommandToCache(Command com) {
		String json = com.getAsJSONString();
		Cache cache = new Cache(getCommandCacheId(com.targetID, com.type), json);
		ContentResolver cr = NikaApplication.getInstance().getContentResolver();
		cr.insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE, cache.getValues());
	}

	public String getAsJSONString() {
		Gson gson = AppSettings.getGson();
		return gson.toJson(this);
	}

	@Override
	public boolean equals(Object obj) {
		// Compares id, targetID, resultText, result, status, type and resultDate through
		// Utils.isEqual. created and updateDate are left out, so two commands that differ only in
		// those are equal. Any object that is not a Command falls to Object.equals, which is false
		// for it.
		if (obj instanceof Command) {
			Command com = (Command) obj;
			boolean equals = Utils.isEqual(this.id, com.id);
			equals = equals && Utils.isEqual(this.targetID, com.targetID);
			equals = equals && Utils.isEqual(this.resultText, com.resultText);
			equals = equals && Utils.isEqual(this.result, com.result);
			equals = equals && Utils.isEqual(this.status, com.status);
			equals = equals && Utils.isEqual(this.type, com.type);
			equals = equals && Utils.isEqual(this.resultDate, com.resultDate);
			return equals;
		} else {
			return super.equals(obj);
		}
	}

    public boolean isResultProcessing() {
        // Both Processing and Received count as in progress. A command whose result is null is
        // neither processing, completed nor cancelled.
        return RESULT_PROCESSING.equals(result) || RESULT_RECEIVED.equals(result);
    }

    public boolean isResultCompleted() {
        return RESULT_COMPLETED.equals(result);
    }

	public boolean isResultNotSupported() {
		// NotSupported has no constant among the result values above.
		return "NotSupported".equals(result);
	}

	public String getStatus() {
		return status;
	}

	public boolean isResultCancelled() {
        return RESULT_CANCELLED.equals(result);
	}

	public Command(){}

	/**
	 * Column names match those written by getValues. The exception is _updated, which is parsed
	 * from a string by DateHelper, while created and result_date go through Utils.getDate.
	 */
	public Command(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex(_ID));
		targetID = cursor.getInt(cursor.getColumnIndex("target_id"));
		type = cursor.getString(cursor.getColumnIndex("type"));
		result = cursor.getString(cursor.getColumnIndex("result"));
		status = cursor.getString(cursor.getColumnIndex("status"));
		updateDate = DateHelper.formatStringDate(
				cursor.getString(cursor.getColumnIndex("_updated")));

		created = Utils.getDate(cursor, cursor.getColumnIndex("created"));
		resultText = cursor.getString(cursor.getColumnIndex("result_text"));
		resultDate = Utils.getDate(cursor, cursor.getColumnIndex("result_date"));
	}

	public Command(ContentValues values) {
		// getAsInteger returns null for an absent key, so id and targetID stay null when their
		// keys are missing.
		id = values.getAsInteger(_ID);
		targetID = values.getAsInteger("target_id");
		type = values.getAsString("type");
		result = values.getAsString("result");
		status = values.getAsString("status");
		resultText = values.getAsString("result_text");

		// Dates are optional here and stored as epoch milliseconds, matching getTime() in
		// getValues. _updated is the exception and is held as a string.
		if (values.containsKey("created")) {
			created = new Date(values.getAsLong("created"));
		}
		if (values.containsKey("_updated")) {
			updateDate = DateHelper.formatStringDate(values.getAsString("_updated"));
		}
		if (values.containsKey("result_date")) {
			resultDate = new Date(values.getAsLong("result_date"));
		}
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put(_ID, id);
		values.put("type", type);
		values.put("target_id", targetID);
		values.put("result", result);
		values.put("status", status);
		values.put("result_text", resultText);
		if (created != null) {
			values.put("created", created.getTime());
		}
		if (resultDate != null) {
			values.put("result_date", resultDate.getTime());
		}
		return values;
	}

	public void put(ContentResolver cr) {
		// Goes through the content provider's command URI, whereas writeCommandToDB writes the
		// table directly.
		cr.insert(NikaProvider.COMMAND_CONTENT_URI, getValues());
	}


	/**
	 * One command type. The JSON constructor fills only id, name, description and warning; status
	 * and date are set through the setters.
	 */
	public static class Type {
		private String id;
		private String name;
		private String description;
		private String warning;
		private String status;
		private Date date;

		public Type(){}

		public Type(JsonObject json){
			if(json.has("id"))
				this.id = json.get("id").getAsString();
			if(json.has("name"))
				this.name = json.get("name").getAsString();
			if(json.has("description"))
				this.description=json.get("description").getAsString();
			if(json.has("warning"))
				this.warning = json.get("warning").getAsString();
		}

		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getWarning() {
			return warning;
		}
	}

	public void writeCommandToDB(Context context){
		// Takes the database from NikaApplication's application context, not from the context
		// parameter.
		SQLiteDatabase db = DatabaseHelper.getInstance(
				NikaApplication.getInstance().getApplicationContext())
				.getWritableDatabase();
		if (db != null) {
			// The insert runs in a transaction with CONFLICT_REPLACE, so a row that conflicts is
			// replaced by this one. endTransaction in finally rolls back if the insert throws
			// before setTransactionSuccessful.
			db.beginTransaction();
			try {
				db.insertWithOnConflict("commands", null, getValues(),
						SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} else {
			// A null database is reported as an IllegalStateException rather than skipped
			// silently.
			throw new IllegalStateException("Cannot access to db");
		}
	}

	public String getType(){ return this.type; }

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
}
