/*
 * Holds the app's shared vocabulary and process-wide state: intent actions, extras, Bundle, loader
 * and preference keys, request and handler codes, server JSON names, timing values, and public
 * static fields for map, geozone editing, registration and navigation. Static fields are read and
 * assigned directly by callers and keep their values for as long as the class stays loaded. One
 * lazily created instance acts as an observable subject: setCollectDataProperties stores six int
 * settings and pushes them to every registered ObserverData in registration order. Static helpers
 * check location permissions, report whether tracking is on, and guard one Location behind the
 * class lock.
 */
package ru.pelrano.NikaMonitoring.appview.register;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.appview.menu.LeftSlideMenuItem;
import ru.pelrano.NikaMonitoring.controller.fingerprint.UtilsFingerprint;
import ru.pelrano.NikaMonitoring.controller.tracker.ObservableSubject;
import ru.pelrano.NikaMonitoring.controller.tracker.ObserverData;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.models.OrderPointVehicleClose;

/**
 * Everything here is static except the observer list and the six KEY_VALUE_DATA_* ints, which live
 * on the single instance handed out by getInstance; the constructor is private, so that is the
 * only way to reach them.
 */
public class UIConstantsVariables implements ObservableSubject {
    public static final String ACTION_PARAMETER_NOTIFICATION_ID = "notificationId";
    public static final String ACTION_PARAMETER_VEHICLE_ID = "vehicleId";
    /**
     * Name of a SharedPreferences file. The other file names (TRACKER_PREFERENCES,
     * SIM_ID_PREFERENCES, INTERVALS_PREFERENCES, MAP_PREFERENCES, RUNTIME_PREFERENCES) must stay
     * distinct from it, or two features would read and overwrite each other's entries.
     */
    public static final String NIKA_PREFERENCES = "nika_preferences";

    public static final String CIRCLE_MARKER_PREFIX = "circle_marker_";

    public static final String GEOZONE = "geozone_"; //иконки геозон

    /**
     * Fragment tags are looked up by exact string through the FragmentManager, so the tag used
     * when adding a fragment and the tag used to find it again must be this same constant.
     */
    public static final String TAG_EDIT_VEHICLE_FRAGMENT = "tag_edit_vehicle_fragment";
    public static final String TAG_FRAGMENT_GOOGLE_MAP = "tag_fragment_google_map";
    public static final String TAG_VEHICLE_OBJECTS = "tag_vehicle_objects";

    /**
     * Shares the value 9000 with PLAY_SERVICES_RESOLUTION_REQUEST, so code that switches on the
     * request code reaches the same branch for both requests.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String NUMBER_AOOLICATION_ID = "your-firebase-project-id";

    public static final int PERIOD_OF_TIME_SHOW_INFORMATION_WINDOW_MESSAGE_APP = 2500; //период времени показа окна с подсказкой

    public static final int Callback_MainMapVehicleAdapterRightMenu = 1;

    //идентификаторы для  REQUEST_PERMISSION
    public static final int REQUEST_MULTI_PERMISSION = 2000;
    /**
     * The eight permission request codes (2000, 5, 6, 4, 3, 2001, 1001, 1002) are all different,
     * which lets a permission result callback route on the code alone; a new code should avoid
     * these values.
     */
    public static final int REQUEST_READ_CONTACTS = 5;
    public static final int REQUEST_WRITE_CONTACTS = 6;
    public static final int REQUEST_ACCESS_FINE_LOCATION = 4;
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 3;

    public static final int REQUEST_MULTI_PERMISSION_FINGERPRINT = 2001;
    public static final int REQUEST_LOCATION = 1001;
    public static final int REQUEST_CONTACT = 1002;


    //интенты
    public static final String INTENT_TRACKER_GET_CURRENT_PLACE_OBJECT_ME = "ru.pelrano.NikaMonitoring.TrackerGetCurrentPlaceObjectMe";

    public static final String INTENT_VEHICLE_ID = "ru.pelrano.NikaMonitoring.VehicleId";

    public static final String INTENT_NOTIFICATION_FROM_FIREBASE = "ru.pelrano.NikaMonitoring.intent_notification_from_firebase";
    public static final String FIREBASE_INTENT_NOTIFICATION_TO_RECIEVER_MAIN_MAP_ACTIVITY = "firebase_intent_notification_to_receiver_main_map_activitry";

    /**
     * Action of the broadcast that carries the device position; the two keys below name its
     * latitude and longitude extras, and sender and receiver must use the same keys.
     */
    public static final String INTENT_MY_LOCATION_SEND_ACTIVITY = "ru.pelrano.NikaMonitoring.my_location_send_to_activity";
    public static final String INTENT_MY_LOCATION_SEND_ACTIVITY_LATITUDE = "intent_lacation_latitude";
    public static final String INTENT_MY_LOCATION_SEND_ACTIVITY_LONGITUDE = "intent_lacation_longitude";
    /**
     * Action strings of the two prebuilt Intents at the end of the field list; changing a value
     * here changes which receivers match those broadcasts.
     */
    public static final String INTENT_TRACKING_TYPE_CHANGED = "ru.pelrano.NikaMonitoring.tracking_type_changed";
    public static final String INTENT_MAP_FRAGMENT_VISIBLE_EVENT = "ru.pelrano.NikaMonitoring.mapFragmentBecomeVisible";
    public static final String SEND_MESSAGE_START_TRACKER = "ru.pelrano.NikaMonitoring.send_message_start_tracker";
    public static final String SEND_MESSAGE_STOP_TRACKER = "ru.pelrano.NikaMonitoring.send_message_stop_tracker";
    /**
     * This key and several later ones are static but not final, so any code may reassign them at
     * runtime; a Bundle written under the old value is then no longer found under the new one.
     */
    public static String EXTRA_INTENT_NOTIFICATION = "extra_intent_notification";
    public static String EXTRA_BUNDLE_THROW_INTENT = "extra_bundle_throw_intent";

    /**
     * Mutable and read directly; the code gives no unit for the 80.
     */
    public static int SIZE_OF_SCREEN_MENU_SLIDING = 80;

    /**
     * Handler message codes and a loader id; loader ids must be unique within one LoaderManager,
     * or initLoader returns the existing loader instead of creating a new one.
     */
    public static final int HANDLER_DELETE_FRAGMENT_VEHICLE_TO_MAP_LIST = 2005;
    public static final int HANDLER_LOADER_VEHICLES_FROM_SERVER = 2101;
    public static final int LOADER_VEHICLES_MAIN_MAP = 999;

    /**
     * Left-menu item codes numbered 1 to 10, including TRACKER and QR_CODE.
     */
    public static final int LMMI_MAP =1;
    public static final int LMMI_TRACKER =2;
    public static final int LMMI_VEHICLES = 3;
    public static final int LMMI_GEOZONES = 4;
    public static final int LMMI_NOTIFICATION = 5;
    public static final int LMMI_SERVICES = 6;
    public static final int LMMI_SETTING = 7;
    public static final int LMMI_SUPPORT = 8;
    public static final int LMMI_SOS = 9;
    public static final int LMMI_QR_CODE = 10;



    public static int TYPE_SCREEN_MOBILE_DEVICES =0 ;
    /**
     * A second numbering of the left-menu items, 1 to 8, without TRACKER and QR_CODE, so the same
     * item gets different numbers in the two sets: vehicles are 3 in LMMI_* but 2 here, geozones 4
     * against 3. Compare a value only against constants of the set it came from.
     */
    public static final int LOCAL_LMMI_MAP =1;
    public static final int LOCAL_LMMI_VEHICLES = 2;
    public static final int LOCAL_LMMI_GEOZONES = 3;
    public static final int LOCAL_LMMI_NOTIFICATION = 4;
    public static final int LOCAL_LMMI_SERVICES = 5;
    public static final int LOCAL_LMMI_SETTING = 6;
    public static final int LOCAL_LMMI_SUPPORT = 7;
    public static final int LOCAL_LMMI_SOS = 8;
    /**
     * The MSG_* handler codes run 1 to 6 and are distinct from each other; they overlap
     * numerically with other code sets, so they only mean something inside the handler that
     * defines them.
     */
    public static final int MSG_UPDATE_MARKER = 1; //запрос делать обнолвление маркеров для карты
    public static final int MSG_UPDATE_CURRENT_USER_VEHICLE = 2; //запрос обновления данных о потльзователе
    public static final int MSG_DELETE_MARKERS = 3;
    public static final int MSG_UPDATE_SPECIFIC_ICON = 4;
    /**
     * A mutable vehicle id sitting among the message codes, not a message code itself; it starts
     * at 0 and holds whatever id was last assigned.
     */
    public static int VEHICLE_ID_FOR_BASE_MAP_FRAGMENT = 0;
    public static final int MSG_UPDATE_DEFAULT_ICON = 5;
    public static final int MSG_OPEN_SETTING_FRAGMENT_2 = 6;
    /**
     * One list shared by the whole process; any code that adds to it without clearing it first
     * keeps the earlier items as well.
     */
    public static ArrayList<LeftSlideMenuItem> arrayCurrentItemMenu = new ArrayList<>();

    public static final int VALUE_ADD_NEW_TRACKER_INTERVAL_FARGMNET = 100; //для добавления нового интервала
    public static final int PERIOD_GET_DATA_VEHICLES_TO_MAP = 15; //период отправки пакета запроса данных об объектаз на карте в сервер в секундах
    public static final int VALUE_BORDER_MARGIN_MAP = 100;

    /**
     * Rule keys held in non-final fields; writer and reader must see the same value at the time
     * they run.
     */
    public static String NUMBER_RULE_FOR_DELETE = "id_rule_delete";
    public static String NUMBER_RULE_FOR_UPDATE = "rule_update";

    /**
     * Mutable and starts at -1, which matches none of the FRAGMENT_TYPE_FROM_CALL_* codes (2, 1,
     * 10).
     */
    public static int BUNDLE_TYPE_FRAGMENT_FROM_STATIC = -1;
    public static final String BUNDLE_TYPE_FRAGMENT_FROM = "bundle_type_fragment_from";

    /**
     * Caller codes that tell a fragment where it was opened from; 10 stands apart from 1 and 2, so
     * a switch over them needs three separate branches.
     */
    public static final int FRAGMENT_TYPE_FROM_CALL_VEHICLE_FRAGMENT_LIST_VEHICLES = 2;
    public static final int FRAGMENT_TYPE_FROM_CALL_VEHICLE_FRAGMENT_MAP = 1;
    public static final int FRAGMENT_TYPE_FROM_CALL_TIME_INTERVAL_FROM_MAP = 10;

    /**
     * These codes 1 to 3 reuse numbers from the FRAGMENT_TYPE_FROM_CALL_* set, so a value only
     * makes sense next to the constants it was compared with.
     */
    public static final int FRAGMENT_NOTIFIACTION_LIST = 1;
    public static final int FRAGMENT_VEHICLE = 2;
    public static final int FRAGMENT_MAIN_MAP = 3;

    /**
     * Operation kinds for the access-rights fragment: 1 removes an access, 2 sets one.
     */
    public static final int FRAGMENT_EDIT_RIGHT_TYPE_OPERATION_ACCESSES_DEL = 1;
    public static final int FRAGMENT_EDIT_RIGHT_TYPE_OPERATION_ACCESSES_SET = 2;

