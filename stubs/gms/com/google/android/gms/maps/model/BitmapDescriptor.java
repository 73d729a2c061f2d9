/*
 * Stand-in for Google Play services (maps): a marker image, either a bitmap or a drawable resource id.
 * Written for this project from its callers; the device's map service is not available here.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The resource id given to fromResource, or 0 for a bitmap image. */
    public int getResourceId() {
        return resourceId;
    }
}
