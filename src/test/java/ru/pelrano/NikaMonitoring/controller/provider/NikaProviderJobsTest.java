package ru.pelrano.NikaMonitoring.controller.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ru.pelrano.NikaMonitoring.JobTestSupport.closeMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.startMainMap;
import static ru.pelrano.NikaMonitoring.JobTestSupport.waitUntil;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelrano.NikaMonitoring.JobTestSupport;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/** NikaProvider over nika.db, as the lists read it and as it guards the signed-out state. */
@RunWith(RobolectricTestRunner.class)
public class NikaProviderJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        JobTestSupport.server();
    }

    @After
    public void close() {
        closeMainMap();
    }

    /** The server's objects come out in sections: the own phone first, then each group under its name, then the others. */
    @Test
    public void objectsComeOutInSections() {
        MainMapActivityV4 activity = startMainMap();
        String others = "§" + activity.getString(R.string.others);
        waitUntil("the objects and the group's section", () -> rows(activity).containsAll(Arrays.asList("#1", "#2", "#3", "§Служебный транспорт")));
        List<String> rows = rows(activity);
        assertEquals("#1", rows.get(0));
        assertTrue(rows.toString(), rows.indexOf("§Служебный транспорт") < rows.indexOf("#2"));
        assertTrue(rows.toString(), rows.indexOf("#2") < rows.indexOf(others));
        assertTrue(rows.toString(), rows.indexOf(others) < rows.indexOf("#3"));
    }

    /** A selection with arguments filters the objects of the section list. */
    @Test
    public void selectionWithArgumentsFiltersTheSections() {
        MainMapActivityV4 activity = startMainMap();
        waitUntil("the objects", () -> rows(activity).contains("#2"));
        assertEquals(Arrays.asList("#2"), rows(activity, "(register_independent_name LIKE ?)", "%газ%"));
    }

    /** After sign-out the provider stores no more objects (a late server answer cannot write them). */
    @Test
    public void nothingIsStoredAfterSignOut() {
        MainMapActivityV4 activity = startMainMap();
        ContentValues gazel = Vehicle.get(activity.getContentResolver(), 2).getValues();
        AppSettings.signOut(activity);
        try {
            activity.getContentResolver().insert(NikaProvider.VEHICLE_CONTENT_URI, gazel);
            fail("a signed-out insert was accepted");
        } catch (IllegalStateException expected) {
        }
    }

    /** The section list: "#id" for an object, "§name" for a section header. */
    private static List<String> rows(MainMapActivityV4 activity, String selection, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(NikaProvider.VEHICLES_WITH_SECTIONS_CONTENT_URI,
                DatabaseHelper.VEHICLES_PROJECTION, selection, args, null)) {
            while (c.moveToNext()) {
                boolean item = "_item".equals(c.getString(c.getColumnIndex("type")));
                rows.add(item ? "#" + new Vehicle(c).id : "§" + c.getString(c.getColumnIndex("section_name")));
            }
        }
        return rows;
    }

    private static List<String> rows(MainMapActivityV4 activity) {
        return rows(activity, null);
    }
}
