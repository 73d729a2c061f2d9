/*
 * Stand-in for Google Play services (maps): a polygon kept on a GoogleMap stand-in. Written for this project
 * from its callers; the device's map service is not available here.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {

    private final Collection<Polygon> owner;
    private final List<LatLng> points;
    private boolean clickable;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final boolean geodesic;
    private Object tag;

    /** Made by GoogleMap.addPolygon; owner is the map's list of polygons. */
    public Polygon(Collection<Polygon> owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.points);
        this.clickable = options.clickable;
        this.strokeWidth = options.strokeWidth;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.geodesic = options.geodesic;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.remove(this);
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}
