/*
 * Represents a contact record stored in the friends table, typed as a friend (0) or an operator
 * (1). Rows become objects through the Cursor constructor and go back through getValues. get loads
 * one row by id through the provider, and delete removes the row with this object's id. The email
 * and phone lists come only from JSON, since they are neither columns nor written by getValues.
 * getAccessCacheId gives the key under which Cache.getAccessListFromCache finds the access list.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.util.Utils;

public class Friend implements BaseColumns, Model {
    public static final String TABLE_NAME = "friends";
    public static final String NAME = "name";
    public static final String LOGIN = "login";
    public static final String TYPE = "type";
    public static final int TYPE_FRIEND = 0, TYPE_OPERATOR = 1;

    /**
     * Sorts by name with SQLite's LOCALIZED collation, which Android registers to follow the
     * device locale.
     */
    public static final String DEFAULT_SORT_ORDER = NAME + " COLLATE LOCALIZED ASC";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.friend";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.friend";

    public static final String[] PROJECTION = new String[]{
            _ID,
            NAME,
            LOGIN,
            TYPE
    };
    public Integer id;
    public String name;
    public String login;
    public int type;

    /**
     * Not in PROJECTION or getValues, so these lists stay null on objects built from a Cursor.
     */
    @SerializedName("emails")
    public ArrayList<FriendsContactData> emails;
    @SerializedName("phones")
    public ArrayList<FriendsContactData> phones;

    public Friend() {
    }

    public Friend(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(Friend._ID));
        name = cursor.getString(cursor.getColumnIndex(Friend.NAME));
        login = cursor.getString(cursor.getColumnIndex(Friend.LOGIN));
        type = cursor.getInt(cursor.getColumnIndex(Friend.TYPE));
    }

    @Override
    public String toString() {
        // Returns the empty string for a null name, never null.
        return name != null ? name : "";
    }

    public String getName(String whenNull) {
        return name != null ? name : whenNull;
    }

    public String getLogin(String whenNull) {
        return login != null ? login : whenNull;
    }

    public Integer getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Friend) {
            Friend rhs = (Friend) o;
            // Compares id, name, login and type only; emails and phones do not affect equality.
            return Utils.isEqual(id, rhs.id) && Utils.isEqual(name, rhs.name) &&
                    Utils.isEqual(login, rhs.login) && Utils.isEqual(type, rhs.type);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(_ID, id);
        values.put(NAME, name);
        values.put(LOGIN, login);
        values.put(TYPE, type);
        return values;
    }

    /**
     * Returns null without querying when friendID is zero or negative, or when no row matches. The
     * cursor is closed in the finally block.
     */
    public static Friend get(ContentResolver cr, int friendID) {
        Friend friend = null;
        if (friendID > 0) {
            Uri uri = ContentUris.withAppendedId(NikaProvider.FRIEND_CONTENT_ID_URI_BASE, friendID);
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, Friend.PROJECTION, null, null, null);
                if (cursor.moveToFirst()) {
                    friend = new Friend(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return friend;
    }

    /**
     * Deletes rows matching this object's id and returns the number of rows the provider reports
     * as deleted.
     */
    public int delete(ContentResolver contentResolver) {
        return contentResolver.delete(NikaProvider.FRIEND_CONTENT_URI, Friend._ID + "=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * For example, vehicle 5 gives "/v/5/access".
     */
    public static String getAccessCacheId(int vehicleId) {
        return "/v/" + vehicleId + "/access";
    }
}
