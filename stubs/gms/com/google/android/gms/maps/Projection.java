/*
 * Stand-in for Google Play services (maps): converts between map points and screen pixels with the
 * Web-Mercator projection, from the camera at the time it was made and the map view's size and padding.
 * At zoom z the world is 256 dp * 2^z wide, as on the device. Written for this project from its callers;
 * the device's map service is not available here.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final int[] padding;
    /** Size in pixels of the world at zoom 0. */
    private final double tileSize;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.padding = padding.clone();
        this.tileSize = 256.0 * density;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = scale(camera.zoom);
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        // The nearest copy of the world is drawn.
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(centerX() + dx * scale), (int) Math.round(centerY() + dy * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale(camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - centerX()) / scale;
        double y = worldY(camera.target.latitude) + (point.y - centerY()) / scale;
        y = Math.max(0.0, Math.min(1.0, y));
        return new LatLng(latitude(y), x * 360.0 - 180.0);
    }

    /** The camera that shows the bounds whole, padding pixels inside the map's padded area. */
    CameraPosition fit(LatLngBounds bounds, int boundsPadding) {
        double west = worldX(bounds.southwest.longitude);
        double spanX = worldX(bounds.northeast.longitude) - west;
        if (spanX < 0) {
            // The bounds cross the 180th meridian.
            spanX += 1.0;
        }
        double south = worldY(bounds.southwest.latitude);
        double north = worldY(bounds.northeast.latitude);
        double spanY = Math.abs(south - north);

        double availableWidth = Math.max(1, width - padding[0] - padding[2] - 2 * boundsPadding);
        double availableHeight = Math.max(1, height - padding[1] - padding[3] - 2 * boundsPadding);
        double zoom = GoogleMap.MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(availableWidth / (spanX * tileSize)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(availableHeight / (spanY * tileSize)));
        }
        double centerX = (west + spanX / 2.0) % 1.0;
        LatLng target = new LatLng(latitude((south + north) / 2.0), centerX * 360.0 - 180.0);
        return new CameraPosition(target, GoogleMap.clampZoom((float) zoom));
    }

    private double scale(float zoom) {
        return tileSize * Math.pow(2.0, zoom);
    }

    /** The camera target sits in the middle of the area left by the padding. */
    private double centerX() {
        return padding[0] + (width - padding[0] - padding[2]) / 2.0;
    }

    private double centerY() {
        return padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
