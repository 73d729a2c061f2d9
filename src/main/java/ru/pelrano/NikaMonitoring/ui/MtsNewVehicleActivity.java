/*
 * Runs a multi-step wizard that attaches a tracker to a vehicle and then sends it a Setup command,
 * and hands over to SignUpActivity when the account is not fully signed in. After a loader
 * delivers the tracker types, the fragments call back through MtsNewTrackerListener to store the
 * phone, vehicle id, tracker type, IMEI and password. Each setter posts a message to the handler,
 * which swaps in the next fragment, and the chosen TrackerType's flags decide which steps appear.
 * runSetup posts the command through an ApiServiceConnection that is bound from onResume to
 * onPause. The outcome comes either at once in onCommandPost or by checking the stored command
 * each time vehicles load, and success opens VehicleActivity and finishes this one.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.pelrano.NikaMonitoring.ApiServiceConnection;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Command;
import ru.pelrano.NikaMonitoring.models.TrackerType;
import ru.pelrano.NikaMonitoring.models.Vehicle;
import ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker.ImeiFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker.PasswordFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker.PhoneFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker.ServiceInfoFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker.StatusFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.mtsnewtracker.TrackerTypeFragment;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

/**
 * Serves as the listener for every wizard fragment, so its fields are the one place the user's
 * answers are kept across steps.
 */
public class MtsNewVehicleActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, MtsNewTrackerListener {

    /**
     * Created lazily by getApiServiceConnection and set to null in onPause, so each resume binds a
     * new connection; code that uses the field directly, such as setVehicleId, relies on the
     * activity being resumed.
     */
    private ApiServiceConnection mApiServiceConnection;

    /**
     * Name of the custom command posted by runSetup and looked up on the vehicle by stopSetup and
     * handleVehicleLoaded.
     */
    public static final String SETUP = "Setup";
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String PASSWORD = "mPassword";
    public static final String IMEI = "mImei";
    public static final String SELECTED_TRACKER = "mSelectedTracker";
    public static final String COMMAND_RUNNING = "commandRunning";
    public static final String VEHICLE_ID = "vehicleId";


    private FrameLayout mContainer;

    private TrackerType mSelectedTracker;
    private StatusFragment mStatusFragment;
    private String mPhone;
    private String mImei;
    private String mPassword;
    private int mVehicleId;
    /**
     * True from runSetup until the Setup command finishes or is stopped; handleVehicleLoaded
     * inspects the command only while it is set.
     */
    private boolean commandRunning = false;

    /**
     * Null until the loader delivers; onResume loads only while it is null, so a list restored
     * from the saved state, which arrives before onResume, skips the load.
     */
    private ArrayList<TrackerType> mTrackerTypes;
    private TextView exceptionInfo;