    //обновление карты по обновлению данных по объектам
    public static final int LOAD_FRIENDS_DELAY = 10000;
    /**
     * The code does not give a unit for these delays. LOAD_GEOZONES_DELAY and LOAD_VEHICLES_DELAY
     * are both 15000, LOAD_FRIENDS_DELAY is 10000.
     */
    public static final int LOAD_GEOZONES_DELAY = 15000;
    public static final int LOAD_VEHICLES_DELAY = 15000;

    /**
     * Also names vehicle loading but holds 10000, not the 15000 of LOAD_VEHICLES_DELAY; check
     * which of the two a caller reads before changing either.
     */
    public static final int mLoadVehiclesDelay = 10000;

    //защительные параметры для авторизации пользователя и приложения через пароль и отпечаток пальца
    public static final int MIN_LENGTH_PASSWORD = 4; // мимнимальная длина пароля
    /**
     * Separate from MIN_LENGTH_PASSWORD (4), so a length of 3 passes this limit but not that one.
     */
    public static final int MIN_LENGTH_PASSWORD_INPUT = 3; // мимнимальная длина пароля


    //диалоговое окно которое появится при первом запуске
    public static final String WELCOME_DIALOG_SHOW_NEXT_TIME = "welcome_dialog_show_next_time";

    /**
     * Bundle and loader keys; put and get only match on the exact same string.
     */
    public static final String GET_ADDRESS_VEHICLE_FROM_SERVER = "getaddressvehiclfromserver";
    public static final String GET_NOTIFICATION_FROM_DB_BUNDLE = "get_notification_from_db_bundle";

    //обьекты лоадера списка объектов
    public static final String GROUPVEHICLE_LOADER_VEHICLES_FROM_DB = "groupvehicle_loadervehiclefromdb";
    /**
     * Loader keys for vehicle groups, one per operation: load, create/update/delete group, remove
     * a vehicle, add a vehicle.
     */
    public static final String GROUPVEHICLE_LOADER_CREATE_NEW_UPDATE_DELETE_GROUP = "groupvehicle_loadercreatenewupdatedeletegroup";
    public static final String GROUPVEHICLE_LOADER_REMOVE_VEHICLE_FROM_GROUP = "groupvehicle_loaderremovevehiclefromgroup";
    public static final String GROUPVEHICLE_LOADER_ADD_VEHICLE_TO_GROUP = "groupvehicle_loaderaddvehicletogroup";

    //обьекты фргамента истроии дивжения
    public static final String HISTORYFRAGMENT_LOADER_HISTORY_MOVING_VEHICLE = "historyfragment_loaderhistorymovingvehicle";
    /**
     * Loader keys for the movement-history screen: the history request and the address lookup.
     */
    public static final String HISTORYFRAGMENT_LOADER_GET_ADDRESS_FROM_SERVER = "historyfragment_lodergetaddressfromserver";


    /**
     * Four loader keys for vehicle access rights: get, delete, set, and the rights that can be
     * granted.
     */
    public static final String RIGHTVEHICLEEDITFRAGMENT_GET_ACCESSES_VEHICLE_RIGHTS = "rightvehicle_getaccessesvehiclerights";
    public static final String RIGHTVEHICLEEDITFRAGMENT_DEL_ACCESSES_VEHICLE_RIGHTS = "rightvehicle_delaccessesvehiclerights";
    public static final String RIGHTVEHICLEEDITFRAGMENT_SET_ACCESSES_VEHICLE_RIGHTS = "rightvehicle_setaccessesvehiclesrights";
    public static final String RIGHTVEHICLEEDITFRAGMENT_ACCESSESIBLE_RIGHTS_ON_VEHICLE = "rightvehicle_accessesiblerightsonvehicle";

    /**
     * Keys under which loader results are delivered.
     */
    public static final String RESULT_COMMANDS_DATA_LOADER_FINISHED = "ResultCommandsDataLoaderFinished";
    public static final String RESULT_LOADER_DELETE_VEHICLE = "result_loader_delete_vehicle";
    public static final String RESULT_GET_FRIENDS_DATA = "ResultGetFriendsData";


    /**
     * Bundle keys for the access-rights request: vehicle, right, operator, request message id and
     * the allowed flag.
     */
    public static final String BUNDLE_LOADER_GET_RIGHTS_ACCESSES_VEHICLE = "loader_vehicle_rights_accesses_vehicle";
    public static final String BUNDLE_LOADER_GET_RIGHTS_ACCESSES_RIGHT = "loader_right_rights_accesses_vehicle";
    public static final String BUNDLE_LOADER_GET_RIGHTS_ACCESSES_OPERATOR = "loader_operator_rights_accesses_vehicle";
    public static final String BUNDLE_LOADER_GET_RIGHTS_ACCESSES_REQUEST_MESSAGE_ID = "loader_request_message_id_rights_accesses_vehicle";
    public static final String BUNDLE_LOADER_GET_RIGHTS_ACCESSES_ALLOWED = "loader_allowed_rights_accesses_vehicle";

    /**
     * Bundle keys for a paged notification query: a from/to range, vehicle ids, a message id, the
     * page and records per page.
     */
    public static final String BUNDLE_LOADER_GET_MESSAGES_NOTIFGICATION_LIST_FROM = "loader_get_messages_notification_list_from";
    public static final String BUNDLE_LOADER_GET_MESSAGES_NOTIFGICATION_LIST_TO = "loader_get_messages_notification_list_to";
    public static final String BUNDLE_LOADER_GET_MESSAGES_NOTIFGICATION_LIST_VEHICLE_IDS = "loader_get_messages_notification_list_vehicles_ids";
    public static final String BUNDLE_LOADER_GET_MESSAGES_NOTIFGICATION_LIST_MESSAGE_ID = "loader_get_messages_notification_list_message_id";
    public static final String BUNDLE_LOADER_GET_MESSAGES_NOTIFGICATION_LIST_PAGE = "loader_get_messages_notification_list_page";
    public static final String BUNDLE_LOADER_GET_MESSAGES_NOTIFGICATION_LIST_RECORDS_PER_PAGE = "loader_get_messages_notification_list_records_per_page";

    /**
     * Bundle keys for an address lookup: latitude, longitude and map type.
     */
    public static final String BUNDLE_LOADER_GET_ADDRESS_FROM_SERVER_LAT = "loader_get_address_from_server_lat";
    public static final String BUNDLE_LOADER_GET_ADDRESS_FROM_SERVER_LNG = "loader_get_address_from_server_lng";
    public static final String BUNDLE_LOADER_GET_ADDRESS_FROM_SERVER_TYPE_MAP = "loader_get_address_from_server_type_map";

    /**
     * Exact answer strings from the server API; String.equals is case-sensitive, so "false" would
     * not match "False".
     */
    public static final String SERVER_API_ANSWER_FORBIDDEN = "Forbidden";
    public static final String SERVER_API_ANSWER_FALSE = "False";

    //имя требуемого итема поулченного из телеграммы
    public static final String NAME_SENSOR_JSON_LocationService = "LocationService"; //имя сенсра гео лоакции, есть ли она или нет и включены или нет

    /**
     * Sensor names as they appear in server JSON; lookups by these strings are exact and
     * case-sensitive.
     */
    public static final String NAME_SENSOR_JSON_PARSER_MotionAlarm ="MotionAlarm";
    public static final String NAME_SENSOR_JSON_PARSER_FaceDetected = "FaceDetected";
    public static final String NAME_SENSOR_JSON_Motion ="Motion";
    public static final String NAME_SENSOR_JSON_PanicAlarm ="PanicAlarm";
    public static final String NAME_SENSOR_JSON_Movement ="Movement";
    public static final String NAME_SENSOR_JSON_FallDown ="FallDown";
    public static final String NAME_SENSOR_JSON_DelayedZoneAlarm ="DelayedZoneAlarm";
    public static final String NAME_SENSOR_JSON_InstantZoneAlarm ="InstantZoneAlarm";
    public static final String NAME_SENSOR_JSON_FireZoneAlarm ="FireZoneAlarm";

    /**
     * GSM signal level and engine mode sensor names.
     */
    public static final String NAME_SENSOR_JSON_GsmSignalLevel = "GsmSignalLevel";
    public static final String NAME_SENSOR_JSON_EngineMode = "EngineMode"; //значени обнаружено вождение или нет

    public static final String NAME_SENSOR_JSON_DigitalOutput1 = "DigitalOutput1";//значение сенсра в рантайм секшине
    public static final String NAME_SENSOR_JSON_DigitalOutput2 = "DigitalOutput2";
    public static final String NAME_SENSOR_JSON_DigitalOutput3 = "DigitalOutput3";
    public static final String NAME_SENSOR_JSON_ProtectionMode = "ProtectionMode";
    public static final String NAME_SENSOR_JSON_AdditionalEquipment = "AdditionalEquipment";
    public static final String NAME_SENSOR_JSON_Immobilized = "Immobilized";

    public static final String MODEL_PHONE_REGISTRATION = "phone_registr"; //токен для телефона с которого регистрируется пользователь
    public static String APP_ID_FIREBASE = "";
    public static String TOKEN_FIREBASE_REGISTER_ID = "";

    /**
     * Keys for saving registration screen state: confirmation code result, SIM id, code result,
     * end date, remaining seconds, entered code and phone, registration flag, screen number and
     * the time the code screen was opened.
     */
    public static final String MODEL_MACUP_CODE_RESULT_CONFIRMATION = "coderesultconfirmation";
    public static final String MODEL_MACUP_SIMID = "simid";
    public static final String MODEL_MASCC_CODE_RESULT = "coderesult";
    public static final String MODEL_MASCC_END_DATE = "enddate";
    public static final String MODEL_MASCC_REMAINING_SECONDS = "remainingseconds";
    public static final String MODEL_MRSP_INPUTED_CODE = "inputedcode";
    public static final String MODEL_MRSP_INPUTED_PHONE = "inputedphone";
    public static final String MODEL_MRSP_IS_REGISTRATION_USE = "isregistrationuse";
    public static final String MODEL_MRSP_NUMBER_SCREEN_REGISTRATION = "sceenregisteration";
    public static final String MODEL_TIME_LAST_OPEN_CODE_FRAGMENT = "open_code_time_fragment";

    //коды информационного окна при регистрации
    public static final int START_REGISTRATION_INWORNATION_WINDOW_SUCCES = 1;
    /**
     * Registration message codes run 1 to 7, then jump to 10 and 12; 8, 9 and 11 are unused, so a
     * switch over them has no branches for those values.
     */
    public static final int START_REGISTRATION_INWORNATION_WINDOW_ATTEMPTS_QUANTITY_IS_EXHAUSTED = 2;
    public static final int START_REGISTRATION_INWORNATION_WINDOW_REMAINING_ATTEMPT_COUNT = 3;
    public static final int START_REGISTRATION_INWORNATION_WINDOW_INVALID_CONFIRMATION_CODE = 4;
    public static final int START_REGISTRATION_INWORNATION_WINDOW_FAILED = 5;
    public static final int START_REGISTRATION_INWORNATION_WINDOW_INVALID_FORMAT = 6;
    public static final int START_REGISTRATION_INWORNATION_WINDOW_UNABLE_TO_SEND_CONFIRMATION_MESSAGE = 7;
    public static final int START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR = 10;
    public static final int START_REGISTRATION_INWORNATION_WINDOW_INTERNET_ERROR_INPUT_LOGIN_PASSWORD = 12;

