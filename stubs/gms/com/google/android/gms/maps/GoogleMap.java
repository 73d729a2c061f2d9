/*
 * Stand-in for Google Play services (maps): a map that draws nothing but keeps everything the code puts on
 * it (markers, circles, polygons, polylines, camera, map type, padding, settings and listeners). A run can
 * read it back (getMarkers, getCircles, ...) and fire clicks through the program's own listeners
 * (performMarkerClick, performMapClick, ...). Camera changes take effect at once; the camera listeners and
 * the map-loaded callback are told on the main looper, as on the device. Written for this project from its
 * callers; the device's map service is not available here.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** OnCameraMoveStartedListener reason for a move the app asked for. */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Markers may be added from a worker thread and removed while the list is walked.
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private final List<Circle> circles = new CopyOnWriteArrayList<Circle>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<Polygon>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
    private int markerCount;

    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private final int[] padding = new int[4];
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private boolean trafficEnabled;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveCanceledListener cameraMoveCanceledListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCircleClickListener circleClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    /** Made by MapView; the view gives the size and density the projection uses. */
    GoogleMap(View view) {
        this.view = view;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    // ---------------------------------------------------------------- shapes

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, markers, "m" + markerCount++, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, circle, polygon and polyline. */
    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        circles.clear();
        polygons.clear();
        polylines.clear();
    }

    // ---------------------------------------------------------------- camera

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** The stand-in does not animate: the camera ends where the animation would end. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    private void changeCamera(CameraUpdate update) {
        camera = update.change.apply(camera, getProjection());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveStartedListener != null) {
                    cameraMoveStartedListener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION);
                }
                if (cameraMoveListener != null) {
                    cameraMoveListener.onCameraMove();
                }
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding,
                view.getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------- settings

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    // ---------------------------------------------------------------- listeners

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        cameraMoveCanceledListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /** The map counts as loaded once its view is attached; the callback is told once, then. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        view.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback loaded = mapLoadedCallback;
                mapLoadedCallback = null;
                if (loaded != null) {
                    loaded.onMapLoaded();
                }
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    // ---------------------------------------------------------------- read back and user input

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Circle> getCircles() {
        return new ArrayList<Circle>(circles);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /**
     * A tap on the marker. When the click listener does not consume it, the map does what it does on the
     * device: it shows the marker's info window and centres the camera on the marker.
     */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return consumed;
    }

    /** A tap on the map away from markers and shapes: any open info window closes. */
    public void performMapClick(LatLng point) {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A tap on a polygon reaches the listener only while the polygon is clickable. */
    public void performPolygonClick(Polygon polygon) {
        if (polygon.isClickable() && polygonClickListener != null) {
            polygonClickListener.onPolygonClick(polygon);
        }
    }
}
