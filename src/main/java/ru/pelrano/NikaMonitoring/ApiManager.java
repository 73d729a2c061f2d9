package ru.pelrano.NikaMonitoring;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.exception.IncorrectDataException;
import ru.pelrano.NikaMonitoring.exception.NetworkConnectionException;
import ru.pelrano.NikaMonitoring.exception.UnauthorizedException;
import ru.pelrano.NikaMonitoring.models.Attribute;
import ru.pelrano.NikaMonitoring.models.Cache;
import ru.pelrano.NikaMonitoring.models.Command;
import ru.pelrano.NikaMonitoring.models.Friend;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.models.LoginResult;
import ru.pelrano.NikaMonitoring.models.SensorInfo;
import ru.pelrano.NikaMonitoring.models.ServerContact;
import ru.pelrano.NikaMonitoring.models.TrackerType;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.models.VehicleGroups;
import ru.pelrano.NikaMonitoring.models.VehicleRights;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

public class ApiManager {

    public static String APP_URL;
    public static final String RECOVER_PASSWORD = "https://tracking-portal.example/about/?lang=ru&page=password_recover";

    static {
        if (NikaApplication.getInstance().isDebugServer()) {
            APP_URL = "https://tracking-portal.example/test";
        } else {
            APP_URL = "https://tracking-portal.example/WebMap";
        }
    }

    /**
     * These constants are built from APP_URL in textual order after the static block, so the
     * static block must stay above them. Moving it below would make every URL start with "null".
     */
    public static final String URL_LOGIN = APP_URL + "/login.aspx";
    public static final String URL_REGISTER = APP_URL + "/register.aspx";
    public static final String URL_LOGOUT = APP_URL + "/logout.aspx";
    public static final String URL_VEHICLES = APP_URL + "/vehicles/";
    public static final String URL_RULES = APP_URL + "/rules.aspx";
    public static final String URL_COMMANDS = APP_URL + "/services/command.aspx";
    /**
     * This ends with "?" and is POSTed with the parameters in the body, so the request URL carries
     * an empty query string.
     */
    public static final String DELETE_COMMAND = APP_URL + "/services/command.aspx?";
    public static final String URL_FRIENDS = APP_URL + "/admin/admin.aspx?a=getOperatorsList";
    public static final String URL_GROUPS = APP_URL + "/group.aspx?a=list";
    public static final String URL_MAP = APP_URL + "/map.aspx";
    public static final String URL_ATTRIBUTES = URL_VEHICLES + "attributes.aspx";
    public static final String URL_SETTINGS = APP_URL + "/services/settings.aspx";
    public static final String URL_GEOZONE = APP_URL + "/geozone.aspx";
    public static final String URL_NEW_TRACKER = APP_URL + "/objects.aspx";
    public static final String URL_ADDRESS = APP_URL + "/address.aspx";
    public static final String URL_MY_INFO = URL_LOGIN + "?a=getmyinfo";

    /**
     * URLs ending in "&" or "?" expect the caller to append "name=value" with no separator. For
     * example, URL_EDIT_TRACKER_TYPES + "vehicleId=5" gives
     * ...getTrackerTypesAllowedToAssign&vehicleId=5.
     */
    public static final String URL_EDIT_TRACKER_TYPES = APP_URL + "/objects.aspx?a=getTrackerTypesAllowedToAssign&";
    public static final String URL_TRACKER_TYPES = APP_URL + "/objects.aspx?a=getTrackerTypes";
    public static final String URL_LAST_VEHICLE_COMMANDS = APP_URL + "/vehicles/?";
    public static final String URL_AVAILABLE_VEHICLE_COMMANDS = APP_URL + "/services/command.aspx?a=types&";
    public static final String URL_VEHICLE_RIGHTS = APP_URL + "/admin/admin.aspx?a=get-operator-accesses-on-vehicles";
    public static final String URL_ADMIN = APP_URL + "/admin/admin.aspx";
    public static final String URL_MESSAGES = APP_URL + "/services/messages.aspx";

    /**
     * Logs in with a device id, or with a login and password pair. With neither supplied, it
     * returns null without contacting the server. It also returns null on HTTP 401 or on an
     * unauthorized network failure, so null means "not signed in" rather than an error.
     */
    public static LoginResult signIn(String deviceId, String login, String password, String appId, String gcmRegistrationId) throws ApiException {
        LoginResult result = null;

        // The device id alone is enough. Otherwise both login and password are required.
        if (null != deviceId || (null != login && null != password)) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = openConnection(URL_LOGIN);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                urlConnection.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(
                        urlConnection.getOutputStream());

                String request = "a=sign_in";
                if (deviceId != null)
                    request += "&sim_id=" + URLEncoder.encode(deviceId, "UTF-8");
                if (login != null)
                    request += "&login=" + URLEncoder.encode(login, "UTF-8");
                if (password != null)
                    request += "&password=" + URLEncoder.encode(password, "UTF-8");
                if (appId != null) {
                    request += "&appId=" + URLEncoder.encode(appId, "UTF-8");
                }
                if (gcmRegistrationId != null) {
                    request += "&gcmRegistrationId=" + URLEncoder.encode(gcmRegistrationId, "UTF-8");
                }

                writer.write(request);
                writer.flush();
                writer.close();

                int responseCode = urlConnection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    // The session cookie from a successful sign-in is stored before the body is
                    // parsed. A parse failure still leaves the session usable.
                    CookieController.getInstance().writeCookies();
                    InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());

                    Gson gson = AppSettings.getGson();

