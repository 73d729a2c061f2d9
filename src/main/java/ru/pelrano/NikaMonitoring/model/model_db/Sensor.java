/*
 * Holds one sensor reading for a vehicle and moves it between the server's JSON, a database row
 * and ContentValues. The JSON constructor fills identity fields from the root and reading fields
 * from only the first entry of "logRecords". The Cursor constructor reads a stored row back, and
 * getValues writes the same columns out. isAlarm marks a sensor by its number. compareTo sorts
 * readings with a nonzero integer part first, then ones that only have a display text.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;

import org.json.JSONException;

import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.models.Model;

public class Sensor implements BaseColumns, Model,Comparable {
    /**
     * Compared against number, not type or name, by isAlarm.
     */
    public static final String SENSOR_ALARM = "Alarm";
    public static final String LOG_RECORDS = "logRecords";

    private Integer _id;
    private Integer vehicleId;
    private Long sensorId;
    private String name;
    private String number;
    private String type;
    private Long logTime;
    private Date date;
    private Double value;
    private String displayedValue;

    /**
     * Raw long from the "date" column, filled only by the Cursor constructor or the setter and
     * never written by getValues.
     */
    private Long dateMilliseconds;

    public Sensor() {
    }

    /**
     * The vehicle id comes from the caller, not the JSON, and each root key is optional, so a
     * missing key leaves its field null.
     */
    public Sensor(Integer objectServerId, JsonObject root) throws JSONException {
        this.vehicleId = objectServerId;
        if (root.has("sensorId")) {
            this.sensorId = root.get("sensorId").getAsLong();
        }
        if (root.has("name")) {
            this.name = root.get("name").getAsString();
        }
        if (root.has("number")) {
            this.number = root.get("number").getAsString();
        }
        if (root.has("type")) {
            this.type = root.get("type").getAsString();
        }

        // With no "logRecords" key, or an empty array, every reading field stays null and only the
        // identity fields are set.
        if (!root.has(LOG_RECORDS)) {
            return;
        }

        JsonArray logRecords = root.get(LOG_RECORDS).getAsJsonArray();
        if (logRecords.size() == 0) {
            return;
        }
        // Only the first record is read, so later entries in the array are ignored.
        JsonObject record = logRecords.get(0).getAsJsonObject();
        if (record.has("logTime")) {
            this.logTime = record.get("logTime").getAsLong();
        }
        if (record.has("date")) {
            // The UTC string is converted by DateHelper, and new Date takes that result as
            // milliseconds since the epoch.
            long unixtime = DateHelper.utcToUnixtime(record.get("date").getAsString());
            if (record.has("date")) {
                this.date = new Date(unixtime);
            }
        }
        if (record.has("value")) {
            this.value = record.get("value").getAsDouble();
        }
        if (record.has("displayedValue")) {
            this.displayedValue = record.get("displayedValue").getAsString();
        }
    }

    /**
     * Every column named here must be in the cursor's projection, since none of the getColumnIndex
     * results is checked. The constructor does not move the cursor, so the caller positions it
     * first.
     */
    public Sensor(Cursor cursor) {
        this._id = cursor.getInt(cursor.getColumnIndex(_ID));
        this.sensorId = cursor.getLong(cursor.getColumnIndex("sensorId"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.number = cursor.getString(cursor.getColumnIndex("number"));
        this.type = cursor.getString(cursor.getColumnIndex("type"));
        this.logTime = cursor.getLong(cursor.getColumnIndex("logTime"));
        // The "date" column is read twice: here as a Date through Utils.getDate, and below as a
        // raw long into dateMilliseconds.
        this.date = Utils.getDate(cursor, cursor.getColumnIndex("date"));
        this.value = cursor.getDouble(cursor.getColumnIndex("value"));
        this.displayedValue = cursor.getString(cursor.getColumnIndex("displayedValue"));
        // The column is "vehicle_id", as written by getValues, unlike the camel-case names of the
        // other columns.
        this.vehicleId = cursor.getInt(cursor.getColumnIndex("vehicle_id"));
        this.dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put(_ID, _id);
        values.put("vehicle_id", vehicleId);
        values.put("sensorId", sensorId);
        values.put("name", name);
        values.put("number", number);
        values.put("type", type);
        values.put("logTime", logTime);
        // A null date leaves the "date" key out of the values instead of storing null.
        if (date != null) {
            values.put("date", date.getTime());
        }
        values.put("value", value);
        values.put("displayedValue", displayedValue);
        return values;
    }

    public Integer getVehicleId() {
        return vehicleId;
    }

    public Long getSensorId() {
        return sensorId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public Long getLogTime() {
        return logTime;
    }

    public Date getDate() {
        return date;
    }

    public Double getValue() {
        return value;
    }

    public String getDisplayedValue() {
        return displayedValue;
    }

    public Long getDateMilliseconds() {
        return dateMilliseconds;
    }

    public void setDateMilliseconds(Long dateMilliseconds) {
        this.dateMilliseconds = dateMilliseconds;
    }

    public boolean isAlarm() {
        return SENSOR_ALARM.equals(number);
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public void setVehicleId(Integer vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setSensorId(Long sensorId) {
        this.sensorId = sensorId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public void setDisplayedValue(String displayedValue) {
        this.displayedValue = displayedValue;
    }

    @Override
    public String toString() {
        return "Sensor{" +
                "_id=" + _id +
                ", vehicleId=" + vehicleId +
                ", sensorId=" + sensorId +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", type='" + type + '\'' +
                ", logTime=" + logTime +
                ", date='" + date + '\'' +
                ", value=" + value +
                ", displayedValue='" + displayedValue + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Sensor)) return false;

        Sensor sensor = (Sensor) o;

        // Reading fields may be null and are compared null-safely. name, number, sensorId, type
        // and vehicleId are dereferenced directly, so equals expects them to be set.
        if (date != null ? !date.equals(sensor.date) : sensor.date != null) return false;
        if (displayedValue != null ? !displayedValue.equals(sensor.displayedValue) : sensor.displayedValue != null)
            return false;
        if (logTime != null ? !logTime.equals(sensor.logTime) : sensor.logTime != null) return false;
        if (!name.equals(sensor.name)) return false;
        if (!number.equals(sensor.number)) return false;
        if (!sensorId.equals(sensor.sensorId)) return false;
        if (!type.equals(sensor.type)) return false;
        if (value != null ? !value.equals(sensor.value) : sensor.value != null) return false;
        if (!vehicleId.equals(sensor.vehicleId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folded with the factor 31. Null reading fields count as
        // 0, while the five identity fields must be non-null.
        int result = vehicleId.hashCode();
        result = 31 * result + sensorId.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + number.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + (logTime != null ? logTime.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (displayedValue != null ? displayedValue.hashCode() : 0);
        return result;
    }

    /**
     * Sensors are ordered by the first of these that holds. A reading whose value truncates to a
     * nonzero int goes first, so 0.7 counts as zero and 1.2 does not. Next comes any
     * displayedValue. Two sensors in the same group compare as equal.
     */
    @Override
    public int compareTo(Object another) {
        boolean nonZero = value != null && (value.intValue()) != 0;
        // The argument is cast to Sensor, so comparing with any other type throws
        // ClassCastException.
        boolean anotherNonZero = ((Sensor) another).value != null && (((Sensor) another).value.intValue()) != 0;
        if (nonZero || anotherNonZero) {
            // For example, 3.0 against null gives -1 and 0.4 against 2.0 gives 1, because 0.4
            // truncates to 0.
            return nonZero == anotherNonZero ? 0 : (nonZero ? -1 : 1);
        } else if (displayedValue != null) {
            return ((Sensor) another).displayedValue != null ? 0 : -1;
        } else if (((Sensor) another).displayedValue != null) {
            return 1;
        }
        return 0;
    }
}