    //свойство которое указывает из какого фрагмента происходит вызов фрагмента SetPasswordFragment
    public static final int FRAGMENT_TYPE_FROM_CALL_SETTING_FRAGMENT_TO_CREATE_CHANGE_PASSWORD = 1;
    /**
     * Caller codes for the password screen, 1 from settings and 2 from phone code entry, passed in
     * a Bundle under the key on the next line.
     */
    public static final int FRAGMENT_TYPE_FROM_CALL_CODE_INPUT_PHONE_TO_CREATE_CHANGE_PASSWORD = 2;
    public static final String FRAGMENT_TYPE_TO_CREATE_CHANGE_PASSWORD_BUNDLE = "fragment_type_to_create_change_password_bundle";

    public static final String VALUE_GOZONE_MODE_01 ="mode01"; //для нечего
    public static final String VALUE_GOZONE_MODE_02 ="mode02"; //только для чтения

    /**
     * Geozone geometry type names, held in non-final fields; compare with equals, since a
     * reassignment changes what counts as a match.
     */
    public static String VALUE_TYPE_GEOZONES_POLYGON = "Polygon";//тип полигоновых геозон
    public static String VALUE_TYPE_GEOZONES_CIRCLE = "Circle";//тип круговых полигонов>

    /**
     * Sits beside VALUE_ZONE_TYPE_ID_ZONE ("Zone") further down; a geozone's type field matches at
     * most one of the two.
     */
    public static final String VALUE_ZONE_TYPE_ID_ZONE_GROUP = "ZoneGroup"; //тип геозоны в поле zoneTypeById


    public static final String MODEL_CODE_PHONE_CONFIRM = "code_phone_confirm";

    //работа с правилами
    public static final String ID_SET_RULE_RESULT_FROM_SERVER = "idsetruleresultfromserver";
    /**
     * Keys for rule results returned by the server and for telling apart a vehicle id from a rule
     * id.
     */
    public static final String ID_DELETE_RULE_RESULT_FROM_SERVER = "iddeleteruleresultfromserver";
    public static final String VALUE_IDENTIFICATOR_VEHICLE = "identificator_vehicle"; //для машины
    public static final String VALUE_IDENTIFICATOR_RULE = "identificator_rule"; //для правила

    //условия сравнения значений в правилах
    public static final String CONDITION_СOMPARE_VALUE_EQUAL = "Equal";
    /**
     * The six comparison operators a rule condition can hold, as exact strings.
     */
    public static final String CONDITION_СOMPARE_VALUE_EQUALORLESS = "EqualOrLess";
    public static final String CONDITION_СOMPARE_VALUE_EQUALORMORE = "EqualOrMore";
    public static final String CONDITION_СOMPARE_VALUE_LESS = "Less";
    public static final String CONDITION_СOMPARE_VALUE_MORE = "More";
    public static final String CONDITION_СOMPARE_VALUE_NOTEQUAL = "NotEqual";

    //код контозлирует из какого места приоложения загружается список
    public static final int KEY_CREATE_CONDITIONS = 2; //загрузка для поля в еденичном вхождении
    /**
     * Bundle key for asking the map to show a geozone picked in the geozone list.
     */
    public static final String KEY_MAP_CALL_SHOW_GEOZONE_FROM_FRAGMENT_GEOZONES = "key_map_call_show_geozone_from_fragment_geozones";

    public static final String OBJECT_NOTIFICATION_OBJECT_RIGHT_CHANGE = "ObjectRightChange"; //сообщение об изменении прав доступа к обькту транспорта
    public static final String OBJECT_NOTIFICATION_GENERIC_NOTIFICATION = "GenericNotification"; //информационные сообщения об объекте транспорта
    public static final String OBJECT_NOTIFICATION_PROPOSE_FRIENDSHIP = "ProposeFriendship"; //запросы на дружбу

    //ключ обьект для сообщения о том что нужно добавить данные для работы с обьектами интреста
    public static final int KEY_CREATE_ONLY_GEOZONE_CONDITION_INCOMING = 10; //подставляется в стартовое условие
    /**
     * Keys 10 to 13 follow the same order as EVENT_INCOMING, EVENT_OUTGOING, EVENT_INZONE and
     * EVENT_OUTOFZONE further down, so keep the two lists in the same order.
     */
    public static final int KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTCOMING = 11;
    public static final int KEY_CREATE_ONLY_GEOZONE_CONDITION_INZONE = 12;
    public static final int KEY_CREATE_ONLY_GEOZONE_CONDITION_OUTOFZONE = 13;


    /**
     * Loader bundle keys for deleting and adding a geozone on the server.
     */
    public static final String KEY_BUNDLE_GEOZONE_LOADER_DELETE = "delete_geozone_to_server";
    public static final String KEY_BUNDLE_GEOZONE_LOADER_ADD = "add_geozone_to_server";

    /**
     * Integer data codes. Together with GPS_LOCATION_PROVIDER, NETWORK_CONNECTED, DO_NOT_USE,
     * ALARM and LOCATION_SERVICE further down they fill every value from 25 to 39 plus 5, 12 and
     * 22, all different; a new code must pick an unused number.
     */
    public static final int AIRPLANE_MODE_STATE = 36;
    public static final int IS_PLUGGED = 12;
    public static final int BATTERY_LEVEL = 5;
    public static final int BATTERY_TEMPERATURE = 22;
    public static final int NETWORK_LOCATION_PROVIDER = 34;
    public static final int WIFI_STATE = 35;
    public static final int TRACKER_TIMETABLE_STATE = 31;
    public static final int ACTIVITY_IN_VEHICLE = 25;
    public static final int ACTIVITY_ON_BICYCLE = 26;
    public static final int ACTIVITY_ON_FOOT = 27;
    public static final int ACTIVITY_STILL = 28;
    public static final int ACTIVITY_UNKNOWN = 29;
    public static final int ACTIVITY_TILTING = 30;
    /**
     * Loader keys for fetching a vehicle picture: object id, log time, width and height.
     */
    public static final String GET_PICTURE_FROM_VEHICLE_LOADER_OBJECT_ID = "get_picture_from_vehicle_loader_object_id";
    public static final String GET_PICTURE_FROM_VEHICLE_LOADER_LOG_TIME = "get_picture_from_vehicle_loader_log_time";
    public static final String GET_PICTURE_FROM_VEHICLE_LOADER_WIDTH = "get_picture_from_vehicle_loader_width";
    public static final String GET_PICTURE_FROM_VEHICLE_LOADER_HEIGHT = "get_picture_from_vehicle_loader_height";


    /**
     * Loader keys for a vehicle's command list and for delivering its results, connection failure,
     * deletion and post outcomes.
     */
    public static final String COMMAND_LIST_LOADER_BUNDLE_VEHICLEID_LOADER_ID_GET_COMMANDS = "id_get_command_vehicleid";

    public static final String COMMAND_LIST_RESULTS_COMMANDS = "id_get_command_vehicleid_results_commands"; //в случае успешного быполнение выдаст ArrayList по каждой машине с ее командами
    public static final String COMMAND_LIST_RESULTS_ON_CONNECTION_FAILED = "command_list_results_on_connection_failed";
    public static final String COMMAND_LIST_RESULTS_COMMAND_ON_COMMAND_DELETED = "command_list_results_command_on_command_deleted";
    public static final String COMMAND_LIST_RESULTS_COMMAND_ON_COMMANDS_POST = "command_list_results_command_on_commands_post";

    /**
     * Broadcast and service action strings. Most carry the application package prefix; the two
     * EVERY_TIME and EVERY_MINUTS actions do not, and an IntentFilter must list each action
     * exactly as written here.
     */
    public static final String ACTION_SEND_DATA = "ru.pelrano.NikaMonitoring.SEND_DATA";
    public static final String ACTION_COLLECT_DATA_SERVICE_TRACKER = "ru.pelrano.NikaMonitoring.COLLECT_DATA_SERVICE_TRACKER";
    public static final String ACTION_START_SERVICE_TRACKER = "ru.pelrano.NikaMonitoring.START_SERVICE_TRACKER";
    public static final String ACTION_RESTART_TRACKER = "ru.pelrano.NikaMonitoring.RESTART_TRACKER";
    public static final String ACTION_STOP_SERVICE_TRACKER= "ru.pelrano.NikaMonitoring.STOP_SERVICE_TRACKER";
    public static final String ACTION_SWITCH = "ru.pelrano.NikaMonitoring.SWITCH_TRACKER";
    public static final String ACTION_WIFI_STATE_CHANGED = "ru.pelrano.NikaMonitoring.WIFI_STATE_CHANGED";
    public static final String ACTION_AIRPLANE_MODE = "ru.pelrano.NikaMonitoring.AIRPLANE_MODE";
    public static final String ACTION_STATE_UPDATED = "ru.pelrano.NikaMonitoring.STATE_UPDATED";
    public static final String ACTION_CONNECTION_CHANGED = "ru.pelrano.NikaMonitoring.CONNECTION_CHANGED";
    public static final String ACTION_CELLS_UPDATED = "ru.pelrano.NikaMonitoring.CELLS_UPDATED";
    public static final String ACTION_WLANS_UPDATED = "ru.pelrano.NikaMonitoring.WLANS_UPDATED";
    public static final String ACTION_POWER_CONNECTED_CHANGED = "ru.pelrano.NikaMonitoring.POWER_CONNECTED_CHANGED";
    public static final String ACTION_LOCATION_PROVIDERS_CHANGED = "ru.pelrano.NikaMonitoring.PROVIDERS_CHANGED";
    public static final String ACTION_LOCATION_UPDATED = "ru.pelrano.NikaMonitoring.LOCATION_UPDATED";
    public static final String ACTION_UPDATE_LAST_KNOWN_LOCATION = "ru.pelrano.NikaMonitoring.UPDATE_LAST_KNOWN_LOCATION";
    public static final String ACTION_END_POSITION_REQUEST = "ru.pelrano.NikaMonitoring.END_POSITION_REQUEST";
    public static final String ACTION_TIME_TICK_ALARM_MANAGER_BROADCAST = "ru.pelrano.NikaMonitoring.TIME_TICK_ALARM_MANAGER_BROADCAST";
    public static final String ACTION_START_INSTANT_TRACKING = "ru.pelrano.NikaMonitoring.ACTION_START_INSTANT_TRACKING";
    public static final String ACTION_PUSH_LOCATION_POSITION = "ru.pelrano.NikaMonitoring.ACTION_PUSH_LOCATION_POSITION";
    public static final String ACTION_REQUEST_POSITION = "ru.pelrano.NikaMonitoring.ACTION_REQUEST_POSITION";
    public static final String ACTION_BEGIN_COUNT = "ru.pelrano.NikaMonitoring.ACTION_BEGIN_COUNT";
    public static final String ACTION_LOG_ALARM = "ru.pelrano.NikaMonitoring.LOG_ALARM";
    public static final String ACTION_START_TRACK_USER = "ru.pelrano.NikaMonitoring.START_SERVICE_TRACKER_USER";
    public static final String ACTION_STOP_TRACK_USER = "ru.pelrano.NikaMonitoring.STOP_SERVICE_TRACKER_USER";
    public static final String ACTION_END_COUNT = "ru.pelrano.NikaMonitoring.ACTION_END_COUNT";
    public static final String ACTION_CHECK_STATUS_TRECKER_SHEDULER = "ru.pelrano.NikaMonitoring.ACTION_CHECK_STATUS_TRECKER_SHEDULER";
    public static final String ACTION_START_SERVICE_TRACKER_EVERY_TIME = "action_start_service_tracker_every_time";
    public static final String ACTION_START_SERVICE_TRACKER_EVERY_MINUTS = "action_start_service_tracker_every_minuts";
    public static final String ACTION_SET_SIM_ID = "ru.pelrano.NikaMonitoring.SET_SIM_ID";
    public static final String ACTION_STOP_ALARM = "ru.pelrano.NikaMonitoring.ACTION_STOP_ALARM";

