/*
 * Holds one notification record and moves it between three forms: a database cursor row, a Bundle
 * of string extras, and ContentValues for writing. Rows are read either through the content
 * provider URI or by a direct SQLite query on the shared DatabaseHelper singleton, and written
 * with insert-or-replace inside a transaction. Most column-name constants double as the Bundle
 * keys the Bundle constructor reads. For display, the record's key is turned into text from a
 * string resource named "tracker_" plus the key, followed by the start and expiry dates when
 * present.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Date;

import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.util.DateParser;
import ru.pelrano.NikaMonitoring.util.InvalidDateException;
import ru.pelrano.NikaMonitoring.util.Utils;

public class Notification implements BaseColumns, Model {

    public final static String TYPE_ALARM = "Alarm";
    public final static String TYPE_FRIEND_WAS_REGISTERED = "FriendWasRegistered";
    public final static String TYPE_PROPOSE_FRIENDSHIP = "ProposeFriendship";
    public final static String TYPE_POSITION_REQUEST = "PositionRequest";
    public final static String TYPE_TRACKER_LOG = "TrackerLog";
    public final static String TYPE_NOTIFICATION = "Notification";

    /**
     * Codes stored in the FRIENDSHIP_RESULT column; the Bundle constructor sets FRIENDSHIP_WAITING
     * (0) for friendship-related types.
     */
    public final static int FRIENDSHIP_DECLINED = 1;
    public final static int FRIENDSHIP_ACCEPTED = 2;
    public final static int FRIENDSHIP_WAITING = 0;
    public final static int FRIENDSHIP_REQUESTED = 3;

    public final static String KEY_INSTANT = "instant";
    public final static String KEY_STARTED = "started";
    public final static String KEY_NOT_REGISTERED = "not_registered";
    public final static String KEY_STOPPED = "stopped";
    public final static String KEY_REGISTERED = "registered";

    public static final String TABLE_NAME = "notifications";
    public static final String VEHICLE_ID = "vehicle_id";
    public static final String OPERATOR_ID = "operator_id";
    public static final String DATE = "date";
    public static final String TEXT = "text";
    public static final String DESCRIPTION = "description";
    public static final String TYPE = "type";
    /**
     * The column name also serves as the Bundle key for the friend's phone, so renaming it changes
     * what incoming bundles must carry.
     */
    public static final String FRIEND_PHONE = "FriendMsisdn";
    public static final String MESSAGE_ID = "message_id";
    public static final String FRIENDSHIP_RESULT = "friendship_result";
    public static final String START_DATE = "start_date";
    public static final String EXPIRED_DATE = "expired_date";
    public static final String KEY = "key";
    public static final String VISIBLE = "visible";
    public static final String READ = "read";
    public static final String SYNC_READ = "sync_read";
    public static final String RECEIVED = "received";

    /**
     * Dates are stored as epoch milliseconds by getValues, so descending order puts the newest
     * notification first.
     */
    public static final String DEFAULT_SORT_ORDER = DATE + " DESC";

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.NikaMonitoring.notification";
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.NikaMonitoring.notification";

    /**
     * The Cursor constructor looks up every one of these columns by name, so a query must project
     * all of them.
     */
    public static final String[] PROJECTION = new String[] {
            _ID,
            VEHICLE_ID,
            OPERATOR_ID,
            DATE,
            TEXT,
            DESCRIPTION,
            FRIEND_PHONE,
            FRIENDSHIP_RESULT,
            MESSAGE_ID,
            TYPE,
            START_DATE,
            EXPIRED_DATE,
            KEY,
            VISIBLE,
            READ,
            SYNC_READ,
            RECEIVED,
    };

    /**
     * Boxed types let getValues tell an unset value from zero; several columns are written only
     * when their field is non-null.
     */
    public Integer id;
    public Integer vehicleId;
    public Integer operatorId;
    public Date date;
    public String text;
    public String description;
    public String type;
    public String friendPhone;
    public Integer messageId;
    public Integer friendShipResult;
    public Date startDate;
    public Date expiredDate;
    public String key;
    private String appId;
    /**
     * Flags start as visible and unread; getValues writes them as 1 or 0, so none of them may be
     * set to null.
     */
    private Boolean visible = true;
    private Boolean read = false;
    private Boolean sync_read = false;
    private Boolean received = false;

    public Notification() {
    }

    /**
     * Each integer column is read with getInt and boxed, so after loading these fields are
     * non-null and a later getValues writes them all back. Flag columns become true for any
     * non-zero value.
     */
    public Notification(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(_ID));
        vehicleId = cursor.getInt(cursor.getColumnIndex(VEHICLE_ID));
        operatorId = cursor.getInt(cursor.getColumnIndex(OPERATOR_ID));
        date = Utils.getDate(cursor, cursor.getColumnIndex(DATE));
        text = cursor.getString(cursor.getColumnIndex(TEXT));
        description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
        type = cursor.getString(cursor.getColumnIndex(TYPE));
        friendPhone = cursor.getString(cursor.getColumnIndex(FRIEND_PHONE));
        messageId = cursor.getInt(cursor.getColumnIndex(MESSAGE_ID));
        friendShipResult = cursor.getInt(cursor.getColumnIndex(FRIENDSHIP_RESULT));
        startDate = Utils.getDate(cursor, cursor.getColumnIndex(START_DATE));
        expiredDate = Utils.getDate(cursor, cursor.getColumnIndex(EXPIRED_DATE));
        key = cursor.getString(cursor.getColumnIndex(KEY));
        visible = cursor.getInt(cursor.getColumnIndex(VISIBLE)) != 0;
        read = cursor.getInt(cursor.getColumnIndex(READ)) != 0;
        sync_read = cursor.getInt(cursor.getColumnIndex(SYNC_READ)) != 0;
        received = cursor.getInt(cursor.getColumnIndex(RECEIVED)) != 0;
    }

    /**
     * Every extra is read as a String; numeric ones go through Integer.parseInt, so a non-numeric
     * vehicle, operator or id value throws NumberFormatException. Absent keys leave fields null,
     * except date, which defaults to the current time.
     */
    public Notification(Bundle b) {
        if(b.containsKey(VEHICLE_ID)) {
            vehicleId = Integer.parseInt(b.getString(VEHICLE_ID));
        }
        if(b.containsKey(OPERATOR_ID)) {
            operatorId = Integer.parseInt(b.getString(OPERATOR_ID));
        }
        if(b.containsKey(TEXT)) {
            text = b.getString(TEXT);
        }
        if(b.containsKey(DESCRIPTION)) {
            description = b.getString(DESCRIPTION);
        }
        if(b.containsKey("appId")) {
            appId = b.getString("appId");
        }
        if(b.containsKey(DATE)) {
            try {
                date = DateParser.parse(b.getString(DATE));
            } catch (InvalidDateException e) {
                Log.e(Utils.getMethodName(), "Date parse exception", e);
            }
        } else {
            date = new Date(System.currentTimeMillis());
        }
        if(b.containsKey(TYPE)) {
            type = b.getString(TYPE);
            // Only these two types get FRIENDSHIP_WAITING; for any other type friendShipResult
            // stays null and the column is left out of getValues.
            if(TYPE_PROPOSE_FRIENDSHIP.equals(type) || TYPE_FRIEND_WAS_REGISTERED.equals(type)) {
               friendShipResult = FRIENDSHIP_WAITING;
            }
        }
        if(b.containsKey(FRIEND_PHONE)) {
            friendPhone = b.getString(FRIEND_PHONE);
        }
        // The incoming message id arrives under the key "id" and goes into messageId, not into the
        // row id.
        if(b.containsKey("id")) {
            messageId = Integer.parseInt(b.getString("id"));
        }
        if(b.containsKey(VISIBLE)) {
            // Boolean.parseBoolean yields true only for "true" ignoring case, so "1" or "yes"
            // hides the notification.
            visible = Boolean.parseBoolean(b.getString(VISIBLE));
        }
    }

    /**
     * Builds a keyed notification stamped with the current time; all other fields stay null until
     * set.
     */
    public Notification(String key, String type) {
        date = new Date(System.currentTimeMillis());
        this.key = key;
        this.type = type;
    }

    @Override
    public ContentValues getValues() {
        // _ID, VEHICLE_ID, DESCRIPTION, TYPE and DATE are always put, even as null, while the rest
        // are skipped when null. Because writeNotificationToDb uses REPLACE, which deletes the
        // conflicting row first, any skipped column takes the table default rather than keeping
        // its old value.
        ContentValues values = new ContentValues();
        values.put(_ID, id);
        values.put(VEHICLE_ID, vehicleId);
        if(operatorId != null) values.put(OPERATOR_ID, operatorId);
        values.put(DATE, (date != null) ? date.getTime() : null);
        if(text != null) values.put(TEXT, text);
        values.put(DESCRIPTION, description);
        values.put(TYPE, type);
        if(friendPhone != null) values.put(FRIEND_PHONE, friendPhone);
        if(messageId != null) values.put(MESSAGE_ID, messageId);
        if(friendShipResult != null) values.put(FRIENDSHIP_RESULT, friendShipResult);
        if(startDate != null) values.put(START_DATE, startDate.getTime());
        if(expiredDate != null) values.put(EXPIRED_DATE, expiredDate.getTime());
        if(key != null) values.put(KEY, key);
        // Unboxing the flags here throws NullPointerException if a setter was given null.
        values.put(VISIBLE, visible ? 1 : 0);
        values.put(READ, read ? 1 : 0);
        values.put(SYNC_READ, sync_read ? 1 : 0);
        values.put(RECEIVED, received ? 1 : 0);
        return values;
    }

    /**
     * Queries the provider for a single id appended to the notification URI; returns null when no
     * row matches, and the cursor is closed on every path.
     */
    public static Notification get(ContentResolver cr, int id) {
        Notification notification = null;
        Uri uri = ContentUris.withAppendedId(NikaProvider.NOTIFICATION_CONTENT_ID_URI_BASE, id);
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, PROJECTION, null, null, null);
            if (cursor.moveToFirst()) {
                notification = new Notification(cursor);
            }
        } finally {
            if(cursor != null) cursor.close();
        }
        return notification;
    }

    public String getAppId() {
        return appId;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    /**
     * Only id, vehicleId, date, text, description and type are compared, so two notifications
     * differing only in key, flags or dates count as equal.
     */
    public boolean equals(Object o) {
        if(o instanceof Notification) {
            Notification n = (Notification) o;
            return Utils.isEqual(id, n.id) && Utils.isEqual(vehicleId, n.vehicleId) &&
                    Utils.isEqual(date, n.date) && Utils.isEqual(text, n.text) &&
                    Utils.isEqual(description, n.description) && Utils.isEqual(type, n.type);
        } else return super.equals(o);
    }

    /**
     * Resource names are "tracker_" plus the key, so key "started" looks up the string
     * tracker_started; getIdentifier returns 0 when no such resource exists.
     */
    private static int getResourceId(Context context, String key) {
        return context.getResources().getIdentifier("tracker_" + key, "string", context.getPackageName());
    }

    private static String getResouceValue(Context context, String key) {
        int id = getResourceId(context, key);
        // Falls back to the raw key when no matching resource exists, so display never fails for
        // an unknown key.
        return id != 0 ? context.getResources().getString(id) : key;
    }

    /**
     * Reads straight from the database rather than through the provider, and throws
     * IllegalStateException if no readable database is available. Returns null when the id has no
     * row; only the first row is used.
     */
    public static Notification getNotificationById(int id) {
        Notification notification = null;
        DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }
        String QUERY = "SELECT * FROM " + Notification.TABLE_NAME + " WHERE " + Notification._ID + "='" + id + "'";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(QUERY, null);
            if(cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                notification = new Notification(cursor);
            }
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return notification;
    }

    /**
     * Writes inside a transaction; a row that conflicts with the new values, such as one with the
     * same _ID, is replaced as a whole rather than updated column by column.
     */
    public static void writeNotificationToDb(Notification n) {
        DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }
        db.beginTransaction();
        try {
            db.insertWithOnConflict(Notification.TABLE_NAME, null, n.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Returns the contact name when ContactsManager knows the phone number, otherwise the phone
     * number itself, which may be null.
     */
    public static String getUserName(Notification n) {
        String name;
        if(ContactsManager.getInstance().hasContact(n.friendPhone)) {
            DeviceContact c = ContactsManager.getInstance().getContactByPhone(n.friendPhone);
            name = c.name;
        } else {
            name = n.friendPhone;
        }
        return name;
    }

    /**
     * With key "started" and a start date only, the result is the tracker_started text, a space,
     * the "from" string and the start date in long date, short time form in the default locale.
     * Each date part is added only when that date is non-null.
     */
    public String getKeyTranslation(Context context) {
        java.text.DateFormat df = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.LONG, java.text.DateFormat.SHORT);
        StringBuilder result = new StringBuilder(getResouceValue(context, key));
        if(startDate != null) result.append(" " + context.getString(R.string.from) + " " + df.format(startDate));
        if(expiredDate != null) result.append(" " + context.getString(R.string.to) + " " + df.format(expiredDate));
        return result.toString();
    }

    /**
     * Flag accessors return the boxed values as stored; getValues needs them non-null.
     */
    public Boolean isReceived() {
        return received;
    }

    public void setReceived(Boolean received) {
        this.received = received;
    }

    public Boolean isRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean isVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean isSyncRead() {
        return sync_read;
    }

    public void setSyncRead(Boolean sync_read) {
        this.sync_read = sync_read;
    }

    /**
     * Leaves out appId and sync_read.
     */
    @Override
    public String toString() {
        return "Notification{" +
                "id=" + id +
                ", vehicleId=" + vehicleId +
                ", date=" + date +
                ", text='" + text + '\'' +
                ", description='" + description + '\'' +
                ", operatorId=" + operatorId +
                ", type='" + type + '\'' +
                ", friendPhone='" + friendPhone + '\'' +
                ", messageId=" + messageId +
                ", friendShipResult=" + friendShipResult +
                ", startDate=" + startDate +
                ", expiredDate=" + expiredDate +
                ", key='" + key + '\'' +
                ", visible=" + visible +
                ", read=" + read +
                ", received=" + received +
                '}';
    }
}
