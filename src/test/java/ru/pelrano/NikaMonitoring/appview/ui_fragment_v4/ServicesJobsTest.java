package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.openVehicleList;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;

/** The services of the own phone, a letter to support, the add-tracker wizard, the welcome dialog. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    private static final String NEW_TRACKER_PHONE = "79990000301";

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @After
    public void close() {
        closeMainMap();
    }

    /** "Services" shows the own phone's billing services from the server. */
    @Test
    public void servicesShowTheOwnPhonesBillingServices() {
        MainMapActivityV4 activity = startMainMap();
        leftMenu(activity, 4); // item 5 of constructMenuItemList: services
        Fragment services = fragment(activity, "services");
        ListView list = services.getView().findViewById(R.id.list_services);
        waitUntil("the services listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Мой телефон", ((TextView) services.getView().findViewById(R.id.name_current_vehicle)).getText().toString());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Локатор"));
    }

    /** A question written on "Support" and sent with "done" reaches the server, which the app confirms. */
    @Test
    public void letterToSupportIsSent() {
        MainMapActivityV4 activity = startMainMap();
        leftMenu(activity, 6); // item 7: support
        Fragment support = fragment(activity, "support");
        View form = support.getView();
        ((EditText) form.findViewById(R.id.name)).setText("Иван Петров");
        ((EditText) form.findViewById(R.id.phone)).setText("79990000001");
        ((EditText) form.findViewById(R.id.email)).setText("demo@example.com");
        ((EditText) form.findViewById(R.id.question)).setText("Газель не выходит на связь");
        shadowOf(activity).clickMenuItem(R.id.done);
        String sent = activity.getString(R.string.message_sent_to_support);
        waitUntil("the server's confirmation", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // the form is cleared, and the map is shown again
        assertEquals("", ((EditText) form.findViewById(R.id.question)).getText().toString());
        assertTrue(activity.getFragmentManager().findFragmentByTag("map").isVisible());
    }

    /**
     * "+" → "add tracker" runs the wizard: phone, tracker type, IMEI, password, then the setup command; when the
     * server carries it out, the new object's card opens.
     */
    @Test
    public void addTrackerWizardSetsUpANewTracker() throws Exception {
        long start = System.currentTimeMillis() - 2000;
        MainMapActivityV4 activity = startMainMap();
        MtsNewVehicleFragment wizard = openWizard(activity);
        View phone = step(wizard, "new_tracker_fragment");
        ((EditText) phone.findViewById(R.id.new_tracker_phone_text)).setText("+" + NEW_TRACKER_PHONE);
        phone.findViewById(R.id.new_tracker_phone_add).performClick();

        ListView types = step(wizard, "new_attribute_r_button_fragment").findViewById(R.id.list);
        waitUntil("the tracker types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        int generic = ((TextView) types.getAdapter().getView(0, null, types).findViewById(R.id.textView)).getText().toString()
                .equals("GenericTracker") ? 0 : 1;
        types.performItemClick(types.getAdapter().getView(generic, null, types), generic, generic);

        View imei = step(wizard, "new_tracker_imei_fragment");
        ((EditText) imei.findViewById(R.id.imei)).setText("356938035643901");
        imei.findViewById(R.id.ok).performClick();

        View password = step(wizard, "new_tracker_password_fragment");
        password.findViewById(R.id.radio_button_input_pwd).performClick();
        ((EditText) password.findViewById(R.id.password)).setText("4321");
        password.findViewById(R.id.ok).performClick();

        step(wizard, "new_tracker_status_fragment");
        waitUntil("the new tracker's card", () -> {
            Fragment top = activity.getFragmentManager().findFragmentById(R.id.main_fragment_container);
            return top instanceof VehicleFragment && top.isResumed();
        });
        Vehicle tracker = null;
        for (Vehicle v : ApiManager.getVehicles(false)) if (NEW_TRACKER_PHONE.equals(v.phone)) tracker = v;
        assertEquals((int) tracker.id, activity.getFragmentManager().findFragmentById(R.id.main_fragment_container).getArguments().getInt("vehicle_id"));
        assertEquals("356938035643901", tracker.deviceId);
        Command setup = Vehicle.get(activity.getContentResolver(), tracker.id).getCustomCommand(activity, "Setup");
        assertTrue(setup.created.getTime() >= start && setup.isResultCompleted());
    }

    /** Stop tapped as the status step opens, before the new tracker is stored, stops without a crash. */
    @Test
    public void setupStoppedBeforeTheNewTrackerIsStored() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        MtsNewVehicleFragment wizard = openWizard(activity);
        View phone = step(wizard, "new_tracker_fragment");
        ((EditText) phone.findViewById(R.id.new_tracker_phone_text)).setText("+79990000302");
        phone.findViewById(R.id.new_tracker_phone_add).performClick();
        ListView types = step(wizard, "new_attribute_r_button_fragment").findViewById(R.id.list);
        waitUntil("the tracker types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        try {
            // the type other than GenericTracker asks for no IMEI and no password: the status step follows at once
            int phoneType = ((TextView) types.getAdapter().getView(0, null, types).findViewById(R.id.textView)).getText()
                    .toString().equals("GenericTracker") ? 1 : 0;
            types.performItemClick(types.getAdapter().getView(phoneType, null, types), phoneType, phoneType);
            View status = step(wizard, "new_tracker_status_fragment");
            status.findViewById(R.id.stop).performClick();
            assertEquals(View.VISIBLE, status.findViewById(R.id.perform).getVisibility());
        } finally {
            ApiManager.deleteVehicle(wizard.getVehicleId());
        }
    }

    /** With no more trackers allowed, the wizard explains the services that allow one instead of asking the phone. */
    @Test
    public void addTrackerWizardExplainsServicesWhenNoTrackerIsAllowed() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        List<Integer> added = new ArrayList<>();
        try {
            // fill the user's tracker allowance on the server
            for (int n = 0; n < 10; n++) {
                JSONObject answer = new JSONObject(ApiManager.addTrackerByPhone("7999000040" + n));
                if (!answer.getString("code").equals("Success")) break;
                added.add(answer.getInt("vehicleId"));
            }
            MtsNewVehicleFragment wizard = openWizard(activity);
            step(wizard, "service_info_fragment");
            assertNull(wizard.getChildFragmentManager().findFragmentByTag("new_tracker_fragment"));
        } finally {
            for (int id : added) ApiManager.deleteVehicle(id);
        }
    }

    /** The welcome dialog of the first start opens the wizard; "do not show again" keeps it away on the next start. */
    @Test
    public void welcomeDialogOpensTheWizardAndIsNotShownAgainWhenAsked() {
        MainMapActivityV4 activity = startMainMap();
        try {
            View welcome = fragment(activity, "welcome_dialog_fragment").getView();
            welcome.findViewById(R.id.welcome_do_not_show_again).performClick();
            welcome.findViewById(R.id.welcome_add_vehicle).performClick();
            wizard(activity);
            assertNull(activity.getFragmentManager().findFragmentByTag("welcome_dialog_fragment"));
            closeMainMap();
            MainMapActivityV4 again = startMainMap();
            assertNull(again.getFragmentManager().findFragmentByTag("welcome_dialog_fragment"));
        } finally {
            // nika.db outlives the test in this process: the next tests start as a first start does
            AppSettings.setBooleanKey("welcome_dialog_show_next_time", true);
        }
    }

    private static void leftMenu(Activity activity, int position) {
        ListView menu = activity.findViewById(R.id.left_menu_items);
        menu.performItemClick(null, position, position);
    }

    /** The list's "+" → "add tracker". */
    private static MtsNewVehicleFragment openWizard(MainMapActivityV4 activity) {
        openVehicleList(activity).getView().findViewById(R.id.btn_addNewVehicle).performClick();
        fragment(activity, "new_entity_dialog_fragment").getView().findViewById(R.id.add_tracker).performClick();
        return wizard(activity);
    }

    private static MtsNewVehicleFragment wizard(Activity activity) {
        waitUntil("the add-tracker wizard", () -> {
            Fragment f = activity.getFragmentManager().findFragmentById(R.id.main_fragment_container);
            return f instanceof MtsNewVehicleFragment && f.isResumed();
        });
        return (MtsNewVehicleFragment) activity.getFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** The view of the wizard's step under the tag, once it is shown. */
    private static View step(MtsNewVehicleFragment wizard, String tag) {
        waitUntil("the wizard step " + tag, () -> {
            Fragment f = wizard.getChildFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed();
        });
        return wizard.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
