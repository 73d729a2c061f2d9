package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.util.Account;

/** From the launcher, sign-in with login and password against the replacement server ends on the main map. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @Test
    public void signInWithLoginAndPasswordOpensTheMainMap() {
        JobTestSupport.bindApiService();
        StartRegistrationActivityRx launcher = Robolectric.buildActivity(StartRegistrationActivityRx.class).setup().get();
        waitUntil("welcome", () -> launcher.findViewById(R.id.ll_registration_welcome).isShown());
        launcher.findViewById(R.id.btn_registration_welcome_enter_in).performClick();
        waitUntil("sign-in screen", () -> launcher.findViewById(R.id.btn_enter) != null);
        ((EditText) launcher.findViewById(R.id.et_input_login)).setText(JobTestSupport.LOGIN);
        ((EditText) launcher.findViewById(R.id.et_input_password)).setText(JobTestSupport.PASSWORD);
        launcher.findViewById(R.id.btn_enter).performClick();

        waitUntil("the main map started", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainMapActivityV4.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        assertEquals(Account.SignInMethod.LoginPassword, Account.getSignInMethod());
        assertEquals(JobTestSupport.LOGIN, Account.getLogin());

        // the main map keeps a signed-in user
        ActivityController<MainMapActivityV4> map = Robolectric.buildActivity(MainMapActivityV4.class, next).setup();
        assertFalse(map.get().isFinishing());
        map.pause().stop().destroy();
    }
}
