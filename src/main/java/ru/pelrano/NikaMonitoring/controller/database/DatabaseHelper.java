/*
 * Keeps the app's single SQLite database: it names every table and column as constants, with query
 * projections, sort orders and content MIME types, creates the schema on first install and
 * migrates older databases one version step at a time. getInstance hands out one shared helper
 * built on the application context, and SQLiteOpenHelper calls onCreate or onUpgrade the first
 * time that helper opens the database. onCreate runs the same table-creation and column-adding
 * steps that the upgrade blocks run, so a fresh install gets the columns that upgrades add one by
 * one. Several of those steps rely on default rows with _id 1 that earlier steps insert, so their
 * order matters. Two runtime methods work on the open database: clearAccountData empties the
 * per-account tables in one transaction, and needUpdateFriends compares operator ids in the logs
 * with the friends table.
 */
package ru.pelrano.NikaMonitoring.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

/**
 * SQLiteOpenHelper subclass used as a process-wide singleton; all SQL is built by concatenating
 * the constants below, so changing a constant's value renames the column only in newly created
 * tables, while existing databases keep the old name unless an upgrade step rebuilds the table.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
  /**
   * Shared helper created lazily by getInstance and guarded by that method's class-level lock.
   */
  private static DatabaseHelper sInstance;

  /**
   * File name that SQLiteOpenHelper opens, or creates, in the app's database directory.
   */
  private static final String DATABASE_NAME = "nika.db";

  /**
   * Schema version that SQLiteOpenHelper stores in the database; when the stored version is lower,
   * onUpgrade receives it as oldVersion, so a new schema change needs this number raised together
   * with a matching oldVersion < N block in onUpgrade and the same step in onCreate.
   */
  private static final int DATABASE_VERSION = 77;

  private boolean fillLeftMenu = true;
  private boolean fillPrefernces = true;

  //region VEHICLES
  public static final String VEHICLES_TABLE_NAME = "vehicles";

  /**
   * Every table here uses _id as its key name; Android's CursorAdapter classes require a column
   * with exactly that name in the cursor they bind.
   */
  public static final String VEHICLES_ID = "_id"; // INTEGER
  public static final String VEHICLES_NAME = "name"; // TEXT
  public static final String VEHICLES_REGISTER_INDEPENDENT_NAME = "register_independent_name";// TEXT
  public static final String VEHICLES_BRAND = "brand"; // TEXT
  public static final String VEHICLES_REG_NUMBER = "reg_num"; // TEXT
  public static final String VEHICLES_ICON_URL = "icon_url"; // TEXT
  /**
   * The only BLOB column; addIconFieldToVehicleTable adds it, and createVehicleTable does not
   * create it.
   */
  public static final String VEHICLES_ICON = "vehicles_icon"; // BLOB
  public static final String VEHICLES_IS_OWN_VEHICLE = "is_own_vehicle"; // INTEGER
  public static final String VEHICLES_IS_FRIEND_VEHICLE = "is_friend_vehicle"; // INTEGER
  public static final String VEHICLES_IS_CURRENT_USER = "is_current_user"; // INTEGER
  public static final String VEHICLES_DATE = "date"; // LONG
  public static final String VEHICLES_POS_DATE = "pos_date"; // LONG
  public static final String VEHICLES_LATITUDE = "lat"; // DOUBLE
  public static final String VEHICLES_LONGITUDE = "lng"; // DOUBLE
  public static final String VEHICLES_SPEED = "speed"; // INTEGER
  public static final String VEHICLES_COURSE = "course"; // INTEGER
  public static final String VEHICLES_RADIUS = "radius"; // INTEGER
  public static final String VEHICLES_ONLINE_STATUS = "onlineStatus"; // INTEGER
  /**
   * Added later by addOnlineColumnToVehicleTable; onlineStatus above is a separate column created
   * together with the table.
   */
  public static final String VEHICLES_ONLINE = "online"; // INTEGER
  public static final String VEHICLES_CAPABILITIES = "capabilities"; // TEXT
  public static final String VEHICLES_OWNER_ID = "owner_id"; // INTEGER
  public static final String VEHICLES_ADDRESS = "address"; // TEXT
  public static final String VEHICLES_OWNER_NAME = "owner_name"; // TEXT
  public static final String VEHICLES_DEVICE_ID = "ctrlNum"; // TEXT
  public static final String VEHICLES_OWNER_PHONE = "owner_phone"; // TEXT
  public static final String VEHICLES_VEHICLE_KIND = "kind"; // TEXT
  public static final String VEHICLES_PHONE = "phone"; // TEXT
  public static final String VEHICLES_REMOVABLE = "removable"; // INTEGER
  public static final String VEHICLES_POSITION_TYPE = "position_type"; // TEXT
  /**
   * This column and the three after it are not in createVehicleTable; they exist only after the
   * matching add...ToVehicleTable steps have run.
   */
  public static final String VEHICLES_BILLING_SERVICES = "billingServices"; // TEXT
  public static final String VEHICLES_RIGHT_VEHICLE = "ights_vehicle"; // TEXT
  public static final String VEHICLES_PICTURES_VEHICLE = "pictures_vehicle"; // TEXT
  public static final String VEHICLES_COMMANDS_TYPE = "vehicles_command_type"; // TEXT

  /**
   * Full column list for vehicle queries, including every column added by ALTER steps, so a query
   * with it fails on a table where any of those steps has not run; register_independent_name is
   * created but not listed here.
   */
  public static final String[] VEHICLES_PROJECTION = {
      VEHICLES_ID,
      VEHICLES_NAME,
      VEHICLES_BRAND,
      VEHICLES_REG_NUMBER,
      VEHICLES_ICON_URL,
      VEHICLES_DATE,
      VEHICLES_POS_DATE,
      VEHICLES_LATITUDE,
      VEHICLES_LONGITUDE,
      VEHICLES_SPEED,
      VEHICLES_COURSE,
      VEHICLES_RADIUS,
      VEHICLES_IS_OWN_VEHICLE,
      VEHICLES_IS_FRIEND_VEHICLE,
      VEHICLES_IS_CURRENT_USER,
      VEHICLES_ONLINE_STATUS,
      VEHICLES_CAPABILITIES,
      VEHICLES_OWNER_ID,
      VEHICLES_ADDRESS,
      VEHICLES_OWNER_NAME,
      VEHICLES_DEVICE_ID,
      VEHICLES_OWNER_PHONE,
      VEHICLES_PHONE,
      VEHICLES_VEHICLE_KIND,
      VEHICLES_REMOVABLE,
      VEHICLES_POSITION_TYPE,
      VEHICLES_ONLINE,
      VEHICLES_BILLING_SERVICES,
      VEHICLES_RIGHT_VEHICLE,
      VEHICLES_PICTURES_VEHICLE,
      VEHICLES_COMMANDS_TYPE,
      VEHICLES_ICON,
  };

  /**
   * COLLATE LOCALIZED is a collation Android registers on its databases that orders text by the
   * device's current locale, so vehicle names sort by that language's rules rather than by byte
   * value.
   */
  public static final String VEHICLES_DEFAULT_SORT_ORDER = VEHICLES_NAME + " COLLATE LOCALIZED ASC";

  /**
   * MIME types in Android's dir/item convention: the dir form describes a cursor of many vehicle
   * rows, the item form a single row.
   */
  public static final String VEHICLES_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.vehicle";
  public static final String VEHICLES_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.vehicle";
  //endregion

  //region LOGS
  public static final String LOGS_TABLE_NAME = "logs";

  public static final String LOGS_ID = "_id"; // INTEGER
  public static final String LOGS_DATE = "date"; // LONG
  public static final String LOGS_START_DATE = "start_date"; // LONG
  public static final String LOGS_EXPIRED_DATE = "expired_date"; // LONG
  public static final String LOGS_KEY = "key"; // TEXT
  /**
   * Created with the table in createTables; on databases older than version 20
   * addOperatorIdColumnToTrackerLogTable adds it, and needUpdateFriends compares its values with
   * friend ids.
   */
  public static final String LOGS_OPERATOR_ID = "operator_id"; // INTEGER
  public static final String LOGS_OPERATOR_NAME = "operator_name"; // TEXT
  public static final String LOGS_OPERATOR_LOGIN = "operator_login"; // TEXT

  /**
   * Lists only columns that createTables gives the logs table.
   */
  public static final String[] LOGS_PROJECTION = {
      LOGS_ID,
      LOGS_DATE,
      LOGS_KEY,
      LOGS_START_DATE,
      LOGS_EXPIRED_DATE,
      LOGS_OPERATOR_ID,
  };

  /**
   * Adds operator_name and operator_login, which createTables does not create in logs, so a query
   * with this projection needs a source that supplies those two columns.
   */
  public static final String[] LOGS_PROJECTION_READ = {
      LOGS_ID,
      LOGS_DATE,
      LOGS_KEY,
      LOGS_START_DATE,
      LOGS_EXPIRED_DATE,
      LOGS_OPERATOR_ID,
      LOGS_OPERATOR_NAME,
      LOGS_OPERATOR_LOGIN
  };

  /**
   * Newest log entries first.
   */
  public static final String LOGS_DEFAULT_SORT_ORDER = LOGS_DATE + " DESC";

  public static final String LOGS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.log";
  public static final String LOGS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.log";
  //endregion

  //region COMMANDS
  public static final String COMMANDS_TABLE_NAME = "commands";

  public static final String COMMANDS_ID = "_id";
  public static final String COMMANDS_TARGET_ID = "target_id";
  public static final String COMMANDS_TYPE = "type";
  public static final String COMMANDS_RESULT = "result";
  public static final String COMMANDS_RESULT_TEXT = "result_text";
  public static final String COMMANDS_RESULT_DATE = "result_date";
  public static final String COMMANDS_STATUS = "status";
  /**
   * SQLite fills this with CURRENT_TIMESTAMP, a UTC text value shaped YYYY-MM-DD HH:MM:SS,
   * whenever an insert leaves it out.
   */
  public static final String COMMANDS_UPDATE = "_updated";
  /**
   * Added by addFieldCreatedToCommandTable rather than by createTables.
   */
  public static final String COMMANDS_CREATED = "created";

  public static final String[] COMMANDS_PROJECTION = {
      COMMANDS_ID,
      COMMANDS_TARGET_ID,
      COMMANDS_TYPE,
      COMMANDS_RESULT,
      COMMANDS_RESULT_TEXT,
      COMMANDS_RESULT_DATE,
      COMMANDS_STATUS,
      COMMANDS_UPDATE,
      COMMANDS_CREATED,
  };

  /**
   * Most recent command results first; rows whose result_date is NULL sort last, since SQLite
   * treats NULL as the smallest value.
   */
  public static final String COMMANDS_DEFAULT_SORT_ORDER = COMMANDS_RESULT_DATE + " DESC";

  public static final String COMMANDS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.command";
  public static final String COMMANDS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.command";
  //endregion

  //region FRIENDS
  public static final String FRIEND_TABLE_NAME = "friends";

  public static final String FRIEND_ID = "_id";
  public static final String FRIEND_NAME = "name";
  public static final String FRIEND_LOGIN = "login";
  public static final String FRIEND_TYPE = "type";

  public static final String[] FRIEND_PROJECTION =
  {
      FRIEND_ID,
      FRIEND_NAME,
      FRIEND_LOGIN,
      FRIEND_TYPE
  };

  public static final String FRIEND_DEFAULT_SORT_ORDER = FRIEND_NAME + " COLLATE LOCALIZED ASC";

  public static final String FRIEND_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.friend";
  public static final String FRIEND_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.friend";
  //endregion

  //region COOKIE_DATA
  public static final String COOKIE_DATA_TABLE_NAME = "cookie_data";

  /**
   * createCookieDate declares this TEXT NOT NULL with no PRIMARY KEY, so the table itself does not
   * stop two rows with the same id.
   */
  public static final String COOKIE_DATA_ID = "_id";
  public static final String COOKIE_DATA_NAME_RECORD = "name_record";
  public static final String COOKIE_DATA_VALUE_RECORD = "value_record"; // TEXT
  public static final String COOKIE_DATA_FULL_RECORD = "full_record"; // TEXT

  public static final String[] COOKIE_DATA_PROJECTION =
      {
          COOKIE_DATA_ID,
          COOKIE_DATA_NAME_RECORD,
          COOKIE_DATA_VALUE_RECORD,
          COOKIE_DATA_FULL_RECORD
      };
  //endregion

  //region CREDENTIALS TABLE USER_DATA
  public static final String CREDENTIALS_TABLE_NAME = "credentials";

  /**
   * Declared INTEGER NOT NULL with no PRIMARY KEY; createRecordCredentialsTable writes the one row
   * with id 1.
   */
  public static final String CREDENTIALS_ID = "_id";
  public static final String CREDENTIALS_LOGIN = "login";
  public static final String CREDENTIALS_PASSWORD = "password";
  public static final String CREDENTILAS_PIN_CODE = "pin_code";
  public static final String CREDENTILAS_USE_FINGERPRINT = "use_finger_print"; // 0 - false, 1 - true
  public static final String CREDENTILAS_USE_PIN_CODE = "use_pin_code"; // 0 - false, 1 - true

  public static final String[] CREDENTIALS_PROJECTION =
      {
          CREDENTIALS_ID,
          CREDENTIALS_LOGIN,
          CREDENTIALS_PASSWORD,
          CREDENTILAS_PIN_CODE,
          CREDENTILAS_USE_FINGERPRINT,
          CREDENTILAS_USE_PIN_CODE
      };
  //endregion

  //region NOTIFICATIONS
  public static final String NOTIFICATION_TABLE_NAME = "notifications";

  public static final String NOTIFICATION_ID = "_id"; //INTEGER
  public static final String NOTIFICATION_VEHICLE_ID = "vehicle_id";// INTEGER
  public static final String NOTIFICATION_OPERATOR_ID = "operator_id";// INTEGER
  public static final String NOTIFICATION_DATE = "date";// LONG
  public static final String NOTIFICATION_TEXT = "text";// TEXT
  public static final String NOTIFICATION_DESCRIPTION = "description";// TEXT
  public static final String NOTIFICATION_FRIEND_PHONE = "FriendMsisdn";// TEXT
  public static final String NOTIFICATION_MESSAGE_ID = "message_id";// LONG
  public static final String NOTIFICATION_FRIENDSHIP_RESULT = "friendship_result";// INTEGER
  public static final String NOTIFICATION_TYPE = "type";// TEXT
  public static final String NOTIFICATION_START_DATE = "start_date";// LONG
  public static final String NOTIFICATION_EXPIRED_DATE = "expired_date";// LONG
  public static final String NOTIFICATION_KEYN = "key_n";// TEXT
  /**
   * These four columns now come with the table, and ALTER adds them only on databases from
   * versions 27 to 33; see the version 34 block in onUpgrade.
   */
  public static final String NOTIFICATION_VISIBLE = "visible";// INTEGER
  public static final String NOTIFICATION_READ = "read";// INTEGER
  public static final String NOTIFICATION_SYNC_READ = "sync_read";// INTEGER
  public static final String NOTIFICATION_RECEIVED = "received";// INTEGER

  /**
   * The order differs from the CREATE statement, so cursor code must look columns up by name or
   * follow this array's order, not the table's.
   */
  public static final String[] NOTIFICATION_PROJECTION =
  {
      NOTIFICATION_ID,
      NOTIFICATION_VEHICLE_ID,
      NOTIFICATION_OPERATOR_ID,
      NOTIFICATION_DATE,
      NOTIFICATION_TEXT,
      NOTIFICATION_DESCRIPTION,
      NOTIFICATION_FRIEND_PHONE,
      NOTIFICATION_FRIENDSHIP_RESULT,
      NOTIFICATION_MESSAGE_ID,
      NOTIFICATION_TYPE,
      NOTIFICATION_START_DATE,
      NOTIFICATION_EXPIRED_DATE,
      NOTIFICATION_KEYN,
      NOTIFICATION_VISIBLE,
      NOTIFICATION_READ,
      NOTIFICATION_SYNC_READ,
      NOTIFICATION_RECEIVED
  };

  /**
   * Newest notifications first.
   */
  public static final String NOTIFICATION_DEFAULT_SORT_ORDER = NOTIFICATION_DATE + " DESC";

  public static final String NOTIFICATION_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.notification";
  public static final String NOTIFICATION_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.notification";
  //endregion

  //region FRIENDS_CONTACT_DATA
  public static final String FRIENDSCONTACTDATA_TABLE_NAME = "contacts";

  public static final String FRIENDSCONTACTDATA_ID = "_id";
  public static final String FRIENDSCONTACTDATA_OPERATOR_ID = "operator_id";
  public static final String FRIENDSCONTACTDATA_TYPE = "type";
  public static final String FRIENDSCONTACTDATA_VALUE = "value";

  public static final String[] FRIENDSCONTACTDATA_PROJECTION =
      {
          FRIENDSCONTACTDATA_ID,
          FRIENDSCONTACTDATA_OPERATOR_ID,
          FRIENDSCONTACTDATA_TYPE,
          FRIENDSCONTACTDATA_VALUE
      };

  public static final String FRIENDSCONTACTDATA_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.contacts";
  public static final String FRIENDSCONTACTDATA_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.contacts";
  //endregion

  //region NOTIFICATION FILTER KEY TABLE
  public static final String FILTER_KEY_TABLE_NAME = "filter_key_table";

  public static final String FIELD_FILTER_KEY_ITEM_ID = "_id";
  /**
   * filter_key_table holds one settings row with _id 1; its INTEGER columns hold 0 or 1, as the
   * defaults in createRecordsPreferences show.
   */
  public static final String FIELD_TYPE_NOTIFICATION = "type_notification"; // INTEGER
  public static final String FIELD_TYPE_POSITION_REQUEST = "type_position_request"; // INTEGER
  public static final String FIELD_TYPE_TRACKER_LOG = "type_tracker_log"; // INTEGER
  public static final String FIELD_TYPE_PROPOSE_FRIENDSHIP = "type_propose_friendship"; // INTEGER
  public static final String FIELD_TYPE_ALARM = "type_alarm"; // INTEGER
  /**
   * Though it sits in this region, createTablesforPreferences creates this column in
   * service_table_map, and it is listed in SERVICE_MAP_PROJECTION.
   */
  public static final String FIELD_CONFIRM_START_TRACKER = "confirm_start_tracker"; // INTEGER
  public static final String FIELD_TYPE_FRIEND_WAS_REGISTERED = "friend_was_register"; // INTEGER

  public static final String FIELD_SOUND_POPUP_NOTIFICATION = "sound_popup"; // INTEGER
  public static final String FIELD_VIBRATION_POPUP_NOTIFICATION = "vibration_popup"; // INTEGER
  public static final String FIELD_POPUP_NOTIFICATION = "notification_popup"; // INTEGER
  public static final String FIELD_WELCOME_DIALOG_SHOW_NEXT_TIME_II = "welcome_doalog"; // INTEGER

  /**
   * Added by addFieldToFilterKeyTable, which also writes a fixed mode string into row 1.
   */
  public static final String FIELD_MODE_GEOZONE_ON_MAP = "mode_show_geozone_on_map"; // TEXT

  public static final String FIELD_SUPPORT_NAME = "name";
  public static final String FIELD_SUPPORT_PHONE = "phone";
  public static final String FIELD_SUPPORT_EMAIL = "email";
  public static final String FIELD_SUPPORT_TRACKER_NUMBER = "tracker_number";
  public static final String FIELD_SUPPORT_QUESTION = "question";
  public static final String FIELD_TRACKER_MANUAL_DIALOG_SHOW_NEXT_TIME = "tracker_manual_dialog"; // INTEGER
  public static final String FIELD_IMIE_SIMID = "imei_simId";

  /**
   * This column and the generic notification flag below are added by ALTER steps
   * (addFieldTypeMapTrafficJam, addFieldToKeyTableName), not by createTablesforPreferences.
   */
  public static final String FIELD_TYPE_MAP_TRAFFIC_JAM = "type_map_traffic_jam"; // INTEGER

  public static final String FIELD_TYPE_GENERIC_NOTIFICATION = "type_generic_notification";// INTEGER

  /**
   * The last two entries exist only after their ALTER steps, so this projection needs an upgraded
   * or freshly created table.
   */
  public static final String[] FILTER_KEY_PROJECTION =
      {
          FIELD_FILTER_KEY_ITEM_ID,
          FIELD_TYPE_NOTIFICATION,
          FIELD_TYPE_POSITION_REQUEST,
          FIELD_TYPE_TRACKER_LOG,
          FIELD_TYPE_PROPOSE_FRIENDSHIP,
          FIELD_TYPE_ALARM,
          FIELD_TYPE_FRIEND_WAS_REGISTERED,
          FIELD_SOUND_POPUP_NOTIFICATION,
          FIELD_VIBRATION_POPUP_NOTIFICATION,
          FIELD_POPUP_NOTIFICATION,
          FIELD_WELCOME_DIALOG_SHOW_NEXT_TIME_II,
          FIELD_SUPPORT_NAME,
          FIELD_SUPPORT_PHONE,
          FIELD_SUPPORT_EMAIL,
          FIELD_SUPPORT_TRACKER_NUMBER,
          FIELD_SUPPORT_QUESTION,
          FIELD_IMIE_SIMID,
          FIELD_TRACKER_MANUAL_DIALOG_SHOW_NEXT_TIME,
          FIELD_MODE_GEOZONE_ON_MAP,
          FIELD_TYPE_MAP_TRAFFIC_JAM
      };
  //endregion

  //region ACCOUNTDATA TABLE USER_DATA
  public static final String ACCOUNT_DATA_TABLE_NAME = "account_data";

  /**
   * account_data keeps one row, _id 1, inserted by createRecordsPreferences; later steps update
   * that row by its id.
   */
  public static final String FIELD_ACCOUNT_DATA_ITEM_ID = "_id";
  public static final String FIELD_ACCOUNT_SIGN_IN_METHOD = "sign_in_method"; // TEXT
  /**
   * The login is stored in a column named name.
   */
  public static final String FIELD_ACCOUNT_LOGIN = "name"; // TEXT
  public static final String FIELD_ACCOUNT_PASSWORD = "password"; // TEXT
  /**
   * Added by addFieldTempPasswordAccount; createTablesforPreferences does not create it.
   */
  public static final String FIELD_ACCOUNT_TEMP_PASSWORD = "temp_password"; // TEXT
  public static final String FIELD_ACCOUNT_DISPLAY_NAME = "display_name"; // TEXT
  public static final String FIELD_ACCOUNT_USER_ID = "account_user_id"; // INT
  public static final String FIELD_ACCOUNT_VEHICLE_ID = "user_vehicle_id"; // INT
  public static final String FIELD_DEFAULT_OPERATOR_VEHICLE_ID = "default_oper_vehicle_id"; // INT
  public static final String FIELD_ACCOUNT_RIGHTS = "account_rights"; // TEXT
  public static final String FIELD_ACCOUNT_SIM_ID = "user_sim_id"; // TEXT
  public static final String FIELD_ACCOUNT_TEMP_SIM_ID = "temp_user_sim_id"; // TEXT
  public static final String FIELD_ACCOUNT_PHOTO = "account_photo"; // TEXT
  public static final String FIELD_ACCOUNT_ALARM_WORKING = "account_alarm_working"; // INT
  public static final String FIELD_ACCOUNT_PHONE = "account_phone"; // TEXT
  public static final String FIELD_ACCOUNT_EMAIL = "account_email"; // TEXT
  /**
   * Added by addFieldTimeStartAlarmAccountDataTable, which also sets row 1 to 0 because a newly
   * added column starts as NULL.
   */
  public static final String FIELD_ACCOUNT_ALARM_START_TIME_SECONDS = "account_alarm_start_time_seconds"; // LONG

  /**
   * Includes temp_password and the alarm start time, both added by ALTER, so it needs a table that
   * has had those steps.
   */
  public static final String[] ACCOUNT_DATA_PROJECTION =
      {
          FIELD_ACCOUNT_DATA_ITEM_ID,
          FIELD_ACCOUNT_SIGN_IN_METHOD,
          FIELD_ACCOUNT_LOGIN,
          FIELD_ACCOUNT_PASSWORD,
          FIELD_ACCOUNT_TEMP_PASSWORD,
          FIELD_ACCOUNT_DISPLAY_NAME,
          FIELD_ACCOUNT_USER_ID,
          FIELD_ACCOUNT_VEHICLE_ID,
          FIELD_DEFAULT_OPERATOR_VEHICLE_ID,
          FIELD_ACCOUNT_RIGHTS,
          FIELD_ACCOUNT_SIM_ID,
          FIELD_ACCOUNT_TEMP_SIM_ID,
          FIELD_ACCOUNT_PHOTO,
          FIELD_ACCOUNT_EMAIL,
          FIELD_ACCOUNT_PHONE,
          FIELD_ACCOUNT_ALARM_WORKING,
          FIELD_ACCOUNT_ALARM_START_TIME_SECONDS
      };
  //endregion

  //region LEFT SLIDER MENU
  public static final String LEFT_SLIDE_ITEM_MENU_TABLE_NAME = "leftslideitemmenu";

  public static final String LEFT_SLIDE_ITEM_MENU_ID = "_id";
  /**
   * Rows store menu entry and image names as plain text; insertMenuPosition writes 1 into isshow
   * for seven rows and 0 for two.
   */
  public static final String LEFT_SLIDE_ITEM_MENU_NAME_REFER = "refername";
  public static final String LEFT_SLIDE_ITEM_MENU_IMAGE_REFER = "referimage";
  public static final String LEFT_SLIDE_ITEM_MENU_SHOW = "isshow";

  public static final String[] LEFT_SLIDE_ITEM_MENU_PROJECTION =
      {
          LEFT_SLIDE_ITEM_MENU_ID,
          LEFT_SLIDE_ITEM_MENU_NAME_REFER,
          LEFT_SLIDE_ITEM_MENU_IMAGE_REFER,
          LEFT_SLIDE_ITEM_MENU_SHOW
      };
  //endregion

  //region SENSORS
  public static final String SENSORS_TABLE_NAME = "Sensors";

  public static final String SENSORS_ID = "_id"; // INT AUTOINCREMENT,
  /**
   * sensorId and vehicle_id are NOT NULL, so an insert that leaves out either one fails.
   */
  public static final String SENSORS_SENSOR_ID = "sensorId"; // LONG NOT NULL
  public static final String SENSORS_VEHICLE_ID = "vehicle_id"; // INT NOT NULL,
  public static final String SENSORS_NAME = "name"; // TEXT
  public static final String SENSORS_NUMBER = "number"; // TEXT
  public static final String SENSORS_TYPE = "type"; // TEXT
  public static final String SENSORS_LOG_TIME = "logTime"; // LONG
  public static final String SENSORS_DATE = "date"; // LONG
  public static final String SENSORS_VALUE = "value"; // DOUBLE
  public static final String SENSORS_DISPLAYED_VALUE = "displayedValue"; // TEXT

  public static final String[] SENSORS_PROJECTION =
      {
          SENSORS_ID,
          SENSORS_SENSOR_ID,
          SENSORS_NAME,
          SENSORS_NUMBER,
          SENSORS_TYPE,
          SENSORS_LOG_TIME,
          SENSORS_DATE,
          SENSORS_VALUE,
          SENSORS_DISPLAYED_VALUE,
          SENSORS_VEHICLE_ID,
      };
  //endregion

  //region VEHICLE GROUPS
  public static final String VEHICLEGROUP_TABLE_NAME = "VehicleGroups";

  /**
   * In the groups table this is only INTEGER NOT NULL with no primary key, while the _Vehicles
   * link table uses the same name for its AUTOINCREMENT key.
   */
  public static final String VEHICLEGROUP_ID = "_id"; // INT NOT NULL
  public static final String VEHICLEGROUP_OBJECTS_IDS = "objectIds";
  public static final String VEHICLEGROUP_NAME = "name"; // TEXT
  public static final String VEHICLEGROUP_DESCRIPTION = "description"; // TEXT
  public static final String VEHICLEGROUP_ALLOW_EDIT_CONTENT = "allow_edit_content"; // INT
  public static final String VEHICLEGROUP_ALLOW_EDIT_TO_GROUP = "allow_edit_to_group"; // INT
  //endregion

  //region CACHE
  public static final String CACHE_TABLE_NAME = "cache";

  /**
   * Cache rows are keyed by text, and value and time are NOT NULL, so an insert must supply both.
   */
  public static final String CACHE_ID = "_id";
  public static final String CACHE_VALUE = "value";
  public static final String CACHE_TIME = "time";

  public static final String[] CACHE_PROJECTION =
      {
          CACHE_ID,
          CACHE_VALUE,
          CACHE_TIME
      };

  public static final String CACHE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.cache";
  public static final String CACHE__CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.cache";
  //endregion

  //region GEOZONES
  public static final String GEOZONES_TABLE_NAME = "geozones";

  public static final String GEOZONES_ID = "_id";
  public static final String GEOZONES_NAME = "name";
  public static final String GEOZONES_REGISTER_INDEPENDENT_NAME = "register_independent_name";
  public static final String GEOZONES_DESCRIPTION = "description";
  public static final String GEOZONES_COLOR = "color";
  /**
   * The only NOT NULL column of geozones.
   */
  public static final String GEOZONES_TYPE = "type";
  public static final String GEOZONES_RADIUS = "radius";
  public static final String GEOZONES_IDENTIFICATOR = "identificator";
  public static final String GEOZONES_POINTS = "points";
  public static final String GEOZONES_EDITABLE = "editable";

  public static final String[] GEOZONES_PROJECTION =
      {
          GEOZONES_ID,
          GEOZONES_NAME,
          GEOZONES_DESCRIPTION,
          GEOZONES_COLOR,
          GEOZONES_TYPE,
          GEOZONES_POINTS,
          GEOZONES_EDITABLE,
          GEOZONES_REGISTER_INDEPENDENT_NAME
      };

  /**
   * Plain ASC uses SQLite's BINARY collation, so unlike vehicles and friends, geozone names sort
   * by byte value and, for example, "Zone" comes before "area".
   */
  public static final String GEOZONES_DEFAULT_SORT_ORDER = GEOZONES_NAME + " ASC";

  public static final String GEOZONES_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.NikaMonitoring.geozone";
  public static final String GEOZONES_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.NikaMonitoring.geozone";
  //endregion

  //region SERVICE_PROJECTION_TRACKER
  public static final String SERVICE_TRACKER_TABLE_NAME = "service_tracker_status";

  /**
   * service_tracker_status holds one row, inserted by createRecordsPreferences with every flag 0
   * and every text empty.
   */
  public static final String FIELD_SERVICE_TRACKER_ITEM_ID = "_id";
  public static final String FIELD_TRACKED_BY_SOMEBODY = "tracked_by_somebody"; // INTEGER
  public static final String FIELD_TRACKED_BY_SCHEDULE = "tracked_by_schedule"; // INTEGER
  public static final String FIELD_TRACKED_BY_MANUALLY = "tracked_by_manually"; // INTEGER
  public static final String FIELD_INTERVAL_LIST = "interval_list"; // STRING
  public static final String FIELD_DEFAULT_INTERVAL = "default_interval"; //STRING
  public static final String FIELD_SIM_ID = "sim_id"; //STRING
  public static final String FIELD_SERVICE_STATUS = "service_status"; //STRING
  public static final String FIELD_SERVICE_START_TIME = "service_start_time"; // LONG
  public static final String FIELD_SERVICE_EXPIRATION_TIME = "service_expiration_time"; // LONG
  public static final String FIELD_IS_SWITCHED = "is_started"; // INTEGER
  public static final String FIELD_IS_TRACKING = "is_tracking"; // INTEGER
  public static final String FIELD_IS_HIGH_ACCURACY = "is_high_accuracy"; // INTEGER
  public static final String FIELD_WLANS_UPDATED_TIME = "wlans_updated_time"; // LONG
  public static final String FIELD_SERVICE_VEHICLE_ID = "service_vehicle_id"; // INTEGER
  public static final String FIELD_INSTANT_TRACKING_FINISH_TIME = "instant_tracking_finish_time"; // LONG
  public static final String FIELD_TRACKING_TYPE = "tracking_type";
  public static final String FIELD_TRACKING_USER = "tracking_user";
  /**
   * Added by addFieldToTrackerServices after the default row exists, so that row holds NULL here
   * rather than 0.
   */
  public static final String FIELD_TRACKED_BY_PUSH_REQUEST_POSITION = "tracked_by_push"; // INTEGER




  /**
   * The index comments give each column's position in cursors built with this projection; code
   * that reads by position breaks if entries are reordered or inserted in the middle.
   */
  public static final String[] SERVICE_TRACKER_PROJECTION =
      {
          FIELD_SERVICE_TRACKER_ITEM_ID, // 0
          FIELD_TRACKED_BY_SOMEBODY, // 1
          FIELD_TRACKED_BY_SCHEDULE, // 2
          FIELD_TRACKED_BY_MANUALLY, // 3
          FIELD_INTERVAL_LIST, // 4
          FIELD_DEFAULT_INTERVAL, // 5
          FIELD_SIM_ID, // 6
          FIELD_SERVICE_STATUS, // 7
          FIELD_SERVICE_START_TIME, // 8
          FIELD_SERVICE_EXPIRATION_TIME, // 9
          FIELD_IS_SWITCHED, // 10
          FIELD_IS_TRACKING, // 11
          FIELD_IS_HIGH_ACCURACY, // 12
          FIELD_WLANS_UPDATED_TIME, // 13
          FIELD_SERVICE_VEHICLE_ID, // 14
          FIELD_INSTANT_TRACKING_FINISH_TIME, // 15
          FIELD_TRACKING_TYPE, // 16
          FIELD_TRACKING_USER, // 17
          FIELD_TRACKED_BY_PUSH_REQUEST_POSITION // 18
      };
  //endregion

  //region APP_SERVICE
  public static final String SERVICE_APP_TABLE_NAME = "service_table_app";

  public static final String FIELD_APP_ITEM_ID = "_id"; // INTEGER AUTOINCREMENT,
  public static final String FIELD_WELCOME_DIALOG_SHOW_NEXT_TIME = "welcome_dialog_show_next_time"; // INTEGER
  public static final String FIELD_ANOTHER_USER = "another_user"; // INTEGER
  public static final String FIELD_PROPERTY_REG_ID = "registration_id"; // STRING
  public static final String FIELD_PROPERTY_APP_VERSION = "appVersion"; // INTEGER
  public static final String FIELD_PROPERTY_APP_ID = "app_id"; // STRING

  public static final String[] SERVICE_APP_PROJECTION =
      {
          FIELD_APP_ITEM_ID,
          FIELD_WELCOME_DIALOG_SHOW_NEXT_TIME,
          FIELD_ANOTHER_USER,
          FIELD_PROPERTY_REG_ID,
          FIELD_PROPERTY_APP_VERSION,
          FIELD_PROPERTY_APP_ID
      };
  //endregion

  //region SERVICE_PROJECTION MAP
  public static final String SERVICE_MAP_TABLE_NAME = "service_table_map";

  public static final String FIELD_MAP_ITEM_ID = "_id"; // INTEGER AUTOINCREMENT,
  public static final String FIELD_SELECTED_MAP_LAYER = "selected_map_layer"; // INTEGER
  public static final String FIELD_GEOZONE_MODE = "geozone_mode"; // STRING
  public static final String FIELD_GEOZONE_ID = "geozone_id"; // INTEGER
  public static final String FIELD_MAP_SELECTED_VEHICLE_ID = "map_selected_vehicle_id"; // INTEGER
  public static final String FIELD_MAP_POSITION_LAT = "map_position_lat"; // DOUBLE
  public static final String FIELD_MAP_POSITION_LNG = "map_position_lng"; // DOUBLE
  public static final String FIELD_MAP_POSITION_ZOOM = "map_position_zoom"; // DOUBLE

  public static final String[] SERVICE_MAP_PROJECTION =
      {
          FIELD_MAP_ITEM_ID,
          FIELD_SELECTED_MAP_LAYER,
          FIELD_GEOZONE_MODE,
          FIELD_GEOZONE_ID,
          FIELD_MAP_SELECTED_VEHICLE_ID,
          FIELD_MAP_POSITION_LAT,
          FIELD_MAP_POSITION_LNG,
          FIELD_MAP_POSITION_ZOOM,
          FIELD_CONFIRM_START_TRACKER
      };
  //endregion

  //region NOTIFICATION FILTER
  public static final String FILTER_NOTIFICATION_TABLE_NAME = "filter_notification";

  public static final String FILTER_NOTIFICATION_ID = "_id";
  public static final String FILTER_NOTIFICATION_EVENT = "notification_event"; // INTEGER 1 true, 0 false
  public static final String FILTER_NOTIFICATION_TRACKER = "notification_tracker"; // INTEGER
  public static final String FILTER_NOTIFICATION_PERIOD_TIME = "notification_period_time"; // STRING
  public static final String FILTER_NOTIFICATION_LIST_VEHICLE = "notification_list_vehicle"; // STRING

  /**
   * Added by addFirstStartAppFilterFilterNotificationTableName, which sets it to 1 only in row 1.
   */
  public static final String FILTER_FIRST_START_APP_FILTER = "first_start_app_filter"; // INTEGER
  //endregion

  //region CACHE TRACKER
  public static final String CACHE_TRACKER_TABLE_NAME = "cache_tracker";

  /**
   * Tracker cache rows are keyed by a text id, unlike most tables here.
   */
  public static final String FIELD_CACHE_TRACKER_ITEM_ID = "_id";
  public static final String FIELD_CACHE_TRACKER_VALUE = "value"; // TEXT
  public static final String FIELD_CACHE_TRACKER_TIME = "time"; // LONG
  public static final String FIELD_CACHE_TRACKER_STATUS = "status"; // INTEGER

  public static final String[] CACHE_TRACKER_PROJECTION =
      {
          FIELD_CACHE_TRACKER_ITEM_ID,
          FIELD_CACHE_TRACKER_VALUE,
          FIELD_CACHE_TRACKER_TIME,
          FIELD_CACHE_TRACKER_STATUS
      };
  //endregion

  //region BILLING SERVICE
  public static final String BILLING_SERVICE_TABLE_NAME = "billing_service";

  public static final String FIELD_BILLING_SERVICE_ITEM_ID = "_id";
  public static final String FIELD_TYPE = "type"; //TEXT
  public static final String FIELD_SMS = "sms"; // INTEGER
  public static final String FIELD_LBS = "lbs"; // INTEGER
  public static final String FIELD_STATUS = "status"; // TEXT
  public static final String FIELD_NAME = "name"; // TEXT
  public static final String FIELD_START_DATE = "startDate"; // TEXT
  public static final String FIELD_END_DATE = "endDate"; // TEXT
  public static final String FIELD_IS_TRIAL = "isTrial"; // INTEGER 0 - false 1 - true
  public static final String FIELD_IS_ACTIVATED = "isActivated"; // INTEGER 0 - false 1 - true
  public static final String FIELD_IS_SHARED = "isShared"; // INTEGER 0 - false 1 - true
  public static final String FIELD_MIN_INTERVAL_SECONDS = "minIntervalSeconds"; // INT
  public static final String FIELD_VEHICLE_ID = "vehicleId"; // INT
  public static final String FIELD_IS_BLOCKED = "isBlocked"; // INTEGER 0 - false 1 - true
  public static final String FIELD_QUANTITY_LEFT = "quantityLeft"; // TEXT
  /**
   * Added by addFieldToBillingServices; createBillingServicesTable does not create it.
   */
  public static final String FIELD_MAX_QUANTITY = "maxQuantity"; // INTEGER


  public static final String[] BILLING_SERVICE_PROJECTION =
      {
          FIELD_BILLING_SERVICE_ITEM_ID,
          FIELD_TYPE,
          FIELD_SMS,
          FIELD_LBS,
          FIELD_STATUS,
          FIELD_NAME,
          FIELD_START_DATE,
          FIELD_START_DATE,
          FIELD_END_DATE,
          FIELD_IS_TRIAL,
          FIELD_IS_ACTIVATED,
          FIELD_IS_SHARED,
          FIELD_MIN_INTERVAL_SECONDS,
          FIELD_VEHICLE_ID,
          FIELD_IS_BLOCKED,
          FIELD_QUANTITY_LEFT,
          FIELD_MAX_QUANTITY
      };
  //endregion

  public static synchronized DatabaseHelper getInstance(Context context)
  {
    // Synchronizing on the class makes the null check and the assignment one step, so two threads
    // calling at once still share a single helper.
    if (sInstance == null)
    {
      // Keeping the application context rather than the caller's stops the static field from
      // holding an Activity for the life of the process.
      sInstance = new DatabaseHelper(context.getApplicationContext());
    }
    return sInstance;
  }

  private DatabaseHelper(Context context)
  {
    // A null CursorFactory gives SQLite's default cursors; nothing is opened here, only on the
    // first getReadableDatabase or getWritableDatabase call.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Runs once, when the database file has no schema version yet; SQLiteOpenHelper wraps it in a
   * transaction and records DATABASE_VERSION only after it returns, so an exception here rolls
   * back every table it made.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Base tables come first: each ALTER and update below needs its table, and the updates aimed
    // at _id 1 need the default rows from createRecordsPreferences and
    // createNotificationFilterTable.
    createVehicleTable(db);
    createNotificationTable(db);
    createVehicleGroupsTable(db);
    createVehicleGroups_VehiclesTable(db);
    createSensorsTable(db);
    createGeozoneTable(db);
    createCacheTable(db);
    createLeftSlideItemMenuTable(db);
    createTablesforPreferences(db);
    // createTables already gives logs its operator_id column, so
    // addOperatorIdColumnToTrackerLogTable is not called here; adding a column that exists throws.
    createTables(db);
    createCacheTracker(db);
    // Inserts one default row in each preference table; on these new tables each row gets _id 1,
    // which the updates in addFieldToFilterKeyTable, addFieldTimeStartAlarmAccountDataTable and
    // addFieldTypeMapTrafficJam match.
    createRecordsPreferences(db);
    insertMenuPosition(db);
    // From here the column additions follow the upgrade blocks; each ALTER may run only once per
    // table, so a step added to onUpgrade belongs here exactly once too.
    addFieldToFilterKeyTable(db);
    addOnlineColumnToVehicleTable(db);
    addFieldBillingToVehicleTable(db);
    createBillingServicesTable(db);
    addFieldToBillingServices(db);
    addFieldCreatedToCommandTable(db);
    addFieldToTrackerServices(db);
    defaultTrackerOnFieldTrackerTable(db);
    fixSQLiteBag284(db);
    createCredentialsTable(db);
    createRecordCredentialsTable(db);
    addFieldRightToVehicleTable(db);
    addFieldPicturesToVehicleTable(db);
    addFieldCommandsTypeToVehicleTable(db);
    addFieldTimeStartAlarmAccountDataTable(db);
    // Created before addFirstStartAppFilterFilterNotificationTableName, whose UPDATE targets the
    // row with _id 1 inserted here.
    createNotificationFilterTable(db);
    createCookieDate(db);
    addFieldTypeMapTrafficJam(db);
    addFieldTempPasswordAccount(db);
    addFieldToKeyTableName(db);
    addFirstStartAppFilterFilterNotificationTableName(db);
    // Matches the version 77 block, the last step in onUpgrade.
    addIconFieldToVehicleTable(db);

  }

  /**
   * Each block tests oldVersion < N and none returns early, so a database runs every later block
   * in ascending order. Example: oldVersion 70 runs the blocks for 71 to 77 plus the two
   * unconditional create calls; oldVersion 76 runs only those creates and the icon column step.
   * Like onCreate it runs in one transaction, so an exception rolls back every step and the stored
   * version stays at oldVersion.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(Utils.getMethodName(), "Upgrading database from version " + oldVersion + " to " + newVersion);

    if (oldVersion < 20) {
      // Only databases older than 20 need this; logs tables created later already have the column.
      addOperatorIdColumnToTrackerLogTable(db);
    }

    if (oldVersion < 23) {
      // Drops notifications without recreating them; the version 27 block below, which every
      // database below 23 also runs, brings the table back.
      dropNotificationTable(db);
    }

    if (oldVersion < 24) {
      // The friends table comes back through createTables, in the version 56 block and in the
      // unconditional call near the end of this method.
      dropFriendsTable(db);
    }

    if (oldVersion < 25) {
      // CREATE TABLE IF NOT EXISTS makes these do nothing if the tables are already there.
      createVehicleGroupsTable(db);
      createVehicleGroups_VehiclesTable(db);
    }

    if (oldVersion < 27) {
      dropNotificationTable(db);
      // The recreated table already has visible, read, sync_read and received, which the version
      // 34 block must not add again.
      createNotificationTable(db);
    }

    if (oldVersion < 31) {
      // Dropping discards every stored vehicle row; the table comes back with createVehicleTable's
      // columns, and later blocks add the rest.
      dropVehicleTable(db);
      createVehicleTable(db);
    }

    if (oldVersion < 32) {
      // createTables recreates commands, in the version 56 block or in the unconditional call
      // below.
      dropCommandsTable(db);
    }

    if (oldVersion < 34)
    {
      // For oldVersion 26, the version 27 block has just recreated the table with these columns,
      // so they are not added again, since adding an existing column throws; for oldVersion 30 the
      // table is kept and the ALTERs run.
      if (oldVersion >= 27) {
        addFieldsToNotificationTable(db);
      }
    }

    if (oldVersion < 37) {
      createGeozoneTable(db);
    }

    if (oldVersion < 38) {
      createCacheTable(db);
    }

    if (oldVersion < 39) {
      createLeftSlideItemMenuTable(db);
      // insertMenuPosition appends rows without checking for existing ones; the later menu blocks
      // drop the table first, so a database that runs several of them still ends with one set of
      // nine rows.
      insertMenuPosition(db);
    }

    if (oldVersion < 40) {
      // Dropping the preference tables discards stored settings and account data;
      // createRecordsPreferences then puts back one default row in each.
      dropTablesforPreferences(db);
      createTablesforPreferences(db);
      createRecordsPreferences(db);
    }

    if (oldVersion < 41) {
      dropVehicleTable(db);
      createVehicleTable(db);
    }

    // Same drop and create as the version 41 block; a database below 41 runs both and still ends
    // with one empty vehicles table.
    if (oldVersion < 42) {
      dropVehicleTable(db);
      createVehicleTable(db);
    }

    if (oldVersion < 43) {
      dropLeftSlideItemMenu(db);
      createLeftSlideItemMenuTable(db);
      insertMenuPosition(db);
    }

    // Resets both the menu table and the preference tables, each refilled with its default rows.
    if (oldVersion < 44) {
      dropLeftSlideItemMenu(db);
      dropTablesforPreferences(db);
      createLeftSlideItemMenuTable(db);
      insertMenuPosition(db);
      createTablesforPreferences(db);
      createRecordsPreferences(db);
    }

    if (oldVersion < 45) {
      dropTablesforPreferences(db);
      createTablesforPreferences(db);
      createRecordsPreferences(db);
    }

    if (oldVersion < 46) {
      dropVehicleTable(db);
      createVehicleTable(db);
    }

    if (oldVersion < 47) {
      // Adds the geozone mode column to the filter key table, which the version 45 block has just
      // recreated for databases older than 45.
      addFieldToFilterKeyTable(db);
    }

    if (oldVersion < 48) {
      addOnlineColumnToVehicleTable(db);
    }

    if (oldVersion < 49) {
      dropLeftSlideItemMenu(db);
      createLeftSlideItemMenuTable(db);
      insertMenuPosition(db);
    }

    if (oldVersion < 50) {
      // The version 51 block repeats this, so a version 49 database runs both and ends with one
      // empty geozones table.
      dropGeozoneTable(db);
      createGeozoneTable(db);
    }

    if (oldVersion < 51) {
      dropGeozoneTable(db);
      createGeozoneTable(db);
    }

    if (oldVersion < 52) {
      createCacheTracker(db);
    }

    if (oldVersion < 54) {
      // Adds billingServices to vehicles and creates billing_service; maxQuantity comes in the
      // version 55 block.
      addFieldBillingToVehicleTable(db);
      createBillingServicesTable(db);
    }

    if (oldVersion < 55) {
      addFieldToBillingServices(db);
    }

    if (oldVersion < 56) {
      // createTables does nothing for tables that exist and recreates commands or friends if an
      // earlier block dropped them, so the ALTER that follows finds a commands table either way.
      createTables(db);
      addFieldCreatedToCommandTable(db);
    }

    if (oldVersion < 57) {
      addFieldToTrackerServices(db);
    }

    if (oldVersion < 58) {
      defaultTrackerOnFieldTrackerTable(db);
    }

    if (oldVersion < 59) {
      dropLeftSlideItemMenu(db);
      createLeftSlideItemMenuTable(db);
      insertMenuPosition(db);
    }

    if (oldVersion < 60) {
      dropLeftSlideItemMenu(db);
      createLeftSlideItemMenuTable(db);
      insertMenuPosition(db);
    }

    if (oldVersion < 61) {
      db.execSQL("PRAGMA automatic_index = false;");
    }

    if (oldVersion < 62) {
      // Creates credentials and inserts its single row with id 1.
      createCredentialsTable(db);
      createRecordCredentialsTable(db);
    }

    if (oldVersion < 63) {
      // Dropping before reinserting keeps one credentials row for a database below 62, which has
      // just run the version 62 block, because the table has no key that would reject a second id
      // 1.
      dropCredentialsTable(db);
      createCredentialsTable(db);
      createRecordCredentialsTable(db);
    }

    if (oldVersion < 64) {
      addFieldRightToVehicleTable(db);
    }

    if (oldVersion < 65) {
      addFieldPicturesToVehicleTable(db);
    }

    if (oldVersion < 66) {
      addFieldCommandsTypeToVehicleTable(db);
    }

    if (oldVersion < 67) {
      // Adds the alarm start column and sets it to 0 in account row 1.
      addFieldTimeStartAlarmAccountDataTable(db);
    }

    if (oldVersion < 68) {
      // Creates the filter table with its default row _id 1; a second insert with that id would be
      // rejected by the primary key, and SQLiteDatabase.insert reports that by returning -1
      // instead of throwing.
      createNotificationFilterTable(db);
    }

    if (oldVersion < 69) {
      createCookieDate(db);
    }

    if (oldVersion < 70) {
      // The version 71 block calls the same step, so a database below 70 runs it twice with the
      // same end state.
      fixSQLiteBag284(db);
    }

    if (oldVersion < 71) {
      fixSQLiteBag284(db);
    }

    if (oldVersion < 72) {
      // Drops every stored notification; the table returns empty with the current columns.
      dropNotificationTable(db);
      createNotificationTable(db);
    }

    if (oldVersion < 73) {
      addFieldTypeMapTrafficJam(db);
    }

    if (oldVersion < 74) {
      addFieldTempPasswordAccount(db);
    }

    // Runs on every upgrade whatever oldVersion is; IF NOT EXISTS leaves the logs, commands,
    // friends, contacts and Sensors tables untouched when they exist and only creates those that
    // are missing.
    createTables(db);
    createSensorsTable(db);

    if (oldVersion < 75) {
      // Adds the generic notification flag; existing rows read NULL until something writes it.
      addFieldToKeyTableName(db);
    }

    if (oldVersion < 76) {
      // Adds the column and sets it to 1 in row 1 of filter_notification.
      addFirstStartAppFilterFilterNotificationTableName(db);
    }

    if (oldVersion < 77) {
      // Adds the vehicle icon BLOB column; existing rows read NULL.
      addIconFieldToVehicleTable(db);
    }
  }

  /**
   * Creates logs, commands, friends and contacts if absent; onCreate and the upgrades both use it.
   * LONG, TIMESTAMP and DOUBLE are not SQLite storage classes: under SQLite's affinity rules LONG
   * and TIMESTAMP get NUMERIC affinity and DOUBLE gets REAL.
   */
  private void createTables(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + LOGS_TABLE_NAME
        + " ("
        + LOGS_DATE + " LONG, "
        + LOGS_START_DATE + " LONG, "
        + LOGS_EXPIRED_DATE + " LONG, "
        + LOGS_KEY + " TEXT, "
        + LOGS_OPERATOR_ID + " INTEGER, "
        + LOGS_ID + " INTEGER PRIMARY KEY"
        + ");"
    );

    // _id as INTEGER PRIMARY KEY aliases the rowid, so an insert without it gets the next free id.
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + COMMANDS_TABLE_NAME
        + " ("
        + COMMANDS_RESULT_DATE + " LONG,"
        + COMMANDS_TARGET_ID + " INTEGER,"
        + COMMANDS_RESULT + " TEXT,"
        + COMMANDS_STATUS + " TEXT,"
        + COMMANDS_TYPE + " TEXT,"
        + COMMANDS_RESULT_TEXT + " TEXT,"
        + COMMANDS_UPDATE + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
        + COMMANDS_ID + " INTEGER PRIMARY KEY" // last! last comma
        + ");"
    );

    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + FRIEND_TABLE_NAME
        + " ("
        + FRIEND_NAME + " TEXT,"
        + FRIEND_LOGIN + " TEXT,"
        + FRIEND_TYPE + " INTEGER,"
        + "_updated" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
        + FRIEND_ID + " INTEGER PRIMARY KEY" // last! last comma
        + ");"
    );

    // Unlike the tables above, _id here is AUTOINCREMENT, so SQLite never reuses the ids of
    // deleted rows.
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + FRIENDSCONTACTDATA_TABLE_NAME
        + " ("
        + FRIENDSCONTACTDATA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + FRIENDSCONTACTDATA_OPERATOR_ID + " INTEGER,"
        + FRIENDSCONTACTDATA_TYPE + " TEXT,"
        + FRIENDSCONTACTDATA_VALUE + " TEXT,"
        + "_updated" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
        + "FOREIGN KEY(" + FRIENDSCONTACTDATA_ID + ") REFERENCES "
        + FRIEND_TABLE_NAME + "(" + FRIENDSCONTACTDATA_ID + ")"
        + ");"
    );
  }

  /**
   * The key is TEXT, so callers choose their own string ids; NOT NULL has to be stated because
   * SQLite otherwise lets a non-integer primary key hold NULL.
   */
  public void createCacheTracker(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + CACHE_TRACKER_TABLE_NAME
        + " ("
        + FIELD_CACHE_TRACKER_ITEM_ID + " TEXT PRIMARY KEY NOT NULL" + ", "
        + FIELD_CACHE_TRACKER_VALUE + " TEXT" + ","
        + FIELD_CACHE_TRACKER_TIME + " LONG" + ", "
        + FIELD_CACHE_TRACKER_STATUS + " INTEGER"
        + " );"
    );
  }

  /**
   * Created empty; insertMenuPosition fills it.
   */
  public void createLeftSlideItemMenuTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + LEFT_SLIDE_ITEM_MENU_TABLE_NAME
        + " ("
        + LEFT_SLIDE_ITEM_MENU_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
        + LEFT_SLIDE_ITEM_MENU_NAME_REFER + " TEXT" + ","
        + LEFT_SLIDE_ITEM_MENU_IMAGE_REFER + " TEXT" + ", "
        + LEFT_SLIDE_ITEM_MENU_SHOW + (" INTEGER")
        + ");"
    );
  }

  /**
   * Inserts nine menu rows in a fixed order; on a freshly created table AUTOINCREMENT gives them
   * _id 1 to 9 in that order, and a second call on the same table adds nine more.
   */
  private void insertMenuPosition(SQLiteDatabase db) {

    ContentValues cvLmmiMap = new ContentValues();
    cvLmmiMap.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_map");
    cvLmmiMap.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "mapwhite");
    cvLmmiMap.put(LEFT_SLIDE_ITEM_MENU_SHOW, 1);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiMap);

    ContentValues cvLmmiTracker = new ContentValues();
    cvLmmiTracker.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_tracker");
    cvLmmiTracker.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "ic_menu_settings");
    // The tracker and QR code entries start with 0; the other seven start with 1.
    cvLmmiTracker.put(LEFT_SLIDE_ITEM_MENU_SHOW, 0);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiTracker);

    ContentValues cvLmmiVehicles = new ContentValues();
    cvLmmiVehicles.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_vehicles");
    cvLmmiVehicles.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "objectsinv");
    cvLmmiVehicles.put(LEFT_SLIDE_ITEM_MENU_SHOW, 1);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiVehicles);

    ContentValues cvLmmiGeozones = new ContentValues();
    cvLmmiGeozones.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_geozones");
    cvLmmiGeozones.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "geozones_menu");
    cvLmmiGeozones.put(LEFT_SLIDE_ITEM_MENU_SHOW, 1);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiGeozones);

    ContentValues cvLmmiNotification = new ContentValues();
    cvLmmiNotification.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_notification");
    cvLmmiNotification.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "bell_white");
    cvLmmiNotification.put(LEFT_SLIDE_ITEM_MENU_SHOW, 1);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiNotification);

    ContentValues cvLmmiServices = new ContentValues();
    cvLmmiServices.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_services");
    cvLmmiServices.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "walletinv");
    cvLmmiServices.put(LEFT_SLIDE_ITEM_MENU_SHOW, 1);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiServices);

    ContentValues cvLmmiSettings = new ContentValues();
    cvLmmiSettings.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_settings");
    cvLmmiSettings.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "settingsinv");
    cvLmmiSettings.put(LEFT_SLIDE_ITEM_MENU_SHOW, 1);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiSettings);

    ContentValues cvLmmiSupport = new ContentValues();
    cvLmmiSupport.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_support");
    cvLmmiSupport.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "sendinv");
    cvLmmiSupport.put(LEFT_SLIDE_ITEM_MENU_SHOW, 1);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiSupport);

    ContentValues cvLmmiSOS = new ContentValues();
    cvLmmiSOS.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_sos");
    cvLmmiSOS.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "sos");
    cvLmmiSOS.put(LEFT_SLIDE_ITEM_MENU_SHOW, 1);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiSOS);

    ContentValues cvLmmiQRCode = new ContentValues();
    cvLmmiQRCode.put(LEFT_SLIDE_ITEM_MENU_NAME_REFER, "lmmi_qr_code");
    cvLmmiQRCode.put(LEFT_SLIDE_ITEM_MENU_IMAGE_REFER, "ic_menu_settings");
    cvLmmiQRCode.put(LEFT_SLIDE_ITEM_MENU_SHOW, 0);
    db.insert(LEFT_SLIDE_ITEM_MENU_TABLE_NAME, null, cvLmmiQRCode);
  }


  /**
   * Includes visible, read, sync_read and received from the start; databases from versions 27 to
   * 33 get them through addFieldsToNotificationTable instead.
   */
  private void createNotificationTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + NOTIFICATION_TABLE_NAME
        + " ("
        + NOTIFICATION_DATE + " LONG,"
        + NOTIFICATION_VEHICLE_ID + " INTEGER,"
        + NOTIFICATION_OPERATOR_ID + " INTEGER,"
        + NOTIFICATION_TEXT + " TEXT,"
        + NOTIFICATION_DESCRIPTION + " TEXT,"
        + NOTIFICATION_TYPE + " TEXT,"
        + NOTIFICATION_FRIEND_PHONE + " TEXT,"
        + NOTIFICATION_MESSAGE_ID + " LONG,"
        + NOTIFICATION_FRIENDSHIP_RESULT + " INTEGER,"
        + "_updated" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
        + NOTIFICATION_START_DATE + " LONG,"
        + NOTIFICATION_EXPIRED_DATE + " LONG,"
        + NOTIFICATION_KEYN + " TEXT,"
        + NOTIFICATION_VISIBLE + " INTEGER,"
        + NOTIFICATION_READ + " INTEGER,"
        + NOTIFICATION_SYNC_READ + " INTEGER,"
        + NOTIFICATION_RECEIVED + " INTEGER,"
        + NOTIFICATION_ID + " INTEGER PRIMARY KEY" // last! last comma
        + ");"
    );
  }

  /**
   * Creates the table, then inserts its settings row with explicit _id 1, both INTEGER flags set
   * to 1 and empty text fields.
   */
  private void createNotificationFilterTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + FILTER_NOTIFICATION_TABLE_NAME
        + " ("
        + FILTER_NOTIFICATION_ID + " INTEGER PRIMARY KEY" + ", "
        + FILTER_NOTIFICATION_EVENT + " INTEGER" + ","
        + FILTER_NOTIFICATION_TRACKER + " INTEGER" + ","
        + FILTER_NOTIFICATION_PERIOD_TIME + " TEXT" + ", "
        + FILTER_NOTIFICATION_LIST_VEHICLE + " TEXT"
        + " );"
    );

    ContentValues values = new ContentValues();
    values.put(FILTER_NOTIFICATION_ID, 1);
    values.put(FILTER_NOTIFICATION_EVENT, 1);
    values.put(FILTER_NOTIFICATION_TRACKER, 1);
    values.put(FILTER_NOTIFICATION_PERIOD_TIME, "");
    values.put(FILTER_NOTIFICATION_LIST_VEHICLE, "");

    db.insert(FILTER_NOTIFICATION_TABLE_NAME, null, values);
  }

  private void createVehicleTable(SQLiteDatabase db) {
    // Leaves out online, billingServices, ights_vehicle, pictures_vehicle, vehicles_command_type
    // and vehicles_icon; onCreate and the upgrade blocks add them afterwards, so this call alone
    // yields a table that VEHICLES_PROJECTION cannot query.
    String tableString = "CREATE TABLE IF NOT EXISTS "
        + VEHICLES_TABLE_NAME
        + " ("
        + VEHICLES_NAME + " TEXT,"
        + VEHICLES_REGISTER_INDEPENDENT_NAME + " TEXT,"
        + VEHICLES_BRAND + " TEXT,"
        + VEHICLES_REG_NUMBER + " TEXT,"
        + VEHICLES_ICON_URL + " TEXT,"
        + VEHICLES_IS_OWN_VEHICLE + " INTEGER,"
        + VEHICLES_IS_FRIEND_VEHICLE + " INTEGER,"
        + VEHICLES_IS_CURRENT_USER + " INTEGER,"
        + VEHICLES_DATE + " LONG,"
        + VEHICLES_POS_DATE + " LONG,"
        + VEHICLES_LATITUDE + " DOUBLE,"
        + VEHICLES_LONGITUDE + " DOUBLE,"
        + VEHICLES_SPEED + " INTEGER,"
        + VEHICLES_COURSE + " INTEGER,"
        + VEHICLES_RADIUS + " INTEGER,"
        + VEHICLES_ONLINE_STATUS + " INTEGER,"
        + VEHICLES_CAPABILITIES + " TEXT,"
        + VEHICLES_OWNER_ID + " INTEGER,"
        + VEHICLES_ADDRESS + " TEXT,"
        + VEHICLES_OWNER_NAME + " TEXT,"
        + VEHICLES_DEVICE_ID + " TEXT,"
        + VEHICLES_OWNER_PHONE + " TEXT,"
        + VEHICLES_VEHICLE_KIND + " TEXT,"
        + VEHICLES_PHONE + " TEXT,"
        + VEHICLES_REMOVABLE + " INTEGER,"
        + VEHICLES_POSITION_TYPE + " TEXT, "
        + "_updated" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL,"
        + VEHICLES_ID + " INTEGER PRIMARY KEY" // last! last comma
        + ");";

    db.execSQL(tableString);
  }

  /**
   * The groups table has no primary key; _id is only NOT NULL, so rows with the same id are
   * accepted.
   */
  private void createVehicleGroupsTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + VEHICLEGROUP_TABLE_NAME
        + " ("
        + VEHICLEGROUP_ID + " INTEGER NOT NULL" + ", "
        + VEHICLEGROUP_NAME + " TEXT" + ", "
        + VEHICLEGROUP_DESCRIPTION + " TEXT" + ", "
        + VEHICLEGROUP_ALLOW_EDIT_CONTENT + " INTEGER" + ", "
        + VEHICLEGROUP_ALLOW_EDIT_TO_GROUP + " INTEGER" + ", "
        + "_updated" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL"
        + " );"
    );
  }

  private void createCredentialsTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + CREDENTIALS_TABLE_NAME
        + " ("
        + CREDENTIALS_ID + " INTEGER NOT NULL" + ", "
        + CREDENTIALS_LOGIN + " TEXT" + ", "
        + CREDENTIALS_PASSWORD + " TEXT" + ", "
        + CREDENTILAS_PIN_CODE + " TEXT" + ", "
        + CREDENTILAS_USE_FINGERPRINT + " INTEGER" + ", "
        + CREDENTILAS_USE_PIN_CODE + " INTEGER"
        + " );"
    );
  }

  /**
   * Inserts the credentials row with id 1, empty login, password and pin code, and both switches
   * at 0.
   */
  private void createRecordCredentialsTable(SQLiteDatabase database) {

    ContentValues values = new ContentValues();
    values.put(CREDENTIALS_ID, 1);
    values.put(CREDENTIALS_LOGIN, "");
    values.put(CREDENTIALS_PASSWORD, "");
    values.put(CREDENTILAS_PIN_CODE, "");
    values.put(CREDENTILAS_USE_FINGERPRINT, 0);
    values.put(CREDENTILAS_USE_PIN_CODE, 0);

    database.insert(CREDENTIALS_TABLE_NAME, null, values);
  }

  private void dropCredentialsTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS "
        + CREDENTIALS_TABLE_NAME
    );
  }

  /**
   * Sensors rows must carry sensorId and vehicle_id, while SQLite assigns the AUTOINCREMENT _id.
   */
  private void createSensorsTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + SENSORS_TABLE_NAME
        + " ("
        + SENSORS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
        + SENSORS_SENSOR_ID + " LONG NOT NULL" + ", "
        + SENSORS_VEHICLE_ID + " INTEGER NOT NULL" + ", "
        + SENSORS_NAME + " TEXT" + ", "
        + SENSORS_NUMBER + " TEXT" + ", "
        + SENSORS_TYPE + " TEXT" + ", "
        + SENSORS_LOG_TIME + " LONG" + ", "
        + SENSORS_DATE + " LONG" + ", "
        + SENSORS_VALUE + " DOUBLE" + ", "
        + SENSORS_DISPLAYED_VALUE + " TEXT" + ", "
        + "FOREIGN KEY(" + SENSORS_VEHICLE_ID + ") REFERENCES "
        + VEHICLES_TABLE_NAME + "(id)"
        + ");"
    );
  }

  /**
   * type is the only required column, and _id, the rowid alias, comes last in the list.
   */
  private void createGeozoneTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + GEOZONES_TABLE_NAME
        + " ("
        + GEOZONES_NAME + " TEXT" + ", "
        + GEOZONES_REGISTER_INDEPENDENT_NAME + " TEXT" + ", "
        + GEOZONES_DESCRIPTION + " TEXT" + ", "
        + GEOZONES_COLOR + " TEXT" + ", "
        + GEOZONES_TYPE + " TEXT NOT NULL" + ", "
        + GEOZONES_POINTS + " TEXT" + ", "
        + GEOZONES_EDITABLE + " INTEGER" + ", "
        + GEOZONES_ID + " INTEGER PRIMARY KEY" // last! last comma
        + " );"
    );
  }

  private void createCacheTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + CACHE_TABLE_NAME
        + " ("
        + CACHE_VALUE + " TEXT NOT NULL" + ", "
        + CACHE_TIME + " INTEGER NOT NULL" + ", "
        + CACHE_ID + " TEXT PRIMARY KEY" // last! last comma
        + " );"
    );
  }

  /**
   * billing_service starts without maxQuantity, which addFieldToBillingServices adds.
   */
  private void createBillingServicesTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + BILLING_SERVICE_TABLE_NAME
        + " ("
        + FIELD_BILLING_SERVICE_ITEM_ID + " INTEGER PRIMARY KEY" + ", "
        + FIELD_TYPE + " TEXT" + ", "
        + FIELD_SMS + " INTEGER" + ", "
        + FIELD_LBS + " INTEGER" + ", "
        + FIELD_STATUS + " TEXT" + ", "
        + FIELD_NAME + " TEXT" + ", "
        + FIELD_START_DATE + " TEXT" + ", "
        + FIELD_END_DATE + " TEXT" + ", "
        + FIELD_IS_TRIAL + " INTEGER" + ", "
        + FIELD_IS_ACTIVATED + " INTEGER" + ", "
        + FIELD_IS_SHARED + " INTEGER" + ", "
        + FIELD_MIN_INTERVAL_SECONDS + " INTEGER" + ", "
        + FIELD_VEHICLE_ID + " INTEGER" + ", "
        + FIELD_IS_BLOCKED + " INTEGER" + ", "
        + FIELD_QUANTITY_LEFT + " TEXT"
        + ");"
    );
  }

  /**
   * Creates the five preference tables: tracker service state, app state, map state, filter keys
   * and account data. createRecordsPreferences inserts one row into each, and later columns arrive
   * through ALTER steps.
   */
  private void createTablesforPreferences(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + SERVICE_TRACKER_TABLE_NAME
        + " ("
        + FIELD_SERVICE_TRACKER_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
        + FIELD_TRACKED_BY_SOMEBODY + " INTEGER" + ", "
        + FIELD_TRACKED_BY_SCHEDULE + " INTEGER" + ", "
        + FIELD_TRACKED_BY_MANUALLY + " INTEGER" + ", "
        + FIELD_INTERVAL_LIST + " TEXT" + ", "
        + FIELD_DEFAULT_INTERVAL + " TEXT" + ", "
        + FIELD_SIM_ID + " TEXT" + ", "
        + FIELD_SERVICE_STATUS + " TEXT" + ", "
        + FIELD_SERVICE_START_TIME + " LONG" + ", "
        + FIELD_SERVICE_EXPIRATION_TIME + " LONG" + ", "
        + FIELD_IS_SWITCHED + " INTEGER" + ", "
        + FIELD_IS_TRACKING + " INTEGER" + ", "
        + FIELD_IS_HIGH_ACCURACY + " INTEGER" + ", "
        + FIELD_WLANS_UPDATED_TIME + " LONG" + ", "
        + FIELD_SERVICE_VEHICLE_ID + " INTEGER" + ", "
        + FIELD_INSTANT_TRACKING_FINISH_TIME + " LONG" + ", "
        + FIELD_TRACKING_TYPE + " TEXT" + ", "
        + FIELD_TRACKING_USER + " INTEGER"
        + ");"
    );

    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + SERVICE_APP_TABLE_NAME
        + " ("
        + FIELD_APP_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
        + FIELD_WELCOME_DIALOG_SHOW_NEXT_TIME + " INTEGER" + ", "
        + FIELD_ANOTHER_USER + " INTEGER" + ", "
        + FIELD_PROPERTY_REG_ID + " TEXT" + ", "
        + FIELD_PROPERTY_APP_VERSION + " INTEGER" + ", "
        + FIELD_PROPERTY_APP_ID + " TEXT"
        + ");"
    );

    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + SERVICE_MAP_TABLE_NAME
        + " ("
        + FIELD_MAP_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
        + FIELD_SELECTED_MAP_LAYER + " INTEGER" + ", "
        + FIELD_GEOZONE_MODE + " TEXT" + ", "
        + FIELD_GEOZONE_ID + " INTEGER" + ", "
        + FIELD_MAP_SELECTED_VEHICLE_ID + " INTEGER" + ", "
        + FIELD_MAP_POSITION_LAT + " DOUBLE" + ", "
        + FIELD_MAP_POSITION_LNG + " DOUBLE" + ", "
        + FIELD_MAP_POSITION_ZOOM + " DOUBLE" + ", "
        + FIELD_CONFIRM_START_TRACKER + " INTEGER"
        + ");"
    );

    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + FILTER_KEY_TABLE_NAME
        + " ("
        + FIELD_FILTER_KEY_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
        + FIELD_TYPE_NOTIFICATION + " INTEGER" + ", "
        + FIELD_TYPE_POSITION_REQUEST + " INTEGER" + ", "
        + FIELD_TYPE_TRACKER_LOG + " INTEGER" + ", "
        + FIELD_TYPE_PROPOSE_FRIENDSHIP + " INTEGER" + ", "
        + FIELD_TYPE_ALARM + " INTEGER" + ", "
        + FIELD_TYPE_FRIEND_WAS_REGISTERED + " INTEGER" + ", "
        + FIELD_SOUND_POPUP_NOTIFICATION + " INTEGER" + ", "
        + FIELD_VIBRATION_POPUP_NOTIFICATION + " INTEGER" + ", "
        + FIELD_POPUP_NOTIFICATION + " INTEGER" + ", "
        + FIELD_WELCOME_DIALOG_SHOW_NEXT_TIME_II + " INTEGER" + ", "
        + FIELD_SUPPORT_NAME + " TEXT" + ", "
        + FIELD_SUPPORT_PHONE + " TEXT" + ", "
        + FIELD_SUPPORT_EMAIL + " TEXT" + ", "
        + FIELD_SUPPORT_TRACKER_NUMBER + " TEXT" + ", "
        + FIELD_SUPPORT_QUESTION + " TEXT" + ", "
        + FIELD_IMIE_SIMID + " TEXT" + ", "
        + FIELD_TRACKER_MANUAL_DIALOG_SHOW_NEXT_TIME + " INTEGER"
        + " );"
    );

    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + ACCOUNT_DATA_TABLE_NAME
        + " ("
        + FIELD_ACCOUNT_DATA_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
        + FIELD_ACCOUNT_SIGN_IN_METHOD + " TEXT" + ", "
        + FIELD_ACCOUNT_LOGIN + " TEXT" + ", "
        + FIELD_ACCOUNT_PASSWORD + " TEXT" + ", "
        + FIELD_ACCOUNT_DISPLAY_NAME + " TEXT" + ", "
        + FIELD_ACCOUNT_USER_ID + " INTEGER" + ", "
        + FIELD_ACCOUNT_VEHICLE_ID + " INTEGER" + ", "
        + FIELD_DEFAULT_OPERATOR_VEHICLE_ID + " INTEGER" + ", "
        + FIELD_ACCOUNT_RIGHTS + " TEXT" + ", "
        + FIELD_ACCOUNT_SIM_ID + " TEXT" + ", "
        + FIELD_ACCOUNT_TEMP_SIM_ID + " TEXT" + ", "
        + FIELD_ACCOUNT_PHOTO + " TEXT" + ", "
          + FIELD_ACCOUNT_EMAIL + " TEXT" + ", "
        + FIELD_ACCOUNT_PHONE + " TEXT" + ", "
        + FIELD_ACCOUNT_ALARM_WORKING + " INTEGER"
        + ");"
    );
  }

  /**
   * Only inserts and never updates, so it belongs right after the preference tables are created; a
   * second call would add a second row to each table, while the update steps that match _id 1
   * still touch only the first.
   */
  private void createRecordsPreferences(SQLiteDatabase database) {

    ContentValues cvTracker = new ContentValues();
    cvTracker.put(FIELD_TRACKED_BY_SOMEBODY, 0);
    cvTracker.put(FIELD_TRACKED_BY_SCHEDULE, 0);
    cvTracker.put(FIELD_TRACKED_BY_MANUALLY, 0);
    cvTracker.put(FIELD_INTERVAL_LIST, "");
    cvTracker.put(FIELD_DEFAULT_INTERVAL, "");
    cvTracker.put(FIELD_SIM_ID, "");
    cvTracker.put(FIELD_SERVICE_STATUS, "");
    cvTracker.put(FIELD_SERVICE_START_TIME, 0);
    cvTracker.put(FIELD_SERVICE_EXPIRATION_TIME, 0);
    cvTracker.put(FIELD_IS_SWITCHED, 0);
    cvTracker.put(FIELD_IS_TRACKING, 0);
    cvTracker.put(FIELD_IS_HIGH_ACCURACY, 0);
    cvTracker.put(FIELD_WLANS_UPDATED_TIME, 0);
    cvTracker.put(FIELD_SERVICE_VEHICLE_ID, 0);
    cvTracker.put(FIELD_INSTANT_TRACKING_FINISH_TIME, 0);
    cvTracker.put(FIELD_TRACKING_TYPE, "");
    cvTracker.put(FIELD_TRACKING_USER, 0);

    database.insert(SERVICE_TRACKER_TABLE_NAME, null, cvTracker);

    ContentValues cvApp = new ContentValues();
    cvApp.put(FIELD_WELCOME_DIALOG_SHOW_NEXT_TIME, 0);
    cvApp.put(FIELD_ANOTHER_USER, 0);
    cvApp.put(FIELD_PROPERTY_REG_ID, "");
    cvApp.put(FIELD_PROPERTY_APP_VERSION, 0);
    cvApp.put(FIELD_PROPERTY_APP_ID, "");

    database.insert(SERVICE_APP_TABLE_NAME, null, cvApp);

    ContentValues cvMap = new ContentValues();
    cvMap.put(FIELD_SELECTED_MAP_LAYER, 0);
    cvMap.put(FIELD_GEOZONE_MODE, "");
    cvMap.put(FIELD_GEOZONE_ID, 0);
    // The map row starts with vehicle id -1, while the other id defaults in this method are 0.
    cvMap.put(FIELD_MAP_SELECTED_VEHICLE_ID, -1);
    // put with 0 stores an integer, which the DOUBLE columns keep as 0.0 under REAL affinity.
    cvMap.put(FIELD_MAP_POSITION_LAT, 0);
    cvMap.put(FIELD_MAP_POSITION_LNG, 0);
    cvMap.put(FIELD_MAP_POSITION_ZOOM, 0);
    cvMap.put(FIELD_CONFIRM_START_TRACKER, 0);

    database.insert(SERVICE_MAP_TABLE_NAME, null, cvMap);

    ContentValues cvFilterKey = new ContentValues();
    cvFilterKey.put(FIELD_TYPE_NOTIFICATION, 0);
    cvFilterKey.put(FIELD_TYPE_POSITION_REQUEST, 0);
    cvFilterKey.put(FIELD_TYPE_TRACKER_LOG, 0);
    cvFilterKey.put(FIELD_TYPE_PROPOSE_FRIENDSHIP, 0);
    cvFilterKey.put(FIELD_TYPE_ALARM, 0);
    cvFilterKey.put(FIELD_TYPE_FRIEND_WAS_REGISTERED, 0);
    cvFilterKey.put(FIELD_SOUND_POPUP_NOTIFICATION, 1);
    cvFilterKey.put(FIELD_VIBRATION_POPUP_NOTIFICATION, 1);
    cvFilterKey.put(FIELD_POPUP_NOTIFICATION, 1);

    // The welcome dialog shows on the first start, until "do not show again" stores 0.
    cvFilterKey.put(FIELD_WELCOME_DIALOG_SHOW_NEXT_TIME_II, 1);
    cvFilterKey.put(FIELD_SUPPORT_NAME, "");
    cvFilterKey.put(FIELD_SUPPORT_PHONE, "");
    cvFilterKey.put(FIELD_SUPPORT_EMAIL, "");
    cvFilterKey.put(FIELD_SUPPORT_TRACKER_NUMBER, "");
    cvFilterKey.put(FIELD_SUPPORT_QUESTION, "");
    cvFilterKey.put(FIELD_IMIE_SIMID, "");
    // Given as the string "1"; the INTEGER column's affinity turns it into the integer 1 when
    // stored.
    cvFilterKey.put(FIELD_TRACKER_MANUAL_DIALOG_SHOW_NEXT_TIME, "1");

    database.insert(FILTER_KEY_TABLE_NAME, null, cvFilterKey);

    ContentValues cvAccountData = new ContentValues();
    // Sign-in method starts as the text None; temp_password and the alarm start time are not set
    // here because their columns are added later.
    cvAccountData.put(FIELD_ACCOUNT_SIGN_IN_METHOD, "None");
    cvAccountData.put(FIELD_ACCOUNT_LOGIN, "");
    cvAccountData.put(FIELD_ACCOUNT_PASSWORD, "");
    cvAccountData.put(FIELD_ACCOUNT_DISPLAY_NAME, "");
    cvAccountData.put(FIELD_ACCOUNT_USER_ID, 0);
    cvAccountData.put(FIELD_ACCOUNT_VEHICLE_ID, 0);
    cvAccountData.put(FIELD_DEFAULT_OPERATOR_VEHICLE_ID, 0);
    cvAccountData.put(FIELD_ACCOUNT_RIGHTS, "");
    cvAccountData.put(FIELD_ACCOUNT_SIM_ID, "");
    cvAccountData.put(FIELD_ACCOUNT_TEMP_SIM_ID, "");
    cvAccountData.put(FIELD_ACCOUNT_PHOTO, "");
      cvAccountData.put(FIELD_ACCOUNT_PHONE, "");
      cvAccountData.put(FIELD_ACCOUNT_EMAIL, "");
    cvAccountData.put(FIELD_ACCOUNT_ALARM_WORKING, 0);

    database.insert(ACCOUNT_DATA_TABLE_NAME, null, cvAccountData);
  }

  /**
   * All three columns are NOT NULL and there is no primary key, so each insert must supply _id,
   * value_record and full_record, and duplicate rows are accepted.
   */
  private void createCookieDate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + COOKIE_DATA_TABLE_NAME
        + " ("
        + COOKIE_DATA_ID + " TEXT NOT NULL" + ", "
        + COOKIE_DATA_VALUE_RECORD + " TEXT NOT NULL" + ", "
        + COOKIE_DATA_FULL_RECORD + " TEXT NOT NULL"
        + " );"
    );
  }

  private void dropCookieData(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS "
        + COOKIE_DATA_TABLE_NAME
    );
  }

  /**
   * The link table's name is the groups table name plus _Vehicles; each row pairs a group_id with
   * a vehicle_id under its own AUTOINCREMENT _id.
   */
  private void createVehicleGroups_VehiclesTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS "
        + VEHICLEGROUP_TABLE_NAME
        + "_Vehicles" + " ("
        + VEHICLEGROUP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
        + "group_id" + " INTEGER NOT NULL" + ", "
        + "vehicle_id" + " INTEGER NOT NULL" + ", "
        + "_updated" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL" + ", "
        + "FOREIGN KEY(" + "group_id" + ") REFERENCES "
        + VEHICLEGROUP_TABLE_NAME + "(" + VEHICLEGROUP_ID + ")"
        + ");"
    );
  }

  private void dropNotificationTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE_NAME);
  }

  /**
   * ALTER TABLE ... ADD throws when the column already exists, so this method and each add method
   * below must run once per database.
   */
  private void addOperatorIdColumnToTrackerLogTable(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE " + LOGS_TABLE_NAME
        + " ADD " + LOGS_OPERATOR_ID + " INTEGER");
  }

  private void addOnlineColumnToVehicleTable(SQLiteDatabase db) {
    db.execSQL("ALTER TABLE " + VEHICLES_TABLE_NAME
        + " ADD " + VEHICLES_ONLINE + " INTEGER");
  }

  private void addFieldCreatedToCommandTable(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE "
        + COMMANDS_TABLE_NAME
        + " ADD "
        + COMMANDS_CREATED
        + " LONG"
    );
  }

  /**
   * Four separate statements, because SQLite's ALTER TABLE adds one column per statement.
   */
  private void addFieldsToNotificationTable(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE "
        + NOTIFICATION_TABLE_NAME
        + " ADD "
        + NOTIFICATION_VISIBLE
        + " INTEGER"
    );

    database.execSQL("ALTER TABLE "
        + NOTIFICATION_TABLE_NAME
        + " ADD "
        + NOTIFICATION_READ
        + " INTEGER"
    );

    database.execSQL("ALTER TABLE "
        + NOTIFICATION_TABLE_NAME
        + " ADD "
        + NOTIFICATION_SYNC_READ
        + " INTEGER"
    );

    database.execSQL("ALTER TABLE "
        + NOTIFICATION_TABLE_NAME
        + " ADD "
        + NOTIFICATION_RECEIVED
        + " INTEGER"
    );
  }

  private void addFieldBillingToVehicleTable(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + VEHICLES_TABLE_NAME
        + " ADD " + VEHICLES_BILLING_SERVICES + " TEXT ");
  }

  private void addFieldRightToVehicleTable(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + VEHICLES_TABLE_NAME
        + " ADD " + VEHICLES_RIGHT_VEHICLE + " TEXT " );
  }

  private void addFieldPicturesToVehicleTable(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + VEHICLES_TABLE_NAME
        + " ADD " + VEHICLES_PICTURES_VEHICLE + " TEXT " );
  }

  private void addFieldCommandsTypeToVehicleTable(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + VEHICLES_TABLE_NAME
        + " ADD " + VEHICLES_COMMANDS_TYPE + " TEXT " );
  }

  private void addFieldToBillingServices(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + BILLING_SERVICE_TABLE_NAME
        + " ADD " + FIELD_MAX_QUANTITY + " INTEGER ");
  }

  private void addFieldToTrackerServices(SQLiteDatabase database) {
     database.execSQL("ALTER TABLE " + SERVICE_TRACKER_TABLE_NAME
         + " ADD " + FIELD_TRACKED_BY_PUSH_REQUEST_POSITION + " INTEGER " );
  }

  private void addFieldToKeyTableName(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + FILTER_KEY_TABLE_NAME
        + " ADD " + FIELD_TYPE_GENERIC_NOTIFICATION + " INTEGER ");
  }

  /**
   * Adds the geozone mode column and writes the fixed value into row 1 only; any other row keeps
   * NULL.
   */
  private void addFieldToFilterKeyTable(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + FILTER_KEY_TABLE_NAME
        + " ADD " + FIELD_MODE_GEOZONE_ON_MAP + " TEXT ");

    ContentValues values = new ContentValues();
    values.put(FIELD_MODE_GEOZONE_ON_MAP, "mode02");
    // The id goes in as the bound text "1"; SQLite applies the key column's integer affinity to
    // it, so it matches row 1.
    database.update(FILTER_KEY_TABLE_NAME, values,
        FIELD_FILTER_KEY_ITEM_ID + " = ?", new String[]{"" + 1});
  }

  private void addFieldTimeStartAlarmAccountDataTable(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + ACCOUNT_DATA_TABLE_NAME
        + " ADD " + FIELD_ACCOUNT_ALARM_START_TIME_SECONDS + " LONG ");

    ContentValues values = new ContentValues();
    values.put(FIELD_ACCOUNT_ALARM_START_TIME_SECONDS, 0);
    database.update(ACCOUNT_DATA_TABLE_NAME, values,
        FIELD_ACCOUNT_DATA_ITEM_ID + " = ?", new String[]{"" + 1});
  }

  /**
   * Adds the traffic-jam flag and sets it to 0 in row 1, so that row reads 0 rather than NULL.
   */
  private void addFieldTypeMapTrafficJam(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + FILTER_KEY_TABLE_NAME
        + " ADD " + FIELD_TYPE_MAP_TRAFFIC_JAM + " INTEGER ");

    ContentValues values = new ContentValues();
    values.put(FIELD_TYPE_MAP_TRAFFIC_JAM, 0);
    database.update(FILTER_KEY_TABLE_NAME, values,
        FIELD_FILTER_KEY_ITEM_ID + " = ?", new String[]{"" + 1});
  }

  private void addFieldTempPasswordAccount(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + ACCOUNT_DATA_TABLE_NAME
        + " ADD " + FIELD_ACCOUNT_TEMP_PASSWORD + " TEXT ");
  }

  public void defaultTrackerOnFieldTrackerTable(SQLiteDatabase database) {
    ContentValues values = new ContentValues();
  }

  /**
   * Writes row 1 with a raw UPDATE statement instead of ContentValues; the other rows stay NULL.
   */
  private void addFirstStartAppFilterFilterNotificationTableName(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + FILTER_NOTIFICATION_TABLE_NAME
        + " ADD " + FILTER_FIRST_START_APP_FILTER + " INTEGER ");
    database.execSQL("UPDATE " + FILTER_NOTIFICATION_TABLE_NAME + " SET " + FILTER_FIRST_START_APP_FILTER + " = 1 "
        + "WHERE " + FILTER_NOTIFICATION_ID + " = 1");
  }

  /**
   * Adds the icon column as BLOB; existing vehicle rows start with NULL.
   */
  private void addIconFieldToVehicleTable(SQLiteDatabase database) {
    database.execSQL("ALTER TABLE " + VEHICLES_TABLE_NAME
        + " ADD " + VEHICLES_ICON + " BLOB ");
  }

  /**
   * DROP TABLE IF EXISTS makes this and the drop methods below do nothing when the table is
   * absent.
   */
  private void dropVehicleTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + VEHICLES_TABLE_NAME);
  }

  private void dropCommandsTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + COMMANDS_TABLE_NAME);
  }

  private void dropFriendsTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + FRIEND_TABLE_NAME);
  }

  private void dropGeozoneTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + GEOZONES_TABLE_NAME);
  }

  private void dropContactsTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + FRIENDSCONTACTDATA_TABLE_NAME);
  }

  private void dropSensorTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + SENSORS_TABLE_NAME);
  }

  public void dropLeftSlideItemMenu(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + LEFT_SLIDE_ITEM_MENU_TABLE_NAME);
  }

  /**
   * Drops all five preference tables together, so createTablesforPreferences and
   * createRecordsPreferences must follow it, as the upgrade blocks do.
   */
  public void dropTablesforPreferences (SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS " + SERVICE_TRACKER_TABLE_NAME);
    db.execSQL("DROP TABLE IF EXISTS " + SERVICE_APP_TABLE_NAME);
    db.execSQL("DROP TABLE IF EXISTS " + SERVICE_MAP_TABLE_NAME);
    db.execSQL("DROP TABLE IF EXISTS " + FILTER_KEY_TABLE_NAME);
    db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_DATA_TABLE_NAME);
  }

  /**
   * Deletes all rows of vehicles, commands, friends, Sensors, geozones and notifications in one
   * transaction: setTransactionSuccessful runs only after every DELETE succeeds, so a failure
   * rolls back all of them. Logs, contacts, caches, credentials and the preference tables keep
   * their rows.
   */
  public void clearAccountData()
  {
    // getWritableDatabase may run onCreate or onUpgrade on first use, so the schema is current
    // before the deletes.
    final SQLiteDatabase db = getWritableDatabase();
    db.beginTransaction();
    try
    {
      String[] tables = new String[]{
          VEHICLES_TABLE_NAME, COMMANDS_TABLE_NAME, FRIEND_TABLE_NAME,
          SENSORS_TABLE_NAME, GEOZONES_TABLE_NAME
      };
      for (String table : tables )
      {
        db.execSQL("DELETE FROM " + table);
      }
      db.execSQL("DELETE FROM " + NOTIFICATION_TABLE_NAME);
      db.setTransactionSuccessful();
    }
    finally
    {
      // endTransaction in finally commits or rolls back and ends the transaction, even when a
      // DELETE throws.
      db.endTransaction();
    }
  }

  /**
   * Returns true when the logs hold an operator id that is neither in friends nor equal to
   * Account.getUserId(). Example: log operator ids 5, 7 and 9, friend ids 5, user id 7: the query
   * returns 7 and 9, the loop skips 7 as the user's own id, and 9 makes the result true. With no
   * log rows, or only known ids, it returns false.
   */
  public boolean needUpdateFriends(Context context)
  {
    final SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = null;
    try
    {
      // The subquery removes known friends in SQL, leaving the loop only the comparison with the
      // user id.
      cursor = db.rawQuery(
          "select " + LOGS_OPERATOR_ID + " from " + LOGS_TABLE_NAME
              + " where " + LOGS_OPERATOR_ID + " not in ("
              + "select " + FRIEND_ID + " from " + FRIEND_TABLE_NAME + ")", null);
      // An empty result skips the loop and falls through to false.
      if (cursor != null && cursor.getCount() > 0)
      {
        if(cursor.moveToFirst())
        {
          // Read once before the loop rather than for each row.
          int userId = Account.getUserId();
          do
          {
            if (cursor.getInt(cursor.getColumnIndex(LOGS_OPERATOR_ID)) != userId)
            {
              return true;
            }
          }
          while (cursor.moveToNext());
        }
      }
    }
    finally
    {
      // Also runs on the early true return, so the cursor is closed on every path.
      if (cursor != null && !cursor.isClosed())
      {
        cursor.close();
      }
    }

    return false;
  }

  /**
   * Result by API level: below Android M (API 23) automatic indexing ends off, and on API 23 and
   * above it ends on. Example: API 22 runs the false statement twice; API 26 sets false, then
   * true.
   */
  private void fixSQLiteBag284(SQLiteDatabase database) {
    database.execSQL("PRAGMA automatic_index = false;");
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      database.execSQL("PRAGMA automatic_index = false;");
    }
    else {
      database.execSQL("PRAGMA automatic_index = true;");
    }
  }
}
