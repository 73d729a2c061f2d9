/*
 * Stand-in for Google Play services (maps): a change of the camera, applied by GoogleMap.moveCamera or
 * animateCamera. Written for this project from its callers; the device's map service is not available here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    /** Computes the new camera from the map's current camera and projection. */
    interface Change {
        CameraPosition apply(CameraPosition current, Projection projection);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
