/*
 * Holds one notification, which can be built from six sources: a database cursor, an FCM
 * RemoteMessage data map, a Bundle, a Gson JsonObject, an ObjectNotification, or a key and type
 * pair. getValues turns the fields into ContentValues for the notifications table.
 * writeNotificationToDb stores them with replace-on-conflict, and get or getNotificationById
 * rebuild an instance through the constructor that reads a cursor. Every constructor except the
 * cursor one starts the read, sync_read and received flags at false. getUserName and
 * getKeyTranslation turn stored values into display text, using contacts and string resources.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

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

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.models.Model;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.ObjectNotification;

/**
 * Implements Model through getValues, which maps each field to a notifications column by a literal
 * name, such as _id, FriendMsisdn or key_n. The cursor constructor reads the same names back.
 */
public class Notification implements BaseColumns, Model {

    /**
     * Integer codes kept in friendShipResult and the friendship_result column. Three constructors
     * set WAITING for the two friendship types, and the ObjectNotification constructor maps
     * incoming statuses to DECLINED, REQUESTED or ACCEPTED.
     */
    public static final int FRIENDSHIP_ACCEPTED = 2;
    public static final int FRIENDSHIP_DECLINED = 1;
    public static final int FRIENDSHIP_REQUESTED = 3;
    public static final int FRIENDSHIP_WAITING = 0;

    /**
     * These strings equal the friendshipStatus literals compared in the ObjectNotification
     * constructor.
     */
    public static final String FRIEND_ACCEPTED = "Accepted";
    public static final String FRIEND_REJECTED = "Rejected";
    public static final String FRIEND_REQUESTED = "Requested";

    /**
     * Values kept in type. An incoming ObjectNotification template is mapped onto one of the first
     * three.
     */
    public static final String TYPE_PROPOSE_FRIENDSHIP = "ProposeFriendship";
    public static final String TYPE_FRIEND_WAS_REGISTERED = "FriendWasRegistered";
    public static final String TYPE_NOTIFICATION = "Notification";
    public static final String TYPE_GENERIC_NOTIFICATION = "GenericNotification";
    public static final String TYPE_TRACKER_LOG = "TrackerLog";
    public static final String TYPE_POSITION_REQUEST = "PositionRequest";
    public static final String TYPE_DATA_UPDATE = "DataUpdate";
    public static final String TYPE_REQUEST_RESULT = "RequestResult";
    public static final String TYPE_WAKE_UP = "WakeUp";
    public static final String TYPE_ALARM = "Alarm";

    /**
     * Possible key values. getKeyTranslation looks up a key by adding a tracker_ prefix, so
     * KEY_STARTED resolves to a string resource named tracker_started if one exists.
     */
    public static final String KEY_REGISTERED = "registered";
    public static final String KEY_NOT_REGISTERED = "not_registered";
    public static final String KEY_STARTED = "started";
    public static final String KEY_STOPPED = "stopped";
    public static final String KEY_INSTANT = "instant";

    /**
     * Row key written as _id. The RemoteMessage constructor puts the same incoming id into both id
     * and messageId, while the Bundle constructor fills only messageId.
     */
    public Integer id;
    public Integer vehicleId;
    public Integer operatorId;
    /**
     * The cursor constructor and every successful date parse also derive date_in_seconds from it.
     * The current-time fallback in the Bundle constructor, the key/type constructor and the
     * logTime path set date alone.
     */
    public Date date;
    public String text;
    public String description;
    public String type;
    public String friendPhone;
    public Integer messageId;
    public Integer friendShipResult;

    public Date startDate;
    public Date expiredDate;

    /**
     * Whole seconds from integer division of milliseconds, so 1999 ms gives 1. getValues does not
     * store it, so it survives a database round trip only because the cursor constructor
     * recomputes it.
     */
    public Long date_in_seconds;

    /**
     * Starts true from this initializer, so a source that lacks a visible value leaves the
     * notification visible.
     */
    public Boolean visible = true;
    /**
     * Filled only by the Bundle and RemoteMessage constructors, and getValues does not store it.
     */
    private String appId;