    /**
     * Values of Message.what understood by the handler, each choosing the fragment shown next;
     * SERVICE_INFO_FRAGMENT is 0 and is handled like any other code.
     */
    public static final int ROOT_FRAGMENT = 1;
    public static final int TRACKER_TYPE_FRAGMENT = 2;
    public static final int IMEI_FRAGMENT = 3;
    public static final int PASSWORD_FRAGMENT = 4;
    public static final int STATUS_FRAGMENT = 5;
    public static final int SERVICE_INFO_FRAGMENT = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a full sign-in the activity finishes at once and never sets exceptionInfo or
        // mContainer.
        if (!Account.isFullSignIn()) {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();

        } else {
            setContentView(R.layout.mts_a_new_vehicle);

            actionBarWithBackButton(true);

            exceptionInfo = (TextView) findViewById(R.id.new_vehicle_exception_message);
            mContainer = (FrameLayout) findViewById(R.id.new_vehicle_container);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds on every resume, since onPause drops the connection.
        getApiServiceConnection().bindService();

        if (mTrackerTypes == null) {
            // Id 3 is the only id that onCreateLoader and onLoadFinished handle; restartLoader
            // drops any earlier loader with that id and starts a fresh load.
            getSupportLoaderManager().restartLoader(3, null, this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding and clearing the field means the next onResume builds a new connection with
        // fresh callbacks.
        if (mApiServiceConnection != null) {
            getApiServiceConnection().unbindService();
            mApiServiceConnection = null;
        }
    }

    /**
     * Fragment changes are posted here, not done inside the caller, so a fragment's callback
     * finishes before that fragment is replaced. The Handler is built while the activity is
     * constructed, so messages run on that thread's looper, which is normally the main thread.
     * Codes outside the switch are ignored.
     */
    private Handler handler = new Handler () {
        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
                case ROOT_FRAGMENT:
                    showRootFragment();
                    break;
                case TRACKER_TYPE_FRAGMENT:
                    showTrackerTypesFragment();
                    break;
                case IMEI_FRAGMENT:
                    showImeiFragment();
                    break;
                case PASSWORD_FRAGMENT:
                    showPasswordFragment();
                    break;
                case STATUS_FRAGMENT:
                    showStatusFragment();
                    break;
                case SERVICE_INFO_FRAGMENT:
                    showServiceInfoFragment();
                    break;
            }
        };
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only non-empty lists and non-null values are written, so on restore the containsKey
        // checks leave the missing fields as they are.
        if (mTrackerTypes != null && !mTrackerTypes.isEmpty()) {
            savedInstanceState.putParcelableArrayList("p_tracker_types", mTrackerTypes);
        }
        if (mSelectedTracker != null) {
            savedInstanceState.putParcelable(SELECTED_TRACKER, mSelectedTracker);
        }
        if (mImei != null) {
            savedInstanceState.putString(IMEI, mImei);
        }
        if (mPassword != null) {
            savedInstanceState.putString(PASSWORD, mPassword);
        }
        // The vehicle id and the running flag are always written, so an id that was never set is
        // saved and restored as 0.
        savedInstanceState.putInt(VEHICLE_ID, mVehicleId);
        savedInstanceState.putBoolean(COMMAND_RUNNING, commandRunning);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("p_tracker_types")) {
                mTrackerTypes = savedInstanceState.getParcelableArrayList("p_tracker_types");
            }
            if (savedInstanceState.containsKey(SELECTED_TRACKER)) {
                mSelectedTracker = savedInstanceState.getParcelable(SELECTED_TRACKER);
            }
            if (savedInstanceState.containsKey(IMEI)) {
                mImei = savedInstanceState.getString(IMEI);
            }
            if (savedInstanceState.containsKey(PASSWORD)) {
                mPassword = savedInstanceState.getString(PASSWORD);
            }
            mVehicleId = savedInstanceState.getInt(VEHICLE_ID);
            commandRunning = savedInstanceState.getBoolean(COMMAND_RUNNING);
        }
        // The retained status fragment outlives recreation; runSetup, stopSetup and
        // handleVehicleLoaded reach it through this field.
        mStatusFragment = (StatusFragment) getSupportFragmentManager()
                .findFragmentByTag("new_tracker_status_fragment");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The progress dialog is shown for any id, and onLoadFinished hides it for any id.
        showProgressDialog();
        android.support.v4.content.Loader loader = null;
        switch (id) {
            case 3:
                loader = new TrackerTypeLoader(this);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        hideProgressDialog();

        switch (loader.getId()) {
            case 3:
                handleTrackerTypesData(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {

    }

    private void handleTrackerTypesData(Object data) {
        // The loader's data must be an ArrayList, or the cast below fails. If neither data nor an
        // exception is present, nothing changes except that the progress dialog is hidden.
        AsyncResult<List<TrackerType>> result = (AsyncResult<List<TrackerType>>) data;

        if (result.getData() != null) {
            mTrackerTypes = (ArrayList<TrackerType>) result.getData();
            // A successful load always restarts at the phone step and brings the container back if
            // an earlier error hid it.
            handler.sendEmptyMessage(ROOT_FRAGMENT);
            exceptionInfo.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);

        } else if (result.getApiException() != null) {
            // The exception supplies a string resource id, which showResponseData uses both to
            // pick the screen and as the message text.
            showResponseData(result.getApiException().getMessageResourceId());
        }
    }

    /**
     * Reuses a fragment already registered under the tag, or makes a new one. The root and
     * service-info screens are not added to the back stack, so Back from them leaves the activity,
     * while each later step is pushed so Back returns to the step before.
     */
    private void showRootFragment () {
        PhoneFragment fragment = (PhoneFragment) getSupportFragmentManager()
                .findFragmentByTag("new_tracker_fragment");

        if (fragment == null) {
            fragment = new PhoneFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.new_vehicle_container, fragment, "new_tracker_fragment");
        fragmentTransaction.commit();
    }

    private void showServiceInfoFragment () {

        ServiceInfoFragment fragment = (ServiceInfoFragment) getSupportFragmentManager()
                .findFragmentByTag("service_info_fragment");

        if (fragment == null) {
            fragment = new ServiceInfoFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.new_vehicle_container, fragment, "service_info_fragment");
        fragmentTransaction.commit();
    }


    private void showTrackerTypesFragment() {
        TrackerTypeFragment fragment = (TrackerTypeFragment) getSupportFragmentManager()
                .findFragmentByTag("new_attribute_r_button_fragment");

        if (fragment == null) {
            fragment = new TrackerTypeFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.new_vehicle_container, fragment,
                "new_attribute_r_button_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void showImeiFragment () {
        ImeiFragment fragment = (ImeiFragment) getSupportFragmentManager()
                .findFragmentByTag("new_tracker_imei_fragment");
        if (fragment == null) {
            fragment = new ImeiFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.new_vehicle_container, fragment, "new_tracker_imei_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void showPasswordFragment () {
        PasswordFragment passwordFragment = (PasswordFragment) getSupportFragmentManager()
                .findFragmentByTag("new_tracker_password_fragment");

        if (passwordFragment == null) {
            passwordFragment = new PasswordFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.new_vehicle_container, passwordFragment, "new_tracker_password_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void showStatusFragment () {
        // Kept in a field because runSetup, stopSetup and handleVehicleLoaded update this
        // fragment's views.
        mStatusFragment = (StatusFragment) getSupportFragmentManager()
                .findFragmentByTag("new_tracker_status_fragment");

        if (mStatusFragment == null) {
             mStatusFragment = new StatusFragment();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.new_vehicle_container, mStatusFragment,
                "new_tracker_status_fragment");

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void showResponseData(int stringResource) {
        switch (stringResource) {
            // Insufficient billing services get their own screen instead of the error text.
            case R.string.message_tracker_insufficient_billing_services:
                handler.sendEmptyMessage(SERVICE_INFO_FRAGMENT);
                break;
            default:
                // Any other error hides the wizard container and shows the message in its place,
                // until tracker types load.
                exceptionInfo.setVisibility(View.VISIBLE);
                exceptionInfo.setText(getString(stringResource));
                mContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void setTrackerType(String trackerType) {
        // Picks the first type whose name equals the given string; if none matches, the previous
        // selection stays.
        for (TrackerType obj : mTrackerTypes) {
            if (obj.getName().equals(trackerType)) {
                mSelectedTracker = obj;
                break;
            }
        }
        // Steps are chosen by flags: a type that needs a device id goes to IMEI, otherwise one
        // that supports a password goes to password, otherwise straight to status. For example, a
        // type with only the password flag set skips the IMEI step.
        if (mSelectedTracker.isDeviceIdIsRequiredForSetup()) {
            handler.sendEmptyMessage(IMEI_FRAGMENT);
        } else if (mSelectedTracker.isSupportsPassword()) {
            handler.sendEmptyMessage(PASSWORD_FRAGMENT);
        } else {
            handler.sendEmptyMessage(STATUS_FRAGMENT);
        }
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    @Override
    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    @Override
    public TrackerType getTrackerType() {
        return mSelectedTracker;
    }

    @Override
    public void setImei(String imei) {
        this.mImei = imei;
        // After IMEI, the password step follows only when the selected type supports a password.
        if (mSelectedTracker.isSupportsPassword()) {
            handler.sendEmptyMessage(PASSWORD_FRAGMENT);
        } else {
            handler.sendEmptyMessage(STATUS_FRAGMENT);
        }
    }

    @Override
    public String getImei() {
        return this.mImei;
    }

    @Override
    public void setPassword(String password) {
        this.mPassword = password;
        handler.sendEmptyMessage(STATUS_FRAGMENT);
    }

    @Override
    public String getPassword() {
        return this.mPassword;
    }

    @Override
    public void setVehicleId(int vehicleId) {
        this.mVehicleId = vehicleId;
        // Choosing the vehicle moves on to the tracker type step and starts the vehicle loading,
        // which the connection's callbacks then keep requesting.
        handler.sendEmptyMessage(TRACKER_TYPE_FRAGMENT);
        mApiServiceConnection.loadVehicles();
    }

    @Override
    public int getVehicleId() {
        return mVehicleId;
    }

    @Override
    public ArrayList<TrackerType> getTrackerTypes() {
        return mTrackerTypes;
    }

    @Override
    public void runSetup() {
        if (mApiServiceConnection != null) {
            // The posted command's result arrives in onCommandPost, and if it is neither completed
            // nor unsupported, later vehicle loads decide through handleVehicleLoaded.
            mApiServiceConnection.postCommand(mVehicleId, SETUP);
        }
        // Setting the flag makes each onVehiclesLoaded check the Setup command.
        commandRunning = true;
        if (mStatusFragment != null) {
            mStatusFragment.prepareViewsWhenRunning();
        }
    }

    @Override
    public void stopSetup() {
        // Vehicle.get can return null, as handleVehicleLoaded shows, and then no command is
        // looked up.
        Vehicle vehicle = Vehicle.get(getContentResolver(), mVehicleId);
        Command command = vehicle != null ? vehicle.getCustomCommand(this, SETUP) : null;

        // The delete and the view change happen only when a Setup command is found, but the flag
        // is cleared in every case, so later vehicle loads stop checking.
        if (command != null) {
            mApiServiceConnection.deleteCommand(command);
            mStatusFragment.prepareViewsWhenStoped();
        }
        commandRunning = false;
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow acts as Back and steps back through the wizard's back
                // stack.
                this.onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void startVehicleActivity() {
        Intent vehicleInfo = new Intent(this, VehicleActivity.class);
        // VehicleActivity gets the vehicle under the extra key vehicle_id.
        vehicleInfo.putExtra("vehicle_id", mVehicleId);
        startActivity(vehicleInfo);
    }

    private void handleVehicleLoaded() {
        // Runs on every vehicle load but acts only while a Setup command is running.
        if (commandRunning) {

            Vehicle vehicle = Vehicle.get(getContentResolver(), mVehicleId);

            if (vehicle == null) {
                // A missing vehicle ends the wizard with a generic error.
                Log.e(Utils.getMethodName(), "Vehicle with id " + mVehicleId + " does not exist");
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                finish();

            } else {
                Command command = vehicle.getCustomCommand(this, SETUP);
                // Only a status of exactly Completed ends the wait; any other status, or no
                // command yet, leaves the flag set for the next load to check. The result then
                // decides what follows: completed opens the vehicle, cancelled resets the status
                // views, and anything else resets them and shows the command's result text.
                if (command != null && command.getStatus().equals("Completed")) {
                    commandRunning = false;
                    if (command.isResultCompleted()) {
                        Toast.makeText(this, R.string.message_success, Toast.LENGTH_SHORT).show();
                        startVehicleActivity();
                        finish();
                    } else if (command.isResultCancelled()) {
                        hideProgressDialog();
                        if (mStatusFragment != null) {
                            mStatusFragment.prepareViewsWhenStoped();
                        }
                    } else {
                        hideProgressDialog();
                        if (mStatusFragment != null) {
                            mStatusFragment.prepareViewsWhenStoped();
                            mStatusFragment.showException(command.resultText);
                        }
                    }
                }
            }
        }
    }

    private ApiServiceConnection getApiServiceConnection() {
        if (mApiServiceConnection != null) {
            return mApiServiceConnection;
        } else {
            // The anonymous subclass sends the service's callbacks back into this activity.
            return mApiServiceConnection = new ApiServiceConnection(this) {

                @Override
                public void onVehiclesLoaded (Message msg) {
                    // Each successful load checks the command and then asks for vehicles again
                    // with 5000, so loading keeps repeating as long as callbacks arrive.
                    handleVehicleLoaded();
                    loadVehicles(5000);
                }

                @Override
                public void onConnectionFailed (Message msg) {
                    // A failed connection shows a message and asks for the vehicles again in the
                    // same way.
                    Toast.makeText(MtsNewVehicleActivity.this, R.string.message_not_connected, Toast.LENGTH_SHORT).show();
                    loadVehicles(5000);
                }

                @Override
                public void onCommandPost(Message msg, Command command) {
                    if (command != null) {
                        // The posted command is written to the database before its result is read.
                        command.writeCommandToDB(MtsNewVehicleActivity.this);
                        Vehicle vehicle = Vehicle.get(getContentResolver(), mVehicleId);

                        if (vehicle == null) {
                            Log.e(Utils.getMethodName(), "Vehicle with id " + mVehicleId + " does not exist");

                            Toast.makeText(MtsNewVehicleActivity.this, R.string.error, Toast.LENGTH_SHORT)
                                    .show();
                            MtsNewVehicleActivity.this.finish();

                        } else {
                            // An unsupported or already completed result counts as success at
                            // once; any other result keeps the wizard open for
                            // handleVehicleLoaded.
                            if (command.isResultNotSupported() || command.isResultCompleted()) {
                                Toast.makeText(MtsNewVehicleActivity.this, R.string.message_success,
                                        Toast.LENGTH_SHORT).show();

                                startVehicleActivity();
                                MtsNewVehicleActivity.this.finish();
                            }
                        }
                    }
                }

                @Override
                public void onCommandDeleted(Message msg, Command command) {

                }
            };
        }
    }
}
