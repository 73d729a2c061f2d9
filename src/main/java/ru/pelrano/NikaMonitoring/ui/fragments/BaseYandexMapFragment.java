/*
 * Hosts a map page inside a WebView and drives it by loading JavaScript URLs built by a
 * YandexMapBinder. That binder is also exposed to the page as "Android" and is constructed with
 * this fragment as its YandexMapListener. Outgoing commands (center, scale, layer, circles,
 * deletions) are queued onto the WebView through loadUrlToWebViewAsync. Incoming callbacks such as
 * onMapReady and onCameraChanged update shared state: the ready flag, the last known center and
 * corners, the zoom limits and currentZoom. Layer changes are dropped until onMapReady, and zoom
 * requests are serialized by isRunningZoom and needUpdateZoom, with onCameraChanged releasing the
 * next one.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.YandexMapBinder;
import ru.pelrano.NikaMonitoring.YandexMapListener;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Vehicle;

public class BaseYandexMapFragment extends Fragment implements YandexMapListener, View.OnClickListener{

    /**
     * Keys of the JSON objects sent to the map page and parsed from its callbacks.
     */
    public static final String BOUNDS = "bounds";
    public static final String CENTER = "center";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String NORTH_EAST = "northEast";
    public static final String SOUTH_WEST = "southWest";
    public static final String SCALE = "scale";
    public static final String POSITION = "position";

    public static final String ICON_URL = "iconUrl";

    public static final String LINE_COLOR = "lineColor";
    public static final String LINE_WIDTH = "lineWidth";
    public static final String FILL_COLOR = "fillColor";
    public static final String ICON_ANCHOR = "iconAnchor";
    public static final String ICON_SIZE = "iconSize";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    public static final String RADIUS = "r";

    /**
     * sourceEvent says who moved the camera; only the "user" value makes onCameraChanged take the
     * page's scale as currentZoom.
     */
    public static final String SOURCE_EVENT = "sourceEvent";
    public static final String SOURCE_EVENT_APP = "app";
    public static final String SOURCE_EVENT_USER = "user";

    public static final String NEW_BOUNDS = "newBounds";
    private static final String SATELLITE = "satellite";
    private static final String HYBRID = "hybrid";
    private static final String MAP = "map";
    /**
     * Prefixes that turn a vehicle id or geozone id into a map object id, e.g. vehicle 42 becomes
     * "circle_marker_42" and geozone 7 becomes "geozone_7".
     */
    public static final String CIRCLE_MARKER_PREFIX = "circle_marker_";
    public static final String GEOZONE = "geozone_";
    public static final String SCALE_RANGE = "scaleRange";

    private WebView mWebView;
    private YandexMapBinder mMapController;
    /**
     * These stay null until the page first reports its camera or bounds through onCameraChanged or
     * onGetBounds.
     */
    private Location mCenter, mNorthEastLocation, mSouthWestLocation;
    /**
     * Map id of the radius circle last shown for a selected vehicle, or null before any circle is
     * shown; a map click deletes the circle but leaves this id set.
     */
    private String circleRadiusId = null;

    private ImageView zoomDown, zoomUp;
    /**
     * The initializer reads the saved zoom through the application instance because no activity is
     * attached yet, and onActivityCreated reads it again. The limits 4 and 18 hold until
     * onCameraChanged supplies the page's scale range.
     */
    private double currentZoom = AppSettings.getZoom(NikaApplication.getInstance()), maxZoom = 18, minZoom = 4;
    private boolean mapReady = false;
    /**
     * isRunningZoom is true from the moment a zoom request is sent until the next onCameraChanged;
     * needUpdateZoom records that another request arrived in the meantime.
     */
    private boolean isRunningZoom = false;
    private boolean needUpdateZoom = false;

    public double getCurrentZoom() {
        return currentZoom;
    }

    public BaseYandexMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_yandex_map, container, false);
        mWebView = (WebView) v.findViewById(R.id.map);
        zoomDown = (ImageView) v.findViewById(R.id.zoom_down);
        zoomUp = (ImageView) v.findViewById(R.id.zoom_up);

        zoomDown.setOnClickListener(this);
        zoomUp.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance survives configuration changes, so mapReady can already be true when the
        // view is rebuilt; in that case the loading bar is hidden at once below.
        setRetainInstance(true);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The binder builds the JavaScript URLs sent to the page, and under the name "Android" it
        // can also be called from the page's scripts.
        mMapController = new YandexMapBinder(this, getActivity());
        mWebView.addJavascriptInterface(mMapController, "Android");
        mWebView.loadUrl("https://map-host.example/YandexAPI/index.html");

        currentZoom = AppSettings.getZoom(getActivity());

        if (mapReady)
            getView().findViewById(R.id.bar).setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before onMapReady this has no effect because setMapLayer checks mapReady; onMapReady
        // applies the saved map type again.
        setMapSource(AppSettings.getMapType(getActivity()));
    }

    @Override
    public void onDestroy() {
        // After this, runnables already posted by loadUrlToWebViewAsync see the null controller
        // and skip the load.
        mMapController.unbind();
        mMapController = null;
        super.onDestroy();
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setMapSource(int mapSource){
        // Only types 3 and 4 change the layer, and both select the plain map layer; any other
        // value leaves the current layer.
        switch (mapSource) {

            case 3:
                setMapLayer(MAP);
                break;
            case 4:
                setMapLayer(MAP);
                break;
            default:
                break;
        }
    }

    public Location getCenter() {
        return mCenter;
    }

    public Location getNorthEastLocation() {
        return mNorthEastLocation;
    }

    public Location getSouthWestLocation() {
        return mSouthWestLocation;
    }

    public void setCenter(final double latitude, final double longitude, final double scale) {
        JSONObject data = new JSONObject();
        try {
            data.put(SCALE, scale);
            // A coordinate of exactly zero on either axis omits the center, so the page changes
            // only the scale; setZoom relies on this by passing 0, 0.
            if (latitude != 0 && longitude != 0) {
                JSONObject center = new JSONObject();
                center.put(LAT, latitude);
                center.put(LNG, longitude);
                data.put(CENTER, center);
            }

            // Any exception while building or queuing the command is only logged, and the call
            // then has no other effect.
            loadUrlToWebViewAsync(mMapController.urlSetCenter(data.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the load to the WebView's message queue. The null checks are repeated inside run
     * because onDestroy may clear the controller between posting and running.
     */
    public void loadUrlToWebViewAsync(final String url){
        if (mWebView != null && url != null)
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null && mMapController != null && url != null)
                        mWebView.loadUrl(url);
                }
            });
    }

    public boolean isMapReady() {
        return mapReady;
    }

    /**
     * Only one zoom request is in flight at a time. While one is running, a new call just sets
     * needUpdateZoom, and onCameraChanged later sends a single request with whatever currentZoom
     * then holds. Three clicks before the page reports back therefore produce two requests, with
     * the second carrying all three steps.
     */
    public void setZoom(double zoom) {
        if (isRunningZoom) {
            needUpdateZoom = true;
        } else {
            isRunningZoom = true;
            setCenter(0, 0, zoom);
        }
    }

    /**
     * Calls made before onMapReady are dropped, not queued.
     */
    public void setMapLayer(String mapLayer) {
        if (mapReady)
            loadUrlToWebViewAsync(mMapController.urlSetMapLayer(mapLayer));
    }

    public JSONObject getVehicleMarker(Vehicle vehicle) {
        JSONObject marker = new JSONObject();

        return marker;
    }

    /**
     * The contact is looked up by the vehicle's phone and passed with the vehicle to MapUtils,
     * which returns the icon as a Base64 string.
     */
    public String getMarkerIcon(Vehicle vehicle){
        DeviceContact deviceContact = ContactsManager.getInstance().getContactByPhone(vehicle.getPhone());
        return MapUtils.getMarkerIconAsBase64(getActivity(), vehicle, deviceContact);
    }

    /**
     * Returns a one-element array describing the vehicle's radius circle with a blue outline and
     * fill; if a JSONException interrupts building, the partly filled object is still added.
     */
    public JSONArray getCircleForMarker(Vehicle vehicle){
        JSONArray arr = new JSONArray();
        JSONObject obj = null;

        try {
            obj = new JSONObject();
            obj.put("id", getCircleMarkerId(vehicle));

            JSONObject coordinates = new JSONObject();
            coordinates.put(LAT, vehicle.lat);
            coordinates.put(LNG, vehicle.lng);
            obj.put(CENTER, coordinates);
            obj.put(BaseYandexMapFragment.RADIUS, vehicle.radius);
            obj.put(BaseYandexMapFragment.LINE_COLOR, "#2b9eff");
            obj.put(BaseYandexMapFragment.LINE_WIDTH, "1");
            obj.put(BaseYandexMapFragment.FILL_COLOR, "#2b9eff");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        arr.put(obj);

        return arr;
    }

    public String getCircleMarkerId(Vehicle vehicle){
        return CIRCLE_MARKER_PREFIX + vehicle.id;
    }

    public String getGeozoneId(Integer id){
        return GEOZONE + id;
    }

    public void showCircleForSelectedVehicle(Vehicle vehicle){
        // Nothing is drawn unless the vehicle, its position and its radius are all present.
        if (vehicle == null || vehicle.getPosition() == null || vehicle.radius == null)
            return;

        String newCircleId = getCircleMarkerId(vehicle);

        // When a different vehicle is selected, its predecessor's circle is deleted first so one
        // radius circle is kept; the create command is still sent on every call, even for the same
        // vehicle.
        if (!newCircleId.equals(circleRadiusId)){
            removeObject(circleRadiusId);
            circleRadiusId = newCircleId;
        }

        loadUrlToWebViewAsync(mMapController.urlCreateCircles(getCircleForMarker(vehicle).toString()));
    }

    public void removeObject(String id){
        // Null ids are ignored, which lets callers pass circleRadiusId before any circle exists.
        if (id == null)
            return;

        JSONArray arr = new JSONArray();
        arr.put(id);

        loadUrlToWebViewAsync(mMapController.urlDeleteObjects(arr.toString()));
    }

    public String getShownCircleId(){
        return circleRadiusId;
    }

    /**
     * Called from onMapReady, so an activity implementing FragmentCreatedListener is notified only
     * after the page reports the map ready.
     */
    private void fragmentWasCreated() {
        if (getActivity() instanceof FragmentCreatedListener) {
            ((FragmentCreatedListener) getActivity()).onFragmentCreated();
        }
    }

    public YandexMapBinder getMapController() {
        return mMapController;
    }

    @Override
    public void onCameraChanged(String data) {
        try {
            // newBounds carries the scale range, the center and the northEast/southWest corners,
            // whose coordinates are read as strings and parsed to doubles.
            JSONObject obj = new JSONObject(data);
            JSONObject newBounds = obj.getJSONObject("newBounds");

            JSONArray arr = newBounds.getJSONArray(SCALE_RANGE);
            minZoom = (Integer) arr.get(0);
            maxZoom = (Integer) arr.get(1);

            // The range may arrive in either order; swapping keeps minZoom no greater than
            // maxZoom, e.g. [18, 4] becomes min 4 and max 18.
            if (minZoom > maxZoom){
                double temp = minZoom;
                minZoom = maxZoom;
                maxZoom = temp;
            }

            JSONObject center = newBounds.getJSONObject(CENTER);
            String sLat =  center.getString(LAT);
            String sLng =  center.getString(LNG);
            Location centerLocation = new Location(CENTER);
            centerLocation.setLatitude(Double.parseDouble(sLat));
            centerLocation.setLongitude(Double.parseDouble(sLng));
            mCenter = centerLocation;

            JSONObject bounds = newBounds.getJSONObject(BOUNDS);

            JSONObject northEast = bounds.getJSONObject(NORTH_EAST);
            sLat =  northEast.getString(LAT);
            sLng =  northEast.getString(LNG);
            Location northEastLocation = new Location(NORTH_EAST);
            northEastLocation.setLatitude(Double.parseDouble(sLat));
            northEastLocation.setLongitude(Double.parseDouble(sLng));
            mNorthEastLocation = northEastLocation;

            JSONObject southWest = bounds.getJSONObject(SOUTH_WEST);
            sLat =  southWest.getString(LAT);
            sLng =  southWest.getString(LNG);
            Location southWestLocation = new Location(SOUTH_WEST);
            southWestLocation.setLatitude(Double.parseDouble(sLat));
            southWestLocation.setLongitude(Double.parseDouble(sLng));
            mSouthWestLocation = southWestLocation;

            String sourceEvent = null;
            if (obj.getJSONObject(NEW_BOUNDS).has(SOURCE_EVENT))
                sourceEvent = obj.getJSONObject(NEW_BOUNDS).getString(SOURCE_EVENT);

            // Only user-driven moves overwrite currentZoom, so a move started by the app keeps the
            // value the buttons set.
            if (sourceEvent != null && sourceEvent.equals(SOURCE_EVENT_USER)){
                currentZoom = obj.getJSONObject(NEW_BOUNDS).getDouble(SCALE);
            }

            checkZoomButtons();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block ends the running zoom even if parsing fails, and sends at most one
            // queued request with the latest currentZoom.
            isRunningZoom = false;

            if (needUpdateZoom) {
                needUpdateZoom = false;
                setZoom(currentZoom);
            }
        }
    }

    @Override
    public void onGetBounds(String data) {
        try {
            JSONObject obj = new JSONObject(data);

            // Only the center is taken from a bounds reply; the corners and zoom limits keep their
            // earlier values.
            JSONObject center = obj.getJSONObject(CENTER);
            String sLat =  center.getString(LAT);
            String sLng =  center.getString(LNG);
            Location centerLocation = new Location(CENTER);
            centerLocation.setLatitude(Double.parseDouble(sLat));
            centerLocation.setLongitude(Double.parseDouble(sLng));
            mCenter = centerLocation;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMarkerClicked(String data) {
    }

    @Override
    public void onBalloonClicked(String data) {
    }

    @Override
    public void onMapReady(String data) {
        // Marks the page ready, which unlocks setMapLayer and the zoom buttons, then applies the
        // saved map type that onStart could not.
        this.mapReady = true;
        getView().findViewById(R.id.bar).setVisibility(View.GONE);
        setMapSource(AppSettings.getMapType(getActivity()));
        fragmentWasCreated();
    }

    @Override
    public void onMapClicked(String data) {
        removeObject(circleRadiusId);
    }

    @Override
    public void onClick(View v) {
        if (!mapReady)
            return;

        // zoom_down raises currentZoom by one up to maxZoom, and zoom_up lowers it toward minZoom.
        // A fractional zoom is first snapped to a whole level: zoom_down takes 12.4 to 13 and
        // zoom_up takes 12.4 to 12, while a whole 12 becomes 13 or 11.
        switch (v.getId()) {
            case R.id.zoom_down:
                if (currentZoom < maxZoom && currentZoom % 1 > 0) {
                    currentZoom++;
                    currentZoom = (int) currentZoom;
                    setZoom((int)currentZoom);
                } else if (currentZoom < maxZoom) {
                    currentZoom++;
                    setZoom(currentZoom);
                }
                break;
            case R.id.zoom_up:
                if (currentZoom > minZoom && currentZoom % 1 > 0) {
                    currentZoom = (int) currentZoom;
                    setZoom((int)currentZoom);
                } else if (currentZoom > minZoom) {
                    currentZoom--;
                    setZoom(currentZoom);
                }
                break;
        }

        checkZoomButtons();
    }

    private void checkZoomButtons(){
        // zoomDown is disabled at or above maxZoom and zoomUp at or below minZoom, matching the
        // limits checked in onClick.
        if (currentZoom >= maxZoom) {
            zoomDown.setEnabled(false);
        } else
            zoomDown.setEnabled(true);

        if (currentZoom <= minZoom) {
            zoomUp.setEnabled(false);
        } else
            zoomUp.setEnabled(true);
    }
}
