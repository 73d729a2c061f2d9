package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.map;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;

/** J9–J11 and J17: the live map of the objects, one object's info window, asking its position, its track. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @After
    public void close() {
        closeMainMap();
    }

    /** J9: the vehicles and geozones the server keeps for demo appear on the map at their places. */
    @Test
    public void mapShowsTheObjectsAndGeozonesFromTheServer() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        GoogleMap map = map(activity);
        waitUntil("markers of vehicles 1, 2 and 3", () -> marker(map, 1) != null && marker(map, 2) != null && marker(map, 3) != null);
        // seed positions; each position request or setup moves an object by at most 150 m
        assertNear(55.75393, 37.62084, marker(map, 1));
        assertNear(55.78900, 37.67900, marker(map, 2));
        assertNear(55.72980, 37.60110, marker(map, 3));
        assertTrue(((Vehicle) marker(map, 3).getTag()).getName("").startsWith("Мария"));

        List<Geozone> zones = ApiManager.getGeozones();
        waitUntil("every geozone drawn", () -> map.getCircles().size() + map.getPolygons().size() == zones.size());
        for (Geozone zone : zones) {
            Geozone.Point first = zone.getPoints().get(0);
            if (zone.getType().equals("Circle")) {
                Circle circle = shape(map.getCircles(), zone.getId());
                assertEquals(Double.parseDouble(first.getLat()), circle.getCenter().latitude, 1e-6);
                assertEquals(first.getRadius(), circle.getRadius(), 1e-6);
            } else {
                Polygon polygon = shape(map.getPolygons(), zone.getId());
                assertEquals(Double.parseDouble(first.getLng()), polygon.getPoints().get(0).longitude, 1e-6);
            }
        }
    }

    /** J10: a tap on a marker selects the object and opens its info window with the server's address. */
    @Test
    public void tapOnMarkerShowsTheObjectsInfoWindowWithAddress() {
        MainMapActivityV4 activity = startMainMap();
        Vehicle gazel = openInfoWindow(activity, 2);
        assertEquals(gazel.getName(""), ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().getText().toString());
        String address = String.format(Locale.ROOT, "%.5f° с. ш., %.5f° в. д.", gazel.getPosition().latitude, gazel.getPosition().longitude);
        TextView addressLine = infoWindow(activity).findViewById(R.id.tv_address_line);
        waitUntil("the address in the info window", () -> addressLine.getText().toString().contains(address));
    }

    /** J11: the info window's refresh button asks the object's position (AskPosition), which the server carries out. */
    @Test
    public void refreshInInfoWindowAsksThePositionOfTheObject() {
        long start = System.currentTimeMillis() - 2000;
        MainMapActivityV4 activity = startMainMap();
        Vehicle gazel = openInfoWindow(activity, 2);
        Command before = GeneralPresenter.getInstanceGeneralPresenter().getResultApiServiceOnCommandPost();
        infoWindow(activity).findViewById(R.id.button_refresh_vehicle).performClick();
        waitUntil("the server's answer to AskPosition", () -> {
            Command posted = GeneralPresenter.getInstanceGeneralPresenter().getResultApiServiceOnCommandPost();
            return posted != before && posted.targetID == 2 && "AskPosition".equals(posted.type);
        });
        waitUntil("the AskPosition command completed", () -> {
            Command c = gazel.getCustomCommand(activity, "AskPosition");
            return c != null && c.resultDate != null && c.resultDate.getTime() >= start && c.isResultCompleted();
        });
        assertTrue(gazel.getCustomCommand(activity, "AskPosition").resultText.startsWith("Местоположение определено"));
    }

    /** J17: the info window's history button opens the track; the one-day period draws the server's track points. */
    @Test
    public void historyButtonDrawsTheTrackOfTheLastDay() {
        MainMapActivityV4 activity = startMainMap();
        openInfoWindow(activity, 2);
        infoWindow(activity).findViewById(R.id.button_history_vhicle).performClick();
        HistoryMovingVehicleFragmentV02 history = fragment(activity, "vehicle_history");
        waitUntil("the history map", () -> history.getMap() != null);
        history.getView().findViewById(R.id.btn_fragment_history_moving_path_1_day).performClick();
        waitUntil("the track on the history map", () -> !history.getMap().getPolylines().isEmpty());
        Polyline track = history.getMap().getPolylines().get(0);
        assertTrue(track.getPoints().size() >= 6);
        // the seed track of vehicle 2 starts two hours ago at 55.7700, 37.6400
        assertEquals(55.7700, track.getPoints().get(0).latitude, 1e-6);
        assertEquals(37.6400, track.getPoints().get(0).longitude, 1e-6);
    }

    static Marker marker(GoogleMap map, int vehicleId) {
        for (Marker m : map.getMarkers())
            if (m.getTag() instanceof Vehicle && ((Vehicle) m.getTag()).id == vehicleId) return m;
        return null;
    }

    /** Taps the vehicle's marker as the user does and waits for the info window. */
    static Vehicle openInfoWindow(MainMapActivityV4 activity, int vehicleId) {
        GoogleMap map = map(activity);
        waitUntil("marker of vehicle " + vehicleId, () -> marker(map, vehicleId) != null);
        Marker marker = marker(map, vehicleId);
        map.performMarkerClick(marker);
        waitUntil("the info window", () -> infoWindow(activity).isShown());
        return (Vehicle) marker.getTag();
    }

    static android.view.View infoWindow(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("map").getView().findViewById(R.id.view_infowindow);
    }

    private static <T> T shape(List<T> shapes, int zoneId) {
        for (T shape : shapes) {
            Object tag = shape instanceof Circle ? ((Circle) shape).getTag() : ((Polygon) shape).getTag();
            if (Integer.valueOf(zoneId).equals(tag)) return shape;
        }
        throw new AssertionError("geozone " + zoneId + " is not drawn");
    }

    private static void assertNear(double lat, double lng, Marker marker) {
        assertEquals(lat, marker.getPosition().latitude, 0.01);
        assertEquals(lng, marker.getPosition().longitude, 0.01);
    }
}
