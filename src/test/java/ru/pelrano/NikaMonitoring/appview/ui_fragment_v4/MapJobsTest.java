package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.deviceContacts;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.idle;
import static ru.pelrano.NikaMonitoring.JobTestSupport.map;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;

/** The live map of the objects, one object's info window, asking its position, its track. */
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

    /** The vehicles and geozones the server keeps for demo appear on the map at their places. */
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

    /** An object whose phone is a device contact without a photo gets a marker, also when the name has two spaces. */
    @Test
    public void contactWithoutPhotoNamesTheMarker() {
        deviceContacts("Пётр  Водитель", "+79990000101");
        try {
            GoogleMap map = map(startMainMap());
            waitUntil("the marker of vehicle 2", () -> marker(map, 2) != null);
        } finally {
            deviceContacts();
            ContactsManager.getInstance().updateContactsData(RuntimeEnvironment.getApplication());
        }
    }

    /** With no object selected, "+" zooms the map in by one step and "-" zooms it back out. */
    @Test
    public void zoomButtonsZoomTheMap() {
        MainMapActivityV4 activity = startMainMap();
        GoogleMap map = map(activity);
        waitUntil("marker of vehicle 1", () -> marker(map, 1) != null);
        float zoom = map.getCameraPosition().zoom;
        button(activity, "Приблизить").performClick();
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 1e-3);
        button(activity, "Отдалить").performClick();
        assertEquals(zoom, map.getCameraPosition().zoom, 1e-3);
    }

    /** A tap on a marker selects the object and opens its info window with the server's address. */
    @Test
    public void tapOnMarkerShowsTheObjectsInfoWindowWithAddress() {
        MainMapActivityV4 activity = startMainMap();
        Vehicle gazel = openInfoWindow(activity, 2);
        assertEquals(gazel.getName(""), ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().getText().toString());
        String address = String.format(Locale.ROOT, "%.5f° с. ш., %.5f° в. д.", gazel.getPosition().latitude, gazel.getPosition().longitude);
        TextView addressLine = infoWindow(activity).findViewById(R.id.tv_address_line);
        waitUntil("the address in the info window", () -> addressLine.getText().toString().contains(address));
    }

    /** The info window's refresh button asks the object's position (AskPosition), which the server carries out. */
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

    /** The info window's history button opens the track; the one-day period draws the server's track points. */
    @Test
    public void historyButtonDrawsTheTrackOfTheLastDay() {
        HistoryMovingVehicleFragmentV02 history = openHistory(startMainMap(), 2);
        history.getView().findViewById(R.id.btn_fragment_history_moving_path_1_day).performClick();
        waitUntil("the track on the history map", () -> !history.getMap().getPolylines().isEmpty());
        Polyline track = history.getMap().getPolylines().get(0);
        assertTrue(track.getPoints().size() >= 6);
        // the seed track of vehicle 2 starts two hours ago at 55.7700, 37.6400 and runs about 3.2 km
        assertEquals(55.7700, track.getPoints().get(0).latitude, 1e-6);
        assertEquals(37.6400, track.getPoints().get(0).longitude, 1e-6);
        String stats = ((TextView) history.getView().findViewById(R.id.tv_distination_history_moving_vehicle)).getText().toString();
        assertTrue(stats, stats.startsWith("Пробег: 3км "));
    }

    /** A custom period without points says the history is empty; the next custom period draws its own track. */
    @Test
    public void customPeriodWithoutPointsSaysSoAndTheNextPeriodDrawsItsTrack() {
        MainMapActivityV4 activity = startMainMap();
        // vehicle 1, whose track lies in the last hour: the screen keeps its period per vehicle
        HistoryMovingVehicleFragmentV02 history = openHistory(activity, 1);
        View screen = history.getView();
        screen.findViewById(R.id.btn_from_exactly).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        pickDate(screen.findViewById(R.id.tv_first_period_time), day);
        day.add(Calendar.DATE, 1);
        pickDate(screen.findViewById(R.id.tv_second_period_time), day);
        screen.findViewById(R.id.iv_btn_get_data).performClick();
        TextView message = activity.findViewById(R.id.tv_string_message);
        waitUntil("the empty-history message", () -> message.isShown()
                && message.getText().toString().equals(activity.getString(R.string.message_history_null_or_empty_markers)));
        assertTrue(history.getMap().getPolylines().isEmpty());

        day.add(Calendar.DATE, 1);
        pickDate(screen.findViewById(R.id.tv_first_period_time), day);
        pickDate(screen.findViewById(R.id.tv_second_period_time), Calendar.getInstance());
        screen.findViewById(R.id.iv_btn_get_data).performClick();
        waitUntil("the track of the second period", () -> !history.getMap().getPolylines().isEmpty());
    }

    static HistoryMovingVehicleFragmentV02 openHistory(MainMapActivityV4 activity, int vehicleId) {
        openInfoWindow(activity, vehicleId);
        infoWindow(activity).findViewById(R.id.button_history_vhicle).performClick();
        HistoryMovingVehicleFragmentV02 history = fragment(activity, "vehicle_history");
        waitUntil("the history map", () -> history.getMap() != null);
        return history;
    }

    /** Picks the day in the date dialog that a tap on the field opens, as the user does. */
    static void pickDate(View field, Calendar day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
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

    /** The map screen's button that the user knows by its description. */
    private static View button(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        activity.getFragmentManager().findFragmentByTag("map").getView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    static View infoWindow(Activity activity) {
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
