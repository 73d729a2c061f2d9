/*
 * Stand-in for Google Play services (maps): nothing needs preparing for the map stand-in. Written for this
 * project from its callers; the device's map service is not available here.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