    /**
     * These flags are unboxed with a ternary in getValues, so they must never be set to null
     * before that call.
     */
    private Boolean read;
    private Boolean sync_read;
    private Boolean received;
    public String key;

    /**
     * Expects the cursor to sit on a row and to hold every column read here, as SELECT * and the
     * provider projection do. A SQLite cursor returns 0 for NULL integers, so a missing vehicle_id
     * or message_id comes back as 0 rather than null.
     */
    public Notification(Cursor cursor){
        id = cursor.getInt( cursor.getColumnIndex( "_id" ) );
        vehicleId = cursor.getInt( cursor.getColumnIndex( "vehicle_id" ) );
        operatorId = cursor.getInt( cursor.getColumnIndex( "operator_id" ) );
        // Date columns hold epoch milliseconds, as getValues writes them.
        date = Utils.getDate(cursor, cursor.getColumnIndex( "date" ) );
        date_in_seconds = date != null ? date.getTime() / 1000 : null;
        text = cursor.getString( cursor.getColumnIndex( "text" ) );
        description = cursor.getString( cursor.getColumnIndex( "description" ) );
        type = cursor.getString( cursor.getColumnIndex( "type" ) );
        friendPhone = cursor.getString( cursor.getColumnIndex( "FriendMsisdn" ) );
        messageId = cursor.getInt( cursor.getColumnIndex( "message_id" ) );
        friendShipResult = cursor.getInt( cursor.getColumnIndex( "friendship_result" ) );
        startDate = Utils.getDate(cursor, cursor.getColumnIndex( "start_date" ) );
        expiredDate = Utils.getDate(cursor, cursor.getColumnIndex( "expired_date" ) );
        key = cursor.getString(cursor.getColumnIndex( "key_n" ));
        // Boolean columns are stored as 1 or 0, and any nonzero value counts as true.
        visible = cursor.getInt(cursor.getColumnIndex( "visible" )) != 0;

        read = cursor.getInt( cursor.getColumnIndex( "read" )) != 0;
        sync_read = cursor.getInt( cursor.getColumnIndex( "sync_read" ))!=0;
        received = cursor.getInt( cursor.getColumnIndex( "received" ))!=0;
    }

    /**
     * Sets only the three flags; every other field stays null, and visible stays true.
     */
    public Notification(){
        read = false;
        sync_read = false;
        received = false;
    }

    /**
     * Every Bundle value is read as a string. Integer.parseInt throws NumberFormatException on
     * empty or non-numeric text such as "abc". Keys that are absent leave their fields at their
     * defaults.
     */
    public Notification(Bundle bundle){
        read = false;
        sync_read = false;
        received = false;
        if (bundle.containsKey("vehicle_id")) {
            vehicleId = Integer.parseInt(bundle.getString("vehicle_id"));
        }
        if (bundle.containsKey("operator_id")) {
            operatorId = Integer.parseInt(bundle.getString("operator_id"));
        }
        if (bundle.containsKey("text")) {
            text = bundle.getString("text");
        }
        if (bundle.containsKey("description")) {
            description = bundle.getString("description");
        }
        if (bundle.containsKey("appId")){
            appId = bundle.getString("appId");
        }
        // With no date key, the current time is used. An unparsable date is logged, and date stays
        // null.
        if (bundle.containsKey("date")) {
            try {
                date = DateParser.parse(bundle.getString("date"));
                date_in_seconds = date.getTime() / 1000;
            } catch (InvalidDateException e) {
                Log.e(Utils.getMethodName(), "Date parse exception", e);
            }
        } else {
            date = new Date(System.currentTimeMillis());
        }

        // An incoming friendship offer or registration starts as WAITING until a result arrives.
        if (bundle.containsKey("type")) {
            type = bundle.getString("type");
            if(TYPE_PROPOSE_FRIENDSHIP.equals(type) || TYPE_FRIEND_WAS_REGISTERED.equals(type)){
                friendShipResult = FRIENDSHIP_WAITING;
            }
        }

        if (bundle.containsKey("FriendMsisdn")) {
            friendPhone = bundle.getString("FriendMsisdn");
        }

        // The Bundle id becomes messageId only; id stays null, so getValues writes a null _id.
        if (bundle.containsKey("id")) {
            messageId = Integer.parseInt(bundle.getString("id"));
        }

        // parseBoolean gives true only for "true", in any letter case. Any other string gives
        // false, and a missing key keeps the default true.
        if(bundle.containsKey("visible")){
            visible = Boolean.parseBoolean(bundle.getString("visible"));
        }
    }

