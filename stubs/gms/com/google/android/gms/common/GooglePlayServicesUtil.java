/*
 * Stand-in for Google Play services (common): the stand-ins are always there, so the check answers SUCCESS
 * and no error is left for the user to resolve. Written for this project from its callers; the device's Play
 * services are not available here.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** No error can be resolved by the user, so there is no dialog for it. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
