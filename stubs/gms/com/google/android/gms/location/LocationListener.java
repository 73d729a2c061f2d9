/*
 * Stand-in for Google Play services (location): hears of new locations. Written for this project from its
 * callers; the device's Play services are not available here.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
