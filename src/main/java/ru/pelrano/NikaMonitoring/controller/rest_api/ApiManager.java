/*
 * Wraps each call the app makes to the server's HTTP API in one static method. Each method opens a
 * connection through openConnection, writes a form-encoded body for POST calls, checks the status
 * code and turns the answer into model objects, raw strings or JSON. Failures go through the
 * getException overloads: a 401 becomes UnauthorizedException, a 403 also sends a broadcast, and
 * other codes become an ApiException carrying a string resource. ApiException is cast from
 * IOException in getException, so it is an IOException subtype, and one thrown inside a try
 * reaches that try's catch (IOException) block. Many successful calls then call
 * CookieController.writeCookies. Every endpoint constant is built once, when the class loads, from
 * APP_URL.
 */
package ru.pelrano.NikaMonitoring.controller.rest_api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.ShedulerWhereVehicleFragment;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.CookieController;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.exception.IncorrectDataException;
import ru.pelrano.NikaMonitoring.controller.exception.NetworkConnectionException;
import ru.pelrano.NikaMonitoring.controller.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Cache;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.model_db.VehicleGroups;
import ru.pelrano.NikaMonitoring.model.models.AccessesVehicle;
import ru.pelrano.NikaMonitoring.model.models.Attribute;
import ru.pelrano.NikaMonitoring.model.models.Command;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;
import ru.pelrano.NikaMonitoring.model.models.LoginResult;
import ru.pelrano.NikaMonitoring.model.models.SensorInfo;
import ru.pelrano.NikaMonitoring.model.models.ServerContact;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;
import ru.pelrano.NikaMonitoring.model.models.VehicleRights;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.MessagesNotificationAnswer;

public class ApiManager {
    /**
     * Base URL chosen in the static block. It is public and not final, but only getAddress(String,
     * String, String) reads it at call time. Every other endpoint constant was copied from it when
     * the class loaded, so changing it later does not move them.
     */
    public static String APP_URL;

    /**
     * Fixed full URL that does not follow APP_URL. It is not used anywhere in this class.
     */
    public final static String CONNECT_TO_SERVER_APP_URL = "https://monitoring.example/WebMap/login.aspx?a=getmyinfo";

    /**
     * Endpoint URLs assigned once in the static block. Several already carry a query or end in '?'
     * or '&', so callers append "name=value" pairs directly without their own separator.
     */
    public static final String URL_LOGIN;
    public static final String URL_REGISTER;
    public static final String URL_LOGOUT;
    public static final String URL_VEHICLES;
    public static final String URL_VEHICLES_DEL;
    public static final String URL_RULES;
    public static final String URL_COMMANDS;
    public static final String DELETE_COMMAND;
    public static final String URL_FRIENDS;
    public static final String URL_GROUPS;
    public static final String URL_GROUPS_OPERATION;
    public static final String URL_MAP;
    public static final String URL_ATTRIBUTES;
    public static final String URL_SETTINGS;
    public static final String URL_GEOZONE;
    public static final String URL_NEW_TRACKER;
    public static final String URL_ADDRESS;
    /**
     * Fixed page address that, like CONNECT_TO_SERVER_APP_URL, stays the same whatever server
     * APP_URL points to.
     */
    public static final String RECOVER_PASSWORD = "https://monitoring.example/about/?lang=ru&page=password_recover";
    public static final String URL_MY_INFO;
    public static final String URL_HISTORY_VEHICLE;
    public static final String URL_PICTURE_VEHICLE_INFO_WINDOW;
    public static final String URL_EDIT_TRACKER_TYPES;
    public static final String URL_TRACKER_TYPES;
    public static final String URL_LAST_VEHICLE_COMMANDS;
    public static final String URL_AVAILABLE_VEHICLE_COMMANDS;
    public static final String URL_VEHICLE_RIGHTS;
    public static final String URL_ADMIN;
    public static final String URL_MESSAGES;
    /**
     * Header names stored as mutable statics and filled in at the end of the static block. Nothing
     * in this class reads them.
     */
    public static String strCookieHeadCacheControl;
    public static String strCookieHeadContentLength;
    public static String strCookieHeadContentType;
    public static String strCookieHeadDate;
    public static String strCookieHeadServer;
    public static String strCookieHeadSetCookie;
    public static String strCookieHeadXAndroidReceivedMillis;
    public static String strCookieHeadXAndroidResponseSource;
    public static String strCookieHeadXAndroidSelectedProtocol;
    public static String strCookieHeadXAndroidSentMillis;
    public static String strCookieHeadXAspNetVersion;
    public static String strCookieHeadXPoweredBy;

    static {
        // The system property nika.server (e.g. http://127.0.0.1:8080) points the app at another server.
        if (System.getProperty("nika.server") != null) {
            // A property value B gives APP_URL = B + "/WebMap", and from it, for example,
            // URL_LOGIN = B + "/WebMap/login.aspx".
            APP_URL = System.getProperty("nika.server") + "/WebMap";
        } else if (NikaApplication.getInstance().isDebugServer()) {
            APP_URL = "http://10.99.17.68/WebMap";
        } else {
            APP_URL = "https://monitoring.example/WebMap";
        }

        // These assignments must follow the APP_URL choice above. URL_ATTRIBUTES and URL_MY_INFO
        // are in turn built from URL_VEHICLES and URL_LOGIN, so those two must be assigned before
        // them.
        URL_LOGIN = APP_URL + "/login.aspx";
        URL_REGISTER = APP_URL + "/register.aspx";
        URL_LOGOUT = APP_URL + "/logout.aspx";
        URL_VEHICLES = APP_URL + "/vehicles/";
        URL_VEHICLES_DEL = APP_URL + "/vehicles/default.aspx";
        URL_RULES = APP_URL + "/rules.aspx";
        URL_COMMANDS = APP_URL + "/services/command.aspx";
        DELETE_COMMAND = APP_URL + "/services/command.aspx?";
        URL_FRIENDS = APP_URL + "/admin/admin.aspx?a=getOperatorsList";
        URL_GROUPS = APP_URL + "/group.aspx?a=list";
        URL_GROUPS_OPERATION = APP_URL + "/group.aspx";
        URL_MAP = APP_URL + "/map.aspx";
        // URL_VEHICLES ends with a slash, so this resolves to APP_URL +
        // "/vehicles/attributes.aspx".
        URL_ATTRIBUTES = URL_VEHICLES + "attributes.aspx";
        URL_SETTINGS = APP_URL + "/services/settings.aspx";
        URL_GEOZONE = APP_URL + "/geozone.aspx";
        URL_NEW_TRACKER = APP_URL + "/objects.aspx";
        URL_ADDRESS = APP_URL + "/address.aspx";
        URL_MY_INFO = URL_LOGIN + "?a=getmyinfo";
        URL_HISTORY_VEHICLE = APP_URL + "/objects.aspx";
        URL_PICTURE_VEHICLE_INFO_WINDOW = APP_URL + "/Picture.aspx";
        // Ends with '&' because getTrackerTypesForEdit appends "vehicleId=" + id directly.
        URL_EDIT_TRACKER_TYPES = APP_URL + "/objects.aspx?a=getTrackerTypesAllowedToAssign&";
        URL_TRACKER_TYPES = APP_URL + "/objects.aspx?a=getTrackerTypes";
        // Ends with '?' because getLastVehicleCommands appends "vehicleIds=" + id directly.
        URL_LAST_VEHICLE_COMMANDS = APP_URL + "/vehicles/?";
        URL_AVAILABLE_VEHICLE_COMMANDS = APP_URL + "/services/command.aspx?a=types&";
        // Already carries a query, so getVehicleRights appends "&operatorId=".
        URL_VEHICLE_RIGHTS = APP_URL + "/admin/admin.aspx?a=get-operator-accesses-on-vehicles";
        URL_ADMIN = APP_URL + "/admin/admin.aspx";
        URL_MESSAGES = APP_URL + "/services/messages.aspx";
        // Standard HTTP response header names plus the extra headers Android's HttpURLConnection
        // adds, kept as plain strings.
        strCookieHeadCacheControl = "Cache-Control";
        strCookieHeadContentLength = "Content-Length";
        strCookieHeadContentType = "Content-Type";
        strCookieHeadDate = "Date";
        strCookieHeadServer = "Server";
        strCookieHeadSetCookie = "Set-Cookie";
        strCookieHeadXAndroidReceivedMillis = "X-Android-Received-Millis";
        strCookieHeadXAndroidResponseSource = "X-Android-Response-Source";
        strCookieHeadXAndroidSelectedProtocol = "X-Android-Selected-Protocol";
        strCookieHeadXAndroidSentMillis = "X-Android-Sent-Millis";
        strCookieHeadXAspNetVersion = "X-AspNet-Version";
        strCookieHeadXPoweredBy = "X-Powered-By";
    }

