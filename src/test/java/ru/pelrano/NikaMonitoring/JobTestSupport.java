package ru.pelrano.NikaMonitoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.FragmentGoogleMapV4;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.VehicleFragment;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.VehicleListFragment;
import ru.pelrano.NikaMonitoring.controller.CookieController;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiService;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import stubserver.NikaServer;

/**
 * Steps the job tests share: the replacement server, a sign-in through the app's own ApiService, the main
 * screen, and waiting on the main looper while the app's background threads talk to the server.
 */
public final class JobTestSupport {
    public static final String LOGIN = "demo";
    public static final String PASSWORD = "demo1234";
    private static final long TIMEOUT_MS = 30000;

    private static ActivityController<MainMapActivityV4> mainMap;

    private JobTestSupport() {
    }

    /** Starts the server once and sets nika.server; call in @BeforeClass, before ApiManager is loaded. */
    public static NikaServer server() throws IOException {
        return NikaServer.shared();
    }

    /**
     * Signs in as demo the way the launcher does: ApiServiceConnection.signIn → MSG 1 → ApiService.signInAsync →
     * ApiManager.signIn, whose reply stores the account.
     */
    public static void signIn() {
        // the launcher's PresenterRegistration.init installs the cookie store before the first request
        CookieController.getInstance();
        Application app = bindApiService();
        final boolean[] signedIn = {false};
        ApiServiceConnection connection = new ApiServiceConnection(app) {
            @Override
            public void onServiceConnected() {
                signIn(Account.SignInMethod.LoginPassword, LOGIN, PASSWORD);
            }

            @Override
            public void onSignIn() {
                signedIn[0] = true;
            }
        };
        connection.bindService();
        waitUntil("sign-in of " + LOGIN, () -> signedIn[0] && Account.isSignIn());
        connection.unbindService();
    }

    /** Makes bindService(ApiService), as the app's screens call it, reach a real ApiService (Robolectric binds none). */
    public static Application bindApiService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ApiService.class);
        ApiService service = Robolectric.setupService(ApiService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ApiService.class), service.onBind(intent));
        return app;
    }

    /** Signs in, starts the main screen (online) and waits until the map shows the vehicles from the server. */
    public static MainMapActivityV4 startMainMap() {
        signIn();
        forgetEarlierTests();
        mainMap = Robolectric.buildActivity(MainMapActivityV4.class).setup();
        MainMapActivityV4 activity = mainMap.get();
        // A device hands its sticky connectivity broadcast to each receiver registered at run time (NetworkUtils);
        // Robolectric does not. Manifest receivers do not get it on a device (target SDK 24 and up).
        Intent online = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Application app = activity.getApplication();
        Set<String> declared = new HashSet<>();
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(online, 0)) declared.add(r.activityInfo.name);
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(online))
            if (!declared.contains(receiver.getClass().getName())) receiver.onReceive(app, online);
        waitUntil("vehicle markers on the map", () -> map(activity) != null && !map(activity).getMarkers().isEmpty());
        return activity;
    }

    /**
     * Robolectric gives each test a new Application but keeps static fields: the app-wide presenter would still
     * hold the vehicles of earlier tests and tell their screens, and NetworkUtils would keep its receiver on an
     * earlier Application. Both are made anew, as in a new process.
     */
    private static void forgetEarlierTests() {
        try {
            for (Class<?> singleton : new Class<?>[]{GeneralPresenter.class, NetworkUtils.class}) {
                for (Field field : singleton.getDeclaredFields()) {
                    if (field.getType() == singleton && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stops and destroys the main screen started last, so it no longer observes the shared presenter. */
    public static void closeMainMap() {
        if (mainMap != null) {
            mainMap.pause().stop().destroy();
            mainMap = null;
        }
    }

    /** The map of the map screen (the Play services stand-in), or null while the map is not open. */
    public static GoogleMap map(Activity activity) {
        FragmentGoogleMapV4 fragment = (FragmentGoogleMapV4) activity.getFragmentManager().findFragmentByTag("map");
        return fragment == null ? null : fragment.getMap();
    }

    /** Opens "Vehicles" from the left menu and waits until the list shows objects. */
    public static VehicleListFragment openVehicleList(Activity activity) {
        ListView menu = activity.findViewById(R.id.left_menu_items);
        menu.performItemClick(null, 1, 1); // item 2 of constructMenuItemList: the vehicle list
        VehicleListFragment list = fragment(activity, "vehicle_list");
        waitUntil("objects in the vehicle list", () -> vehicleList(list).getAdapter().getCount() > 0);
        return list;
    }

    public static ListView vehicleList(VehicleListFragment list) {
        return list.getView().findViewById(R.id.lv_vehicleList);
    }

    /** The row view of the vehicle in the vehicle list, as its adapter builds it, or null. */
    public static View vehicleRow(VehicleListFragment list, int vehicleId) {
        ListView listView = vehicleList(list);
        CursorAdapter adapter = (CursorAdapter) listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            if ("_item".equals(c.getString(c.getColumnIndex("type"))) && new Vehicle(c).id == vehicleId)
                return adapter.getView(i, null, listView);
        }
        return null;
    }

    /** Opens the vehicle's card the way the user does: left menu, vehicle list, the row's info button. */
    public static VehicleFragment openCard(Activity activity, int vehicleId) {
        VehicleListFragment list = openVehicleList(activity);
        waitUntil("vehicle " + vehicleId + " in the list", () -> vehicleRow(list, vehicleId) != null);
        vehicleRow(list, vehicleId).findViewById(R.id.btn_information_vehicle).performClick();
        return fragment(activity, "vehicle_details");
    }

    /** The fragment the activity added under the tag, once it is resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity, String tag) {
        waitUntil("screen " + tag, () -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed();
        });
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The phone book of the device: grants READ_CONTACTS and serves these contacts (name, phone, name, phone, ...)
     * as the device's contacts provider does. Call before the screen that reads them starts.
     */
    public static void deviceContacts(String... namesAndPhones) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneBook.rows = namesAndPhones;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The device's contacts as its phone-number rows. */
    public static class PhoneBook extends ContentProvider {
        static String[] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i + 1 < rows.length; i += 2) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    row[c] = column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? String.valueOf(i / 2 + 1)
                            : column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? rows[i]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? rows[i + 1] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, letting background threads work in between. The
     * looper's clock moves on 5× faster than real time, so the app's throttled loaders and delayed reloads
     * come due.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            main.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            main.idleFor(Duration.ofMillis(50));
        }
    }
}
