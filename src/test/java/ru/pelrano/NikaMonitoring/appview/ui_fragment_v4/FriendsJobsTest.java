package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.deviceContacts;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.openCard;
import static ru.pelrano.NikaMonitoring.JobTestSupport.openVehicleList;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.app.Fragment;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;

/** Sharing an object with a contact, asking a contact for theirs, and the friend list the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @After
    public void close() {
        closeMainMap();
    }

    /** "add access" on a contact of the phone book grants that number access to the object on the server. */
    @Test
    public void addAccessGrantsAContactTheObject() throws Exception {
        deviceContacts("Пётр Иванов", "+7 (999) 000-00-05");
        MainMapActivityV4 activity = startMainMap();
        openCard(activity, 2).getView().findViewById(R.id.add_access).performClick();
        AddAccessFragment add = fragment(activity, "vehicle_access");
        ListView contacts = add.getView().findViewById(R.id.listView);
        waitUntil("the contact listed", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.add_access_btn).performClick();
        waitUntil("the request answered", () -> contacts.getAdapter().getView(0, null, contacts)
                .findViewById(R.id.request_sent_btn).getVisibility() == View.VISIBLE);
        // a number the server did not know: access waits for the app on the friend's phone
        assertEquals(activity.getString(R.string.message_access_granted_and_waiting_for_app_on_friend_device),
                ShadowToast.getTextOfLatestToast());
        boolean granted = false;
        for (Friend f : ApiManager.getAccessesToVehicle(2)) granted |= "Пётр Иванов".equals(f.name);
        assertTrue("the new operator may see vehicle 2", granted);
    }

    /**
     * "ask access" on a contact, from the welcome dialog's "find a friend", sends the invitation to that number;
     * the list's "+" → "add friend" opens the same screen.
     */
    @Test
    public void askAccessInvitesAContact() {
        deviceContacts("Мария", "8 999 000-00-02");
        MainMapActivityV4 activity = startMainMap();
        fragment(activity, "welcome_dialog_fragment").getView().findViewById(R.id.welcome_add_friend).performClick();
        ListView contacts = askAccessContacts(activity);
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.ask_access_btn).performClick();
        String sent = activity.getString(R.string.invitation_sent);
        waitUntil("the server's answer", () -> sent.equals(ShadowToast.getTextOfLatestToast()));

        openVehicleList(activity).getView().findViewById(R.id.btn_addNewVehicle).performClick();
        fragment(activity, "new_entity_dialog_fragment").getView().findViewById(R.id.add_friend).performClick();
        askAccessContacts(activity);
    }

    /** The contacts of the ask-access screen once it shows the one contact of the phone book. */
    private static ListView askAccessContacts(MainMapActivityV4 activity) {
        waitUntil("the ask-access screen", () -> activity.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof AskAccessFragment);
        Fragment ask = activity.getFragmentManager().findFragmentById(R.id.main_fragment_container);
        ListView contacts = ask.getView().findViewById(R.id.listView);
        waitUntil("the contact listed", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        return contacts;
    }

    /** The app keeps the server's friends and operators in its friends table. */
    @Test
    public void friendsOfTheServerAreKeptByTheApp() {
        MainMapActivityV4 activity = startMainMap();
        waitUntil("Мария among the friends", () -> {
            try (Cursor c = activity.getContentResolver().query(NikaProvider.FRIEND_CONTENT_URI, null, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    Friend f = new Friend(c);
                    if (f.getId() == 2 && "Мария Сидорова".equals(f.name) && f.getType() == Friend.TYPE_FRIEND) return true;
                }
                return false;
            }
        });
    }
}
