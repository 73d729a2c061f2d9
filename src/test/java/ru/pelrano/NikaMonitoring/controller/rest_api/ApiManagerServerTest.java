package ru.pelrano.NikaMonitoring.controller.rest_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.LoginResult;
import stubserver.NikaServer;

/** Signs in and loads the vehicles through the app's own ApiManager against the replacement server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // sets nika.server before ApiManager is first loaded
        NikaServer.shared();
    }

    @Test
    public void signInWithPasswordThenLoadVehicles() throws Exception {
        assertEquals("WrongPassword", ApiManager.signIn(null, "demo", "wrong", null, null).getResult());

        LoginResult login = ApiManager.signIn(null, "demo", "demo1234", null, null);
        assertEquals("Success", login.getResult());

        List<Vehicle> vehicles = ApiManager.getVehicles(true);
        assertNotNull(vehicles);
        boolean ownPhone = false;
        for (Vehicle v : vehicles) ownPhone |= v.id.equals(login.getVehicleId()) && v.isCurrentUser;
        assertTrue("the signed-in user's own phone is among the vehicles", ownPhone);
    }
}
