/*
 * Models a friend or operator as a row of the friend table and as an object decoded from JSON.
 * Rows carry id, name, login and type; emails and phones exist only on objects built by Gson,
 * because neither the cursor constructor nor getValues touches them. get loads one friend through
 * the provider's item URI and delete removes it by id. getAccessCacheId builds the key under which
 * Cache keeps a user's access list.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.models.Model;

public class Friend implements BaseColumns, Model {
    /**
     * A new Friend has type 0 because an int field defaults to zero.
     */
    public static final int TYPE_FRIEND = 0; //default
    public static final int TYPE_OPERATOR = 1;

    /**
     * Sort expression using SQLite's LOCALIZED collation, so names order by the device locale
     * rather than by raw bytes.
     */
    public static final String DEFAULT_SORT_ORDER = "name COLLATE LOCALIZED ASC";

    /**
     * Boxed so it can be null on objects from the no-arg constructor or from JSON lacking an id.
     */
    public Integer id;
    public String name;
    public String login;
    public int type;
    @SerializedName("emails")
    public ArrayList<FriendsContactData> emails;
    @SerializedName("phones")
    public ArrayList<FriendsContactData> phones;

    public Friend() {
    }

    /**
     * Reads the current cursor row; emails and phones stay null.
     */
    public Friend(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(_ID));
        name = cursor.getString(cursor.getColumnIndex("name"));
        login = cursor.getString(cursor.getColumnIndex("login"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
    }

    public String getName(String defValue) {
        return name == null ? defValue : name;
    }

    public String getLogin(String defValue) {
        return login == null ? defValue : login;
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
            Friend friend = (Friend) o;
            return Utils.isEqual(id, friend.id)
                    && Utils.isEqual(name, friend.name)
                    && Utils.isEqual(login, friend.login)
                    && Utils.isEqual(type, friend.type)
                    ;
        } else {
            return super.equals(o);
        }
    }

    @Override
    public ContentValues getValues() {
        ContentValues data = new ContentValues();
        data.put(_ID, id);
        data.put("name", name);
        data.put("login", login);
        data.put("type", type);
        return data;
    }

    /**
     * Ids of zero or below return null at once; otherwise the id is appended to the item URI, so
     * id 7 queries ".../7".
     */
    public static Friend get(ContentResolver contentResolver, int friend_id) {
        if (friend_id <= 0) {
            return null;
        }

        Cursor cursor = null;
        Uri uri = ContentUris.withAppendedId(NikaProvider.FRIEND_CONTENT_ID_URI_BASE, friend_id);
        Friend object = null;
        try {
            cursor = contentResolver.query(uri, DatabaseHelper.FRIEND_PROJECTION, null, null, null);
            if (cursor.moveToFirst()) {
                object = new Friend(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return object;
    }

    public int delete(ContentResolver contentResolver){
        // Passes the id as a selection argument against the collection URI and returns the count
        // the provider reports.
        return contentResolver.delete(NikaProvider.FRIEND_CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
    }

    public static String getAccessCacheId(int userId) {
        // For userId 42 the key is "/v/42/access", the same key Cache.getAccessListFromCache looks
        // up.
        StringBuilder result = new StringBuilder("/v/");
        result.append(userId).append("/access");
        return result.toString();
    }

    @Override
    public String toString() {
        return "Friend{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", login='" + login + '\'' +
                ", type=" + type +
                ", emails=" + emails +
                ", phones=" + phones +
                '}';
    }
}
