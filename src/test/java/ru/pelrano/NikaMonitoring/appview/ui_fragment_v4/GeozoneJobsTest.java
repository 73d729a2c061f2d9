package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.map;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.app.AlertDialog;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/**
 * The geozone list, a zone made from a zone's menu on the map, and which objects reach a zone soonest.
 * Seed zones: 1 "Офис" (circle, deleted by the list test), 2 "Склад" (polygon, whose menu the map tests use).
 */
@RunWith(RobolectricTestRunner.class)
public class GeozoneJobsTest {
    private static final LatLng WAREHOUSE = new LatLng(55.7890, 37.6800);

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @After
    public void close() {
        closeMainMap();
    }

    /** The list shows the server's zones; "delete", confirmed, removes the zone on the server and from the list. */
    @Test
    public void geozoneListDeletesAZone() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        RecyclerView cards = openList(activity);
        waitUntil("Офис in the list", () -> names(cards).contains("Офис"));
        card(cards, names(cards).indexOf("Офис")).findViewById(R.id.iv_delete_geozone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("Офис gone from the list", () -> !names(cards).contains("Офис") && names(cards).contains("Склад"));
        for (Geozone zone : ApiManager.getGeozones()) assertTrue(!zone.getName().equals("Офис"));
    }

    /** The card's edit icon opens the map with that zone in edit mode. */
    @Test
    public void editIconOnACardStartsTheZonesEditOnTheMap() {
        MainMapActivityV4 activity = startMainMap();
        RecyclerView cards = openList(activity);
        card(cards, names(cards).indexOf("Склад")).findViewById(R.id.iv_edit_geozone).performClick();
        waitUntil("the map shown", () -> !activity.getFragmentManager().findFragmentByTag("map").isHidden());
        View mapView = activity.getFragmentManager().findFragmentByTag("map").getView();
        assertEquals(View.VISIBLE, mapView.findViewById(R.id.geozone_info).getVisibility());
        assertEquals("Склад", ((TextView) mapView.findViewById(R.id.tv_Add_Geozone_Name)).getText().toString());
    }

    /** "edit" in a zone's menu, saved, keeps the zone drawn on the map. */
    @Test
    public void editedZoneStaysDrawnWhenSaved() {
        MainMapActivityV4 activity = startMainMap();
        openWarehouseMenu(activity).findViewById(R.id.iv_edit_geozone).performClick();
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().performClick();
        assertTrue(warehouse(map(activity)) != null);
    }

