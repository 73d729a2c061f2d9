/*
 * Runs the main map screen. It sends the user elsewhere unless they are fully signed in. It feeds
 * the map fragment, reached through getMapListener(), with vehicles, the device position, geozones
 * and tracker state. Vehicle rows come from CursorLoader 0. UpdateMarkersTask parses them on a
 * background thread into the shared mVehicles map and posts messages to mInternalHandler, which
 * applies marker changes on the main thread. The bound ApiServiceConnection reloads vehicles every
 * 30 seconds and geozones every two minutes. Geozones are drawn inside a support ActionMode and
 * saved or deleted through loaders 16 and 17. onStart binds the receiver, network observer,
 * service, location updater and icon updater, and onStop releases them.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.MapsInitializer;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.CurrentUserPositionUpdater;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.NotificationManager;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.models.TrackerLogEntry;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.tracker.TrackerService;
import ru.pelrano.NikaMonitoring.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.tracker.models.ApiMessages;
import ru.pelrano.NikaMonitoring.tracker.models.ServerManager;
import ru.pelrano.NikaMonitoring.ui.fragments.AddressLoader;
import ru.pelrano.NikaMonitoring.ui.fragments.FragmentCreatedListener;
import ru.pelrano.NikaMonitoring.ui.fragments.GeozoneLoader;
import ru.pelrano.NikaMonitoring.ui.fragments.MapUtils;
import ru.pelrano.NikaMonitoring.ui.fragments.StartTrackerDialogFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.NewEntityDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.TrackedBySomebodyDialog;
import ru.pelrano.NikaMonitoring.ui.util.IconUpdater;
import ru.pelrano.NikaMonitoring.ui.view.CircleView;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.util.Utils;

/**
 * Serves as the data source for the map fragment through MapDataListener: the fragment reads the
 * vehicle map, selection, location and zoom through these getters and setters. The activity also
 * receives loader results, tracker dialog choices, network changes, icon updates and new-entity
 * choices.
 */
