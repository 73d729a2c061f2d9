/*
 * Represents one monitored object as a row of the "vehicles" table. The cursor constructor and
 * getValues convert between a Vehicle and that row, packing lists and capabilities into JSON
 * columns and the icon into a JPEG blob. Sensor and billing rows are loaded from their own tables
 * when a Vehicle is built from a cursor. Commands are queried through the content provider on
 * demand. updateVehicle writes the vehicle, its commands and its sensors back in one transaction.
 * The remaining methods pick marker bitmaps from online status, contacts and device kind, and draw
 * a recorded track on a GoogleMap.
 */
package ru.pelrano.NikaMonitoring.model.model_db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.MapUtils;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.models.Capability;
import ru.pelrano.NikaMonitoring.model.models.Command;
import ru.pelrano.NikaMonitoring.model.models.DeviceContact;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;
import ru.pelrano.NikaMonitoring.model.models.Model;
import ru.pelrano.NikaMonitoring.model.models.PicturePhotoVehicle;

/**
 * Implementing BaseColumns brings in _ID, which is the key column read by the cursor constructor
 * and written by getValues.
 */
public class Vehicle implements Cloneable, BaseColumns, Model {

    public boolean show_text_min_arrive_time = false;
    public boolean first_vehicle_arrive_to_point = false;
    public String vehicle_arrived_time = "11111";
    public boolean show_text_min_arrive_time_geozone = false ;
    public int key_type_time_arrival_to_geozone = 0;

    /**
     * Primary key of the vehicles row and the value every per-vehicle query in this class filters
     * on (target_id for commands, vehicle_id for sensors, vehicleId for billings), so it must be
     * set before those lookups run.
     */
    public Integer id;
    /**
     * Название объекта наблюдения
     */
    public String name;
    public String brand;
    public String regNum;
    public String iconUrl;
    public String name_groups;
    public Date date;
    public Date posDate;
    public Double lat;
    public Double lng;
    public Integer speed;
    public Integer course;
    public Integer radius;
    public String type_item_record;
    public String id_groups;
    public String id_group_vgv;

    /**
     * These three flags are stored as 0/1 integers and read back as "column != 0".
     */
    public boolean isOwnVehicle;
    public boolean isFriendVehicle;
    public boolean isCurrentUser;
    /**
     * Compared with equals in the bitmap methods, so those methods expect it to be set; getValues
     * skips the column when it is null.
     */
    public OnlineStatus onlineStatus;

    public Integer ownerId;
    public String ownerName;
    public String deviceId;
    public String address;
    public String ownerPhone;
    public String phone;
    public String vehicleKind;
    public boolean removable;
    public boolean online;

    public String positionType;

    /**
     * Persisted as a JPEG blob by getValues; JPEG carries no alpha channel, so any transparency in
     * the icon does not survive a save and reload.
     */
    public Bitmap icon;
    private ArrayList<PicturePhotoVehicle> picture_photo_vehicle;
    private ArrayList<String> rights_vehicle;
    private ArrayList<Command.Type> commandTypesList;
    /**
     * Keyed by Sensor.getNumber(); filled by initSensors, compared in equals and replaced
     * wholesale in the Sensors table by updateVehicle.
     */
    private Map<String, Sensor> sensors;
    public Map<String, Capability> capabilities;
    public List<Command> commands;
    /**
     * Stays null when the vehicle has no billing_service rows, rather than becoming an empty list.
     */
    private ArrayList<BillingService> billings;

    /**
     * Persisted by ordinal, so the position of each constant is the stored integer; inserting or
     * reordering constants would change what existing rows decode to.
     */
    public enum OnlineStatus {
        ServiceIsBlocked, NoService, Never, Offline, Dumping, PositionIsOutOfDate, Online
    }

    public static final String ID = "id";

    public static final String TYPE_ITEM = "_item";
    public static final String TYPE_SECTION = "__section";
    public static final String KIND_TRACKER = "Tracker";
    public static final String KIND_MOBILE_PHONE = "MobilePhone";
    public static final String KIND_SMARTPHONE = "Smartphone";
    public static final String BUNDLE_VEHICLE_ID = "vehicle_id";
    public static final String BUNDLE_OPERATOR_VEHICLE_ID = "operator_vehicle_id";

    public Vehicle() {
    }

