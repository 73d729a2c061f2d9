package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.deviceContacts;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.openCard;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Notification;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.ObjectNotification;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.ProposeFrendshipNotification;

/**
 * J29–J30: the notification panel (the server's events, friendship requests answered) and the notification rules
 * of an object. Seed: message 1 "Превышение скорости" on Газель (vehicle 2), message 2 Мария's friendship request,
 * message 3 one from 79990000005, rule 1 "Превышение скорости" on Газель; the rule is switched off first and then
 * deleted, hence the fixed order.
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

    /** J29: the panel lists the events the server keeps for the user's objects. */
    @Test
    public void a_panelListsTheServersEvents() {
        MainMapActivityV4 activity = startMainMap();
        ListView list = openPanel(activity);
        waitUntil("the speeding event listed", () -> row(list, "Газель превысила скорость") != null);
    }

    /**
     * J29: "allow" on one friendship request and "decline" on another answer them on the server; each row then shows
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

    /** J30: switching a rule off on the object's rule list saves the rule, switched off, on the server. */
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

    /** J30: "delete" on a rule, confirmed, removes it on the server, and the reloaded list is empty. */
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
}