                    result = gson.fromJson(reader, LoginResult.class);
                } else {
                    // getException throws UnauthorizedException for 401, and it is swallowed here
                    // so that sign-in reports failure as a null result. Any other status is
                    // rethrown as ApiException.
                    try {
                        throw getException(responseCode);
                    } catch (UnauthorizedException e) {
                        // an unauthorized sign-in yields no result
                    }
                }
            } catch (IOException ex) {
                try {
                    // Same pattern as above: an expired or refused session during I/O ends as a
                    // null result, while connectivity errors propagate.
                    throw getException(ex, urlConnection);
                } catch (UnauthorizedException e) {
                    e.printStackTrace();
                }
            } catch (JsonParseException e) {
                // Only the cause is wrapped. For a parse error without a cause, the resulting
                // ApiException carries null.
                throw new ApiException(e.getCause(), R.string.json_parse_exception);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Re-establishes the server session silently. All errors are printed and dropped, so callers
     * cannot tell whether it worked.
     */
    public static void updateSession(String deviceId, String login, String password) {
        try {
            signIn(deviceId, login, password, null, null);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a user keyed by phone number and returns the first string of the server's JSON array
     * reply. It returns null on 401. An empty array throws ArrayIndexOutOfBoundsException, which
     * is not caught.
     */
    public static String signUp(String phone) throws ApiException {
        String result = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_LOGIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=create-new-user";
            if (phone != null)
                request += "&name=" + URLEncoder.encode(phone, "UTF-8");

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());

                Gson gson = AppSettings.getGson();

                result = gson.fromJson(reader, String[].class)[0];
            } else {
                try {
                    throw getException(responseCode);
                } catch (UnauthorizedException e) {
                    // an unauthorized sign-up yields no result
                }
            }
        } catch (IOException ex) {
            try {
                throw getException(ex, urlConnection);
            } catch (UnauthorizedException e) {
                // an unauthorized sign-up yields no result
            }
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Ends the server session. Any non-200 reply or I/O failure is reported as "not connected". It
     * never throws UnauthorizedException, so logout still completes locally when the session has
     * already expired.
     */
    public static void signOut() throws ApiException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_LOGOUT);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());
            // An empty body is still written so the request goes out as a POST with a content
            // type.
            writer.write("");
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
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
     * Loads all vehicles with their addresses. When updateGroup is set, it also refreshes vehicle
     * groups in the local database. That call is a second request made while this connection is
     * still open, and its failure fails the whole call.
     */
    public static List<Vehicle> getVehicles(boolean updateGroup) throws ApiException, UnauthorizedException {
        Log.d(Utils.getMethodName(), "load vehicles " + URL_VEHICLES);
        HttpURLConnection urlConnection = null;
        List<Vehicle> result;
        try {
            urlConnection = openConnection(URL_VEHICLES + "?includeAddresses=true");
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                Type vehicleListType = new TypeToken<List<Vehicle>>() {
                }.getType();

                Gson gson = AppSettings.getGson();

                // Gson returns null for an empty body, so callers may receive null rather than an
                // empty list.
                result = gson.fromJson(reader, vehicleListType);

                if (updateGroup) updateGroups();

            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.unableToGetVehiclesFromServer);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Refreshes one vehicle in local storage. It returns false if the server knows no such
     * vehicle, and only the first returned entry is used.
     */
    public static boolean updateVehicle(int vehicleId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            // The id is sent as a JSON-style array, for example vehicleIds=[42]. The brackets are
            // not URL-encoded.
            urlConnection = openConnection(URL_VEHICLES + "?vehicleIds=[" + vehicleId + "]&includeAddresses=true");
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                Type vehicleListType = new TypeToken<List<Vehicle>>() {
                }.getType();

                Gson gson = AppSettings.getGson();

                List<Vehicle> vehicleList = gson.fromJson(reader, vehicleListType);
                if (vehicleList != null && vehicleList.size()>0) {
                    Vehicle.updateVehicle(vehicleList.get(0));
                } else {
                    return false;
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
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
     * Returns the raw rules JSON for an object. As side effects it caches the sensor list and the
     * merged email and phone contacts for that object, so opening rules also primes those caches.
     */
    public static String getRulesAsString(String objectIdType, int objectId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        String result;
        try {
            // objectIdType is inserted without URL encoding, so it must already be URL-safe.
            String urlBuilder = URL_RULES + "?a=getRules&objectIdType=" +
                    objectIdType + "&objectId=" + objectId;
            urlConnection = openConnection(urlBuilder);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                result = convertStreamToString(urlConnection.getInputStream());

                // These extra requests run while the rules connection is still open. A failure in
                // any of them fails the whole call even though the rules were already read.
                String sensorsStr = getSensorsInfoAsString(objectIdType, objectId);
                Cache cache = new Cache(SensorInfo.getSensorCacheId(objectId), sensorsStr);
                NikaApplication.getInstance().getContentResolver().insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE, cache.getValues());

                String emailJson = getContacts("Email");
                String phonesJson = getContacts("Phone");

                Type listType = new TypeToken<List<ServerContact>>() {
                }.getType();
                Gson gson = AppSettings.getGson();
                // A null body from either contact request makes these lists null, and addAll then
                // throws NullPointerException.
                List<ServerContact> email = gson.fromJson(emailJson, listType);
                List<ServerContact> phones = gson.fromJson(phonesJson, listType);
                // Email contacts come first, followed by phone contacts, in the merged cached
                // list.
                email.addAll(phones);
                emailJson = gson.toJson(email, listType);
                // cache the merged email and phone server contacts
                cache = new Cache(ServerContact.getServerContactsCacheId(objectId), emailJson);
                NikaApplication.getInstance().getContentResolver().insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE, cache.getValues());

            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Saves a rule. It returns false on HTTP 403 so the caller can show a permission message.
     * Other failures throw.
     */
    public static boolean setRules(String rule) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_RULES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=save&rule=" + URLEncoder.encode(rule, "UTF-8");
            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else if (HttpURLConnection.HTTP_FORBIDDEN == responseCode) {
                return false;
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return true;
    }

    /**
     * Removes a rule by id. It returns false on HTTP 403, following the same convention as
     * setRules.
     */
    public static boolean deleteRule(long id) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_RULES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=remove&id=" + id;
            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else if (HttpURLConnection.HTTP_FORBIDDEN == responseCode) {
                return false;
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return true;
    }

    /**
     * Returns the raw sensor JSON for an object. objectIdType goes into the URL unencoded.
     */
    public static String getSensorsInfoAsString(String objectIdType, int objectId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        String result;
        try {
            String urlBuilder = URL_RULES + "?a=sensors&objectIdType=" + objectIdType +
                    "&objectId=" + objectId;
            urlConnection = openConnection(urlBuilder);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                result = convertStreamToString(urlConnection.getInputStream());
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.unableToGetVehiclesFromServer);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns the raw contacts JSON for one contact type. contactType is inserted unencoded. Every
     * I/O failure here is reported as "not connected", with no session check, unlike most methods.
     */
    public static String getContacts(String contactType) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);

            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=GetContacts&contactType=" + contactType;
            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            // Cookies are not stored on this path, unlike the other successful calls.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                return convertStreamToString(urlConnection.getInputStream());
            } else {
                throw getException(responseCode);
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
     * Loads one operator's rights on vehicles. A reply without a "vehicles" member yields an empty
     * list rather than null.
     */
    public static List<VehicleRights> getVehicleRights(Integer operatorId) throws ApiException, UnauthorizedException {
        Log.d(Utils.getMethodName(), "load vehicles rights");
        HttpURLConnection urlConnection = null;
        List<VehicleRights> result;
        try {
            // A null operatorId is sent as the text "null".
            urlConnection = openConnection(URL_VEHICLE_RIGHTS + "&operatorId=" + operatorId);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                JsonParser parser = new JsonParser();
                JsonElement jsonResponse = parser.parse(reader);

                // getAsJsonObject throws IllegalStateException if the reply is not a JSON object,
                // and that exception is not converted to ApiException.
                if (jsonResponse.getAsJsonObject().has("vehicles")) {
                    Type vehicleListType = new TypeToken<List<VehicleRights>>() {
                    }.getType();

                    Gson gson = AppSettings.getGson();
                    result = gson.fromJson(jsonResponse.getAsJsonObject().get("vehicles"), vehicleListType);
                } else {
                    result = new ArrayList<>();
                }

            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Grants or revokes one right. The action name is chosen by the allowed flag, and allowed is
     * also sent as a separate parameter. rule is inserted unencoded.
     */
    public static void setVehicleRight(Integer operatorId, Integer vehicleId, String rule, boolean allowed) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());
            String request = "allowed=" + allowed + "&right=" + rule + "&operatorId=" + operatorId + "&vehicleId=" + vehicleId;
            if (allowed) {
                request += "&a=set-access-to-vehicle";
            } else {
                request += "&a=delete-access-to-vehicle";
            }
            writer.write(request);
            writer.flush();
            writer.close();
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Removes the friendship with an operator on the server side.
     */
    public static void deleteFriend(Integer operatorId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());
            String request = "a=delete-friend&operatorId=" + operatorId;
            writer.write(request);
            writer.flush();
            writer.close();
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Loads the operator list used as friends. It may return null for an empty body.
     */
    public static List<Friend> getFriends() throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        List<Friend> result;
        try {
            urlConnection = openConnection(URL_FRIENDS);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                Type friendListType = new TypeToken<List<Friend>>() {
                }.getType();

                Gson gson = AppSettings.getGson();

                result = gson.fromJson(reader, friendListType);

            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Lists the operators that have access to one vehicle.
     */
    public static List<Friend> getAccessesToVehicle(int vehicleId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        List<Friend> result;
        try {
            String urlString = URL_ADMIN + "?a=get-accesses-to-vehicle&vehicleId=" + vehicleId;
            urlConnection = openConnection(urlString);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                Type friendListType = new TypeToken<List<Friend>>() {
                }.getType();

                Gson gson = AppSettings.getGson();

                result = gson.fromJson(reader, friendListType);

            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reloads vehicle groups from the server and writes them to the local database. A null list
     * from an empty body is passed through to writeToDb unchanged.
     */
    public static void updateGroups() throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        List<VehicleGroups> result;
        try {
            urlConnection = openConnection(URL_GROUPS);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                Type friendListType = new TypeToken<List<VehicleGroups>>() {
                }.getType();

                Gson gson = AppSettings.getGson();

                result = gson.fromJson(reader, friendListType);
                VehicleGroups.writeToDb(result);

            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Requests a password reset
     */
    @Deprecated
    public static boolean restorePassword() throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        boolean result;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String urlParameters = "a=reset-password";

            writer.write(urlParameters);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());

                // The reply is a one-element boolean array, and only the first value is used.
                result = new Gson().fromJson(reader, Boolean[].class)[0];
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Set new password to profile
     *
     * @param newPassword new password
     * @return information about operation
     */
    public static JSONObject setNewPassword(String newPassword) throws ApiException, UnauthorizedException {
        // Utils.encodeString prepares the value for the form body, which is built by plain
        // concatenation below.
        newPassword = Utils.encodeString(newPassword);
        HttpURLConnection urlConnection = null;
        JSONObject result = null;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String urlParameters = "a=set-password&value=" + newPassword;

            writer.write(urlParameters);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                CookieController.getInstance().writeCookies();
                String data = convertStreamToString(urlConnection.getInputStream());
                try {
                    JSONObject reader = new JSONObject(data);
                    result = reader;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Change password on new password and return information about operation
     *
     * @param oldPassword old password
     * @param newPassword new password
     * @return information about operation
     */
    public static JSONObject setOldPassword(String oldPassword, String newPassword) throws ApiException, UnauthorizedException {
        // Both passwords are encoded before concatenation because the body is built by hand.
        oldPassword = Utils.encodeString(oldPassword);
        newPassword = Utils.encodeString(newPassword);
        HttpURLConnection urlConnection = null;
        JSONObject result = null;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String urlParameters = "a=change-password" + "&oldPassword=" + oldPassword +
                    "&newPassword=" + newPassword;

            writer.write(urlParameters);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                CookieController.getInstance().writeCookies();
                String data = convertStreamToString(urlConnection.getInputStream());
                try {
                    JSONObject reader = new JSONObject(data);
                    result = reader;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * @param observationId ID of object
     * @param commandType   type of command
     * @return JSONObject containes all state's of command for object
     */
    public static JSONObject getScenarioForCommandOfTracker(int observationId, String commandType) throws ApiException, UnauthorizedException {
        // commandType is encoded here because it goes into the query string.
        commandType = Utils.encodeString(commandType);
        HttpURLConnection urlConnection = null;
        JSONObject result = null;
        String url = URL_COMMANDS + "?a=scenario&vehicleId=" + observationId + "&type=" + commandType;
        try {
            urlConnection = openConnection(url);
            int responseCode = urlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                try {
                    JSONObject reader = new JSONObject(convertStreamToString(urlConnection.getInputStream()));
                    result = reader;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Asks the server to send a confirmation code to the phone. Unlike most calls, each error
     * status maps to its own exception: 429 means too many attempts, 400 means an invalid number,
     * and 500 or 502 means a server fault.
     */
    public static JSONObject setUserPhone(String phone) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        JSONObject result = null;
        try {
            urlConnection = openConnection(URL_REGISTER);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            // The phone number is inserted unencoded, so a leading "+" would be read by the server
            // as a space.
            String urlParameters = "a=send-confirmation-code" + "&type=Phone" +
                    "&value=" + phone;

            writer.write(urlParameters);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            // Cookies are stored before the status is checked, so a session cookie set on an error
            // reply is still kept.
            CookieController.getInstance().writeCookies();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                String data = convertStreamToString(urlConnection.getInputStream());
                try {
                    JSONObject reader = new JSONObject(data);
                    result = reader;
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new IncorrectDataException(e, "Incorrect data exception. JSON: " + data + " ,responseCode=" + responseCode);
                }
            } else if (429 == responseCode) {
                throw new ru.pelrano.NikaMonitoring.exception.SecurityException(new Exception("You have exceeded the number of attempts"), 429);
            } else if (HttpURLConnection.HTTP_BAD_REQUEST == responseCode) {
                throw new ApiException(new Exception("Bad request"), R.string.invalid_phone_number, responseCode);
            } else if (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode || 502 == responseCode) {
                throw new ApiException(new Exception("server problem"), R.string.message_internal_server_error, responseCode);
            } else {
                // A message id of -1 marks "no specific text" for any other status.
                throw new ApiException(new Exception("UnknownException"), -1, responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Checks the confirmation code sent by setUserPhone. The status mapping is the same, except
     * that 400 means a wrong code.
     */
    public static JSONObject confirmUserPhone(String phone, String code) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        JSONObject result = null;
        try {
            urlConnection = openConnection(URL_REGISTER);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String urlParameters = "a=verify-contact" + "&type=Phone" +
                    "&value=" + phone +
                    "&code=" + code;

            writer.write(urlParameters);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            CookieController.getInstance().writeCookies();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                String data = convertStreamToString(urlConnection.getInputStream());
                try {
                    JSONObject reader = new JSONObject(data);
                    result = reader;
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new IncorrectDataException(e, "Incorrect data exception. JSON: " + data + " ,responseCode=" + responseCode);
                }
            } else if (429 == responseCode) {
                throw new ru.pelrano.NikaMonitoring.exception.SecurityException(new Exception("You have exceeded the number of attempts"), 429);
            } else if (HttpURLConnection.HTTP_BAD_REQUEST == responseCode) {
                throw new ApiException(new Exception("Bad request"), R.string.incorrect_code, responseCode);
            } else if (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode || 502 == responseCode) {
                throw new ApiException(new Exception("server problem"), R.string.message_internal_server_error, responseCode);
            } else {
                throw new ApiException(new Exception("UnknownException"), -1, responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Uploads the contact book as URL-encoded JSON in a single form field.
     */
    public static void sendContactBook(String json) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_SETTINGS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String urlParameters = "a=contact-list" + "&value=" + java.net.URLEncoder.encode(json, "UTF-8");

            writer.write(urlParameters);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Loads vehicle attributes keyed by name. A later attribute with the same name replaces an
     * earlier one. Each attribute is stamped with vehicleId because the reply does not carry it.
     */
    public static Map<String, Attribute> getAttributes(int vehicleId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        Map<String, Attribute> result;
        try {
            urlConnection = openConnection(URL_ATTRIBUTES + "?vehicleId=" + vehicleId);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                Type attributeListType = new TypeToken<List<Attribute>>() {
                }.getType();

                Gson gson = new Gson();
                List<Attribute> attributes = gson.fromJson(reader, attributeListType);
                result = new HashMap<>();
                // A null list from an empty body throws NullPointerException here.
                for (Attribute at : attributes) {
                    at.setVehicleId(vehicleId);
                    result.put(at.getName(), at);
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Saves one attribute and returns the same object. The server replies with an array whose
     * first element is "Success" on success, matched case-insensitively. Any other text is mapped
     * through the HTTP-200 branch of getException.
     */
    public static Attribute setAttribute(Attribute attr) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ATTRIBUTES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String params = "vehicleId=" + attr.getVehicleId() +
                    "&name=" + URLEncoder.encode(attr.getName(), "UTF-8") +
                    "&value=" + URLEncoder.encode(attr.getValue(), "UTF-8");

            writer.write(params);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                String[] result = new Gson().fromJson(reader, String[].class);
                // An unknown failure text makes getException return null, and "throw null" then
                // raises NullPointerException.
                if (result[0] == null || !result[0].equalsIgnoreCase("Success")) {
                    throw getException(responseCode, result[0]);
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return attr;
    }

    /**
     * Loads the tracker types that this vehicle may be switched to.
     */
    public static List<TrackerType> getTrackerTypesForEdit(int vehicleId) throws ApiException, UnauthorizedException {
        Log.d(Utils.getMethodName(), "load tracker type");
        HttpURLConnection urlConnection = null;
        List<TrackerType> result;
        try {
            urlConnection = openConnection(URL_EDIT_TRACKER_TYPES + "vehicleId=" + vehicleId);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                Type trackerListType = new TypeToken<List<TrackerType>>() {
                }.getType();
                result = new Gson().fromJson(reader, trackerListType);
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Loads the tracker types available for new trackers. An empty or null list is reported as
     * "insufficient billing services" rather than returned.
     */
    public static List<TrackerType> getTrackerTypesForAdd() throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        List<TrackerType> result;
        try {
            urlConnection = openConnection(URL_TRACKER_TYPES);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                Type trackerListType = new TypeToken<List<TrackerType>>() {
                }.getType();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                result = new Gson().fromJson(reader, trackerListType);
                if (result == null || result.isEmpty()) {
                    throw getException(responseCode, "add_tracker_is_not_allowed");
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reverse-geocodes a location into the server's string array. The map guid is added only when
     * it is non-empty, and a null location fails before any request is made.
     */
    public static String[] getAddress(Location location, String guid) throws ApiException, UnauthorizedException {
        if (location == null) {
            throw new ApiException(new Exception(""), R.string.location_not_found);
        }
        HttpURLConnection urlConnection = null;
        try {
            String urlBuilder = URL_ADDRESS +
                    "?lat=" + location.getLatitude() +
                    "&lng=" + location.getLongitude() +
                    ((guid == null || guid.equals("")) ? "" : ("&mapGuid=" + guid));
            urlConnection = openConnection(urlBuilder);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                return new Gson().fromJson(reader, String[].class);
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Sends a support question. It fails fast with NetworkConnectionException when the device has
     * no network. The tracker number is omitted when it is empty after encoding.
     */
    public static Boolean sendLetterToSupport(String userName, String phone, String email, String trackerNumber, String question) throws ApiException, UnauthorizedException {
        if (!isThereInternetConnection(NikaApplication.getInstance().getApplicationContext())) {
            throw new NetworkConnectionException(new Exception(""), -1);
        }
        userName = Utils.encodeString(userName);
        phone = Utils.encodeString(phone);
        email = Utils.encodeString(email);
        trackerNumber = Utils.encodeString(trackerNumber);
        question = Utils.encodeString(question);

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_LOGIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=question-support" +
                    "&clientName=" + userName +
                    "&clientEmail=" + email +
                    "&clientPhone=" + phone +
                    ((trackerNumber == null || trackerNumber.length() <= 0) ? "" : ("&trackerNumber=" + trackerNumber)) +
                    "&question=" + question;

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return true;
    }

    /**
     * Refreshes the cached account profile. All fields are cleared first, so any field that is
     * absent or null in the reply ends up null locally. It returns false if the reply is not valid
     * JSON, and in that case the profile has already been cleared.
     */
    public static boolean updateMyInfo() throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_MY_INFO);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                try {
                    JSONObject obj = new JSONObject(convertStreamToString(urlConnection.getInputStream()));
                    Account.setLogin(null);
                    Account.setDisplayName(null);
                    Account.setEmail(null);
                    Account.setPhone(null);
                    Account.setPhoto(null);
                    if (obj.has("login") && Utils.isNotNull(obj.getString("login")))
                        Account.setLogin(obj.getString("login"));
                    if (obj.has("userName") && Utils.isNotNull(obj.getString("userName")))
                        Account.setDisplayName(obj.getString("userName"));
                    if (obj.has("contactEmail") && Utils.isNotNull(obj.getString("contactEmail")))
                        Account.setEmail(obj.getString("contactEmail"));
                    if (obj.has("contactPhone") && Utils.isNotNull(obj.getString("contactPhone")))
                        Account.setPhone(obj.getString("contactPhone"));
                    if (obj.has("userPhoto") && Utils.isNotNull(obj.getString("userPhoto")))
                        Account.setPhoto(obj.getString("userPhoto"));
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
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
     * Registers a tracker by phone number and returns the raw reply body. The status is never
     * checked: an error status makes getInputStream throw IOException, which is handled by the
     * network error path. Cookies are not stored here.
     */
    public static String addTrackerByPhone(String phone) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_NEW_TRACKER);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=addTrackerByPhoneNumber" +
                    "&phoneNumber=" + URLEncoder.encode(phone, "UTF-8");

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            InputStream in = urlConnection.getInputStream();
            InputStreamReader inputReader = new InputStreamReader(in);
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(inputReader);
            String read = br.readLine();
            while (read != null) {
                sb.append(read);
                read = br.readLine();
            }
            String response = sb.toString();
            return response;
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Deletes a vehicle. Any non-200 reply returns false instead of throwing, so 401 is not
     * reported as unauthorized.
     */
    public static boolean deleteVehicle(int id) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        boolean result;
        try {
            urlConnection = openConnection(URL_VEHICLES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=delete&id=" + id;
            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                result = new Gson().fromJson(reader, Boolean[].class)[0];

            } else {
                return false;
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns the recent commands of one vehicle, or null when there are none. Only the first
     * vehicle in the reply array is read.
     */
    public static List<Command> getLastVehicleCommands(int observationId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        List<Command> result = null;
        try {
            urlConnection = openConnection(URL_LAST_VEHICLE_COMMANDS + "vehicleIds=" + observationId);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStream in = urlConnection.getInputStream();
                InputStreamReader inputReader = new InputStreamReader(in);
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(inputReader);
                String read = br.readLine();
                while (read != null) {
                    sb.append(read);
                    read = br.readLine();
                }
                String response = sb.toString();
                JsonParser parser = new JsonParser();
                JsonElement json = parser.parse(response);
                // An empty reply array makes get(0) throw IndexOutOfBoundsException, which is not
                // converted to ApiException.
                JsonArray jArray = json.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("commands");
                if (jArray != null && jArray.size() > 0) {
                    result = new ArrayList<>(jArray.size());
                    for (int i = 0; i < jArray.size(); i++) {
                        Command command = AppSettings.getGson().fromJson(jArray.get(i).getAsJsonObject(), Command.class);
                        result.add(command);
                    }
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns the command types a vehicle accepts, keyed by id in the server's order, or null when
     * there are none. A duplicate id keeps its first position but takes the later value.
     */
    public static Map<String, Command.Type> getAvailableVehicleCommands(int observationId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        Map<String, Command.Type> result = null;
        try {
            urlConnection = openConnection(URL_AVAILABLE_VEHICLE_COMMANDS + "vehicleId=" + observationId);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                Type trackerListType = new TypeToken<List<Command.Type>>() {
                }.getType();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                List<Command.Type> commandTypes = AppSettings.getGson().fromJson(reader, trackerListType);
                if (commandTypes != null && commandTypes.size() > 0) {
                    result = new LinkedHashMap<>();
                    for(Command.Type type: commandTypes) {
                        result.put(type.getId(), type);
                    }
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Builds every request with the same settings. Redirects are not followed, so a redirect to a
     * login page surfaces as a non-200 status rather than a silent HTML body. The connect timeout
     * is 20 s and the read timeout is 60 s, and the device language is sent so the server can
     * localise its replies.
     */
    private static HttpURLConnection openConnection(String url) throws IOException {
        URL fullUrl = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) fullUrl.openConnection();
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.addRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
        // Sends the header that marks the request as an AJAX call. Servers that check this header
        // may answer with a status instead of a redirect.
        urlConnection.addRequestProperty("X-Requested-With", "XMLHttpRequest");
        urlConnection.setConnectTimeout(20000);
        urlConnection.setReadTimeout(60000);
        return urlConnection;
    }

    /**
     * Shorthand for getException(responseCode, null). A null message must never reach the HTTP 200
     * branch of the two-argument form, because that branch calls message.equalsIgnoreCase and
     * would throw NullPointerException.
     */
    private static ApiException getException(int responseCode) throws UnauthorizedException {
        return getException(responseCode, null);
    }

    /**
     * Maps an HTTP status, plus an optional server message, to an ApiException for the caller to
     * throw. HTTP 401 is thrown directly as UnauthorizedException rather than returned. Any status
     * not handled here becomes a "not connected" error.
     */
    private static ApiException getException(int responseCode, String message) throws UnauthorizedException {
        ApiException exception;
        if (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode) {
            exception = new ApiException(new Exception("Response code " + responseCode),
                    R.string.message_internal_server_error, responseCode);
        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
            // Unauthorized is thrown here instead of returned, so every caller that writes "throw
            // getException(...)" sees UnauthorizedException escape before its own throw runs.
            throw new UnauthorizedException();
        } else if (HttpURLConnection.HTTP_OK == responseCode) {
            if (message.equalsIgnoreCase("InsufficientRights")) {
                exception = new ApiException(new Exception("Response code " + responseCode),
                        R.string.message_insufficient_rights, responseCode);
            } else if (message.equalsIgnoreCase("WrongDeviceID")) {
                exception = new ApiException(new Exception("Response code " + responseCode),
                        R.string.message_wrong_device_id, responseCode);
            } else if (message.equalsIgnoreCase("DeviceIDAlreadyExists")) {
                exception = new ApiException(new Exception("Response code " + responseCode),
                        R.string.message_device_id_already_exists, responseCode);
            } else if (message.equalsIgnoreCase("add_tracker_is_not_allowed")) {
                exception = new ApiException(new Exception("Response code " + responseCode),
                        R.string.message_tracker_insufficient_billing_services, responseCode);
            } else {
                // An unrecognised message on HTTP 200 yields null. "throw null" at the call site
                // then raises NullPointerException, not an ApiException.
                exception = null;
            }
        } else {
            exception = new ApiException(new Exception("Response code " + responseCode),
                    R.string.message_not_connected, responseCode);
        }
        return exception;
    }

    /**
     * Converts an IOException raised during a request into an ApiException. It throws
     * UnauthorizedException when the session turns out to be gone. ApiException and
     * SecurityException instances are passed through unchanged, and the check uses exact class
     * equality, so their subclasses are not passed through.
     */
    private static ApiException getException(IOException e, HttpURLConnection urlConnection) throws UnauthorizedException {
        ApiException exception;
        if (e.getClass().equals(ApiException.class) || e.getClass().equals(ru.pelrano.NikaMonitoring.exception.SecurityException.class)) {
            exception = (ApiException) e;
        } else if (e.getClass().equals(UnknownHostException.class) || e.getClass().equals(SocketTimeoutException.class)) {
            exception = new ApiException(e, R.string.message_not_connected);
        } else {
            // A status of 0 means no status could be read. Unless the session probe below reports
            // 401, that case ends in the "not connected" message.
            int responseCode = 0;
            try {
                // Reading the status can throw again if the request never completed. This call may
                // also re-issue the request through urlConnection, so it must stay inside this try
                // block.
                responseCode = urlConnection.getResponseCode();
            } catch (IOException sessionException) {
                try {
                    // When the status cannot be read, a separate "isalive" request decides whether
                    // the failure was really an expired session. A false reply is treated as HTTP
                    // 401.
                    if (!isSessionAlive()) responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
                } catch (IOException sessionException2) {
                    // If the probe itself fails, the original exception is reported as a
                    // connectivity problem, not the probe's exception.
                    return new ApiException(e, R.string.message_not_connected);
                }
            }
            if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                throw new UnauthorizedException();
            }
            exception = HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode ?
                    new ApiException(e, R.string.message_internal_server_error) :
                    new ApiException(e, R.string.message_not_connected);
        }
        return exception;
    }

    /**
     * Asks the server whether the current cookie session is still valid. It returns false for any
     * non-200 reply. It throws IOException on network failure, which getException(IOException,
     * ...) relies on to fall back to "not connected".
     */
    public static boolean isSessionAlive() throws IOException {
        HttpURLConnection urlConnection = null;
        boolean result = false;
        try {
            urlConnection = openConnection(URL_MAP);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String urlParameters = "a=isalive";

            writer.write(urlParameters);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());

                // The server answers with a one-element JSON array, for example [true]. Only the
                // first element is read.
                result = new Gson().fromJson(reader, Boolean[].class)[0];
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends a command to a tracker. It returns null without any request when the id or type is
     * missing.
     */
    public static Command postCommand(Integer trackerId, String scenarioDescription) throws ApiException, UnauthorizedException {
        Command result;
        if (trackerId == null || scenarioDescription == null) return null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_COMMANDS);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            // The JSON is built by hand, so scenarioDescription must not contain quotes or
            // backslashes. Example: {"targetID":7,"type":"X"}.
            String urlParameters = "command=" +
                    URLEncoder.encode(
                            "{\"targetID\":" + trackerId +
                                    ",\"type\":\"" + scenarioDescription + "\"}",
                            "UTF-8");

            writer.write(urlParameters);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                String response = convertStreamToString(urlConnection.getInputStream());
                // Here cookies are stored after the body is read, but still before parsing.
                CookieController.getInstance().writeCookies();
                Command command = AppSettings.getGson().fromJson(response, Command.class);
                result = command;
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Cancels a command and returns the same object unchanged. The server's boolean reply is
     * parsed but ignored, so a refused cancel still looks successful.
     */
    public static Command deleteCommand(Command command) throws ApiException, UnauthorizedException {
        if (command == null) return null;

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(DELETE_COMMAND);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=cancel&id=" + URLEncoder.encode(
                    String.valueOf(command.id),
                    "UTF-8");

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());

                boolean[] result = new Gson().fromJson(reader, boolean[].class);
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return command;
    }

    /**
     * Proposes friendship to a phone number. A 10-digit number gets the country prefix "7", for
     * example 9001234567 becomes 79001234567. Numbers of any other length are sent as given.
     */
    public static String askPersonAccess(String msisdn, String msisdnName) throws ApiException, UnauthorizedException {
        if (msisdn.length() == 10) {
            msisdn = "7" + msisdn;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=propose-friendship&msisdn=" + msisdn;
            if (msisdnName != null)
                request += "&msisdnName=" + URLEncoder.encode(String.valueOf(msisdnName), "UTF-8");

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());

                Gson gson = new Gson();
                String[] result = gson.fromJson(reader, String[].class);
                if (result[0] == null) {
                    // An empty message is not matched by any case in getException, so this throws
                    // NullPointerException rather than an ApiException.
                    throw getException(responseCode, "");
                }
                return result[0];
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Updates the status of messages and returns the ids the server reports in "items". It returns
     * the input ids when that reply cannot be parsed, and an empty array for empty input or a null
     * status. It is synchronized so updates from different threads do not overlap.
     */
    public static synchronized int[] updateMessagesStatus(int[] messageIds, String status) throws ApiException, UnauthorizedException {
        if (messageIds.length == 0 || status == null) {
            return new int[0];
        }
        HttpURLConnection urlConnection = null;
        JSONArray arr = new JSONArray();
        for (int i = 0; i < messageIds.length; i++) {
            arr.put(messageIds[i]);
        }
        try {
            urlConnection = openConnection(URL_MESSAGES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=update-messages-status";
            request += "&status=" + status;
            // The ids are sent as a JSON array, for example [1,2,3], without URL encoding.
            request += "&messageIds=" + arr.toString();

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                String data = convertStreamToString(urlConnection.getInputStream());
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray arr1 = jsonObject.getJSONArray("items");
                    return new Gson().fromJson(arr1.toString(), int[].class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                throw getException(responseCode);
            }
            return messageIds;
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * Reports that a message arrived at the wrong app id. It is synchronized together with
     * updateMessagesStatus.
     */
    public static synchronized void sendWrongAppId(int messageId, String appId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_MESSAGES);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=wrong-message-destination";
            request += "&messageId=" + messageId +
                    "&wrongAppId=" + appId;

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Gives a phone number access to a vehicle and returns the first string of the reply. A
     * 10-digit number gets the "7" prefix, as in askPersonAccess.
     */
    public static String addAccess(String msisdn, String msisdnName, int vehicleId) throws ApiException, UnauthorizedException {
        if (msisdn.length() == 10) {
            msisdn = "7" + msisdn;
        }
        HttpURLConnection urlConnection = null;
        String result;
        try {
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=set-msisdn-access-to-vehicle" +
                    "&msisdn=" + URLEncoder.encode(String.valueOf(msisdn), "UTF-8") +
                    "&right=VehicleAccess" +
                    "&vehicleId=" + vehicleId;
            if (msisdnName != null)
                request += "&msisdnName=" + URLEncoder.encode(String.valueOf(msisdnName), "UTF-8");

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());

                Gson gson = AppSettings.getGson();
                result = gson.fromJson(reader, String[].class)[0];
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Revokes the standard vehicle access of an operator.
     */
    public static void deleteAccess(int operatorId, int vehicleId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_ADMIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=delete-access-to-vehicle" +
                    "&operatorId=" + operatorId +
                    "&right=VehicleAccess" +
                    "&vehicleId=" + URLEncoder.encode(String.valueOf(vehicleId), "UTF-8");

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Updates this client's push registration on the server. Null values are left out of the
     * request.
     */
    public static void updateGcmId(String appId, String gcmRegistrationId) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_LOGIN);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=UpdateClientRegistration";
            if (appId != null) {
                request += "&appId=" + URLEncoder.encode(appId, "UTF-8");
            }
            if (gcmRegistrationId != null) {
                request += "&gcmRegistrationId=" + URLEncoder.encode(gcmRegistrationId, "UTF-8");
            }

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {

                CookieController.getInstance().writeCookies();

            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns geozones. The MTS build always gets an empty list without any request. A JSON parse
     * failure returns whatever zones were collected before the failure, which may be a partial
     * list or null.
     */
    public static List<Geozone> getGeozones() throws ApiException, UnauthorizedException {
        if (NikaApplication.getInstance().isMtsVersion()) {
            return new ArrayList<>();
        }
        HttpURLConnection urlConnection = null;
        List<Geozone> zones = null;
        try {
            // The current time in the query keeps caches from serving an old list.
            urlConnection = openConnection(ApiManager.URL_GEOZONE + "?includeIgnored=false&dateTime=" + System.currentTimeMillis());
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
                String response = convertStreamToString(urlConnection.getInputStream());
                try {
                    JSONObject obj = new JSONObject(response).getJSONObject("geoZones");
                    zones = new ArrayList<>();
                    // Each key of "geoZones" maps to one zone object, and the keys themselves are
                    // not kept.
                    for (Iterator<?> iterator = obj.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        Geozone zone = new Gson().fromJson(obj.getJSONObject(key).toString(), Geozone.class);
                        zones.add(zone);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return zones;
                }
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            e.printStackTrace();
            zones = null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return zones;
    }

    /**
     * Creates a geozone and returns the server's "result" string, or null if the reply lacks it.
     * The JSON is sent unencoded, so characters like "&" or "+" in it would corrupt the form body.
     */
    public static String addGeozone(JSONObject data) throws ApiException, UnauthorizedException {
        String result = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GEOZONE);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "zone=" + data.toString();

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != responseCode) {
                throw getException(responseCode);
            }
            CookieController.getInstance().writeCookies();
            String response = convertStreamToString(urlConnection.getInputStream());
            JSONObject obj = new JSONObject(response);
            result = obj.getString("result");
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Removes a geozone by id.
     */
    public static void deleteGeozone(int id) throws ApiException, UnauthorizedException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(URL_GEOZONE);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(
                    urlConnection.getOutputStream());

            String request = "a=remove&id=" + id;

            writer.write(request);
            writer.flush();
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                CookieController.getInstance().writeCookies();
            } else {
                throw getException(responseCode);
            }
        } catch (IOException ex) {
            throw getException(ex, urlConnection);
        } catch (JsonParseException e) {
            throw new ApiException(e.getCause(), R.string.json_parse_exception);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Reads the whole stream into one string. The "\A" delimiter matches only at the start of
     * input, so the first token is the entire body. An empty body returns "" and never throws
     * NoSuchElementException.
     */
    private static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Reports a network as available while it is still connecting, so a request may still fail
     * right after this check.
     */
    private static boolean isThereInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
