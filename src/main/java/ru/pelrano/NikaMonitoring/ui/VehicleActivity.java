/*
 * Shows the detail screen for one vehicle, identified by the "vehicle_id" intent extra and read
 * from the content provider. It fills labelled rows (address, status, dates, speed, course,
 * sensors, access list), draws the vehicle on either a Google or a Yandex map fragment, and offers
 * menu actions to request a position, delete the vehicle, call its phone or open its commands.
 * Data arrives through three channels: an API service connection that keeps asking for fresh
 * vehicle data, support loaders keyed by integer ids, and a broadcast receiver. Each channel ends
 * in updateVehicle or initFieldsWithVehicle, which re-read mVehicle and redraw. Listeners, the
 * receiver and the service are registered in onResume and released in onPause, so those calls must
 * stay paired.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.CurrentUserPositionUpdater;
import ru.pelrano.NikaMonitoring.FriendsLoader;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.NotificationManager;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.BaseLoader;
import ru.pelrano.NikaMonitoring.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.models.Cache;
import ru.pelrano.NikaMonitoring.models.Command;
import ru.pelrano.NikaMonitoring.models.Friend;
import ru.pelrano.NikaMonitoring.models.Notification;
import ru.pelrano.NikaMonitoring.models.Sensor;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.ui.fragments.AddressLoader;
import ru.pelrano.NikaMonitoring.ui.fragments.BaseGoogleMapFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.BaseYandexMapFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.FragmentCreatedListener;
import ru.pelrano.NikaMonitoring.ui.fragments.MapUtils;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.ui.util.IconUpdater;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.DateHelper;
import ru.pelrano.NikaMonitoring.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.util.Utils;

@SuppressLint("ValidFragment")
public class VehicleActivity extends BaseActivity implements View.OnClickListener,
        GoogleMap.OnMapClickListener,
        LoaderManager.LoaderCallbacks, FragmentCreatedListener, NetworkUtils.InternetObserver, IconUpdater.IconListener{
    /**
     * Text of the most recent successful reverse geocode. It is written from the background thread
     * of the address task.
     */
    String _lastAddress;
    /**
     * Location that produced _lastAddress. getAddressAsync compares new positions against it to
     * skip lookups that moved less than ADDRESS_UPDATE_THRESHOLD_METERS.
     */
    Location _lastAddressLocation;
    /**
     * States of the touch tracker on the Yandex web view: a tap opens the full map, a drag does
     * not. FINGER_UNDEFINED marks sequences the tracker could not follow.
     */
    public static final int FINGER_RELEASED = 0;
    public static final int FINGER_TOUCHED = 1;
    public static final int FINGER_DRAGGING = 2;
    public static final int FINGER_UNDEFINED = 3;
    /**
     * Minimum distance in meters between the last geocoded location and a new one before
     * getAddressAsync geocodes again.
     */
    private static final int ADDRESS_UPDATE_THRESHOLD_METERS = 30;


    private MenuItem mItemCommands;
    private MenuItem mItemMlpPosition;
    private ViewGroup mAddressView;
    private Geocoder mGeocoder;
    private MenuItem deleteItem;
    private MenuItem callBtn;

    /**
     * Single Google marker for this vehicle. It is created on the first updateGoogleMarker call
     * and moved after that. The icon callbacks only restyle it when it already exists.
     */
    private Marker mGoogleMarker = null;
    /**
     * Only one of the two map fragments is attached, depending on the map type setting. The other
     * field stays null, which is why the marker code checks both before drawing.
     */
    private BaseGoogleMapFragment mGoogleMapFragment;
    private BaseYandexMapFragment mYandexMapFragment;

    private AsyncTask<Void, Void, String> mGetAddressTask;

    private CurrentUserPositionUpdater mCurrentUserPositionUpdater;

    private Vehicle mVehicle;

    /**
     * Stays -1 when the intent has no "vehicle_id" extra. Vehicle.get is then asked for that id,
     * and a null result ends the activity.
     */
    private int mVehicleId = -1;

    private ApiServiceConnection mApiServiceConnection;

    /**
     * Delay in milliseconds (10 s) passed to every loadVehicles call made from the service
     * callbacks.
     */
    private int mLoadVehiclesDelay = 10 * 1000;

    /**
     * Sixteen compass sectors indexed by course / 22, so each name covers about 22 degrees. Most
     * directions appear twice so the sector boundaries fall between them.
     */
    final int[] mCourseResourceIds = new int[]{
            R.string.direction_north, R.string.direction_north_east, R.string.direction_north_east,
            R.string.direction_east, R.string.direction_east, R.string.direction_south_east,
            R.string.direction_south_east, R.string.direction_south, R.string.direction_south,
            R.string.direction_south_west, R.string.direction_south_west, R.string.direction_west,
            R.string.direction_west, R.string.direction_north_west, R.string.direction_north_west,
            R.string.direction_north
    };

    private FrameLayout mapContainer;
    private ListView accessListView;
    private ListView sensorsListView;

    private String mAlertMessage;
    private View toolbarProgressBar;
    private BroadcastReceiver vehicleReceiver;
    /**
     * Delivers vehicle icons asynchronously through the IconListener callbacks
     * setSpecificMarkerIcon and setDefaultMarkerIcon. It is bound in onResume and unbound in
     * onPause.
     */
    private IconUpdater iconUpdater;
    /**
     * Users who share access to this vehicle. The list is seeded from the cache in onCreate and
     * replaced when loader 9 finishes. Entries without phones are removed before display, because
     * the add-access click reads the first phone of every entry.
     */
    private List<Friend> vehicleAccessUsers;
    private static final int UPDATE_SENSOR_VIEW = 0;
    /**
     * Map type captured once in onCreate. The icon callbacks branch on it, while the marker and
     * fragment code read AppSettings on every call.
     */
    private int mMapType;

    /**
     * Current state of the Yandex web view touch tracker, shared across successive onTouch calls.
     */
    private int fingerState = FINGER_RELEASED;
    /**
     * Set only when a load fails with UnknownHostException. internetStatusChanged then reruns the
     * loaders once connectivity returns, and every handler clears it again.
     */
    private boolean needUpdateData = false;

    /**
     * Created on the main thread during construction, so it runs on the main looper. A message
     * whose what is UPDATE_SENSOR_VIEW rebuilds the sensor list there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SENSOR_VIEW:
                    updateSensorView();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_vehicle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mVehicleId = getIntent().getIntExtra("vehicle_id", -1);

        mVehicle = Vehicle.get(getContentResolver(), mVehicleId);
        if (mVehicle == null) {
            Log.e(Utils.getMethodName(), "Vehicle with id " + mVehicleId + " does not exist");

            Toast.makeText(this, R.string.object_not_found, Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            prepareViews();
            prepareMapFragment();
            // The menu is built after mVehicle is known, so onPrepareOptionsMenu can decide which
            // items to show for this vehicle.
            invalidateOptionsMenu();

            mApiServiceConnection = createApiServiceConnection();

            // The phone's own position stands in for the vehicle's location only when the vehicle
            // belongs to the current account. Code that reads mCurrentUserPositionUpdater assumes
            // this branch ran.
            if (Account.isMyVehicle(mVehicle))
                createUserPositionUpdater();

            mGeocoder = new Geocoder(this);
            initFieldsWithVehicle();
            iconUpdater = new IconUpdater(getResources());
            mMapType = AppSettings.getMapType(this);
            checkOnReadNotification(getIntent());

            // Shows the cached access list right away, before loader 9 returns fresh data from the
            // server.
            vehicleAccessUsers = Cache.getAccessListFromCache(getContentResolver(), mVehicleId);
            updateAccessListView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVehicle = Vehicle.get(getContentResolver(), mVehicleId);
        initFieldsWithVehicle();
        getSupportLoaderManager().restartLoader(6, null, this);
        getSupportLoaderManager().restartLoader(9, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrentUserPositionUpdater != null)
            mCurrentUserPositionUpdater.start();

        mApiServiceConnection.bindService();

        initFieldsWithVehicle();

        NetworkUtils.getInstance().registerObserver(this);
        iconUpdater.bind(this);

        if (mVehicle != null) {
            iconUpdater.updateVehicle(mVehicle);
        }

        createVehicleReceiver();
        updateSensorView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCurrentUserPositionUpdater != null)
            mCurrentUserPositionUpdater.stop();

        if (mApiServiceConnection != null) mApiServiceConnection.unbindService();
        NetworkUtils.getInstance().unregisterObserver(this);
        if (vehicleReceiver != null) {
            unregisterReceiver(vehicleReceiver);
        }

        iconUpdater.unbind();
    }

    private ApiServiceConnection createApiServiceConnection() {
        // Every callback requests another vehicle load with mLoadVehiclesDelay, so each result,
        // success or failure, leads to the next request. A failure also stores the message
        // resource id from arg1 so the alert menu item can show it.
        return new ApiServiceConnection(this) {
            @Override
            public void onServiceConnected() {
                super.onServiceConnected();
                loadVehicles(mLoadVehiclesDelay);
            }

            @Override
            public void onVehiclesLoaded(Message msg) {
                updateVehicle();
                loadVehicles(mLoadVehiclesDelay);
            }

            @Override
            public void onConnectionFailed(Message msg) {
                mAlertMessage = getString(msg.arg1);
                loadVehicles(mLoadVehiclesDelay);
                initFieldsWithVehicle();
            }

            @Override
            public void onCommandPost(Message msg, Command command) {
                Log.d(Utils.getMethodName(), "command created " + command.resultText);
                loadVehicles(mLoadVehiclesDelay);
            }

        };
    }

    private void updateVehicle() {
        // The fresh row comes from the content resolver after the service has written it. If the
        // row is missing, only the field and sensor views are redrawn from the old object.
        Vehicle updatedVehicle = Vehicle.get(getContentResolver(), mVehicle.id);
        if (updatedVehicle != null) {
            // For the account's own vehicle, the location from the phone replaces the stored one
            // and the current address is carried over. Without this step, each server refresh
            // would pull the marker back to the last reported position.
            if (mVehicle != null && mVehicle.id != null && mVehicle.id == Account.getVehicleId())
                updatedVehicle.overrideLocation(mCurrentUserPositionUpdater.getLocation(), mVehicle.address);
            mVehicle = updatedVehicle;

            updateMarker(mVehicle);
            // Called after every refresh so the position-request progress bar ends as soon as the
            // server reports the command completed.
            checkCommandResult(mVehicle);
        }

        initFieldsWithVehicle();
        updateSensorView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vehicle, menu);
        mItemCommands = menu.findItem(R.id.action_commands);
        mItemMlpPosition = menu.findItem(R.id.action_mlp_position);
        deleteItem = menu.findItem(R.id.action_delete);
        callBtn = menu.findItem(R.id.call_btn);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        prepareMenuButtons();

        checkCommandResult(mVehicle);
        return true;
    }

    private void prepareMenuButtons(){
        // Each item depends on its own condition: position requests on canAskPosition, deletion on
        // isRemovable, calling on a non-empty phone. Without a vehicle the items keep their
        // inflated defaults.
        if(mVehicle != null){
            if(mVehicle.canAskPosition())
                mItemMlpPosition.setVisible(true);
            else
                mItemMlpPosition.setVisible(false);

            if(mVehicle.isRemovable())
                deleteItem.setVisible(true);
            else
                deleteItem.setVisible(false);

            if(mVehicle.phone != null && !mVehicle.phone.isEmpty())
                callBtn.setVisible(true);
            else
                callBtn.setVisible(false);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_alert:
                onAlertItemClicked(item);
                break;
            case R.id.action_delete:
                // Deletion runs only after the user confirms. The positive button starts loader 7,
                // which shows a progress dialog, and handleDeletingUserData closes the screen on
                // success.
                CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                getSupportLoaderManager().restartLoader(7, null, VehicleActivity.this);
                                dialog.dismiss();
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                CustomDialog d = UiUtil.createCustomDialog(this);
                d.setPositiveButton(getString(R.string.delete), listener);
                d.setNegativeButton(getString(R.string.cancel), listener);
                d.setNegativeButtonVisible(true);
                d.setMessage(getString(R.string.message_delete_vehicle));
                d.show(getSupportFragmentManager(), "custom_dialog_fragment");
                break;
            case R.id.action_mlp_position:
                onMlpPositionClicked();
                break;
            case R.id.call_btn:
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // Numbers stored with a leading 7 get a "+" prefix, so "7" followed by ten digits
                // dials as "tel:+7…". Any other number is passed to the dialer unchanged.
                if(mVehicle.phone.startsWith("7"))
                    callIntent.setData(Uri.parse("tel:+"+mVehicle.phone));
                else
                    callIntent.setData(Uri.parse("tel:"+mVehicle.phone));
                startActivity(callIntent);
                break;
            case R.id.action_commands:
                // The command list screen receives the same vehicle id this activity was opened
                // with.
                Intent intent = new Intent(this, CommandListActivity.class);
                intent.putExtra("vehicle_id", mVehicleId);
                startActivity(intent);
                break;
        }
        return true;
    }

    private void onAlertItemClicked(MenuItem item) {
        // The alert item has an effect only after a connection failure has stored a message.
        if (mAlertMessage != null && !mAlertMessage.isEmpty())
            Utils.createSimpleAlertBuilder(this, mAlertMessage).show();
    }

    private void onShowOnMapClicked(MenuItem item) {
        showVehicleOnMap();
    }

    private void showVehicleOnMap() {
        // Stores the selected vehicle before opening MapActivity. CLEAR_TOP brings an existing map
        // screen to the front instead of stacking a new one.
        AppSettings.setSelectedVehicleId(this, mVehicle.id);

        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Asks the server for the vehicle's current position, but only when the internet is available
     * and the vehicle gives no reason to refuse.
     */
    private void onMlpPositionClicked() {

        if (!NetworkUtils.getInstance().isInternetAvailable()) {
            UiUtil.showToastWithInternetConnectionProblem(this);
            return;
        }

        // check the reason
        if (!mVehicle.getDisallowingReasonText().isEmpty()) {
            Utils.createSimpleAlertBuilder(this, mVehicle.getDisallowingReasonText())
                    .show();
        }
        else {
            // A local copy of the request goes into the cache before posting. checkCommandResult
            // can then show the progress bar even before the server's version of the command
            // appears on the vehicle.
            Command command = Command.createPositionCommandForCache(mVehicleId);
            Command.addCommandToCache(command);
            mApiServiceConnection.postCommand(mVehicle.id, "AskPosition");

            checkCommandResult(mVehicle);
        }
    }

    private void checkCommandResult(Vehicle vehicle) {
        // Two sources describe the same request: the locally cached command and the one reported
        // with the vehicle data. The request counts as finished only when both exist and both say
        // "Completed".
        Command cachedCommand = Cache.getCommandFromCache(getContentResolver(), vehicle.id, "AskPosition");
        Command command = vehicle.getMlpPositionCommand(this);
        // Команда ещё выполняется - показываем прогресс бар
        if ((cachedCommand != null && !cachedCommand.status.equals("Completed")) || (command != null && !command.status.equals("Completed"))) {
            mItemMlpPosition.setVisible(false);
            toolbarProgressBar.setVisibility(View.VISIBLE);
        }
        else if(cachedCommand != null && cachedCommand.status.equals("Completed") && command != null && command.status.equals("Completed")){
            // Мы локацию получили - убираем прогрес бар
            UiUtil.showWhereCommandResult(this, vehicle);

            mItemMlpPosition.setVisible(true);
            toolbarProgressBar.setVisibility(View.GONE);

            // Removes the cached command so the next check takes the last branch and the
            // completion result is not shown again on each refresh.
            String[] id = {Command.getCommandCacheId(vehicle.id, "AskPosition")};
            NikaApplication.getInstance().getContentResolver().delete(NikaProvider.CACHE_CONTENT_ID_URI_BASE, "_id=?", id);

            // The completed position request has probably moved the vehicle, so the address is
            // refreshed. The 30 m threshold in getAddressAsync still applies.
            getAddressAsync();
            prepareMenuButtons();
        }else{
            // No request in progress: the item is restored and prepareMenuButtons hides it again
            // if the vehicle cannot be asked for its position.
            mItemMlpPosition.setVisible(true);
            toolbarProgressBar.setVisibility(View.GONE);
            prepareMenuButtons();
        }
    }

    public void getAddressAsync() {
        final Location location = mVehicle.getLocation();
        // Geocodes only when there is no earlier result or the vehicle moved at least 30 m from
        // it. For example, a move of 12 m keeps the old address, while 45 m starts a new lookup.
        if(location != null && (_lastAddressLocation == null || !(_lastAddressLocation.distanceTo(location) < ADDRESS_UPDATE_THRESHOLD_METERS))){
                mGetAddressTask = new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        String address = null;
                        // Runs off the main thread with one result requested. IOException, which
                        // the platform geocoder throws when its service is unavailable, is logged
                        // and yields a null address, so the address row keeps its previous text.
                        if (mGeocoder != null && mVehicle.getPosition() != null) {
                            try {
                                List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                if (addresses.size() > 0) {
                                    StringBuilder tmp = new StringBuilder();
                                    Address a = addresses.get(0);
                                    // Address lines are joined from the highest index down to 0.
                                    // Lines "A" (index 0) and "B" (index 1) become "B, A".
                                    for (int i = a.getMaxAddressLineIndex(); i >= 0; i--) {
                                        tmp.append(a.getAddressLine(i));
                                        if (i != 0)
                                            tmp.append(", ");
                                    }
                                    _lastAddressLocation = location;
                                    _lastAddress = tmp.toString();
                                    address = _lastAddress;
                                }
                            }

                            catch (IOException e) {
                                Log.e(Utils.getMethodName(), "Geocoder exception", e);
                            }
                        }
                        return address;
                    }

                    @Override
                    protected void onPostExecute(String address) {
                        if (address != null && !address.isEmpty())
                            setValue(R.id.position_address, getString(R.string.position), address);
                    }
                };
                mGetAddressTask.execute();

        }
    }

    private ViewGroup setValue(int viewGroupId, String title, String value) {
        return setValue(viewGroupId, title, value, false);
    }

    /**
     * Fills the title and value views of a labelled row. A null or empty value hides the whole
     * row, and a non-empty value makes the row visible again.
     */
    private ViewGroup setValue(int viewGroupId, String title, String value, boolean hideTitle) {
        ViewGroup viewGroup = (ViewGroup) findViewById(viewGroupId);
        if (value != null && !value.isEmpty()) {
            TextView titleView = (TextView) viewGroup.findViewById(R.id.title);
            if (hideTitle)
                titleView.setVisibility(View.GONE);
            else
                titleView.setText(title);

            TextView valueView = (TextView) viewGroup.findViewById(R.id.value);
            valueView.setText(value);
            viewGroup.setVisibility(View.VISIBLE);
        }
        else viewGroup.setVisibility(View.GONE);
        return viewGroup;
    }

    /**
     * Date variant: shows elapsed time and a short date, or hides the row when the date is null.
     */
    private void setValue(int viewGroupId, String title, Date value) {
        ViewGroup viewGroup = (ViewGroup) findViewById(viewGroupId);
        if (value == null) viewGroup.setVisibility(View.GONE);
        else {
            viewGroup.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) viewGroup.findViewById(R.id.title);
            titleView.setText(title);

            TextView elapsedTimeView = (TextView) viewGroup.findViewById(R.id.elapsed);
            elapsedTimeView.setText(DateHelper.formatTimeElapsed(value));

            TextView valueView = (TextView) viewGroup.findViewById(R.id.value);
            String dateString = DateHelper.formatShortDate(value);
            valueView.setText(dateString);
        }
    }

    /**
     * Maps the vehicle's online status to a label. Any status without a case, including the normal
     * online state, gives null, which makes setValue hide the status row.
     */
    private String getOnlineStatusDescription() {
        String strResult;
        switch (mVehicle.onlineStatus) {
            case Never:
                strResult = getString(R.string.online_status_never);
                break;
            case Offline:
                strResult = getString(R.string.online_status_offline);
                break;
            case PositionIsOutOfDate:
                strResult = getString(R.string.online_status_position_is_out_of_date);
                break;
            case Dumping:
                strResult = getString(R.string.online_status_dumping);
                break;
            case NoService:
                strResult = getString(R.string.online_status_no_service);
                break;
            case ServiceIsBlocked:
                strResult = getString(R.string.online_status_service_is_blocked);
                break;
            default:
                strResult = null;
                break;
        }

        return strResult;
    }

    /**
     * A direction is shown only while the vehicle moves (speed non-zero). Course 90 gives 90 / 22
     * = 4, which is direction_east. An index beyond the table gives null, and the row is hidden.
     */
    public String getCourseDescription() {
        String s = null;
        Integer course = mVehicle.course;
        if (mVehicle.speed != null && mVehicle.speed != 0 && course != null) {
            int i = course / 22;    // Compartments: 0 - 15. 360 / 16 ~= 22
            if (course < 360 && i >= mCourseResourceIds.length)
                i = mCourseResourceIds.length - 1;
            if (mCourseResourceIds.length > i) {
                s = getString(mCourseResourceIds[i]);
            }
        }
        return s;
    }

    /**
     * A speed of 42 with a known course is shown as "42 " followed by the km/h label. A null speed
     * or course hides the row.
     */
    public String getSpeed() {
        return(mVehicle.speed == null || mVehicle.course == null)
                ? null
                : mVehicle.speed.toString() + " " + getString(R.string.kmph);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tracking_intervals:
                startActivity(new Intent(this, TrackerIntervalListActivity.class));
                break;

            case R.id.rules:
                Intent intent = new Intent(this, RuleListActivity.class);
                intent.putExtra("vehicle_id", mVehicleId);
                startActivity(intent);
                break;

            case R.id.vehicle_name:
                // Editing the vehicle needs a connection. Offline, only an alert is shown.
                if (NikaApplication.getInstance().hasInternetConnection()) {
                    Intent vehicleIntent = new Intent(this, EditVehicleActivity.class);
                    vehicleIntent.putExtra("vehicle_id", mVehicleId);
                    startActivity(vehicleIntent);
                } else
                    Utils.createSimpleAlertBuilder(this, getString(R.string.message_not_connected)).show();
                break;

            case R.id.add_access:
                Intent intentAccess = new Intent(this, AddAccessActivity.class);
                intentAccess.putExtra("vehicle_id", mVehicleId);
                // Passes the first phone of every current access user so the next screen knows who
                // already has access. Entries without phones were removed in updateAccessListView,
                // so get(0) has an element.
                if (vehicleAccessUsers != null) {
                    ArrayList<String> phones = new ArrayList<>();
                    for (Friend access : vehicleAccessUsers)
                        phones.add(access.phones.get(0).getValue());
                    intentAccess.putStringArrayListExtra("phones", phones);
                }
                startActivity(intentAccess);
                break;
            case R.id.delete_access:
                showProgressDialog();
                Bundle bundle = new Bundle();
                // The delete button's tag holds the operator id. It travels to loader 11 through
                // the bundle because onCreateLoader only receives the id and the bundle.
                bundle.putInt("operatorId", (int)v.getTag());
                getSupportLoaderManager().restartLoader(11, bundle, this);
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        onShowOnMapClicked(null);
    }

    @Override
    public Loader onCreateLoader(int loaderId, final Bundle bundle) {
        BaseLoader loader = null;
        switch (loaderId) {
            case 6:
                loader = new CommandListLoader(this, mVehicle.id);
                break;
            case 7:
                showProgressDialog();
                loader = new DeleteUserLoader(this, mVehicle.id);
                break;
            case 8:
                loader = new AddressLoader(this, mCurrentUserPositionUpdater.getLocation());
                break;
            case 9:
                showLoadingBar();
                Map<String, Object> data = new HashMap<>();
                data.put("vehicle_id", mVehicleId);
                loader = new FriendsLoader(this, data, 1);
                break;
            case 11:
                showProgressDialog();
                loader = new DeleteAccessLoader(this, bundle.getInt("operatorId"), mVehicleId);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The progress dialog is hidden for every loader, including those that never showed it.
        hideProgressDialog();
        switch (loader.getId()) {
            case 6:
                handleCommandsData(data);
                break;
            case 7:
                handleDeletingUserData(data);
                break;
            case 8:
                handleAddressData(data);
                break;
            case 9:
                hideLoadingBar();
                handleGetFriendsData(data);
                break;
            case 11:
                hideProgressDialog();
                handleAccessData(data);
                break;
        }
    }

    /**
     * On success the loader returns the removed operator id. The first matching entry is dropped,
     * the list view is rebuilt and resized, and the cache is rewritten. A host lookup failure
     * marks the data for reload when the network comes back.
     */
    private void handleAccessData(Object data) {
        needUpdateData = false;
        AsyncResult<Integer> result = (AsyncResult) data;
        if (result.getData() != null) {
            if (vehicleAccessUsers == null) return;
            int operatorId = ((AsyncResult<Integer>) data).getData();
            for (int i = 0; i < vehicleAccessUsers.size(); i++)
                if (vehicleAccessUsers.get(i).getId() == operatorId) {
                    vehicleAccessUsers.remove(i);
                    VehicleFriendsAdapter vehicleFriendsAdapter = new VehicleFriendsAdapter(vehicleAccessUsers, this);
                    accessListView.setAdapter(vehicleFriendsAdapter);
                    UiUtil.setListViewHeightBasedOnChildren(accessListView);
                    updateAccessCache();
                    return;
                }
        } else
        if (result.getApiException() != null)
        {
            Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
            if(result.getApiException().getCause() instanceof UnknownHostException){
                needUpdateData = true;
                showLoadingBar();
            }
        }
    }

    /**
     * Success replaces the whole access list and its cache entry. On failure the access section is
     * hidden only if nothing is shown from the cache, and a host lookup failure schedules a retry.
     */
    private void handleGetFriendsData(Object object) {
        needUpdateData = false;
        AsyncResult<List<Friend>> result = (AsyncResult) object;
        if (result.getApiException() == null) {
            vehicleAccessUsers = result.getData();
            updateAccessListView();
            updateAccessCache();
        } else {
            if (vehicleAccessUsers == null || vehicleAccessUsers.size() == 0)
                findViewById(R.id.access_layout).setVisibility(View.GONE);
            if (result.getApiException().getCause() instanceof UnknownHostException) {
                needUpdateData = true;
                showLoadingBar();
                Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The cache row is keyed by Friend.getAccessCacheId for this vehicle. An empty list deletes
     * the row instead of storing an empty array, so onCreate starts with no cached list.
     */
    private void updateAccessCache() {
        if(vehicleAccessUsers == null || vehicleAccessUsers.size() == 0){
            String[] id = {Friend.getAccessCacheId(mVehicleId)};
            NikaApplication.getInstance().getContentResolver().delete(NikaProvider.CACHE_CONTENT_ID_URI_BASE, "_id=?", id);
        }else{
            String accesses = AppSettings.getGson().toJson(vehicleAccessUsers);
            Cache cache = new Cache(Friend.getAccessCacheId(mVehicleId), accesses);
            NikaApplication.getInstance().getContentResolver().insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE, cache.getValues());
        }
    }

    /**
     * Drops users without phones first, then shows either the list or the "empty" text. The access
     * section itself is always made visible here, undoing a hide from an earlier failed load.
     */
    private void updateAccessListView(){
        deleteFriendsWithoutPhones(vehicleAccessUsers);
        findViewById(R.id.access_layout).setVisibility(View.VISIBLE);
        if(vehicleAccessUsers != null && vehicleAccessUsers.size() > 0){
            findViewById(R.id.access_layout_lv).setVisibility(View.VISIBLE);
            findViewById(R.id.access_layout_tv).setVisibility(View.VISIBLE);
            VehicleFriendsAdapter vehicleFriendsAdapter = new VehicleFriendsAdapter(vehicleAccessUsers, VehicleActivity.this);
            accessListView.setAdapter(vehicleFriendsAdapter);
            UiUtil.setListViewHeightBasedOnChildren(accessListView);
            findViewById(R.id.empty_access_tv).setVisibility(View.GONE);
        }else
            findViewById(R.id.empty_access_tv).setVisibility(View.VISIBLE);
    }

    private void deleteFriendsWithoutPhones(List<Friend> friends){
        if(friends == null || friends.isEmpty()) return;
        // Removal goes through the iterator, which avoids a ConcurrentModificationException. The
        // caller's list is changed in place.
        Iterator<Friend> iterator = friends.iterator();
        while(iterator.hasNext()) {
            Friend friend = iterator.next();
            if (friend.phones == null || friend.phones.size() == 0) iterator.remove();
        }
    }

    /**
     * Loader 8 result: the resolved address of the user's position replaces mVehicle.address and
     * the fields are redrawn.
     */
    private void handleAddressData(Object data) {
        needUpdateData = false;
        AsyncResult<String> result = (AsyncResult) data;
        if (result.getData() != null) {
            String address = result.getData();
            mVehicle.address = address;
            initFieldsWithVehicle();
        } else {
            if (result.getApiException() != null && result.getApiException().getCause() instanceof UnknownHostException)
                needUpdateData = true;
        }
    }

    private void createUserPositionUpdater() {
        // Runs only for the account's own vehicle. Each new phone location moves the marker,
        // redraws the fields, restarts loader 8 to resolve its address and refreshes the icon.
        mCurrentUserPositionUpdater = new CurrentUserPositionUpdater(this) {
            @Override
            protected void onLocationUpdated() {
                if (mCurrentUserPositionUpdater.getLocation() == null) return;
                mVehicle.overrideLocation(getLocation());
                updateMarker(mVehicle);
                initFieldsWithVehicle();
                getSupportLoaderManager().restartLoader(8, null, VehicleActivity.this);
                iconUpdater.updateVehicle(mVehicle);
            }
        };
    }

    /**
     * The commands item is shown once loader 6 returns data. Nothing here hides it again.
     */
    private void handleCommandsData(Object data) {
        AsyncResult<Map<String, Command.Type>> result = (AsyncResult) data;
        if (result.getData() != null) {
            if (mItemCommands != null)
                mItemCommands.setVisible(true);
        }
    }

    private void handleDeletingUserData(Object data) {
        AsyncResult<Boolean> result = (AsyncResult) data;
        if (result.getData() != null) {
            // A successful deletion also removes the local row, so lists backed by the provider
            // drop the vehicle, and then the screen closes.
            boolean success = result.getData();
            if (success) {
                Toast.makeText(this, getString(R.string.message_success), Toast.LENGTH_SHORT)
                        .show();
                deleteVehicleFromDB();
                finish();
            } else
                Toast.makeText(this, "Что-то пошло не так. Обратитесь в тех. поддержку", Toast.LENGTH_SHORT).show();
        } else {
            if (result.getApiException() != null)
                Toast.makeText(this, getString(result.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    private void deleteVehicleFromDB() {
        // Delete vehicle from local db
        DatabaseHelper mHelper = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext());
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) throw new IllegalStateException("Cannot access to db");
        // The delete runs in a transaction. If setTransactionSuccessful is not reached,
        // endTransaction in the finally block rolls back. notifyChange tells observers of the
        // vehicle URI to reload.
        db.beginTransaction();
        try {
            db.delete("vehicles", String.valueOf("_id")
                    + "=" + String.valueOf(mVehicleId), null);
            db.setTransactionSuccessful();
            getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
        } finally {
            db.endTransaction();
        }
    }

    private void prepareMapFragment(){
        // Map types 3 and 4 use the Yandex web view fragment and all other values use Google Maps.
        // updateMarker, setSpecificMarkerIcon and setDefaultMarkerIcon repeat the same test to
        // pick the drawing path.
        if ((AppSettings.getMapType(this) == 3) || (AppSettings.getMapType(this) == 4)) {
            attachYandexMapFragment();
        } else {
            attachGoogleMapFragment();
        }
    }

    private void updateMarker(Vehicle vehicle) {
        // Does nothing until a map fragment is attached. A vehicle without a position hides the
        // map container entirely.
        if (mYandexMapFragment != null || mGoogleMapFragment != null) {
            if (vehicle != null && vehicle.getPosition() != null) {
                mapContainer.setVisibility(View.VISIBLE);
                if ((AppSettings.getMapType(this) == 3) || (AppSettings.getMapType(this) == 4))
                    updateYandexMarker(vehicle);
                else updateGoogleMarker(vehicle);
            } else mapContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the marker on the first call with its anchor at the icon's center, and only moves it
     * afterwards. Both paths zoom to level 15 on the vehicle. The method returns early while the
     * fragment's map is not yet available.
     */
    private synchronized void updateGoogleMarker(Vehicle vehicle){
        GoogleMap googleMap = mGoogleMapFragment.getMap();
        if (googleMap == null) return;
        if (mGoogleMarker == null) {
            MarkerOptions opts = new MarkerOptions()
                    .position(vehicle.getPosition())
                    .anchor(0.5f, 0.5f)
                    .icon(mGoogleMapFragment.getMarkerIcon(vehicle));
            mGoogleMarker = googleMap.addMarker(opts);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mGoogleMarker.getPosition(), 15));
        } else {
            mGoogleMarker.setPosition(vehicle.getPosition());
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mGoogleMarker.getPosition(), 15));
        }

        mGoogleMapFragment.showCircle(vehicle);

    }


    /**
     * Draws nothing until the web map reports ready. The marker JSON is sent to the page as a
     * one-element array, and the map is recentered at its current zoom so the user's zoom level is
     * kept.
     */
    private synchronized void updateYandexMarker(Vehicle vehicle) {
        if (mYandexMapFragment == null) return;
        if (!mYandexMapFragment.isMapReady()) return;

        JSONArray arr = new JSONArray();
        JSONObject obj = mYandexMapFragment.getVehicleMarker(vehicle);
        if (obj == null)
            mapContainer.setVisibility(View.GONE);
        else {
            arr.put(obj);
            // loadUrl is posted to the web view's thread rather than called directly.
            mYandexMapFragment.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    mYandexMapFragment.getWebView().loadUrl(mYandexMapFragment.getMapController().urlCreateMarkers(arr.toString()));
                }
            });

            // update map center
            if (mVehicle != null && mVehicle.getLocation() != null)
                mYandexMapFragment.setCenter(mVehicle.getLocation().getLatitude(), mVehicle.getLocation().getLongitude(), mYandexMapFragment.getCurrentZoom());

            mYandexMapFragment.showCircleForSelectedVehicle(mVehicle);
        }

    }

    private void attachYandexMapFragment() {
        // After a configuration change the fragment manager may still hold the fragment under its
        // tag. It is reused so the map is not built twice.
        mYandexMapFragment = (BaseYandexMapFragment) getSupportFragmentManager().findFragmentByTag("card_yandex_map_fragment");
        if (mYandexMapFragment == null)
            mYandexMapFragment = createYandexMapfragment();


        FragmentTransaction attrTransaction = getSupportFragmentManager().beginTransaction();
        attrTransaction.replace(R.id.map_container, mYandexMapFragment, "card_yandex_map_fragment");
        attrTransaction.commit();
    }

    private void attachGoogleMapFragment() {
        mGoogleMapFragment = ((BaseGoogleMapFragment) getSupportFragmentManager().findFragmentByTag("card_google_map_fragment"));
        if (mGoogleMapFragment == null)
            mGoogleMapFragment = new BaseGoogleMapFragment();

        FragmentTransaction attrTransaction = getSupportFragmentManager().beginTransaction();
        attrTransaction.replace(R.id.map_container, mGoogleMapFragment, "card_google_map_fragment");
        attrTransaction.commit();
    }

    /**
     * Google maps get a click listener that opens MapActivity, with scrolling disabled so the
     * small map stays on the vehicle. The Yandex web view gets a touch tracker that opens
     * MapActivity on a tap but not after a drag.
     */
    private void prepareMapData() {
        if((AppSettings.getMapType(this) == 0) || (AppSettings.getMapType(this) == 1) || (AppSettings.getMapType(this) == 2)){
            mGoogleMapFragment.getMap().setOnMapClickListener(this);
            mGoogleMapFragment.getMap().getUiSettings().setScrollGesturesEnabled(false);
        }
        else {
            mYandexMapFragment.getWebView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A plain tap is DOWN then UP from RELEASED, which opens the map. Any MOVE
                    // after DOWN turns the state into DRAGGING, and UP then only resets it. Move
                    // events are consumed (true) so the web view does not pan. Other actions set
                    // UNDEFINED, and a later UP from there still opens the map.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(fingerState == FINGER_RELEASED)
                                fingerState = FINGER_TOUCHED;
                            else fingerState = FINGER_UNDEFINED;
                            break;
                        case MotionEvent.ACTION_UP:
                            if(fingerState != FINGER_DRAGGING){
                                fingerState = FINGER_RELEASED;
                                showVehicleOnMap();
                            } else if (fingerState == FINGER_DRAGGING)
                                fingerState = FINGER_RELEASED;
                            else fingerState = FINGER_UNDEFINED;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // move events are consumed
                            if(fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING){
                                fingerState = FINGER_DRAGGING;
                                return true;
                            }
                            else{
                                fingerState = FINGER_UNDEFINED;
                                return true;
                            }

                        default:
                            fingerState = FINGER_UNDEFINED;
                            break;
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onFragmentCreated() {
        prepareMapData();
        updateMarker(mVehicle);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }


    @Override
    public void internetStatusChanged() {
        if (NetworkUtils.getInstance().isInternetAvailable() && needUpdateData) {
            getSupportLoaderManager().restartLoader(6, null, this);
            getSupportLoaderManager().restartLoader(9, null, this);
            if (mCurrentUserPositionUpdater != null && mCurrentUserPositionUpdater.getLocation() != null) {
                getSupportLoaderManager().restartLoader(8, null, this);
            }
        }

    }

    private BaseYandexMapFragment createYandexMapfragment(){
        // Anonymous subclass that builds the vehicle's marker JSON and draws the vehicle when the
        // page finishes loading. It is assigned to the field here as well as returned.
        mYandexMapFragment = new BaseYandexMapFragment() {
            @Override
            public JSONObject getVehicleMarker(Vehicle vehicle) {
                // Gives null when there is no location, and the caller then hides the map
                // container. A 32×32 icon with anchor (-16, -16) places the icon's center on the
                // position.
                JSONObject markerObj = null;
                if (vehicle != null && vehicle.getLocation() != null) {
                    try {

                        markerObj = new JSONObject();
                        markerObj.put("id", vehicle.id);

                        JSONObject position = new JSONObject();
                        position.put("lat", vehicle.lat);
                        position.put("lng", vehicle.lng);

                        markerObj.put("position", position);

                        markerObj.put("iconUrl", getMarkerIcon(vehicle));
                        markerObj.put("iconAnchor", position);

                        JSONObject iconAnchor = new JSONObject();
                        iconAnchor.put("x", -16);
                        iconAnchor.put("y", -16);

                        markerObj.put("iconAnchor", iconAnchor);

                        JSONObject iconSize = new JSONObject();
                        iconSize.put("width", 32);
                        iconSize.put("height", 32);


                        markerObj.put("iconSize", iconSize);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return markerObj;
            }

            @Override
            public void onMapReady(String html) {
                super.onMapReady(html);
                updateMarker(mVehicle);

                // update map center
                if (mVehicle != null && mVehicle.getLocation() != null)
                    setCenter(mVehicle.getLocation().getLatitude(), mVehicle.getLocation().getLongitude(), 15);

                mYandexMapFragment.getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        mYandexMapFragment.getWebView().loadUrl(mYandexMapFragment.getMapController().urlSetTrafficButton(false));
                    }
                });
            }
        };
        return mYandexMapFragment;
    }

    @Override
    public void setSpecificMarkerIcon(final Vehicle vehicle, final Bitmap bitmap) {
        if (mYandexMapFragment != null || mGoogleMapFragment != null) {
            if ((mMapType == 3) || (mMapType == 4)) {
                JSONArray arr = new JSONArray();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", vehicle.id);
                    obj.put("iconUrl", MapUtils.getCircleBitmapAsBase64(this, bitmap));
                    arr.put(obj);
                    mYandexMapFragment.loadUrlToWebViewAsync(mYandexMapFragment.getMapController().urlCreateMarkers(arr.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                if(mGoogleMarker != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGoogleMarker.setIcon(MapUtils.getCircleBitmapAsBitmapDescriptor(VehicleActivity.this, bitmap));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setDefaultMarkerIcon(final Vehicle vehicle) {
        if (mYandexMapFragment != null || mGoogleMapFragment != null) {
            if ((mMapType == 3) || (mMapType == 4)) {
                JSONArray arr = new JSONArray();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", vehicle.id);
                    String iconInBase64 = mYandexMapFragment.getMarkerIcon(vehicle);
                    obj.put("iconUrl", iconInBase64);
                    arr.put(obj);
                    mYandexMapFragment.loadUrlToWebViewAsync(mYandexMapFragment.getMapController().urlCreateMarkers(arr.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                if(mGoogleMarker != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGoogleMarker.setIcon(mGoogleMapFragment.getMarkerIcon(vehicle));
                        }
                    });
                }
            }
        }
    }


    private void createVehicleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vehicle_id_updated");

        // Reacts only to "vehicle_id_updated" broadcasts whose int extra of the same name matches
        // this screen's vehicle. Broadcasts without extras are ignored.
        vehicleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("vehicle_id_updated")) {
                    Bundle extras = intent.getExtras();
                    if (extras == null) return;

                    int vehicleId = extras.getInt("vehicle_id_updated", -1);
                    if (vehicleId != mVehicleId) return;
                    updateVehicle();
                }

            }
        };
        registerReceiver(vehicleReceiver, intentFilter);
    }

    /**
     * Sensors are copied out of the vehicle's map, sorted by Sensor's natural order and shown in a
     * fresh adapter. Without sensors the section is hidden.
     */
    private void updateSensorView() {
        if(mVehicle.getSensors() == null || mVehicle.getSensors().size() == 0)
            findViewById(R.id.sensors_layout).setVisibility(View.GONE);
        else{
            findViewById(R.id.sensors_layout).setVisibility(View.VISIBLE);
            List<Sensor> list = new ArrayList<>(mVehicle.getSensors().values());
            Collections.sort(list);
            SensorAdapter adapter = new SensorAdapter(this, list);
            sensorsListView.setAdapter(adapter);
            UiUtil.setListViewHeightBasedOnChildren(sensorsListView);
        }

    }

    private void checkOnReadNotification(Intent intent) {

        // When the screen is opened from a notification, the "_id" extra identifies it: it is
        // marked read, saved, and the read status is reported through NotificationManager.
        if(intent.hasExtra("_id")){
                int notificationId = intent.getIntExtra("_id", -1);
                Notification n = Notification.getNotificationById(notificationId);
                n.setRead(true);
                Notification.writeNotificationToDb(n);
                NotificationManager.getInstance().updateMessagesStatus("Read");
        }
    }

    /**
     * Looks up the views that later code reuses and wires the static rows. The rules row is hidden
     * when the application reports that build variant, and the tracking schedule row appears only
     * for the account's own vehicle.
     */
    private void prepareViews() {
        toolbarProgressBar = findViewById(R.id.toolbar_progress_bar);
        mapContainer = (FrameLayout) findViewById(R.id.map_container);

        findViewById(R.id.add_access).setOnClickListener(this);

        accessListView = (ListView) findViewById(R.id.access_layout_lv);

        sensorsListView = (ListView) findViewById(R.id.sensors_layout_lv);

        RelativeLayout rlRules = (RelativeLayout) findViewById(R.id.rules);
        TextView tv = (TextView) rlRules.findViewById(R.id.first_text_view);
        tv.setText(getString(R.string.rules_and_notifications));
        rlRules.findViewById(R.id.second_text_view).setVisibility(View.GONE);
        rlRules.setOnClickListener(this);
        if(NikaApplication.getInstance().isMtsVersion()) {
            rlRules.setVisibility(View.GONE);
            findViewById(R.id.title_rules).setVisibility(View.GONE);
        }

        if (mVehicleId == Account.getVehicleId()) {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.tracking_intervals);
            rl.setVisibility(View.VISIBLE);
            rl.setOnClickListener(this);
            ((TextView) rl.findViewById(R.id.first_text_view)).setText(R.string.tracking_timetable);
            rl.findViewById(R.id.second_text_view).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every labelled row from mVehicle. It runs after each refresh and each location
     * change, and it also reattaches the click listeners.
     */
    private void initFieldsWithVehicle() {
        mAddressView = (ViewGroup) findViewById(R.id.position_address);
        // The address row is shown or hidden explicitly.
        if(mVehicle.address != null && !mVehicle.address.isEmpty()){
            mAddressView = setValue(R.id.position_address, getString(R.string.position), mVehicle.address);
            mAddressView.setVisibility(View.VISIBLE);
        }else
            mAddressView.setVisibility(View.GONE);
        setValue(R.id.online_status, getString(R.string.online_status), getOnlineStatusDescription());

        findViewById(R.id.vehicle_name).findViewById(R.id.second_text_view).setVisibility(View.GONE);
        TextView tv = (TextView) ((findViewById(R.id.vehicle_name).findViewById(R.id.first_text_view)));
        tv.setText(mVehicle.getName(getString(R.string.noname)));
        findViewById(R.id.vehicle_name).setOnClickListener(this);

        setValue(R.id.vehicle_public_number, getString(R.string.public_number), mVehicle.getPublicNumber(null));
        setValue(R.id.vehicle_brand, getString(R.string.vehicle_brand), mVehicle.getBrand(null));

        // The connection date is shown only when it differs from the position date at minute
        // precision. At 12:00:10 and 12:00:50 both values divide to the same minute, so the row is
        // hidden.
        if (mVehicle.date != null && (mVehicle.posDate == null || (mVehicle.posDate.getTime() / (1000L * 60) != mVehicle.date.getTime() / (1000L * 60)))) {
            setValue(R.id.data_date, getString(R.string.connect_date), mVehicle.date);
        } else setValue(R.id.data_date, null, (Date) null);
        setValue(R.id.position_date, getString(R.string.position_date), mVehicle.posDate);

        mAddressView.setClickable(true);
        mAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double lat = mVehicle.lat;
                double lng = mVehicle.lng;
                // Opens the vehicle's coordinates as a geo: URI at zoom 14 through a chooser, so
                // the user can pick any map app.
                Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng + "?z=14");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                Intent chooser = Intent.createChooser(mapIntent, getString(R.string.choose_application));
                startActivity(chooser);
            }
        });

        setValue(R.id.position_speed, getString(R.string.position_speed), getSpeed());

        setValue(R.id.position_course, getString(R.string.position_direction), getCourseDescription());
    }

}
