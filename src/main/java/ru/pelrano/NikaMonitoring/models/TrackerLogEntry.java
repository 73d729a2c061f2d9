/*
 * Models one tracker log row: an event key such as registered, started, stopped or instant, the
 * time it was logged, an optional interval and an operator. Rows are read from a Cursor by the
 * constructor and written back by getValues, which stores dates as epoch milliseconds under the
 * same column constants. getKeyTranslation turns the key into display text by looking up a string
 * resource named after it, and equality and hashing depend on the row id alone.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.text.DateFormat;
import java.util.Date;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Helper;
import ru.pelrano.NikaMonitoring.util.Utils;

public class TrackerLogEntry implements BaseColumns, Model {

	public final static String TABLE_NAME = "logs";
	public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.NikaMonitoring.log";
	public final static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.NikaMonitoring.log";

	public final static String DATE = "date";
	public final static String START_DATE = "start_date";
	public final static String EXPIRED_DATE = "expired_date";
	public final static String KEY = "key";
	public final static String DEFAULT_SORT_ORDER  = DATE + " DESC";
	public static final String OPERATOR_ID = "operator_id";
	public static final String OPERATOR_NAME = "operator_name";
	public static final String OPERATOR_LOGIN = "operator_login";

	public final static String KEY_REGISTERED = "registered";
	public final static String KEY_STARTED = "started";
	public final static String KEY_STOPPED = "stopped";
	public final static String KEY_INSTANT = "instant";
	public final static String KEY_PAUSE_WITH_INTERVAL = "pause_with_interval";
	public final static String KEY_RESUME_WITH_INTERVAL = "resume_with_interval";
	public final static String KEY_NOT_REGISTERED = "not_registered";

	/**
	 * PROJECTION holds only the stored columns; PROJECTION_READ adds operator name and login,
	 * which the Cursor constructor reads only when the query supplied them.
	 */
	public final static String[] PROJECTION = new String[] { _ID, DATE, KEY, START_DATE, EXPIRED_DATE, OPERATOR_ID };
	public final static String[] PROJECTION_READ = new String[] { _ID, DATE, KEY, START_DATE, EXPIRED_DATE, OPERATOR_ID, OPERATOR_NAME, OPERATOR_LOGIN };
	public Integer id;
	public Date date;
	public Date startDate;
	public Integer operatorId;
	public Date expiredDate;
	public String key;
	private String operatorName;
	private String operatorLogin;

	/**
	 * Reads the row the cursor is positioned on, which must include every PROJECTION column.
	 */
	public TrackerLogEntry(Cursor cursor) {
		this.id = cursor.getInt(cursor.getColumnIndex(_ID));
		this.date = Utils.getDate(cursor, cursor.getColumnIndex(TrackerLogEntry.DATE));
		this.startDate = Utils.getDate(cursor, cursor.getColumnIndex(START_DATE));
		this.expiredDate = Utils.getDate(cursor, cursor.getColumnIndex(EXPIRED_DATE));
		this.key = cursor.getString(cursor.getColumnIndex(KEY));
		this.operatorId = cursor.getInt(cursor.getColumnIndex(OPERATOR_ID));
		// getColumnIndex returns -1 for an absent column, so a cursor built from PROJECTION leaves
		// name and login null.
		int index = cursor.getColumnIndex(OPERATOR_NAME);
		if(index != -1){
			this.operatorName = cursor.getString(index);
		}
		index = cursor.getColumnIndex(OPERATOR_LOGIN);
		if(index != -1){
			this.operatorLogin = cursor.getString(index);
		}
	}

	public TrackerLogEntry(){

	}

	/**
	 * Stamps a new entry with the current time; id, interval and operator stay null until set.
	 */
	public TrackerLogEntry(String key){
		this.date = new Date();
		this.key = key;
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		// The id is put even when null, while date, interval and operator columns are left out
		// entirely when unset.
		values.put(_ID, this.id);
		if (this.date != null) {
			values.put(DATE, this.date.getTime());
		}
		if (this.startDate != null) {
			values.put(START_DATE, this.startDate.getTime());
		}
		if (this.expiredDate != null) {
			values.put(EXPIRED_DATE, this.expiredDate.getTime());
		}
		if (this.operatorId != null) {
			values.put(OPERATOR_ID, this.operatorId);
		}
		values.put(KEY, this.key);
		return values;
	}

	private static int getResourceId(Context context, String value){
		// Prefixes the value, so key "started" looks up the string tracker_started; getIdentifier
		// returns 0 when no such string exists.
		return context.getResources().getIdentifier("tracker_"+value, "string", context.getPackageName());
	}

	private static String getResouceValue(Context context, String value){
		int id = getResourceId(context, value);
		if(id != 0){
			return  context.getResources().getString(id);
		}
		// With no matching resource the raw key text is shown as is.
		return value;
	}

	public String getKeyTranslation(Context context) {
		if(KEY_INSTANT.equals(this.key)){
			String operator;
			// Prefers the operator's display name and falls back to the login when the name is
			// null or empty.
			if(Helper.isNullOrEmpty(this.operatorName)){
				operator = this.operatorLogin;
			}else {
				operator = this.operatorName;
			}
			if(this.operatorId == Account.getUserId()){
				return context.getString(R.string.tracker_InstantMyself);
			}else if((operator == null || operator.length() == 0) && !Account.isSignIn() && this.operatorId == Account.getUserId()){
				return getResouceValue(context, "InstantMyself");
			}else if(operator == null || operator.length() == 0){
				return getResouceValue(context, "InstantAnotherUser");
			}
			// The resource text carries the placeholder $user_name$, replaced here by the chosen
			// name or login.
			return getResouceValue(context, "InstantWithUser").replace("$user_name$", operator);
		}
		// Other keys print the key's text, then " <from> <start>" and " <to> <end>" with a long
		// date and short time; each part is skipped when its date is null.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		StringBuilder result = new StringBuilder(getResouceValue(context, this.key));
		if (this.startDate != null) {
			result.append(" " + context.getString(R.string.from) + " " + df.format(this.startDate));
		}
		if (this.expiredDate != null) {
			result.append(" " + context.getString(R.string.to) + " " + df.format(this.expiredDate));
		}
		return result.toString();
	}

	public boolean isStarted() {
		return this.key != null && this.key.equals(KEY_STARTED);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TrackerLogEntry) {
			TrackerLogEntry entry = (TrackerLogEntry) o;
			// Entries with the same id are equal even if other fields differ; hashCode follows the
			// same rule, giving 0 for a null id.
			return Utils.isEqual(id, entry.id);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