    /**
     * Every column named here must be present in the cursor's projection, because getColumnIndex
     * returns -1 for a missing column. After the scalar fields are read, the sensor and billing
     * tables are queried, so building a Vehicle from a cursor touches the database.
     */
    public Vehicle(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(_ID));
        name = cursor.getString(cursor.getColumnIndex("name"));
        brand = cursor.getString(cursor.getColumnIndex("brand"));
        regNum = cursor.getString(cursor.getColumnIndex("reg_num"));
        iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        date = Utils.getDate(cursor, cursor.getColumnIndex("date"));
        posDate = Utils.getDate(cursor, cursor.getColumnIndex("pos_date"));
        lat = cursor.getDouble(cursor.getColumnIndex("lat"));
        lng = cursor.getDouble(cursor.getColumnIndex("lng"));
        speed = cursor.getInt(cursor.getColumnIndex("speed"));
        course = cursor.getInt(cursor.getColumnIndex("course"));
        radius = cursor.getInt(cursor.getColumnIndex("radius"));
        isOwnVehicle = cursor.getInt(cursor.getColumnIndex("is_own_vehicle")) != 0;
        isFriendVehicle = cursor.getInt(cursor.getColumnIndex("is_friend_vehicle")) != 0;
        isCurrentUser = cursor.getInt(cursor.getColumnIndex("is_current_user")) != 0;
        // Reverses getValues' ordinal encoding: a stored 6 gives Online and a stored 0 gives
        // ServiceIsBlocked; a value outside 0..6 throws ArrayIndexOutOfBoundsException.
        onlineStatus = OnlineStatus.values()[cursor.getInt(cursor.getColumnIndex("onlineStatus"))];
        ownerId = cursor.getInt(cursor.getColumnIndex("owner_id"));
        ownerName = cursor.getString(cursor.getColumnIndex("owner_name"));
        // The device identifier lives in the "ctrlNum" column; getValues writes it back under the
        // same name.
        deviceId = cursor.getString(cursor.getColumnIndex("ctrlNum"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        ownerPhone = cursor.getString(cursor.getColumnIndex("owner_phone"));
        phone = cursor.getString(cursor.getColumnIndex("phone"));
        vehicleKind = cursor.getString(cursor.getColumnIndex("kind"));
        removable = cursor.getInt(cursor.getColumnIndex("removable")) != 0;
        positionType = cursor.getString(cursor.getColumnIndex("position_type"));
        online = cursor.getInt(cursor.getColumnIndex("online")) != 0;

        // A null blob leaves icon null. The bitmap is decoded with inMutable set, so the returned
        // Bitmap can be modified in place.
        byte[] imgByte = cursor.getBlob(cursor.getColumnIndex("vehicles_icon"));
        if (imgByte != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            icon = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, options);
        }
        // getValues always writes the JSON form of capabilities, and Gson turns a null map into
        // the text "null". That text passes this check and parses back to null, so a null map
        // stays null after a round trip.
        String jsonString = cursor.getString(cursor.getColumnIndex("capabilities"));
        if (jsonString != null && !jsonString.isEmpty()) {
            Type mapType = new TypeToken<HashMap<String, Capability>>() {
            }.getType();
            capabilities = AppSettings.getGson().fromJson(jsonString, mapType);
        }
        // The column name "ights_vehicle" has to match the key used in getValues exactly, or the
        // rights list is written and read under different names.
        jsonString = cursor.getString(cursor.getColumnIndex("ights_vehicle"));
        if (jsonString != null && !jsonString.isEmpty()) {
            Type mapType = new TypeToken<List<String>>() {
            }.getType();
            rights_vehicle = AppSettings.getGson().fromJson(jsonString, mapType);
        }
        jsonString = cursor.getString(cursor.getColumnIndex("pictures_vehicle"));
        if (jsonString != null && !jsonString.isEmpty()) {
            Type mapType = new TypeToken<List<PicturePhotoVehicle>>() {
            }.getType();
            picture_photo_vehicle = AppSettings.getGson().fromJson(jsonString, mapType);
        }
        jsonString = cursor.getString(cursor.getColumnIndex("vehicles_command_type"));
        if (jsonString != null && !jsonString.isEmpty()) {
            Type mapType = new TypeToken<List<Command.Type>>() {
            }.getType();
            commandTypesList = AppSettings.getGson().fromJson(jsonString, mapType);
        }
        // Both calls build their SQL from id, so they must run after id has been assigned at the
        // top of the constructor.
        initSensors();
        initBillingServices();
    }

    public Date getPosDate() {
        return posDate;
    }

    public Date getDate() {
        return date;
    }

    public void setRightsVehicle(ArrayList<String> rights_vehicle) {
        this.rights_vehicle = rights_vehicle;
    }

    public ArrayList<String> getRightsVehicle() {
        return rights_vehicle;
    }