    /**
     * Posts a sign_in form to the login endpoint and parses a 200 answer into LoginResult with the
     * Gson from AppSettings. A 401 yields null instead of an exception. Other non-200 codes and
     * I/O failures surface as ApiException, and a malformed JSON answer surfaces as the JSON-parse
     * ApiException.
     */
    public static LoginResult signIn(String simid, String login, String password, String appId, String gcmRegistrationId) throws ApiException {
        // Without a SIM id, both login and password are required. For example, simid null, login
        // "a", password null returns null before any request is made.
        if (simid == null && (login == null || password == null)) return null;

        String versionName = "";
        String versionCode = "";
        final String urlAuth = URL_LOGIN;
        HttpURLConnection urlConnection = null;
        LoginResult loginResult = null;
        try {
            urlConnection = openConnection(urlAuth);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            // Calling getOutputStream already opens the connection, so the request method and
            // headers must be set before this line, as they are.
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            //тело запроса
            String postData = "a=sign_in";

            // Each credential goes into the body only when non-null. A SIM-only sign-in sends just
            // "a=sign_in&sim_id=...", plus the fields added below.
            if (simid != null) {
                postData += "&sim_id=" + URLEncoder.encode(simid, "UTF-8");
            }
            if (login != null) {
                postData += "&login=" + URLEncoder.encode(login, "UTF-8");
            }
            if (password != null) {
                postData += "&password=" + URLEncoder.encode(password, "UTF-8");
            }
            // appId and gcmRegistrationId are appended as given, without URLEncoder. The caller
            // must pass values that hold no '&', '=' or spaces, or the form fields shift.
            if (appId != null) {
                postData += "&appId=" + appId;
            }
            if (gcmRegistrationId != null) {
                postData += "&gcmRegistrationId=" + gcmRegistrationId;
            }
            // A failed package lookup is printed and ignored. versionName and versionCode then
            // stay empty strings, and clientVersion is sent as ".".
            try {
                PackageInfo pInfo = NikaApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(NikaApplication.getInstance().getApplicationContext().getPackageName(), 0);
                versionName = pInfo.versionName;
                versionCode = "" + pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The reported version joins name and code with a dot. Name "2.3" and code 45 give
            // clientVersion "2.3.45", URL-encoded.
            postData += "&clientVersion=" + URLEncoder.encode(versionName + "." + versionCode, "UTF-8");
            writer.write(postData);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                loginResult = AppSettings.getGson().fromJson(jsonString, LoginResult.class);
            } else {
                // getException(int) throws UnauthorizedException for 401, and it is caught here so
                // the method returns null. For every other code it returns an ApiException, and
                // the throw sends it out of this block.
                try {
                    throw getException(responseCode);
                } catch (UnauthorizedException e) {
                    e.printStackTrace();
                    return loginResult;
                }
            }
            // Reached only after a 200 answer was parsed, because every other status leaves the
            // try by return or throw first.
            CookieController.getInstance().writeCookies();
        } catch (IOException e) {
            // The ApiException thrown for a non-200 code lands here as an IOException and is
            // returned unchanged by getException(IOException, HttpURLConnection). Real network
            // errors are mapped to a message resource.
            try {
                throw getException(e, urlConnection);
            } catch (UnauthorizedException e1) {
                e1.printStackTrace();
            }
        } catch (JsonParseException e) {
            // Gson wraps parse failures in JsonParseException. Only its cause is kept, under the
            // JSON-parse message.
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return loginResult;
    }


    /**
     * Re-runs signIn with the given credentials and no app or push ids, and drops both the result
     * and any ApiException. The caller learns nothing about success.
     */
    public static void updateSession(String simid, String login, String password) {
        try {
            signIn(simid, login, password, null, null);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to create a user, with an optional display name, and returns the first
     * string of the JSON array it answers with. It returns null when the server answers 401,
     * either directly or after an I/O failure mapped to 401.
     */
    public static String signUp(String clientId) throws ApiException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_LOGIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            String a = "a=create-new-user";
            if (clientId != null) {
                a += "&name=" + URLEncoder.encode(clientId, "UTF-8");
            }
            writer.write(a);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                // The answer must be a JSON array of strings. Only element 0 is used, and an empty
                // array throws ArrayIndexOutOfBoundsException out of the method.
                return AppSettings.getGson().fromJson(streamReader, String[].class)[0];

            }
            // For codes other than 401, the ApiException leaves this inner try and is caught by
            // the outer IOException handler. That handler rethrows it unchanged.
            try {
                throw getException(responseCode);
            } catch (UnauthorizedException e) {
                // an unauthorized answer gives no user name
            }
        } catch (IOException e) {
            try {
                throw getException(e, urlConnection);
            } catch (UnauthorizedException e1) {
                // an unauthorized answer gives no user name
            }
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }


    /**
     * Posts an empty form to the logout endpoint. Every failure reaches the caller as an
     * ApiException carrying the not-connected message.
     */
    public static void signOut() throws ApiException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_LOGOUT);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("");
            writer.flush();
            writer.close();
            // On a non-200 answer, writeCookies is called before the exception is raised. This is
            // the one place in the class where cookies are written on the failure path instead of
            // the success path.
            if (HttpURLConnection.HTTP_OK != urlConnection.getResponseCode()) {
                CookieController.getInstance().writeCookies();
                // This ApiException is itself an IOException, so the catch below wraps it once
                // more. The caller gets an ApiException whose cause is this one.
                throw new ApiException(new Exception("empty_message"), R.string.message_not_connected);
            }
        } catch (IOException e) {
            throw new ApiException(e, R.string.message_not_connected);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Downloads the full vehicle list with current addresses, parses it with AppSettings' Gson,
     * and then refreshes vehicle groups through a second request. An ApiException from that
     * refresh propagates to the caller.
     */
    public static List<Vehicle> getVehicles(boolean includeAddresses) throws ApiException, UnauthorizedException {
        List<Vehicle> vehicleList = null;
        HttpURLConnection urlConnection = null;
        try {
            // The query is fixed to includeAddresses=true.
            urlConnection = openConnection(URL_VEHICLES + "?includeAddresses=true");//?includeAddresses=true добавляет адреса место положение
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                Type type = new TypeToken<List<Vehicle>>() {
                }.getType();
                vehicleList = AppSettings.getGson().fromJson(streamReader, type);
                // updateGroups opens its own connection while this one is still open, and writes
                // the groups to the database before the vehicle list is returned.
                updateGroups();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.unableToGetVehiclesFromServer);
        } catch (Exception e) {
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return vehicleList;
    }

    /**
     * Fetches a single vehicle by id and hands it to Vehicle.updateVehicle. It returns false when
     * the server sends an empty or null list, and true after the update.
     */
    public static boolean updateVehicle(int id) throws ApiException, UnauthorizedException {

        HttpURLConnection urlConnection = null;
        try {
            // The id is wrapped in a JSON-style array. For id 42 the query is
            // "?vehicleIds=[42]&includeAddresses=true", with the brackets left unencoded.
            urlConnection = openConnection(URL_VEHICLES + "?vehicleIds=[" + id + "]" + "&includeAddresses=true");
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                Type type = new TypeToken<List<Vehicle>>() {
                }.getType();
                List<Vehicle> vehiclesList = AppSettings.getGson().fromJson(streamReader, type);
                if (vehiclesList != null && vehiclesList.size() > 0) {
                    // Only the first element is used, even if the server returned more than one
                    // vehicle.
                    Vehicle.updateVehicle(vehiclesList.get(0));

                } else {
                    return false;
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.unableToGetVehiclesFromServer);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return true;
    }

    /**
     * Returns the raw rules text for an object. On success it also runs three further requests and
     * caches their answers through the content resolver: sensor info, and contacts of type Email
     * and Phone. A failure in any of those follow-up calls aborts the method, so the rules string
     * is not returned.
     */
    public static String getRulesAsString(String objectIdType, int id) throws ApiException, UnauthorizedException {
        String rulesStr = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_RULES + "?a=getRules" + "&objectIdType=" + objectIdType + "&objectId=" + id);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                rulesStr = convertStreamToString(urlConnection.getInputStream());
                // The sensor and contact requests are nested, made while the rules connection is
                // still open. Each one is its own round trip with its own failure handling.
                String sensorCache = getSensorsInfoAsString(objectIdType, id);
                // Sensor info is stored as a Cache row keyed by SensorInfo.getSensorCacheId(id),
                // so each object id has its own cache entry.
                Cache cacheSensorInfo = new Cache(SensorInfo.getSensorCacheId(id), sensorCache);
                NikaApplication.getInstance().getContentResolver().insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE, cacheSensorInfo.getValues());
                String email = getContacts("Email");
                String phone = getContacts("Phone");
                Type type = new TypeToken<List<ServerContact>>() {
                }.getType();
                // Email contacts come first and phone contacts are appended after them. The merged
                // list is serialized back to JSON and cached under
                // ServerContact.getServerContactsCacheId(id).
                List<ServerContact> serverContacts = AppSettings.getGson().fromJson(email, type);
                serverContacts.addAll(AppSettings.getGson().<List<ServerContact>>fromJson(phone, type));
                String contactStr = AppSettings.getGson().toJson(serverContacts, type);
                Cache contactsCache = new Cache(ServerContact.getServerContactsCacheId(id), contactStr);
                NikaApplication.getInstance().getContentResolver().insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE, contactsCache.getValues());
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return rulesStr;
    }

    /**
     * Posts one rule, URL-encoded under the field "rule". It returns true on 200, false on 403,
     * and throws for other codes. The 403 path skips getException, so no broadcast is sent.
     */
    public static boolean setRules(String rules) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_RULES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("rule=" + URLEncoder.encode(rules, "UTF-8"));
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                // The response body is read line by line into a buffer but not returned. The
                // request counts as successful from the status code alone.
                InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(inputStream);
                StringBuilder out = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                    out.append('\n');
                }
                CookieController.getInstance().writeCookies();
                return true;
            } else if (HttpURLConnection.HTTP_FORBIDDEN != responseCode) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Same request as setRules, but returns the response text. Each line is followed by '\n', so
     * lines "a" and "b" become "a\nb\n". A 403 gives "".
     */
    public static String setRulesV4(String rules) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_RULES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("rule=" + URLEncoder.encode(rules, "UTF-8"));
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(inputStream);
                StringBuilder out = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                    out.append('\n');
                }
                CookieController.getInstance().writeCookies();
                return out.toString();
            } else if (HttpURLConnection.HTTP_FORBIDDEN != responseCode) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return "";
    }

    /**
     * Removes a rule by numeric id. It returns true on 200 and false on 403, and throws through
     * getException for other codes.
     */
    public static boolean deleteRule(long id) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_RULES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=remove" + "&id=" + id);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                return true;
            } else if (HttpURLConnection.HTTP_FORBIDDEN != responseCode) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Same removal request as deleteRule, but returns the response body with a '\n' after each
     * line. A 403 gives "".
     */
    public static String deleteRuleV4(long id) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_RULES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=remove" + "&id=" + id);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(inputStream);
                StringBuilder out = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                    out.append('\n');
                }
                return out.toString();
            } else if (HttpURLConnection.HTTP_FORBIDDEN != responseCode) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return "";
    }

    /**
     * GETs the sensors list for an object from the rules endpoint and returns the raw JSON text.
     * It is used by getRulesAsString to fill the sensor cache.
     */
    public static String getSensorsInfoAsString(String objectIdType, int id) throws ApiException, UnauthorizedException {
        String sensorInfoStr = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_RULES + "?a=sensors" + "&objectIdType=" + objectIdType + "&objectId=" + id);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                sensorInfoStr = convertStreamToString(urlConnection.getInputStream());
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.unableToGetVehiclesFromServer);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return sensorInfoStr;
    }

    /**
     * Posts a GetContacts request for one contact type ("Email" or "Phone" in this class) and
     * returns the raw body. It skips writeCookies.
     */
    public static String getContacts(String contactType) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            String a = "a=GetContacts&contactType=" + contactType;
            writer.write(a);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                return convertStreamToString(urlConnection.getInputStream());
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            // Unlike most methods, every IOException here is wrapped as not-connected. That
            // includes the ApiException thrown for a non-200 code, so the caller sees an
            // ApiException whose cause carries the real status.
            throw new ApiException(e, R.string.message_not_connected);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Reads one operator's rights on vehicles. The answer must be a JSON object. Its "vehicles"
     * array is parsed into VehicleRights; without that key the empty list created up front is
     * returned.
     */
    public static List<VehicleRights> getVehicleRights(Integer friendId) throws ApiException, UnauthorizedException {
        List<VehicleRights> vehicleRightsList = new ArrayList<>();
        HttpURLConnection urlConnection = null;
        try {
            // friendId is concatenated as is, so a null Integer is sent as the text "null".
            urlConnection = openConnection(URL_VEHICLE_RIGHTS + "&operatorId=" + friendId);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                JsonParser parser = new JsonParser();
                JsonElement result = parser.parse(streamReader);
                if (result.getAsJsonObject().has("vehicles")) {
                    Type type = new TypeToken<List<VehicleRights>>() {
                    }.getType();
                    vehicleRightsList = AppSettings.getGson().fromJson(result.getAsJsonObject().get("vehicles"), type);
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return vehicleRightsList;
    }

    /**
     * Grants or removes one right for an operator on a vehicle. isDescription picks the action and
     * also the allowed flag: true sends allowed=true with set-access-to-vehicle, false sends
     * allowed=false with delete-access-to-vehicle.
     */
    public static void setVehicleRight(Integer frienId, Integer vehicleId, String rights, boolean isDescription) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            // rights is inserted without URL encoding, so it must be a plain token with no '&' or
            // '='.
            writer.write("allowed=" + isDescription + "&right=" + rights + "&operatorId=" + frienId + "&vehicleId=" + vehicleId +
                    (isDescription ? "&a=set-access-to-vehicle" : "&a=delete-access-to-vehicle"));
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Removes an operator from the friend list through the admin endpoint. There is no return
     * value; only non-200 codes are signalled, by exception.
     */
    public static void deleteFriend(Integer friendId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=delete-friend" + "&operatorId=" + friendId);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Lists the operators known to the current user, parsed as Friend objects with AppSettings'
     * Gson. An empty body makes Gson return null.
     */
    public static List<Friend> getFriends() throws ApiException, UnauthorizedException {
        List<Friend> friendList = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_FRIENDS);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                Type type = new TypeToken<List<Friend>>() {
                }.getType();
                friendList = AppSettings.getGson().fromJson(streamReader, type);
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return friendList;
    }

    /**
     * Lists the operators that have access to one vehicle, as Friend objects.
     */
    public static List<Friend> getAccessesToVehicle(int vehicleId) throws ApiException, UnauthorizedException {
        List<Friend> friendList = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN + "?a=get-accesses-to-vehicle&vehicleId=" + vehicleId);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                Type type = new TypeToken<List<Friend>>() {
                }.getType();
                friendList = AppSettings.getGson().fromJson(streamReader, type);
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return friendList;
    }

    /**
     * Fetches all vehicle groups and passes them straight to VehicleGroups.writeToDb. It returns
     * nothing; the database is the only output.
     */
    public static void updateGroups() throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GROUPS);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                Type type = new TypeToken<List<VehicleGroups>>() {
                }.getType();
                VehicleGroups.writeToDb(AppSettings.getGson().<List<VehicleGroups>>fromJson(streamReader, type));
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Asks the server to reset the password and returns the first Boolean of the JSON array
     * answer. It uses a plain Gson, not the one from AppSettings.
     */
    @Deprecated
    public static boolean restorePassword() throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=reset-password");
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                return new Gson().fromJson(streamReader, Boolean[].class)[0];
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Sets a new password and returns the answer as a JSONObject. The value is first passed
     * through Utils.encodeString and then sent as "value". A body that is not a JSON object is
     * printed and gives null.
     */
    public static JSONObject setNewPassword(String password) throws ApiException, UnauthorizedException {
        password = Utils.encodeString(password);
        HttpURLConnection urlConnection = null;
        JSONObject rsultJSON = null;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=set-password&value=" + password);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                try {
                    rsultJSON = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return rsultJSON;
    }

    /**
     * Changes the password, with both the old and new values passed through Utils.encodeString.
     * Like setNewPassword, it returns the parsed JSON object, or null when the body is not one.
     */
    public static JSONObject setOldPassword(String oldPassw, String newPassw) throws ApiException, UnauthorizedException {
        oldPassw = Utils.encodeString(oldPassw);
        newPassw = Utils.encodeString(newPassw);

        HttpURLConnection urlConnection = null;
        JSONObject resultJSON = null;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=change-password&oldPassword=" + oldPassw + "&newPassword=" + newPassw);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                try {
                    resultJSON = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultJSON;
    }

    /**
     * GETs the scenario for sending one command type to a tracker and returns it as a JSONObject,
     * or null when the body is not a JSON object. It skips writeCookies.
     */
    public static JSONObject getScenarioForCommandOfTracker(int vehicleID, String typeCommand) throws ApiException, UnauthorizedException {
        typeCommand = Utils.encodeString(typeCommand);
        String getScenario = URL_COMMANDS + "?a=scenario&vehicleId=" + vehicleID + "&type=" + typeCommand;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(getScenario);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                String stringJSON = convertStreamToString(urlConnection.getInputStream());
                try {
                    return new JSONObject(stringJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Asks the server to send a confirmation code to a phone. Each failure status has its own
     * exception: 429 gives SecurityException, 400 gives the invalid-phone message, 500 or 502
     * gives the server-error message, and any other code gives an ApiException with resource -1.
     */
    public static JSONObject setUserPhone(String phone) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        JSONObject json = null;
        try {
            urlConnection = openConnection(URL_REGISTER);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            // The phone value is written without URL encoding.
            writer.write("a=send-confirmation-code&type=Phone&value=" + phone);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            // Cookies are written before the status is checked, so they are stored on every
            // answer, even a failed one.
            CookieController.getInstance().writeCookies();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                try {
                    json = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new IncorrectDataException(e, "Incorrect data exception. JSON: " + jsonString + " ,responseCode=" + responseCode);
                }
            } else if (responseCode == 429) {
                throw new ru.pelrano.NikaMonitoring.controller.exception.SecurityException(new Exception("You have exceeded the number of attempts"), 429);
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new ApiException(new Exception("Bad request"), R.string.invalid_phone_number, responseCode);
            } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                throw new ApiException(new Exception("server problem"), R.string.message_internal_server_error, responseCode);
            } else {
                throw new ApiException(new Exception("UnknownException"), -1, responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return json;
    }

    /**
     * Sends a phone number and the code the user received to verify the contact. Status handling
     * mirrors setUserPhone, except that 400 maps to the incorrect-code message and cookies are
     * written only on 200.
     */
    public static JSONObject confirmUserPhone(String phone, String phoneCode) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        JSONObject json = null;
        try {
            urlConnection = openConnection(URL_REGISTER);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=verify-contact&type=Phone&value=" + phone + "&code=" + phoneCode);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
                try {
                    json = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new IncorrectDataException(e, "Incorrect data exception. JSON: " + jsonString + " ,responseCode=" + responseCode);
                }
            } else if (responseCode == 429) {
                throw new ru.pelrano.NikaMonitoring.controller.exception.SecurityException(new Exception("You have exceeded the number of attempts"), 429);
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new ApiException(new Exception("Bad request"), R.string.incorrect_code, responseCode);
            } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                throw new ApiException(new Exception("server problem"), R.string.message_internal_server_error, responseCode);
            } else {
                throw new ApiException(new Exception("UnknownException"), -1, responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return json;
    }


    /**
     * Uploads the given phone numbers string, URL-encoded, as a contact list. Only a non-200
     * status is reported, by exception. No cookies are written.
     */
    public static void sendContactBook(String numbers) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=contact-list&value=" + URLEncoder.encode(numbers, "UTF-8"));
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Loads a vehicle's attributes into a map keyed by attribute name. Each attribute is stamped
     * with the requested vehicleId, which the answer does not supply. Two attributes with the same
     * name keep the later one.
     */
    public static Map<String, Attribute> getAttributes(int vehicleId) throws ApiException, UnauthorizedException {
        Map<String, Attribute> attrMap = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ATTRIBUTES + "?vehicleId=" + vehicleId);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                Type type = new TypeToken<List<Attribute>>() {
                }.getType();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                List<Attribute> attributes = new Gson().fromJson(streamReader, type);
                attrMap = new HashMap<>();
                for (Attribute attribute : attributes) {
                    attribute.setVehicleId(vehicleId);
                    attrMap.put(attribute.getName(), attribute);
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return attrMap;
    }

    /**
     * Posts one attribute's name and value for its vehicle. It returns the same Attribute object
     * when the first string of the answer is "Success" in any letter case.
     */
    public static Attribute setAttribute(Attribute attribute) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ATTRIBUTES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("vehicleId=" + attribute.getVehicleId() + "&name=" + URLEncoder.encode(attribute.getName(), "UTF-8") + "&value=" + URLEncoder.encode(attribute.getValue(), "UTF-8"));
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                String[] result = new Gson().fromJson(streamReader, String[].class);
                // Any other first element goes through getException(200, text). There
                // "InsufficientRights", "WrongDeviceID" and "DeviceIDAlreadyExists" become
                // ApiExceptions with matching messages.
                if (result[0] != null && result[0].equalsIgnoreCase("Success")) {
                    return attribute;
                } else {
                    throw getException(responseCode, result[0]);
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Lists the tracker types that may be assigned to an existing vehicle. It is parsed with a
     * plain Gson, and the list is returned directly from inside the try.
     */
    public static List<TrackerType> getTrackerTypesForEdit(int vehicleId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_EDIT_TRACKER_TYPES + "vehicleId=" + vehicleId);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                Type type = new TypeToken<List<TrackerType>>() {
                }.getType();
                return new Gson().fromJson(streamReader, type);
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Lists the tracker types available when adding a tracker. A null or empty list becomes the
     * ApiException for insufficient billing services, raised through getException(200,
     * "add_tracker_is_not_allowed").
     */
    public static List<TrackerType> getTrackerTypesForAdd() throws ApiException, UnauthorizedException {
        List<TrackerType> tracTypes = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_TRACKER_TYPES);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                Type type = new TypeToken<List<TrackerType>>() {
                }.getType();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                tracTypes = new Gson().fromJson(streamReader, type);
                if (tracTypes == null || tracTypes.isEmpty()) {
                    throw getException(responseCode, "add_tracker_is_not_allowed");
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return tracTypes;
    }

    /**
     * Resolves a coordinate pair to address strings. It returns a one-element array holding ""
     * when location is null, without contacting the server.
     */
    public static String[] getAddress(Location location, String mapId) throws ApiException, UnauthorizedException {
        String[] addrStr = {""};
        if (location == null) {
            return addrStr;
        }
        HttpURLConnection urlConnection = null;
        try {
            // Coordinates use Double.toString, so latitude 10.5 and longitude 20.25 give
            // "?lat=10.5&lng=20.25". mapGuid is added only when non-null and non-empty.
            urlConnection = openConnection(URL_ADDRESS +
                    "?lat=" + location.getLatitude() +
                    "&lng=" + location.getLongitude() +
                    ((mapId == null || mapId.equals("")) ? "" : "&mapGuid=" + mapId));
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                addrStr = new Gson().fromJson(streamReader, String[].class);
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return addrStr;
    }

    /**
     * Sends a support question. The network check runs first, so with no active network a
     * NetworkConnectionException is thrown before any field is encoded or any request is made.
     */
    public static Boolean sendLetterToSupport(String name, String clientPhone, String email, String number, String question) throws ApiException, UnauthorizedException {
        if (!isThereInternetConnection(NikaApplication.getInstance().getApplicationContext()))
            throw new NetworkConnectionException(new Exception(""), -1);
        name = Utils.encodeString(name);
        clientPhone = Utils.encodeString(clientPhone);
        email = Utils.encodeString(email);
        number = Utils.encodeString(number);
        question = Utils.encodeString(question);

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_LOGIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            // The tracker number is included only when it is non-empty after encoding. All other
            // fields are always sent, even if empty.
            writer.write("a=question-support" + "&clientName=" + name + "&clientEmail=" + email + "&clientPhone=" + clientPhone + ((number != null && number.length() > 0) ? "&trackerNumber=" + number : "") + "&question=" + question);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                return true;
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Loads the current user's profile into Account. All five Account fields are cleared first,
     * and then each one is set only when the answer has it with a value Utils.isNotNull accepts,
     * so a field missing from the answer ends up null.
     */
    public static boolean updateMyInfo() throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        JSONObject result = null;
        try {
            urlConnection = openConnection(URL_MY_INFO);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                try {
                    // The clearing happens after the body has parsed as JSON. A body that is not a
                    // JSON object returns false and leaves the previous Account values in place.
                    result = new JSONObject(jsonString);
                    Account.setLogin(null);
                    Account.setDisplayName(null);
                    Account.setEmail(null);
                    Account.setPhone(null);
                    Account.setPhoto(null);
                    if (result.has("login") && Utils.isNotNull(result.getString("login")))
                        Account.setLogin(result.getString("login"));
                    if (result.has("userName") && Utils.isNotNull(result.getString("userName")))
                        Account.setDisplayName(result.getString("userName"));
                    if (result.has("contactEmail") && Utils.isNotNull(result.getString("contactEmail")))
                        Account.setEmail(result.getString("contactEmail"));
                    if (result.has("contactPhone") && Utils.isNotNull(result.getString("contactPhone")))
                        Account.setPhone(result.getString("contactPhone"));
                    if (result.has("userPhoto") && Utils.isNotNull(result.getString("userPhoto")))
                        Account.setPhoto(result.getString("userPhoto"));
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Registers a tracker by its phone number and returns the answer body with its lines joined
     * without separators.
     */
    public static String addTrackerByPhone(String phone) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_NEW_TRACKER);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=addTrackerByPhoneNumber" + "&phoneNumber=" + URLEncoder.encode(phone, "UTF-8"));
            writer.flush();
            writer.close();
            // The status code is read but not checked. For an error status, getInputStream below
            // throws an IOException, and that path maps the code through getException(IOException,
            // ...).
            urlConnection.getResponseCode();
            InputStream input = urlConnection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(input);
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String string;
            string = reader.readLine();
            while (string != null) {
                out.append(string);
                string = reader.readLine();
            }
            return out.toString();
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Deletes a vehicle by id and returns the first Boolean of the answer. Any non-200 status
     * returns false directly, without getException, so neither the 401 exception nor the 403
     * broadcast happens here.
     */
    public static boolean deleteVehicle(int id) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_VEHICLES_DEL);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=delete" + "&Id=" + id);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                return new Gson().fromJson(streamReader, Boolean[].class)[0];
            } else {
                return false;
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Loads recent commands for one vehicle. The answer is a JSON array whose first element holds
     * a "commands" array, and each entry is parsed as a Command with AppSettings' Gson.
     */
    public static List<Command> getLastVehicleCommands(int idVehicle) throws ApiException, UnauthorizedException {
        List<Command> commands = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_LAST_VEHICLE_COMMANDS + "vehicleIds=" + idVehicle);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStream input = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(input);
                StringBuilder out = new StringBuilder();
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String string;
                string = reader.readLine();
                while (string != null) {
                    out.append(string);
                    string = reader.readLine();
                }
                JsonArray array = new JsonParser().parse(out.toString()).getAsJsonArray();
                JsonObject object;
                // Only the first vehicle entry is read; with the single id in the query, that is
                // the requested vehicle.
                object = array.get(0).getAsJsonObject();
                JsonArray commandsArray = object.getAsJsonArray("commands");
                // Stays null when "commands" is missing or empty, so callers must handle null
                // rather than an empty list.
                if (commandsArray != null && commandsArray.size() > 0) {
                    commands = new ArrayList<Command>(commandsArray.size());
                    for (int i = 0; i < commandsArray.size(); i++) {
                        commands.add(AppSettings.getGson().fromJson(commandsArray.get(i).getAsJsonObject(), Command.class));
                    }
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return commands;
    }

    /**
     * Loads the command types a vehicle supports. They are keyed by type id in a LinkedHashMap,
     * which keeps the server's order. A repeated id keeps the last entry, and an empty answer
     * gives null.
     */
    public static Map<String, Command.Type> getAvailableVehicleCommands(int idVehicle) throws ApiException, UnauthorizedException {
        Map<String, Command.Type> commandTypes = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_AVAILABLE_VEHICLE_COMMANDS + "vehicleId=" + idVehicle);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                Type type = new TypeToken<List<Command.Type>>() {
                }.getType();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                List<Command.Type> types = AppSettings.getGson().fromJson(streamReader, type);
                if (types != null && types.size() > 0) {
                    commandTypes = new LinkedHashMap<>();
                    for (Command.Type t : types) {
                        commandTypes.put(t.getId(), t);
                    }
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return commandTypes;
    }

    /**
     * Creates every connection in this class except isActiveLink's, with the same settings.
     * Redirects are not followed, so a redirect arrives as its own status code and goes through
     * getException like any other non-200. The device language is sent in two headers, and the
     * XMLHttpRequest marker marks the request as an AJAX call.
     */
    private static HttpURLConnection openConnection(String url) throws IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.addRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
        urlConnection.addRequestProperty("Preferred-Language", Locale.getDefault().getLanguage());
        urlConnection.addRequestProperty("X-Requested-With", "XMLHttpRequest");

        // Both timeouts are in milliseconds: 120000 is two minutes to connect and two more for
        // each read.
        urlConnection.setConnectTimeout(120000);
        urlConnection.setReadTimeout(120000);
        return urlConnection;
    }

    /**
     * Variant that casts to HttpsURLConnection, so it only works for https URLs, with one-minute
     * connect and read timeouts.
     */
    private static HttpsURLConnection openConnectionSSL(String url) throws IOException {
        URL requestUrl = new URL(url);
        HttpsURLConnection urlConnection = (HttpsURLConnection) requestUrl.openConnection();
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.addRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
        urlConnection.addRequestProperty("Preferred-Language", Locale.getDefault().getLanguage());
        urlConnection.addRequestProperty("X-Requested-With", "XMLHttpRequest");

        urlConnection.setConnectTimeout(60000);
        urlConnection.setReadTimeout(60000);

        return urlConnection;
    }

    /**
     * Shortcut for status-only mapping, with no response body.
     */
    private static ApiException getException(int responseCode) throws UnauthorizedException {
        return getException(responseCode, null);
    }

    /**
     * Maps a status code to the exception a caller should throw. 500 gives the server-error
     * message. 401 throws UnauthorizedException instead of returning. 403 first sends the
     * not_enough_rights broadcast, then returns an ApiException. Unknown codes give the
     * not-connected message.
     */
    private static ApiException getException(int responseCode, String bodyRequest) throws UnauthorizedException {
        if (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode) {
            return new ApiException(new Exception("Response code " + responseCode), R.string.message_internal_server_error, responseCode);
        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
            throw new UnauthorizedException();
        } else if (HttpURLConnection.HTTP_FORBIDDEN == responseCode) {
            Intent intent = new Intent();
            intent.setAction("ru.pelrano.NikaMonitoring.not_enough_rights");
            NikaApplication.getInstance().sendBroadcast(intent);
            return new ApiException(new Exception("Response code " + responseCode), R.string.message_internal_server_error, responseCode);
        } else if (HttpURLConnection.HTTP_OK == responseCode) {
            if (bodyRequest.equalsIgnoreCase("InsufficientRights")) {
                return new ApiException(new Exception("Response code " + responseCode), R.string.message_insufficient_rights, responseCode);
            } else if (bodyRequest.equalsIgnoreCase("WrongDeviceID")) {
                return new ApiException(new Exception("Response code " + responseCode), R.string.message_wrong_device_id, responseCode);
            } else if (bodyRequest.equalsIgnoreCase("DeviceIDAlreadyExists")) {
                return new ApiException(new Exception("Response code " + responseCode), R.string.message_device_id_already_exists, responseCode);
            } else if (bodyRequest.equalsIgnoreCase("add_tracker_is_not_allowed")) {
                return new ApiException(new Exception("Response code " + responseCode), R.string.message_tracker_insufficient_billing_services, responseCode);
            }
            return null;
        } else {
            return new ApiException(new Exception("Response code " + responseCode), R.string.message_not_connected, responseCode);
        }
    }

    /**
     * Maps an I/O failure to an ApiException. When the exact class is ApiException or
     * SecurityException, the exception is returned as is, which is how status errors thrown inside
     * a try pass through the catch blocks unchanged. Subclasses of either do not match and are
     * wrapped again below.
     */
    private static ApiException getException(IOException e, HttpURLConnection urlConnection) throws UnauthorizedException {
        int responseCode = 0;
        if (e.getClass().equals(ApiException.class) || (e.getClass().equals(ru.pelrano.NikaMonitoring.controller.exception.SecurityException.class))) {
            return (ApiException) e;
        } else if (e.getClass().equals(UnknownHostException.class) || e.getClass().equals(SocketTimeoutException.class)) {
            return new ApiException(e, R.string.message_not_connected);
        } else {
            try {
                // A status may still be readable after a failed read. When it is not,
                // isSessionAlive makes a fresh request: a false answer is treated as 401, and a
                // failing check means no connection.
                responseCode = urlConnection.getResponseCode();
            } catch (IOException e1) {
                try {
                    if (!isSessionAlive()) {
                        responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
                    }
                } catch (IOException e2) {
                    return new ApiException(e, R.string.message_not_connected);
                }
            }
            // responseCode starts at 0, so a live session with no readable status ends in the
            // not-connected branch.
            if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                return new ApiException(e, R.string.message_not_authorized);
            } else if (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode) {
                return new ApiException(e, R.string.message_internal_server_error);
            } else {
                return new ApiException(e, R.string.message_not_connected);
            }
        }
    }

    /**
     * Posts a=isalive to the map endpoint and returns the first Boolean of the JSON array answer.
     * A non-200 status gives false. I/O errors propagate, which getException(IOException, ...)
     * relies on to tell that the network is unreachable.
     */
    public static boolean isSessionAlive() throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_MAP);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());

            //тело запроса
            writer.write("a=isalive");
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                Gson gson = new Gson();
                Boolean[] result = gson.fromJson(streamReader, Boolean[].class);
                boolean isValid = result[0];
                return isValid;
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Sends a command of the given type to one target. It returns null for a null id or type
     * without making a request. The answer is parsed as a Command.
     */
    public static Command postCommand(Integer id, String type) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        if (id == null || type == null) {
            return null;
        }
        try {
            urlConnection = openConnection(URL_COMMANDS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            // The command is a small JSON object built by concatenation and then URL-encoded. Id 7
            // and type "Stop" give {"targetID":7,"type":"Stop"}.
            String command = "{\"targetID\":" + id + ",\"type\":\"" + type + "\"}";
            writer.write("command=" + URLEncoder.encode(command, "UTF-8"));
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
                return AppSettings.getGson().fromJson(jsonString, Command.class);
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Cancels a pending command by its id. On 200 the given Command object itself is returned, and
     * a null command returns null with no request.
     */
    public static Command deleteCommand(Command command) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        if (command == null) {
            return null;
        }
        try {
            urlConnection = openConnection(DELETE_COMMAND);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=cancel&id=" + URLEncoder.encode(String.valueOf(command.id), "UTF-8"));
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                boolean result[] = new Gson().fromJson(streamReader, boolean[].class);
                return command;
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Proposes friendship to a phone number. A 10-digit number gets a leading "7", so "0123456789"
     * becomes "70123456789"; other lengths are sent unchanged.
     */
    public static String askPersonAccess(String no, String message) throws ApiException, UnauthorizedException {
        if (no.length() == 10) no = "7" + no;
        HttpURLConnection urlConnection = null;
        try {
            String access = "a=propose-friendship&msisdn=" + no;
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            if (message != null) {
                access += "&msisdnName=" + URLEncoder.encode(String.valueOf(message), "UTF-8");
            }

            //тело запроса
            writer.write(access);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                Gson gson = new Gson();
                String[] result = gson.fromJson(streamReader, String[].class);
                for (int i = 0; i < result.length; i++) {

                }
                // A non-null first string of the answer is returned. Otherwise the 200 path goes
                // to getException with an empty body.
                if (result[0] != null) {
                    return result[0];
                }
                throw getException(responseCode, "");
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Changes the status of several messages in one request. It is static synchronized, so it
     * shares the class lock with sendWrongAppId and never runs at the same time as it. An empty id
     * array or a null status returns an empty array without a request.
     */
    public static synchronized int[] updateMessagesStatus(int[] id, String newStatus) throws ApiException, UnauthorizedException {
        if (id.length == 0 || newStatus == null) {
            return new int[0];
        }
        HttpURLConnection urlConnection = null;
        int[] idUpdateMessages = null;
        // The ids are written as a JSON array, so {1, 2, 3} is sent as "[1,2,3]" without URL
        // encoding.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < id.length; i++) {
            jsonArray.put(id[i]);
        }
        try {
            urlConnection = openConnection(URL_MESSAGES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            String command = "a=update-messages-status&status=" + newStatus;
            command += "&messageIds=" + jsonArray.toString();
            writer.write(command);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                try {
                    // The answer's "items" array lists the ids the server updated. If the answer
                    // does not have that shape, the input array itself is returned, as if every id
                    // had been updated.
                    JSONArray jsonArr = new JSONObject(jsonString).getJSONArray("items");
                    idUpdateMessages = new Gson().fromJson(jsonArr.toString(), int[].class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return id;
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return idUpdateMessages;
    }

    /**
     * Reports that a message reached the wrong app id. It holds the same class lock as
     * updateMessagesStatus, and wrongId is sent unencoded.
     */
    public static synchronized void sendWrongAppId(int id, String wrongId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_MESSAGES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            String command = "a=wrong-message-destination&messageId=" + id;
            command += "&wrongAppId=" + wrongId;
            writer.write(command);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Grants vehicle access to a phone number. typeActive 2 sends the plain grant. typeActive 1
     * also sends requestMessageId and allowed, which answer a pending request. A 10-digit number
     * gets the same "7" prefix as in askPersonAccess.
     */
    public static String addAccess(String no, String message, int vehicleID, int msgId, boolean allowed, int typeActive) throws ApiException, UnauthorizedException {
        if (no.length() == 10) no = "7" + no;
        HttpURLConnection urlConnection = null;
        try {
            String access = "";
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());

            // Any other typeActive leaves the action empty, so the body holds at most the
            // msisdnName field.
            if (typeActive == 2) {
                access = "a=set-msisdn-access-to-vehicle&msisdn=" + URLEncoder.encode(String.valueOf(no), "UTF-8") + "&right=VehicleAccess&vehicleId=" + vehicleID;
            } else if (typeActive == 1) {
                access = "a=set-msisdn-access-to-vehicle&msisdn=" + URLEncoder.encode(String.valueOf(no), "UTF-8") +
                        "&right=VehicleAccess&vehicleId=" + vehicleID + "&requestMessageId=" + msgId + "&allowed=" + allowed;
            }
            if (message != null) {
                access += "&msisdnName=" + URLEncoder.encode(String.valueOf(message), "UTF-8");
            }
            //тело запроса
            writer.write(access);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {

                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                String[] result = AppSettings.getGson().fromJson(streamReader, String[].class);
                CookieController.getInstance().writeCookies();
                // Returns the first string of the answer. Cookies were written just before, on
                // this 200 path only.
                return result[0];
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Same grant as addAccess with typeActive 2: VehicleAccess on one vehicle for a phone number,
     * with an optional display name.
     */
    public static String addAccessFriends(String no, String message, int vehicleID) throws ApiException, UnauthorizedException {
        if (no.length() == 10) no = "7" + no;
        HttpURLConnection urlConnection = null;
        try {
            String access = "";
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            access = "a=set-msisdn-access-to-vehicle&msisdn=" + URLEncoder.encode(String.valueOf(no), "UTF-8") + "&right=VehicleAccess&vehicleId=" + vehicleID;
            if (message != null) {
                access += "&msisdnName=" + URLEncoder.encode(String.valueOf(message), "UTF-8");
            }

            //тело запроса
            writer.write(access);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {

                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                String[] result = AppSettings.getGson().fromJson(streamReader, String[].class);
                CookieController.getInstance().writeCookies();
                return result[0];
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Removes the VehicleAccess right of one operator on one vehicle. Only failures are reported,
     * by exception.
     */
    public static void deleteAccess(int receiverID, int vehicleID) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            String deleteAccess = "a=delete-access-to-vehicle&operatorId=" + receiverID + "&right=VehicleAccess&" + "vehicleId=" + URLEncoder.encode(String.valueOf(vehicleID), "UTF-8");
            writer.write(deleteAccess);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Updates the app id and push registration id stored for this client. Each is sent only when
     * non-null, both URL-encoded, unlike in signIn.
     */
    public static void updateGcmId(String appId, String gcmRegistrationId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_LOGIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            String command = "a=UpdateClientRegistration";
            if (appId != null) {
                command += "&appId=" + URLEncoder.encode(appId, "UTF-8");
            }
            if (gcmRegistrationId != null) {
                command += "&gcmRegistrationId=" + URLEncoder.encode(gcmRegistrationId, "UTF-8");
            }
            writer.write(command);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Loads the geozones. The answer must hold an object "geoZones" whose member values are zone
     * objects; each one is parsed as a Geozone, in the order JSONObject iterates its keys.
     */
    public static List<Geozone> getGeozones() throws ApiException, UnauthorizedException {
        List<Geozone> geozones = null;
        HttpURLConnection urlConnection = null;
        try {
            // The current time in milliseconds is sent as dateTime, so no two request URLs are the
            // same.
            urlConnection = openConnection(URL_GEOZONE + "?includeIgnored=false&dateTime=" + System.currentTimeMillis());
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    jsonObject = jsonObject.getJSONObject("geoZones");
                    geozones = new ArrayList<Geozone>();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Geozone geozone = new Gson().fromJson(jsonObject.getJSONObject(key).toString(), Geozone.class);
                        geozones.add(geozone);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return geozones;
    }

    /**
     * Creates a geozone from the given JSON and returns the answer's "result" string. The JSON
     * text goes into the form unencoded. A malformed answer gives null.
     */
    public static String addGeozone(JSONObject jsonObject) throws ApiException, UnauthorizedException {
        String geozoneName = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GEOZONE);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("zone=" + jsonObject.toString());
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                CookieController.getInstance().writeCookies();
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                JSONObject object = new JSONObject(jsonString);
                geozoneName = object.getString("result");
            } else {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return geozoneName;
    }

    /**
     * Deletes a geozone by id. A 403 ends the method quietly, with no exception and no broadcast.
     */
    public static void deleteGeozone(int geozoneId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GEOZONE);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write("a=remove" + "&id=" + geozoneId);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else if (HttpURLConnection.HTTP_FORBIDDEN != responseCode) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            throw getException(e, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * The "\A" delimiter matches only at the start of input, so the first token is the whole
     * stream. An empty stream gives "". Scanner here decodes with the platform default charset.
     */
    private static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Checks only the device's active network; a null NetworkInfo (no network) gives false.
     */
    private static boolean isThereInternetConnection(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Fetches a vehicle's movement history as raw text. The options object and interval are fixed;
     * only the id and the trimmed date bounds change. Any non-200 status or I/O error gives null.
     */
    public static String getHistoryMovingVehicle(String vehicleId, String dateFrom, String dateTo) throws UnauthorizedException {
        String idParam = null;
        String dateFromParam = null;
        String dateToParam = null;
        String optionsParam = null;
        String intervalParam = null;
        try {
            idParam = "&id=" + URLEncoder.encode(vehicleId, "UTF-8");
            dateFromParam = "&dateFrom=" + URLEncoder.encode(dateFrom.trim(), "UTF-8");
            dateToParam = "&dateTo=" + URLEncoder.encode(dateTo.trim(), "UTF-8");
            optionsParam = "&options=" + URLEncoder.encode("{noDataPeriod:\"PT30M\", positionAccuracy:50, filter:false, \nmaxPointsCount:1000, maxGeoPointsCount:2000, includeAddresses:true, includeGeo: true, includeSpeed: true}", "UTF-8");
            intervalParam = "&interval=" + URLEncoder.encode("5", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String query = "?a=history" + idParam + dateFromParam + dateToParam + optionsParam + intervalParam;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_HISTORY_VEHICLE + query);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                String jsonString = convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
                return jsonString;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Fetches the same history as getHistoryMovingVehicle and parses it into
     * HistorySensorMovingVehicle. The body is first parsed by JSONObject, which rejects a
     * non-object answer before Gson sees it.
     */
    public static HistorySensorMovingVehicle getHistoryMovingVehicle2(String vehicleId, String dateFrom, String dateTo) throws UnauthorizedException, ApiException {
        String idParam = null;
        String dateFromParam = null;
        String dateToParam = null;
        String optionsParam = null;
        String intervalParam = null;
        try {
            idParam = "&id=" + URLEncoder.encode(vehicleId, "UTF-8");
            dateFromParam = "&dateFrom=" + URLEncoder.encode(dateFrom.trim(), "UTF-8");
            dateToParam = "&dateTo=" + URLEncoder.encode(dateTo.trim(), "UTF-8");
            optionsParam = "&options=" + URLEncoder.encode("{noDataPeriod:\"PT30M\", positionAccuracy:50, filter:false, \nmaxPointsCount:1000, maxGeoPointsCount:2000, includeAddresses:true, includeGeo: true, includeSpeed: true}", "UTF-8");
            intervalParam = "&interval=" + URLEncoder.encode("5", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String query = "?a=history" + idParam + dateFromParam + dateToParam + optionsParam + intervalParam;
        String jsonString = "";
        HistorySensorMovingVehicle history = null;
        int responseCode = 0;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_HISTORY_VEHICLE + query);
            responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                jsonString = convertStreamToString(urlConnection.getInputStream());
                if (jsonString != null) {
                    JSONObject object = new JSONObject(jsonString);
                    history = AppSettings.getGson().fromJson(object.toString(), HistorySensorMovingVehicle.class);
                }
                return history;
            } else if (HttpURLConnection.HTTP_FORBIDDEN == responseCode) {
                throw getException(responseCode, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw getException(responseCode, jsonString);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Same as getHistoryMovingVehicle2, but the action is historyJSON.
     */
    public static HistorySensorMovingVehicle getHistoryMovingVehicle3(String vehicleId, String dateFrom, String dateTo) throws UnauthorizedException, ApiException {
        String idParam = null;
        String dateFromParam = null;
        String dateToParam = null;
        String optionsParam = null;
        String intervalParam = null;
        try {
            idParam = "&id=" + URLEncoder.encode(vehicleId, "UTF-8");
            dateFromParam = "&dateFrom=" + URLEncoder.encode(dateFrom.trim(), "UTF-8");
            dateToParam = "&dateTo=" + URLEncoder.encode(dateTo.trim(), "UTF-8");
            optionsParam = "&options=" + URLEncoder.encode("{noDataPeriod:\"PT30M\", positionAccuracy:50, filter:false, \nmaxPointsCount:1000, maxGeoPointsCount:2000, includeAddresses:true, includeGeo: true, includeSpeed: true}", "UTF-8");
            intervalParam = "&interval=" + URLEncoder.encode("5", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String query = "?a=historyJSON" + idParam + dateFromParam + dateToParam + optionsParam + intervalParam;
        String jsonString = "";
        HistorySensorMovingVehicle history = null;
        int responseCode = 0;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_HISTORY_VEHICLE + query);
            responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                jsonString = convertStreamToString(urlConnection.getInputStream());
                if (jsonString != null) {
                    JSONObject object = new JSONObject(jsonString);
                    history = AppSettings.getGson().fromJson(object.toString(), HistorySensorMovingVehicle.class);
                }
                return history;
            } else if (HttpURLConnection.HTTP_FORBIDDEN == responseCode) {
                throw getException(responseCode, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw getException(responseCode, jsonString);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Asks the map endpoint for arrival data of vehicles toward a point and returns the body text,
     * with '\n' after each line. A non-200 status gives "" without an exception.
     */
    public static String getListVehiclesSpeedDistanceToPoint(double latitude, double longitude, int language, int[] vehicleIds, String mapGuid) throws ApiException, UnauthorizedException {
        String lat = "&lat=" + latitude;
        String lng = "&lng=" + longitude;
        String lang = "&language=" + language;
        String query = "?a=getarrivaltimestopoint" + lat + lng;
        // language is sent only when positive, so 0 or a negative value leaves the server default.
        if (language > 0) {
            query += lang;
        }
        // The ids are joined into a JSON-style list: {3, 5, 8} gives "&vehicleIds=[3,5,8]" and an
        // empty array gives "[]". mapGuid is appended unencoded when non-null.
        if (vehicleIds != null) {
            String ids = "&vehicleIds=[";
            for (int i = 0; i < vehicleIds.length; i++) {
                if (i < vehicleIds.length - 1) {
                    ids += String.valueOf(vehicleIds[i]) + ",";
                } else {
                    ids += String.valueOf(vehicleIds[i]);
                }
            }
            query += ids + "]";
        }
        if (mapGuid != null) {
            query += "&mapGuid=" + mapGuid;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_MAP + query);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStreamReader inputStream = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(inputStream);
                StringBuilder out = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                    out.append('\n');
                }
                String result = out.toString();
                CookieController.getInstance().writeCookies();
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw getException(e, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return "";
    }

    /**
     * GETs the tracking schedule for an id of the given id type and returns the raw body. A
     * non-200 status or an I/O error gives null.
     */
    public static String getShedulerInterrogate(String id, String idType) throws UnauthorizedException {
        String result = null;
        String idTypeParam = null;
        String idParam;
        try {
            idTypeParam = "&idType=" + URLEncoder.encode(idType.trim(), "UTF-8");
            idParam = "&id=" + URLEncoder.encode(id.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            idParam = null;
        }
        String query = "?a=get-mlp-tracking-schedule" + idTypeParam + idParam;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_HISTORY_VEHICLE + query);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                result = convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Saves a tracking schedule. Every field is always sent, with an empty value when its argument
     * is null. id, idType and the scheduler's toString() are URL-encoded, but schedule is only
     * trimmed.
     */
    public static String saveShedulerTracking(String id, String idType, ShedulerWhereVehicleFragment.TypeScheduler scheduler, String schedule) throws UnauthorizedException {
        String idParam = "&id=";
        String idTypeParam = "&idType=";
        String typeParam = "&type=";
        String scheduleParam = "&schedule=";
        try {
            if (id != null) {
                idParam = "&id=" + URLEncoder.encode(id.trim(), "UTF-8");
            }
            if (idType != null) {
                idTypeParam = "&idType=" + URLEncoder.encode(idType.trim(), "UTF-8");
            }
            if (scheduler != null) {
                typeParam = "&type=" + URLEncoder.encode(scheduler.toString().trim(), "UTF-8");
            }
            if (schedule != null) {
                scheduleParam = "&schedule=" + schedule.trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
            scheduleParam = null;
        }
        String command = "a=save-mlp-tracking-schedule" + idParam + idTypeParam + typeParam + scheduleParam;
        String result = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_HISTORY_VEHICLE);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(command);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                result = convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Creates a vehicle group with a trimmed, encoded name (empty when null) and returns the body.
     * A non-200 status or an I/O error gives null.
     */
    public static String createNewGroupOfVehicles(String name) throws ApiException, UnauthorizedException {
        String command = "a=create";
        try {
            if (name != null) {
                command = "a=create&name=" + URLEncoder.encode(name.trim(), "UTF-8");
            } else {
                command = "a=create" + "&name=";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GROUPS_OPERATION);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(command);
            writer.flush();
            writer.close();
            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                result = convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Deletes a group. For codes other than 200 and 403, the ApiException from getException is an
     * IOException, so the catch below prints it and the method returns null, as it also does for
     * 403.
     */
    public static String deleteGroupOfVehicles(String groupId) throws ApiException, UnauthorizedException {
        String command = "a=remove";
        try {
            if (groupId != null) {
                command = "a=remove&id=" + URLEncoder.encode(groupId.trim(), "UTF-8");
            } else {
                command = "a=remove" + "&id=";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GROUPS_OPERATION);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(command);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                result = convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
            } else if (HttpURLConnection.HTTP_FORBIDDEN != responseCode) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends an updated group string, trimmed and URL-encoded, and returns the body. Failures end
     * in null, as in deleteGroupOfVehicles.
     */
    public static String updateGroupOfVehicles(String group) throws ApiException, UnauthorizedException {
        String command = "a=update";
        try {
            if (group != null) {
                command = "a=update&group=" + URLEncoder.encode(group.trim(), "UTF-8");
            } else {
                command = "a=update" + "&group=";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GROUPS_OPERATION);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(command);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                result = convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
            } else if (HttpURLConnection.HTTP_FORBIDDEN != responseCode) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Adds a vehicle to a group and always returns the vehicleId argument as passed. The catch of
     * Throwable swallows every failure, including status errors, so a caller cannot tell success
     * from failure by the result.
     */
    public static String addVehicleToGroupOfVehicles(String vehicleId, String groupId) throws ApiException, UnauthorizedException {
        String command = "a=add-vehicle";
        try {
            command = vehicleId != null ? "a=add-vehicle&vehicleId=" + URLEncoder.encode(vehicleId.trim(), "UTF-8") : "a=add-vehicle" + "&vehicleId=";
            command = groupId != null ? command + "&groupId=" + URLEncoder.encode(groupId.trim(), "UTF-8") : command + "&groupId=";
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GROUPS_OPERATION);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(command);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
            } else if (HttpURLConnection.HTTP_FORBIDDEN != responseCode) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure is ignored, the vehicle id is returned anyway
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return vehicleId;
    }

    /**
     * Removes a vehicle from a group. Like addVehicleToGroupOfVehicles, it returns the vehicleId
     * argument whatever happens.
     */
    public static String removeVehicleFromGroupOfVehicles(String vehicleId, String groupId) throws ApiException, UnauthorizedException {
        String command = "a=remove-vehicle";
        try {
            command = vehicleId != null ? "a=remove-vehicle&vehicleId=" + URLEncoder.encode(vehicleId.trim(), "UTF-8") : "a=remove-vehicle" + "&vehicleId=";
            command = groupId != null ? command + "&groupId=" + URLEncoder.encode(groupId.trim(), "UTF-8") : command + "&groupId=";
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GROUPS_OPERATION);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(command);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                convertStreamToString(urlConnection.getInputStream());
                CookieController.getInstance().writeCookies();
            } else if (HttpURLConnection.HTTP_FORBIDDEN != responseCode) {
                throw getException(responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure is ignored, the vehicle id is returned anyway
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return vehicleId;
    }

    /**
     * Requests a page of notification messages. Every filter field is always sent, empty when its
     * argument is null, and the answer is parsed into MessagesNotificationAnswer. A non-200 status
     * or any failure gives null.
     */
    public static MessagesNotificationAnswer getMessages(String lastMessageId, String from, String to, String page, String recordsPerPage, int[] vehicleIds) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            String command;
            if (lastMessageId != null) {
                command = "a=get-messages&lastMessageId=" + URLEncoder.encode(lastMessageId.trim(), "UTF-8");
            } else {
                command = "a=get-messages&lastMessageId=";
            }
            if (from != null) {
                command += "&from=" + URLEncoder.encode(from.trim(), "UTF-8");
            } else {
                command += "&from=";
            }
            if (to != null) {
                command += "&to=" + URLEncoder.encode(to.trim(), "UTF-8");
            } else {
                command += "&to=";
            }
            if (page != null) {
                command += "&page=" + URLEncoder.encode(page.trim(), "UTF-8");
            } else {
                command += "&page=";
            }
            if (recordsPerPage != null) {
                command += "&recordsPerPage=" + URLEncoder.encode(recordsPerPage.trim(), "UTF-8");
            } else {
                command += "&recordsPerPage=";
            }
            // Brackets and commas are encoded piece by piece, so {3, 5} becomes "%5B3%2C5%5D". A
            // null or empty array sends an empty vehicleIds.
            if (vehicleIds != null && vehicleIds.length > 0) {
                String ids = "&vehicleIds=" + URLEncoder.encode("[", "UTF-8");
                for (int i = 0; i < vehicleIds.length; i++) {
                    if (i < vehicleIds.length - 1) {
                        ids += URLEncoder.encode(String.valueOf(vehicleIds[i]), "UTF-8") + URLEncoder.encode(",", "UTF-8");
                    } else if (i == vehicleIds.length - 1) {
                        ids += URLEncoder.encode(String.valueOf(vehicleIds[i]), "UTF-8") + URLEncoder.encode("]", "UTF-8");
                    }
                }
                command += ids;
            } else {
                command += "&vehicleIds=";
            }
            urlConnection = openConnection(URL_MESSAGES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(command);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
                return AppSettings.getGson().fromJson(streamReader, MessagesNotificationAnswer.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure gives no messages
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Downloads a thumbnail for an object at a log time and decodes it into a Bitmap. All four
     * arguments must be non-null and non-empty, otherwise null is returned without a request. They
     * are placed into the query unencoded.
     */
    public static Bitmap getPictureVehicles(String logTime, String objectId, String width, String height) throws ApiException, UnauthorizedException {
        String logTimeParam = "&logTime=" + logTime;
        String objectIdParam = "&objectId=" + objectId;
        String widthParam = "&width=" + width;
        String heightParam = "&height=" + height;
        if (logTime != null && !logTime.equals("") && objectId != null && !objectId.equals("") && width != null && !width.equals("") && height != null && !height.equals("")) {
            String query = "?a=getthumbnail" + logTimeParam + objectIdParam + widthParam + heightParam;
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = openConnection(URL_PICTURE_VEHICLE_INFO_WINDOW + query);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                final int responseCode = urlConnection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    InputStream input = urlConnection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(input));
                    // The image is also written as a full-quality JPEG named test.jpg at the root
                    // of external storage and added to the MediaStore, but only when that file
                    // does not exist yet. So only the first thumbnail is saved.
                    File directory = Environment.getExternalStorageDirectory();
                    File file = new File(directory.getAbsolutePath(), "test.jpg");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            OutputStream stream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                            stream.close();
                            MediaStore.Images.Media.insertImage(NikaApplication.getInstance().getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    input.close();
                    return bitmap;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * Checks the session against a fixed URL that does not follow APP_URL. It sends the stored
     * cookies itself and returns the first Boolean of the answer.
     */
    public static boolean isActiveLink() throws ApiException, UnauthorizedException {
        Boolean isActive = false;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL("https://monitoring.example/WebMap/map.aspx?a=isalive").openConnection();
            // This sets a JVM-wide system property, so it changes keep-alive behavior for every
            // later HTTP connection in the process, not just this one.
            System.setProperty("http.keepAlive", "false");
            urlConnection.addRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            urlConnection.addRequestProperty("Preferred-Language", Locale.getDefault().getLanguage());
            urlConnection.setRequestProperty("Cookie", CookieController.getInstance().readCookiesLikeStringFormat());
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(60);
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.connect();
            final int responseCode = urlConnection.getResponseCode();
            // The ApiException raised here is caught by the outer catch, so a non-200 status
            // simply gives false.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw getException(responseCode);
            }
            String jsonString = convertStreamToString(urlConnection.getInputStream());
            try {
                List<Boolean> result = new Gson().fromJson(jsonString, new TypeToken<List<Boolean>>() {
                }.getType());
                if (result != null && result.size() > 0) {
                    isActive = result.get(0);
                }
            } catch (Exception e) {
                // an unreadable answer leaves the link inactive
            }
            return isActive;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return isActive;
    }

    /**
     * Reports whether the device has a connected network and the fixed server URL answers 200. A
     * non-200 status other than 401 ends as an IOException and gives false. A 401 throws
     * UnauthorizedException, which this method declares.
     */
    public static boolean isConnected(Context context) throws UnauthorizedException {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        boolean connected = false;
        if (netInfo != null && netInfo.isConnected()) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = openConnection("https://monitoring.example/WebMap/map.aspx?a=isalive");
                urlConnection.addRequestProperty("User-Agent", "test");
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setConnectTimeout(60);
                urlConnection.connect();
                final int responseCode = urlConnection.getResponseCode();
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw getException(responseCode);
                }
                connected = true;
            } catch (IOException e) {
                // the server is not reachable
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return connected;
    }

    /**
     * Returns the raw address text for string coordinates. It is the only method that reads
     * APP_URL at call time, so it follows later changes to APP_URL. Null or empty coordinates, a
     * non-200 status and I/O errors all give null.
     */
    public static String getAddress(String lat, String lng, String mapGuid) throws ApiException, UnauthorizedException {
        if (lat == null || lat.equals("") || lng == null || lng.equals("")) {
            return null;
        }
        String path = "/address.aspx" + "?lat=" + lat + "&lng=" + lng + ((mapGuid != null && !mapGuid.equals("")) ? "&mapGuid=" + mapGuid : "");
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(APP_URL + path);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != responseCode) {
                throw getException(responseCode);
            }
            return convertStreamToString(urlConnection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Lists accesses to a vehicle as AccessesVehicle objects. Every Exception, including the
     * ApiException from a non-200 status, is printed and the method returns null.
     */
    public static List<AccessesVehicle> getAccessesToVehicle_Rights(String vehicleId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN + "?a=get-accesses-to-vehicle&vehicleId=" + vehicleId);
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != responseCode) {
                throw getException(responseCode);
            }
            CookieController.getInstance().writeCookies();
            InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
            Type type = new TypeToken<List<AccessesVehicle>>() {
            }.getType();
            return AppSettings.getGson().fromJson(streamReader, type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Removes one right of an operator on a vehicle. Uri.Builder encodes each value and adds a
     * parameter only when its argument is non-null. The result is "False" by default, "Forbidden"
     * for 403, and the right argument itself on 200.
     */
    public static String deleteAccessToVehicle(String operatorId, String vehicleId, String right, String requestMessageId) throws UnauthorizedException {
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("a", "delete-access-to-vehicle");
        HttpURLConnection urlConnection = null;
        String result = null;
        try {
            result = "False";
            if (operatorId != null) {
                builder.appendQueryParameter("operatorId", operatorId.trim());
            }
            if (vehicleId != null) {
                builder.appendQueryParameter("vehicleId", vehicleId.trim());
            }
            if (right != null) {
                builder.appendQueryParameter("right", right.trim());
            }
            if (requestMessageId != null) {
                builder.appendQueryParameter("requestMessageId", requestMessageId.trim());
            }
            String query = builder.build().getEncodedQuery();
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(query);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // The result is set before getException runs. The exception it throws is caught
                // below, so "Forbidden" is what the caller receives.
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    result = "Forbidden";
                }
                throw getException(responseCode);
            }
            result = right;
            convertStreamToString(urlConnection.getInputStream());
            CookieController.getInstance().writeCookies();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure returns the current result
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Grants or denies a right through set-access-to-vehicle. Parameters and results follow
     * deleteAccessToVehicle, with the added allowed field. On 200 it returns right, for example
     * "VehicleAccess".
     */
    public static String setAccessToVehicle(String operatorId, String vehicleId, String right, String allowed, String requestMessageId) throws UnauthorizedException {
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("a", "set-access-to-vehicle");
        HttpURLConnection urlConnection = null;
        String result = null;
        try {
            result = "False";
            if (operatorId != null) {
                builder.appendQueryParameter("operatorId", operatorId.trim());
            }
            if (vehicleId != null) {
                builder.appendQueryParameter("vehicleId", vehicleId.trim());
            }
            if (right != null) {
                builder.appendQueryParameter("right", right.trim());
            }
            if (allowed != null) {
                builder.appendQueryParameter("allowed", allowed.trim());
            }
            if (requestMessageId != null) {
                builder.appendQueryParameter("requestMessageId", requestMessageId.trim());
            }
            String query = builder.build().getEncodedQuery();
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
            writer.write(query);
            writer.flush();
            writer.close();
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    result = "Forbidden";
                }
                throw getException(responseCode);
            }
            result = right;
            convertStreamToString(urlConnection.getInputStream());
            CookieController.getInstance().writeCookies();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure returns the current result
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Lists the right names an operator can be given on vehicles, by explicit GET. A non-200
     * status, an I/O error or an unparseable answer leaves the empty list created at the start,
     * because the catches below absorb each failure.
     */
    public static ArrayList<String> getAccessibleRightsOnVehicle() throws UnauthorizedException {
        ArrayList<String> rights = new ArrayList<>();
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN + "?a=get-accessible-rights-on-vehicle");
            urlConnection.setRequestMethod("GET");
            final int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != responseCode) {
                throw getException(responseCode);
            }
            String jsonString = convertStreamToString(urlConnection.getInputStream());
            try {
                rights = new Gson().fromJson(jsonString, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                // an unreadable answer keeps the previous list
            }
            CookieController.getInstance().writeCookies();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure returns the current list
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return rights;
    }
}
