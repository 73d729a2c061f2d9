/*
 * Models one tracked object, such as a car, tracker or phone, as a row of the local vehicles
 * table, together with its sensors, commands and capabilities. The Cursor constructor reads a row
 * laid out as PROJECTION, parses the capabilities JSON column, and then loads the sensors from the
 * Sensors table with a direct database query. Commands are fetched through the content provider
 * each time getCommands is called. getValues maps the fields back to columns. updateVehicle writes
 * the vehicle, its commands and its sensors in one transaction and then notifies vehicle
 * observers. overrideLocation merges a newer device fix into the position fields.
 */
package ru.pelrano.NikaMonitoring.models;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

public class Vehicle implements BaseColumns, Model {

    /**
     * Stored by ordinal in getValues and read back through values()[...] in the Cursor
     * constructor, so reordering or inserting constants changes the meaning of rows already
     * stored.
     */
    public enum OnlineStatus { ServiceIsBlocked, NoService, Never, Offline, Dumping, PositionIsOutOfDate, Online }

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String BRAND = "brand";
    public static final String REG_NUMBER = "reg_num";
    public static final String DATE = "date";
    public static final String POS_DATE = "pos_date";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lng";
    public static final String SPEED = "speed";
    public static final String COURSE = "course";
    public static final String RADIUS = "radius";
    public static final String ICON_URL = "icon_url";
    public static final String DEVICE_ID = "ctrlNum";
    public static final String IS_OWN_VEHICLE = "is_own_vehicle";
    public static final String IS_FRIEND_VEHICLE = "is_friend_vehicle";
    public static final String ONLINE_STATUS = "onlineStatus";
    public static final String CAPABILITIES = "capabilities";
    public static final String OWNER_ID = "owner_id";
    public static final String ADDRESS = "address";
    public static final String OWNER_NAME = "owner_name";
    public static final String OWNER_PHONE = "owner_phone";
    public static final String PHONE = "phone";
    public static final String REMOVABLE = "removable";
    public static final String VEHICLE_KIND = "kind";
    public static final String KIND_TRACKER = "Tracker";
    public static final String KIND_SMARTPHONE = "Smartphone";
    public static final String KIND_MOBILE_PHONE = "MobilePhone";

    /**
     * Lower-cased copy of the name, written only by getValues; it is not in PROJECTION, so the
     * Cursor constructor never reads it back.
     */
    public static final String REGISTER_INDEPENDENT_NAME = "register_independent_name";

    public static final String TYPE_ITEM = "_item";
    public static final String TYPE_SECTION = "__section";
    public static final String BUNDLE_VEHICLE_ID = "vehicle_id";

    /**
     * Uses SQLite's LOCALIZED collation, which Android registers for the device locale, so names
     * sort in the user's language order.
     */
    public static final String DEFAULT_SORT_ORDER = Vehicle.NAME + " COLLATE LOCALIZED ASC";

    public static final String TABLE_NAME = "vehicles";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.NikaMonitoring.vehicle";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.NikaMonitoring.vehicle";

    /**
     * Every column the Cursor constructor reads; a query whose result feeds that constructor must
     * include all of them, because a missing column gives index -1 from getColumnIndex and the
     * read fails.
     */
    public static final String[] PROJECTION = new String[] { _ID, NAME, BRAND, REG_NUMBER, ICON_URL, DATE, POS_DATE,
            LATITUDE, LONGITUDE, SPEED, COURSE, RADIUS, IS_OWN_VEHICLE, IS_FRIEND_VEHICLE, ONLINE_STATUS, CAPABILITIES,
            OWNER_ID, ADDRESS, OWNER_NAME, DEVICE_ID, OWNER_PHONE, PHONE, VEHICLE_KIND, REMOVABLE };

    public Integer id;
    public String name;
    public String brand;
    public String regNum;
    public String iconUrl;
    public Date date;
    public Date posDate;
    public Double lat;
    public Double lng;
    public Integer speed;
    public Integer course;
    public Integer radius;
    public boolean isOwnVehicle;
    public boolean isFriendVehicle;
    public OnlineStatus onlineStatus;
    /**
     * Stays null until initCommands finds at least one row; updateVehicle writes commands only
     * when this is non-null.
     */
    public List<Command> commands;
    /**
     * Parsed from the JSON text in the CAPABILITIES column; stays null when that column is null or
     * empty.
     */
    public Map<String, Capability> capabilities;
    public Integer ownerId;
    public String address;
    public String deviceId;
    public String ownerName;
    public String ownerPhone;
    public String phone;
    public String vehicleKind;
    public boolean removable;


