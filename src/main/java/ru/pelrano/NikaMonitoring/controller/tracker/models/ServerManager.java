package ru.pelrano.NikaMonitoring.controller.tracker.models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.stream.JsonWriter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;

public class ServerManager {

    public static String APP_URL;
    public static String URL_GET_SIM_ID;
    public static final String URL_GET_SERVICE_STATUS;
    public static final String URL_POST_DATA;

    static {
        // The system property nika.server (e.g. http://127.0.0.1:8080) points the tracker at another server.
        if (System.getProperty("nika.server") != null || NikaApplication.getInstance().isDebugServer()) {
            APP_URL = System.getProperty("nika.server", "http://10.99.17.68:80");
            URL_GET_SIM_ID = APP_URL + "/NikaTrackerV2/sim_id";
        }
        else{
            APP_URL="https://tracker-host.example";
            URL_GET_SIM_ID ="http://sim-gateway.example:10000/172.18.9.206:11233/wap/NikaTrackerV2/sim_id";
        }
        URL_GET_SERVICE_STATUS = APP_URL + "/terminal/NikaTrackerV2/sim/%s/service_status";
        URL_POST_DATA = APP_URL + "/terminal/NikaTrackerV2/sim/%s/data";
    }

    /**
     * Get SIM ID (requires an active mobile network connection)
     *
     * @return Sim ID
     */
    @SuppressWarnings("ConstantConditions")
    public static ApiMessages.SimId getSimId(Context context) throws ConnectionException {
        HttpURLConnection urlConnection = null;
        try {
            // get networks state
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State m = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (m.compareTo(NetworkInfo.State.CONNECTED) != 0 &&
                    m.compareTo(NetworkInfo.State.CONNECTING) != 0) {
                throw new ConnectionException(R.string.registration_failed_not_mobile_network);
            }
            URL url = new URL(URL_GET_SIM_ID);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000); // ms
            urlConnection.setReadTimeout(5000); // ms
            urlConnection.setInstanceFollowRedirects(false);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                return AppSettings.getTrackerGson().fromJson(reader, ApiMessages.SimId.class);
            } else if (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode) {
                throw new ConnectionException(R.string.message_internal_server_error, responseCode, urlConnection.getResponseMessage());
            } else {
                throw new ConnectionException(R.string.message_not_connected, responseCode, urlConnection.getResponseMessage());
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static ApiMessages.ServiceStatus getServiceStatus(String simId) throws ConnectionException {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(String.format(URL_GET_SERVICE_STATUS, simId));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(60000); // ms
            urlConnection.setReadTimeout(60000); // ms
            urlConnection.setInstanceFollowRedirects(false);

            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream());
                return AppSettings.getTrackerGson().fromJson(reader, ApiMessages.ServiceStatus.class);
            } else {
                throw new ConnectionException(R.string.message_not_connected, responseCode, urlConnection.getResponseMessage());
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Отправка даных на сервер
     *
     * @param simId
     * @param data
     *
     * @throws ConnectionException
     */
    public static void sendDataToServer(String simId, ApiMessages.Data data) throws ConnectionException {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(String.format(URL_POST_DATA, simId));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(60000); // ms
            urlConnection.setReadTimeout(120000); // ms
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(new BufferedOutputStream(urlConnection.getOutputStream())));
            AppSettings.getTrackerGson().toJson(data, ApiMessages.Data.class, writer);
            writer.close();
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                if(UIConstantsVariables.KEY_SEND_TO_SERVER_TRACKER_DATA) {
                    DatabaseManager.getInstance(NikaApplication.getInstance().getApplicationContext()).deleteFromDB_CacheTracker(UIConstantsVariables.OBJECT_CACHE_TRACKER);
                    UIConstantsVariables.KEY_SEND_TO_SERVER_TRACKER_DATA = false;
                    UIConstantsVariables.OBJECT_CACHE_TRACKER = null;
                }
            } else {
                throw new ConnectionException(R.string.message_not_connected, responseCode, urlConnection.getResponseMessage());
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    public static class ConnectionException extends Exception {

        public int reason = R.string.registration_failed_connection_exception;
        public int httpCode; // HTTP_ERROR

        public ConnectionException(int reason) {
            this.reason = reason;
        }

        public ConnectionException(int reason, int httpCode, String message) {
            super(message);
            this.reason = reason;
            this.httpCode = httpCode;
        }

        public ConnectionException(Exception e) {
            super(e);
        }
    }
}