    /**
     * Walks the keys of the data map and handles only the names it knows. An empty value turns
     * into a default: 0 for numbers, "" for text, now for date, TYPE_NOTIFICATION for type, and
     * false for visible. A key that is absent leaves the field alone, so type can stay null and
     * visible stays true.
     */
    public Notification(RemoteMessage data){
        read = false;
        sync_read = false;
        received = false;
        for(String keyc: data.getData().keySet()){
            if (keyc.equals("id")) {
                if(!data.getData().get(keyc).equals("")){
                    // Integer.valueOf throws NumberFormatException on non-numeric text. The same
                    // number becomes both the row id and the message id.
                    id = Integer.valueOf(data.getData().get(keyc));
                    messageId = Integer.valueOf(data.getData().get(keyc));
                } else {
                    id = 0;
                    messageId = 0;
                }
            }
            if (keyc.equals("vehicle_id")) {
                if(!data.getData().get(keyc).equals("")) vehicleId = Integer.valueOf(data.getData().get(keyc)); else
                    vehicleId = 0;
            }
            // If parsing fails, the stack trace is printed and date and date_in_seconds stay null.
            // An empty date string uses the current time instead.
            if (keyc.equals("date")) {
                if(!data.getData().get(keyc).equals("")){
                    try {
                        date = DateParser.parse(data.getData().get(keyc));
                        date_in_seconds = date.getTime() / 1000;
                    } catch (InvalidDateException e) {
                        e.printStackTrace();
                    }
                } else {
                    date = new Date();
                    date_in_seconds = date.getTime() / 1000;
                }
            }
            if (keyc.equals("text")) {
                if(!data.getData().get(keyc).equals("")) text = data.getData().get(keyc); else
                    text = "";
            }
            if (keyc.equals("description")) {
                if(!data.getData().get(keyc).equals("")) description = data.getData().get(keyc); else
                    description = "";
            }
            if (keyc.equals("type")) {
                if(!data.getData().get(keyc).equals("")) {
                    String type_get = data.getData().get(keyc);
                    if(type_get!=null) {
                        type = type_get;
                        if (TYPE_PROPOSE_FRIENDSHIP.equals(type) || TYPE_FRIEND_WAS_REGISTERED.equals(type)) {
                            friendShipResult = FRIENDSHIP_WAITING;
                        }
                    }
                } else {
                    // An empty type string falls back to the plain notification type, while a
                    // missing type key leaves type null.
                    type = TYPE_NOTIFICATION;
                }
            }
            if (keyc.equals("FriendMsisdn")) {
                if(!data.getData().get(keyc).equals("")) friendPhone = data.getData().get(keyc); else
                    friendPhone = "";
            }
            if (keyc.equals("operator_id")) {
                if(!data.getData().get(keyc).equals("")) operatorId = Integer.valueOf(data.getData().get(keyc)); else
                    operatorId = 0;
            }
            if (keyc.equals("appId")) {
                appId = data.getData().get(keyc);
            }

            // An empty visible string hides the notification, unlike a missing key, which keeps it
            // visible.
            if (keyc.equals("visible")) {
                if(!data.getData().get(keyc).equals("")) visible = Boolean.valueOf(data.getData().get(keyc)); else
                    visible = false;
            }

        }
    }

