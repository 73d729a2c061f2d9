/*
 * Shows the host's vehicles as markers on a Google map, draws geozones as circles or polygons, and
 * handles taps that select a vehicle or a geozone or start adding and editing geozones. Vehicle
 * data and selection state live in the hosting activity, reached through MapDataListener. The
 * fragment keeps markers keyed by vehicle id in mMarkers, map shapes keyed by geozone id in
 * mPolygons and their Geozone records in mGeozonesCache, while touchedGeozoneId links the geozone
 * currently in focus across calls. onAttach must set the listener and onActivityCreated must
 * create the maps and register the map callbacks before onStart draws markers. A pending geozone
 * mode stored in AppSettings is applied once by checkGeozoneMode, and if the map is not sized yet
 * it is retried when the map finishes loading.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.ui.BaseMapActivity;
import ru.pelrano.NikaMonitoring.ui.MapDataListener;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.util.DateHelper;

public class GoogleMapFragment extends BaseGoogleMapFragment implements BaseMapActivity.BaseMapListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {

    /**
     * Host activity that supplies vehicles, locations and selection state; set in onAttach and
     * cleared in onDetach, and only onCameraChange checks it for null.
     */
    private MapDataListener mDataListener;
    /**
     * Vehicle id to its map marker; created in onActivityCreated, so every method that reads these
     * collections assumes that has already run.
     */
    private Map<Integer, Marker> mMarkers;
    /**
     * Geozone id to its drawn Circle or Polygon; the value type is Object so both shapes fit, and
     * every reader tests instanceof before casting.
     */
    private Map<Integer, Object> mPolygons;
    /**
     * Geozone id to the Geozone record last drawn; the draw and remove methods keep it in step
     * with mPolygons.
     */
    private Map<Integer, Geozone> mGeozonesCache;
    /**
     * -1 means no geozone is in focus; updateGeozoneMarker sets it, and onMapClick and
     * setSelectedGeozoneType("none") reset it.
     */
    private int touchedGeozoneId = -1;
    /**
     * The single info marker for the geozone in focus; it is reused between taps and removed once
     * editing starts.
     */
    private Marker geozoneMarker;
    /**
     * Vertex markers of the polygon being drawn, in order; updatePolygonPoints, onMarkerDrag and
     * getPointsForNewGeozone all read them in that order.
     */
    private List<Marker> arrayMarkers;
    /**
     * Outline built from arrayMarkers by updatePolygonPoints and reshaped on every marker drag.
     */
    private Polygon polygonGeozone;
    /**
     * Set to true only in onActivityCreated and returned by isMapReady.
     */
    private boolean mapReady = false;
    /**
     * Set when checkGeozoneMode threw because the map was not ready; onMapLoaded then runs it
     * again.
     */
    private boolean needCheckGeozoneMode = false;

    /**
     * Holds one of "none", "Polygon" or "Circle"; every mode check compares against these exact
     * strings.
     */
    private String selectedGeozoneType = "none";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement MapDataListener; any other activity fails here with a clearer
        // message instead of failing later on first use.
        try {
            this.mDataListener = (MapDataListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implements MapDataListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment instance, and its fields, across activity recreation.
        setRetainInstance(true);

        mapReady = true;
        mMarkers = new ConcurrentHashMap<Integer, Marker>();
        mPolygons = new ConcurrentHashMap<Integer, Object>();
        mGeozonesCache = new ConcurrentHashMap<Integer, Geozone>();
        arrayMarkers = new ArrayList<Marker>();

        // With rotation and tilt off the map stays north-up and flat, so a point straight above
        // the screen center, as used in getSelectedGeozoneRadius, lies due north of it.
        getMap().getUiSettings().setRotateGesturesEnabled(false);
        getMap().getUiSettings().setTiltGesturesEnabled(false);
        getMap().setOnInfoWindowClickListener(this);
        getMap().setOnMarkerClickListener(this);
        getMap().setOnCameraChangeListener(this);
        getMap().setOnMarkerDragListener(this);

        getMap().getUiSettings().setMyLocationButtonEnabled(false);
        getMap().getUiSettings().setCompassEnabled(false);
        getMap().setMyLocationEnabled(false);

        // Runs checkGeozoneMode again once the map has loaded if an earlier attempt could not move
        // the camera.
        getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (needCheckGeozoneMode) {
                    checkGeozoneMode();
                }
            }
        });

        // The map click listener is always registered. fragmentWasCreated is called only when the
        // activity already has a saved camera location.
        getMap().setOnMapClickListener(this);

        // Restores the camera that onStop saved; with no saved location the map keeps its default
        // camera and fragmentWasCreated is not called.
        Location loc = mDataListener.getLastMapLocation();
        if (loc != null) {
            LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mDataListener.getLastMapZoom());
            getMap().moveCamera(cameraUpdate);

            fragmentWasCreated();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each known vehicle goes through updateMarker, which adds a marker when one is missing
        // and moves an existing one otherwise.
        if (mDataListener.getVehicles().size() > 0) {
            Map<Integer, Vehicle> vehicles = mDataListener.getVehicles();
            for (Vehicle v : vehicles.values()) {
                updateMarker(v);
            }
        }

        // If moving the camera throws, the flag makes onMapLoaded retry the pending mode.
        try {
            checkGeozoneMode();
        } catch (IllegalStateException e) {
            // Map is not loaded yet - retry in onMapLoaded()
            needCheckGeozoneMode = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the camera target and zoom through the listener so the next onActivityCreated can
        // restore the same view.
        Location location = new Location("");
        location.setLatitude(getMap().getCameraPosition().target.latitude);
        location.setLongitude(getMap().getCameraPosition().target.longitude);
        mDataListener.setLastMapLocation(location);
        mDataListener.setLastMapZoom(getMap().getCameraPosition().zoom);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the departing activity; callbacks arriving after this must not
        // use it.
        mDataListener = null;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Scans the markers to find which vehicle was tapped; geozone and vertex markers match no
        // entry and fall through to the default behaviour.
        for (Map.Entry<Integer, Marker> entry : mMarkers.entrySet()) {
            if (marker.equals(entry.getValue())) {
                // Refreshes the tapped marker from the listener's data, then selects the vehicle;
                // showVehicle reloads it from the content resolver and shows its circle.
                updateMarker(mDataListener.getVehicles().get(entry.getKey()));
                mDataListener.setSelectedVehicleId(entry.getKey());
                showVehicle(mDataListener.getSelectedVehicleId());
            }
        }

        // We return false to indicate that we have not consumed the event and that we wish
        // for the default behavior to occur (which is for the camera to move such that the
        // marker is centered and for the marker's info window to open, if it has one).
        return false;
    }

    @Override
    public void setSelectedGeozoneType(String geozoneType) {
        // Changing the type removes every vertex marker so that a half-drawn polygon does not
        // carry over to the new type.
        if (!geozoneType.equals(selectedGeozoneType)) {
            for (int i = 0; i < arrayMarkers.size(); i++) {
                arrayMarkers.get(i).remove();
            }
            arrayMarkers.clear();
            selectedGeozoneType = geozoneType;
        }


        // The outline is taken off the map here, but the field keeps pointing at the removed
        // polygon.
        if (selectedGeozoneType.equals("none")
                && polygonGeozone != null) {
            // Remove outline of new polygon Geozone from map on None type
            polygonGeozone.remove();
        }

        // Leaving edit mode shows again the geozone that was hidden while it was being edited and
        // clears the focus.
        if (selectedGeozoneType.equals("none")) {
            Object geozone = mPolygons.get(touchedGeozoneId);
            if (geozone != null && geozone instanceof Polygon) {
                Polygon polygon = (Polygon) geozone;
                polygon.setVisible(true);
            } else if (geozone != null && geozone instanceof Circle) {
                Circle circle = (Circle) geozone;
                circle.setVisible(true);
            }
            touchedGeozoneId = -1;

        } else if (selectedGeozoneType.equals("Circle")) {

        }
    }


    @Override
    public List<Geozone.Point> getGeozonePoints() {
        List<Geozone.Point> points = new ArrayList<Geozone.Point>();
        // With no geozone in focus, touchedGeozoneId is -1, there is no entry for it, and the
        // points describe a new geozone.
        Object geozone = mPolygons.get(touchedGeozoneId);
        if (geozone != null) { // Set for existing Geozone
            points = getPointsForEditingGeozone(geozone);
        } else { // Set for new Geozone
            points = getPointsForNewGeozone();
        }
        return points;
    }

    /**
     * A polygon yields its own vertices; a circle yields the camera target and the on-screen
     * radius, so an edited circle takes whatever position and size the user has panned and zoomed
     * to, not its stored center.
     */
    private List<Geozone.Point> getPointsForEditingGeozone(Object geozone) {
        // Obtain points of existing Geozone for editing
        List<Geozone.Point> points = new ArrayList<Geozone.Point>(arrayMarkers.size());
        if (geozone instanceof Polygon) {
            Polygon polygon = (Polygon) geozone;
            for (int i = 0; i < polygon.getPoints().size(); i++) {
                String sLat = String.valueOf(polygon.getPoints().get(i).latitude);
                String sLng = String.valueOf(polygon.getPoints().get(i).longitude);
                Geozone.Point point = new Geozone.Point(sLat, sLng);
                points.add(point);
            }
        } else if (geozone instanceof Circle) {
            String sLat = String.valueOf(getMap().getCameraPosition().target.latitude);
            String sLng = String.valueOf(getMap().getCameraPosition().target.longitude);
            Geozone.Point point = new Geozone.Point(sLat, sLng, getSelectedGeozoneRadius());
            points.add(point);
        }
        return points;
    }

    /**
     * A polygon is built from the vertex markers in order, a circle from the camera target plus
     * getSelectedGeozoneRadius, and any other type gives an empty list.
     */
    private List<Geozone.Point> getPointsForNewGeozone() {
        // Obtain points for new Geozone
        List<Geozone.Point> points = new ArrayList<Geozone.Point>(arrayMarkers.size());
        if (selectedGeozoneType.equals("Polygon")) {
            for (int i = 0; i < arrayMarkers.size(); i++) {
                Marker marker = arrayMarkers.get(i);
                String sLat = String.valueOf(marker.getPosition().latitude);
                String sLng = String.valueOf(marker.getPosition().longitude);
                Geozone.Point point = new Geozone.Point(sLat, sLng);
                points.add(point);
            }
        } else if (selectedGeozoneType.equals("Circle")) {

            String sLat = String.valueOf(getMap().getCameraPosition().target.latitude);
            String sLng = String.valueOf(getMap().getCameraPosition().target.longitude);
            Geozone.Point point = new Geozone.Point(sLat, sLng, getSelectedGeozoneRadius());
            points.add(point);
        }
        return points;
    }

    @Override
    public String getSelectedGeozoneType() {
        return selectedGeozoneType;
    }

    /**
     * Measures the distance represented by a third of the shorter screen side. Example: a 1080 by
     * 1920 view gives radius 360 px, center (540, 960) and a second point (540, 600), and the
     * distance between their map coordinates is truncated to int. getView() must already be laid
     * out.
     */
    @Override
    public int getSelectedGeozoneRadius() {
        Projection projection = getMap().getProjection();

        int x = getView().getWidth();
        int y = getView().getHeight();

        int radius = Math.min(x, y) / 3;

        int pointX = getView().getWidth() / 2;
        int pointY = getView().getHeight() / 2;

        Point centerPoint = new Point(pointX, pointY);
        LatLng centerLatLng = projection.fromScreenLocation(centerPoint);

        Point radiusPoint = new Point(pointX, pointY - radius);
        LatLng radiusLatLng = projection.fromScreenLocation(radiusPoint);

        return (int) MapUtils.distance(MapUtils.latLngAsLocation(centerLatLng), MapUtils
                .latLngAsLocation(radiusLatLng));
    }


    @Override
    public Location getMapCenter() {
        // Location with an empty provider name, carrying only the camera target.
        Location location = new Location("");
        location.setLatitude(getMap().getCameraPosition().target.latitude);
        location.setLongitude(getMap().getCameraPosition().target.longitude);
        return location;
    }

    @Override
    public void moveCameraToLastPoint() {

        // A polygon is fitted into view with 50 px of padding; a circle is made visible and
        // centered without changing zoom; with no geozone in focus the camera stays where it is.
        Object geozone = mPolygons.get(touchedGeozoneId);
        if (geozone != null && geozone instanceof Polygon) {

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(getLatLngGeozoneBounds(touchedGeozoneId), 50);
            getMap().moveCamera(cu);

        } else if (geozone != null && geozone instanceof Circle) {
            Circle circle = (Circle) geozone;
            circle.setVisible(true);
            CameraUpdate cu = CameraUpdateFactory.newLatLng(circle.getCenter());
            getMap().moveCamera(cu);
        }

    }

    @Override
    public void setPolygonGeozoneColor(int strokeColor, int fillColor) {
        // Only polygon geozones are recoloured; a circle or a missing geozone is left unchanged.
        Object geozone = mPolygons.get(touchedGeozoneId);
        if (geozone != null && geozone instanceof Polygon) {
            Polygon polygon = (Polygon) geozone;
            polygon.setFillColor(fillColor);
            polygon.setStrokeColor(strokeColor);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on empty map clears the vehicle selection.
        mDataListener.setSelectedVehicleId(-1);

        // Outside geozone editing, a tap drops the previous geozone marker and focus, then
        // hit-tests the geozones at the tapped point.
        if (selectedGeozoneType.equals("none")) {
            removeCircle();

            if (geozoneMarker != null) {
                geozoneMarker.remove();
                geozoneMarker = null;
            }
            touchedGeozoneId = -1;
            checkPolygons(latLng);

        } else if (selectedGeozoneType.equals("Polygon")) {

        }

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // While a polygon is being drawn, each drag step rebuilds the outline from all vertex
        // markers, so the shape follows the finger; this only happens once updatePolygonPoints has
        // created the outline.
        if (!selectedGeozoneType.equals("none")) {

            if (selectedGeozoneType.equals("Polygon")) {
                if (polygonGeozone != null) {
                    List<LatLng> points = new ArrayList<LatLng>(arrayMarkers.size());
                    for (int i = 0; i < arrayMarkers.size(); i++) {
                        points.add(arrayMarkers.get(i).getPosition());
                    }
                    polygonGeozone.setPoints(points);
                }
            }
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Geozone markers are told apart from vehicle markers by id. Only cached Circle geozones
        // that are editable go further; every other case shows a toast and returns.
        if (geozoneMarker != null && geozoneMarker.getId().equals(marker.getId())) {
            if (!mGeozonesCache.get(touchedGeozoneId).getType().equals("Circle")) {
                Toast.makeText(getActivity(),
                        getString(R.string.geozone_editing_not_supported),
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (!mGeozonesCache.get(touchedGeozoneId).isEditable()) {
                Toast.makeText(getActivity(),
                        getString(R.string.editing_geozone_access_declined),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The stored circle is hidden while it is edited; the Polygon branch does nothing with
            // its cast.
            Object geozone = mPolygons.get(touchedGeozoneId);

            if (geozone instanceof Polygon) {
                Polygon polygon = (Polygon) geozone;
            } else {
                Circle circle = (Circle) geozone;

                circle.setVisible(false);
            }
            geozoneMarker.hideInfoWindow();

            // The listener gets the geozone record and takes over editing, then the camera frames
            // the geozone and the info marker is removed.
            mDataListener.turnGeozoneEditMode(mGeozonesCache.get(touchedGeozoneId));

            moveCameraToGeozone(touchedGeozoneId);

            geozoneMarker.remove();
            geozoneMarker = null;

        } else {
            // Any other marker is taken as a vehicle; getVehicleId returns null when the marker is
            // not in mMarkers.
            mDataListener.startVehicleActivity(getVehicleId(marker));
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Deselects the vehicle whenever its info window is not open after the camera moves; with
        // no vehicle selected the lookup returns null and -1 is simply set again.
        if (mDataListener != null) {
            Marker marker = mMarkers.get(mDataListener.getSelectedVehicleId());
            if (marker == null || !marker.isInfoWindowShown()) {
                mDataListener.setSelectedVehicleId(-1);
            }
        }
    }

    @Override
    public void showVehicle(final int vehicleId) {
        // The id is stored first and read back, so -1 only deselects; otherwise the vehicle is
        // reloaded from the content resolver before its marker and circle are refreshed.
        mDataListener.setSelectedVehicleId(vehicleId);
        if (mDataListener.getSelectedVehicleId() != -1) {
            final Vehicle vehicle = Vehicle.get(getActivity().getContentResolver(),
                    mDataListener.getSelectedVehicleId());
            if (vehicle != null) {
                updateMarker(vehicle);
                showCircle(vehicle);
            }
        }
    }

    @Override
    public void updateInfoWindow() {
        // Only markers with an open info window are refreshed, which updates the elapsed-time text
        // shown in them.
        Iterator<Map.Entry<Integer, Marker>> iterator = mMarkers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Marker> entry = iterator.next();

            if (entry.getValue().isInfoWindowShown()) {
                updateMarker(mDataListener.getVehicles().get(entry.getKey()));
            }
        }
    }

    @Override
    public void updateMarker(Vehicle vehicle) {
        if (vehicle != null) {
            Marker marker = null;

            // For the user's own vehicle (a nonzero id) the position is replaced with the device's
            // location while keeping the address of the previously stored own vehicle, and the
            // result becomes the new own vehicle.
            if (vehicle.id != null
                    && vehicle.id == mDataListener.getUserVehicleId()
                    && mDataListener.getUserVehicleId() != 0) {
                vehicle.overrideLocation(mDataListener.getMyLocation(),
                        mDataListener.getMyVehicle() == null ? null : mDataListener.getMyVehicle().address);
                mDataListener.setMyVehicle(vehicle);
            }

            // A vehicle that the listener no longer lists loses its marker instead of getting one.
            if (!mDataListener.getVehicles().containsKey(vehicle.id)) {
                Set<Integer> deletedId = new HashSet<Integer>();
                deletedId.add(vehicle.id);
                deleteMarkers(deletedId);
            } else {
                // A vehicle without a position gets no new marker and its existing marker is not
                // moved.
                if (vehicle.getPosition() != null) {
                    if (!mMarkers.containsKey(vehicle.id)) {
                        MarkerOptions options = new MarkerOptions()
                                .position(vehicle.getPosition())
                                .title(getVehicleName(vehicle))
                                .snippet(
                                        DateHelper.formatTimeElapsed(vehicle.posDate)
                                                + " " + (vehicle.address != null ? vehicle.address : ""))
                                .anchor(0.5f, 0.5f).icon(getMarkerIcon(vehicle));
                        marker = getMap().addMarker(options);
                        mMarkers.put(vehicle.id, marker);

                    } else {
                        marker = mMarkers.get(vehicle.id);
                        // Updating a marker does not redraw an open info window, so it is shown
                        // again afterwards to display the new title and snippet.
                        boolean isInfoWindowShown = marker.isInfoWindowShown();
                        marker.setPosition(vehicle.getPosition());
                        marker.setIcon(getMarkerIcon(vehicle));
                        if (vehicle.isAlarmed()) {
                            marker.setTitle(getVehicleName(vehicle) + " " + getString(R.string.message_sos_alarm_pressed));
                        } else {
                            marker.setTitle(getVehicleName(vehicle));
                        }
                        marker.setSnippet(
                                DateHelper.formatTimeElapsed(vehicle.posDate)
                                        + " " + (vehicle.address != null ? vehicle.address : ""));
                        if (isInfoWindowShown)
                            marker.showInfoWindow();
                    }
                }
                // marker is set only when a marker was created or updated in this call; for the
                // selected vehicle the camera follows it, its info window opens and its circle is
                // drawn.
                if (marker != null && vehicle.id.equals(mDataListener.getSelectedVehicleId())) {
                    getMap().animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                    showCircle(vehicle);
                }
            }
        }
    }

    @Override
    public void setSpecificMarkerIcon(int vehicleId, Bitmap icon) {

        // Set specific Marker icon without update Vehicle
        if (mMarkers.containsKey(vehicleId)) {
            Marker marker = mMarkers.get(vehicleId);
            boolean infoWindowShown = marker.isInfoWindowShown();
            marker.setIcon(MapUtils.getCircleBitmapAsBitmapDescriptor(getActivity(), icon));
            if (infoWindowShown)
                marker.showInfoWindow();
        }
    }

    @Override
    public void setDefaultMarkerIcon(int vehicleId) {

        // Set default Marker icon
        if (mMarkers.containsKey(vehicleId)) {
            Marker marker = mMarkers.get(vehicleId);
            // The default icon is worked out again from the listener's copy of the vehicle.
            Vehicle vehicle = mDataListener.getVehicles().get(vehicleId);

            boolean infoWindowShown = marker.isInfoWindowShown();
            marker.setIcon(getMarkerIcon(vehicle));
            if (infoWindowShown)
                marker.showInfoWindow();

        }

    }

    private String getVehicleName(Vehicle vehicle) {
        // Passes the localized noname string as the name to use by default.
        String name = vehicle.getName(getString(R.string.noname));
        return name;
    }

    @Override
    public void deleteMarkers(Set<Integer> ids) {
        // Each id is removed from the listener's vehicle map and from mMarkers. If a vehicle has
        // no marker, marker is null and the exception is caught and printed, after the vehicle has
        // already been dropped from the listener's map.
        for (Integer id : ids) {
            Vehicle vehicle = mDataListener.getVehicles().get(id);
            if (vehicle != null || mMarkers.containsKey(id)) {
                try {
                    mDataListener.getVehicles().remove(id);
                    Marker marker = mMarkers.get(id);
                    marker.remove();
                    mMarkers.remove(id);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }

    @Override
    public void showMyLocation() {
        // Requires getMyVehicle() to be non-null; the camera moves to it, and its info window and
        // circle open if it has a marker.
        getMap().animateCamera(
                CameraUpdateFactory.newLatLng(mDataListener.getMyVehicle().getPosition()));
        Marker marker = mMarkers.get(mDataListener.getMyVehicle().id);
        if (marker != null) {
            marker.showInfoWindow();
            showCircle(mDataListener.getMyVehicle());
        }
        mDataListener.setSelectedVehicleId(mDataListener.getMyVehicle().id);
    }

    @Override
    public BitmapDescriptor getMarkerIcon(Vehicle vehicle) {
        // Vehicle id 0, or the own vehicle's id, gets the own-vehicle icon built with the contact
        // matched by phone; every other vehicle gets the base icon. Example: with own id 7,
        // vehicle 7 gets the own icon and vehicle 3 the base icon.
        DeviceContact contact = ContactsManager.getInstance().getContactByPhone(vehicle.getPhone());
        return vehicle.id.intValue() != 0 && (mDataListener.getMyVehicle() == null
                || vehicle.id.intValue() != mDataListener.getMyVehicle().id.intValue())
                ? super.getMarkerIcon(vehicle)
                : MapUtils.getMyMarkerIconAsBitmapDescriptor(getActivity(), vehicle, contact);
    }

    @Override
    public boolean isMapSupported() {
        return checkPlayServices();
    }

    @Override
    public boolean isMapReady() {
        return mapReady;
    }

    @Override
    public void updateGeozones() {

        // When this application flag is set, no geozones are loaded or drawn.
        if (NikaApplication.getInstance().isMtsVersion()) {
            return;
        }

        //Obtain Geozones and show it on Google map
        List<Geozone> geozones = Geozone.getGeozonesAsList(getActivity().getContentResolver());

        // An empty or null list clears every drawn geozone; otherwise shapes missing from the new
        // list are removed first, then each Circle or Polygon geozone is drawn or updated, and
        // other types are skipped.
        if (geozones == null || geozones.size() == 0) {
            removeGeozonesFromMap();
        } else {
            // Remove deleted Geozones from GoogleMap
            removeDeletedGeozones(geozones);

            // Draw or update Geozones
            for (int i = 0; i < geozones.size(); i++) {
                if (geozones.get(i).getType().equals("Circle")) {
                    drawCircleGeozone(geozones.get(i));
                } else if (geozones.get(i).getType().equals("Polygon")) {
                    drawPolygonGeozone(geozones.get(i));
                }
            }

            try {
                checkGeozoneMode();
            } catch (IllegalStateException e) {
                // Map is not loaded yet - retry in onMapLoaded()
                needCheckGeozoneMode = true;
            }
        }

    }

    /**
     * Compares ids by int value against every new geozone; each cached geozone that is absent has
     * its shape removed and both map entries dropped, and the iterator's remove keeps the loop
     * valid while it deletes.
     */
    private void removeDeletedGeozones(List<Geozone> newGeozones) {
        Iterator<Map.Entry<Integer, Geozone>> it = mGeozonesCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Geozone> entry = it.next();
            boolean deleted = true;
            for (int i = 0; i < newGeozones.size(); i++) {
                if (newGeozones.get(i).getId().intValue() == entry.getValue().getId().intValue()) {
                    deleted = false;
                    break;
                }
            }
            if (deleted) {
                Object geozone = mPolygons.get(entry.getValue().getId());
                if (geozone != null && geozone instanceof Polygon) {
                    Polygon polygon = (Polygon) geozone;

                    polygon.remove();
                } else if (geozone != null && geozone instanceof Circle) {
                    Circle circle = (Circle) geozone;
                    circle.remove();
                }
                it.remove();
                mPolygons.remove(entry.getValue().getId());
            }
        }
    }

    /**
     * Removes every shape from the map, then empties both maps so they match the cleared map.
     */
    private void removeGeozonesFromMap() {
        if (mPolygons == null || mPolygons.size() == 0) {
            return;
        } else {
            for (Object geozone : mPolygons.values()) {
                if (geozone != null && geozone instanceof Polygon) {
                    Polygon polygon = (Polygon) geozone;
                    polygon.remove();
                } else if (geozone != null && geozone instanceof Circle) {
                    Circle circle = (Circle) geozone;
                    circle.remove();
                }
            }
            mPolygons.clear();
            mGeozonesCache.clear();
        }

    }

    /**
     * Applies the pending mode stored in AppSettings once, then resets it to None. If moving the
     * camera throws first, the reset is not reached, so the same mode is retried later.
     */
    private void checkGeozoneMode() {
        AppSettings.GeozoneMode mode = AppSettings.getGeozoneMode(getActivity());
        int geozoneId = AppSettings.getEditableGeozoneId(getActivity());

        switch (mode) {
            case Edit:
                // updateGeozoneMarker must run first: it sets touchedGeozoneId and creates
                // geozoneMarker, which turnOnGeozoneEditor reads and hides.
                updateGeozoneMarker(geozoneId);
                turnOnGeozoneEditor(geozoneId);
                AppSettings.setGeozoneMode(getActivity(), AppSettings.GeozoneMode.None);
                break;

            case Read:
                updateGeozoneMarker(geozoneId);
                moveCameraToGeozone(geozoneId);
                AppSettings.setGeozoneMode(getActivity(), AppSettings.GeozoneMode.None);
                break;

            case Add:
                // Adding a new geozone is handed entirely to the listener; no geozone id is used.
                mDataListener.turnGeozoneNewMode();
                AppSettings.setGeozoneMode(getActivity(), AppSettings.GeozoneMode.None);
                break;
        }

    }

    public void updatePolygonPoints() {
        // Needs at least two vertex markers; each call removes the previous outline and adds a new
        // one with stroke width 7.
        if (arrayMarkers.size() >= 2) {
            List<LatLng> points = new ArrayList<LatLng>(arrayMarkers.size());
            for (int i = 0; i < arrayMarkers.size(); i++) {
                points.add(arrayMarkers.get(i).getPosition());
            }

            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(points);
            polygonOptions.strokeColor(0xff0000ff);
            polygonOptions.strokeWidth(7);
            polygonOptions.fillColor(0xff00ffff);
            if (polygonGeozone != null) {
                polygonGeozone.remove();
            }
            polygonGeozone = getMap().addPolygon(polygonOptions);
        }
    }

    private void drawCircleGeozone(Geozone geozone) {
        Circle circle = null;

        // An existing circle is updated in place, while an existing polygon with the same id is
        // removed and replaced by a circle. Center and radius both come from the first point.
        if (mPolygons.containsKey(geozone.getId())) {

            if (mPolygons.get(geozone.getId()) instanceof Circle) {
                circle = (Circle) mPolygons.get(geozone.getId());
                circle.setRadius(geozone.getPoints().get(0).getRadius());
                circle.setCenter(getPointsAsLatLng(geozone.getPoints()).get(0));

            } else {
                Polygon polygon = (Polygon) mPolygons.get(geozone.getId());
                polygon.remove();
                // Add Circle
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(getPointsAsLatLng(geozone.getPoints()).get(0));
                circleOptions.radius(geozone.getPoints().get(0).getRadius());
                circle = getMap().addCircle(circleOptions);

                mPolygons.put(geozone.getId(), circle);
            }

        } else {
            // Add new Circle
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(getPointsAsLatLng(geozone.getPoints()).get(0));
            circleOptions.radius(geozone.getPoints().get(0).getRadius());
            circle = getMap().addCircle(circleOptions);

            mPolygons.put(geozone.getId(), circle);
        }

        mGeozonesCache.put(geozone.getId(), geozone);

        // Inserts a transparency code after the first character, turning a colour string like
        // "#RRGGBB" into "#" + code + "RRGGBB" for the fill, while the stroke keeps the opaque
        // colour. The string must start with a one-character prefix such as '#', as
        // Color.parseColor expects.
        String sColor = geozone.getColorAsString();
        String sColorWithTransparent = sColor.substring(0, 1)
                + MapUtils.getTransparentCodeAsString(20)
                + sColor.substring(1, sColor.length());

        circle.setStrokeColor(Color.parseColor(geozone.getColorAsString()));
        circle.setFillColor(Color.parseColor(sColorWithTransparent));
        // Stroke width is 1 dp converted to pixels for this screen.
        circle.setStrokeWidth(UiUtil.convertDpToPixel(1, getActivity()));
    }

    private void drawPolygonGeozone(Geozone geozone) {
        Polygon polygon = null;

        // Mirrors drawCircleGeozone: an existing polygon gets its new points, an existing circle
        // is swapped for a polygon, and a new id gets a new polygon.
        if (mPolygons.containsKey(geozone.getId())) {

            if (mPolygons.get(geozone.getId()) instanceof Polygon) {
                polygon = (Polygon) mPolygons.get(geozone.getId());
                polygon.setPoints(getPointsAsLatLng(geozone.getPoints()));

            } else {
                Circle circle = (Circle) mPolygons.get(geozone.getId());
                circle.remove();
                // Add Polygon
                PolygonOptions polygonOptions = new PolygonOptions();
                polygonOptions.addAll(getPointsAsLatLng(geozone.getPoints()));
                polygon = getMap().addPolygon(polygonOptions);

                mPolygons.put(geozone.getId(), polygon);
            }

        } else {
            // Add new Polygon
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.addAll(getPointsAsLatLng(geozone.getPoints()));
            polygon = getMap().addPolygon(polygonOptions);

            mPolygons.put(geozone.getId(), polygon);
        }

        mGeozonesCache.put(geozone.getId(), geozone);

        // The same colour rule as for circles, with transparency code 15 instead of 20 for the
        // fill.
        String sColor = geozone.getColorAsString();
        String sColorWithTransparent = sColor.substring(0, 1)
                + MapUtils.getTransparentCodeAsString(15)
                + sColor.substring(1, sColor.length());

        polygon.setStrokeColor(Color.parseColor(geozone.getColorAsString()));
        polygon.setFillColor(Color.parseColor(sColorWithTransparent));
        polygon.setStrokeWidth(UiUtil.convertDpToPixel(1, getActivity()));
    }

    /**
     * Coordinates are stored as strings; Double.parseDouble throws NumberFormatException on text
     * that is not a number.
     */
    private List<LatLng> getPointsAsLatLng(List<Geozone.Point> points) {
        List<LatLng> coordinates = new ArrayList<LatLng>(points.size());
        for (int i = 0; i < points.size(); i++) {
            double lat = Double.parseDouble(points.get(i).getLat());
            double lng = Double.parseDouble(points.get(i).getLng());
            coordinates.add(new LatLng(lat, lng));
        }
        return coordinates;
    }

    private void checkPolygons(LatLng tap) {
        if (mPolygons == null || mPolygons.size() == 0) {
            return;
        } else {
            // The first geozone hit in the map's iteration order wins and gets the info marker;
            // overlapping geozones are not ordered.
            for (Map.Entry<Integer, Object> entry : mPolygons.entrySet()) {
                if (entry.getValue() instanceof Polygon) {
                    Polygon polygonGeozone = (Polygon) entry.getValue();
                    if (isPointInPolygon(tap, polygonGeozone)) {
                        updateGeozoneMarker(entry.getKey());
                        return;
                    }
                } else if (entry.getValue() instanceof Circle) {
                    Circle circleGeozone = (Circle) entry.getValue();
                    if (isPointInCircle(tap, circleGeozone)) {
                        updateGeozoneMarker(entry.getKey());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Counts how many edges between consecutive listed vertices a ray from the tap crosses; an odd
     * count means inside. Example: 3 crossings are inside and 2 are outside.
     */
    private boolean isPointInPolygon(LatLng tap, Polygon polygon) {
        int intersectCount = 0;
        for (int j = 0; j < polygon.getPoints().size() - 1; j++) {
            LatLng point1 = polygon.getPoints().get(j);
            LatLng point2 = polygon.getPoints().get(j + 1);

            if (rayCastIntersect(tap, point1, point2)) {
                intersectCount++;
            }
        }

        return ((intersectCount % 2) == 1); // odd = inside, even = outside;
    }

    private boolean isPointInCircle(LatLng tap, Circle circle) {
        // The test is strict, so a tap exactly on the edge counts as outside.
        return (MapUtils.distance(MapUtils.latLngAsLocation(circle.getCenter()), MapUtils
                .latLngAsLocation(tap)) < circle.getRadius());
    }


    /**
     * Treats latitude and longitude as flat y and x and tests whether the edge crosses a ray
     * running east from the tap. Example: tap (lat 1, lng 0) and edge (0, 1) to (2, 3) give m = 1,
     * bee = -1 and x = 2 > 0, so it crosses.
     */
    private boolean rayCastIntersect(LatLng tap, LatLng vertA, LatLng vertB) {
        double pY = tap.latitude;
        double pX = tap.longitude;

        double aY = vertA.latitude;
        double bY = vertB.latitude;
        double aX = vertA.longitude;
        double bX = vertB.longitude;

        if (aY > pY && bY > pY) {
            return false; // a and b can't both be above p
        } else if (aY < pY && bY < pY) {
            return false; // a and b can't both be below p
        } else if (aX < pX && bX < pX) {
            return false; // a and b can't both be to the left of p
        }

        // A border at one longitude has no slope; it is crossed where it stands.
        if (aX == bX) {
            return aX > pX;
        }
        double m = (aY - bY) / (aX - bX); // Rise over run
        double bee = (-aX) * m + aY; // y = mx + b
        double x = (pY - bee) / m;

        return x > pX;
    }


    /**
     * Puts the geozone info marker at the tapped place; geozoneId must be in mGeozonesCache or the
     * title lookup fails.
     */
    private void updateGeozoneMarker(LatLng tappedPlace, Integer geozoneId) {
        String description = mGeozonesCache.get(geozoneId).getDisplayName();

        if (geozoneMarker == null) {
            MarkerOptions options = new MarkerOptions()
                    .position(tappedPlace)
                    .title(description)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dummy_marker));
            geozoneMarker = getMap().addMarker(options);

        } else {
            geozoneMarker.setPosition(tappedPlace);
            geozoneMarker.setTitle(description);
        }

        touchedGeozoneId = geozoneId;
        geozoneMarker.showInfoWindow();

    }


    /**
     * Puts the info marker at the geozone's northern edge: for a polygon, the vertex with the
     * largest latitude (vertices at lat 10, 12 and 11 pick 12); for a circle, the point at bearing
     * 0 at the radius in meters divided by 1000.
     */
    private void updateGeozoneMarker(Integer geozoneId) {
        Object geozone = mPolygons.get(geozoneId);
        LatLng maxLatLng = null;

        if (geozone != null && geozone instanceof Polygon) {
            Polygon polygon = (Polygon) geozone;

            maxLatLng = polygon.getPoints().get(0);

            for (int i = 1; i < polygon.getPoints().size(); i++) {
                if (polygon.getPoints().get(i).latitude > maxLatLng.latitude) {

                    maxLatLng = polygon.getPoints().get(i);
                }
            }
        } else if (geozone != null && geozone instanceof Circle) {
            // Find the northernmost point of the Circle Geozone
            Circle circle = (Circle) geozone;
            Location loc = new Location("");
            loc.setLatitude(circle.getCenter().latitude);
            loc.setLongitude(circle.getCenter().longitude);
            Location newLoc = MapUtils
                    .findPointAtDistanceFrom(loc, MapUtils.degreesToRadians(0),
                            circle.getRadius() / 1000);
            LatLng latLng = new LatLng(newLoc.getLatitude(), newLoc.getLongitude());
            maxLatLng = latLng;
        }

        String description = mGeozonesCache.get(geozoneId).getDisplayName();

        if (geozoneMarker == null) {
            MarkerOptions options = new MarkerOptions()
                    .position(maxLatLng)
                    .title(description)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dummy_marker));
            geozoneMarker = getMap().addMarker(options);

        } else {
            geozoneMarker.setPosition(maxLatLng);
            geozoneMarker.setTitle(description);
        }

        // Marks the geozone as in focus; the info window click and the editor both rely on this
        // id.
        touchedGeozoneId = geozoneId;
        geozoneMarker.showInfoWindow();

    }


    private Integer getVehicleId(Marker marker) {
        // Reverse lookup by scanning mMarkers; returns null for markers that belong to no vehicle.
        for (Map.Entry<Integer, Marker> entry : mMarkers.entrySet()) {
            if (marker.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }


    /**
     * Only cached geozones can be edited. The editable check reads touchedGeozoneId, which equals
     * geozoneId when updateGeozoneMarker ran just before, as checkGeozoneMode does.
     */
    private void turnOnGeozoneEditor(int geozoneId) {
        if (mGeozonesCache.containsKey(geozoneId)) {
            if (!mGeozonesCache.get(touchedGeozoneId).isEditable()) {
                Toast.makeText(getActivity(),
                        getString(R.string.editing_denied), Toast.LENGTH_LONG)
                        .show();
                return;
            }

            Object geozone = mPolygons.get(geozoneId);

            if (geozone instanceof Polygon) {
                Polygon polygon = (Polygon) geozone;

            } else {
                Circle circle = (Circle) geozone;

                circle.setVisible(false);
            }
            // geozoneMarker must already exist here; it is hidden, the listener enters edit mode,
            // the camera frames the geozone, and then the marker is removed.
            geozoneMarker.hideInfoWindow();
            mDataListener.turnGeozoneEditMode(mGeozonesCache.get(geozoneId));

            moveCameraToGeozone(geozoneId);

            if (geozoneMarker != null) {
                geozoneMarker.remove();
            }
            geozoneMarker = null;

        }
    }

    /**
     * The padding makes the geozone fill 2*radius along the shorter side, the same circle size
     * getSelectedGeozoneRadius uses. Example: width 1080 and height 1920 give radius 360 and
     * padding 180, so the bounds fit into the middle 720 px. getView() must be laid out, and
     * newLatLngBounds with padding needs the map already sized, otherwise moveCamera throws
     * IllegalStateException. The callers in onStart and updateGeozones catch that exception.
     */
    private void moveCameraToGeozone(int geozoneId) {
        int x = getView().getWidth();
        int y = getView().getHeight();

        int radius = Math.min(x, y) / 3;

        int padding = (Math.min(x, y) / 2) - radius;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(getLatLngGeozoneBounds(geozoneId),
                padding);
        getMap().moveCamera(cu);
    }

    /**
     * A polygon contributes every vertex; a circle contributes its center and its four compass
     * points at 0, 90, 180 and 270 degrees. With no shape for the id nothing is included and
     * build() throws IllegalStateException.
     */
    private LatLngBounds getLatLngGeozoneBounds(int geozoneId) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Object geozone = mPolygons.get(geozoneId);

        if (geozone instanceof Polygon) {
            Polygon polygon = (Polygon) geozone;

            for (int i = 0; i < polygon.getPoints().size(); i++) {
                builder.include(polygon.getPoints().get(i));
            }
        } else if (geozone instanceof Circle) {
            // Include the center and the four compass points of the Circle Geozone
            Circle circle = (Circle) geozone;

            builder.include(circle.getCenter());

            Location centerLoc = new Location("");
            centerLoc.setLatitude(circle.getCenter().latitude);
            centerLoc.setLongitude(circle.getCenter().longitude);

            for (int i = 0; i < 360; i = i + 90) {
                Location loc = MapUtils
                        .findPointAtDistanceFrom(centerLoc, MapUtils.degreesToRadians(i),
                                circle.getRadius() / 1000);
                builder.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
            }

        }

        LatLngBounds bounds = builder.build();

        return bounds;
    }

}