    /**
     * Sensor names on the sending side; several equal a NAME_SENSOR_JSON_PARSER_* value (for
     * example both spell "BatteryLevel"), so under equals the two constants are interchangeable.
     */
    public static final String SENSOR_NAME_DATA_SENDER_ENABLED = "DataSenderEnabled";
    public static final String SENSOR_NAME_ALARM = "Alarm";
    public static final String SENSOR_NAME_AIRPLANE_MODE = "AirplaneMode";
    public static final String SENSOR_NAME_LOCATION_SERVICE = "LocationService";
    public static final String SENSOR_NAME_RADIO_SCANNER_ENABLED = "RadioScannerEnabled";
    public static final String SENSOR_NAME_BATTERY_LEVEL = "BatteryLevel";
    public static final String SENSOR_NAME_IS_PLUGGED = "IsPlugged";
    public static final String SENSOR_NAME_ERROR_CODE = "ErrorCode";
    public static final String SENSOR_NAME_ERROR_SOURCE = "ErrorSource";
    public static final String SENSOR_NAME_GPS_ENABLED = "GpsEnabled";
    public static final String SENSOR_NAME_GPS_LOCATION_PROVIDER = "GPSLocationProvider";
    public static final String SENSOR_NAME_NETWORK_LOCATION_PROVIDER = "NetworkLocationProvider";
    public static final String SENSOR_NAME_WIFI = "WiFi";
    public static final String SENSOR_NAME_POSITION_TRACKING = "PositionTracking";
    public static final String SENSOR_NAME_TIME_TO_FIRST_GPS_FIX = "TimeToFirstGPSFix";
    public static final String SENSOR_NAME_SATELLITES_IN_VIEW = "SatellitesInView";
    public static final String SENSOR_NAME_LAST_PUBLISHING_DURATION_MILLISECONDS = "LastPublishingDurationMilliseconds";
    public static final String SENSOR_NAME_GPS_ACTIVE_PERCENTAGE = "GpsActivePercentage";
    public static final String SENSOR_NETWORK_CONNECTED = "NetworkConnected";
    /**
     * The two sensor value kinds, digital and analog.
     */
    public static final String SENSOR_TYPE_DIGITAL = "Digital";
    public static final String SENSOR_TYPE_ANALOG = "Analog";
    /**
     * Sensor names the JSON parser looks for; a name missing from the server data simply has no
     * matching key.
     */
    public static final String NAME_SENSOR_JSON_PARSER_RelayStatus = "RelayStatus";
    public static final String NAME_SENSOR_JSON_PARSER_GpsEnabled = "GpsEnabled";
    public static final String NAME_SENSOR_JSON_PARSER_ErrorCode = "ErrorCode";
    public static final String NAME_SENSOR_JSON_PARSER_ErrorSource = "ErrorSource";
    public static final String NAME_SENSOR_JSON_PARSER_PositionTracking = "PositionTracking";
    public static final String NAME_SENSOR_JSON_PARSER_TimeToFirstGPSFix = "TimeToFirstGPSFix";
    public static final String NAME_SENSOR_JSON_PARSER_LastPublishingDurationMilliseconds = "LastPublishingDurationMilliseconds";
    public static final String NAME_SENSOR_JSON_PARSER_AirplaneMode = "AirplaneMode";
    public static final String NAME_SENSOR_JSON_PARSER_Tower = "Tower";
    public static final String NAME_SENSOR_JSON_PARSER_DataSenderEnabled = "DataSenderEnabled"; //true false - состояние вовзожности отправки данных
    public static final String NAME_SENSOR_JSON_PARSER_AbandonedAlarm = "AbandonedAlarm";
    public static final String NAME_SENSOR_JSON_PARSER_Accident = "Accident";
    public static final String NAME_SENSOR_JSON_PARSER_AccumulatorVoltage = "AccumulatorVoltage";
    public static final String NAME_SENSOR_JSON_PARSER_AirConditioner = "AirConditioner";
    public static final String NAME_SENSOR_JSON_PARSER_Alarm = "Alarm";
    public static final String NAME_SENSOR_JSON_PARSER_AnalogSensor1 = "AnalogSensor1";
    public static final String NAME_SENSOR_JSON_PARSER_AnalogSensor2 = "AnalogSensor2";
    public static final String NAME_SENSOR_JSON_PARSER_AnalogSensor3 = "AnalogSensor3";
    public static final String NAME_SENSOR_JSON_PARSER_AnalogSensor4 = "AnalogSensor4";
    public static final String NAME_SENSOR_JSON_PARSER_AnalogSensor5 = "AnalogSensor5";
    public static final String NAME_SENSOR_JSON_PARSER_AnalogSensor6 = "AnalogSensor6";
    public static final String NAME_SENSOR_JSON_PARSER_AnalogSensor7 = "AnalogSensor7";
    public static final String NAME_SENSOR_JSON_PARSER_AnalogSensor8 = "AnalogSensor8";
    public static final String NAME_SENSOR_JSON_PARSER_BatteryLevel = "BatteryLevel";
    public static final String NAME_SENSOR_JSON_PARSER_CANFuel = "CANFuel";
    public static final String NAME_SENSOR_JSON_PARSER_CANTotalRun = "CANTotalRun";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_Accelerator = "CAN_Accelerator";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_AxleLoad1 = "CAN_AxleLoad1";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_AxleLoad2 = "CAN_AxleLoad2";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_AxleLoad3 = "CAN_AxleLoad3";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_AxleLoad4 = "CAN_AxleLoad4";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_AxleLoad5 = "CAN_AxleLoad5";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_AxleLoad6 = "CAN_AxleLoad6";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_Brake = "CAN_Brake";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_BrakeSpecificFuelConsumption = "CAN_BrakeSpecificFuelConsumption";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_Clutch = "CAN_Clutch";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_CoolantT = "CAN_CoolantT";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_CruiseControl = "CAN_CruiseControl";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_DayRun = "CAN_DayRun";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_EngHours = "CAN_EngHours";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_EngOilT = "CAN_EngOilT";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_FuelLevel1 = "CAN_FuelLevel1";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_FuelLevel2 = "CAN_FuelLevel2";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_FuelLevel3 = "CAN_FuelLevel3";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_FuelLevel4 = "CAN_FuelLevel4";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_FuelLevel5 = "CAN_FuelLevel5";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_FuelLevel6 = "CAN_FuelLevel6";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_FuelRate = "CAN_FuelRate";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_FuelT = "CAN_FuelT";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_ParkingBrake = "CAN_ParkingBrake";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_Revs = "CAN_Revs";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_RunToCarMaintenance = "CAN_RunToCarMaintenance";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_Speed = "CAN_Speed";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_TotalFuelSpend = "CAN_TotalFuelSpend";
    public static final String NAME_SENSOR_JSON_PARSER_CAN_TotalRun = "CAN_TotalRun";
    public static final String NAME_SENSOR_JSON_PARSER_CarAlarm = "CarAlarm";
    public static final String NAME_SENSOR_JSON_PARSER_ConcreteDumping = "ConcreteDumping";
    public static final String NAME_SENSOR_JSON_PARSER_ConcreteMixing = "ConcreteMixing";
    public static final String NAME_SENSOR_JSON_PARSER_ConsumedPower = "ConsumedPower";
    public static final String NAME_SENSOR_JSON_PARSER_ControllerMode = "ControllerMode";
    public static final String NAME_SENSOR_JSON_PARSER_CoverOpeningTimes = "CoverOpeningTimes";
    public static final String NAME_SENSOR_JSON_PARSER_Crane = "Crane";
    public static final String NAME_SENSOR_JSON_PARSER_Current = "Current";
    public static final String NAME_SENSOR_JSON_PARSER_DigitalSensor1 = "DigitalSensor1";
    public static final String NAME_SENSOR_JSON_PARSER_DigitalSensor2 = "DigitalSensor2";
    public static final String NAME_SENSOR_JSON_PARSER_DigitalSensor3 = "DigitalSensor3";
    public static final String NAME_SENSOR_JSON_PARSER_DigitalSensor4 = "DigitalSensor4";
    public static final String NAME_SENSOR_JSON_PARSER_DigitalSensor5 = "DigitalSensor5";
    public static final String NAME_SENSOR_JSON_PARSER_DigitalSensor6 = "DigitalSensor6";
    public static final String NAME_SENSOR_JSON_PARSER_DigitalSensor7 = "DigitalSensor7";
    public static final String NAME_SENSOR_JSON_PARSER_DigitalSensor8 = "DigitalSensor8";
    public static final String NAME_SENSOR_JSON_PARSER_DigitalTemperatureSensor = "DigitalTemperatureSensor";
    public static final String NAME_SENSOR_JSON_PARSER_Door = "Door";
    public static final String NAME_SENSOR_JSON_PARSER_Door1 = "Door1";
    public static final String NAME_SENSOR_JSON_PARSER_Door2 = "Door2";
    public static final String NAME_SENSOR_JSON_PARSER_Door3 = "Door3";
    public static final String NAME_SENSOR_JSON_PARSER_Door4 = "Door4";
    public static final String NAME_SENSOR_JSON_PARSER_Down = "Down";
    public static final String NAME_SENSOR_JSON_PARSER_Fuel = "Fuel";
    public static final String NAME_SENSOR_JSON_PARSER_GPSLocationProvider = "GPSLocationProvider";
    public static final String NAME_SENSOR_JSON_PARSER_HDOP = "HDOP";
    public static final String NAME_SENSOR_JSON_PARSER_HeadLights = "HeadLights";
    public static final String NAME_SENSOR_JSON_PARSER_HeartBeatInterval = "HeartBeatInterval";
    public static final String NAME_SENSOR_JSON_PARSER_Ignition = "Ignition";
    public static final String NAME_SENSOR_JSON_PARSER_IsMoving = "IsMoving";
    public static final String NAME_SENSOR_JSON_PARSER_IsPlugged = "IsPlugged";
    public static final String NAME_SENSOR_JSON_PARSER_LineCrossed = "LineCrossed";
    public static final String NAME_SENSOR_JSON_PARSER_LoiteringAlarm = "LoiteringAlarm";
    public static final String NAME_SENSOR_JSON_PARSER_MainBattery = "MainBattery";
    public static final String NAME_SENSOR_JSON_PARSER_Mark = "Mark";
    public static final String NAME_SENSOR_JSON_PARSER_MarkNumber = "MarkNumber";
    public static final String NAME_SENSOR_JSON_PARSER_NetworkConnected = "NetworkConnected";
    public static final String NAME_SENSOR_JSON_PARSER_NetworkLocationProvider = "NetworkLocationProvider";
    public static final String NAME_SENSOR_JSON_PARSER_PassengersCount = "PassengersCount";
    public static final String NAME_SENSOR_JSON_PARSER_PassengersInput = "PassengersInput";
    public static final String NAME_SENSOR_JSON_PARSER_PassengersOutput = "PassengersOutput";
    public static final String NAME_SENSOR_JSON_PARSER_Power = "Power";
    public static final String NAME_SENSOR_JSON_PARSER_PowerVoltage = "PowerVoltage";
    public static final String NAME_SENSOR_JSON_PARSER_RadioScannerEnabled = "RadioScannerEnabled";
    public static final String NAME_SENSOR_JSON_PARSER_TemperatureInCabin = "TemperatureInCabin";
    public static final String NAME_SENSOR_JSON_PARSER_TruckBody = "TruckBody";
    public static final String NAME_SENSOR_JSON_PARSER_Up = "Up";
    public static final String NAME_SENSOR_JSON_PARSER_UsedFuelType = "UsedFuelType";
    public static final String NAME_SENSOR_JSON_PARSER_VirtualOdometer = "VirtualOdometer";
    public static final String NAME_SENSOR_JSON_PARSER_WiFi = "WiFi";

