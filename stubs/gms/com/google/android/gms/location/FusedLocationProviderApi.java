/*
 * Stand-in for Google Play services (location): the fused location provider, here fed from Android's
 * LocationManager (see LocationServices). Written for this project from its callers; the device's Play
 * services are not available here.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
