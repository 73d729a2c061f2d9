/*
 * Stand-in for Google Play services (maps): how a new circle looks. Written for this project from its
 * callers; the device's map service is not available here.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {

    LatLng center;
    double radius;
    boolean clickable;
    float strokeWidth = 10f;
    int strokeColor = 0xff000000;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }
}