    //типы объектов
    public static final String VALUE_VEHICLES_KIND_TRUCK = "Truck"; //тип машины - автомобиль
    /**
     * Twelve object kind names from Truck to WebCamera; "Vehicle" here equals
     * RULE_OBJECT_ID_TYPE_VEHICLE, so a check against either gives the same answer.
     */
    public static final String VALUE_VEHICLES_KIND_BUS = "Bus";
    public static final String VALUE_VEHICLES_KIND_GASSTATION = "GasStation";
    public static final String VALUE_VEHICLES_KIND_MOBILE_PHONE = "MobilePhone";
    public static final String VALUE_VEHICLES_KIND_POWER_SOURCE = "PowerSource";
    public static final String VALUE_VEHICLES_KIND_PREMISES = "Premises";
    public static final String VALUE_VEHICLES_KIND_RESOURCEMETER = "ResourceMeter";
    public static final String VALUE_VEHICLES_KIND_SMARTPHONE = "Smartphone";
    public static final String VALUE_VEHICLES_KIND_TRACKER = "Tracker";
    public static final String VALUE_VEHICLES_KIND_TRAILER = "Trailer";
    public static final String VALUE_VEHICLES_KIND_VEHICLE = "Vehicle";
    public static final String VALUE_VEHICLES_KIND_WEBCAMERA = "WebCamera";

    //тип определения местоположения объекта
    public static final String VALUE_VEHICLES_POSITION_TYPE_GPS = "GPS";
    /**
     * The two ways an object's position can be found, GPS or LBS.
     */
    public static final String VALUE_VEHICLES_POSITION_TYPE_LBS = "LBS";

    /**
     * Held as text with a space on each side rather than as numbers; Integer.parseInt would throw
     * on them without trim().
     */
    public static final String MIN_RADIUS_GPS = " 5 ";
    public static final String MIN_SPEED_VEHICLE = " 0 ";

    /**
     * JSON property names for map icons, scale, centre, position, bounds and coordinates, written
     * and read by exact string.
     */
    public static final String ICON_URL = "iconUrl";
    public static final String ICON_SIZE = "iconSize";
    public static final String ICON_ANCHOR = "iconAnchor";

    public static final String SCALE = "scale";
    public static final String SCALE_RANGE = "scaleRange";
    public static final String CENTER = "center";
    public static final String POSITION = "position";

    public static final String DESCRIPTION = "description";

    public static final String NORTH_EAST = "northEast";
    public static final String SOUTH_WEST = "southWest";
    public static final String NEW_BOUNDS = "newBounds";


    public static final String LAT = "lat";
    public static final String LNG = "lng";

    /**
     * The radius property is the single letter "r", not "radius".
     */
    public static final String RADIUS = "r";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    /**
     * JSON property names for shape fill colour, line colour and line width.
     */
    public static final String FILL_COLOR = "fillColor";
    public static final String LINE_COLOR = "lineColor";
    public static final String LINE_WIDTH = "lineWidth";

    /**
     * Value of the sourceEvent property tells whether the user or the app caused an event.
     */
    public static final String SOURCE_EVENT = "sourceEvent";
    public static final String SOURCE_EVENT_USER = "user";
    public static final String SOURCE_EVENT_APP = "app";

    /**
     * Key used to signal that the API client is connected.
     */
    public static final String API_CONNECTION_CONNECTED = "api_connection_connected";

    /**
     * Battery status labels. "Not reported" here and "Not Report" in STATUS_BATTERY_NOT_REPORT are
     * different strings under equals.
     */
    public static final String STATUS_BATTERY_NOT_REPORTED = "Not reported";
    public static final String STATUS_BATTERY_PLUGGED_AC = "On AC";
    public static final String STATUS_BATTERY_PLUGGED_USB = "On USB";
    public static final String STATUS_BATTERY_STATUS_UNKNOWN = "Unknown";
    public static final String STATUS_BATTERY_STATUS_DISCHARGING = "Discharging";
    public static final String STATUS_BATTERY_STATUS_CHARGING = "Charging";
    public static final String STATUS_BATTERY_STATUS_FULL = "Full";
    public static final String STATUS_BATTERY_NOT_REPORT = "Not Report";
    public static final String STATUS_BATTERY_STATUS_NOT_CHARGING = "Not charging";


    /**
     * Battery health labels; STATUS_BATTERY_HEALTH_UNKNOWN and STATUS_BATTERY_STATUS_UNKNOWN are
     * both "Unknown" and cannot be told apart by value.
     */
    public static final String STATUS_BATTERY_HEALTH_GOOD = "Good";
    public static final String STATUS_BATTERY_HEALTH_OVERHEAT = "Over heating";
    public static final String STATUS_BATTERY_HEALTH_DEAD = "Dead";
    public static final String STATUS_BATTERY_HEALTH_OVER_VOLTAGE = "Over voltage";
    public static final String STATUS_BATTERY_HEALTH_UNSPECIFIED_FAILURE = "Unspecified failure";
    public static final String STATUS_BATTERY_HEALTH_UNKNOWN = "Unknown";

    public static final String STATUS_BATTERY_NOT_DEFINED = "Not defined";

    public static final String NAME_OBJECT_BY_CLASS_TRACKERINTERVAL = "TrackerIntervalBandle";
    public static final String MODEL_FRAGMENT_IDENTIFICATOR_REGISTRATION = "registration_fragment";

    /**
     * Keys for the four tracking types; getStatusTreckerOnOff checks all four through
     * TrackerSettings.getTrackingType.
     */
    public static final String TRACKED_BY_MANUALLY = "tracked_by_manually";
    public static final String TRACKED_BY_SCHEDULE = "tracked_by_schedule";
    public static final String TRACKED_BY_PUSH_REQUEST_POSITION = "tracked_by_push_request_position";
    public static final String TRACKED_BY_SOMEBODY = "tracked_by_somebody";



    /**
     * Spacing between graph scale points; the phone value 3.5 is a little larger than the tablet
     * value 3.2.
     */
    public static final double HISTORY_SENSOR_GRAPHICS_HEIGHT_PHONE = 3.5; //внстояность между точками шкалы точек графика
    public static final double HISTORY_SENSOR_GRAPHICS_HEIGHT_TABLET = 3.2; //внстояность между точками шкалы точек графика

    /**
     * Feeds UPDATE_CELLS_INTERVAL_MILLIS; VALUE_MINUTES_LOCATION_REQUEST_PUSH is also 5 but is a
     * separate constant, so changing one leaves the other as it is.
     */
    public static final int VALUE_MINUTES = 5;
    public static final int VALUE_MINUTES_LOCATION_REQUEST_PUSH = 5;
    public static  final int VALUE_PERIOD_SEND_DATA_TO_SERVER_TRACKER = 60; //время для отправки данных на сервер о текущем положении
    /**
     * Milliseconds per second; the *_MILLIS and *_MS values below are built by multiplying by it.
     */
    public static final int VALUE_SECOND = 1000;
    public static final int VALUE_SECOND_IN_MINUTE = 60;
    /**
     * Written as the literal 60000 rather than built from VALUE_PERIOD_SEND_DATA_TO_SERVER_TRACKER
     * * VALUE_SECOND, so changing the 60-second period above does not change this value.
     */
    public static final long SEND_DATA_INTERVAL_MILLIS = 60000; //время для отправки данных на сервер в милисекундах
    /**
     * 5 × 60 × 1000 = 300000 ms, five minutes. The product is computed in int before widening to
     * long, which is exact because it is far below the int limit.
     */
    public static final long UPDATE_CELLS_INTERVAL_MILLIS = VALUE_MINUTES * VALUE_SECOND_IN_MINUTE*   VALUE_SECOND;
    /**
     * 1 × 60 × 1000 = 60000 ms, the same one minute as UPDATE_LOCATION_INTERVAL_MS on the next
     * line.
     */
    public static final long UPDATE_WLANS_INTERVAL_MILLIS = 1 * VALUE_SECOND_IN_MINUTE *  VALUE_SECOND;
    public static final long UPDATE_LOCATION_INTERVAL_MS = 1 * VALUE_SECOND_IN_MINUTE * VALUE_SECOND;
    /**
     * 10 × 1000 = 10000 ms, a sixth of the one-minute location interval above.
     */
    public static final long UPDATE_LOCATION_FASTEST_INTERVAL_MS = 10 * VALUE_SECOND;
    /**
     * Given in metres, as are ADDRESS_UPDATE_THRESHOLD_METERS (30) below.
     */
    public static final int SMALLEST_DISPLACEMENT_METERS = 70;
    /**
     * 60 × 1000 = 60000 ms.
     */
    public static final long GET_LAST_KNOWN_LOCATION_INTERVAL_MILLIS = 60 * VALUE_SECOND;
    public static final int ADDRESS_UPDATE_THRESHOLD_METERS = 30;
    /**
     * 5 × 60 × 1000 = 300000 ms, the same length as UPDATE_CELLS_INTERVAL_MILLIS.
     */
    public static final long INSTANT_TRACKING_DURATION_MILLIS = 5 * VALUE_SECOND_IN_MINUTE * VALUE_SECOND;

    public static final String TRACKER_PREFERENCES = "tracker_preferences";
    public static final int ALARM_MANAGER_TRACKER_SETTING_SET_PERIODIC = 60;
    /**
     * A PendingIntent request code. Android returns the same PendingIntent for an equal Intent and
     * the same code, so reusing 205 elsewhere with an equal Intent would replace this alarm's
     * PendingIntent.
     */
    public static final int PENDING_INTENT_TRACKER_SETTING_ALARM_MANAGER = 205;

    /**
     * 1 × 60 = 60, a count of seconds, not milliseconds.
     */
    public static final int VALUE_PERIOD_SECOND_DOWNLOAD  = 1 * VALUE_SECOND_IN_MINUTE;

