package ru.pelrano.NikaMonitoring;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import ru.pelrano.NikaMonitoring.tracker.TrackerDatabaseHelper;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;
import ru.pelrano.NikaMonitoring.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.util.Utils;

/**
 * Turns system broadcasts into tracker work: boot and update restart the tracker, and most other
 * events are sent on to the service as PendingIntents.
 */
public class SystemEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A boot log entry is always written, whether or not tracking is switched on.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(Utils.getMethodName(), intent.getAction());
            Log.d(Utils.getMethodName(), "Is tracking started: " + TrackerSettings.isTrackerSwitched(context));
            TrackerDatabaseHelper dbHelper = null;
            try {
                dbHelper = new TrackerDatabaseHelper(context);
                dbHelper.insert(new ApiMessages.AppLog("boot_device complete"));
            } finally {
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }

            if (TrackerSettings.isTrackerSwitched(context)) {
                TrackerService.restart(context);
            } else {
                TrackerService.updateState(context);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) &&
                intent.getExtras().getInt(Intent.EXTRA_UID) == android.os.Process.myUid()) {
            Log.d(Utils.getMethodName(), intent.getAction());
            TrackerDatabaseHelper dbHelper = null;
            try {
                // The restart runs first, so the service restarts even if the version lookup then
                // fails.
                TrackerService.restart(context);
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                ApiMessages.Version version = new ApiMessages.Version(versionCode);

                dbHelper = new TrackerDatabaseHelper(context);
                dbHelper.insert(version);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(Utils.getMethodName(), "Name not found exception", e);
            } finally {
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            // Wi-Fi scan results are forwarded no more than once every 60 s (60000 ms) since the
            // last WLAN update.
            if (TrackerSettings.isTracking(context) && TrackerSettings.isTrackerServiceActive(context) &&
                    TrackerSettings.getMillisFromLastWlansUpdatedTime(context) > 60000L) {

                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.WLANS_UPDATED");
                serviceIntent.putExtra("time", System.currentTimeMillis());
                // The same request code and FLAG_UPDATE_CURRENT reuse any matching pending intent
                // and replace its extras.
                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);

            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            if (TrackerSettings.isTracking(context)) {

                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.CONNECTION_CHANGED");
                serviceIntent.putExtras(intent.getExtras());
                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);

            }

        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            if (TrackerSettings.isTracking(context)) {
                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.PROVIDERS_CHANGED");

                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            if (TrackerSettings.isTracking(context)) {
                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.WIFI_STATE_CHANGED");
                serviceIntent.putExtras(intent.getExtras());

                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);
            }
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            if (TrackerSettings.isTracking(context)) {
                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.AIRPLANE_MODE");
                serviceIntent.putExtras(intent.getExtras());

                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) || Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            if (TrackerSettings.isTracking(context)) {

                TrackerService.updatePowerConnection(context);

            }
        }
    }

    /**
     * A cancelled pending intent is only logged; the event is dropped.
     */
    private void sendPendingIntent(PendingIntent pi) {
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            Log.e(Utils.getMethodName(), "Pending intent cancel exception", e);
        }
    }
}
