package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.fragment;
import static ru.pelrano.NikaMonitoring.JobTestSupport.map;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

/** The settings screen of the left menu, its notification preferences and the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @After
    public void close() {
        closeMainMap();
    }

    /** "satellite map" in the settings shows the map again, now as the hybrid map, and the choice is kept. */
    @Test
    public void satelliteMapChosenInTheSettings() {
        MainMapActivityV4 activity = startMainMap();
        try {
            openSettings(activity).getView().findViewById(R.id.satelliteMap).performClick();
            waitUntil("the map shown again", () -> map(activity) != null && activity.getFragmentManager().findFragmentByTag("map").isVisible());
            assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(activity).getMapType());
            assertEquals(1, AppSettings.getMapType(activity));
        } finally {
            // nika.db outlives the test in this process: the next tests start with the default map
            AppSettings.setMapType(0, activity);
        }
    }

    /** Switching the notification pop-ups off disables the sound and vibration rows and is kept. */
    @Test
    public void popupNotificationsSwitchedOff() {
        MainMapActivityV4 activity = startMainMap();
        openSettings(activity).getView().findViewById(R.id.notifications).performClick();
        View screen = fragment(activity, "setNotificationMode").getView();
        Switch popups = screen.findViewById(R.id.notifications).findViewById(R.id.switch_btn);
        try {
            screen.findViewById(R.id.notifications).performClick();
            assertFalse(popups.isChecked());
            assertFalse(screen.findViewById(R.id.sound_notifications).findViewById(R.id.switch_btn).isEnabled());
            assertFalse(screen.findViewById(R.id.vibration_notifications).findViewById(R.id.switch_btn).isEnabled());
            assertFalse(AppSettings.getBooleanKey("popup_notification", true));
        } finally {
            AppSettings.setBooleanKey("popup_notification", true);
        }
    }

    /**
     * For an account with a phone, loaded after the screen is built, "change password" shows and opens the
     * password screen; the server takes the new password at the next sign-in.
     */
    @Test
    public void passwordChangedFromTheSettings() throws Exception {
        MainMapActivityV4 activity = startMainMap();
        View row = openSettings(activity).getView().findViewById(R.id.set_password);
        try {
            waitUntil("the password row shown", () -> row.getVisibility() == View.VISIBLE);
            row.performClick();
            View screen = fragment(activity, "setPassword").getView();
            ((EditText) screen.findViewById(R.id.et_new_password)).setText("secret42");
            ((EditText) screen.findViewById(R.id.et_new_confirm_password)).setText("secret42");
            ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().performClick();
            waitUntil("the new password taken", () -> {
                try {
                    return "Success".equals(ApiManager.signIn(null, JobTestSupport.LOGIN, "secret42", null, null).getResult());
                } catch (ApiException e) {
                    return false;
                }
            });
        } finally {
            ApiManager.setNewPassword(JobTestSupport.PASSWORD);
        }
    }

    private static Fragment openSettings(MainMapActivityV4 activity) {
        ListView menu = activity.findViewById(R.id.left_menu_items);
        menu.performItemClick(null, 5, 5); // item 6 of constructMenuItemList: settings
        return fragment(activity, "settings");
    }
}