    public static final int VALUE_PERIOD_MINUT_DOWNLOAD_FROM_APP_SERVER = 1;  //время скачивания данных с сервера приложения
    /**
     * 1 × 60 × 1000 = 60000 ms in one minute.
     */
    public static final int VALUE_TIMEDOWN_ORDER_MILISECONDS_IN_MINUT = 1 * VALUE_SECOND_IN_MINUTE *  VALUE_SECOND;
    public static final int VALUE_TIMEDOWN_ORDER_POINTCLOSEVEHICLEGEOZONE_MINUT = 1;
    /**
     * Keys for the support request fields: tracker number, phone, email, name and question.
     */
    public static final String SUPPORT_TRACKER_NUMBER = "support_tracker_number";
    public static final String SUPPORT_PHONE = "support_phone";
    public static final String SUPPORT_EMAIL = "support_email";
    public static final String SUPPORT_NAME = "support_name";
    public static final String SUPPORT_QUESTION = "support_question";

    public static final int VALUE_MIN_CIRCLE_GEOZONE = 100; //минимальный радиус круговой геозоны

    /**
     * A non-final Bundle key; writer and reader must see the same value.
     */
    public static String BANDLE_ADD_NEW_TRACKER_INTERVAL_FARGMNET = "ru.pelrano.NikaMonitoring.appview.register.add_new_interval";
    public static final String SIM_ID = "sim_id";
    public static final String SIM_ID_PREFERENCES = "sim_id_preferences";



    /**
     * -1 marks a state with no tracked target.
     */
    public static final int TRACK_NO_ONE = -1;

    /*пакет данных с широковещательным интентом для перехвата в контексте приложения*/
    public static final String IntentBroadcastInfoMessageString = "IntentBroadcastInfoMessageString";

//статусы объектов
    public static final String VALUE_STATUSSERVICES_ONLINE = "Online";
    /**
     * Service status strings as sent by the server; compare with equals.
     */
    public static final String VALUE_STATUSSERVICES_OFFLINE = "Offline";
    public static final String VALUE_STATUSSERVICES_DUMPING = "Dumping";
    public static final String VALUE_STATUSSERVICES_POSITION_IS_OUT_OF_DATE = "PositionIsOutOfDate";
    public static final String VALUE_STATUSSERVICES_SERVICE_IS_BLOCKED = "ServiceIsBlocked";
    public static final String VALUE_STATUSSERVICES_NEVER = "Never";
    public static final String VALUE_STATUSSERVICES_NO_SERVICE = "NoService";
    /**
     * Factor between metres per second and kilometres per hour: 10 m/s × 3.6 = 36 km/h.
     */
    public static final double KMPH = 3.6;



     //ключ имя знечения для настроек
    public static final String VALUE_GEOZONE_ID = "id_geozone";

    /**
     * Metres per screen pixel at map zoom levels 0 to 20, roughly halving with each level. At zoom
     * 12, 100 pixels cover 100 × 20 = 2000 m; at zoom 13 the same 100 pixels cover 1000 m.
     */
    public static final double scale_m_per_pixel_zoom_0 = 83333.33;
    public static final double scale_m_per_pixel_zoom_1 = 41666.67;
    public static final double scale_m_per_pixel_zoom_2 = 21052.63;
    public static final double scale_m_per_pixel_zoom_3 = 10526.32;
    public static final double scale_m_per_pixel_zoom_4 = 5263.16;
    public static final double scale_m_per_pixel_zoom_5 = 2500.00;
    public static final double scale_m_per_pixel_zoom_6 = 1250.00;
    public static final double scale_m_per_pixel_zoom_7 = 625.00;
    public static final double scale_m_per_pixel_zoom_8 = 307.69;
    public static final double scale_m_per_pixel_zoom_9 = 160.00;
    public static final double scale_m_per_pixel_zoom_10 = 80.00;
    public static final double scale_m_per_pixel_zoom_11 = 40.00;
    public static final double scale_m_per_pixel_zoom_12 = 20.00;
    public static final double scale_m_per_pixel_zoom_13 = 10.00;
    public static final double scale_m_per_pixel_zoom_14 = 5.00;
    public static final double scale_m_per_pixel_zoom_15 = 2.50;
    public static final double scale_m_per_pixel_zoom_16 = 1.25;
    public static final double scale_m_per_pixel_zoom_17 = 0.63;
    public static final double scale_m_per_pixel_zoom_18 = 0.31;
    public static final double scale_m_per_pixel_zoom_19 = 0.16;
    /**
     * Last entry of the table; the code gives no value for a zoom above 20.
     */
    public static final double scale_m_per_pixel_zoom_20 = 0.08;

    //константы для ответов от сервера при вхождении/выходе из геозоны
    public static final String EVENT_INCOMING = "Incoming";
    /**
     * Geozone event names from the server, exact strings.
     */
    public static final String EVENT_OUTGOING = "Outgoing";
    public static final String EVENT_INZONE = "InZone";
    public static final String EVENT_OUTOFZONE = "OutOfZone";
    public static boolean ACTIONBAR_TITLE_PRESS = false; //для актиш бара при его нажатии


    /**
     * Mutable int, starts at 0.
     */
    public static int VALUE_SHOW_GEOZONES_ON_MAP = 0;

    //признаки для определения типа геозона из компонент геозоны
    public static final String VALUE_ZONE_TYPE_ID_ZONE = "Zone"; //значение у свойства zon eid
    /**
     * Geozones and the Google Maps shapes drawn for them, shared across the process; the lists
     * keep their entries until some code clears them.
     */
    public static ArrayList<Geozone> GEOZONES_ARRAY_LIST = new ArrayList<>();
    public static ArrayList<Polygon> polygonGeozones = new ArrayList<>();
    public static ArrayList<Circle> circleGeozones = new ArrayList<>();

    /**
     * The shape and drag markers of the geozone being edited; null means none is being edited.
     */
    public static Polygon polygonGeozoneEdit = null;
    public static Circle circleGeozoneEdit = null;
    public static ArrayList<Marker> markersGeozonesEdit = new ArrayList<>();

    /**
     * The geozone being edited, or null.
     */
    public static Geozone editGeozne = null; //для редактаирования геозоны


    //точки захвата для начала и подмвки полигонов геозон
    public static LatLng startLatLngMarker = null;
    /**
     * Start and end points for placing or resizing a geozone shape, null until set.
     */
    public static LatLng endLatLngMarker = null;
    /**
     * Separate flags for the geozone add and edit modes; this class does nothing to keep them
     * consistent with one another, so code that enters or leaves a mode must set each flag it
     * relies on.
     */
    public static boolean VALUE_ENABLE_ADD_GEOZONE = false; //для проверки включилось добавления геозоны или нет
    public static boolean VALUE_ENABLE_EDIT_GEOZONE = false; //для проверки включилось редактирование геозоны или нет
    public static boolean VALUE_ENABLE_EDIT_GEOZONE_POLYGONE = false; //для проверки включилось редактирование полигонной геозоны
    public static boolean VALUE_ENABLE_EDIT_GEOZONE_CIRCLE = false; //для проверки включилось редактирование круговых геозон

    public static boolean VALUE_CIRCLE_GEOZONE_ADD = false; //для проверки включено ли добавление круговых геозон
    public static boolean VALUE_POLYGONE_GEOZONE_ADD = false; //для проверки включен ли гежим добавления полигонных геозои
    public static boolean VALUE_GEOZONE_POLYLINE_COMPLETE = false; //закончено ли создание полилинии по точкам
    public static boolean VALUE_GEOZONE_CIRCLE_COMPLETE = false; //закончено ли создание круговой геозоны

    /**
     * Colours in #RRGGBB form; polygons and circles start with the same grey.
     */
    public static String POLYNOME_BACKGROUND_COLOR_DEFAULT = "#C0C0C0"; //цвет полигональной зоны
    public static String CIRCLE_BACKGROUND_COLOR_DEFAULT = "#C0C0C0"; //цвет круговой зоны
    /**
     * With an outer diameter of 14 and an inner one of 10, the ring between them is (14 − 10) / 2
     * = 2 units wide on each side.
     */
    public static final int OBJECT_MAP_ICON_ONLINE_OUTER_CIRCLE_DIAMETER = 14; //дмаетр большегог круга для точки
    public static final int OBJECT_MAP_ICON_ONLINE_INNER_CIRCLE_DIAMETER = 10; //дмаетр внутреннего круга для точки

    /**
     * Two hex digits as text; 0xBF is 191 out of 0 to 255.
     */
    public static String VALUE_TRANSPARENT_COLOR = "BF";//прозрачный цвет подачи цвета
    /**
     * Boxed Float starting at 0f; a null assigned here would throw when unboxed.
     */
    public static Float maxRadiusGeozone = 0f; //максимальный радиус строящейся геозоны

    //аргументы для фрагмента редктирования правил
    public static String RULE_STRING_FROM_DIALOG_TO_FRAGMNET = "rule_like_json_to_fragment";

    /**
     * Mutable code; a caller and a result handler must read the same value.
     */
    public static int CODE_RULES_DOWNLOAD_FROM_SERVER = 100501;

    /**
     * Starts true, unlike most flags here, which start false.
     */
    public static boolean KEY_ALLOW_OPERATION_DELETE = true;
    public static boolean KEY_SHOW_GEOZONE = false;
    public static String RULE_TO_SAVE_TO_SERVER = "rule_to_save_to_server";
    public static final String TRACKER_MANUAL_DIALOG_SHOW_NEXT_TIME = "tracker_manual_dialog_show_next_time";

    /**
     * Flag and cache object read by tracker code; the cache stays null until assigned.
     */
    public static boolean KEY_SEND_TO_SERVER_TRACKER_DATA = false; //отправялть данные о трекере или нет по таймеру
    public static ApiMessages.CacheTracker OBJECT_CACHE_TRACKER = null;

    /**
     * Keys for the movement-history request: object id and the from and to times.
     */
    public static String HISTORY_MOVING_VEHICLE_BUNDLE_ID = "historymovingbundleid"; //id объекта
    public static String HISTORY_MOVING_VEHICLE_BUNDLE_TIME_FROM = "historymovingbundletimefrom"; //время от
    public static String HISTORY_MOVING_VEHICLE_BUNDLE_TIME_TO = "historymovingbundketimeto"; //время до
    public static String WHICH_FRAGMENT_CALL_HISTORY = "which_fragment_call_history"; //ключ который показывает принадлежность колла, где равно
    /**
     * Caller ids 1 to 3 for the history screen, stored under the WHICH_FRAGMENT_CALL_HISTORY key.
     */
    public static int ID_CALL_FROM_LIST_VEHICLES_FRAGMENT_TO_HISTORY  = 1;
    public static int ID_CALL_FROM_CARD_VEHICLE_FRAGMENT_TO_HISTORY  = 2;
    public static int ID_CALL_FROM_MAP_FRAGMENT_TO_HISTORY  = 3;
    public static String VEHICLE_DEFAULT_NAME  = "historymovingbundketimeto";


    public static final String RULE_OBJECT_ID_TYPE_VEHICLE = "Vehicle";