    /**
     * Keyed by Sensor.getNumber(); isAlarmed looks up the key "Alarm" here.
     */
    private Map<String, Sensor> sensors;

    public Vehicle() {
    }

    /**
     * The cursor must already be positioned on a row. Numeric columns are boxed from primitive
     * reads, so lat, lng, speed and similar fields are never null on a Vehicle built here.
     */
    public Vehicle(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex(_ID));
        this.name = cursor.getString(cursor.getColumnIndex(NAME));
        this.brand = cursor.getString(cursor.getColumnIndex(BRAND));
        this.regNum = cursor.getString(cursor.getColumnIndex(REG_NUMBER));
        this.iconUrl = cursor.getString(cursor.getColumnIndex(ICON_URL));
        this.date = Utils.getDate(cursor, cursor.getColumnIndex(DATE));
        this.posDate = Utils.getDate(cursor, cursor.getColumnIndex(POS_DATE));
        this.lat = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
        this.lng = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
        this.speed = cursor.getInt(cursor.getColumnIndex(SPEED));
        this.course = cursor.getInt(cursor.getColumnIndex(COURSE));
        this.radius = cursor.getInt(cursor.getColumnIndex(RADIUS));
        this.isOwnVehicle = cursor.getInt(cursor.getColumnIndex(IS_OWN_VEHICLE)) != 0;
        this.isFriendVehicle = cursor.getInt(cursor.getColumnIndex(IS_FRIEND_VEHICLE)) != 0;
        // The stored integer indexes the enum's seven constants, so 6 gives Online and 0 gives
        // ServiceIsBlocked; a value outside 0..6 throws ArrayIndexOutOfBoundsException.
        this.onlineStatus = Vehicle.OnlineStatus.values()[cursor.getInt(cursor.getColumnIndex(ONLINE_STATUS))];
        this.ownerId = cursor.getInt(cursor.getColumnIndex(OWNER_ID));
        this.ownerName = cursor.getString(cursor.getColumnIndex(OWNER_NAME));
        this.deviceId = cursor.getString(cursor.getColumnIndex(DEVICE_ID));
        this.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
        this.ownerPhone = cursor.getString(cursor.getColumnIndex(OWNER_PHONE));
        this.phone = cursor.getString(cursor.getColumnIndex(PHONE));
        this.vehicleKind = cursor.getString(cursor.getColumnIndex(VEHICLE_KIND));
        this.removable = cursor.getInt(cursor.getColumnIndex(REMOVABLE)) != 0;

        String capabilitiesJSON = cursor.getString(cursor.getColumnIndex(Vehicle.CAPABILITIES));
        if (capabilitiesJSON != null && !capabilitiesJSON.isEmpty()) {
            // A TypeToken subclass keeps the generic HashMap<String, Capability> type that erasure
            // would otherwise lose, so Gson builds Capability values instead of plain maps.
            Type hash = new TypeToken<HashMap<String, Capability>>(){}.getType();
            capabilities = AppSettings.getGson().fromJson(capabilitiesJSON, hash);
        }