public class MapActivity extends BaseMapActivity implements LoaderManager.LoaderCallbacks, MapDataListener,
        StartTrackerDialogFragment.StartTrackerListener, View.OnClickListener, FragmentCreatedListener,
        NetworkUtils.InternetObserver, IconUpdater.IconListener, NewEntityDialog.EntityListener {

    /**
     * Keyed by vehicle id. It is concurrent because UpdateMarkersTask writes it on a background
     * thread while UI code reads it. Key 0 holds the placeholder "my location" vehicle built from
     * the device fix until the user's own vehicle appears.
     */
    private Map<Integer, Vehicle> mVehicles = new ConcurrentHashMap<Integer, Vehicle>();
    /**
     * Either the placeholder with id 0 or the entry of mVehicles whose id equals myUserVehicleId.
     * It stays null until a device fix or a matching vehicle exists.
     */
    private Vehicle mCurrentUserVehicle;
    /**
     * The geozone that GeozoneLoader sends for loaders 16 and 17. It must be filled by
     * initGeozoneForAdding() before either loader is restarted.
     */
    private Geozone mGeozoneCache;
    /**
     * Reloaded from Account in every onStart and after tracker registration.
     * updateCurrentUserVehicle() only looks for a matching vehicle when this is above 0.
     */
    private int myUserVehicleId;
    /**
     * The newest tracker log row seen. Because it starts as null, the first row loaded only sets a
     * baseline, and a toast appears only when a later row differs.
     */
    private TrackerLogEntry mLastLogEntry;

    /**
     * Starts as TRACK_NO_ONE and is replaced from AppSettings in every onStart, so the stored
     * selection wins over this default.
     */
    private int mSelectedVehicleId = -1;

    private EditText mGeozoneName;
    private EditText mGeozoneDescription;
    private ImageView mRecordImage;

    /**
     * Set when the address lookup failed with UnknownHostException. internetStatusChanged() uses
     * it to retry loader 8 once the connection returns.
     */
    private boolean needUpdateAddress = false;
    /**
     * Lets onPrepareOptionsMenu refresh the tracker icon only on its first call, once trackerItem
     * has been captured.
     */
    private boolean firstCall = true;

    private CurrentUserPositionUpdater mCurrentUserPositionUpdater;
    private ApiServiceConnection mApiServiceConnection;
    private AsyncTask<Void, Void, ServerManager.ConnectionException> mRegisterTrackerAsyncTask;

    /**
     * Message codes for mInternalHandler. Background and callback code posts these so that marker
     * work runs on the handler's thread.
     */
    private static final int MSG_UPDATE_MARKER = 1;
    private static final int MSG_UPDATE_CURRENT_USER_VEHICLE = 2;
    private static final int MSG_DELETE_MARKERS = 3;
    private static final int MSG_UPDATE_SPECIFIC_ICON = 4;
    private static final int MSG_UPDATE_DEFAULT_ICON = 5;

    /**
     * 30 000 ms between vehicle reloads. The same delay is used after a successful load and after
     * a failed connection.
     */
    private static final int LOAD_VEHICLES_DELAY = 1000 * 30;
    public static final int TRACK_NO_ONE = -1;

    private static final String PREF_WELCOME_DIALOG_SHOW_NEXT_TIME = "welcome_dialog_show_next_time";

    private MenuItem trackerItem;

    private IconUpdater iconUpdater;

    private BroadcastReceiver receiver;

    private RelativeLayout circleContainer;

    private CircleView circleView;

    private UpdateMarkersTask mUpdateMarkersTask;

    private ActionMode actionMode;

    private Geozone editingGeozone;

    /**
     * A user who is not signed in is signed out and the screen closes. A user who is signed in but
     * not fully signed up is sent to SignUpActivity with the phone-confirmation flag. Only the
     * last branch inflates the layout, wires the click targets and starts loaders 0 (vehicles) and
     * 1 (tracker log).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Account.isSignIn()) {
            AppSettings.signOut(this);
            finish();
        } else if (!Account.isFullSignIn()) {
            Intent intent = new Intent(this, SignUpActivity.class);
            intent.putExtra("need_confirm_phone", true);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.a_map);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            findViewById(R.id.my_location_image_btn).setOnClickListener(this);
            findViewById(R.id.alert_btn).setOnClickListener(this);
            findViewById(R.id.color_black).setOnClickListener(this);
            findViewById(R.id.color_red).setOnClickListener(this);
            findViewById(R.id.color_yellow).setOnClickListener(this);
            findViewById(R.id.color_blue).setOnClickListener(this);
            findViewById(R.id.color_green).setOnClickListener(this);

            circleView = (CircleView) findViewById(R.id.circle_view);

            actionBarWithBackButton(false);

            // Initializes the Maps API before the map fragment or marker code uses its factories.
            MapsInitializer.initialize(getApplicationContext());

            // A vehicle id passed in the intent is stored in AppSettings rather than in the field,
            // because onStart reloads mSelectedVehicleId from there.
            if (getIntent().hasExtra("ru.pelrano.NikaMonitoring.VehicleId")) {
                AppSettings.setSelectedVehicleId(this, getIntent().getExtras().getInt("ru.pelrano.NikaMonitoring.VehicleId"));
            }
            mRecordImage = (ImageView) findViewById(R.id.recordImage);
            mRecordImage.setOnClickListener(this);

            iconUpdater = new IconUpdater(getResources());

            mGeozoneName = (EditText) findViewById(R.id.geozone_name);
            mGeozoneDescription = (EditText) findViewById(R.id.geozone_description);
            circleContainer = (RelativeLayout) findViewById(R.id.circle_container);

            // Must run before onStart, which calls start() on the updater, and before any
            // refreshMyVehicle() call that reads its location.
            createUserPositionUpdater();

            // The welcome dialog appears while the preference is still true (it defaults to true)
            // and Google Play services are present.
            if (AppSettings.getBooleanKey(PREF_WELCOME_DIALOG_SHOW_NEXT_TIME, true) && UiUtil.isGooglePlayServicesAvailable()) {
                UiUtil.showWelcomeDialog(this);
            }

            // restartLoader rather than initLoader, so each creation of the activity runs fresh
            // queries for vehicles (id 0) and the tracker log (id 1).
            getSupportLoaderManager().restartLoader(0, null, this);
            getSupportLoaderManager().restartLoader(1, null, this);

            NotificationManager.getInstance().updateMessagesStatus("Read");
            NotificationManager.getInstance().updateMessagesStatus("Received");
        }
    }

    @Override
    protected void onStart() {
        // Read before super.onStart(), so fragments started by that call already see the stored
        // selection.
        mSelectedVehicleId = AppSettings.getSelectedVehicleId(this);
        super.onStart();
        if (!Account.isSignIn()) {
            AppSettings.signOut(this);
            finish();
        } else {
            createCommonReceiver();
            NetworkUtils.getInstance().registerObserver(this);
            myUserVehicleId = Account.getVehicleId();
            // Binding leads to onServiceConnected in getApiServiceConnection(), which starts the
            // first vehicle, geozone and friend loads.
            getApiServiceConnection().bindService();

            mCurrentUserPositionUpdater.start();

            updateMapData();
            iconUpdater.bind(this);
            // Re-applies the manual tracking flag to the service before the icon is refreshed, so
            // the menu shows the state the service was just put in.
            checkOnRunningTracker();
            updateTrackerViewState();
        }

    }

    /**
     * Undoes onStart in order: network observer, receiver, pending registration, location updates,
     * marker parsing, service binding and icon updater. The registration task is cancelled without
     * interrupting, so its onPostExecute no longer runs. The marker task is cancelled with
     * interruption.
     */
    @Override
    protected void onStop() {
        super.onStop();
        NetworkUtils.getInstance().unregisterObserver(this);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (mRegisterTrackerAsyncTask != null && mRegisterTrackerAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mRegisterTrackerAsyncTask.cancel(false);
            mRegisterTrackerAsyncTask = null;
        }
        if (mCurrentUserPositionUpdater != null) {
            mCurrentUserPositionUpdater.stop();
        }
        if (mUpdateMarkersTask != null && mUpdateMarkersTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUpdateMarkersTask.cancel(true);
            mUpdateMarkersTask = null;
        }
        if (mApiServiceConnection != null) {
            getApiServiceConnection().unbindService();
        }
        iconUpdater.unbind();
    }

    /**
     * Called by the map fragment once it exists. It repeats the work of updateMapData(), because
     * the map may not have been ready when onStart ran.
     */
    @Override
    public void onFragmentCreated() {
        updateMapData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(Utils.getMethodName(), "onNewIntent");
        if (intent.hasExtra("ru.pelrano.NikaMonitoring.VehicleId")) {
            AppSettings.setSelectedVehicleId(this, intent.getExtras().getInt("ru.pelrano.NikaMonitoring.VehicleId"));
        }
    }

    /**
     * Returns the live concurrent map itself, so the fragment sees entries that UpdateMarkersTask
     * adds later.
     */
    @Override
    public Map<Integer, Vehicle> getVehicles() {
        return mVehicles;
    }

    @Override
    public int getSelectedVehicleId() {
        return mSelectedVehicleId;
    }

    /**
     * Writes to AppSettings as well, so the selection survives the reload done in onStart.
     */
    @Override
    public void setSelectedVehicleId(int newVehicleId) {
        AppSettings.setSelectedVehicleId(this, newVehicleId);
        mSelectedVehicleId = newVehicleId;
    }

    /**
     * Prefers the device's own fix, then the location of the current user vehicle. It returns null
     * when neither exists, and onClick treats that as "still locating".
     */
    @Override
    public Location getMyLocation() {
        return mCurrentUserPositionUpdater.getLocation() != null ? mCurrentUserPositionUpdater.getLocation() :
                (mCurrentUserVehicle != null && mCurrentUserVehicle.getLocation() != null) ? mCurrentUserVehicle.getLocation() : null;
    }

    @Override
    public Vehicle getMyVehicle() {
        return mCurrentUserVehicle;
    }

    @Override
    public void setMyVehicle(Vehicle newVehicle) {
        mCurrentUserVehicle = newVehicle;
    }

    /**
     * Rejects null and 0. Id 0 is the placeholder "my location" vehicle, which has no vehicle
     * screen.
     */
    @Override
    public void startVehicleActivity(Integer vehicleId) {
        if (vehicleId != null && vehicleId != 0) {
            Intent intent = new Intent(this, VehicleActivity.class);
            intent.putExtra("vehicle_id", vehicleId);
            startActivity(intent);
        }
    }

    /**
     * With a selected vehicle present in mVehicles, this returns that vehicle's location.
     * Otherwise it builds a Location with an empty provider name from the latitude and longitude
     * stored in AppSettings.
     */
    @Override
    public Location getLastMapLocation() {
        Location location;
        if (mSelectedVehicleId != TRACK_NO_ONE && mVehicles.get(mSelectedVehicleId) != null) {
            location = mVehicles.get(mSelectedVehicleId).getLocation();
        } else {
            location = new Location("");
            location.setLatitude(AppSettings.getLocation(this).getLatitude());
            location.setLongitude(AppSettings.getLocation(this).getLongitude());
        }
        return location;
    }

    @Override
    public void setLastMapLocation(Location location) {
        AppSettings.setLocation(this, location);
    }

    @Override
    public float getLastMapZoom() {
        return AppSettings.getZoom(this);
    }

    @Override
    public void setLastMapZoom(float zoom) {
        AppSettings.setZoom(this, zoom);
    }

    @Override
    public int getUserVehicleId() {
        return myUserVehicleId;
    }

    /**
     * editingGeozone is set before showActionMode(), so the action-mode callback shows the Delete
     * item. Name and description are filled after showGeozoneEditor(), because that method clears
     * both fields.
     */
    @Override
    public void turnGeozoneEditMode(Geozone geozone) {
        hideActionMode();
        editingGeozone = geozone;
        showGeozoneEditor(geozone.getType());
        // Inserts an alpha code right after the leading '#', so a color string "#RRGGBB" becomes
        // "#" + alpha + "RRGGBB", which Color.parseColor reads as ARGB. This relies on
        // getColorAsString() starting with '#'.
        String sColorWithTransparent = geozone.getColorAsString().substring(0, 1) + MapUtils.getTransparentCodeAsString(20) +
                geozone.getColorAsString().substring(1, geozone.getColorAsString().length());
        circleView.setColor(Color.parseColor(sColorWithTransparent));
        showActionMode();
        if (geozone.getName() != null) {
            mGeozoneName.setText(geozone.getName());
        }
        if (geozone.getDescription() != null) {
            mGeozoneDescription.setText(geozone.getDescription());
        }
    }

    /**
     * editingGeozone is left null here (onDestroyActionMode clears it), so the Delete item stays
     * hidden and the editor opens as a circle.
     */
    @Override
    public void turnGeozoneNewMode() {
        showGeozoneEditor();
        showActionMode();
    }

    /**
     * Returns null when the geozone is not found or its type is neither "Circle" nor "Polygon". A
     * circle yields four points spaced 90 degrees apart around the center. A polygon yields its
     * vertices in stored order.
     */
    @Override
    public List<Location> getGeozoneBounds(int geozoneId) {
        Geozone geozone = Geozone.get(getContentResolver(), geozoneId);
        if (geozone == null) {
            return null;
        }
        List<Location> bounds = null;
        List<Geozone.Point> points = geozone.getPoints();
        if (geozone.getType().equals("Circle")) {
            bounds = new ArrayList<Location>(4);
            Location center = points.get(0).getAsLocation();
            // intValue() drops any fraction of the radius. The distance passed below is the radius
            // divided by 1000, so a radius of 500 is passed as 0.5.
            double radius = points.get(0).getRadius().intValue();
            // four points around the circle, one every 90 degrees
            for (int i = 0; i < 360; i += 90) {
                Location loc = MapUtils.findPointAtDistanceFrom(center, MapUtils.degreesToRadians(i), radius / 1000.0);
                bounds.add(loc);
            }

        } else if (geozone.getType().equals("Polygon")) {
            bounds = new ArrayList<Location>(points.size());
            for (int i = 0; i < points.size(); i++) {
                bounds.add(points.get(i).getAsLocation());
            }
        }
        return bounds;
    }

    /**
     * Creates the connection once and caches it. Its callbacks form polling loops: each vehicle
     * result or failure schedules the next vehicle load after LOAD_VEHICLES_DELAY, and each
     * geozone result schedules the next geozone load after 120 000 ms. onServiceConnected starts
     * both loops at delay 0.
     */
    private ApiServiceConnection getApiServiceConnection() {
        if (mApiServiceConnection != null) {
            return mApiServiceConnection;
        }
        final DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        mApiServiceConnection = new ApiServiceConnection(this) {
            @Override
            public void onServiceConnected() {
                super.onServiceConnected();
                loadVehicles(0, true);
                loadGeozones(0);
                if (getMapListener() != null) {
                    getMapListener().updateInfoWindow();
                }
                // Friends are loaded only when the database helper reports that they need
                // updating.
                if (mHelper.needUpdateFriends(MapActivity.this.getBaseContext())) {
                    loadFriends(0);
                }
            }

            @Override
            public void onVehiclesLoaded(Message msg) {
                // Re-queries the vehicle table through loader 0, so the markers follow the rows.
                getSupportLoaderManager().restartLoader(0, null, MapActivity.this);
                loadVehicles(LOAD_VEHICLES_DELAY);
                if (getMapListener() != null) {
                    getMapListener().updateInfoWindow();
                }
            }

            @Override
            public void onConnectionFailed(Message msg) {
                loadVehicles(LOAD_VEHICLES_DELAY);
                if (getMapListener() != null) {
                    getMapListener().updateInfoWindow();
                }
            }

            @Override
            public void onGeozonesLoaded(Message msg) {
                super.onGeozonesLoaded(msg);
                // geozoneSaved is set by handleAddingGeozoneData(). Both the success toast and the
                // closing of the progress dialog wait for this reload, so the dialog stays up
                // until the saved geozone can be drawn.
                if (geozoneSaved != null) {
                    Toast.makeText(MapActivity.this, geozoneSaved, Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    geozoneSaved = null;
                }
                if (getMapListener() != null && getMapListener().isMapReady()) {
                    getMapListener().updateGeozones();
                }
                loadGeozones(120000);
            }
        };
        return mApiServiceConnection;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The tracker menu item is only reachable here. When updateTrackerViewState() finds
     * trackerItem null it invalidates the menu, which leads back to this call. firstCall keeps
     * that refresh from repeating on every later prepare.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        trackerItem = menu.findItem(R.id.action_tracking);
        if (firstCall) {
            updateTrackerViewState();
            firstCall = false;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                UiUtil.showNewEntityDialog(this);
                break;
            case R.id.action_tracking:
                // The value of the manual flag before the tap. It decides between starting and
                // stopping.
                final boolean lastValue = TrackerSettings.getTrackingType(this, "tracked_by_manually");
                // While a schedule or another user drives the tracker, the button only explains
                // that state and never toggles the service.
                if (isTrackerRunningAutomatically()) {
                    showDialogAboutTrackingInformation();
                    break;
                }
                // With confirmation enabled, only starting asks first: the dialog's listener later
                // calls startTracker(). Stopping is never confirmed.
                if (AppSettings.isConfirmStartTracker(this) && !lastValue) {
                    showStartTrackerDialogFragment();
                } else {
                    if (!lastValue) {
                        TrackerSettings.setTrackingType(this, "tracked_by_manually", true);
                        TrackerService.start(this);
                    } else {
                        TrackerSettings.setTrackingType(this, "tracked_by_manually", false);
                        TrackerService.stop(this);
                    }
                }
                updateTrackerViewState();
                break;
            case R.id.action_vehicles:
                startActivity(new Intent(this, VehicleListActivity.class));
                break;
            case R.id.action_notifications:
                startActivity(new Intent(this, NotificationListActivity.class));
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    private void showTrackedByScheduleDialog() {
        CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog, int which) {
                switch (which) {
                    case -1: // positive button
                        startActivity(new Intent(MapActivity.this, TrackerIntervalListActivity.class));
                        dialog.dismiss();
                        break;
                    case -2: // negative button
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        CustomDialog d = UiUtil.createCustomDialog(this);
        d.setPositiveButton(getString(R.string.schedule), listener);
        d.setNegativeButton(getString(R.string.close), listener);
        d.setNegativeButtonVisible(true);
        d.setMessage(getString(R.string.message_tracker_is_turned_on));
        d.show(getSupportFragmentManager(), "custom_dialog_fragment");
    }

    private void showTrackedByManuallyDialog() {
        UiUtil.showSimpleDialog(this, getString(R.string.tracker_is_activated_you), null, R.drawable.ic_track_red);
    }

    /**
     * Removes any earlier dialog with the same tag before showing a new one, so repeated taps do
     * not stack copies.
     */
    private void showTrackedBySomebodyDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("tracked_by_somebdy_dialog_fragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        TrackedBySomebodyDialog trackedBySomebodyDialog = new TrackedBySomebodyDialog();
        trackedBySomebodyDialog.show(getSupportFragmentManager(), "tracked_by_somebdy_dialog_fragment");
    }

    public void showStartTrackerDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("start_tracker_dialog_fragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        StartTrackerDialogFragment dialogFragment = new StartTrackerDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "start_tracker_dialog_fragment");
    }

    /**
     * An unregistered device is registered first. registerTracker() calls this method again on
     * success, and that call takes the else branch if the device then reports as registered.
     */
    @Override
    public void startTracker() {
        if (!TrackerSettings.isDeviceRegistered(this)) {
            registerTracker();
        } else {
            TrackerSettings.setTrackingType(this, "tracked_by_manually", true);
            TrackerService.start(this);
            updateTrackerViewState();
        }
    }

    /**
     * Loader ids: 0 is the vehicle table, 1 the tracker log, 8 the address of the current device
     * fix, 16 adds mGeozoneCache and 17 deletes it. Any other id yields null. Ids 16 and 17 hide
     * the keyboard and show the progress dialog before the request starts.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader loader = null;
        switch (id) {
            case 0:
                CursorLoader cl = new CursorLoader(this, NikaProvider.VEHICLE_CONTENT_URI,
                        Vehicle.PROJECTION, null, null, null);
                // Delivers at most one vehicle cursor every 2000 ms, however often the table
                // changes.
                cl.setUpdateThrottle(2000L);
                loader = cl;
                break;
            case 1:
                cl = new CursorLoader(this, NikaProvider.LOG_CONTENT_URI,
                        TrackerLogEntry.PROJECTION_READ, null, null, null);
                loader = cl;
                break;
            case 8:
                // The loader captures the location at creation, so each new fix needs a
                // restartLoader(8) to look up its address.
                loader = new AddressLoader(this, mCurrentUserPositionUpdater.getLocation());
                break;
            case 16:
                UiUtil.hideKeyboard(this);
                showProgressDialog();
                loader = new GeozoneLoader(this, mGeozoneCache, "actionAdd");
                break;
            case 17:
                UiUtil.hideKeyboard(this);
                showProgressDialog();
                loader = new GeozoneLoader(this, mGeozoneCache, "actionDelete");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Null results are ignored for every loader id.
        if (data != null) {
            switch (loader.getId()) {
                case 0:
                    updateMarkersAsync((Cursor) data);
                    break;
                case 1:
                    // Only the first row of the log cursor is read. The first entry only sets the
                    // baseline, and each later entry that differs from the previous one shows its
                    // translated key as a toast.
                    if (((Cursor) data).moveToFirst()) {
                        TrackerLogEntry logEntry = new TrackerLogEntry((Cursor) data);
                        if (mLastLogEntry != null && !mLastLogEntry.equals(logEntry)) {
                            Toast.makeText(this, logEntry.getKeyTranslation(this), Toast.LENGTH_SHORT).show();
                        }
                        mLastLogEntry = logEntry;
                        updateTrackerViewState();
                    }
                    break;
                case 8:
                    handleAddressData(data);
                    break;
                case 16:
                    handleAddingGeozoneData(data);
                    break;
                case 17:
                    handleDeletingGeozoneData(data);
                    break;
            }
        }
    }

    /**
     * Assumes mCurrentUserVehicle exists, since loader 8 is only started once a device fix has
     * produced or refreshed it. A DNS failure clears the shown address and flags a retry for when
     * the connection returns. Other failures change nothing, and the flag stays false.
     */
    private void handleAddressData(Object data) {
        needUpdateAddress = false;
        AsyncResult<String> result = (AsyncResult<String>) data;
        if (result.getData() != null) {
            String address = result.getData();
            mCurrentUserVehicle.address = address;
            Message.obtain(mInternalHandler, MSG_UPDATE_MARKER, mCurrentUserVehicle).sendToTarget();
        } else if (result.getApiException() != null && result.getApiException().getCause() instanceof UnknownHostException) {
            needUpdateAddress = true;
            mCurrentUserVehicle.address = null;
            Message.obtain(mInternalHandler, MSG_UPDATE_MARKER, mCurrentUserVehicle).sendToTarget();
        }
    }

    /**
     * On success the geozones reload immediately and action mode ends. Because geozoneSent is not
     * set here, onDestroyActionMode redraws the geozones and moves the camera. On failure the
     * editor stays open with an error toast.
     */
    private void handleDeletingGeozoneData(Object data) {
        hideProgressDialog();
        AsyncResult<String> result = (AsyncResult<String>) data;
        if (result.getData() != null) {
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
            mApiServiceConnection.loadGeozones(0);
            actionMode.finish();
        } else if (result.getApiException() != null) {
            Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the exact string "Success" counts as saved. In that case the progress dialog stays up
     * until onGeozonesLoaded shows the prepared message. Any other string is shown after the
     * unknown-error text, for example that text followed by " 42" for a reply of "42".
     */
    private void handleAddingGeozoneData(Object data) {
        AsyncResult<String> result = (AsyncResult<String>) data;
        if (result.getData() != null) {
            String sResult = result.getData();
            if (sResult.equals("Success")) {
                geozoneSaved = String.format(getString(R.string.geozone_saved_frmt), mGeozoneCache.getDisplayName());
                mApiServiceConnection.loadGeozones(0);
                // geozoneSent is the flag that onDestroyActionMode checks before redrawing the
                // geozones and moving the camera.
                geozoneSent = true;
                actionMode.finish();
            } else {
                hideProgressDialog();
                Toast.makeText(MapActivity.this, getString(R.string.unknown_error_code) + " " + sResult, Toast.LENGTH_SHORT).show();
            }
        } else if (result.getApiException() != null) {
            hideProgressDialog();
            Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The recording indicator animates only while the window has focus. The cast requires the
     * image's drawable to be an AnimationDrawable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mRecordImage != null) {
            AnimationDrawable drawable = (AnimationDrawable) mRecordImage.getDrawable();
            if (hasFocus) {
                drawable.start();
            } else {
                drawable.stop();
            }
        }
    }

    /**
     * Applies the stored map type and refreshes the current user vehicle. The map calls run only
     * once the map reports ready, and the fragment-created callback repeats them for the case
     * where it was not ready yet.
     */
    private void updateMapData() {
        setMapSource(AppSettings.getMapType(this));
        updateCurrentUserVehicle();
        if (getMapListener() != null && getMapListener().isMapReady()) {
            getMapListener().showVehicle(AppSettings.getSelectedVehicleId(this));
            getMapListener().updateInfoWindow();
            getMapListener().updateGeozones();
        }

    }

    /**
     * Example with myUserVehicleId 42 and a device fix: the first call creates placeholder 0. Once
     * vehicle 42 is in mVehicles, the loop makes it current and refreshMyVehicle() overwrites its
     * position with the device fix. Because keys 0 and 42 both exist, a delete request for marker
     * 0 is posted.
     */
    private void updateCurrentUserVehicle() {
        refreshMyVehicle();
        if (myUserVehicleId > 0) {
            // refreshMyVehicle() runs again after the swap, so the real vehicle also takes the
            // latest device position and a new address lookup.
            for (Vehicle vehicle : mVehicles.values()) {
                if (vehicle.id != null && vehicle.id == myUserVehicleId) {
                    mCurrentUserVehicle = vehicle;
                    refreshMyVehicle();
                    break;
                }
            }
            // the placeholder "my location" marker (id 0) is dropped once the real vehicle is known
            if (mVehicles != null && mVehicles.containsKey(0) && mVehicles.containsKey(myUserVehicleId)) {
                Set<Integer> oldIds = new HashSet<Integer>();
                oldIds.add(0);
                Message.obtain(mInternalHandler, MSG_DELETE_MARKERS, oldIds).sendToTarget();
            }
            iconUpdater.updateVehicle(mCurrentUserVehicle);
        }
        // Runs even when myUserVehicleId is 0 or below, so the placeholder marker is also drawn.
        if (getMapListener() != null && getMapListener().isMapReady()) {
            getMapListener().updateMarker(mCurrentUserVehicle);
        }
    }

    /**
     * Does nothing without a device fix. Each refresh restarts loader 8, so every new fix triggers
     * a new address lookup. The accuracy in meters is truncated into radius, for example 12.7
     * becomes 12.
     */
    private void refreshMyVehicle() {
        if (mCurrentUserPositionUpdater != null && mCurrentUserPositionUpdater.getLocation() != null) {
            if (mCurrentUserVehicle == null) {
                prepareUserVehicle();
            } else {
                getSupportLoaderManager().restartLoader(8, null, this);
                mCurrentUserVehicle.posDate = new Date(mCurrentUserPositionUpdater.getLocation().getTime());
                mCurrentUserVehicle.lat = mCurrentUserPositionUpdater.getLocation().getLatitude();
                mCurrentUserVehicle.lng = mCurrentUserPositionUpdater.getLocation().getLongitude();
                mCurrentUserVehicle.radius = (int) mCurrentUserPositionUpdater.getLocation().getAccuracy();
            }
        }
    }

    /**
     * Builds the placeholder vehicle with id 0, marked Online and named with the "my location"
     * string, and stores it in mVehicles under key 0. UpdateMarkersTask keeps that key for as long
     * as this placeholder is the current vehicle.
     */
    private void prepareUserVehicle() {
        mCurrentUserVehicle = new Vehicle();
        Vehicle myLocationVehicle = mCurrentUserVehicle;
        myLocationVehicle.id = 0;
        myLocationVehicle.onlineStatus = Vehicle.OnlineStatus.Online;
        myLocationVehicle.name = getString(R.string.my_location);
        mVehicles.put(myLocationVehicle.id, myLocationVehicle);
        myLocationVehicle.posDate = new Date(mCurrentUserPositionUpdater.getLocation().getTime());
        myLocationVehicle.lat = mCurrentUserPositionUpdater.getLocation().getLatitude();
        myLocationVehicle.lng = mCurrentUserPositionUpdater.getLocation().getLongitude();
        myLocationVehicle.radius = (int) mCurrentUserPositionUpdater.getLocation().getAccuracy();
        getSupportLoaderManager().restartLoader(8, null, this);
    }

    /**
     * Registration runs off the main thread behind the progress dialog. The exception is returned
     * rather than thrown, so onPostExecute can show its reason string. On success, startTracker()
     * is called again and the vehicle id from the tracker service status is stored in Account, and
     * that vehicle's marker is refreshed.
     */
    private void registerTracker() {
        showProgressDialog();
        mRegisterTrackerAsyncTask = new AsyncTask<Void, Void, ServerManager.ConnectionException>() {
            @Override
            protected ServerManager.ConnectionException doInBackground(Void... params) {
                try {
                    TrackerService.register(MapActivity.this);
                    return null;
                } catch (ServerManager.ConnectionException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(ServerManager.ConnectionException e) {
                hideProgressDialog();
                if (e != null) {
                    Utils.createSimpleAlertBuilder(MapActivity.this, getString(e.reason)).show();
                } else {
                    startTracker();
                    ApiMessages.ServiceStatus serviceStatus = TrackerSettings.getTrackerServiceStatus(MapActivity.this);
                    if (serviceStatus != null) {
                        Account.setVehicleId(serviceStatus.vehicleId);
                        myUserVehicleId = Account.getVehicleId();
                        if (getMapListener() != null) {
                            getMapListener().updateMarker(mVehicles.get(myUserVehicleId));
                        }
                    }
                }
            }
        };
        mRegisterTrackerAsyncTask.execute();
    }

    /**
     * The success message prepared after an add. onGeozonesLoaded shows it once and clears it.
     */
    private String geozoneSaved = null;
    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it is
     * tied to the main thread's Looper. Messages posted from UpdateMarkersTask's background thread
     * are therefore applied to the map on the main thread. For icon messages, arg2 carries the
     * vehicle id and obj carries the bitmap.
     */
    public Handler mInternalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_MARKER:
                    Vehicle vehicle = (Vehicle) msg.obj;
                    if (vehicle != null && getMapListener() != null) {
                        getMapListener().updateMarker(vehicle);
                    }
                    break;
                case MSG_UPDATE_CURRENT_USER_VEHICLE:
                    updateCurrentUserVehicle();
                    break;
                case MSG_DELETE_MARKERS:
                    if (getMapListener() != null) {
                        getMapListener().deleteMarkers((Set<Integer>) msg.obj);
                    }
                    break;
                case MSG_UPDATE_SPECIFIC_ICON:
                    if (getMapListener() != null) {
                        getMapListener().setSpecificMarkerIcon(msg.arg2, (Bitmap) msg.obj);
                    }
                    break;
                case MSG_UPDATE_DEFAULT_ICON:
                    if (getMapListener() != null) {
                        getMapListener().setDefaultMarkerIcon(msg.arg2);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private boolean geozoneSent = false;

    /**
     * Every location update from the updater re-runs updateCurrentUserVehicle(), which refreshes
     * the placeholder or real vehicle and its marker.
     */
    private void createUserPositionUpdater() {
        mCurrentUserPositionUpdater = new CurrentUserPositionUpdater(this) {
            @Override
            protected void onLocationUpdated() {
                updateCurrentUserVehicle();
            }
        };
    }

    /**
     * Each color button sets the circle preview to the transparent shade and gives the map both
     * the solid and the transparent shade for polygons. The my-location button shows a toast while
     * no position is known, and centers the map only when a current vehicle and the map listener
     * both exist.
     */
    @Override
    public void onClick(View v) {
        Resources r = getResources();
        switch (v.getId()) {
            case R.id.color_black:
                circleView.setColor(r.getColor(R.color.geozone_black_transparent));
                getMapListener().setPolygonGeozoneColor(r.getColor(R.color.geozone_black), r.getColor(R.color.geozone_black_transparent));
                break;
            case R.id.color_red:
                circleView.setColor(getResources().getColor(R.color.geozone_red_transparent));
                getMapListener().setPolygonGeozoneColor(r.getColor(R.color.geozone_red), r.getColor(R.color.geozone_red_transparent));
                break;
            case R.id.color_green:
                circleView.setColor(getResources().getColor(R.color.geozone_green_transparent));
                getMapListener().setPolygonGeozoneColor(r.getColor(R.color.geozone_green), r.getColor(R.color.geozone_green_transparent));
                break;
            case R.id.color_blue:
                circleView.setColor(getResources().getColor(R.color.geozone_blue_transparent));
                getMapListener().setPolygonGeozoneColor(r.getColor(R.color.geozone_blue), r.getColor(R.color.geozone_blue_transparent));
                break;
            case R.id.color_yellow:
                circleView.setColor(getResources().getColor(R.color.geozone_yellow_transparent));
                getMapListener().setPolygonGeozoneColor(r.getColor(R.color.geozone_yellow), r.getColor(R.color.geozone_yellow_transparent));
                break;
            case R.id.my_location_image_btn:
                if (getMyLocation() == null) {
                    Toast.makeText(this, getString(R.string.updating_location), Toast.LENGTH_LONG).show();
                } else {
                    if (mCurrentUserVehicle != null && getMapListener() != null) {
                        getMapListener().showMyLocation();
                    }
                }
                break;
            case R.id.recordImage:
                showDialogAboutTrackingInformation();
                break;
            case R.id.alert_btn:
                startActivity(new Intent(this, AlarmActivity.class));
                break;
        }
    }

    /**
     * Edits change the existing editingGeozone object, so the geozone keeps its identity. New
     * zones start as an empty Geozone. The name, description, color, points and type are all read
     * from the editor and the map at this moment.
     */
    private Geozone initGeozoneForAdding() {
        Geozone geozone;
        if (editingGeozone != null) {
            geozone = editingGeozone;
        } else {
            geozone = new Geozone();
        }
        geozone.setName(mGeozoneName.getText().toString());
        geozone.setDescription(mGeozoneDescription.getText().toString());
        // color without the alpha channel
        String hexColor = String.format("#%06X", (0xFFFFFF & circleView.getCircleColor()));
        geozone.setColor(hexColor);
        geozone.setPoints(getMapListener().getGeozonePoints());
        geozone.setType(getMapListener().getSelectedGeozoneType());
        return geozone;
    }

    /**
     * Cancels any still-running parse before starting a new one for the newest cursor, so the
     * latest vehicle data drives the markers.
     */
    public void updateMarkersAsync(Cursor cursor) {
        if (mUpdateMarkersTask != null && mUpdateMarkersTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUpdateMarkersTask.cancel(true);
        }
        mUpdateMarkersTask = new UpdateMarkersTask();
        mUpdateMarkersTask.execute(cursor);
    }

    @Override
    public void onEntitySelected(NewEntityDialog.Entity entity) {
        switch (entity) {
            case geozone:
                turnGeozoneNewMode();
                break;
        }
    }

    /**
     * Retries the address only when the internet is back, a DNS failure was flagged and a device
     * fix exists.
     */
    @Override
    public void internetStatusChanged() {
        if (NetworkUtils.getInstance().isInternetAvailable() && needUpdateAddress && mCurrentUserPositionUpdater != null && mCurrentUserPositionUpdater.getLocation() != null) {
            getSupportLoaderManager().restartLoader(8, null, this);
        }
    }

    /**
     * May be called off the main thread, so the icon is forwarded through the handler. arg1 is
     * unused (0), and arg2 carries the vehicle id.
     */
    @Override
    public void setSpecificMarkerIcon(Vehicle vehicle, Bitmap icon) {
        Message msg = mInternalHandler.obtainMessage(MSG_UPDATE_SPECIFIC_ICON, 0, vehicle.id, icon);
        mInternalHandler.sendMessage(msg);
    }

    @Override
    public void setDefaultMarkerIcon(Vehicle vehicle) {
        Message msg = mInternalHandler.obtainMessage(MSG_UPDATE_DEFAULT_ICON, 0, vehicle.id);
        mInternalHandler.sendMessage(msg);
    }

    /**
     * Example: with mVehicles keys {0, 5, 7}, cursor ids {5, 9} and the placeholder as current
     * vehicle, vehicle 9 is added and posted, vehicle 5 is posted only if it changed, and marker 7
     * is deleted. Id 0 is kept because the placeholder is still current. Finally the task posts
     * MSG_UPDATE_CURRENT_USER_VEHICLE, so the swap to the real vehicle happens after the map is
     * refreshed.
     */
    private class UpdateMarkersTask extends AsyncTask<Cursor, Void, Void> {

        @Override
        protected Void doInBackground(Cursor... params) {
            for (Cursor cursor : params) {
                Set<Integer> ids = new HashSet<Integer>();
                // Stops reading if the cursor has been closed while iterating.
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    Vehicle vehicle = new Vehicle(cursor);
                    ids.add(vehicle.id);
                    // Unchanged vehicles post nothing, so a reload with no changes causes no
                    // marker or icon work.
                    if (!vehicle.equals(mVehicles.get(vehicle.id))) {
                        mVehicles.put(vehicle.id, vehicle);
                        Message.obtain(mInternalHandler, MSG_UPDATE_MARKER, vehicle).sendToTarget();
                        iconUpdater.updateVehicle(vehicle);
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }

                // The ids present in the map but missing from this cursor. These are sent to the
                // map for marker deletion.
                Set<Integer> oldIdsForRemove = new HashSet<Integer>(mVehicles.keySet());
                oldIdsForRemove.removeAll(ids);
                if (mCurrentUserVehicle != null && mCurrentUserVehicle.id == 0) {
                    oldIdsForRemove.remove(0);
                }
                if (oldIdsForRemove.size() > 0) {
                    Message.obtain(mInternalHandler, MSG_DELETE_MARKERS, oldIdsForRemove).sendToTarget();
                }
            }
            Message.obtain(mInternalHandler, MSG_UPDATE_CURRENT_USER_VEHICLE).sendToTarget();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * A new receiver is registered on every onStart and unregistered in onStop. A
     * "tracking_type_changed" broadcast refreshes the tracker icon and indicator.
     */
    private void createCommonReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tracking_type_changed");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("tracking_type_changed")) {
                    updateTrackerViewState();
                }
            }
        };
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Priority is another user, then schedule, then manual. With no tracking source active, no
     * dialog appears.
     */
    public void showDialogAboutTrackingInformation() {
        boolean trackingBySomebody = TrackerSettings.getTrackingType(this, "tracked_by_somebody");
        boolean trackingBySchedule = TrackerSettings.getTrackingType(this, "tracked_by_schedule");
        boolean trackingByManually = TrackerSettings.getTrackingType(this, "tracked_by_manually");
        if (trackingBySomebody) {
            showTrackedBySomebodyDialog();
        } else if (trackingBySchedule) {
            showTrackedByScheduleDialog();
        } else if (trackingByManually) {
            showTrackedByManuallyDialog();
        }
    }

    public boolean isTrackerRunningAutomatically() {
        boolean trackingBySomebody = TrackerSettings.getTrackingType(this, "tracked_by_somebody");
        boolean trackingBySchedule = TrackerSettings.getTrackingType(this, "tracked_by_schedule");
        return trackingBySomebody || trackingBySchedule;
    }

    /**
     * Touches the service only when neither another user nor a schedule controls tracking. It
     * starts the service when the manual flag is on and stops it otherwise, writing the same flag
     * value back.
     */
    public void checkOnRunningTracker() {
        boolean trackingBySomebody = TrackerSettings.getTrackingType(this, "tracked_by_somebody");
        boolean trackingBySchedule = TrackerSettings.getTrackingType(this, "tracked_by_schedule");
        boolean trackingByManually = TrackerSettings.getTrackingType(this, "tracked_by_manually");
        if (!trackingBySomebody && !trackingBySchedule) {
            if (trackingByManually) {
                TrackerSettings.setTrackingType(this, "tracked_by_manually", true);
                TrackerService.start(this);
            } else {
                TrackerSettings.setTrackingType(this, "tracked_by_manually", false);
                TrackerService.stop(this);
            }
        }
    }

    /**
     * Uses the same priority as the information dialog. The recording indicator is visible for any
     * active source and hidden only when all three flags are off.
     */
    private void updateTrackerViewState() {
        if (trackerItem == null) {
            supportInvalidateOptionsMenu();
        } else {
            boolean trackingBySomebody = TrackerSettings.getTrackingType(this, "tracked_by_somebody");
            boolean trackingBySchedule = TrackerSettings.getTrackingType(this, "tracked_by_schedule");
            boolean trackingByManually = TrackerSettings.getTrackingType(this, "tracked_by_manually");
            if (trackingBySomebody) {
                trackerItem.setIcon(getResources().getDrawable(R.drawable.question));
                mRecordImage.setVisibility(View.VISIBLE);
            } else if (trackingBySchedule) {
                trackerItem.setIcon(getResources().getDrawable(R.drawable.schedule_icon));
                mRecordImage.setVisibility(View.VISIBLE);
            } else if (trackingByManually) {
                trackerItem.setIcon(getResources().getDrawable(R.drawable.ic_track_red));
                mRecordImage.setVisibility(View.VISIBLE);
            } else {
                trackerItem.setIcon(getResources().getDrawable(R.drawable.ic_track_gray));
                mRecordImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The circle preview is shown only for "Circle". The my-location and alert buttons are hidden
     * while editing. Both text fields are cleared, so callers must fill them afterwards.
     */
    private void showGeozoneEditor(String geozoneType) {
        if (geozoneType.equals("Circle")) {
            findViewById(R.id.circle_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.circle_container).setVisibility(View.GONE);
        }
        getMapListener().setSelectedGeozoneType(geozoneType);
        findViewById(R.id.geozone_info).setVisibility(View.VISIBLE);
        findViewById(R.id.my_location_image_btn).setVisibility(View.GONE);
        findViewById(R.id.alert_btn).setVisibility(View.GONE);
        mGeozoneName.setText("");
        mGeozoneDescription.setText("");
    }

    private void showGeozoneEditor() {
        showGeozoneEditor("Circle");

    }

    /**
     * Reverses showGeozoneEditor(). The text fields are not cleared here, because the next
     * showGeozoneEditor() call clears them.
     */
    private void hideGeozoneEditor() {
        findViewById(R.id.circle_container).setVisibility(View.GONE);
        getMapListener().setSelectedGeozoneType("none");
        findViewById(R.id.geozone_info).setVisibility(View.GONE);
        findViewById(R.id.my_location_image_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.alert_btn).setVisibility(View.VISIBLE);

    }

    /**
     * Confirming builds mGeozoneCache from the editor, which for an existing zone is
     * editingGeozone with the current field values, and starts delete loader 17.
     */
    private void showDeleteGeozoneConfirmationDialog() {
        CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog, int which) {
                switch (which) {
                    case -1: // positive button
                        mGeozoneCache = initGeozoneForAdding();
                        getSupportLoaderManager().restartLoader(17, null, MapActivity.this);
                        dialog.dismiss();
                        break;
                    case -2: // negative button
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        CustomDialog d = UiUtil.createCustomDialog(this);
        d.setPositiveButton(getString(R.string.delete), listener);
        d.setNegativeButton(getString(R.string.cancel), listener);
        d.setNegativeButtonVisible(true);
        d.setMessage(getString(R.string.delete_geozone));
        d.show(getSupportFragmentManager(), "custom_dialog_fragment");
    }

    /**
     * While action mode is active, releasing Back closes it and consumes the event. Every other
     * event, including the Back press itself, goes to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean back = false;
        if (actionMode != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            back = true;
            hideActionMode();
        } else {
            back = super.dispatchKeyEvent(event);
        }
        return back;
    }

    /**
     * An active mode is finished first, so the callback rebuilds the menu for the current
     * editingGeozone.
     */
    private void showActionMode() {
        if (actionMode == null) {
            actionMode = startSupportActionMode(callback);
        } else {
            actionMode.finish();
            actionMode = startSupportActionMode(callback);
        }
    }

    private void hideActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * onCreateActionMode shows Delete only when an existing geozone is being edited.
     * onPrepareActionMode returns false, so the menu is not redrawn there. Accept refuses polygons
     * with fewer than three points: two points give a toast and no request, while three or more
     * build mGeozoneCache and start loader 16.
     */
    private android.support.v7.view.ActionMode.Callback callback = new android.support.v7.view.ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.geozone_action_mode, menu);
            if (editingGeozone != null) {
                menu.findItem(R.id.actionGeozoneDelete).setVisible(true);
            } else {
                menu.findItem(R.id.actionGeozoneDelete).setVisible(false);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            if (editingGeozone != null) {
                menu.findItem(R.id.actionGeozoneDelete).setVisible(true);
            } else {
                menu.findItem(R.id.actionGeozoneDelete).setVisible(false);
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.actionGeozoneAccept) {
                if (getMapListener().getSelectedGeozoneType().equals("Polygon") && getMapListener().getGeozonePoints().size() < 3) {
                    Toast.makeText(MapActivity.this, getString(R.string.geozone_must_contains_three_points), Toast.LENGTH_SHORT).show();
                } else {
                    mGeozoneCache = initGeozoneForAdding();
                    getSupportLoaderManager().restartLoader(16, null, MapActivity.this);
                }
            } else if (item.getItemId() == R.id.actionGeozoneDelete) {
                showDeleteGeozoneConfirmationDialog();
            }
            return false;
        }

        // Runs however the mode ends. If nothing was sent, the geozones are redrawn from stored
        // data, dropping any unsaved drawing, and the camera moves to the last point. The sent
        // flag, the mode reference and the edited geozone are then reset, and the keyboard is
        // hidden for both fields.
        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            hideGeozoneEditor();
            if (!geozoneSent) {
                getMapListener().updateGeozones();
                getMapListener().moveCameraToLastPoint();
            }
            geozoneSent = false;
            actionMode = null;
            editingGeozone = null;
            UiUtil.hideKeyboard(MapActivity.this, mGeozoneName);
            UiUtil.hideKeyboard(MapActivity.this, mGeozoneDescription);
        }
    };
}