    /**
     * Keys for the scheduler screen: vehicle id, its two type values and the scheduler JSON.
     */
    public static final String SHEDULER_WHERE_VEHICLE_BUNDLE_ID =  "scheduler_where_vehicle_bundle_id";
    public static final String SHEDULER_WHERE_VEHICLE_BUNDLE_ID_TYPE_VEHICEL =  "scheduler_where_vehicle_bundle_id_type_vehicle";
    public static final String SHEDULER_WHERE_VEHICLE_BUNDLE_ID_TYPE_SHEDULER =  "scheduler_where_vehicle_bundle_id_type_sheduler";
    public static final String SHEDULER_WHERE_VEHICLE_BUNDLE_ID_JSON_SCHEDULER =  "scheduler_where_vehicle_bundle_id_json_scheduler";

    /**
     * Keys under which scheduler loaders deliver save, delete and get results.
     */
    public static  final String RESULT_LOADER_SHEDULER_WHERE_SAVE = "ResultLoaderShedulerWhereSave";
    public static  final String RESULT_LOADER_SHEDULER_WHERE_DELETE = "ResultLoaderShedulerWhereDelete";
    public static  final String RESULT_LOADER_SHEDULER_WHERE_VEHICLE_GET = "ResultLoaderShedulerWhereVehicleGet";


    /**
     * Keys for the two order-point requests, vehicle and geozone.
     */
    public static final String ORDER_POINT_VEHICLE_CLOSE_ASK_CODE = "OrderVehicleCloseAskCode";
    public static final String ORDER_POINT_VEHICLE_CLOSE_ASK_GEOZONE_CODE = "OrderVehicleCloseAskGeozoneCode";



    /**
     * Flag and point for tying a time to arrival at a geozone; the point is null until set.
     */
    public static boolean KEY_GEOZONE_ARRIVE_VEHICLES = false; //признак для точки учета, исползуется false true
    public static LatLng pointArriveAtGeozone = null; //точка к которой присваивается время около геозоны

    /**
     * volatile makes a new reference visible to other threads at once, but a read followed by a
     * write is still two separate steps.
     */
    public volatile static OrderPointVehicleClose ORDER_POINT_VEHICLE_CLOSE_ASK = null;
    public volatile static OrderPointVehicleClose ORDER_POINT_VEHICLE_CLOSE_ASK_GEOZONE = null;
    /**
     * Map markers for the two order-point requests, null until placed.
     */
    public static Marker ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = null; //маркер для нажатия на оъект
    public static Marker ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER = null; //маркер для нажатия на оъект

    /**
     * The geozone used for arrival timing, null until set.
     */
    public static Geozone GEOZONE_ARRIVE_VEHICLES = null;
    /**
     * Bundle keys for the order point's latitude and longitude.
     */
    public static String ORDER_POINT_VEHICLE_CLOSE_ASK_LAT = "order_point_vehicle_close_ask_lat";
    public static String ORDER_POINT_VEHICLE_CLOSE_ASK_LNG = "order_point_vehicle_close_ask_lng";

    //права пользователей
    public static String RIGHT_SECURITY_ADMINISTRATOR = "SecurityAdministration";
    public static String RIGHT_SECURITY_MAP_GIS = "SecurityMapGis";
    public static String RIGHT_EDIT_ZONE = "EditZone";
    public static String RIGHT_VEHICLE_ACCESS = "VehicleAccess";
    public static String RIGHT_REPORTS_ACCESS = "ReportsAccess";
    public static String RIGHT_PATH_ACCESS = "PathAccess";
    public static String RIGHT_CALC_ARRIVAL_TIME = "CalcArrivalTime";

    /**
     * Private so that it is only read and written through the synchronized getter and setter
     * below, which share the class lock.
     */
    private static Location LOCATION_BEST_PROVIDER_CRITERIA = null;
    /**
     * Public and outside that lock, so reads and writes go straight to the field.
     */
    public static Location LOCATION_MY_VEHICLE = null;

    /**
     * Keys for the parts of a Location: latitude, longitude, date, accuracy, speed, direction and
     * altitude.
     */
    public static String LOCATION_LATITUDE = "location_getLatitude";
    public static String LOCATION_LONGITUDE = "location_getLongitude";
    public static String LOCATION_DATE = "location_getDate";
    public static String LOCATION_ACCURACY = "location_getAccuracy";
    public static String LOCATION_SPEED = "location_getSpeed";
    public static String LOCATION_DIRECTION = "location_getDirection";
    public static String LOCATION_ALTITUDE = "location_getAltitude";

    /**
     * Single shared API client and map references, null until assigned; callers must check for
     * null before using them.
     */
    public static GoogleApiClient gooleApiClient = null;

    public static GoogleMap googlaMap = null;

    /**
     * Phone and password entered during registration, null until set.
     */
    public static String REGISTRATION_USER_PHONE = null;
    public static String REGISTRATION_USER_PASSWORD = null;

    /**
     * Holds the single instance, created on the first getInstance call.
     */
    private static UIConstantsVariables uiConstantsVariables = null;

    /**
     * Loader keys for vehicle groups: vehicle id, group id, group name and group JSON.
     */
    public static String LOADER_GROUP_ID_VEHICLE = "loader_group_id_vehicle";
    public static String LOADER_GROUP_ID_GROUP = "loader_group_id_group";
    public static String LOADER_GROUP_NAME_OF_GROUP = "loader_group_name_of_group";
    public static String LOADER_GROUP_JSON_OF_GROUP = "loader_group_json_of_group";


    //номер полученный при втором ввые телефона
    public static String INPUT_PUONE_NUMBER_REGISTRATION_OR_RECOVERY = "";

    //номр из интента
    public static String ON_NEW_INTENT_NUMBER_VEHICLE = "start_registration_activity_on_new_intent_number";

    /**
     * Mutable; code that checks PIN length reads the current value, which starts at 4.
     */
    public static int INPUTED_PIN_CODE_LENGTH = 4; //самый простой пиновый код
    public static boolean ANDROID_DEVICES_CONTAIN_FINGER_PRINT_SENSOR =false; //определяет наличие сенсора отпечатков пальцев

    /**
     * Starts as NOT_SUPPORTED until some code stores the sensor state found on the device.
     */
    public static UtilsFingerprint.mSensorState ANDROID_DEVICES_FINGERPRINT_STATUS = UtilsFingerprint.mSensorState.NOT_SUPPORTED; //определяет состояние сенсора

    /**
     * Keys that tell the PIN screen whether it was opened from settings or from phone code entry.
     */
    public static String ANDROID_CREATE_PIN_CODE_FRAGMENT_FROM_SETTING_FRAGMENET = "android_create_pin_code_from_setting";
    public static String ANDROID_CREATE_PIN_CODE_FRAGMENT_FROM_CODE_INPUT_PHONE = "android_create_pin_code_from_code_input_phone";

    public static String ANDROID_BUNDLE_BETWEEN_FRAGMENT_FROM_CALL = "android_bundle_between_fragment_from_call";


    /**
     * Boxed Boolean; assigning null here would throw when the value is used as a condition.
     */
    public static Boolean KEY_START_REGISTER_ACTIVITY = false; // определяет использовал ли приложение схему реистрации пользователя
    public static boolean KEY_SHOW_ADDITIONAL_AREA_SENSOR = false; //показывает нужно ли отображать дополнительные точки значений сенсоров

    /*константы которые указывают активность и фрагмент из которых с которых была вызвана новая активити*/
    public static int VALUE_ACTIVITY_MAIN_MAP_ACTIVITY = 1; //русультат вызана с главной активити
    public static int VALUE_ACTIVITY_START_REGISTRATION_ACTIVITY_RX = 2; //результат вызван со стоартовой активити


    //фрагменты вызываемые из стартоавой активити
    public static Integer FRAGMENT_START_WELCOME = 1; //фрагмент выбора входа
    /**
     * Registration screen ids 1 to 7 as boxed Integers; compare with equals, since == checks
     * object identity and only happens to work for small cached values.
     */
    public static Integer FRAGMENT_SET_PHONE = 2; //фрагмент выбора входа
    public static Integer FRAGMENT_CODE_PHONE = 3; //фрагмент выбора входа
    public static Integer FRAGMENT_SET_USER = 4; //фрагмент выбора входа
    public static Integer FRAGMENT_SET_PASSWORD = 5; //фрагмент выбора входа
    public static Integer FRAGMENT_SET_PIN_CODE = 6; //фрагмент выбора входа
    public static Integer FRAGMENT_SET_ENTER_IN = 7; //фрагмент выбора входа

    /**
     * 0 matches none of the ids 1 to 7 above.
     */
    public static Integer FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = 0; //если 0 значит фрагмент был еще не вызван

    //для HashMap
    public static String REGISTRATION_CHECKED_SET_PASSWORD_BUNDLE = "checked_set_password"; //ключ для определения основной активити
    /**
     * Keys for whether the password and PIN steps have been checked.
     */
    public static String REGISTRATION_CHECKED_SET_PION_CODE_BUNDLE = "checked_set_pin_code"; //ключ для определения основной активити


    /*  параметры для создания фрагмента создания и установки пароля*/
    public static String BUNDLE_SET_PASSWORD_MODE = "mode_fragment_password";
    //нуэно для понимания перехода в фрагмент
    public static int VALUE_SET_PASSWORD_MODE_CREATE_PASSWORD = 1; //создание пароля
    /**
     * Password screen modes, 1 for create and 2 for change, passed under BUNDLE_SET_PASSWORD_MODE.
     */
    public static int VALUE_SET_PASSWORD_MODE_CHANGE_PASSWORD = 2; //изменение пароль
    public static String BUNDLE_SET_PIN_CODE = "pin_code_set";

    public static String BUNDLE_SET_PASSWORD = "set_password";

    /**
     * Name used for the fragment back stack.
     */
    public static final String STACK_BACK_FRAGMENT = "stack_back_fragment"; //стек поиска

    public static boolean KEY_IS_ALIVE = false;

    public static String KEY_NAME = "Nika_Key_Name";

    /*то в каком фрагменте сейчас находимся*/
    public static int FragmentOpened_FragmentGoogleMap = 3001;
    /**
     * Ids 3001 to 3021 for the fragment currently open, each different; keyLastFragment starts at
     * 0, which matches none of them.
     */
    public static int FragmentOpened_VehicleListFragment = 3002;
    public static int FragmentOpened_VehicleFragment = 3003;
    public static int FragmentOpened_RuleNotificationListFragment = 3004;
    public static int FragmentOpened_RuleNotificationFragment = 3005;
    public static int FragmentOpened_ShedulerWhereVehicleFragment = 3006;
    public static int FragmentOpened_TrackerIntervalFragment = 3007;
    public static int FragmentOpened_TrackerIntervalListPageFragment = 3008;
    public static int FragmentOpened_CommandListFragment = 3009;
    public static int FragmentOpened_AddAccessFragment = 3010;
    public static int FragmentOpened_AskAccessFragment = 3011;
    public static int FragmentOpened_GroupVehiclesFragment = 3012;
    public static int FragmentOpened_AttributesFragment = 3013;
    public static int FragmentOpened_GeozoneListRecyclerFragment = 3014;
    public static int FragmentOpened_NotificationPanelListFragment = 3015;
    public static int FragmentOpened_ServiceFragment = 3016;
    public static int FragmentOpened_SettingFragment2 = 3017;
    public static int FragmentOpened_SettingNotificationFragment = 3018;
    public static int FragmentOpened_SetPasswordFragmentStandard = 3019;
    public static int FragmentOpened_HistoryMovingVehicleFragmentV02 = 3020;
    public static int FragmentOpened_SupportFragment = 3021;
    public static int keyLastFragment = 0;