    /** A tap on the empty map opens the menu that creates a zone, so the first zone can be made there. */
    @Test
    public void tapOnTheEmptyMapOffersANewZone() {
        MainMapActivityV4 activity = startMainMap();
        LatLng field = new LatLng(55.70, 37.50);
        View mapView = touch(activity, field);
        map(activity).performMapClick(field);
        View menu = mapView.findViewById(R.id.view_map_menu_fragment);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_circel_geozone_create).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.iv_edit_geozone).getVisibility());
    }

    /** "new circle" in a zone's menu, named, coloured and saved, makes the zone on the server and draws it. */
    @Test
    public void circleZoneFromTheZoneMenuIsSaved() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        View mapView = openWarehouseMenu(activity);
        mapView.findViewById(R.id.iv_circel_geozone_create).performClick();
        ((EditText) mapView.findViewById(R.id.tv_Add_Geozone_Name)).setText("Стоянка");
        mapView.findViewById(R.id.ivRedColorGeozone).performClick();
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().performClick();
        GoogleMap map = map(activity);
        waitUntil("Стоянка drawn with its server id", () -> {
            Geozone zone = serverZone("Стоянка");
            if (zone == null) return false;
            for (Circle c : map.getCircles()) if (zone.getId().equals(c.getTag())) return true;
            return false;
        });
        Geozone zone = serverZone("Стоянка");
        assertEquals("Circle", zone.getType());
        assertTrue(zone.getPoints().get(0).getRadius() > 0);
    }

    /** "arrival at the zone" in a zone's menu marks the point and labels each object with the server's arrival time. */
    @Test
    public void arrivalTimesToAZoneLabelTheObjects() {
        MainMapActivityV4 activity = startMainMap();
        openWarehouseMenu(activity).findViewById(R.id.iv_point_eta_on_geozone).performClick();
        GoogleMap map = map(activity);
        waitUntil("the arrival point and the objects' times", () -> marker(map, "ArriveToPointGeozone") != null
                && arrivalKey(map, 2) > 0 && arrivalKey(map, 3) > 0);
        Marker point = marker(map, "ArriveToPointGeozone");
        assertEquals(WAREHOUSE.latitude, point.getPosition().latitude, 1e-3);
        assertEquals(WAREHOUSE.longitude, point.getPosition().longitude, 1e-3);
        // Газель stands at the warehouse (under 10 minutes away), Мария some 8 km off (10 to 20 minutes)
        assertEquals(2, arrivalKey(map, 2));
        assertEquals(3, arrivalKey(map, 3));
    }

    /** The user brings "Склад" into view; the finger goes down on it and taps it: the zone's menu opens. Returns the map screen's view. */
    private static View openWarehouseMenu(MainMapActivityV4 activity) {
        GoogleMap map = map(activity);
        waitUntil("Склад drawn", () -> warehouse(map) != null);
        View mapView = touch(activity, WAREHOUSE);
        map.performPolygonClick(warehouse(map));
        View menu = mapView.findViewById(R.id.view_map_menu_fragment);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("\"Склад'", ((TextView) menu.findViewById(R.id.tv_title_block002)).getText().toString());
        return mapView;
    }

    /** The user brings the point into view and the finger goes down on it. Returns the map screen's view. */
    private static View touch(MainMapActivityV4 activity, LatLng point) {
        GoogleMap map = map(activity);
        View mapView = activity.getFragmentManager().findFragmentByTag("map").getView();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        Point p = map.getProjection().toScreenLocation(point);
        mapView.findViewById(R.id.touch_map_layer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        return mapView;
    }

    /** Opens "Geozones" from the left menu and waits until the server's zones are listed. */
    private static RecyclerView openList(MainMapActivityV4 activity) {
        ListView menu = activity.findViewById(R.id.left_menu_items);
        menu.performItemClick(null, 3, 3); // item 3 of constructMenuItemList: geozones
        GeozoneListRecyclerFragment list = fragment(activity, "geozone_list");
        RecyclerView cards = list.getView().findViewById(R.id.lv_geozone_list);
        waitUntil("Склад in the list", () -> names(cards).contains("Склад"));
        return cards;
    }

    private static Polygon warehouse(GoogleMap map) {
        for (Polygon p : map.getPolygons()) if (Integer.valueOf(2).equals(p.getTag())) return p;
        return null;
    }

    private static Marker marker(GoogleMap map, String tag) {
        for (Marker m : map.getMarkers()) if (tag.equals(m.getTag())) return m;
        return null;
    }

    /** The arrival class drawn on the object's marker: 2 = within 10 min, 3 = 10–20 min, ...; 0 = none. */
    private static int arrivalKey(GoogleMap map, int vehicleId) {
        for (Marker m : map.getMarkers())
            if (m.getTag() instanceof Vehicle && ((Vehicle) m.getTag()).id == vehicleId) {
                Vehicle v = (Vehicle) m.getTag();
                return v.show_text_min_arrive_time_geozone && v.vehicle_arrived_time != null ? v.key_type_time_arrival_to_geozone : 0;
            }
        return 0;
    }

    private static Geozone serverZone(String name) {
        try {
            for (Geozone zone : ApiManager.getGeozones()) if (name.equals(zone.getName())) return zone;
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The card the list's adapter builds for the position. */
    @SuppressWarnings("unchecked")
    private static View card(RecyclerView cards, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = cards.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(cards, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> names(RecyclerView cards) {
        List<String> names = new ArrayList<>();
        for (int i = 0; cards.getAdapter() != null && i < cards.getAdapter().getItemCount(); i++)
            names.add(((TextView) card(cards, i).findViewById(R.id.tv_name_geozonone)).getText().toString());
        return names;
    }
}
