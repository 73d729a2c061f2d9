/*
 * One email or phone value stored as a row of the "contacts" table and tied to an operator id. An
 * instance is filled either from a Cursor row, by column name, or through setters, as the JSON
 * adapter does. getValues turns it back into a row for writing.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import ru.pelrano.NikaMonitoring.model.models.Model;

public class FriendsContactData implements BaseColumns, Model
{
    public static final String TABLE_NAME = "contacts";

    public static final String TYPE = "type";
    public static final String VALUE = "value";
    public static final String OPERATOR_ID = "operator_id";

    // Варианты значения в колонке TYPE
    public static final String TYPE_PHONE = "phones";
    public static final String TYPE_EMAIL = "emails";

    public static final String[] PROJECTION = new String[]{_ID, OPERATOR_ID, TYPE, VALUE};

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.contacts";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.contacts";

    /**
     * Set only by the Cursor constructor. It has no getter and getValues leaves it out.
     */
    private int id;
    private int operatorId;
    private String type;
    private String value;

    public FriendsContactData() {

    }

    /**
     * The cursor must already be on a row and must contain all four PROJECTION columns, since each
     * is looked up by name.
     */
    public FriendsContactData(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(_ID));
        type = cursor.getString(cursor.getColumnIndex(TYPE));
        value = cursor.getString(cursor.getColumnIndex(VALUE));
        operatorId = cursor.getInt(cursor.getColumnIndex(OPERATOR_ID));
    }

    /**
     * _ID is not written, so the values hold only type, value and operator id. A null type or
     * value is stored as null.
     */
    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(TYPE, type);
        values.put(VALUE, value);
        values.put(OPERATOR_ID, operatorId);

        return values;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }
}
