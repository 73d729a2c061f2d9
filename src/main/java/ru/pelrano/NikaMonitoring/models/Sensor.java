/*
 * Models one vehicle sensor reading and moves it between three forms: a Gson object from the
 * server, a database Cursor row, and ContentValues for writing back. The JSON constructor reads
 * only the first log record, the Cursor constructor expects every PROJECTION column, and getValues
 * writes the same column names. equals and hashCode ignore the row id. compareTo puts sensors with
 * a nonzero value, or else a displayed value, ahead of empty ones.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;

import org.json.JSONException;

import ru.pelrano.NikaMonitoring.util.DateHelper;
import ru.pelrano.NikaMonitoring.util.Utils;

/**
 * Comparable is raw, so compareTo casts its argument and comparing with anything other than a
 * Sensor throws ClassCastException.
 */
public class Sensor implements BaseColumns, Model, Comparable{

	public static final String SENSOR_ALARM = "Alarm";
	
	public static final String TABLE_NAME = "Sensors";
	public static final String LOG_TIME = "logTime";
	public static final String LOG_RECORDS = "logRecords";
	public static final String SENSOR_ID = "sensorId";
	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String TYPE = "type";
	public static final String DATE = "date";
	public static final String VALUE = "value";
	public static final String DISPLAYED_VALUE = "displayedValue";
	public static final String VEHICLE_ID = "vehicle_id";
	
	/**
	 * Column list for queries whose rows feed the Cursor constructor, which looks up each of these
	 * names by index.
	 */
	public static final String[] PROJECTION = new String[] {
            _ID,
            SENSOR_ID,
            NAME,
            NUMBER,
            TYPE,
            LOG_TIME,
            DATE,
            VALUE,
            DISPLAYED_VALUE,
            VEHICLE_ID
    };
	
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
	
	public Sensor() {}
	
	/**
	 * The sensorId, name, number and type keys are required; for a missing key, get returns null
	 * and the following getAs call throws. The reading fields stay null when there is no log
	 * record.
	 */
	public Sensor(Integer _vehicleId, JsonObject obj) throws JSONException{
		vehicleId = _vehicleId;
		sensorId = obj.get(SENSOR_ID).getAsLong();
		name = obj.get(NAME).getAsString();
		number = obj.get(NUMBER).getAsString();
		type = obj.get(TYPE).getAsString();
		if (obj.has(LOG_RECORDS)) {
			JsonArray logRecords = obj.get(LOG_RECORDS).getAsJsonArray();
			if (logRecords.size() != 0) {
				// Only the first log record is read; any later records are ignored.
				JsonObject logRecordObj = logRecords.get(0).getAsJsonObject();
				logTime = logRecordObj.get(LOG_TIME).getAsLong();
				if (logRecordObj.has(DATE)) {
					// The date string is converted by DateHelper.utcToUnixtime, and the result is
					// used as milliseconds for the Date.
					long timeInMillis = DateHelper.utcToUnixtime(logRecordObj.get(DATE).getAsString());
					date = new Date(timeInMillis);
				}
				value = logRecordObj.get(VALUE).getAsDouble();
				displayedValue = logRecordObj.get(DISPLAYED_VALUE).getAsString();
			}
		}
	}
	
	/**
	 * Assumes the cursor is positioned on a row that contains all PROJECTION columns.
	 */
	public Sensor(Cursor cursor) {
		_id = cursor.getInt(cursor.getColumnIndex(_ID));
		sensorId = cursor.getLong(cursor.getColumnIndex(SENSOR_ID));
		name = cursor.getString(cursor.getColumnIndex(NAME));
		number = cursor.getString(cursor.getColumnIndex(NUMBER));
		type = cursor.getString(cursor.getColumnIndex(TYPE));
		logTime = cursor.getLong(cursor.getColumnIndex(LOG_TIME));
		date = Utils.getDate(cursor, cursor.getColumnIndex(DATE));
		value = cursor.getDouble(cursor.getColumnIndex(VALUE));
		displayedValue = cursor.getString(cursor.getColumnIndex(DISPLAYED_VALUE));
		vehicleId = cursor.getInt(cursor.getColumnIndex(VEHICLE_ID));
	}
	
	public ContentValues getValues() {
		ContentValues cv = new ContentValues();
		// _id is null for a sensor built from JSON, so a null id is put.
		cv.put(_ID, _id);
		cv.put(VEHICLE_ID, vehicleId);
		cv.put(SENSOR_ID, sensorId);
		cv.put(NAME, name);
		cv.put(NUMBER, number);
		cv.put(TYPE, type);
		cv.put(LOG_TIME, logTime);
		// The date is stored as epoch milliseconds, and its key is left out when there is no date,
		// whereas the other nullable fields are put as null.
		if (date != null)
			cv.put(DATE, date.getTime());
		cv.put(VALUE, value);
		cv.put(DISPLAYED_VALUE, displayedValue);
		
		return cv;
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
	
	/**
	 * A sensor counts as an alarm when its number, not its type, equals "Alarm".
	 */
	public boolean isAlarm() {
		return SENSOR_ALARM.equals(number);
	}

	@Override
	public String toString() {
		return "Sensor{_id=" + _id + ", vehicleId=" + vehicleId + ", sensorId="
				+ sensorId + ", name='" + name + "', number='" + number
				+ "', type='" + type + "', logTime=" + logTime + ", date='" + date
				+ "', value=" + value + ", displayedValue='" + displayedValue
				+ "'}";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Sensor)) return false;

		Sensor sensor = (Sensor) o;

		// All fields except _id are compared. name, number, sensorId, type and vehicleId are
		// compared without null checks, so they must be set.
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
		// Hashes the same fields that equals compares, leaving out _id, so equal sensors get equal
		// hashes.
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

	@Override
	public int compareTo(Object another) {
		int result;
		// A value counts as empty when it is null or truncates to 0, so 0.7 and -0.4 are both
		// empty while 1.2 is not.
		if (value == null || (int)value.doubleValue() == 0) {
			if (((Sensor)another).value != null && (int)((Sensor)another).value.doubleValue() != 0) {
				// This sensor is empty and the other has a nonzero value, so this one sorts after
				// it.
				result = 1;
			} else {
				// Both values are empty, so the displayed value decides: a sensor without one
				// sorts after one that has it. When both have one, they compare as equal.
				if (displayedValue == null) {
					result = ((Sensor)another).displayedValue != null ? 1 : 0;
				} else {
					result = ((Sensor)another).displayedValue != null ? 0 : -1;
				}
			}
		} else {
			// A nonzero value sorts ahead of an empty one; two nonzero values compare as equal.
			result = (((Sensor)another).value != null && (int)((Sensor)another).value.doubleValue() != 0) ? 0 : -1;
		}
		return result;
	}
}
