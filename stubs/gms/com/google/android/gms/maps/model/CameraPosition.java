/*
 * Stand-in for Google Play services (maps): where the map camera looks. Written for this project from its
 * callers; the device's map service is not available here.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
