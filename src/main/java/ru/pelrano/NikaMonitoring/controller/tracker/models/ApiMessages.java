package ru.pelrano.NikaMonitoring.controller.tracker.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.provider.BaseColumns;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

/**
 * Формат json сообщений отправляемых и получаемых на сервере
 */
public class ApiMessages {

    public class SimId {
        public String id; // id sim-карты

        public SimId(String id) {
            this.id = id;
        }
    }

    /* Status сообщения о возможности работы приложения (получаем с сервера) */
    public static class ServiceStatus {
        public static final String TRIAL = "Trial";
        public static final String ACTIVE = "Active";
        public static final String BLOCKED = "Blocked";
        public static final String NO_SERVICE = "NoService";
        public static final String WRONG_SERVICE = "WrongService";
        public static final String TRIAL_EXPIRED = "TrialPeriodExpired";

        public static final String[] statusList = {
                NO_SERVICE, WRONG_SERVICE, BLOCKED, ACTIVE, TRIAL, TRIAL_EXPIRED
        };

        public int vehicleId;
        public String serviceStatus;
        public Date startDate;
        public Date expirationDate;

        public ServiceStatus(String serviceStatus, long startTime, long expirationTime, Integer vehicleId) {
            this.serviceStatus = serviceStatus;
            if (startTime != 0)
                this.startDate = new Date(startTime);
            if (expirationTime != 0)
                this.expirationDate = new Date(expirationTime);
            this.vehicleId = vehicleId;
        }

