package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.CommandListLoader;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.DatabaseRoomAppRegister;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.ModelRecordSettingRegistrationProcess;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.controller.tracker.models.ServerManager;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;

/**
 * The launcher StartRegistrationActivityRx choosing the first screen, registration by phone with
 * the SMS code, password, PIN, unlock, keeping the session and signing out. The replacement server "sends" SMS
 * by printing them, so the tests read the code from the console.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private static PrintStream stdout;
    private static final List<ActivityController<StartRegistrationActivityRx>> launchers = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
    }

    @AfterClass
    public static void restoreConsole() {
        System.setOut(stdout);
    }

    @Before
    public void signedOut() {
        // signed out, no PIN, no registration step pending, and what a new process starts with
        Account.clearAccount();
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).setUsePinCode(false);
        ModelRecordSettingRegistrationProcess step = new ModelRecordSettingRegistrationProcess();
        step.setKey_field("registration_fragment");
        step.setResult_field("" + UIConstantsVariables.FRAGMENT_START_WELCOME);
        DatabaseRoomAppRegister.getInstance(RuntimeEnvironment.getApplication()).inserdRecord(step);
        UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = 0;
    }

    @After
    public void close() {
        JobTestSupport.closeMainMap();
        for (ActivityController<StartRegistrationActivityRx> launcher : launchers) launcher.pause().stop().destroy();
        launchers.clear();
    }

    /** On a first start the launcher shows the welcome screen with its two ways in. */
    @Test
    public void firstStartShowsWelcome() {
        StartRegistrationActivityRx launcher = launch();
        waitUntil("welcome", () -> visible(launcher, R.id.ll_registration_welcome));
        assertTrue(visible(launcher, R.id.btn_registration_welcome_enter_in));
        assertTrue(visible(launcher, R.id.btn_registration_welcome_set_phone));
    }

    /** A signed-in user whose session is alive and who has no PIN goes straight to the map. */
    @Test
    public void returningUserGoesToTheMap() {
        JobTestSupport.signIn();
        StartRegistrationActivityRx launcher = launch();
        waitForMap(launcher);
    }

    /** Phone number, SMS code, sim-id sign-in; the account is then signed in and the "set user" step shows. */
    @Test
    public void registerByPhoneWithSmsCode() {
        StartRegistrationActivityRx launcher = registerByPhone("79990000071");
        assertEquals(Account.SignInMethod.SimId, Account.getSignInMethod());
        assertFalse(Account.getSimId().isEmpty());
        assertNotEquals("250990000000001", Account.getSimId());
        assertTrue(visible(launcher, R.id.cb_registration_set_password));
    }

    /** A wrong code is refused with a message; the code step, still valid, is where the next start resumes. */
    @Test
    public void wrongSmsCodeIsRefusedAndTheCodeStepResumes() {
        StartRegistrationActivityRx launcher = askCode("79990000074");
        typeCode(launcher, smsCode("79990000074").equals("000000") ? "111111" : "000000");
        waitUntil("message", () -> visible(launcher, R.id.tv_registration_information_window));
        assertTrue(current(launcher) instanceof CodePhoneFragment);
        assertFalse(Account.isSignIn());

        close();
        UIConstantsVariables.FRAGMENT_CURRENT_REGISTRATION_FRAGMENT = 0;
        StartRegistrationActivityRx restarted = launch();
        waitUntil("code screen again", () -> current(restarted) instanceof CodePhoneFragment);
    }

    /** After registration the user creates a password; the server takes it as the password of the new login. */
    @Test
    public void createPasswordAfterRegistration() throws Exception {
        StartRegistrationActivityRx launcher = registerByPhone("79990000072");
        launcher.findViewById(R.id.btn_registration_set_user_next).performClick();
        waitUntil("password screen", () -> current(launcher) instanceof SetPasswordFragmentStandard);
        ((EditText) launcher.findViewById(R.id.et_new_password)).setText("secret42");
        ((EditText) launcher.findViewById(R.id.et_new_confirm_password)).setText("secret42");
        assertTrue(visible(launcher, R.id.btn_complete));
        launcher.findViewById(R.id.btn_complete).performClick();
        waitForMap(launcher);
        assertEquals(launcher.getString(R.string.new_password_created), ShadowToast.getTextOfLatestToast());
        assertEquals("secret42", Account.getPassword());
        assertEquals("Success", ApiManager.signIn(null, "79990000072", "secret42", null, null).getResult());
    }

    /** After registration the user sets a PIN (entered twice) instead of a password. */
    @Test
    public void setPinAfterRegistration() {
        StartRegistrationActivityRx launcher = registerByPhone("79990000073");
        ((CheckBox) launcher.findViewById(R.id.cb_registration_set_password)).setChecked(false);
        ((CheckBox) launcher.findViewById(R.id.cb_registration_set_pin_code)).setChecked(true);
        launcher.findViewById(R.id.btn_registration_set_user_next).performClick();
        waitUntil("PIN screen", () -> current(launcher) instanceof SetPinCodeFragment);
        tapPin(launcher, "2468");
        assertFalse(visible(launcher, R.id.btn_complete));
        tapPin(launcher, "2468");
        launcher.findViewById(R.id.btn_complete).performClick();
        waitForMap(launcher);
        assertEquals("2468", DatabaseManager.getInstance(launcher).getPinCode());
        assertTrue(DatabaseManager.getInstance(launcher).getUsePinCode());
    }

    /** A signed-in user with a PIN gets the lock screen; a wrong PIN is refused, the right one opens the map. */
    @Test
    public void unlockWithPin() {
        JobTestSupport.signIn();
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).setPinCode("1357");
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).setUsePinCode(true);
        StartRegistrationActivityRx launcher = launch();
        waitUntil("lock screen", () -> current(launcher) instanceof ScreenBlockPanelFragment);
        tapPin(launcher, "1111");
        assertEquals(launcher.getString(R.string.incorrect_pin_code), ShadowToast.getTextOfLatestToast());
        assertTrue(current(launcher) instanceof ScreenBlockPanelFragment);
        for (int i = 0; i < 4; i++) launcher.findViewById(R.id.btn_delete_number).performClick();
        tapPin(launcher, "1357");
        waitForMap(launcher);
    }

    /** When the server ended the session meanwhile, the right PIN signs in again by sim id, then opens the map. */
    @Test
    public void unlockWithPinSignsInAgainWhenTheSessionEnded() throws Exception {
        JobTestSupport.signIn();
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).setPinCode("1357");
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).setUsePinCode(true);
        ApiManager.signOut();
        StartRegistrationActivityRx launcher = launch();
        waitUntil("lock screen", () -> current(launcher) instanceof ScreenBlockPanelFragment);
        tapPin(launcher, "1357");
        waitForMap(launcher);
        assertTrue(ApiManager.isSessionAlive());
    }

    /** When the server ends the session, a loader's request signs in again with the stored login and gets its answer. */
    @Test
    public void loaderSignsInAgainWhenTheSessionEnded() throws Exception {
        JobTestSupport.signIn();
        ApiManager.signOut();
        CommandListLoader loader = new CommandListLoader(RuntimeEnvironment.getApplication(), 2);
        List<AsyncResult<Map<String, Command.Type>>> results = new ArrayList<>();
        loader.registerListener(0, (l, data) -> results.add(data));
        loader.startLoading();
        waitUntil("the command list", () -> !results.isEmpty());
        assertTrue(results.get(0).getData().containsKey("AskPosition"));
        assertTrue(ApiManager.isSessionAlive());
    }

    /** When the server ends the session while the map is open, the app signs in again and the map stays live. */
    @Test
    public void mapSignsInAgainWhenTheSessionEnded() throws Exception {
        MainMapActivityV4 activity = JobTestSupport.startMainMap();
        ApiManager.signOut();
        waitUntil("signed in again", () -> {
            try {
                return ApiManager.isSessionAlive();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // demo's phone reports a new position; the map's polling shows it
        ServerManager.sendDataToServer("250990000000001", new ApiMessages.Data().add(
                new ApiMessages.Location(new Date(), 55.75420, 37.62110, 0, 10, 150, 0)));
        waitUntil("demo's phone moved on the map", () -> {
            for (Marker m : JobTestSupport.map(activity).getMarkers())
                if (m.getTag() instanceof Vehicle && ((Vehicle) m.getTag()).id == 1)
                    return Math.abs(m.getPosition().latitude - 55.75420) < 1e-6;
            return false;
        });
    }

    /** "Exit" in the settings signs out on the server and here, and opens the launcher. */
    @Test
    public void signOutFromSettings() throws Exception {
        MainMapActivityV4 activity = JobTestSupport.startMainMap();
        ((ListView) activity.findViewById(R.id.left_menu_items)).performItemClick(null, 5, 5); // "Settings"
        Fragment settings = JobTestSupport.fragment(activity, "settings");
        settings.getView().findViewById(R.id.exit).performClick();
        assertFalse(Account.isSignIn());
        assertEquals(StartRegistrationActivityRx.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitUntil("the server session ended", () -> {
            try {
                return !ApiManager.isSessionAlive();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    // ---- steps

    private static StartRegistrationActivityRx launch() {
        JobTestSupport.bindApiService();
        launchers.add(Robolectric.buildActivity(StartRegistrationActivityRx.class).setup());
        return launchers.get(launchers.size() - 1).get();
    }

    /** Welcome → "by phone" → number and agreement → the code screen. */
    private static StartRegistrationActivityRx askCode(String phone) {
        StartRegistrationActivityRx launcher = launch();
        waitUntil("welcome", () -> visible(launcher, R.id.ll_registration_welcome));
        launcher.findViewById(R.id.btn_registration_welcome_set_phone).performClick();
        waitUntil("phone screen", () -> current(launcher) instanceof SetPhoneFragment);
        ((EditText) launcher.findViewById(R.id.et_input_set_phone)).setText(phone);
        ((CheckBox) launcher.findViewById(R.id.cb_user_agreement)).setChecked(true);
        launcher.findViewById(R.id.btn_set_phone).performClick();
        waitUntil("code screen", () -> current(launcher) instanceof CodePhoneFragment);
        return launcher;
    }

    /** Registration by phone up to the "set user" step, with the code the server sent. */
    private static StartRegistrationActivityRx registerByPhone(String phone) {
        StartRegistrationActivityRx launcher = askCode(phone);
        typeCode(launcher, smsCode(phone));
        waitUntil("\"set user\" step", () -> visible(launcher, R.id.ll_registration_set_user));
        assertTrue(Account.isSignIn());
        return launcher;
    }

    private static void typeCode(Activity launcher, String code) {
        ((EditText) launcher.findViewById(R.id.et_code_input_window)).setText(code);
        assertTrue("the code " + code + " can be sent", visible(launcher, R.id.btn_complete));
        launcher.findViewById(R.id.btn_complete).performClick();
    }

    private static void tapPin(Activity launcher, String digits) {
        int[] keys = {R.id.btn_number_00, R.id.btn_number_01, R.id.btn_number_02, R.id.btn_number_03, R.id.btn_number_04,
                R.id.btn_number_05, R.id.btn_number_06, R.id.btn_number_07, R.id.btn_number_08, R.id.btn_number_09};
        for (char c : digits.toCharArray()) launcher.findViewById(keys[c - '0']).performClick();
    }

    /** The last code the server "sent" by SMS to the phone. */
    private static String smsCode(String phone) {
        Pattern sms = Pattern.compile("SMS to \\+" + phone + ": \\D*(\\d+)");
        String[] code = {null};
        waitUntil("SMS to " + phone, () -> {
            synchronized (console) {
                Matcher m = sms.matcher(console.toString());
                while (m.find()) code[0] = m.group(1);
            }
            return code[0] != null;
        });
        return code[0];
    }

    private static void waitForMap(Activity launcher) {
        waitUntil("the main map started", () -> {
            Intent next = shadowOf(launcher).peekNextStartedActivity();
            return next != null && MainMapActivityV4.class.getName().equals(next.getComponent().getClassName());
        });
    }

    private static Fragment current(Activity launcher) {
        Fragment f = launcher.getFragmentManager().findFragmentById(R.id.fl_registration_container);
        return f != null && f.isResumed() ? f : null;
    }

    private static boolean visible(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }
}
