/*
 * Runs a step-by-step screen that attaches a tracker to a vehicle: phone, tracker type, IMEI, SMS
 * sender, password and finally a status screen that starts and watches a "Setup" command. The
 * activity holds all the step data, and the step fragments read and write it through the
 * NewTrackerListener callbacks. Most setters also advance the step by posting a code to the
 * handler, which swaps the fragment in one container. A loader fetches the tracker type list. An
 * ApiServiceConnection, bound in onResume and dropped in onPause, posts the command and keeps
 * reloading vehicles, so each load can check whether the command has finished.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.DialogInterface;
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
import ru.pelrano.NikaMonitoring.ui.fragments.NewTrackerListener;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.ui.fragments.newtracker.ImeiFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.newtracker.PasswordFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.newtracker.PhoneFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.newtracker.ServiceInfoFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.newtracker.SmsSenderFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.newtracker.StatusFragment;
import ru.pelrano.NikaMonitoring.ui.fragments.newtracker.TrackerTypeFragment;
import ru.pelrano.NikaMonitoring.util.Account;
import ru.pelrano.NikaMonitoring.util.Utils;

public class NewVehicleActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, NewTrackerListener {

    /**
     * Bundle key for mVehicleId in the saved state; the codes that follow are handler "what"
     * values, each of which selects one fragment in handleMessage.
     */
    public static final String VEHICLE_ID = "vehicleId";
    public static final int SERVICE_INFO_FRAGMENT = 0;
    public static final int ROOT_FRAGMENT = 1;
    public static final int TRACKER_TYPE_FRAGMENT = 2;
    public static final int IMEI_FRAGMENT = 3;
    public static final int PASSWORD_FRAGMENT = 4;
    public static final int STATUS_FRAGMENT = 5;
    public static final int SMS_SENDER_FRAGMENT = 6;

    /**
     * Keys under which onSaveInstanceState stores the step data; a key is written only when its
     * field is non-null.
     */
    public static final String SELECTED_TRACKER = "mSelectedTracker";
    public static final String CONFIRMED_PHONE = "mConfirmedPhone";
    public static final String CONFIRMED_TRACKER_TYPE = "mConfirmedTracker";
    public static final String CONFIRMED_IMEI = "mConfirmedImei";
    public static final String PASSWORD = "mPassword";
    public static final String IMEI = "mImei";

    /**
     * Name of the custom command that runSetup posts and that stopSetup and handleVehicleLoaded
     * look up with getCustomCommand.
     */
    public static final String SETUP = "Setup";
    public static final String COMMAND_RUNNING = "commandRunning";

    /**
     * Loader id within this activity's LoaderManager; it is a separate namespace from the handler
     * codes, so sharing the value 3 with IMEI_FRAGMENT does not clash.
     */
    private static final int TRACKER_TYPES_LOADER = 3;
    private static final String TRACKER_TYPES = "p_tracker_types";

    /**
     * Fragment tags; each show method looks its fragment up by tag first, so an instance the
     * FragmentManager already holds is reused instead of a new one being built.
     */
    private static final String NEW_TRACKER_FRAGMENT = "new_tracker_fragment";
    private static final String SMS_SENDER_FRAGMENT_TAG = "sms_sender_fragment";
    private static final String SERVICE_INFO_FRAGMENT_TAG = "service_info_fragment";
    private static final String NEW_ATTRIBUTE_CHANGE_BUTTON_FRAGMENT = "new_attribute_r_button_fragment";
    private static final String NEW_TRACKER_IMEI_FRAGMENT = "new_tracker_imei_fragment";
    private static final String NEW_TRACKER_PASSWORD_FRAGMENT = "new_tracker_password_fragment";
    private static final String NEW_TRACKER_STATUS_FRAGMENT = "new_tracker_status_fragment";

    /**
     * Set by runSetup and cleared by stopSetup or by a finished command; while it is true, each
     * vehicles load checks the Setup command. It is saved across recreation.
     */
    private boolean commandRunning = false;

    /**
     * Filled by setVehicleId during the phone step and stays 0 until then; every later command and
     * lookup uses it.
     */
    private int mVehicleId;
    private TextView exceptionInfo;
    private FrameLayout mContainer;
    private String mPhone;
    /**
     * Null means not loaded yet, and onResume then restarts the loader.
     */
    private ArrayList<TrackerType> mTrackerTypes;
    private String mImei;
    private String mPassword;
    private TrackerType mSelectedTracker;
    private String mConfirmedPhone;
    private String mConfirmedTrackerType;
    private String mConfirmedImei;
    /**
     * Created lazily by getApiServiceConnection and set to null in onPause, so each resume gets a
     * new bound connection.
     */
    private ApiServiceConnection mApiServiceConnection;
    /**
     * Set only by showStatusFragment, so it can be null after recreation until the status step is
     * shown again; callers check for null.
     */
    private StatusFragment mStatusFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a full sign-in the activity hands off to SignUpActivity and finishes before any
        // view is set, so exceptionInfo and mContainer stay null.
        if (!Account.isFullSignIn()) {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();
        } else {
            setContentView(R.layout.a_new_vehicle);
            actionBarWithBackButton(true);
            exceptionInfo = (TextView) findViewById(R.id.new_vehicle_exception_message);
            mContainer = (FrameLayout) findViewById(R.id.new_vehicle_container);
            // Runs on every creation, recreation included; a PhoneFragment restored under its tag
            // is reused.
            showRootFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens on each resume; getApiServiceConnection builds a new connection because
        // onPause cleared the old one.
        getApiServiceConnection().bindService();
        // onRestoreInstanceState runs before onResume, so a restored list skips this reload.
        if (mTrackerTypes == null) {
            getSupportLoaderManager().restartLoader(TRACKER_TYPES_LOADER, null, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds and forgets the connection so no stale instance is reused after the next resume.
        if (mApiServiceConnection != null) {
            getApiServiceConnection().unbindService();
            mApiServiceConnection = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // An empty list is not saved, so after recreation mTrackerTypes is null again and onResume
        // reloads it.
        if (mTrackerTypes != null && !mTrackerTypes.isEmpty()) {
            savedInstanceState.putParcelableArrayList(TRACKER_TYPES, mTrackerTypes);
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
        if (mConfirmedPhone != null) {
            savedInstanceState.putString(CONFIRMED_PHONE, mConfirmedPhone);
        }
        if (mConfirmedTrackerType != null) {
            savedInstanceState.putString(CONFIRMED_TRACKER_TYPE, mConfirmedTrackerType);
        }
        if (mConfirmedImei != null) {
            savedInstanceState.putString(CONFIRMED_IMEI, mConfirmedImei);
        }
        // The vehicle id and the running flag are always saved, unlike the nullable fields above.
        savedInstanceState.putInt(VEHICLE_ID, mVehicleId);
        savedInstanceState.putBoolean(COMMAND_RUNNING, commandRunning);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each value is read only if its key exists; missing keys leave the field at its default,
        // for example null for a step not yet reached.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TRACKER_TYPES)) {
                mTrackerTypes = savedInstanceState.getParcelableArrayList(TRACKER_TYPES);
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
            if (savedInstanceState.containsKey(CONFIRMED_PHONE)) {
                mConfirmedPhone = savedInstanceState.getString(CONFIRMED_PHONE);
            }
            if (savedInstanceState.containsKey(CONFIRMED_TRACKER_TYPE)) {
                mConfirmedTrackerType = savedInstanceState.getString(CONFIRMED_TRACKER_TYPE);
            }
            if (savedInstanceState.containsKey(CONFIRMED_IMEI)) {
                mConfirmedImei = savedInstanceState.getString(CONFIRMED_IMEI);
            }
            mVehicleId = savedInstanceState.getInt(VEHICLE_ID);
            commandRunning = savedInstanceState.getBoolean(COMMAND_RUNNING);
        }
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        // Only the tracker types loader is known; any other id yields null.
        Loader result = null;
        switch (loaderId) {
            case TRACKER_TYPES_LOADER:
                result = new TrackerTypeLoader(this);
                break;
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader id picks the handler, so the untyped data is cast only for the known loader.
        switch (loader.getId()) {
            case TRACKER_TYPES_LOADER:
                handleTrackerTypesData(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Only successful data is used. It is cast to ArrayList because getTrackerTypes and
     * onSaveInstanceState need that type. On an API error a message is shown and mTrackerTypes stays
     * null, so the next onResume restarts the loader.
     */
    private void handleTrackerTypesData(Object data) {
        AsyncResult<List<TrackerType>> result = (AsyncResult<List<TrackerType>>) data;
        // If the result has neither data nor an exception, nothing changes and the message view
        // keeps its state.
        if (result.getData() != null) {
            mTrackerTypes = (ArrayList<TrackerType>) result.getData();
            exceptionInfo.setVisibility(View.GONE);
        } else if (result.getApiException() != null) {
            exceptionInfo.setVisibility(View.VISIBLE);
            exceptionInfo.setText(getString(R.string.error));
        }
    }

    private void showRootFragment() {
        PhoneFragment newTrackerFragment = (PhoneFragment) getSupportFragmentManager().findFragmentByTag(NEW_TRACKER_FRAGMENT);
        if (newTrackerFragment == null) {
            newTrackerFragment = new PhoneFragment();
        }
        FragmentTransaction editAttrTransaction = getSupportFragmentManager().beginTransaction();
        // The root step is not added to the back stack, so pressing back on it leaves the
        // activity.
        editAttrTransaction.replace(R.id.new_vehicle_container, newTrackerFragment, NEW_TRACKER_FRAGMENT);
        editAttrTransaction.commit();
    }

    private void showSmsSenderFragment() {
        SmsSenderFragment smsSenderFragment = (SmsSenderFragment) getSupportFragmentManager().findFragmentByTag(SMS_SENDER_FRAGMENT_TAG);
        if (smsSenderFragment == null) {
            smsSenderFragment = new SmsSenderFragment();
        }
        FragmentTransaction smsSenderTransaction = getSupportFragmentManager().beginTransaction();
        smsSenderTransaction.replace(R.id.new_vehicle_container, smsSenderFragment, SMS_SENDER_FRAGMENT_TAG);
        // Added to the back stack, so back returns to the previous step; the type, IMEI, password
        // and status steps do the same.
        smsSenderTransaction.addToBackStack(null);
        smsSenderTransaction.commit();
    }

    private void showServiceInfoFragment() {
        ServiceInfoFragment serviceInfoFragment = (ServiceInfoFragment) getSupportFragmentManager().findFragmentByTag(SERVICE_INFO_FRAGMENT_TAG);
        if (serviceInfoFragment == null) {
            serviceInfoFragment = new ServiceInfoFragment();
        }
        FragmentTransaction serviceInfoTransaction = getSupportFragmentManager().beginTransaction();
        serviceInfoTransaction.replace(R.id.new_vehicle_container, serviceInfoFragment, SERVICE_INFO_FRAGMENT_TAG);
        // The service info screen replaces the current step without a back stack entry, so back
        // does not lead to the hidden step.
        serviceInfoTransaction.commit();
    }

    private void showTrackerTypesFragment() {
        TrackerTypeFragment trackerTypeFragment = (TrackerTypeFragment) getSupportFragmentManager().findFragmentByTag(NEW_ATTRIBUTE_CHANGE_BUTTON_FRAGMENT);
        if (trackerTypeFragment == null) {
            trackerTypeFragment = new TrackerTypeFragment();
        }
        FragmentTransaction trackerTypeTransaction = getSupportFragmentManager().beginTransaction();
        trackerTypeTransaction.replace(R.id.new_vehicle_container, trackerTypeFragment, NEW_ATTRIBUTE_CHANGE_BUTTON_FRAGMENT);
        trackerTypeTransaction.addToBackStack(null);
        trackerTypeTransaction.commit();
    }

    private void showImeiFragment() {
        ImeiFragment imeiFragment = (ImeiFragment) getSupportFragmentManager().findFragmentByTag(NEW_TRACKER_IMEI_FRAGMENT);
        if (imeiFragment == null) {
            imeiFragment = new ImeiFragment();
        }
        FragmentTransaction imeiFragmentTransaction = getSupportFragmentManager().beginTransaction();
        imeiFragmentTransaction.replace(R.id.new_vehicle_container, imeiFragment, NEW_TRACKER_IMEI_FRAGMENT);
        imeiFragmentTransaction.addToBackStack(null);
        imeiFragmentTransaction.commit();
    }

    private void showPasswordFragment() {
        PasswordFragment passwordFragment = (PasswordFragment) getSupportFragmentManager().findFragmentByTag(NEW_TRACKER_PASSWORD_FRAGMENT);
        if (passwordFragment == null) {
            passwordFragment = new PasswordFragment();
        }
        FragmentTransaction passwordFragmentTransaction = getSupportFragmentManager().beginTransaction();
        passwordFragmentTransaction.replace(R.id.new_vehicle_container, passwordFragment, NEW_TRACKER_PASSWORD_FRAGMENT);
        passwordFragmentTransaction.addToBackStack(null);
        passwordFragmentTransaction.commit();
    }

    private void showStatusFragment() {
        // The instance is kept in a field so runSetup, stopSetup and handleVehicleLoaded can
        // update the status views.
        mStatusFragment = (StatusFragment) getSupportFragmentManager().findFragmentByTag(NEW_TRACKER_STATUS_FRAGMENT);
        if (mStatusFragment == null) {
            mStatusFragment = new StatusFragment();
        }
        FragmentTransaction statusFragmentTransaction = getSupportFragmentManager().beginTransaction();
        statusFragmentTransaction.replace(R.id.new_vehicle_container, mStatusFragment, NEW_TRACKER_STATUS_FRAGMENT);
        statusFragmentTransaction.addToBackStack(null);
        statusFragmentTransaction.commit();
    }

    /**
     * Maps a server result message to the UI: the insufficient billing message opens the service
     * info screen through the handler. Any other message is shown in exceptionInfo and the step
     * container is hidden.
     */
    private void showResponseData(int stringResource) {

        switch (stringResource) {
            case R.string.message_tracker_insufficient_billing_services:
                handler.sendEmptyMessage(SERVICE_INFO_FRAGMENT);
                break;
            default:
                exceptionInfo.setVisibility(View.VISIBLE);
                exceptionInfo.setText(getString(stringResource));
                mContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fragment changes go through this handler, so a fragment callback returns before the
     * transaction starts; the no-argument Handler binds to the looper of the thread that builds
     * the activity. Unknown codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
                case SMS_SENDER_FRAGMENT:
                    showSmsSenderFragment();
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
        }
    };

    @Override
    public void setTrackerType(String trackerType) {
        // Linear search by name; the first match wins, and if nothing matches mSelectedTracker
        // keeps its earlier value, which is null on first use.
        for (TrackerType tracker : mTrackerTypes) {
            if (tracker.getName().equals(trackerType)) {
                mSelectedTracker = tracker;
                break;
            }
        }
        // Moves to the IMEI step whether or not a match was found.
        handler.sendEmptyMessage(IMEI_FRAGMENT);
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    @Override
    public void setPhone(String phone) {
        // Only stores the phone; the move to the next step happens in setVehicleId.
        mPhone = phone;
    }

    @Override
    public TrackerType getTrackerType() {
        return mSelectedTracker;
    }

    @Override
    public void setImei(String imei) {
        mImei = imei;
        // Stores the IMEI and moves on to the SMS sender step.
        handler.sendEmptyMessage(SMS_SENDER_FRAGMENT);
    }

    @Override
    public String getImei() {
        return mImei;
    }

    @Override
    public void setPassword(String password) {
        mPassword = password;
        // Stores the password and moves on to the status step.
        handler.sendEmptyMessage(STATUS_FRAGMENT);
    }

    @Override
    public String getConfirmedPhone() {
        return mConfirmedPhone;
    }

    @Override
    public void setConfirmedPhone(String confirmedPhone) {
        // The confirmed values record what the fragments treat as already accepted; the NotChanged
        // callbacks below use them to skip steps.
        mConfirmedPhone = confirmedPhone;
    }

    @Override
    public String getConfirmedTrackerType() {
        return mConfirmedTrackerType;
    }

    @Override
    public void setConfirmedTrackerType(String confirmedTrackerType) {
        mConfirmedTrackerType = confirmedTrackerType;
    }

    @Override
    public String getConfirmedImei() {
        return mConfirmedImei;
    }

    @Override
    public void setConfirmedImei(String confirmedImei) {
        mConfirmedImei = confirmedImei;
    }

    @Override
    public void phoneIsNotChanged() {
        // Shows the next step directly instead of posting to the handler, so the transaction is
        // committed during the fragment's own call.
        showTrackerTypesFragment();
    }

    @Override
    public void trackerTypeIsNotChanged() {
        showImeiFragment();
    }

    @Override
    public void imeiIsNotChanged() {
        showSmsSenderFragment();
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public void setVehicleId(int vehicleId) {
        mVehicleId = vehicleId;
        // Moves to the tracker type step, then starts the vehicles load cycle. The connection must
        // exist, so this must be called while the activity is resumed.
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
    public void setTrackerTypes(ArrayList<TrackerType> newTrackerTypes) {
        mTrackerTypes = newTrackerTypes;
    }

    @Override
    public void runSetup() {
        // The command is posted only if a connection exists, but the flag and views change anyway,
        // so the next vehicles load checks the Setup command.
        if (mApiServiceConnection != null) {
            mApiServiceConnection.postCommand(mVehicleId, SETUP);
        }
        commandRunning = true;
        if (mStatusFragment != null) {
            mStatusFragment.prepareViewsWhenRunning();
        }
    }

    @Override
    public void stopSetup() {
        // Looks up the Setup command stored for this vehicle. Only if one exists is it deleted and
        // the status views reset; the flag is cleared in every case.
        Vehicle vehicle = Vehicle.get(getContentResolver(), mVehicleId);
        Command command = vehicle != null ? vehicle.getCustomCommand(this, SETUP) : null;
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
    public void onTrackerInstallationCompleted() {
        // Only the positive button acts. It opens VehicleActivity if the vehicle is in the content
        // provider and then finishes, so the activity closes even when the vehicle is missing.
        CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
            @Override
            public void onClick(CustomDialog dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Vehicle vehicle = Vehicle.get(getContentResolver(), mVehicleId);
                        if (vehicle != null) {
                            Intent intent = new Intent(NewVehicleActivity.this, VehicleActivity.class);
                            intent.putExtra("vehicle_id", mVehicleId);
                            startActivity(intent);
                        }
                        finish();
                        break;
                }
            }
        };
        CustomDialog alertDialog = UiUtil.createCustomDialog(this);
        alertDialog.setPositiveButton(null, listener);
        alertDialog.setMessage(getString(R.string.tracker_is_installed_message));
        alertDialog.setTitle(getString(R.string.congratulations));
        alertDialog.show(getSupportFragmentManager(), "custom_dialog_fragment");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar home button behaves like back and pops one step off the fragment back
            // stack.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void startVehicleActivity() {
        Intent intent = new Intent(this, VehicleActivity.class);
        // Uses the same "vehicle_id" extra key as the dialog in onTrackerInstallationCompleted.
        intent.putExtra("vehicle_id", mVehicleId);
        startActivity(intent);
    }

    private void handleVehicleLoaded() {
        // Runs after each vehicles load and does nothing unless a Setup command was started.
        if (commandRunning) {
            Vehicle vehicle = Vehicle.get(getContentResolver(), mVehicleId);
            // A vehicle missing from the content provider ends the screen with an error toast.
            if (vehicle == null) {
                Log.e(Utils.getMethodName(), "Vehicle with id " + mVehicleId + " does not exist");
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Command command = vehicle.getCustomCommand(this, SETUP);
                // Only a command whose status string is "Completed" is handled; any other status,
                // or no command, waits for the next load.
                if (command != null && command.getStatus().equals("Completed")) {
                    // Cleared before acting on the result, so later loads do not handle the same
                    // command again.
                    commandRunning = false;
                    // A completed result leaves the wizard for VehicleActivity, a cancelled one
                    // resets the status views, and any other result also shows the command's
                    // resultText.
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
        // Returns the current connection, or builds one whose callbacks are bound to this
        // activity.
        if (mApiServiceConnection != null) {
            return mApiServiceConnection;
        }
        mApiServiceConnection = new ApiServiceConnection(this) {
            @Override
            public void onVehiclesLoaded(Message msg) {
                // Checks the command first, then asks for another load with 10000, so loading
                // repeats for as long as this connection is in use.
                handleVehicleLoaded();
                loadVehicles(10000);
            }

            @Override
            public void onConnectionFailed(Message msg) {
                // A failed connection shows a toast and asks for another load the same way, so it
                // keeps retrying.
                Toast.makeText(NewVehicleActivity.this, R.string.message_not_connected, Toast.LENGTH_SHORT).show();
                loadVehicles(10000);
            }

            @Override
            public void onCommandPost(Message msg, Command command) {
                // A null command is ignored. Otherwise it is stored in the database first, so that
                // Vehicle.get and getCustomCommand can later find it.
                if (command != null) {
                    command.writeCommandToDB(NewVehicleActivity.this);
                    Vehicle vehicle = Vehicle.get(getContentResolver(), mVehicleId);
                    if (vehicle == null) {
                        Log.e(Utils.getMethodName(), "Vehicle with id " + mVehicleId + " does not exist");
                        Toast.makeText(NewVehicleActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (command.isResultNotSupported() || command.isResultCompleted()) {
                        Toast.makeText(NewVehicleActivity.this, R.string.message_success, Toast.LENGTH_SHORT).show();
                        startVehicleActivity();
                        finish();
                    }
                }
            }

            @Override
            public void onCommandDeleted(Message msg, Command command) {

            }
        };
        return mApiServiceConnection;
    }
}
