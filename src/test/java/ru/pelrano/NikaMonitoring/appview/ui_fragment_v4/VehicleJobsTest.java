package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.openCard;
import static ru.pelrano.NikaMonitoring.JobTestSupport.openVehicleList;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.vehicleList;
import static ru.pelrano.NikaMonitoring.JobTestSupport.vehicleRow;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.model_db.VehicleGroups;
import ru.pelrano.NikaMonitoring.model.models.Command;

/**
 * The vehicle list, the card, deleting and editing an object, commands, the "where is it"
 * schedule, the own phone's tracking intervals and the groups. Seed objects used: 1 "Мой телефон" (own phone),
 * 2 "Газель" (renamed by the edit test to "Газель 3302"), 3 "Мария" (a friend's, offline), 4 "Старый трекер" (deleted by the delete test).
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @After
    public void close() {
        closeMainMap();
    }

    /** The list shows the objects; the toolbar search and the status filter narrow it. */
    @Test
    public void vehicleListShowsObjectsAndFiltersThem() {
        MainMapActivityV4 activity = startMainMap();
        VehicleListFragment list = openVehicleList(activity);
        ListView listView = vehicleList(list);
        waitUntil("objects 1, 2 and 3 listed", () -> names(listView).contains("Мой телефон")
                && names(listView).contains("Мария") && startsWith(names(listView), "Газель"));

        ToolbarButtonSettings.getInstance().getViewSearchViewToolbar().setQuery("газ", false);
        waitUntil("only Газель found", () -> names(listView).size() == 1 && startsWith(names(listView), "Газель"));

        ToolbarButtonSettings.getInstance().getViewSearchViewToolbar().setQuery("", false);
        list.getView().findViewById(R.id.btn_online).performClick();
        waitUntil("the online objects", () -> !names(listView).contains("Мария") && !names(listView).isEmpty());
        // Мария's phone last sent data 25 minutes before the server started: offline
        list.getView().findViewById(R.id.btn_offline).performClick();
        waitUntil("the offline objects", () -> names(listView).contains("Мария"));
        // her phone has no battery sensor, so it never sent sensor data
        assertEquals(activity.getString(R.string.devices_never_send_data_of_sensors), text(vehicleRow(list, 3), R.id.tv_online_status));
    }

    /** A tap on a row above the last one selects that row's object for the map. */
    @Test
    public void tappedRowSelectsItsObject() {
        MainMapActivityV4 activity = startMainMap();
        ListView listView = vehicleList(openVehicleList(activity));
        waitUntil("Газель listed", () -> row(listView, 2) >= 0);
        int row = row(listView, 2);
        assertTrue(row < listView.getAdapter().getCount() - 1);
        listView.performItemClick(null, row, row);
        assertEquals(2, GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId());
    }

    /** A new fix of this phone shows on its own row of the open list (here its speed). */
    @Test
    public void ownPhoneRowShowsTheNewFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ListView listView = vehicleList(openVehicleList(startMainMap()));
        waitUntil("the own phone's row drawn", () -> shownRow(listView, "Мой телефон") != null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7545);
        fix.setLongitude(37.6215);
        fix.setSpeed(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(text(shownRow(listView, "Мой телефон"), R.id.tv_type_speed_time).startsWith("20 "));
    }

    /** The row the list draws for the named object, or null. */
    private static View shownRow(ListView listView, String name) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView title = listView.getChildAt(i).findViewById(R.id.tv_name_user);
            if (title != null && name.equals(title.getText().toString())) return listView.getChildAt(i);
        }
        return null;
    }

    /**
     * The card shows the object's name, number, brand, sensors and both its billing services (with real text
     * sizes, as the card's rows are laid out by their height).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardShowsTheObjectsDetails() {
        MainMapActivityV4 activity = startMainMap();
        VehicleFragment card = openCard(activity, 2);
        View v = card.getView();
        assertTrue(text(v.findViewById(R.id.vehicle_name), R.id.first_text_view).startsWith("Газель"));
        assertEquals("А123ВС77", text(v.findViewById(R.id.vehicle_public_number), R.id.value));
        assertEquals("ГАЗ", text(v.findViewById(R.id.vehicle_brand), R.id.value));
        assertEquals("Мониторинг транспорта", text(v, R.id.title_service_block));
        ListView sensors = v.findViewById(R.id.sensors_layout_lv);
        waitUntil("the three sensors", () -> sensors.getAdapter() != null && sensors.getAdapter().getCount() == 3);
        ListView services = v.findViewById(R.id.services_layout_lv);
        waitUntil("both services laid out", () -> services.getChildCount() == 2);
        assertEquals("SMS-оповещения", text(services.getChildAt(1), R.id.title_service_block));
    }

    /** "delete" on the card, confirmed, removes the object on the server and from the app. */
    @Test
    public void deleteOnCardRemovesTheObject() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        VehicleFragment card = openCard(activity, 4);
        card.getView().findViewById(R.id.btnDel).performClick();
        Fragment dialog = fragment(activity, "custom_dialog_fragment");
        dialog.getView().findViewById(R.id.button_yes).performClick();
        waitUntil("vehicle 4 gone from the app", () -> Vehicle.get(activity.getContentResolver(), 4) == null);
        for (Vehicle v : ApiManager.getVehicles(false)) assertTrue(v.id != 4);
    }

    /** An object deleted elsewhere while its card is open leaves the app at the next reload; the card stays up. */
    @Test
    public void objectDeletedElsewhereWhileItsCardIsOpen() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        int id = new JSONObject(ApiManager.addTrackerByPhone("79990000150")).getInt("vehicleId");
        waitUntil("the new tracker in the app", () -> GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().containsKey(id));
        VehicleFragment card = openCard(activity, id);
        ApiManager.deleteVehicle(id);
        waitUntil("the tracker gone from the app", () -> !GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().containsKey(id));
        assertTrue(card.isResumed());
    }

    /** The name, edited on the card's edit screen, is saved on the server and in the app. */
    @Test
    public void editScreenRenamesTheObject() {
        MainMapActivityV4 activity = startMainMap();
        VehicleFragment card = openCard(activity, 2);
        card.getView().findViewById(R.id.vehicle_name).performClick();
        Fragment attributes = fragment(activity, "attributes_fragment");
        attributes.getView().findViewById(R.id.details_name).performClick();
        Fragment edit = fragment(activity, "edit_attribute_fragment");
        ((EditText) edit.getView().findViewById(R.id.edit_attr_info)).setText("Газель 3302");
        edit.getView().findViewById(R.id.edit_attr_ok).performClick();
        waitUntil("the new name stored", () -> "Газель 3302".equals(Vehicle.get(activity.getContentResolver(), 2).name));
    }

    /** Error path: a device id the tracker type rejects shows the server's reason on the edit screen. */
    @Test
    public void wrongDeviceIdIsReportedOnTheEditScreen() {
        MainMapActivityV4 activity = startMainMap();
        VehicleFragment card = openCard(activity, 2);
        card.getView().findViewById(R.id.vehicle_name).performClick();
        Fragment attributes = fragment(activity, "attributes_fragment");
        attributes.getView().findViewById(R.id.details_device_id).performClick();
        Fragment edit = fragment(activity, "edit_attribute_fragment");
        ((EditText) edit.getView().findViewById(R.id.edit_attr_info)).setText("123");
        edit.getView().findViewById(R.id.edit_attr_ok).performClick();
        TextView error = edit.getView().findViewById(R.id.edit_attr_exception);
        waitUntil("the error shown", () -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0);
        assertEquals("356938035643809", Vehicle.get(activity.getContentResolver(), 2).deviceId);
    }

    /** A command with a warning, confirmed in the list, is sent and its result comes back. */
    @Test
    public void commandFromTheListIsSentAndCompleted() {
        long start = System.currentTimeMillis() - 2000;
        MainMapActivityV4 activity = startMainMap();
        ListView commands = openCommands(activity, 2);
        startCommand(commands, "Заблокировать двигатель");
        Vehicle gazel = Vehicle.get(activity.getContentResolver(), 2);
        waitUntil("the command completed", () -> {
            Command c = gazel.getCustomCommand(activity, "Immobilize");
            return c != null && c.created.getTime() >= start && c.isResultCompleted();
        });
        assertEquals("Команда выполнена", gazel.getCustomCommand(activity, "Immobilize").resultText);
    }

    /** The stop button of a command just sent asks the server to cancel it, and the list takes the answer. */
    @Test
    public void commandJustSentIsStoppedFromTheList() {
        long start = System.currentTimeMillis() - 2000;
        MainMapActivityV4 activity = startMainMap();
        ListView commands = openCommands(activity, 2);
        startCommand(commands, "Заблокировать двигатель");
        Vehicle gazel = Vehicle.get(activity.getContentResolver(), 2);
        waitUntil("the command sent", () -> {
            Command c = gazel.getCustomCommand(activity, "Immobilize");
            return c != null && c.created.getTime() >= start;
        });
        commandRow(commands, "Заблокировать двигатель").findViewById(R.id.command_stop).performClick();
        waitUntil("the answer to the stop", () -> {
            Command stopped = GeneralPresenter.getInstanceGeneralPresenter().getResultApiServiceOnCommandDeleted();
            return stopped != null && stopped.created.getTime() >= start && "Immobilize".equals(stopped.type);
        });
    }

    private static ListView openCommands(MainMapActivityV4 activity, int vehicleId) {
        openCard(activity, vehicleId).getView().findViewById(R.id.action_commands).performClick();
        CommandListFragment commands = fragment(activity, "vehicle_commands");
        ListView listView = commands.getView().findViewById(R.id.commands_list_view);
        waitUntil("the command types", () -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);
        return listView;
    }

    private static View commandRow(ListView listView, String name) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (text(row, R.id.command_name).equals(name)) return row;
        }
        throw new AssertionError("no command " + name);
    }

    /** Taps the command's start button and confirms its warning. */
    private static void startCommand(ListView listView, String name) {
        commandRow(listView, name).findViewById(R.id.command_start).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A "where is it" schedule entered for the object is saved, shown again when reopened, and deleted. */
    @Test
    public void positionRequestScheduleIsSavedReadBackAndDeleted() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        VehicleFragment card = openCard(activity, 2);
        View where = card.getView().findViewById(R.id.where_vehicle);
        waitUntil("the schedule row loaded", () -> where.findViewById(R.id.arrow).getVisibility() == View.VISIBLE);
        where.performClick();
        ShedulerWhereVehicleFragment schedule = openSchedule(activity);
        ((EditText) schedule.getView().findViewById(R.id.et_number_in_frequency_request)).setText("10");
        String startDate = text(schedule.getView(), R.id.tv_date_start_period);
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().performClick();
        waitUntil("back on the card after saving", () -> !schedule.isAdded());
        where.performClick();
        ShedulerWhereVehicleFragment again = openSchedule(activity);
        assertEquals("10", ((EditText) again.getView().findViewById(R.id.et_number_in_frequency_request)).getText().toString());
        assertEquals(startDate, text(again.getView(), R.id.tv_date_start_period));

        // "delete" saves the schedule type None
        again.getView().findViewById(R.id.btn_delete_sheduler).performClick();
        waitUntil("back on the card after deleting", () -> !again.isAdded());
        assertTrue(ApiManager.getShedulerInterrogate("2", "Vehicle").contains("\"None\""));
    }

    private static ShedulerWhereVehicleFragment openSchedule(MainMapActivityV4 activity) {
        ShedulerWhereVehicleFragment schedule = fragment(activity, "vehicle_scheduler");
        waitUntil("the schedule loaded", () -> ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().isEnabled());
        return schedule;
    }

    /** A tracking interval added for the own phone is stored and listed. */
    @Test
    public void trackingIntervalIsAddedToTheOwnPhonesList() {
        MainMapActivityV4 activity = startMainMap();
        VehicleFragment card = openCard(activity, 1);
        card.getView().findViewById(R.id.tracking_intervals).performClick();
        TrackerIntervalListPageFragment page = fragment(activity, "vehicle_tracker_interval");
        ListView intervals = page.getView().findViewById(R.id.lv_tracker_interval);
        int before = intervals.getAdapter().getCount();
        page.getView().findViewById(R.id.btn_add_interval_tracker).performClick();
        fragment(activity, "vehicle_attributes");
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().performClick();
        waitUntil("the list with the new interval", () -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag("vehicle_tracker_interval");
            return f != null && f != page && f.isResumed()
                    && ((ListView) f.getView().findViewById(R.id.lv_tracker_interval)).getAdapter().getCount() == before + 1;
        });
    }

    /** A group created on the group screen is made on the server and stored with the groups. */
    @Test
    public void groupCreatedOnTheGroupScreen() {
        MainMapActivityV4 activity = startMainMap();
        VehicleListFragment list = openVehicleList(activity);
        list.getView().findViewById(R.id.btn_edit_group).performClick();
        GroupVehiclesFragment groups = fragment(activity, "edit_group");
        groups.getView().findViewById(R.id.btn_add_group).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input_name_group)).setText("Дача");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the new group stored", () -> {
            for (VehicleGroups g : VehicleGroups.readFromDbGroup()) if ("Дача".equals(g.getNameGroup())) return true;
            return false;
        });
    }

    /** The group screen shows every row of the objects with their groups, the first one too. */
    @Test
    public void groupScreenShowsEveryRow() {
        MainMapActivityV4 activity = startMainMap();
        openVehicleList(activity).getView().findViewById(R.id.btn_edit_group).performClick();
        GroupVehiclesFragment groups = fragment(activity, "edit_group");
        int rows;
        try (Cursor c = activity.getContentResolver().query(NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI,
                DatabaseHelper.VEHICLES_PROJECTION, null, null, null)) {
            rows = c.getCount();
        }
        waitUntil("all " + rows + " rows on the group screen", () -> groups.listVehicles.size() == rows);
    }

    private static List<String> names(ListView listView) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) ((CursorAdapter) adapter).getItem(i);
            if ("_item".equals(c.getString(c.getColumnIndex("type")))) names.add(new Vehicle(c).name);
        }
        return names;
    }

    /** The list position of the object's row, or -1; like the list's own binding, it reads every row in order. */
    private static int row(ListView listView, int vehicleId) {
        int found = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) listView.getAdapter().getItem(i);
            if ("_item".equals(c.getString(c.getColumnIndex("type"))) && new Vehicle(c).id == vehicleId) found = i;
        }
        return found;
    }

    private static boolean startsWith(List<String> names, String prefix) {
        for (String name : names) if (name != null && name.startsWith(prefix)) return true;
        return false;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