    /**
     * Menu state counters and a flag, starting at 0 and false.
     */
    public static boolean CAN_OPEN_RIGHT_MENU = false;
    public static int OPEN_LEFT_MENU_MAIN = 0;
    public static int OPEN_RIGHT_MENU_MAIN = 0;
    public static int RIGHT_MENU_CIRCLE_REFRESH = 0;

    /*фрагменты, которые помещаемые в основной контейнер  FragmentMainContainer*/
    public static int FRAGMENT_MAP_OPEN = 0;
    public static int SWITCH_BUTTON_MAP_ON_MENU_VEHICLE = 0;

    /**
     * Holds an android.app.Fragment, so a fragment from the support library cannot be stored here.
     */
    public static Fragment currentFragment = null;



    /**
     * The current search text; volatile makes each new string visible to other threads right away.
     */
    public static volatile String mCurFilter = ""; //текущее значение строки поиска

    /*типы карт*/
    public final static int GOOGLE_TYPE_NORMAL = 0;
    /**
     * Map type codes 0 to 4, held in final fields so they cannot be changed at runtime.
     */
    public final static int GOOGLE_TYPE_SATELLITES = 1;
    public final static int OPEN_STREET_MAP_TYPE = 2;
    public final static int YANDEX_TYPE_NORMAL = 3;
    public final static int YANDEX_TYPE_HYBRID = 4;

    /**
     * Tile address template; {z} is the zoom level and {x} and {y} the tile column and row, filled
     * in for each tile.
     */
    public static final String OSM_TILE_URL = "http://a.tile.openstreetmap.org/{z}/{x}/{y}.png";

    /**
     * 62 characters: 26 lowercase letters, 26 uppercase letters and 10 digits, with no spaces or
     * punctuation.
     */
    public static final String ARRAY_ACCEOT_SYMBOL_FOR_PASSWORD = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

    public static final int VALUE_MSG_PRESENT_CAHNGE_PASSWORD= 501;
    /**
     * SharedPreferences file names for intervals, map and runtime data.
     */
    public static final String INTERVALS_PREFERENCES = "intervals_preferences";
    public static final String MAP_PREFERENCES = "map_preferences";
    public static final String RUNTIME_PREFERENCES = "runtime_preferences";

    /*значения необходимые для запроса данных по кадрам анимации карты*/
    public static final String MAP = "map";
    /**
     * Keys for requesting map animation frames: map, bounds, satellite and hybrid.
     */
    public static final String BOUNDS = "bounds";
    public static final String SATELLITE = "satellite";
    public static final String HYBRID = "hybrid";
    //переменные приложения Nika
    public static final String NOTIF_REQUEST_MESSAGE_ID = "notif_requestMessageId";
    /**
     * Keys for a notification's request message id, allowed flag, vehicle id and MSISDN name.
     */
    public static final String NOTIF_ALLOWED = "notif_allowed";
    public static final String NOTIF_VEHICLE_ID = "notif_vehicle_id";
    public static  final String NOTIF_MSISDN_NAME = "msisdnName";

    public static final String PHONE_NUMBER= "notif_phone_number";

    /**
     * Handler codes 100 to 108, all different from each other.
     */
    public static final int VALUE_MSG_HANDLER_CLOSE_RNF_OPEN_RNLF = 100;
    public static final int VALUE_MSG_HANDLER_CLOSE_SWVF_OPEN_VC = 101;
    public static final int VALUE_MSG_HANDLER_GOTO_SETTING = 102;
    public static final int VALUE_MSG_HANDLER_CLOSE_GVF_OPEN_LVF= 103;
    public static final int VALUE_MSG_HANDLER_NEXT_ADD_LOADER= 104;
    public static final int VALUE_MSG_HANDLER_RESULT_CHANGE_PASSWORD= 105;
    public static final int VALUE_MSG_HANDLER_OPEN_BLOCK_SCREEN= 106;
    public static final int VALUE_MSG_HANDLER_SIGN_IN= 107;
    public static final int VALUE_MSG_HANDLER_CALLBACK_SERVICE_CONNECTED= 108;

    /**
     * Operation codes 1 to 3 for get, save and delete of a RepeatEveryTime item.
     */
    public static final int ACTION_GET_RepeatEveryTime= 1;
    public static final int ACTION_SAVE_RepeatEveryTime= 2;
    public static final int ACTION_DELETE_RepeatEveryTime= 3;

    /*коды объкта с которого поступает данный результат для обрабокти onActivityResul()*/
    public static final int CODE_REQUEST_DIALOG_FRAGMENT = 10001;


    /*переменные для BUNDLE*/
    public static final String PASSWORD_USER_BUNDLE = "password_user_bundle";


    /**
     * Part of the integer data codes listed with AIRPLANE_MODE_STATE; 32 and 33 are taken.
     */
    public static final int GPS_LOCATION_PROVIDER=33;
    public static final int NETWORK_CONNECTED =32;

    public static final int DO_NOT_USE = 37;
    public static final int ALARM = 38;
    public static final int LOCATION_SERVICE = 39;

    /**
     * Preference keys for popup and alert notifications, each with its own sound and vibration
     * switch.
     */
    public static final String POPUP_NOTIFICATION = "popup_notification";
    public static final String SOUND_POPUP_NOTIFICATION = "sound_popup_notification";
    public static final String VIBRATION_POPUP_NOTIFICATION = "vibration_popup_notification";
    public static final String ALERT_NOTIFICATION = "alert_notification";
    public static final String SOUND_ALERT_NOTIFICATION = "sound_alert_notification";
    public static final String VIBRATION_ALERT_NOTIFICATION = "vibration_alert_notification";

    /**
     * final only fixes the reference. An Intent object can still be changed, so an extra put on
     * one of these stays there for every later sender of the same object.
     */
    public static final Intent trackingTypeChanged = new Intent(INTENT_TRACKING_TYPE_CHANGED);
    public static final Intent mapFragmentVisible = new Intent(INTENT_MAP_FRAGMENT_VISIBLE_EVENT);

    /**
     * Observers in registration order; add does not check for duplicates.
     */
    private ArrayList<ObserverData> observers;
    /**
     * The six settings sent to observers, each 0 until setCollectDataProperties runs.
     */
    private int KEY_VALUE_DATA_LOCATION=0;
    private int KEY_VALUE_DATA_SENSORS=0;
    private int KEY_VALUE_DATA_WLAN=0;
    private int KEY_VALUE_DATA_CELL=0;
    private int KEY_VALUE_DATA_APPLOG=0;
    private int KEY_VALUE_DATA_VERSION=0;

    /**
     * static synchronized locks on the class object, so this getter and the setter below never
     * overlap; a caller still gets the shared Location itself, not a copy.
     */
    public static synchronized Location getSynchonizedLocation() {   return UIConstantsVariables.LOCATION_BEST_PROVIDER_CRITERIA;    }
    /**
     * null is accepted and makes later gets return null.
     */
    public static synchronized void setSynchonizedLocation(Location location) {   UIConstantsVariables.LOCATION_BEST_PROVIDER_CRITERIA = location;    }

    /**
     * Returns true only when both permissions are granted. With fine granted but coarse denied,
     * the second check fails and the result is false.
     */
    public static boolean userPermittedUseLocationData(Context context) {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

    }
    /**
     * Private, so instances can only come from getInstance; it starts with an empty observer list.
     */
    private UIConstantsVariables(){
        observers = new ArrayList<ObserverData>();
    }
    /**
     * Getters for the six values last stored by setCollectDataProperties.
     */
    public int getKEY_VALUE_DATA_LOCATION(){
        return KEY_VALUE_DATA_LOCATION;
    }
    public int getKEY_VALUE_DATA_SENSORS(){
        return KEY_VALUE_DATA_SENSORS;
    }
    public int getKEY_VALUE_DATA_WLAN(){
        return KEY_VALUE_DATA_WLAN;
    }
    public int getKEY_VALUE_DATA_CELL(){
        return KEY_VALUE_DATA_CELL;
    }
    public int getKEY_VALUE_DATA_APPLOG(){
        return KEY_VALUE_DATA_APPLOG;
    }
    public int getKEY_VALUE_DATA_VERSION(){
        return KEY_VALUE_DATA_VERSION;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all observers share one list.
     */
    public static UIConstantsVariables getInstance(){
        if(uiConstantsVariables == null){
            uiConstantsVariables = new UIConstantsVariables();
        }
        return uiConstantsVariables;
    }
    /**
     * Stores all six values as given, with no checks, and only then notifies, so each observer
     * gets a complete set rather than a mix of old and new values.
     */
    public void setCollectDataProperties(int location, int sensors, int wlan, int cell, int applog,int version){
        KEY_VALUE_DATA_LOCATION=location;
        KEY_VALUE_DATA_SENSORS=sensors;
        KEY_VALUE_DATA_WLAN=wlan;
        KEY_VALUE_DATA_CELL=cell;
        KEY_VALUE_DATA_APPLOG=applog;
        KEY_VALUE_DATA_VERSION=version;
        // Runs on the caller's thread, so each observer's update runs before this method returns.
        notifyObserverData();
    }

    @Override
    public void registerObserverData(ObserverData o) {
        // Registering the same observer twice makes it receive every update twice.
        observers.add(o);
    }
    @Override
    public void removeObserverData(ObserverData o) {
        // indexOf finds the first match using equals and returns -1 when the observer is absent,
        // so removing an unknown observer does nothing and only one copy of a duplicate is
        // removed.
        int i = observers.indexOf(o);
        if(i>=0){
            observers.remove(i);
        }
    }
    @Override
    public void notifyObserverData() {
        // Goes through the list by index in registration order, passing the six current values to
        // each observer; with no observers registered it does nothing.
        for(int i = 0; i < observers.size(); i++){
            observers.get(i).update(KEY_VALUE_DATA_LOCATION, KEY_VALUE_DATA_SENSORS, KEY_VALUE_DATA_WLAN, KEY_VALUE_DATA_CELL, KEY_VALUE_DATA_APPLOG, KEY_VALUE_DATA_VERSION);
        }
    }



    /**
     * Gets the status of tracker (is Running).
     *
     * @param context the context
     * @return true, if the alarm is working or any tracking type (manual, push request, schedule, somebody) is enabled
     */
    public static boolean getStatusTreckerOnOff(Context context){
        // The four tracking-type lookups run in order (manual, push request, schedule, somebody)
        // and stop at the first true one.
        boolean IsTenTimesAMinute = (TrackerSettings.getTrackingType(context, TRACKED_BY_MANUALLY) || TrackerSettings.getTrackingType(context, TRACKED_BY_PUSH_REQUEST_POSITION) || TrackerSettings.getTrackingType(context, TRACKED_BY_SCHEDULE) || TrackerSettings.getTrackingType(context, TRACKED_BY_SOMEBODY));
        // isAlarmWorking is the left operand, so it is always called, after the tracking-type
        // lookups above. For example, if the alarm is off but schedule tracking is on, the result
        // is false || true = true.
        return (Account.isAlarmWorking() || IsTenTimesAMinute);
    }

}
