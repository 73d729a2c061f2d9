/*
 * Turns a vehicle's stored icon bitmap into a Google Maps marker descriptor.
 */
package ru.pelrano.NikaMonitoring.appview.register;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class MapUiUtil {

    /**
     * Unlike MapUtils.getMarkerIconAsBitmapDescriptor, this passes vehicle.icon through unchanged,
     * with no circle and no arrival-time overlay.
     */
    public static BitmapDescriptor getMarkerIcon(Context context, Vehicle vehicle) {
        Bitmap bitmapIcon = vehicle.icon;

        return BitmapDescriptorFactory.fromBitmap(bitmapIcon);

    }
}