        public String toLocalizedString(Context context) {
            DateFormat df;
            StringBuilder m=new StringBuilder();
            int id = context.getResources().getIdentifier("tracker_" + serviceStatus, "string", context.getPackageName());
            if (id == 0) {
                m.append(serviceStatus);
            } else {
                m.append(context.getResources().getString(id));
            }
            df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            if (startDate != null)
                m.append(" "+context.getString(R.string.from)+" "+df.format(startDate));
            if (expirationDate != null)
                m.append(" "+context.getString(R.string.to)+" "+df.format(expirationDate));
            return m.toString();
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ServiceStatus)) return super.equals(o);
            ServiceStatus rhs = (ServiceStatus) o;
            return Utils.isEqual(rhs.serviceStatus, serviceStatus)
                    && Utils.isEqual(rhs.startDate, startDate)
                    && Utils.isEqual(rhs.expirationDate, expirationDate)
                    && Utils.isEqual(rhs.vehicleId, vehicleId);
        }
    }

    /**
     * POJO для Gson
     */
    public static abstract class DataItem implements BaseColumns {

        public transient Integer id;
        public String date;   // дата записи

        public DataItem() {
        }

        public DataItem(Date date) {
            this.date = DateParser.getIsoDate(date);
        }

        public DataItem(Cursor cursor) {
            id = cursor.getInt(cursor.getColumnIndex(_ID));
            date = DateParser.getIsoDate(new Date(cursor.getLong(cursor.getColumnIndex(DATE))));
            isSend = cursor.getInt(cursor.getColumnIndex(IS_SEND)) != 0;
        }

        /********************** DATABASE ***************************/

        public transient Boolean isSend;    // 0-не отправлена, 1-отправлена

        public abstract String getTable();

        /**
         * название колонок в DB
         */
        public static final String
                IS_SEND = "is_send",
                DATE = "date",
                DEFAULT_SORT_ORDER = DATE + " DESC";

        public ContentValues getValues() {
            ContentValues values = new ContentValues();
            values.put(_ID, id);
            try {
                values.put(DATE, DateParser.parse(date).getTime());
            } catch (InvalidDateException e) {
                e.printStackTrace();
            }
            if (isSend == null) {
                values.put(IS_SEND, 0);
            } else {
                values.put(IS_SEND, isSend ? 1 : 0);
            }
            return values;
        }
    }

    /**
     * Внутренний класс который содержит 0 или более массив элементов например.. Логи или версии
     */
    public static class Data {
        // Массив всех объектов
        public transient ArrayList<ApiMessages.DataItem> allItems;
        public ArrayList<Wlan> wlans;
        public ArrayList<Location> locations;
        public ArrayList<Sensor> sensors;
        public ArrayList<Cell> cells;
        public ArrayList<AppLog> appLogs;
        public ArrayList<Version> versions;

        public Data() {
        }

        public Data add(DataItem item) {
            if (item instanceof Location) {
                if (locations == null) locations = new ArrayList<>();
                locations.add((Location) item);
            } else if (item instanceof Sensor) {
                if (sensors == null) sensors = new ArrayList<>();
                sensors.add((Sensor) item);
            } else if (item instanceof Wlan) {
                if (wlans == null) wlans = new ArrayList<>();
                wlans.add((Wlan) item);
            } else if (item instanceof Cell) {
                if (cells == null) cells = new ArrayList<>();
                cells.add((Cell) item);
            } else if (item instanceof AppLog) {
                if (appLogs == null) appLogs = new ArrayList<>();
                appLogs.add((AppLog) item);
            } else if (item instanceof Version) {
                if (versions == null) versions = new ArrayList<>();
                versions.add((Version) item);
            } else {
                return this;
            }
            if (allItems == null) allItems = new ArrayList<>();
            allItems.add(item);
            return this;
        }
    }

    /**
     * Данные о местоположении
     */
    public static class Location extends DataItem {
        public Double lat;    // широта
        public Double lng;   // долгота
        public Integer accuracy, // точность в метрах
                speed,    // скорость в км/час
                direction,  // направление движения в градусах
                altitude,   // высота над уровнем моря в метрах
                satellites;

        public Location(Date date, Double lat, Double lng) {
            super(date);
            this.lat = lat;
            this.lng = lng;
        }

        public Location(Date date, double lat, double lng, int speed, int accuracy, int altitude, int direction) {
            this.date = DateParser.getIsoDate(date);
            this.lat = lat;
            this.lng = lng;
            this.speed = speed;
            this.accuracy = accuracy;
            this.altitude = altitude;
            this.direction = direction;
        }

        public Location(Date date, double lat, double lng, int speed, int accuracy, int altitude, int direction, int satellites) {
            if (date != null) {
                this.date = DateParser.getIsoDate(date);
            } else {
                this.date = DateParser.getIsoDate(new Date(System.currentTimeMillis()));
            }
            this.lat = lat;
            this.lng = lng;
            this.speed = speed;
            this.accuracy = accuracy;
            this.altitude = altitude;
            this.direction = direction;
            this.satellites = satellites;
        }

        public Location(android.location.Location l) {
            this.date = DateParser.getIsoDate(new Date(l.getTime()));
            this.lat = l.getLatitude();
            this.lng = l.getLongitude();
            this.speed = (int) (l.getSpeed() * UIConstantsVariables.KMPH);
            this.accuracy = (int) l.getAccuracy();
            this.altitude = (int) l.getAltitude();
            this.direction = (int) l.getBearing();
        }

        public Location(Cursor cursor) {
            super(cursor);
            lat = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
            lng = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
            accuracy = cursor.getInt(cursor.getColumnIndex(ACCURACY));
            speed = cursor.getInt(cursor.getColumnIndex(SPEED));
            direction = cursor.getInt(cursor.getColumnIndex(DIRECTION));
            satellites = cursor.getInt(cursor.getColumnIndex(SATTELITES));
            altitude = cursor.getInt(cursor.getColumnIndex(ALTITUDE));
        }

        public static final String TABLE_NAME = "locations";
        public static final String
                LATITUDE = "lat",
                LONGITUDE = "lng",
                ACCURACY = "accuracy",
                SPEED = "speed",
                DIRECTION = "direction",
                ALTITUDE = "altitude",
                SATTELITES = "satellites";


        @Override
        public ContentValues getValues() {
            ContentValues values = super.getValues();
            values.put(LATITUDE, lat);
            values.put(LONGITUDE, lng);
            values.put(ACCURACY, accuracy);
            values.put(SPEED, speed);
            values.put(DIRECTION, direction);
            values.put(ALTITUDE, altitude);
            values.put(SATTELITES, satellites);

            return values;
        }

        @Override
        public String getTable() {
            return TABLE_NAME;
        }
    }

    /**
     * Показания датчиков и состояний устройства (ключ - значение)
     */
    public static class Sensor extends DataItem {
        public Integer key, value;

        /**
         * Информация о доступности приложений к сети интернет
         */
        public static final int GPS_LOCATION_PROVIDER = 33;         // Состояние провайдера GPS
        public static final int NETWORK_LOCATION_PROVIDER = 34;     // Состояние сетевого провайдера местоположения
        public static final int WIFI_STATE = 35;         // Доступность WiFi
        public static final int AIRPLANE_MODE_STATE = 36;       // Состояние авиарежима на устройстве
        public static final int DO_NOT_USE = 37;
        /**
         * Данные о смартфоне
         * system service BatteryManager
         */
        public static final int BATTERY_LEVEL = 5;
        public static final int ALARM = 38;
        public static final int BATTERY_TEMPERATURE = 22;
        public static final int IS_PLUGGED = 12;  // 0-не подключен, 1-подключен к зарянику
        public static final int LOCATION_SERVICE=39;// Состояние установлен ли GPS и Wifi

        public static final int TRACKER_TIMETABLE_STATE = 31;
        public static final int NETWORK_CONNECTED = 32;

        public static final int ACTIVITY_IN_VEHICLE = 25;
        public static final int ACTIVITY_ON_BICYCLE = 26;
        public static final int ACTIVITY_ON_FOOT = 27;
        public static final int ACTIVITY_STILL = 28;
        public static final int ACTIVITY_UNKNOWN = 29;
        public static final int ACTIVITY_TILTING = 30;
        // all activities
        public static final int[] ACTIVITY = new int[]{
                ACTIVITY_IN_VEHICLE, ACTIVITY_ON_BICYCLE, ACTIVITY_ON_FOOT, ACTIVITY_STILL,
                ACTIVITY_UNKNOWN, ACTIVITY_TILTING
        };

        public Sensor(Integer key, Integer value) {
            super(new Date());
            this.key = key;
            this.value = value;
        }

        public Sensor(Integer key, boolean value) {
            this(key, value ? 1 : 0);
        }

        public Sensor(Cursor cursor) {
            super(cursor);
            key = cursor.getInt(cursor.getColumnIndex(KEY));
            value = cursor.getInt(cursor.getColumnIndex(VALUE));
        }

        /********************** DATABASE ***************************/

        public static final String TABLE_NAME = "sensors";
        public static final String
                KEY = "key",
                VALUE = "value";

        @Override
        public ContentValues getValues() {
            ContentValues values = super.getValues();
            values.put(KEY, key);
            values.put(VALUE, value);
            return values;
        }

        @Override
        public String getTable() {
            return TABLE_NAME;
        }
    }

    /**
     * Cache tracker data
     */
    public static class CacheTracker {
        String key_field;
        String value;
        Long time;
        int status;

        public CacheTracker() {
        }

        public String getKey_field() {
            return key_field;
        }

        public void setKey_field(String key_field) {
            this.key_field = key_field;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }



        public CacheTracker(String key_field, String value, Long time, int status) {
            this.key_field = key_field;
            this.value = value;
            this.time = time;
            this.status = status;
        }

        public CacheTracker(String value) {
            this.key_field = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
            this.value = value;
            this.time = System.currentTimeMillis();
        }
    }

    /**
     * Информация о доступных wifi соединениях
     */
    public static class Wlan extends DataItem {

        public Wlan(Date date, String mac, String ssid) {
            super(date);
            this.mac = mac;
            this.ssid = ssid;
        }

        public Wlan(Date date, ScanResult scanResult) {
            super(date);
            this.mac = scanResult.BSSID;
            this.ssid = scanResult.SSID;
            this.channel = Utils.getChannelByFrequency(scanResult.frequency);
            this.signalStrength = scanResult.level;
        }

        public Wlan(Cursor cursor) {
            super(cursor);
            mac = cursor.getString(cursor.getColumnIndex(MAC));
            ssid = cursor.getString(cursor.getColumnIndex(SSID));
            channel = cursor.getInt(cursor.getColumnIndex(CHANNEL));
            signalStrength = cursor.getInt(cursor.getColumnIndex(SIGNAL_STRENGTH));
        }

        public String mac; // MAC-адрес точки wifi
        public Integer signalStrength; // уровень сигнала от -50 мощный до -70 достаточно мощный, до -80 докричаться можно, до -90 не пашет
        public String ssid; // идентификатор точки
        public Integer channel; // номер канала

        /********************** DATABASE ***************************/
        // Наименование полей в DB
        public static final String TABLE_NAME = "wlans";
        public static final String
                MAC = "mac",
                CHANNEL = "channel",
                SSID = "ssid",
                SIGNAL_STRENGTH = "signal_strength";

        @Override
        public ContentValues getValues() {
            ContentValues values = super.getValues();
            values.put(MAC, mac);
            values.put(SIGNAL_STRENGTH, signalStrength);
            values.put(SSID, ssid);
            values.put(CHANNEL, channel);
            return values;
        }

        @Override
        public String getTable() {
            return TABLE_NAME;
        }
    }

    /**
     * Данные о базовой станции сотовой сети
     */
    public static class Cell extends DataItem {

        /* mobile network code*/
        public String mnc;
        /*mobile country code*/
        public String mcc;
        /* location area code */
        public Integer lac;
        /* Cell ID in GSM, Network Cell Identity in UMTS, Cell Core ID 28-bit in CDMA */
        public Integer cellId;
        /* RSSI */
        public Integer signalStrength;

        public Cell(Date date) {
            super(date);
        }

        public Cell(Date date, String mcc, String mnc, Integer cellID, Integer lac, Integer signalStrength) {
            super(date);
            this.mcc = mcc;
            this.mnc = mnc;
            this.cellId = cellID;
            this.lac = lac;
            this.signalStrength = signalStrength;
        }

        public Cell(Cursor cursor) {
            super(cursor);
            mnc = cursor.getString(cursor.getColumnIndex(MNC));
            mcc = cursor.getString(cursor.getColumnIndex(MCC));
            cellId = cursor.getInt(cursor.getColumnIndex(CELL_ID));
            lac = cursor.getInt(cursor.getColumnIndex(LAC));
            signalStrength = cursor.getInt(cursor.getColumnIndex(SIGNAL_STRENGTH));
        }

        /********************** DATABASE ***************************/
        public static final String TABLE_NAME = "cells";
        public static final String
                MNC = "mnc",
                MCC = "mcc",
                LAC = "lac",
                CELL_ID = "cell_id",
                SIGNAL_STRENGTH = "signal_strength";

        public static List<Cell> create(TelephonyManager manager) {
            Date date = new Date();
            List<Cell> cells = new ArrayList<>(); // all switched off devices expected empty array
            String mcc = null, mnc = null;
            String networkOperator = manager.getNetworkOperator();
            if (3 <= networkOperator.length()) {
                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);
            }
            CellLocation cl = manager.getCellLocation();
            if (mcc != null && mnc != null && cl != null) {
                if (cl instanceof GsmCellLocation) {
                    Cell cell = create(date, mcc, mnc, (GsmCellLocation) cl);
                    if (cell != null) {
                        cells.add(cell);
                    }
                }
            }
            return cells;
        }


        /**
         * Значение 65535 для Cell ID или LAC означает, что идентификатор недоступен; в этом случае возвращается null.
         */
        public static Cell create(Date date, String mcc, String mnc, GsmCellLocation cl) {
            Cell cell = new Cell(date);
            cell.mcc = mcc;
            cell.mnc = mnc;
            if (cl.getCid() != 65535 && cl.getLac() != 65535) {
                cell.cellId = cl.getCid();
                cell.lac = cl.getLac();
                return cell;
            } else {
                return null;
            }
        }

        @Override
        public ContentValues getValues() {
            ContentValues values = super.getValues();
            values.put(MNC, mnc);
            values.put(MCC, mcc);
            values.put(LAC, lac);
            values.put(CELL_ID, cellId);
            values.put(SIGNAL_STRENGTH, signalStrength);
            return values;
        }

        @Override
        public String getTable() {
            return TABLE_NAME;
        }
    }

    /**
     * Логи приложения
     */
    public static class AppLog extends DataItem {

        public String text;

        public AppLog(String text) {
            super(new Date());
            this.text = text;
        }

        public AppLog(Cursor cursor) {
            super(cursor);
            text = cursor.getString(cursor.getColumnIndex(TEXT));
        }

        /********************** DATABASE ***************************/

        public static final String TABLE_NAME = "logs";
        public static final String TEXT = "text";

        @Override
        public ContentValues getValues() {
            ContentValues values = super.getValues();
            values.put(TEXT, text);
            return values;
        }

        @Override
        public String getTable() {
            return TABLE_NAME;
        }
    }

    /**
     * версии приложения для истории обновлений версий клиента
     */
    public static class Version extends DataItem {
        public Integer code;

        public Version(Integer versionCode) {
            super(new Date());
            this.code = versionCode;
        }

        public Version(Cursor cursor) {
            super(cursor);
            this.code = cursor.getInt(cursor.getColumnIndex(CODE));
        }

        /********************** DATABASE ***************************/
        // Имя таблицы в бд и названия колонок
        public static final String TABLE_NAME = "versions";
        public static final String
                CODE = "code";

        @Override
        public ContentValues getValues() {
            ContentValues values = super.getValues();
            values.put(CODE, code);
            return values;
        }

        @Override
        public String getTable() {
            return TABLE_NAME;
        }
    }
}
