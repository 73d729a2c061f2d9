package ru.pelrano.NikaMonitoring.controller.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.GlobalValuesParametrs;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity.AlarmActivity;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.CookieController;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.database.TrackerDatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.TrackerInterval;

/**
 * The phone as a tracker. The seed's operator gateway names demo's SIM (vehicle 1, "Мой телефон"),
 * so what the phone uploads shows on demo's own phone object. Methods run in name order: the collect action
 * sends at most once a minute, so the test that needs its send runs before those that force one.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackerJobsTest {
    private static final String DEMO_SIM = "250990000000001";
    private static final int DEMO_PHONE = 1;
    private static final String MANUALLY = UIConstantsVariables.TRACKED_BY_MANUALLY;

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @Before
    public void trackerOff() {
        // not registered, switched off, no schedule, no alarm, and a manual start is confirmed first
        app = RuntimeEnvironment.getApplication();
        TrackerSettings.setSimId(app, null);
        TrackerSettings.setTrackingType(app, MANUALLY, false);
        for (TrackerInterval interval : TrackerSettings.getTrackerIntervalList(app).getItems())
            TrackerSettings.removeTrackerInterval(app, interval);
        Account.setAlarmWorking(false);
        AppSettings.setConfirmStartTracker(true, app);
        TrackerServiceV2.stop(app);
    }

    @After
    public void close() {
        closeMainMap();
        TrackerServiceCollectDataV2.offIsRunning();
    }

    /** A GPS fix taken by LocationServicesCustom is stored by the 15-s collect action and uploaded. */
    @Test
    public void a_collectedPositionIsUploadedToTheServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a device answers an empty list before its first Wi-Fi scan (Robolectric: null)
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        TrackerServiceV2.register(app);
        TrackerSettings.setTrackingType(app, MANUALLY, true);
        TrackerServiceV2.start(app);

        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.setupService(LocationServicesCustom.class);
        shadowOf(locationManager).simulateLocation(fix(55.75410, 37.62100));

        // the collecting service fires its first action at once; the manifest routes it to TrackerServiceV2
        Robolectric.buildService(TrackerServiceCollectDataV2.class, new Intent()).create().startCommand(0, 1);
        Intent collect = startedService(UIConstantsVariables.ACTION_COLLECT_DATA_SERVICE_TRACKER);
        TrackerServiceCollectDataV2.offIsRunning();
        assertEquals(TrackerServiceV2.class.getName(), app.getPackageManager().resolveService(collect, 0).serviceInfo.name);
        handle(collect);

        assertNull("everything collected was sent", TrackerDatabaseHelper.getInstance(app).getData().allItems);
        Vehicle phone = phoneOnServer();
        assertEquals(55.75410, phone.lat, 1e-6);
        assertEquals(37.62100, phone.lng, 1e-6);
    }

    /**
     * Error path: a batch the server refuses (here: for a SIM it does not know) waits in the
     * CacheTracker queue and a raised SOS alarm stays raised; checkSignalAlarmStatus (BaseActivity's start)
     * sends both once the server takes them.
     */
    @Test
    public void b_refusedDataAndAlarmAreKeptAndSentLater() throws Exception {
        TrackerSettings.setSimId(app, "250990000000999");
        GlobalValuesParametrs.newInstance().setSynchonizedLocation(fix(55.75380, 37.62070));
        TrackerServiceV2.sendAlarm(app);
        handle(startedService(UIConstantsVariables.ACTION_LOG_ALARM));
        assertTrue(Account.isAlarmWorking());
        assertEquals(1, DatabaseManager.getInstance(app).getCountRecordsCacheTracker());

        TrackerServiceV2.register(app);
        TrackerServiceV2.checkSignalAlarmStatus();
        handle(startedService(UIConstantsVariables.ACTION_SEND_DATA));
        assertFalse(Account.isAlarmWorking());
        assertEquals(0, DatabaseManager.getInstance(app).getCountRecordsCacheTracker());
        Vehicle phone = phoneOnServer();
        assertTrue(phone.isAlarmed());
        assertEquals(55.75380, phone.lat, 1e-6);
    }

    /** The SOS screen counts down five seconds, raises the alarm and the tracker delivers it. */
    @Test
    public void c_sosCountdownRaisesTheAlarmOnTheServer() throws Exception {
        ActivityController<AlarmActivity> sos = Robolectric.buildActivity(AlarmActivity.class).setup();
        waitUntil("the end of the countdown", () -> sos.get().isFinishing());
        sos.pause().stop().destroy();
        assertEquals(app.getString(R.string.alarm_is_activated), ShadowToast.getTextOfLatestToast());
        assertTrue(Account.isAlarmWorking());
        assertTrue("the alarm keeps the phone tracking", TrackerSettings.isTracking(app));

        handle(startedService(UIConstantsVariables.ACTION_LOG_ALARM));
        assertFalse("the alarm was delivered", Account.isAlarmWorking());
        assertTrue(phoneOnServer().isAlarmed());
    }

    /** "cancel" at zero, with the last tick already queued, raises no alarm either. */
    @Test
    public void d_cancelAtZeroRaisesNoAlarm() throws Exception {
        ActivityController<AlarmActivity> sos = Robolectric.buildActivity(AlarmActivity.class).setup();
        TextView counter = sos.get().findViewById(R.id.alarm_counter);
        waitUntil("the counter at zero", () -> counter.getText().toString().equals("0"));
        Thread.sleep(1500);
        sos.get().findViewById(R.id.cancel_alarm_btn).performClick();
        JobTestSupport.idle();
        sos.pause().stop().destroy();
        assertFalse(Account.isAlarmWorking());
    }

    /** "cancel" during the countdown closes the screen and no alarm is raised. */
    @Test
    public void d_cancelledCountdownRaisesNoAlarm() throws Exception {
        ActivityController<AlarmActivity> sos = Robolectric.buildActivity(AlarmActivity.class).setup();
        sos.get().findViewById(R.id.cancel_alarm_btn).performClick();
        assertTrue(sos.get().isFinishing());
        sos.pause().stop().destroy();
        Thread.sleep(6000);
        JobTestSupport.idle();
        assertFalse(Account.isAlarmWorking());
        assertFalse(TrackerSettings.isTracking(app));
    }

    /** The map's tracker button registers the phone (SIM id, service status) and starts, then stops, tracking. */
    @Test
    public void e_trackerButtonRegistersStartsAndStopsTracking() {
        MainMapActivityV4 activity = startMainMap();
        activity.findViewById(R.id.btn_tracker).performClick();
        JobTestSupport.idle();
        confirmStart(activity);
        waitUntil("tracking", () -> TrackerSettings.isTracking(app));
        assertEquals(DEMO_SIM, TrackerSettings.getSimId(app));
        assertTrue(TrackerSettings.isTrackerServiceActive(app));
        assertTrue(TrackerSettings.getTrackingType(app, MANUALLY));

        activity.findViewById(R.id.btn_tracker).performClick();
        assertFalse(TrackerSettings.isTracking(app));
        assertFalse(TrackerSettings.getTrackingType(app, MANUALLY));
    }

    /** Without mobile data the phone's SIM id cannot be asked; the user is told so and tracking stays off. */
    @Test
    public void f_registrationWithoutMobileDataIsRefused() {
        MainMapActivityV4 activity = startMainMap();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.findViewById(R.id.btn_tracker).performClick();
        JobTestSupport.idle();
        confirmStart(activity);
        String message = app.getString(R.string.registration_failed_not_mobile_network);
        waitUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(TrackerSettings.getSimId(app));
        assertFalse(TrackerSettings.isTracking(app));
    }

    /** After the phone booted, a tracker that was switched on collects again (SystemEventReceiver). */
    @Test
    public void g_switchedOnTrackerRestartsAfterBoot() {
        TrackerSettings.setTrackingType(app, MANUALLY, true);
        TrackerServiceV2.start(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil("the collecting service started", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(TrackerServiceCollectDataV2.class.getName()))
                    return true;
            return false;
        });
        assertTrue(TrackerSettings.isTracking(app));
        assertNotNull("the one-minute tick", shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /** A tracking interval around the clock on every day of the week keeps the phone tracking. */
    @Test
    public void h_wholeWeekScheduleTracks() {
        TreeSet<Integer> everyDay = new TreeSet<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        TrackerSettings.insertTrackerInterval(app, new TrackerInterval(0, 0, 0, 0, everyDay));
        assertTrue(TrackerSettings.isTracking(app));
    }

    private static void confirmStart(MainMapActivityV4 activity) {
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("start_tracker_dialog_fragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(150);
        l.setAccuracy(12);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The next service intent the app started with this action (intents started before it are skipped). */
    private Intent startedService(String action) {
        Intent[] found = {null};
        waitUntil("service intent " + action, () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    /** TrackerServiceV2 handles the intent as its worker thread does. */
    private static void handle(Intent intent) {
        Robolectric.buildService(TrackerServiceV2.class, intent).create().get().onHandleIntent(intent);
    }

    private static Vehicle phoneOnServer() throws Exception {
        CookieController.getInstance(); // the launcher sets up the cookies before the first request
        ApiManager.signIn(null, JobTestSupport.LOGIN, JobTestSupport.PASSWORD, null, null);
        for (Vehicle v : ApiManager.getVehicles(false))
            if (v.id == DEMO_PHONE) return v;
        throw new AssertionError("demo's phone is not among the vehicles");
    }
}
