package ru.pelrano.NikaMonitoring.appview.struct_map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Расчёты на сфере Земли.
 */
public class SphericalUtil {

    // средний радиус Земли, м
    private static final double EARTH_RADIUS = 6371009;

    /**
     * The point reached from {@code from} after {@code distance} metres along a great circle
     * that starts at {@code heading} degrees clockwise from north.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angularDistance = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double sinToLat = Math.sin(fromLat) * Math.cos(angularDistance)
                + Math.cos(fromLat) * Math.sin(angularDistance) * Math.cos(bearing);
        double toLat = Math.asin(sinToLat);
        double toLng = fromLng + Math.atan2(Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(fromLat),
                Math.cos(angularDistance) - Math.sin(fromLat) * sinToLat);
        return new LatLng(Math.toDegrees(toLat), Math.toDegrees(toLng));
    }
}
