package ru.pelrano.NikaMonitoring;

import android.app.Activity;
import android.webkit.JavascriptInterface;

@SuppressWarnings("unused")
public class YandexMapBinder {

    public static final String MAP_URL = "https://maps.example/YandexAPI/index.html";

    public static final String JS = "javascript";
    public static final String MAP_OBJ = "map";

    private Activity mActivity;
    private YandexMapListener mCallback;

	private static final String METHOD_CREATE_MARKER = JS + ":" + MAP_OBJ + ".createMarkers(";
	private static final String METHOD_CREATE_CIRCLE = JS + ":" + MAP_OBJ + ".createCircles(";
	private static final String METHOD_CREATE_POLYGON = JS + ":" + MAP_OBJ + ".createPolygons(";
	private static final String METHOD_SHOW_BALLOON = JS + ":" + MAP_OBJ + ".showBalloon(";
	private static final String METHOD_FIT_BOUNDS = JS + ":" + MAP_OBJ + ".fitBounds(";
	private static final String METHOD_GET_BOUNDS = JS + ":" + MAP_OBJ + ".getBounds()";
    private static final String METHOD_SHOW_INFO_WINDOW = JS + ":" + MAP_OBJ + ".showInfoWindow(";
    /**
     * Named SET_CENTER, but it calls setBounds in the page.
     */
    private static final String METHOD_SET_CENTER = JS + ":" + MAP_OBJ + ".setBounds(";
    private static final String METHOD_SET_TRAFFIC_BUTTON = JS + ":" + MAP_OBJ + ".setTrafficButton(";
    private static final String METHOD_HIDE_INFO_WINDOW = JS + ":" + MAP_OBJ + ".hideInfoWindow()";
    private static final String METHOD_DELETE_OBJECTS = JS + ":" + MAP_OBJ + ".remove(";
    private static final String METHOD_SET_MAP_TYPE = JS + ":" + MAP_OBJ + ".setMapType(";

    public YandexMapBinder(YandexMapListener yandexMapCallback, Activity activity) {
        this.mCallback = yandexMapCallback;
        mActivity = activity;
    }

    public void unbind() {
        mActivity = null;
        mCallback = null;
    }

    /**
     * Only the layer name is wrapped in single quotes: "sat" gives
     * "javascript:map.setMapType('sat')". A quote inside the name ends the JS string.
     */
    public String urlSetMapLayer(String sourceName) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_SET_MAP_TYPE);
        sb.append("'").append(sourceName).append("')");
        return sb.toString();
    }

    /**
     * data is inserted as raw JS, so it must already be a valid literal such as a JSON array.
     */
    public String urlCreateMarkers(String data) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_CREATE_MARKER);
        sb.append(data);
        sb.append(")");
        return sb.toString();
    }

    public String urlCreateCircles(String data) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_CREATE_CIRCLE);
        sb.append(data);
        sb.append(")");
        return sb.toString();
    }

    public String urlCreatePolygons(String data) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_CREATE_POLYGON);
        sb.append(data);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The id goes in as a string: 5 gives "javascript:map.showBalloon('5')".
     */
    public String urlShowBalloon(int markerId) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_SHOW_BALLOON);
        sb.append("'").append(markerId).append("'");
        sb.append(")");
        return sb.toString();
    }

    public String urlFitBounds(String data) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_FIT_BOUNDS);
        sb.append(data);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Despite its name, this asks the page for its bounds; the answer comes back through
     * onGetBounds.
     */
    public String urlGetCenter() {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_GET_BOUNDS);
        return sb.toString();
    }

    public String urlShowInfoWindow(String data) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_SHOW_INFO_WINDOW);
        sb.append(data);
        sb.append(")");
        return sb.toString();
    }

    public String urlSetCenter(String data) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_SET_CENTER);
        sb.append(data);
        sb.append(")");
        return sb.toString();
    }

    /**
     * A boolean prints as true or false, e.g. "javascript:map.setTrafficButton(true)".
     */
    public String urlSetTrafficButton(boolean state) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_SET_TRAFFIC_BUTTON);
        sb.append(state);
        sb.append(")");
        return sb.toString();
    }

    public String urlHideInfoWindow() {
        return METHOD_HIDE_INFO_WINDOW;
    }

    public String urlDeleteObjects(String data) {
        StringBuilder sb = new StringBuilder();
        sb.append(METHOD_DELETE_OBJECTS);
        sb.append(data);
        sb.append(")");
        return sb.toString();
    }

    /**
     * JS interface methods run on a WebView background thread, hence the hop to the UI thread.
     * They must not be called after unbind(), because the fields are then null.
     */
    @JavascriptInterface
    public void onBoundsChanged(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onCameraChanged(data);
            }
        });
    }

    @JavascriptInterface
    public void onGetBounds(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onGetBounds(data);
            }
        });
    }

    @JavascriptInterface
    public void onMarkerClicked(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onMarkerClicked(data);
            }
        });
    }

    @JavascriptInterface
    public void onBalloonClicked(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onBalloonClicked(data);
            }
        });
    }


    @JavascriptInterface
    public void onMapReady(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onMapReady(data);
            }
        });
    }

    @JavascriptInterface
    public void onMapClicked(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onMapClicked(data);
            }
        });
    }

}
