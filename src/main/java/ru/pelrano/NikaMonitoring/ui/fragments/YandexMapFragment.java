/*
 * Drives a web-page map from Android code: vehicle markers and geozone shapes are turned into
 * JSON, wrapped into command URLs by getMapController, and sent with loadUrlToWebViewAsync. The
 * host activity must implement MapDataListener, which onAttach enforces. The listener supplies the
 * vehicles map, the selected vehicle, the user's own vehicle and the last camera position. Page
 * callbacks (onMapReady, onCameraChanged, onMarkerClicked, onBalloonClicked, onMapClicked) arrive
 * as JSON strings and write selection and camera state back to the listener. Drawn geozones are
 * kept in mGeozonesCache for tap hit-testing and removal, while touchedGeozoneId and
 * selectedGeozoneType track the zone being viewed or edited. A pending geozone mode stored in
 * AppSettings is consumed by checkGeozoneMode, which resets it to None.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

public class YandexMapFragment extends BaseYandexMapFragment implements
        BaseMapActivity.BaseMapListener {

    /**
     * Monitor held only in onMapReady while it walks the listener's vehicle collection and pushes
     * each marker.
     */
    private Object lock = new Object();
    /**
     * Set in onAttach and cleared in onDetach, so code that runs after detach, such as delayed
     * handler messages, must check it for null.
     */
    private MapDataListener mDataListener;

    /**
     * Geozones currently drawn on the map, keyed by geozone id. drawCircleGeozone and
     * drawPolygonGeozone add to it, removeDeletedGeozones prunes it and removeGeozonesFromMap
     * clears it. Map taps are hit-tested against it and balloon clicks look zones up in it.
     */
    private Map<Integer, Geozone> mGeozonesCache = new ConcurrentHashMap<>();
    /**
     * "none" means no zone is being created or edited; the other values this code compares against
     * are "Circle" and "Polygon".
     */
    private String selectedGeozoneType = "none";
    /**
     * -1 means no zone is tapped. updateGeozoneMarker and the Edit branch of checkGeozoneMode set
     * it; map taps in "none" mode and a switch back to "none" reset it.
     */
    private int touchedGeozoneId = -1;

    // Message 0: show balloon and circle for the selected vehicle
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The message is posted with a 2000 ms delay from onMapReady, so by the time
                    // it runs the fragment may have been detached.
                    if (mDataListener == null || getActivity() == null) {
                        break;
                    }
                    showBalloon(mDataListener.getSelectedVehicleId());
                    Vehicle vehicle = Vehicle.get(getActivity().getContentResolver(),
                            mDataListener.getSelectedVehicleId());
                    showCircleForSelectedVehicle(vehicle);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message that names the required interface.
            mDataListener = (MapDataListener) activity;
        } catch (ClassCastException c) {
            throw new ClassCastException(
                    "Activity must implements MapDataListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across activity recreation, so the geozone cache and touch state
        // survive; onAttach sets the new listener again.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the camera only if the page has already loaded; otherwise onMapReady restores
        // it when the page reports ready.
        if (isMapReady() && mDataListener.getLastMapLocation() != null) {
            Location loc = mDataListener.getLastMapLocation();
            setCenter(loc.getLatitude(), loc.getLongitude(),
                    mDataListener.getLastMapZoom());
            checkGeozoneMode();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDataListener = null;
    }

    @Override
    public void showVehicle(int vehicleId) {
        // Acts on the listener's selected vehicle, where -1 means nothing is selected, and looks
        // the vehicle up through the content resolver.
        if (mDataListener.getSelectedVehicleId() != -1) {
            Vehicle vehicle = Vehicle.get(getActivity().getContentResolver(),
                    mDataListener.getSelectedVehicleId());
            if (vehicle != null) {
                showBalloon(vehicle.id);
                showCircleForSelectedVehicle(vehicle);
            }
        }
    }

    @Override
    public void updateInfoWindow() {

    }

    @Override
    public void deleteMarkers(Set<Integer> ids) {
        // Ids are collected so that a single delete command covers all of them. An id missing from
        // the listener's vehicles map is skipped, so deleting the same id twice sends nothing the
        // second time.
        JSONArray objsForDeleting = new JSONArray();
        for (Integer id : ids) {
            Vehicle vehicle = mDataListener.getVehicles().get(id);
            if (vehicle != null) {
                try {
                    mDataListener.getVehicles().remove(id);
                    objsForDeleting.put(id);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }

        // When the map is not ready, the vehicles are still removed from the listener's map, but
        // no delete command is sent to the page.
        if (objsForDeleting.length() > 0 && isMapReady()) {
            String url = getMapController().urlDeleteObjects(objsForDeleting.toString());
            loadUrlToWebViewAsync(url);
        }

    }

    @Override
    public void showMyLocation() {
        // Requires getMyVehicle and its location to be non-null. The camera is centred at the last
        // stored zoom, and then the balloon, circle and selection are set to the user's vehicle.
        setCenter(mDataListener.getMyVehicle().getLocation().getLatitude(),
                mDataListener.getMyVehicle().getLocation().getLongitude(),
                mDataListener.getLastMapZoom());
        showBalloon(mDataListener.getMyVehicle().id);
        showCircleForSelectedVehicle(mDataListener.getMyVehicle());
        mDataListener.setSelectedVehicleId(mDataListener.getMyVehicle().id);
    }

    @Override
    public boolean isMapSupported() {
        return true;
    }

    @Override
    public boolean isMapReady() {
        return super.isMapReady();
    }

    @Override
    public void updateGeozones() {
        // Geozones are skipped entirely when the application reports isMtsVersion.
        if (NikaApplication.getInstance().isMtsVersion()) {
            return;
        }
        if (!isMapReady()) {
            return;
        }
        List<Geozone> geozones = Geozone.getGeozonesAsList(getActivity()
                .getContentResolver());
        // If the provider has no zones, every cached zone is deleted from the page and the cache
        // is emptied.
        if (geozones == null || geozones.size() == 0) {
            removeGeozonesFromMap();
            return;
        }

        // Zones that are cached but no longer in the provider are deleted first. Every remaining
        // zone is then sent again as a create command, including those already shown.
        removeDeletedGeozones(geozones);
        for (int i = 0; i < geozones.size(); i++) {
            AppSettings.GeozoneMode mode = AppSettings.getGeozoneMode(getActivity());
            int geozoneId = AppSettings.getEditableGeozoneId(getActivity());
            // The zone named as editable in AppSettings while in Edit mode is not drawn, so its
            // shape stays off the map while it is being edited.
            if (mode == AppSettings.GeozoneMode.Edit && geozones.get(i).getId() == geozoneId) {
                continue;
            }
            // The tapped zone is also left undrawn while a geozone type is selected.
            if (!selectedGeozoneType.equals("none") && geozones.get(i).getId() == touchedGeozoneId) {
                continue;
            }
            if (geozones.get(i).getType().equals("Circle")) {
                drawCircleGeozone(geozones.get(i));
            } else if (geozones.get(i).getType().equals("Polygon")) {
                drawPolygonGeozone(geozones.get(i));
            }
        }
        // Any geozone mode left pending in AppSettings is applied after drawing and reset to None.
        checkGeozoneMode();
    }

    @Override
    public void setSelectedGeozoneType(String geozoneType) {
        selectedGeozoneType = geozoneType;
        // Going back to "none" redraws the zone that was hidden while it was edited, by its stored
        // type, and clears the touched id. An id of -1 finds no zone, so nothing is drawn.
        if (selectedGeozoneType.equals("none")) {
            Geozone geozone = Geozone.get(getActivity().getContentResolver(), touchedGeozoneId);
            if (geozone != null && geozone.getType().equals("Circle")) {
                drawCircleGeozone(geozone);
            } else if (geozone != null && geozone.getType().equals("Polygon")) {
                drawPolygonGeozone(geozone);
            }
            touchedGeozoneId = -1;
        } else if (selectedGeozoneType.equals("Circle")) {}
    }

    @Override
    public List<Geozone.Point> getGeozonePoints() {
        List<Geozone.Point> points = new ArrayList<>();
        // With a touched zone, the result is one point at the current map centre with a radius
        // sized to the screen. Otherwise the points depend on selectedGeozoneType.
        Geozone geozone = Geozone.get(getActivity().getContentResolver(), touchedGeozoneId);
        if (geozone != null) {
            points = getPointsForEditingGeozone(geozone);
        } else {
            points = getPointsForNewGeozone();
        }
        return points;
    }

    @Override
    public String getSelectedGeozoneType() {
        return selectedGeozoneType;
    }

    @Override
    public int getSelectedGeozoneRadius() {
        // Radius is a third of the shorter view side, converted to metres at the map centre.
        // Example: for a view of 1080×1920 px with a visible longitude span of 0.054°, that is
        // 0.00005° per px, and 1080/3 = 360 px gives 0.018°. At latitude 55° the distanceTo result
        // is about 1150 m.
        Location northEastLocation = getNorthEastLocation();
        Location southWestLocation = getSouthWestLocation();
        double lng = Math.abs(southWestLocation.getLongitude() - northEastLocation.getLongitude());
        // Divides a longitude span by a pixel count, so the result is degrees per view pixel. Zero
        // width makes this infinite.
        double lngInOneDp = lng / getView().getWidth();
        // Integer division by 3 runs before the multiply, so the pixel count is truncated, for
        // example 1000/3 = 333.
        double longitudeFromCenter = ((Math.min(getView().getWidth(), getView().getHeight()) / 3) * lngInOneDp);
        Location circleLocation = new Location("");
        circleLocation.setLatitude(getCenter().getLatitude());
        circleLocation.setLongitude(getCenter().getLongitude() + longitudeFromCenter);
        // distanceTo returns metres as a float, and the cast truncates it.
        return (int)circleLocation.distanceTo(getCenter());
    }

    @Override
    public Location getMapCenter() {
        return getCenter();
    }

    @Override
    public void moveCameraToLastPoint() {

    }

    @Override
    public void setPolygonGeozoneColor(int strokeColor, int fillColor) {

    }

    @Override
    public void updateMarker(Vehicle vehicle) {
        // Calls for a null vehicle or made before the page is ready are dropped; onMapReady pushes
        // all vehicles later.
        if (vehicle == null || !isMapReady()) {
            return;
        }
        // The user's own vehicle (a non-zero user vehicle id) takes the listener's device location
        // and keeps the previous my-vehicle address, and then becomes the stored my-vehicle.
        if (vehicle.id != null && vehicle.id == mDataListener.getUserVehicleId() && mDataListener.getUserVehicleId() != 0) {
            vehicle.overrideLocation(mDataListener.getMyLocation(),
                    mDataListener.getMyVehicle() == null ? null : mDataListener.getMyVehicle().address);
            mDataListener.setMyVehicle(vehicle);
        }
        // A vehicle no longer in the listener's map is removed from the page instead of being
        // drawn.
        if (!mDataListener.getVehicles().containsKey(vehicle.id)) {
            Set<Integer> deletedId = new HashSet<Integer>();
            deletedId.add(vehicle.id);
            deleteMarkers(deletedId);
        } else {
            JSONArray arr = new JSONArray();
            JSONObject obj = getVehicleMarker(vehicle);
            if (obj != null) {
                arr.put(obj);
                // The marker is sent as a one-element array through the create command.
                String url = getMapController().urlCreateMarkers(arr.toString());
                loadUrlToWebViewAsync(url);

                // The accuracy circle is redrawn only when it currently belongs to this vehicle,
                // so it follows the marker's new position.
                if (getCircleMarkerId(vehicle).equals(getShownCircleId())) {
                    showCircleForSelectedVehicle(vehicle);
                }
            }
        }
    }

    @Override
    public void setSpecificMarkerIcon(int vehicleId, Bitmap icon) {
        Vehicle vehicle = mDataListener.getVehicles().get(vehicleId);
        if (vehicle == null || !isMapReady()) {
            return;
        }
        try {
            JSONArray arr = new JSONArray();
            JSONObject obj = getVehicleMarker(vehicle);
            if (obj != null) {
                // Replaces the iconUrl set by getVehicleMarker with a circular base64 image of the
                // given bitmap.
                obj.put("iconUrl", MapUtils.getCircleBitmapAsBase64(getActivity(), icon));
                arr.put(obj);
                String url = getMapController().urlCreateMarkers(arr.toString());
                loadUrlToWebViewAsync(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDefaultMarkerIcon(int vehicleId) {
        // Reverts the icon by resending the marker with the icon chosen by getMarkerIcon. Unlike
        // setSpecificMarkerIcon, this does not check isMapReady.
        Vehicle vehicle = mDataListener.getVehicles().get(vehicleId);
        if (vehicle != null) {
            JSONArray arr = new JSONArray();
            JSONObject obj = getVehicleMarker(vehicle);
            if (obj != null) {
                arr.put(obj);
                String url = getMapController().urlCreateMarkers(arr.toString());
                loadUrlToWebViewAsync(url);
            }
        }
    }


    @Override
    public void onMapReady(String data) {
        super.onMapReady(data);
        // The page has just become ready, and updateMarker ignores calls made earlier, so every
        // known vehicle is pushed now.
        if (mDataListener.getVehicles() != null && mDataListener.getVehicles().size() > 0) {
            synchronized (lock) {
                for (Vehicle vehicle : mDataListener.getVehicles().values()) {
                    updateMarker(vehicle);
                }
            }
        }
        Location loc = mDataListener.getLastMapLocation();
        if (loc != null) {
            setCenter(loc.getLatitude(), loc.getLongitude(),
                    mDataListener.getLastMapZoom());

            if (mDataListener.getSelectedVehicleId() != -1) {
                // Message 0 shows the selected vehicle's balloon two seconds later, and only if
                // the camera position was restored.
                handler.sendEmptyMessageDelayed(0, 2000L);
            }
        }
    }


    @Override
    public void onCameraChanged(String data) {
        super.onCameraChanged(data);
        try {
            JSONObject jsonData = new JSONObject(data);
            String sourceEvent = null;
            // sourceEvent is optional, and a missing value is treated like a non-user move.
            if (jsonData.getJSONObject("newBounds").has("sourceEvent")) {
                sourceEvent = jsonData.getJSONObject("newBounds").getString("sourceEvent");
            }

            // Если пользователь двигал карту - снимаем выделение с машины
            if (sourceEvent != null && sourceEvent.equals("user")) {
                mDataListener.setSelectedVehicleId(-1);
            }

            Location loc = new Location("");
            double latitude = jsonData.getJSONObject("newBounds").getJSONObject("center").getDouble("lat");
            double longitude = jsonData.getJSONObject("newBounds").getJSONObject("center").getDouble("lng");
            // The page's "scale" value is stored as the listener's zoom.
            double zoom = jsonData.getJSONObject("newBounds").getDouble("scale");

            loc.setLatitude(latitude);
            loc.setLongitude(longitude);
            mDataListener.setLastMapLocation(loc);
            mDataListener.setLastMapZoom((float) zoom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMarkerClicked(String data) {
        super.onMarkerClicked(data);
        try {
            JSONObject obj = new JSONObject(data);
            // The id comes as a string and is parsed for each use. A non-numeric id throws
            // NumberFormatException, which the JSONException handler does not catch.
            String id = obj.getString("id");
            showBalloon(Integer.parseInt(id));
            mDataListener.setSelectedVehicleId(Integer.parseInt(id));

            Vehicle vehicle = mDataListener.getVehicles().get(Integer.parseInt(id));
            if (vehicle != null) {
                setCenter(vehicle.getPosition().latitude, vehicle.getPosition().longitude, mDataListener.getLastMapZoom());
                showCircleForSelectedVehicle(vehicle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBalloonClicked(String data) {
        super.onBalloonClicked(data);
        try {
            JSONObject obj = new JSONObject(data);
            String sId = obj.getString("id");
            // Balloon ids that contain "geozone_" belong to geozones, with the numeric id after
            // the prefix. Any other id is parsed as a vehicle id and opens that vehicle's screen.
            if (sId.contains("geozone_")) {
                int geozoneId = Integer.parseInt(sId.replace("geozone_", ""));
                Geozone geozone = mGeozonesCache.get(geozoneId);
                if (geozone == null) {
                    return;
                }
                // Only editable circle zones can be edited from a balloon; a polygon or a zone
                // without edit access only gets a toast.
                if (!geozone.getType().equals("Circle")) {
                    Toast.makeText(getActivity(), getString(R.string.geozone_editing_not_supported), Toast.LENGTH_LONG).show();
                } else if (!geozone.isEditable()) {
                    Toast.makeText(getActivity(), getString(R.string.editing_geozone_access_declined), Toast.LENGTH_LONG).show();
                } else {
                    // Removes the zone's drawn shape and hands the touched zone (set when its info
                    // window opened) to the listener's editor. It then hides the info window and
                    // fits the camera to the zone.
                    String deleteRequest = getMapController().urlDeleteObjects("['" + getGeozoneId(geozone.getId()) + "']");
                    loadUrlToWebViewAsync(deleteRequest);
                    mDataListener.turnGeozoneEditMode(mGeozonesCache.get(touchedGeozoneId));
                    String infoWindowRequest = getMapController().urlHideInfoWindow();
                    loadUrlToWebViewAsync(infoWindowRequest);
                    moveCameraToGeozone(touchedGeozoneId);
                }
            } else {
                mDataListener.startVehicleActivity(Integer.parseInt(sId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the balloon command by vehicle id without checking isMapReady.
     */
    private void showBalloon(int vehicleId) {
        String url = getMapController().urlShowBalloon(vehicleId);
        loadUrlToWebViewAsync(url);
    }

    @Override
    public JSONObject getVehicleMarker(Vehicle vehicle) {
        if (vehicle == null) {
            return null;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", vehicle.id);
            if (vehicle.isAlarmed()) {
                String s = getVehicleName(vehicle) + " " + getString(R.string.message_sos_alarm_pressed);
                obj.put("name", s);
            } else {
                obj.put("name", getVehicleName(vehicle));
            }

            JSONObject coordinates = new JSONObject();
            coordinates.put("lat", vehicle.lat);
            coordinates.put("lng", vehicle.lng);
            obj.put("position", coordinates);
            String s = vehicle.address == null ? "" : vehicle.address;
            obj.put("description", DateHelper.formatTimeElapsed(vehicle.posDate) + " " + s);
            obj.put("iconUrl", getMarkerIcon(vehicle));
            obj.put("iconAnchor", coordinates);
            JSONObject iconAnchor = new JSONObject();
            iconAnchor.put("x", -16);
            iconAnchor.put("y", -16);
            obj.put("iconAnchor", iconAnchor);
            JSONObject iconSize = new JSONObject();
            iconSize.put("width", 32);
            iconSize.put("height", 32);
            obj.put("iconSize", iconSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void onMapClicked(String data) {
        super.onMapClicked(data);

        // Any map tap clears the vehicle selection, even when it lands inside a zone.
        mDataListener.setSelectedVehicleId(-1);
        try {
            JSONObject obj = new JSONObject(data);
            JSONObject obj2 = obj.getJSONObject("coords");
            Location loc = new Location("");
            loc.setLatitude(obj2.getDouble("lat"));
            loc.setLongitude(obj2.getDouble("lng"));

            // Zones are hit-tested only when no zone type is selected. A tap outside every zone
            // leaves the touched id at -1.
            if (selectedGeozoneType.equals("none")) {
                touchedGeozoneId = -1;
                checkPolygons(loc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void drawCircleGeozone(Geozone geozone) {
        JSONArray arr = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            // Zone ids pass through getGeozoneId, the same form that the delete and info-window
            // commands use.
            obj.put("id", getGeozoneId(geozone.getId()));

            JSONObject coordinates = new JSONObject();
            // A circle zone uses its first point as the centre, and that point's radius as r.
            coordinates.put("lat", geozone.getPoints().get(0).getLat());
            coordinates.put("lng", geozone.getPoints().get(0).getLng());
            obj.put("center", coordinates);
            obj.put("r", geozone.getPoints().get(0).getRadius());
            obj.put("lineColor", geozone.getColorAsString());
            obj.put("fillColor", geozone.getColorAsString());
            obj.put("lineWidth", UiUtil.convertDpToPixel(1.0f, getActivity()));
            arr.put(obj);
            String request = getMapController().urlCreateCircles(arr.toString());
            loadUrlToWebViewAsync(request);
            // The zone is cached only after its create command has been queued; a JSONException
            // leaves it out of the cache.
            mGeozonesCache.put(geozone.getId(), geozone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void drawPolygonGeozone(Geozone geozone) {
        JSONArray arr = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", getGeozoneId(geozone.getId()));

            JSONArray coordinates = new JSONArray();
            for (int i = 0; i < geozone.getPoints().size(); i++) {
                JSONObject obj2 = new JSONObject();
                obj2.put("lat", geozone.getPoints().get(i).getLat());
                obj2.put("lng", geozone.getPoints().get(i).getLng());
                coordinates.put(obj2);
            }
            obj.put("points", coordinates);
            obj.put("lineColor", geozone.getColorAsString());
            // Polygon outlines are 0.5 dp wide, while circles use 1 dp.
            obj.put("lineWidth", UiUtil.convertDpToPixel(0.5f, getActivity()));
            obj.put("fillColor", geozone.getColorAsString());
            arr.put(obj);
            String request = getMapController().urlCreatePolygons(arr.toString());
            loadUrlToWebViewAsync(request);

            mGeozonesCache.put(geozone.getId(), geozone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<Geozone.Point> getPointsForEditingGeozone(Geozone geozone) {
        List<Geozone.Point> points = new ArrayList<Geozone.Point>();
        // The point follows the current camera centre, so an edited zone moves to wherever the map
        // is centred.
        String sLat = String.valueOf(getCenter().getLatitude());
        String sLng = String.valueOf(getCenter().getLongitude());
        Geozone.Point point = new Geozone.Point(sLat, sLng, getSelectedGeozoneRadius());
        points.add(point);
        return points;
    }


    private List<Geozone.Point> getPointsForNewGeozone() {
        List<Geozone.Point> points = new ArrayList<Geozone.Point>();
        // Only "Circle" yields a point; "Polygon" and any other type return an empty list.
        if (selectedGeozoneType.equals("Polygon")) {


        } else if (selectedGeozoneType.equals("Circle")) {
            String sLat = String.valueOf(getCenter().getLatitude());
            String sLng = String.valueOf(getCenter().getLongitude());
            Geozone.Point point = new Geozone.Point(sLat, sLng, getSelectedGeozoneRadius());
            points.add(point);
        }
        return points;
    }


    private void checkPolygons(Location tappedLocation) {
        if (mGeozonesCache == null || mGeozonesCache.size() == 0) {
            return;
        }
        // The first zone that contains the tap wins. ConcurrentHashMap iteration order is
        // unspecified, so with overlapping zones either may be picked. Types other than "Polygon"
        // and "Circle" are never matched.
        for (Map.Entry<Integer, Geozone> entry : mGeozonesCache.entrySet()) {
            if (entry.getValue().getType().equals("Polygon")) {
                if (isPointInPolygon(tappedLocation, entry.getValue())) {
                    updateGeozoneMarker(entry.getValue());
                    break;
                }
            } else if (entry.getValue().getType().equals("Circle")) {
                if (isPointInCircle(tappedLocation, entry.getValue())) {
                    updateGeozoneMarker(entry.getValue());
                    break;
                }
            }
        }
    }

    private void updateGeozoneMarker(int geozoneId) {
        updateGeozoneMarker(mGeozonesCache.get(geozoneId));
    }

    private void updateGeozoneMarker(Geozone geozone) {
        if (geozone == null) {
            return;
        }
        Location maxLocation = null;
        // A polygon's info window is anchored at its northernmost vertex, the one with the highest
        // latitude; the earlier vertex wins ties.
        if (geozone != null && geozone.getType().equals("Polygon")) {
            maxLocation = geozone.getPoints().get(0).getAsLocation();
            for (int i = 1; i < geozone.getPoints().size(); i++) {
                if (geozone.getPoints().get(i).getAsLocation().getLatitude() > maxLocation.getLatitude()) {
                    maxLocation = geozone.getPoints().get(i).getAsLocation();
                }
            }
        } else if (geozone != null && geozone.getType().equals("Circle")) {
            Geozone.Point point = geozone.getPoints().get(0);
            // A circle's anchor is found from its centre with bearing 0 radians and distance
            // radius / 1000.0; for example, a radius of 500 gives 0.5.
            maxLocation = MapUtils.findPointAtDistanceFrom(point.getAsLocation(), MapUtils.degreesToRadians(0), point.getRadius() / 1000.0);
        }
        String description = geozone.getDisplayName();
        showInfoWindow(maxLocation, geozone.getId(), description);
        // Remembered so that a later balloon click or getGeozonePoints acts on this zone.
        touchedGeozoneId = geozone.getId();
    }

    private void showInfoWindow(Location location, int geozoneId, String description) {
        JSONObject jsonLocation = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonLocation.put("lat", location.getLatitude());
            jsonLocation.put("lng", location.getLongitude());
            data.put("id", getGeozoneId(geozoneId));
            data.put("name", description);
            data.put("center", jsonLocation);
            loadUrlToWebViewAsync(getMapController().urlShowInfoWindow(data.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Even-odd test: counts polygon edges crossed by a ray from the tapped point, and an odd count
     * means inside. Consecutive point pairs are tested, including the closing edge from the last
     * point back to the first. A zone with fewer than two points never matches.
     */
    private boolean isPointInPolygon(Location tappedPlace, Geozone geozone) {
        int intersectCount = 0;
        for (int j = 0; j < geozone.getPoints().size(); j++) {
            Geozone.Point point1 = geozone.getPoints().get(j);
            Geozone.Point point2 = geozone.getPoints().get((j + 1) % geozone.getPoints().size());
            // Each edge goes from point j to point j+1, with the modulo wrapping the last point
            // back to index 0.
            if (MapUtils.rayCastIntersect(tappedPlace, point1.getAsLocation(), point2.getAsLocation())) {
                intersectCount++;
            }
        }
        return ((intersectCount % 2) == 1); // odd = inside, even = outside;
    }

    private boolean isPointInCircle(Location tappedPlace, Geozone circle) {
        Location center = circle.getPoints().get(0).getAsLocation();
        // The comparison is strict, so a tap at exactly the radius counts as outside.
        return MapUtils.distance(center, tappedPlace) < circle.getPoints().get(0).getRadius();
    }

    private void removeDeletedGeozones(List<Geozone> newGeozones) {
        // Entries are removed through the iterator so the cache can shrink while it is being
        // walked. Each cached zone is compared by id against the whole new list.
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
                // The id is quoted inside a single-element array literal for the delete command.
                loadUrlToWebViewAsync(getMapController().urlDeleteObjects("['" + getGeozoneId(entry.getValue().getId()) + "']"));
                it.remove();
            }
        }
    }

    private void removeGeozonesFromMap() {
        if (mGeozonesCache == null || mGeozonesCache.size() == 0) {
            return;
        }
        for (Geozone geozone : mGeozonesCache.values()) {
            loadUrlToWebViewAsync(getMapController().urlDeleteObjects("['" + getGeozoneId(geozone.getId()) + "']"));
        }
        // The cache is cleared only after a delete command has been queued for each zone.
        mGeozonesCache.clear();
    }

    private void checkGeozoneMode() {
        AppSettings.GeozoneMode mode = AppSettings.getGeozoneMode(getActivity());
        int geozoneId = AppSettings.getEditableGeozoneId(getActivity());
        // Each handled mode resets itself to None, so it takes effect only once; None and any
        // other values do nothing.
        switch (mode) {
            case Add:
                mDataListener.turnGeozoneNewMode();
                AppSettings.setGeozoneMode(getActivity(), AppSettings.GeozoneMode.None);
                break;
            case Edit:
                // The touched id is set before the editor opens, so a later return to "none"
                // redraws this zone.
                touchedGeozoneId = geozoneId;
                turnOnGeozoneEditor(geozoneId);
                AppSettings.setGeozoneMode(getActivity(), AppSettings.GeozoneMode.None);
                break;
            case Read:
                moveCameraToGeozone(geozoneId);
                updateGeozoneMarker(geozoneId);
                AppSettings.setGeozoneMode(getActivity(), AppSettings.GeozoneMode.None);
                break;
        }
    }

    private void turnOnGeozoneEditor(int geozoneId) {
        Geozone geozone = Geozone.get(getActivity().getContentResolver(), geozoneId);
        if (geozone != null) {
            // A non-editable zone gets a toast and stays drawn. A missing zone does nothing.
            if (!geozone.isEditable()) {
                Toast.makeText(getActivity(), getString(R.string.editing_denied), Toast.LENGTH_LONG).show();
            } else {
                loadUrlToWebViewAsync(getMapController().urlDeleteObjects("['" + getGeozoneId(geozoneId) + "']"));
                // The zone is read again from the provider before it is handed to the listener's
                // editor.
                mDataListener.turnGeozoneEditMode(Geozone.get(getActivity().getContentResolver(), geozoneId));
                moveCameraToGeozone(geozoneId);
            }
        }
    }

    private void moveCameraToGeozone(int geozoneId) {
        // The listener's bounds become an array of lat/lng objects for a fit-bounds command. A
        // JSONException leaves the array partly filled, and it is still sent.
        List<Location> bounds = mDataListener.getGeozoneBounds(geozoneId);
        JSONArray arr = new JSONArray();
        try {
            for (int i = 0; i < bounds.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("lat", bounds.get(i).getLatitude());
                obj.put("lng", bounds.get(i).getLongitude());
                arr.put(obj);
            }
        } catch (JSONException ignore) {
        }
        loadUrlToWebViewAsync(getMapController().urlFitBounds(arr.toString()));
    }

    @Override
    public String getMarkerIcon(Vehicle vehicle) {
        DeviceContact contact = ContactsManager.getInstance().getContactByPhone(vehicle.getPhone());
        // && binds tighter than ||. The own-user icon is used for id 0 or for the id of the
        // listener's my-vehicle; every other vehicle gets the base icon. The contact is looked up
        // by phone number and passed only to the own icon.
        if (vehicle.id == 0
                || mDataListener.getMyVehicle() != null
                && vehicle.id.intValue() == mDataListener.getMyVehicle().id.intValue()) {
            return MapUtils.getMyMarkerIconAsBase64(getActivity(), vehicle, contact);
        } else {
            return super.getMarkerIcon(vehicle);
        }
    }

    private String getVehicleName(Vehicle vehicle) {
        // Passes the text of the noname string resource to getName.
        String name = vehicle.getName(getString(R.string.noname));
        return name;
    }
}