        // Runs a database query from inside the constructor and depends on id, which is set above.
        // Building a Vehicle from a cursor therefore always touches the Sensors table.
        initSensors();
    }

    /**
     * Null when any of lat, lng or posDate is null. For a Vehicle read from a cursor, lat and lng
     * are always set, so posDate alone decides.
     */
    public LatLng getPosition() {
        return lat == null || lng == null || posDate == null ? null : new LatLng(lat, lng);
    }

    /**
     * Returns the first stored command of type "AskPosition" targeting this vehicle, or null when
     * there is none. id must be non-null because it is turned into the selection argument. The
     * cursor is closed in every case.
     */
    public Command getMlpPositionCommand(Context context) {
        Command commandMlp = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NikaProvider.COMMAND_CONTENT_URI,
                    Command.PROJECTION,
                    "target_id=? AND type=?",
                    new String[] { this.id.toString(), "AskPosition" },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                commandMlp = new Command(cursor);
            }
        } finally {
            if(cursor!=null) cursor.close();
        }
        return commandMlp;
    }

    /**
     * Builds a new list only when rows exist. With no rows the previous commands value, null or an
     * older list, is left as it was.
     */
    private void initCommands(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NikaProvider.COMMAND_CONTENT_URI,
                    Command.PROJECTION,
                    "target_id=?",
                    new String[] { this.id.toString() },
                    null);
            if (cursor != null &&  cursor.getCount() > 0  && cursor.moveToFirst()) {
                commands = new ArrayList<>();

                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row.
                do {
                    commands.add(new Command(cursor));
                } while (cursor.moveToNext());

            }
        } finally {
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * Works like getMlpPositionCommand but with a command type chosen by the caller. The early
     * return inside try still runs the finally block, so the cursor is closed.
     */
    public Command getCustomCommand(Context context, String commandName) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NikaProvider.COMMAND_CONTENT_URI,
                    Command.PROJECTION,
                    "target_id=? AND type=?",
                    new String[] { this.id.toString(), commandName },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                Command command = new Command(cursor);
                return command;
            }
            return null;
        } finally {
            if(cursor!=null) cursor.close();
        }
    }

    public String getPositionAsString(String defValue) {
        // Joins latitude and longitude with a space, so lat 55.75 and lng 37.61 give "55.75
        // 37.61". defValue is returned whenever getPosition is null, which includes the case of a
        // missing posDate.
        return this.getPosition() == null ? defValue : this.lat.toString().concat(" ").concat(this.lng.toString());
    }

    public String getLocalizedPositionDate(String defValue) {
        if(this.posDate != null){
            // Short date and short time in the default locale. defValue is returned unchanged when
            // posDate is null.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            defValue = dateFormat.format(this.posDate);
        }
        return defValue;
    }

    public String getPhone(){
        return phone;
    }

    @Override
    public String toString() {
        // Never returns null, so a list adapter can show a nameless vehicle as an empty label.
        return this.name == null ? "" : this.name;
    }

    public String getName(String defValue) {
        return this.name != null ? this.name : defValue;
    }

    public String getBrand(String defValue) {
        return this.brand != null ? this.brand : defValue;
    }

    public String getPublicNumber(String defValue) {
        return this.regNum != null ? this.regNum : defValue;
    }

    /**
     * Queries the provider again on every call through the application context. It can return null
     * when no command rows exist and none were loaded before.
     */
    public List<Command> getCommands() {
        initCommands(NikaApplication.getInstance().getApplicationContext());
        return this.commands;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-Vehicle argument goes to Object.equals, which compares references, so that
        // branch is always false. regNum, commands, capabilities, address, phone, vehicleKind and
        // removable are not compared.
        if(obj instanceof Vehicle) {
            Vehicle vehicle = (Vehicle)obj;
            return
                    Utils.isEqual(this.id, vehicle.id) &&
                            Utils.isEqual(this.name, vehicle.name) &&
                            Utils.isEqual(this.brand, vehicle.brand) &&
                            Utils.isEqual(this.iconUrl, vehicle.iconUrl) &&
                            Utils.isEqual(this.date, vehicle.date) &&
                            Utils.isEqual(this.posDate, vehicle.posDate) &&
                            Utils.isEqual(this.lat, vehicle.lat) &&
                            Utils.isEqual(this.lng, vehicle.lng) &&
                            Utils.isEqual(this.course, vehicle.course) &&
                            Utils.isEqual(this.radius, vehicle.radius) &&
                            Utils.isEqual(this.speed, vehicle.speed) &&
                            Utils.isEqual(this.isOwnVehicle, vehicle.isOwnVehicle) &&
                            Utils.isEqual(this.isFriendVehicle, vehicle.isFriendVehicle) &&
                            Utils.isEqual(this.onlineStatus, vehicle.onlineStatus) &&
                            Utils.isEqual(this.ownerId, vehicle.ownerId) &&
                            Utils.isEqual(this.ownerName, vehicle.ownerName) &&
                            Utils.isEqual(this.deviceId, vehicle.deviceId) &&
                            Utils.isEqual(this.ownerPhone, vehicle.ownerPhone) &&
                            isSensorEquals(vehicle);
        } else {
            return super.equals(obj);
        }
    }

    private boolean isSensorEquals(Vehicle vehicle) {
        // Returns true for the same map instance or when both maps are null. A null on only one
        // side, or differing sizes, gives false before Map.equals, which depends on Sensor.equals.
        if (this.sensors == vehicle.getSensors() ||
                (this.sensors == null && vehicle.getSensors() == null)) {
            return true;
        }

        if (this.sensors == null || vehicle.getSensors() == null ||
                this.sensors.size() != vehicle.getSensors().size()) {
            return false;
        }

        return this.sensors.equals(vehicle.getSensors());
    }

    @Override
    public ContentValues getValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(_ID, this.id);
        contentValues.put(NAME, this.name);
        if (this.name != null) {
            // Lower-cased with the default locale. No key is written when name is null.
            contentValues.put(REGISTER_INDEPENDENT_NAME, this.name.toLowerCase());
        }
        contentValues.put(BRAND, this.brand);
        contentValues.put(REG_NUMBER, this.regNum);
        contentValues.put(ICON_URL, this.iconUrl);
        if (this.date != null)
            contentValues.put(DATE, this.date.getTime());
        if (this.posDate != null)
            contentValues.put(POS_DATE, this.posDate.getTime());
        contentValues.put(LATITUDE, this.lat);
        contentValues.put(LONGITUDE, this.lng);
        contentValues.put(SPEED, this.speed);
        contentValues.put(COURSE, this.course);
        contentValues.put(RADIUS, this.radius);
        contentValues.put(IS_OWN_VEHICLE, this.isOwnVehicle ? 1 : 0);
        contentValues.put(IS_FRIEND_VEHICLE, this.isFriendVehicle ? 1 : 0);
        if(this.onlineStatus != null)
            contentValues.put(ONLINE_STATUS, this.onlineStatus.ordinal());
        // A null map becomes Gson's JSON text "null", which the Cursor constructor parses back to
        // a null map.
        contentValues.put(CAPABILITIES, AppSettings.getGson().toJson(this.capabilities));
        contentValues.put(OWNER_ID, this.ownerId);
        contentValues.put(OWNER_NAME, this.ownerName);
        contentValues.put(Vehicle.VEHICLE_KIND, this.vehicleKind);
        contentValues.put(DEVICE_ID, this.deviceId);
        // The boolean is stored as 1 or 0, which the Cursor constructor turns back into a boolean
        // with != 0.
        contentValues.put(REMOVABLE, this.removable);

        // Owner phone is always written, like the phone below.
        contentValues.put(OWNER_PHONE, this.ownerPhone);

        contentValues.put(PHONE, this.phone);
        if(this.address != null)
            contentValues.put(ADDRESS, this.address);
        return contentValues;
    }

    /**
     * Loads one vehicle through the provider's item URI. An id of zero or less returns null
     * without running a query, and null is also returned when no row matches.
     */
    public static Vehicle get(ContentResolver resolver, int vid) {
        Vehicle vehicle = null;
        if(vid > 0) {
            Uri uri = ContentUris.withAppendedId(NikaProvider.VEHICLE_CONTENT_ID_URI_BASE, vid);
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, Vehicle.PROJECTION, null, null, null);
                if (cursor.moveToFirst()) {
                    vehicle = new Vehicle(cursor);
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return vehicle;
    }

    public Map<String, Sensor> getSensors() {
        return sensors;
    }

    public void setSensors(Map<String, Sensor> sensors) {
        this.sensors = sensors;
    }

    /**
     * The map is set to an empty HashMap first, so getSensors is non-null after construction even
     * with no rows. With 3 rows it is rebuilt with capacity 6. Sensors sharing a number overwrite
     * one another, and the last row wins.
     */
    private void initSensors() {
        this.sensors = new HashMap<String, Sensor>();
        DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = mHelper.getReadableDatabase();
        StringBuilder query = new StringBuilder();

        // The table and column names are hard-coded here and must match the Sensors schema. The id
        // is concatenated into the SQL text instead of being passed as a bound argument.
        query.append("SELECT * FROM ").append("Sensors");
        query.append(" WHERE ").append("vehicle_id").append(" = ").append(this.id);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                this.sensors = new HashMap<String, Sensor>(cursor.getCount() * 2);
                // A fresh cursor starts before the first row, so moveToNext alone visits every
                // row.
                while (cursor.moveToNext()) {
                    Sensor sensor = new Sensor(cursor);
                    this.sensors.put(sensor.getNumber(), sensor);
                }
            }
        } finally {
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * Applies the fix without changing the stored address.
     */
    public void overrideLocation(Location location) {
        overrideLocation(location, null);
    }

    public void overrideLocation(Location location, String address) {

        // && binds tighter than ||, so the method returns only on a null location or a fix older
        // than posDate. With posDate at 1000 ms, a fix at 900 ms is ignored and a fix at 1000 ms
        // is applied.
        if(location == null || posDate != null && location.getTime() < posDate.getTime())
            return;

        posDate = new Date(location.getTime());
        lat = location.getLatitude();
        lng = location.getLongitude();
        // Location speed is in metres per second and bearing is in degrees. Both are truncated
        // toward zero, so 12.9 becomes 12.
        speed = (int)location.getSpeed();
        course = (int)location.getBearing();
        // Any accepted fix marks the vehicle Online, whatever status it had before.
        onlineStatus = OnlineStatus.Online;

        // A null or empty address keeps the previous one.
        if(address!=null && !address.equals("")) {
            this.address = address;
        }

        // date moves forward to the fix time only when it is missing or older, and it then shares
        // the same Date object as posDate.
        if(date == null || date.getTime() < location.getTime()) {
            this.date = posDate;
        }
    }

    /**
     * Returns null under the same condition as getPosition. Only latitude and longitude are set;
     * the provider name is empty, and time, speed and bearing stay unset.
     */
    public Location getLocation() {
        Location loc = null;
        if(lat != null && lng != null && posDate != null) {
            loc = new Location("");
            loc.setLatitude(lat);
            loc.setLongitude(lng);
        }

        return loc;
    }

    public String getVehicleKind() {
        return this.vehicleKind;
    }

    /**
     * False when there is no map or no "AllowAskPosition" entry; otherwise the entry's own
     * isAllowed decides. canAskPosition below checks only that the entry exists.
     */
    public boolean isAllowAskPosition() {
        if(this.capabilities == null) {
            return false;
        }
        if (capabilities.containsKey("AllowAskPosition")) {
            Capability capability = capabilities.get("AllowAskPosition");
            return capability.isAllowed();
        }
        return false;
    }

    public boolean canAskPosition() {
        return this.capabilities != null && capabilities.containsKey("AllowAskPosition");

    }

    /**
     * Returns "" instead of null when the map, the entry or its reason text is missing.
     */
    public String getDisallowingReasonText() {
        return this.capabilities != null && capabilities.containsKey("AllowAskPosition") && capabilities.get("AllowAskPosition").getDisallowingReasonText() != null ? capabilities.get("AllowAskPosition").getDisallowingReasonText() : "";
    }

    public boolean isNoService(){
        // False when the capability entry is absent; otherwise the entry's isNoService decides.
        return this.capabilities != null && capabilities.containsKey("AllowAskPosition") ? capabilities.get("AllowAskPosition").isNoService() : false;
    }

    /**
     * Removes the old sensor rows, replaces the vehicle row, then upserts commands and reinserts
     * sensors, so sensors missing from the map are removed while existing command rows are never
     * deleted. If any step throws, endTransaction runs without setTransactionSuccessful and
     * everything rolls back; the exception then skips the notification.
     */
    public static void updateVehicle(Vehicle vehicle) {
        DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }

        db.beginTransaction();

        try {
            db.delete("Sensors", "vehicle_id == ?", new String[]{String.valueOf(vehicle.id)});
            db.insertWithOnConflict(Vehicle.TABLE_NAME, null, vehicle.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
            if(vehicle.commands != null) {
                for (Command command : vehicle.commands) {
                    db.insertWithOnConflict("commands", null, command.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // A null or empty sensor map leaves the vehicle with no sensor rows, because the
            // delete above has already run.
            if(vehicle.getSensors() != null && vehicle.getSensors().size() > 0) {
                for (Sensor sensor : vehicle.getSensors().values()) {
                    db.insertWithOnConflict("Sensors", null, sensor.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        // Observers are told after the transaction has ended, so a read triggered at once sees the
        // committed rows.
        NikaApplication.getInstance().getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
    }

    public boolean isRemovable() {
        return this.removable;
    }

    public boolean isFriendVehicle() {
        return this.isFriendVehicle;
    }

    public Bitmap getVehicleIconBitmap(Resources resources){
        // The account's own vehicle (or an unsaved one with id 0) gets the "me" marker
        if((Account.getVehicleId() != this.id.intValue()) && this.id.intValue() != 0) {
            // Each constant is compared against the field, so a null or unknown kind falls through
            // to the car marker. Every call decodes a new Bitmap, and id must be non-null for
            // intValue.
            if (KIND_MOBILE_PHONE.equals(this.vehicleKind)) {
                return BitmapFactory.decodeResource(resources, R.drawable.marker_icon_phone);
            } else if (KIND_SMARTPHONE.equals(this.vehicleKind)) {
                return BitmapFactory.decodeResource(resources, R.drawable.marker_icon_smartphone);
            } else if (KIND_TRACKER.equals(this.vehicleKind)) {
                return BitmapFactory.decodeResource(resources, R.drawable.marker_icon_satellite);
            } else {
                return BitmapFactory.decodeResource(resources, R.drawable.marker_icon_car);
            }
        }
        return BitmapFactory.decodeResource(resources, R.drawable.marker_icon_me);
    }

    /**
     * The value is truncated to int before the test, so 0.5 counts as not alarmed while 1.0 or
     * -1.0 counts as alarmed. A missing sensor or a null value gives false.
     */
    public boolean isAlarmed() {
        if (this.sensors != null && this.sensors.containsKey("Alarm")) {
            Sensor alarm = this.sensors.get("Alarm");
            if (alarm.getValue() !=null && (int)alarm.getValue().doubleValue() != 0) {
                return true;
            }
        }
        return false;
    }
}
