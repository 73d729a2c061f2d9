package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.deviceContacts;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.openCard;
import static ru.pelrano.NikaMonitoring.JobTestSupport.openVehicleList;
import static ru.pelrano.NikaMonitoring.JobTestSupport.signIn;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.GlobalValuesParametrs;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.firebase.FirebaseMessagingServiceCustom;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerServiceV2;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.model.model_db.Notification;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.ObjectNotification;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.ProposeFrendshipNotification;

/**
 * The notification panel (the server's events, friendship requests answered), the notification
 * rules of an object and the push messages. Seed: message 1 "Превышение скорости" on Газель (vehicle 2), message 2
 * Мария's friendship request, message 3 one from 79990000005, rule 1 "Превышение скорости" on Газель; the rule is
 * switched off first and then deleted, hence the fixed order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotificationJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @After
    public void close() {
        closeMainMap();
    }

    /**
     * The panel lists the events the server keeps for the user's objects, once: a later update of the objects
     * does not download them again.
     */
    @Test
    public void a_panelListsTheServersEvents() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        ListView list = openPanel(activity);
        waitUntil("the speeding event listed", () -> row(list, "Газель превысила скорость") != null);
        GeneralPresenter.getInstanceGeneralPresenter().dataVehicleChanged();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int speeding = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains("Газель превысила скорость")) speeding++;
        assertEquals(1, speeding);
    }

    /**
     * "allow" on one friendship request and "decline" on another answer them on the server; each row then shows
     * its answer instead of the buttons, and the panel's next download reads the same answers.
     */
    @Test
    public void b_friendshipRequestsAreAnswered() throws Exception {
        deviceContacts("Мария", "+79990000002");
        MainMapActivityV4 activity = startMainMap();
        ListView list = openPanel(activity);
        waitUntil("both requests listed", () -> row(list, "Мария") != null && row(list, "79990000005") != null);
        row(list, "Мария").findViewById(R.id.friendship_accept).performClick();
        String allowed = activity.getString(R.string.message_you_have_allowed_track_your_location);
        waitUntil("Мария's request shown as allowed", () -> answered(row(list, "Мария"), allowed));
        row(list, "79990000005").findViewById(R.id.friendship_decline).performClick();
        String declined = activity.getString(R.string.message_decline_request_location);
        waitUntil("the other request shown as declined", () -> answered(row(list, "79990000005"), declined));
        assertTrue(answered(row(list, "Мария"), allowed));
        String answers = "";
        for (ObjectNotification n : ApiManager.getMessages(null, null, null, "1", "100", null).getNotificationArrayList())
            if (n instanceof ProposeFrendshipNotification)
                answers += n.getIdNotification() + " " + ((ProposeFrendshipNotification) n).getResult() + " " + new Notification(n).friendShipResult + "; ";
        assertEquals("3 Denied 1; 2 Allowed 2; ", answers);
    }

    /** Switching a rule off on the object's rule list saves the rule, switched off, on the server. */
    @Test
    public void c_ruleSwitchedOffIsSaved() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        RecyclerView rules = openRules(activity);
        waitUntil("rule 1 listed", () -> rules.getAdapter() != null && rules.getAdapter().getItemCount() == 1);
        SwitchCompat enabled = card(rules, 0).findViewById(R.id.sw_notification_on_off);
        assertTrue(enabled.isChecked());
        enabled.setChecked(false);
        waitUntil("the rule saved switched off", () -> !serverRule(1).optBoolean("enabled", true));
        assertEquals("Превышение скорости", serverRule(1).getString("description"));
    }

    /** "delete" on a rule, confirmed, removes it on the server, and the reloaded list is empty. */
    @Test
    public void d_ruleIsDeleted() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        RecyclerView rules = openRules(activity);
        waitUntil("rule 1 listed", () -> rules.getAdapter() != null && rules.getAdapter().getItemCount() == 1);
        card(rules, 0).findViewById(R.id.btn_del_notification).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View empty = activity.getFragmentManager().findFragmentByTag("vehicle_rules_list").getView().findViewById(R.id.empty_view);
        waitUntil("the empty rule list", () -> empty.getVisibility() == View.VISIBLE);
        assertFalse(serverRule(1).has("id"));
    }

    /**
     * A new rule on Газель; a speed of 1500 only shows the range message and adds nothing, 75 "more" adds
     * "больше 75 км/ч", and the rule is saved with it on the server.
     */
    @Test
    public void e_newRuleTakesOnlyASpeedInRange() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        openRules(activity);
        fragment(activity, "vehicle_rules_list").getView().findViewById(R.id.btn_addRuleNotification).performClick();
        View rule = fragment(activity, "vehicle_rule").getView();
        addSpeedCondition(activity, rule, "1500");
        assertEquals(activity.getString(R.string.message_incorrect_input_value_of_battery), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, rule.findViewById(R.id.ll_speed_condition).getVisibility());
        addSpeedCondition(activity, rule, "75");
        ListView speeds = rule.findViewById(R.id.lv_title_condition_speed);
        assertTrue(texts(speeds.getAdapter().getView(0, null, speeds)).contains("больше 75 км/ч"));
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().performClick();
        waitUntil("the rule saved with its speed condition", () -> {
            try {
                JSONObject speed = new JSONArray(ApiManager.getRulesAsString("Vehicle", 2)).getJSONObject(0)
                        .getJSONArray("speedConditions").getJSONObject(0);
                return speed.getString("type").equals("More") && speed.getInt("value") == 75;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A time condition on a new rule is saved on the server with the times picked on its two clocks. */
    @Test
    public void h_newRuleKeepsThePickedTimes() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        openRules(activity);
        fragment(activity, "vehicle_rules_list").getView().findViewById(R.id.btn_addRuleNotification).performClick();
        fragment(activity, "vehicle_rule").getView().findViewById(R.id.btn_add_condition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = fragment(activity, "dialog_condition").getView();
        ((Spinner) dialog.findViewById(R.id.spinner_choose_condition)).setSelection(7); // time
        shadowOf(Looper.getMainLooper()).idle();
        pickTime(dialog.findViewById(R.id.tv_condition_time_from), 7, 30);
        pickTime(dialog.findViewById(R.id.tv_condition_time_to), 20, 15);
        dialog.findViewById(R.id.btn_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().performClick();
        waitUntil("the rule saved with its time condition", () -> timeCondition() != null);
        JSONObject time = timeCondition();
        assertEquals("7:30-20:15", time.getInt("hoursFrom") + ":" + time.getInt("minutesFrom") + "-"
                + time.getInt("hoursTo") + ":" + time.getInt("minutesTo"));
    }

    /** A screen opened from the left menu while an object's rule list is shown takes its place. */
    @Test
    public void i_ruleListGivesWayToTheLeftMenu() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        openRules(activity);
        openVehicleList(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment rules = activity.getFragmentManager().findFragmentByTag("vehicle_rules_list");
        assertTrue("the rule list is still shown", rules == null || !rules.isVisible());
    }

    /** The first time condition among Газель's rules on the server, or null. */
    private static JSONObject timeCondition() {
        try {
            JSONArray rules = new JSONArray(ApiManager.getRulesAsString("Vehicle", 2));
            for (int i = 0; i < rules.length(); i++) {
                JSONArray times = rules.getJSONObject(i).optJSONArray("timeConditions");
                if (times != null && times.length() > 0) return times.getJSONObject(0);
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the time field, sets the clock it opens and confirms it. */
    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(hour, minute);
        clock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "Add condition" on the rule screen, "speed", "more", the value, "add". */
    private static void addSpeedCondition(MainMapActivityV4 activity, View rule, String value) {
        rule.findViewById(R.id.btn_add_condition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = fragment(activity, "dialog_condition").getView();
        ((Spinner) dialog.findViewById(R.id.spinner_choose_condition)).setSelection(6);
        ((Spinner) dialog.findViewById(R.id.spinner_list_speed_condition)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) dialog.findViewById(R.id.ed_value_speed_condition)).setText(value);
        dialog.findViewById(R.id.btn_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Left menu "Notifications"; the 30-day period, so that the events of the seed fall in it at any hour. */
    private static ListView openPanel(MainMapActivityV4 activity) {
        ListView menu = activity.findViewById(R.id.left_menu_items);
        menu.performItemClick(null, 2, 2); // item 2 of constructMenuItemList: notifications
        NotificationPanelListFragment panel = fragment(activity, "user_notifications");
        panel.getView().findViewById(R.id.btn_fragment_notification_panel_list_thirty_day).performClick();
        return panel.getView().findViewById(R.id.lv_notification_list);
    }

    /** Газель's card, then its "rules" row once the rules are loaded. */
    private static RecyclerView openRules(MainMapActivityV4 activity) {
        View row = openCard(activity, 2).getView().findViewById(R.id.rules);
        waitUntil("the rules loaded", () -> row.findViewById(R.id.arrow).getVisibility() == View.VISIBLE);
        row.performClick();
        return fragment(activity, "vehicle_rules_list").getView().findViewById(R.id.recycleView_rule_notification);
    }

    /** The row of the panel whose texts contain the text, as the panel's adapter builds it, or null. */
    private static View row(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) return row;
        }
        return null;
    }

    /** The row shows the answer and no longer its buttons. */
    private static boolean answered(View row, String answer) {
        return texts(row).contains(answer) && row.findViewById(R.id.ll_buttons_layout_block_03).getVisibility() == View.GONE;
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    @SuppressWarnings("unchecked")
    private static View card(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The server's rule with the id on Газель, or an empty object. */
    private static JSONObject serverRule(int id) {
        try {
            JSONArray rules = new JSONArray(ApiManager.getRulesAsString("Vehicle", 2));
            for (int i = 0; i < rules.length(); i++) if (rules.getJSONObject(i).getInt("id") == id) return rules.getJSONObject(i);
            return new JSONObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ---- Push messages, handed by the host to the manifest's messaging service

    /**
     * An untyped message changes nothing; a friendship request is listed in the open panel (after the next
     * refresh of its list) and shown as a system notification that opens the main screen; a position request
     * turns on instant tracking, and the next collect action uploads the phone's position to the server.
     */
    @Test
    public void f_pushMessagesReachThePhone() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        ListView list = openPanel(activity);
        waitUntil("the panel loaded", () -> row(list, "Газель превысила скорость") != null);
        FirebaseMessagingService host = messagingService();
        ShadowNotificationManager bar = shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE));
        int stored = storedNotifications();

        host.onMessageReceived(push("id", "20", "text", "Без типа", "vehicle_id", "1"));
        assertEquals(stored, storedNotifications());
        assertEquals(0, bar.size());
        assertFalse(TrackerSettings.isTracking(activity));

        host.onMessageReceived(push("id", "21", "type", "ProposeFriendship", "FriendMsisdn", "79990000003", "vehicle_id", "1"));
        String wants = "79990000003 " + activity.getString(R.string.message_want_to_know_where_you_located);
        activity.findViewById(R.id.btn_fragment_notification_panel_list_thirty_day).performClick();
        waitUntil("the request listed", () -> row(list, wants) != null);
        assertEquals(1, bar.size());
        android.app.Notification shown = bar.getAllNotifications().get(0);
        assertEquals(wants, shadowOf(shown).getContentText().toString());
        assertEquals(MainMapActivityV4.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The pop-up sounds and vibrates as the settings say; since Android 8 its channel holds the sound.
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowVibrator vibrator = shadowOf((Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE));
        AppSettings.setBooleanKey(UIConstantsVariables.SOUND_POPUP_NOTIFICATION, false);
        host.onMessageReceived(push("id", "23", "type", "ProposeFriendship", "FriendMsisdn", "79990000004"));
        android.app.Notification quiet = bar.getNotification(23);
        assertNull(manager.getNotificationChannel(quiet.getChannelId()).getSound());
        assertArrayEquals(new long[]{0, 500, 300, 500}, vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
        ShadowVibrator.reset();
        AppSettings.setBooleanKey(UIConstantsVariables.SOUND_POPUP_NOTIFICATION, true);
        AppSettings.setBooleanKey(UIConstantsVariables.VIBRATION_POPUP_NOTIFICATION, false);
        host.onMessageReceived(push("id", "24", "type", "ProposeFriendship", "FriendMsisdn", "79990000006"));
        android.app.Notification loud = bar.getNotification(24);
        Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(ring, manager.getNotificationChannel(loud.getChannelId()).getSound());
        assertFalse(vibrator.isVibrating());

        host.onMessageReceived(push("id", "22", "type", "PositionRequest", "FriendMsisdn", "79990000002", "vehicle_id", "1"));
        assertTrue(TrackerSettings.isTracking(activity));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.76010);
        fix.setLongitude(37.61020);
        fix.setTime(System.currentTimeMillis());
        GlobalValuesParametrs.newInstance().setSynchonizedLocation(fix);
        Intent collect = new Intent(UIConstantsVariables.ACTION_COLLECT_DATA_SERVICE_TRACKER);
        Robolectric.buildService(TrackerServiceV2.class, collect).create().startCommand(0, 1);
        waitUntil("the position on the server", () -> Math.abs(serverPhone().lat - 55.76010) < 1e-6);
        assertEquals(37.61020, serverPhone().lng, 1e-6);
    }

    /** A message for another installation of the app is reported to the server and neither stored nor shown. */
    @Test
    public void g_pushForAnotherAppIsReportedAndDropped() throws Exception {
        signIn();
        FirebaseMessagingService host = messagingService();
        int stored = storedNotifications();
        host.onMessageReceived(push("id", "1", "type", "GenericNotification", "vehicle_id", "2", "appId", "another-app"));
        waitUntil("the server told", () -> serverMessages().contains("\"wrongAppId\":\"another-app\""));
        assertEquals(stored, storedNotifications());
        assertEquals(0, shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** "uncheck all" in the panel's menu hides the events of every object; "check all" lists them again. */
    @Test
    public void h_uncheckAllHidesTheEvents() {
        MainMapActivityV4 activity = startMainMap();
        ListView list = openPanel(activity);
        waitUntil("the panel loaded", () -> row(list, "Газель превысила скорость") != null);
        shadowOf(activity).clickMenuItem(R.id.uncheck_all);
        waitUntil("the events hidden", () -> list.getVisibility() == View.GONE);
        shadowOf(activity).clickMenuItem(R.id.check_all);
        waitUntil("the events listed again", () -> list.getVisibility() == View.VISIBLE);
    }

    /** The manifest's service for Firebase's MESSAGING_EVENT, created as the host creates it. */
    private static FirebaseMessagingService messagingService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(FirebaseMessagingServiceCustom.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        return Robolectric.buildService(FirebaseMessagingServiceCustom.class, event).create().get();
    }

    /** A push message with these data (key, value, key, value, ...), dated now. */
    private static RemoteMessage push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        data.put("date", DateParser.getIsoDate(new Date()));
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }

    private static int storedNotifications() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getAllNotificationFromDB("SELECT * FROM notifications").getCount();
    }

    /** demo's phone (vehicle 1) as the server has it. */
    private static Vehicle serverPhone() {
        try {
            for (Vehicle v : ApiManager.getVehicles(false)) if (v.id == 1) return v;
            throw new AssertionError("demo's phone is not among the vehicles");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The server's raw answer to get-messages, with the fields the app's parsers leave out. */
    private static String serverMessages() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiManager.URL_MESSAGES).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("a=get-messages".getBytes("UTF-8"));
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
