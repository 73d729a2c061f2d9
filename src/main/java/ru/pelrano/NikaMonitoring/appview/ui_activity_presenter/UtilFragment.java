/*
 * Checks that Google Play services are ready before the app goes on. When they are,
 * checkPlayServices returns true and shows nothing. Otherwise it shows a dialog, returns false,
 * and closing that dialog finishes the calling activity.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.util.Utils;

public class UtilFragment {

    /**
     * The status is queried again on each of its three uses rather than stored. A user-resolvable
     * code gets the Play services error dialog with request code 9000; any other failure gets a
     * plain alert with the device-not-supported text.
     */
    public boolean checkPlayServices(final Activity activity) {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final AlertDialog.Builder builder;
        final Dialog dialog;

        if (googleAPI.isGooglePlayServicesAvailable(activity.getApplicationContext()) != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(googleAPI.isGooglePlayServicesAvailable(activity.getApplicationContext()))) {
                dialog = googleAPI.getErrorDialog(activity, googleAPI.isGooglePlayServicesAvailable(activity.getApplicationContext()), UIConstantsVariables.PLAY_SERVICES_RESOLUTION_REQUEST);
            } else {
                // Показать сообщение о том, что устройство не поддерживается сервисами Google Play
                builder = Utils.createSimpleAlertBuilder(activity, activity.getApplicationContext().getResources().getString(R.string.device_not_supported));
                builder.setTitle("");
                dialog = builder.create();
            }

            // Both dialog kinds end the same way: any dismissal, by button or otherwise, finishes
            // the activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
            dialog.show();

            return false;
        }

        return true;
    }
}
