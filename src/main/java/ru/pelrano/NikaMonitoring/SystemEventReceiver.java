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

import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.database.TrackerDatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerServiceV2;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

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
            TrackerDatabaseHelper.getInstance(context).insert(new ApiMessages.AppLog("boot_device complete"));

            if (TrackerSettings.isTrackerSwitched(context)) {
                TrackerServiceV2.restart(context);
            } else {
                TrackerServiceV2.updateState(context);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) &&
                intent.getExtras().getInt(Intent.EXTRA_UID) == android.os.Process.myUid()) {
            Log.d(Utils.getMethodName(), intent.getAction());
            try {
                // The restart runs first, so the service restarts even if the version lookup then
                // fails.
                TrackerServiceV2.restart(context);
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                ApiMessages.Version version = new ApiMessages.Version(versionCode);

                TrackerDatabaseHelper.getInstance(context).insert(version);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(Utils.getMethodName(), "Name not found exception", e);
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            // Wi-Fi scan results are forwarded no more than once every 60 s (60000 ms) since the
            // last WLAN update.
            if (TrackerSettings.isTracking(context) && TrackerSettings.isTrackerServiceActive(context) &&
                    TrackerSettings.getMillisFromLastWlansUpdatedTime(context) > UIConstantsVariables.UPDATE_WLANS_INTERVAL_MILLIS) {

                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.WLANS_UPDATED").setPackage(context.getPackageName());
                serviceIntent.putExtra("time", System.currentTimeMillis());
                // The same request code and FLAG_UPDATE_CURRENT reuse any matching pending intent
                // and replace its extras.
                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);

            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            if (TrackerSettings.isTracking(context)) {

                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.CONNECTION_CHANGED").setPackage(context.getPackageName());
                serviceIntent.putExtras(intent.getExtras());
                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);

            }

        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            if (TrackerSettings.isTracking(context)) {
                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.PROVIDERS_CHANGED").setPackage(context.getPackageName());

                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            if (TrackerSettings.isTracking(context)) {
                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.WIFI_STATE_CHANGED").setPackage(context.getPackageName());
                serviceIntent.putExtras(intent.getExtras());

                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);
            }
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            if (TrackerSettings.isTracking(context)) {
                Intent serviceIntent = new Intent("ru.pelrano.NikaMonitoring.AIRPLANE_MODE").setPackage(context.getPackageName());
                serviceIntent.putExtras(intent.getExtras());

                PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sendPendingIntent(pi);
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) || Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            if (TrackerSettings.isTracking(context)) {

                TrackerServiceV2.updatePowerConnection(context);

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