    public void setPicturePhotoVehicle(ArrayList<PicturePhotoVehicle> picture_photo_vehicle) {
        this.picture_photo_vehicle = picture_photo_vehicle;
    }

    public ArrayList<PicturePhotoVehicle> getPicturePhotoVehicle() {
        return picture_photo_vehicle;
    }

    public ArrayList<BillingService> getBillings() {
        return billings;
    }

    public void setBillings(ArrayList<BillingService> billings) {
        this.billings = billings;
    }

    public ArrayList<Command.Type> getCommandTypes() {
        return commandTypesList;
    }

    public void setCommandTypes(ArrayList<Command.Type> commandTypesList) {
        this.commandTypesList = commandTypesList;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getPositionType() {
        return positionType;
    }

    public void setPositionType(String positionType) {
        this.positionType = positionType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public Integer getCourse() {
        return course;
    }

    public void setCourse(Integer course) {
        this.course = course;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Returns a position only when a position time is also known. For example, lat 55.7 and lng
     * 37.6 with a null posDate yields null, whereas getLocation would still return a Location.
     */
    public LatLng getPosition() {
        if (lat == null || lng == null || posDate == null) return null;
        return new LatLng(lat, lng);
    }

    /**
     * Looks for the first stored command of type "AskPosition" addressed to this vehicle. It
     * returns null when there is none, and closes the cursor on every path.
     */
    public Command getMlpPositionCommand(final Context context) {
        Command command = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    NikaProvider.COMMAND_CONTENT_URI,
                    DatabaseHelper.COMMANDS_PROJECTION,
                    "target_id=? AND type=?",
                    new String[]{id.toString(), "AskPosition"},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                command = new Command(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return command;
    }

    /**
     * Loads every command whose target_id is this vehicle's id into the commands field.
     */
    private void initCommands(final Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    NikaProvider.COMMAND_CONTENT_URI,
                    DatabaseHelper.COMMANDS_PROJECTION,
                    "target_id=?",
                    new String[]{id.toString()},
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // The list is replaced only when rows exist. With no rows, commands keeps
                    // whatever value it already had, which may be null or an earlier list.
                    commands = new ArrayList<>();
                    do {
                        commands.add(new Command(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same lookup as getMlpPositionCommand, but with the command type supplied by the caller. When
     * several rows match, the first row in the provider's default order is returned.
     */
    public Command getCustomCommand(final Context context, final String commandType) {
        Cursor cursor = null;
        Command command = null;
        try {
            cursor = context.getContentResolver().query(
                    NikaProvider.COMMAND_CONTENT_URI,
                    DatabaseHelper.COMMANDS_PROJECTION,
                    "target_id=? AND type=?",
                    new String[]{id.toString(), commandType},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                command = new Command(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return command;
    }

    /**
     * Uses getPosition, so posDate must be non-null too. For lat 55.75 and lng 37.61 the result is
     * "55.75 37.61"; otherwise the caller's default is returned.
     */
    public String getPositionAsString(String mDefaultValue) {
        if (getPosition() != null) {
            return lat.toString().concat(" ").concat(lng.toString());
        } else {
            return mDefaultValue;
        }
    }

    /**
     * Formats with the default locale's SHORT date and SHORT time styles. It returns the caller's
     * default only when posDate is null.
     */
    public String getLocalizedPositionDate(String mDefaultValue) {
        if (posDate == null) {
            return mDefaultValue;
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(posDate);
    }

    public Integer getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the bare name, or "" when there is none; toString2 gives the full field dump.
     */
    @Override
    public String toString() {
        if (name == null) {
            return "";
        }
        return name;
    }

    public String getName(String mDefaultValue) {
        return (name != null) ? name : mDefaultValue;
    }

    public String getBrand(String mDefaultValue) {
        return (brand != null) ? brand : mDefaultValue;
    }

    public String getPublicNumber(String mDefaultValue) {
        return (regNum != null) ? regNum : mDefaultValue;
    }

    /**
     * Re-queries the content provider on every call through the application context, so each call
     * reflects the current commands table. When no rows match, it returns the earlier value of
     * commands unchanged.
     */
    public List<Command> getCommands() {
        NikaApplication nikaApplication = NikaApplication.getInstance();
        Context context = nikaApplication.getApplicationContext();
        initCommands(context);
        return commands;
    }


    /**
     * Compares identity, position and ownership fields plus the sensor map. regNum, address,
     * phone, vehicleKind, removable, online, positionType, capabilities and the icon are not
     * compared, so two vehicles differing only in those fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        // For any non-Vehicle this falls back to Object identity, which returns false because o
        // cannot be this object.
        if (!(o instanceof Vehicle)) return super.equals(o);

        Vehicle v = (Vehicle) o;
        return Utils.isEqual(id, v.id) &&
                Utils.isEqual(name, v.name) &&
                Utils.isEqual(brand, v.brand) &&
                Utils.isEqual(iconUrl, v.iconUrl) &&
                Utils.isEqual(date, v.date) &&
                Utils.isEqual(posDate, v.posDate) &&
                Utils.isEqual(lat, v.lat) && Utils.isEqual(lng, v.lng) &&
                Utils.isEqual(course, v.course) &&
                Utils.isEqual(radius, v.radius) &&
                Utils.isEqual(speed, v.speed) &&
                Utils.isEqual(isOwnVehicle, v.isOwnVehicle) &&
                Utils.isEqual(isFriendVehicle, v.isFriendVehicle) &&
                Utils.isEqual(isCurrentUser, v.isCurrentUser) &&
                Utils.isEqual(onlineStatus, v.onlineStatus) &&
                Utils.isEqual(ownerId, v.ownerId) &&
                Utils.isEqual(ownerName, v.ownerName) &&
                Utils.isEqual(deviceId, v.deviceId) &&
                Utils.isEqual(ownerPhone, v.ownerPhone) &&
                isSensorEquals(v);

    }

    /**
     * Uses only id, which keeps equals and hashCode consistent: equal vehicles must have equal
     * ids. Vehicles with a null id all hash to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Checks run from cheapest to most expensive: same map instance, both null, exactly one null,
     * then size, and only then a full Map.equals, which relies on Sensor.equals for the values.
     */
    private boolean isSensorEquals(Vehicle vehicle) {
        if (sensors == vehicle.getSensors()) return true;

        if (sensors == null && vehicle.getSensors() == null) return true;

        if (sensors == null || vehicle.getSensors() == null) return false;

        if (sensors.size() != vehicle.getSensors().size()) return false;

        return sensors.equals(vehicle.getSensors());
    }

    /**
     * Builds the row written with CONFLICT_REPLACE in updateVehicle. Columns left out of the
     * result (date, pos_date, onlineStatus, address or the icon when null) therefore take their
     * column defaults in the replacement row rather than keeping old values.
     */
    @Override
    public ContentValues getValues() {
        ContentValues cv = new ContentValues();

        cv.put(_ID, id);
        cv.put("name", name);
        // Stores a lower-cased copy of the name beside the original; for "Truck A" it writes
        // "truck a".
        if (name != null)
            cv.put("register_independent_name", name.toLowerCase());
        cv.put("brand", brand);
        cv.put("reg_num", regNum);
        cv.put("icon_url", iconUrl);
        // Dates are stored as epoch milliseconds and read back through Utils.getDate in the cursor
        // constructor.
        if (date != null)
            cv.put("date", date.getTime());
        if (posDate != null)
            cv.put("pos_date", posDate.getTime());
        cv.put("lat", lat);
        cv.put("lng", lng);
        cv.put("speed", speed);
        cv.put("course", course);
        cv.put("radius", radius);
        cv.put("is_own_vehicle", isOwnVehicle ? 1 : 0);
        cv.put("is_friend_vehicle", isFriendVehicle ? 1 : 0);
        cv.put("is_current_user", isCurrentUser ? 1 : 0);
        // The ordinal written here is what the constructor indexes into OnlineStatus.values().
        if (onlineStatus != null)
            cv.put("onlineStatus", onlineStatus.ordinal());
        // Capabilities are written with the application's configured Gson. The other three lists
        // are written with a default Gson but read back with AppSettings.getGson() in the
        // constructor.
        cv.put("capabilities", AppSettings.getGson().toJson(capabilities));
        cv.put("ights_vehicle", new Gson().toJson(rights_vehicle));
        cv.put("pictures_vehicle", new Gson().toJson(picture_photo_vehicle));
        cv.put("vehicles_command_type", new Gson().toJson(commandTypesList));
        cv.put("owner_id", ownerId);
        cv.put("owner_name", ownerName);
        cv.put("kind", vehicleKind);
        cv.put("ctrlNum", deviceId);
        // Stored from a boolean rather than an explicit 1/0, and read back with getInt != 0 like
        // the other flags.
        cv.put("removable", removable);
        cv.put("online", online ? 1 : 0);
        cv.put("position_type", positionType);
        cv.put("owner_phone", ownerPhone);
        cv.put("phone", phone);
        if (address != null) {
            cv.put("address", address);
        }
        // Quality 100 is the highest JPEG quality; the resulting bytes go into "vehicles_icon",
        // which the constructor decodes back into a Bitmap.
        if (icon != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] imgByte = bos.toByteArray();
            cv.put("vehicles_icon", imgByte);
        }
        return cv;
    }


    /**
     * Fetches one vehicle by primary key through the provider's id URI. It returns null for an id
     * of zero or less without querying, and also returns null when no row matches.
     */
    static public Vehicle get(ContentResolver cr, int id) {
        Vehicle vehicle = null;
        if (id <= 0) {
            return vehicle;
        }
        Cursor cursor = null;
        Uri uri = ContentUris.withAppendedId(NikaProvider.VEHICLE_CONTENT_ID_URI_BASE, id);
        try {
            cursor = cr.query(uri, DatabaseHelper.VEHICLES_PROJECTION, null, null, null);
            if (cursor.moveToFirst()) {
                vehicle = new Vehicle(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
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
     * Reads this vehicle's rows from the Sensors table directly through the shared DatabaseHelper,
     * rather than through the content provider.
     */
    private void initSensors() {
        NikaApplication nikaApplication = NikaApplication.getInstance();
        Context context = nikaApplication.getApplicationContext();
        // Starting with an empty map means sensors is never null after construction from a cursor,
        // even when the vehicle has no sensors.
        sensors = new HashMap<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        String query = "SELECT * FROM Sensors WHERE vehicle_id = " + id;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The capacity is twice the row count, so with the default load factor of 0.75 the
                // map does not need to grow while it is filled. Three rows, for example, give a
                // capacity of 6.
                sensors = new HashMap<>(cursor.getCount() * 2);
                while (cursor.moveToNext()) {
                    Sensor sensor = new Sensor(cursor);
                    // Rows that share a sensor number collapse to one entry: the row read last
                    // wins.
                    sensors.put(sensor.getNumber(), sensor);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Loads billing rows for this vehicle from billing_service using the same direct-database
     * pattern as initSensors.
     */
    private void initBillingServices() {
        NikaApplication nikaApplication = NikaApplication.getInstance();
        Context context = nikaApplication.getApplicationContext();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        String query = "SELECT * FROM billing_service WHERE vehicleId = " + id;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                // The list is created only when rows exist, so getBillings returns null for a
                // vehicle without billing records.
                billings = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BillingService billingService = new BillingService(cursor);
                    billings.add(billingService);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Object.clone is shallow: the copy shares the icon, the sensor and capability maps, the
     * command list and the other lists with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void overrideLocation(Location location) {
        overrideLocation(location, null);
    }

    /**
     * Applies a fix only when it is not older than the stored position. With posDate at 1000 ms, a
     * location time of 900 is ignored, while 1000 or later replaces the position, speed, course
     * and status.
     */
    public void overrideLocation(Location location, String addrString) {
        if (location == null) return;

        if (posDate == null || location.getTime() >= posDate.getTime()) {
            posDate = new Date(location.getTime());
            lat = location.getLatitude();
            lng = location.getLongitude();
            // Location speed (metres per second) and bearing (degrees) are floats and are
            // truncated toward zero by the cast: a speed of 12.9 becomes 12.
            speed = (int) location.getSpeed();
            course = (int) location.getBearing();
            onlineStatus = OnlineStatus.Online;
            // An empty or null address leaves the previous address in place.
            if (addrString != null && !addrString.equals(""))
                this.address = addrString;
            // date only moves forward: it is set to the new position time when it is missing or
            // earlier than the fix.
            if (date == null || date.getTime() < location.getTime()) {
                this.date = posDate;
            }
        }
    }

    /**
     * Unlike getPosition, posDate is not required here. The returned Location has an empty
     * provider name and carries only latitude and longitude: no time, speed or bearing.
     */
    public Location getLocation() {
        if (lat == null || lng == null) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    public String getVehicleKind() {
        return vehicleKind;
    }

    /**
     * True only when the "AllowAskPosition" capability exists and reports itself allowed.
     */
    public boolean isAllowAskPosition() {
        return capabilities != null &&
                capabilities.containsKey("AllowAskPosition") &&
                capabilities.get("AllowAskPosition").isAllowed();
    }

    /**
     * Checks presence only: a capability that exists but is disallowed still yields true here,
     * while isAllowAskPosition would return false.
     */
    public boolean canAskPosition() {
        return capabilities != null &&
                capabilities.containsKey("AllowAskPosition");
    }

    /**
     * Returns "" rather than null when the capability or its reason text is missing, so callers
     * can display the result directly.
     */
    public String getDisallowingReasonText() {
        return capabilities != null &&
                capabilities.containsKey("AllowAskPosition") &&
                capabilities.get("AllowAskPosition").getDisallowingReasonText() != null ?
                capabilities.get("AllowAskPosition").getDisallowingReasonText() : "";
    }

    /**
     * false when there are no capabilities or no "AllowAskPosition" entry; otherwise the
     * capability's own isNoService answer.
     */
    public boolean isNoService() {
        return capabilities != null &&
                capabilities.containsKey("AllowAskPosition") ?
                capabilities.get("AllowAskPosition").isNoService() : false;
    }

    /**
     * Writes the vehicle, its commands and its sensors in one transaction. If any step throws,
     * setTransactionSuccessful is never reached, endTransaction rolls everything back, and the
     * exception propagates past the notification.
     */
    public static void updateVehicle(Vehicle vehicle) {
        NikaApplication nikaApplication = NikaApplication.getInstance();
        Context context = nikaApplication.getApplicationContext();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }
        db.beginTransaction();
        try {
            // Removing the old sensor rows first means sensors absent from the current map
            // disappear from the table rather than lingering beside the new ones.
            db.delete("Sensors", "vehicle_id == ?", new String[]{String.valueOf(vehicle.id)});
            db.insertWithOnConflict("vehicles", null, vehicle.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
            // Commands are only inserted or replaced, never deleted here, so stored commands not
            // in the list remain.
            if (vehicle.commands != null) {
                for (Command command : vehicle.commands) {
                    db.insertWithOnConflict("commands", null, command.getValues(),
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            if (vehicle.getSensors() != null && vehicle.getSensors().size() > 0)
                for (Sensor sensor : vehicle.getSensors().values()) {
                    db.insertWithOnConflict("Sensors", null, sensor.getValues(),
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are notified after endTransaction commits, so a listener sees the new data.
        context.getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
    }

    public boolean isRemovable() {
        return removable;
    }

    public boolean isFriendVehicle() {
        return isFriendVehicle;
    }

    /**
     * Decodes the alert drawable from the application's resources. The icon is shown in colour for
     * an Online vehicle or the current user, and in grey otherwise.
     */
    public Bitmap setSOSBitmap(Resources res) {
        Bitmap boolNull = null;

        NikaApplication nikaApplication = NikaApplication.getInstance();
        Context context = nikaApplication.getApplicationContext();

        boolNull = BitmapFactory.decodeResource(context.getResources(), R.drawable.alert);
        return onlineStatus.equals(OnlineStatus.Online) || isCurrentUser ? boolNull : toGrayBitmap(boolNull);

    }

    /**
     * The first branch handles every vehicle other than the account's own, excluding id 0. It
     * prefers the matching phone contact's picture or name initials and falls back to a drawable
     * chosen by device kind.
     */
    public Bitmap getVehicleIconBitmap(Resources res) {
        if (Account.getVehicleId() != id && id != 0) {
            if (ContactsManager.getInstance().checkPermissionToContact()) {
                DeviceContact contactss = ContactsManager.getInstance().getContactByPhone(phone);
                if (contactss != null) {
                    if (contactss.photoThumbnailUri == null) {
                        String contactName = contactss.name;
                        // Without a contact photo, a marker is built from the contact name,
                        // passing 1 as the last argument when Online and 0 otherwise.
                        return !onlineStatus.equals(OnlineStatus.Online) ?
                                MapUtils.getMarkerShortName(NikaApplication.getInstance().getApplicationContext(), contactName, 0)
                                : MapUtils.getMarkerShortName(NikaApplication.getInstance().getApplicationContext(), contactName, 1);
                    }
                    try {
                        Uri uri = Uri.parse(contactss.photoThumbnailUri);
                        ContentResolver bm = NikaApplication.getInstance().getApplicationContext().getContentResolver();
                        Bitmap bitmap = UiUtil.loadBitmap(uri, bm);
                        // Any failure while loading the thumbnail is swallowed, and control falls
                        // through to the kind-based drawables below.
                        return !onlineStatus.equals(OnlineStatus.Online) ? toGrayBitmap(bitmap) : bitmap;
                    } catch (Exception e) {

                    }

                }
            }
            // MobilePhone and Smartphone use the same pair of drawables; an unknown or null kind
            // gets the car drawables.
            if (KIND_MOBILE_PHONE.equals(vehicleKind)) {
                return onlineStatus.equals(OnlineStatus.Online)
                        ? BitmapFactory.decodeResource(res, R.drawable.marker_icon_smartphone)
                        : BitmapFactory.decodeResource(res, R.drawable.placeholder_smartphone_grey);
            } else if (KIND_SMARTPHONE.equals(vehicleKind)) {
                return onlineStatus.equals(OnlineStatus.Online)
                        ? BitmapFactory.decodeResource(res, R.drawable.marker_icon_smartphone)
                        : BitmapFactory.decodeResource(res, R.drawable.placeholder_smartphone_grey);
            } else if (KIND_TRACKER.equals(vehicleKind)) {
                return onlineStatus.equals(OnlineStatus.Online)
                        ? BitmapFactory.decodeResource(res, R.drawable.marker_icon_satellite)
                        : BitmapFactory.decodeResource(res, R.drawable.placeholder_satellite_grey);
            } else {
                return onlineStatus.equals(OnlineStatus.Online)
                        ? BitmapFactory.decodeResource(res, R.drawable.mts_car)
                        : BitmapFactory.decodeResource(res, R.drawable.mts_car_grey);
            }
        } else {
            // For the account's own vehicle, or id 0, the device owner's profile photo is used
            // when contact permission is granted. Otherwise, or on failure, the generic "me"
            // marker is shown.
            Bitmap bitmapProfile = null;
            if (ContactsManager.getInstance().checkPermissionToContact()) {
                try {
                    bitmapProfile = getProfilePhotoObjectMe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmapProfile != null ? bitmapProfile : BitmapFactory.decodeResource(res, R.drawable.marker_icon_me);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size and leaves the source untouched. Saturation
     * 0 maps each pixel's colour to a grey of matching luminance, and alpha passes through
     * unchanged.
     */
    public Bitmap toGrayBitmap(Bitmap transparent) {
        int y = transparent.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(transparent.getWidth(), y, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(cf);
        c.drawBitmap(transparent, 0, 0, paint);
        return bitmap;
    }

    /**
     * Reads the device owner's profile contact and decodes its full-size photo (PHOTO_URI, not the
     * thumbnail). It returns null when there is no profile row or no photo.
     */
    public Bitmap getProfilePhotoObjectMe() {
        ContentResolver cr = NikaApplication.getInstance().getApplicationContext().getContentResolver();

        String[] mProjection =
                {
                        ContactsContract.Profile._ID,
                        ContactsContract.Profile.DISPLAY_NAME_PRIMARY,
                        ContactsContract.Profile.DISPLAY_NAME,
                        ContactsContract.Profile.LOOKUP_KEY,
                        ContactsContract.Profile.PHOTO_THUMBNAIL_URI,
                        ContactsContract.Profile.PHOTO_URI,
                        ContactsContract.Profile.PHOTO_ID
                };
        Cursor cursor = cr.query(ContactsContract.Profile.CONTENT_URI, mProjection, null, null, null);
        Bitmap photo = null;
        if (cursor != null && cursor.moveToNext()) {
            final int mIndex = cursor.getColumnIndexOrThrow(ContactsContract.Profile.PHOTO_URI);
            // moveToNext on a fresh cursor already lands on the first row, so moveToFirst keeps
            // the cursor on that same row.
            cursor.moveToFirst();
            final String photoUri = cursor.getString(mIndex);
            if (photoUri != null) {
                Uri photo_Uri = Uri.parse(photoUri);

                if (photo_Uri != null) {
                    InputStream input = null;

                    try {
                        input = cr.openInputStream(photo_Uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    photo = BitmapFactory.decodeStream(input);
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        cursor.close();
        return photo;
    }

    /**
     * Returns a cursor over every phone-number row in the device contacts, with no filter. The
     * caller owns the cursor and must close it.
     */
    private Cursor getCursorContactContract() {
        NikaApplication nikaApplication = NikaApplication.getInstance();
        Context context = nikaApplication.getApplicationContext();

        String[] mProjection =
                {
                        ContactsContract.CommonDataKinds.Phone.DATA15,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.DATA1
                };

        return context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, mProjection, null, null, null);

	}

    /**
     * Reports an alarm when the "Alarm" sensor has a value whose integer part is non-zero.
     */
    public boolean isAlarmed() {
        if (sensors == null) {
            return false;
        }
        if (sensors.containsKey("Alarm")) {
            Sensor sensorAlarm = sensors.get("Alarm");
            // The value is truncated before testing: 0.7 gives 0, which is not alarmed, while 1.0
            // or -1.0 is alarmed.
            if (sensorAlarm.getValue() != null && (int) sensorAlarm.getValue().doubleValue() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws the map with one marker per logged point and returns the markers in log order.
     * logMovingVehicle must be non-null, because its point list is read directly.
     */
    public ArrayList<Marker> drawHistoricalPathOnMap2(Context c, GoogleMap mMap, HistorySensorMovingVehicle historySensorMovingVehicle) {
        // The whole map is cleared before drawing, even when the log is empty and nothing new is
        // added.
        mMap.clear();
        ArrayList<Marker> markersHistory = new ArrayList<>();

        ArrayList<HistorySensorMovingVehicle.GeoLogMovingVehicle> locations = historySensorMovingVehicle.logMovingVehicle.geoLogMovingVehicles;
        if (locations != null && locations.size() > 1) {
            PolylineOptions lineOptions = new PolylineOptions();
            for (int i = 0; i < locations.size(); i++) {
                LatLng ll = new LatLng(locations.get(i).getLat(), locations.get(i).getLng());
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(ll)
                        .anchor(0.5f, 0.5f)
                        .rotation((locations.get(i).getCourse()));
                // The start and finish markers sit above intermediate ones (zIndex 1) and keep the
                // raw course as rotation.
                if (i == 0) {
                    markerOptions.zIndex(1)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.motion_start));
                } else if (i == locations.size() - 1) {
                    markerOptions.zIndex(1).icon(BitmapDescriptorFactory.fromResource(R.drawable.motion_finish));
                } else {
                    // Intermediate markers are rotated by course minus 90, so a course of 90 draws
                    // at rotation 0. Their icon depends on whether speed is above zero.
                    markerOptions.rotation(locations.get(i).getCourse() - 90)
                            .zIndex(0);
                    if (locations.get(i).getSpeed() > 0)
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.move_motion_history));
                    else
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_motion_history));
                }
                Marker markerLocation = mMap.addMarker(markerOptions);
                // Each marker's tag is its index in the log, letting a tap on a marker be mapped
                // back to the matching point.
                markerLocation.setTag(i);
                markersHistory.add(markerLocation);
                // The line follows the marker positions in log order and is drawn with width 3 as
                // a geodesic.
                lineOptions.add(markerLocation.getPosition());
            }
            lineOptions.color(ContextCompat.getColor(c, R.color.MTSColor)).width(3).geodesic(true);
            mMap.addPolyline(lineOptions);
        } else if (locations != null && locations.size() == 1) {
            LatLng ll = new LatLng(locations.get(0).getLat(), locations.get(0).getLng());
            MarkerOptions markerOptions = new MarkerOptions().position(ll)
                    .anchor(0.5f, 0.5f)
                    .rotation((locations.get(0).getCourse()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.motion_start));
            Marker markerLocation = mMap.addMarker(markerOptions);
            markerLocation.setTag(0);
            markersHistory.add(markerLocation);
        }
        return markersHistory;
    }


    /**
     * Dumps most fields for debugging, including the arrival-time fields. The icon, pictures,
     * rights and command types are left out.
     */
    public String toString2() {
        return "Vehicle{" +
                "show_text_min_arrive_time=" + show_text_min_arrive_time +
                ", first_vehicle_arrive_to_point=" + first_vehicle_arrive_to_point +
                ", vehicle_arrived_time='" + vehicle_arrived_time + '\'' +
                ", id=" + id +
                ", type_item_record='" + type_item_record + '\'' +
                ", id_groups='" + id_groups + '\'' +
                ", name_groups='" + name_groups + '\'' +
                ", id_group_vgv='" + id_group_vgv + '\'' +
                ", name='" + name + '\'' +
                ", brand='" + brand + '\'' +
                ", regNum='" + regNum + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", date=" + date +
                ", posDate=" + posDate +
                ", lat=" + lat +
                ", lng=" + lng +
                ", speed=" + speed +
                ", course=" + course +
                ", radius=" + radius +
                ", isFriendVehicle=" + isFriendVehicle +
                ", isOwnVehicle=" + isOwnVehicle +
                ", isCurrentUser=" + isCurrentUser +
                ", onlineStatus=" + onlineStatus +
                ", ownerId=" + ownerId +
                ", ownerName='" + ownerName + '\'' +
                ", vehicleKind='" + vehicleKind + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", address='" + address + '\'' +
                ", ownerPhone='" + ownerPhone + '\'' +
                ", phone='" + phone + '\'' +
                ", removable=" + removable +
                ", sensors=" + sensors +
                ", capabilities=" + capabilities +
                ", commands=" + commands +
                ", billings=" + billings +
                ", online=" + online +
                ", positionType='" + positionType + '\'' +
                '}';
    }
}