    /**
     * Reads only vehicle_id, date, text, description, type, friendMsisdn and operator_id, plus
     * visible. The JSON uses lower-case friendMsisdn, while the Bundle and the data map use
     * FriendMsisdn, and id and messageId are never set here. The getAs calls throw if a value has
     * the wrong JSON kind.
     */
    public Notification(JsonObject jsonObject){
        read = false;
        sync_read = false;
        received = false;
        if (jsonObject.has("vehicle_id")) {
            vehicleId = jsonObject.get("vehicle_id").getAsInt();
        }
        if (jsonObject.has("date")) {
            try {
                Date d = DateParser.parse(jsonObject.get("date").getAsString());
                date = d;
                date_in_seconds = d.getTime() / 1000;
            } catch (InvalidDateException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("text")) {
            text = jsonObject.get("text").getAsString();
        }
        if (jsonObject.has("description")) {
            description = jsonObject.get("description").getAsString();
        }
        if (jsonObject.has("type")) {
            // A JSON null is checked first because calling getAsString on JsonNull throws. A null
            // type leaves the field unset.
            String type_get = jsonObject.get("type").isJsonNull() ? null : jsonObject.get("type").getAsString();
            if(type_get!=null) {
                type = type_get;
                if(TYPE_PROPOSE_FRIENDSHIP.equals(type) || TYPE_FRIEND_WAS_REGISTERED.equals(type)){
                    friendShipResult = FRIENDSHIP_WAITING;
                }
            }
        }
        if (jsonObject.has("friendMsisdn")) {
            friendPhone = jsonObject.get("friendMsisdn").getAsString();
        }
        if(jsonObject.has("operator_id")){
            operatorId = jsonObject.get("operator_id").getAsInt();
        }

        if(jsonObject.has("visible")){
            visible = jsonObject.get("visible").getAsBoolean();
        }

    }

    /**
     * Builds a local notification with only a key, a type and the current time. It sets no id, so
     * the row key depends on how the table handles a null _id.
     */
    public Notification(String key, String type) {
        read = false;
        sync_read = false;
        received = false;
        date = new Date(System.currentTimeMillis());
        this.key = key;
        this.type = type;
    }

    /**
     * Maps the template: ObjectRightChange becomes FriendWasRegistered, ProposeFriendship keeps
     * its name, and anything else becomes the plain Notification type. Subject becomes text, body
     * becomes description, and named entries in the field map fill the remaining fields. The
     * notification is always made visible at the end.
     */
    public Notification(ObjectNotification notification){
        read = false;
        sync_read = false;
        received = false;
        messageId = notification.getIdNotification();
        if(notification.getTemplate().equals("ObjectRightChange")){
            type = TYPE_FRIEND_WAS_REGISTERED;
        } else if(notification.getTemplate().equals("ProposeFriendship")){
            type = TYPE_PROPOSE_FRIENDSHIP;
        } else {
            type = "Notification";
        }
        text = notification.getSubject();
        description = notification.getBody();
        if(notification.getMapFields().size() > 0) {
            for (Map.Entry<String, String> entry : notification.getMapFields().entrySet()) {
                if(entry.getKey().equals("friendMsisdn")) friendPhone = entry.getValue();
                // Integer.valueOf throws NumberFormatException when operatorId or vehicleID is not
                // a plain integer.
                if(entry.getKey().equals("operatorId")) operatorId = Integer.valueOf(entry.getValue());
                if(entry.getKey().equals("vehicleID")) vehicleId = Integer.valueOf(entry.getValue());
                if(entry.getKey().equals("logTime")) {
                    // logTime is given in seconds
                    Long stamp = Integer.valueOf(entry.getValue()) * 1000L;
                    date = new Date(stamp);
                }
                // The value is trimmed before comparison, and any unknown status leaves
                // friendShipResult unchanged.
                if(entry.getKey().equals("friendshipStatus")){
                    String acceptFlag = entry.getValue().trim();
                    if(acceptFlag.equals("Rejected")){
                        friendShipResult = FRIENDSHIP_DECLINED;
                    } else if (acceptFlag.equals("Requested")) {
                        friendShipResult = FRIENDSHIP_REQUESTED;
                    }
                    else if (acceptFlag.equals("Accepted")) {
                        friendShipResult = FRIENDSHIP_ACCEPTED;
                    }
                }
                // allowed applies only to ObjectRightChange: true gives ACCEPTED, and anything
                // else gives REQUESTED. If friendshipStatus is also present, whichever entry the
                // loop reaches last decides the result.
                if(entry.getKey().equals("allowed")
                        && notification.getTemplate().equals("ObjectRightChange")){
                    if(Boolean.parseBoolean(entry.getValue())){
                        friendShipResult = FRIENDSHIP_ACCEPTED;
                    } else {
                        friendShipResult = FRIENDSHIP_REQUESTED;
                    }
                }
            }
        }
        setVisible(true);

    }

    /**
     * A multi-line text dump in which the second "date:" line shows date_in_seconds, not date.
     */
    public String getNotificationString(){
        String notificationString = "";
        notificationString += "id: " + id + "\n";
        notificationString += "vehicle_id: " + vehicleId + "\n";
        notificationString += "date: " + date +"\n";
        notificationString += "date: " + date_in_seconds +"\n";
        notificationString += "text: " + text + "\n";
        notificationString += "description: " + description + "\n";
        notificationString += "type: " + type + "\n";
        notificationString += "friendMsisdn: " + friendPhone +"\n";
        notificationString += "operatorId: " + operatorId +"\n";
        notificationString += "visible: " + visible + "\n";
        return notificationString;
    }


    /**
     * _id, vehicle_id, date, description and type are always put, with a null value written as SQL
     * NULL. The other optional columns are left out when null, so an insert falls back to the
     * table's defaults for them. date, start_date and expired_date are stored as epoch
     * milliseconds.
     */
    @Override
    public ContentValues getValues() {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("vehicle_id", vehicleId);
        if (operatorId != null) {
            v.put("operator_id", operatorId);
        }
        v.put("date", date != null ? date.getTime() : null);
        if (text != null) {
            v.put("text", text);
        }
        v.put("description", description);
        v.put("type", type);
        if (friendPhone != null) {
            v.put("FriendMsisdn", friendPhone);
        }
        if (messageId != null) {
            v.put("message_id", messageId);
        }
        if (friendShipResult != null) {
            v.put("friendship_result", friendShipResult);
        }

        if(startDate!=null){
            v.put("start_date", startDate.getTime());
        }

        if(expiredDate!=null){
            v.put("expired_date", expiredDate.getTime());
        }

        if(key!=null) {
            v.put("key_n", key);
        }

        // All four flags are written as 1 or 0 to match how the cursor constructor reads them
        // back.
        v.put("visible", isVisible() ? 1 : 0);

        v.put("read", isRead() ? 1 : 0);

        v.put("sync_read", isSyncRead() ? 1 : 0);

        v.put("received", isReceived() ? 1 : 0);

        return v;
    }



    /**
     * Queries the provider for the single row at NOTIFICATION_CONTENT_ID_URI_BASE plus the id.
     * Returns null when no row matches, and the finally block closes the cursor on every path.
     */
    public static Notification get(ContentResolver resolver, int id) {
        Notification notification = null;
        Uri uri = ContentUris.withAppendedId(NikaProvider.NOTIFICATION_CONTENT_ID_URI_BASE, id);
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, DatabaseHelper.NOTIFICATION_PROJECTION, null, null, null);
            if (cursor.moveToFirst()) {
                notification = new Notification(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return notification;
    }

    public String getAppId(){
        return appId;
    }

    public Date getDate(){
        return date;
    }

    public String getText(){
        return text;
    }

    public String getDescription(){
        return description;
    }

    public String getKey(){
        return key;
    }

    /**
     * Two notifications are equal when id, vehicleId, date, text, description and type match.
     * Flags, key, friendPhone and the friendship fields are not compared. Any object that is not a
     * Notification falls back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof Notification){
            Notification n1 = this;
            Notification n2 = (Notification) o;
            return Utils.isEqual(n1.id, n2.id) && Utils.isEqual(n1.vehicleId, n2.vehicleId) &&
                    Utils.isEqual(n1.date, n2.date) && Utils.isEqual(n1.text, n2.text) &&
                    Utils.isEqual(n1.description, n2.description) &&
                    Utils.isEqual(n1.type, n2.type);
        }
        return super.equals(o);
    }

    /**
     * Builds the name tracker_ plus the key and looks it up among string resources; getIdentifier
     * returns 0 when no such resource exists.
     */
    private static int getResourceId(Context context, String key){
        return context.getResources().getIdentifier("tracker_"+key, "string", context.getPackageName());
    }

    /**
     * Falls back to the raw key when no tracker_ resource exists, so an untranslated key is shown
     * as it is.
     */
    private static String getResouceValue(Context context, String key){
        int id = getResourceId(context, key);
        if(id==0) return key;
        return context.getResources().getString(getResourceId(context, key));
    }


    /**
     * Reads straight from SQLite instead of the provider. It throws IllegalStateException when no
     * database is returned and gives null when no row has this id. The id is an int, so the quoted
     * literal holds only digits.
     */
    public static Notification getNotificationById(int id){
        SQLiteDatabase db = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext()).getReadableDatabase();
        if (db == null){
            throw new IllegalStateException("Cannot access to db");
        }

        String sqlStr = "SELECT * FROM notifications WHERE _id=\'" + id + "\'";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlStr, null);
            if (cursor == null || cursor.getCount() == 0){
                return null;
            }

            cursor.moveToFirst();
            return new Notification(cursor);

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts the new values, so
     * writing a notification again with the same id overwrites it. The transaction commits only if
     * setTransactionSuccessful runs before endTransaction; an exception from the insert rolls it
     * back.
     */
    public static void writeNotificationToDb(Notification notification){
        SQLiteDatabase db = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext()).getWritableDatabase();
        if (db == null){
            throw new IllegalStateException("Cannot access to db");
        }

        db.beginTransaction();
        try {
            db.insertWithOnConflict("notifications", null, notification.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the contact's name only when contact permission is granted and a contact matches
     * friendPhone. Otherwise it returns friendPhone itself, which may be null.
     */
    public static String getUserName(Notification notification) {
        if(ContactsManager.getInstance().checkPermissionToContact()){
            return ContactsManager.getInstance().hasContact(notification.friendPhone) ?
                    ContactsManager.getInstance().getContactByPhone(notification.friendPhone).name : notification.friendPhone;
        } else {
            return notification.friendPhone;
        }
    }

    /**
     * Builds text like "<translated key> <from> <start> <to> <end>", appending each date part only
     * when its date is set. Dates use the default locale's long date and short time format.
     */
    public String getKeyTranslation(Context context){
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        StringBuilder trans = new StringBuilder(getResouceValue(context, key));
        if(startDate!=null)
            trans.append(" " + context.getString(R.string.from) + " " + format.format(startDate));
        if(expiredDate!=null)
            trans.append(" " + context.getString(R.string.to) + " " + format.format(expiredDate));
        return trans.toString();
    }

    public Boolean isReceived(){
        return received;
    }

    public void setReceived(Boolean received){
        this.received = received;
    }

    public Boolean isRead(){
        return read;
    }

    public void setRead(Boolean read){
        this.read = read;
    }

    public Boolean isVisible(){
        return visible;
    }

    public void setVisible(Boolean visible){
        this.visible = visible;
    }

    public Boolean isSyncRead(){
        return sync_read;
    }

    public void setSyncRead(Boolean sync_read){
        this.sync_read = sync_read;
    }

    /**
     * Lists every field except sync_read and appId.
     */
    @Override
    public String toString() {
        return "Notification{" +
                "id=" + id +
                ", vehicleId=" + vehicleId +
                ", date=" + date +
                ", date seconds() long=" + date_in_seconds +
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
