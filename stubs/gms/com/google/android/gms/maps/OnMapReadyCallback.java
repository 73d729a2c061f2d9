/*
 * Stand-in for Google Play services (maps): told when a MapView's map is ready. Written for this project from
 * its callers; the device's map service is not available here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
