/*
 * Runs a step-by-step wizard for adding a new tracker. It loads the tracker types through a
 * loader, then swaps child step fragments into one container. Each step calls back through the
 * listener methods to store its input and choose the next step. Every step switch is posted to a
 * Handler keyed by the step constants, so it runs on a later main-loop turn. Wizard progress is
 * saved and restored across recreation. Between onStart and onStop the fragment observes the
 * shared presenter and uses command results and reloaded vehicles to decide when setup has
 * finished and the vehicle screen should open.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker.ImeiFragment;
import ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker.PasswordNewVehicleFragment;
import ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker.PhoneFragment;
import ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker.ServiceInfoFragment;
import ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker.StatusFragment;
import ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker.TrackerTypeFragment;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.TrackerTypeLoader;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

/**
 * Acts as the callback target for every step fragment, as loader callbacks for the tracker-type
 * load, and as an Observer of GeneralPresenter.
 */
public class MtsNewVehicleFragment extends BaseUtilFragment
                                    implements Observer, LoaderManager.LoaderCallbacks,
                                               I_MtsNewTrackerListener {

    /**
     * Step codes used as Message.what values for the handler below. Only their distinctness
     * matters: the service info step is 0 while the phone (root) step is 1.
     */
    public static final int ROOT_FRAGMENT = 1;
    public static final int SERVICE_INFO_FRAGMENT = 0;
    public static final int TRACKER_TYPE_FRAGMENT = 2;
    public static final int IMEI_FRAGMENT = 3;
    public static final int PASSWORD_FRAGMENT = 4;
    public static final int STATUS_FRAGMENT = 5;

    /**
     * Bundle keys for saved wizard state. The tracker-type list is saved under its own literal key
     * instead.
     */
    public static final String SELECTED_TRACKER = "mSelectedTracker";
    public static final String IMEI = "mImei";
    public static final String PASSWORD = "mPassword";
    public static final String VEHICLE_ID = "vehicleId";
    public static final String COMMAND_RUNNING = "commandRunning";
    /**
     * Codename used both when sending the setup command to the server and when looking up a
     * vehicle's last command of that kind.
     */
    public static final String SETUP = "Setup";

    private Activity activity;
    private Context context;

    private FrameLayout mContainer;

    private I_CallAppFragments appFragmentChange;
    private I_CreateLoaders iCreateLoaders;
    /**
     * Filled by the phone step through setVehicleId and used for every later database lookup and
     * server command.
     */
    private int mVehicleId;
    /**
     * Null until the loader delivers the list or it is restored from saved state; onResume uses
     * null to decide whether to load.
     */
    private ArrayList<TrackerType> mTrackerTypes;
    private TrackerType mSelectedTracker;
    private String mPhone;
    private String mImei;
    private String mPassword;
    private TextView exceptionInfo;
    /**
     * Points at the most recently shown status step, or null before one is shown. It is not
     * restored from saved state, so after recreation the status views are not updated until the
     * step is shown again.
     */
    private StatusFragment mStatusFragment;
    /**
     * True from runSetup until the Setup command reaches "Completed" or stopSetup runs. It is
     * saved and restored so handleVehicleLoaded can keep checking after the user returns.
     */
    private boolean commandRunning = false;
    /**
     * Toolbar title, read from resources when the fragment attaches.
     */
    private String NAME_OF_FRAGMENT = "";

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * On API 23 and newer the Context overload already ran the setup, so the guard keeps it from
     * running twice.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Older platforms do not call onAttach(Context)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * The host activity must implement both I_CallAppFragments and I_CreateLoaders; otherwise the
     * casts throw ClassCastException while attaching.
     */
    protected void onAttachToContext(Context context) {
        Activity act = (Activity) context;

        activity = act;

        appFragmentChange = (I_CallAppFragments) act;
        iCreateLoaders = (I_CreateLoaders) act;

        NAME_OF_FRAGMENT = context.getResources().getString(R.string.add_tracker);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is later used for the loader, content-resolver lookups, database
        // writes and toasts.
        context = getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.mts_fragment_new_vehicle, container,
                false);

        setHasOptionsMenu(true);

        exceptionInfo = (TextView) view.findViewById(R.id.new_vehicle_exception_message);

        mContainer = (FrameLayout) view.findViewById(R.id.new_vehicle_container);

        setHasOptionsMenu(true);

        // The shared toolbar's back button returns to the map instead of popping the wizard's back
        // stack.
        ToolbarButtonSettings.getInstance().setToolbarMtsNewVehicleFragment();
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(NAME_OF_FRAGMENT);
        ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appFragmentChange.callOpenMapFragment(null);
            }
        });
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Observing only while started means presenter notifications arriving after onStop are not
        // seen. The check right after catches a Setup command that finished while the user was
        // away.
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);

        handleVehicleLoaded();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If it is first time, load tracker types, else use already loaded
        if (mTrackerTypes == null) getLoaderManager().restartLoader(UiUtil.LOADER_ID_TRACKER_TYPES, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // If list is not empty, save it
        if (mTrackerTypes != null && !mTrackerTypes.isEmpty())
            outState.putParcelableArrayList("p_tracker_types", mTrackerTypes);

        if (mSelectedTracker != null)
            outState.putParcelable(SELECTED_TRACKER, mSelectedTracker);

        if (mImei != null)
            outState.putString(IMEI, mImei);

        if (mPassword != null)
            outState.putString(PASSWORD, mPassword);

        // The vehicle id and running flag are always written, so restoring them never falls back
        // to Bundle defaults.
        outState.putInt(VEHICLE_ID, mVehicleId);
        outState.putBoolean(COMMAND_RUNNING, commandRunning);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs before onStart and onResume, so the restored flag, id and list are in place
        // for handleVehicleLoaded and the loader null check.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("p_tracker_types"))
                mTrackerTypes = savedInstanceState.getParcelableArrayList("p_tracker_types");

            if (savedInstanceState.containsKey(SELECTED_TRACKER))
                mSelectedTracker = savedInstanceState.getParcelable(SELECTED_TRACKER);

            if (savedInstanceState.containsKey(IMEI))
                mImei = savedInstanceState.getString(IMEI);

            if (savedInstanceState.containsKey(PASSWORD))
                mPassword = savedInstanceState.getString(PASSWORD);

            mVehicleId = savedInstanceState.getInt(VEHICLE_ID);
            commandRunning = savedInstanceState.getBoolean(COMMAND_RUNNING);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_tracker_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the map action is handled, but true is returned for every item, so no other handler
        // sees any menu selection.
        switch (menuItem.getItemId()){
            case R.id.action_to_map:
                appFragmentChange.callOpenMapFragment(null);
        }

        return true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only the tracker-type loader is known; any other id yields null.
        switch (id) {
            case UiUtil.LOADER_ID_TRACKER_TYPES:
                return new TrackerTypeLoader(context);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader result is routed by loader id; results from other ids are ignored.
        switch (loader.getId()) {
            case UiUtil.LOADER_ID_TRACKER_TYPES:
                handleTrackerTypesData(data); break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    @Override
    public int getVehicleId() {
        return mVehicleId;
    }

    /**
     * The phone step calls this once the vehicle exists, and the wizard then advances to
     * tracker-type selection.
     */
    @Override
    public void setVehicleId(int mVehicleId) {
        this.mVehicleId = mVehicleId;

        // Show next fragment
        handler.sendEmptyMessage(TRACKER_TYPE_FRAGMENT);
    }

    @Override
    public TrackerType getTrackerType() {
        return mSelectedTracker;
    }

    /**
     * Linear search by exact name; the first match wins. If no name matches, mSelectedTracker
     * keeps its earlier value and routing uses that. Example: a type that requires a device id and
     * supports a password goes IMEI, then password (from setImei), then status. A type needing
     * neither goes straight to status.
     */
    @Override
    public void setTrackerType(String name) {
        // Find selected tracker by its name
        for (TrackerType type : mTrackerTypes) {
            if (type.getName().equals(name)) { mSelectedTracker = type; break; }
        }

        // If selected tracker requires imei, show imei fragment, else check if tracker
        // requires password. If so - show, show status view otherwise.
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
        mPhone = phone;
    }

    @Override
    public String getImei() {
        return mImei;
    }

    /**
     * Second branch point of the wizard: after the IMEI, the password step appears only for
     * trackers that support one.
     */
    @Override
    public void setImei(String imei) {
        mImei = imei;

        // If selected tracker requires password, show password fragment, if not - show status
        if (mSelectedTracker.isSupportsPassword()) {
            handler.sendEmptyMessage(PASSWORD_FRAGMENT);
        } else {
            handler.sendEmptyMessage(STATUS_FRAGMENT);
        }
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    /**
     * The password step is always followed by the status step.
     */
    @Override
    public void setPassword(String password) {
        mPassword = password;
        // Show next fragment
        handler.sendEmptyMessage(STATUS_FRAGMENT);
    }

    @Override
    public ArrayList<TrackerType> getTrackerTypes() {
        return mTrackerTypes;
    }

    /**
     * The command is sent through the host activity, and the flag is raised so later vehicle
     * updates are checked for its outcome.
     */
    @Override
    public void runSetup() {
        iCreateLoaders.sendCommandToServer(mVehicleId, SETUP);
        commandRunning = true;

        // Show to user a progress and message that command is running
        if (mStatusFragment != null) mStatusFragment.prepareViewsWhenRunning();
    }

    /**
     * Cancels setup by deleting the vehicle's last Setup command through the API. The running flag
     * is cleared even when no command is found, and the status views are switched back only when a
     * command was found.
     */
    @Override
    public void stopSetup() {
        // Received vehicle object; null while the new tracker is not stored yet
        Vehicle vehicle = Vehicle.get(context.getContentResolver(), mVehicleId);
        // Get the last running command
        Command command = vehicle != null ? vehicle.getCustomCommand(context, SETUP) : null;

        if (command != null) {
            // Call API to delete the command
            iCreateLoaders.apiServiceDeleteCommand(command);
            mStatusFragment.prepareViewsWhenStoped();
        }

        commandRunning = false;
    }

    @Override
    public void setActionBarTitle(String title) {
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(title);
    }

    /**
     * The data is expected to be an AsyncResult. A non-null payload is taken as the type list.
     * Otherwise, an API error is shown. If both are null, nothing changes on screen.
     */
    private void handleTrackerTypesData(Object data) {
        AsyncResult result = (AsyncResult) data;

        if (result.getData() != null) {
            mTrackerTypes = (ArrayList<TrackerType>) result.getData();

            // Show the root fragment
            handler.sendEmptyMessage(ROOT_FRAGMENT);
            exceptionInfo.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        } else if (result.getApiException() != null) {
            showResponseData(result.getApiException().getMessageResourceId());
        }
    }

    /**
     * Replaces the activity's main container with VehicleFragment, passing the vehicle id under
     * "vehicle_id". This transaction does not use the back stack.
     */
    private void startVehicleActivity() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        VehicleFragment vFragment = new VehicleFragment();
        // Pack the vehicle id into bundle instance and pass it into new vehicle fragment
        Bundle extras = new Bundle();
        extras.putInt("vehicle_id", mVehicleId);
        vFragment.setArguments(extras);
        ft.replace(R.id.main_fragment_container, vFragment).commit();
    }

    /**
     * Acts only while a setup command is marked running. Statuses other than "Completed" leave the
     * flag set, so a later call checks again.
     */
    private void handleVehicleLoaded() {
        // A command might still be running when the user left the fragment and came back.
        // So, we check the vehicle's Setup command to discover its current state.
        if (commandRunning) {
            Vehicle vehicle = Vehicle.get(context.getContentResolver(), mVehicleId);

            if (vehicle == null) {
                Log.e(Utils.getMethodName(), "Vehicle with id " + mVehicleId + " does not exist");
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                // Back to the previous fragment
                onBackPress();
                return;
            }

            // Get last command with codename "Setup"
            Command command = vehicle.getCustomCommand(context, SETUP);

            // Once the status is "Completed", the flag is cleared before the result is examined,
            // so each outcome is handled only once.
            if (command != null && command.getStatus().equals("Completed")) {
                commandRunning = false;

                // Success opens the vehicle screen, which replaces this fragment.
                if (command.isResultCompleted()) {
                    Toast.makeText(context, R.string.message_success, Toast.LENGTH_SHORT).show();
                    startVehicleActivity();
                } else if (command.isResultCancelled()) {
                    // Command was cancelled so, we just turn visibility of the views
                    if (mStatusFragment != null) mStatusFragment.prepareViewsWhenStoped();
                } else {
                    // Command was failed so, we just show user exception from command
                    if (mStatusFragment != null) {
                        mStatusFragment.prepareViewsWhenStoped();
                        mStatusFragment.showException(command.resultText);
                    }
                }
            }
        }
    }

    /**
     * Hide container and show message from the response, or show service info
     * if billing services are insufficient
     * @param responseXX - message resource id getting from response
     */
    private void showResponseData(int responseXX) {
        if (responseXX != R.string.message_tracker_insufficient_billing_services) {
            exceptionInfo.setVisibility(View.VISIBLE);
            exceptionInfo.setText(getString(responseXX));
            mContainer.setVisibility(View.GONE);
        } else {
            handler.sendEmptyMessage(SERVICE_INFO_FRAGMENT);
        }
    }

    /**
     * Step switches are handled here instead of directly, so they run after the current callback
     * returns. Message codes outside the six step constants are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ROOT_FRAGMENT:
                    showRootFragment(); break;
                case SERVICE_INFO_FRAGMENT:
                    showServiceInfoFragment();
                    break;
                case PASSWORD_FRAGMENT:
                    showPasswordFragment(); break;
                case STATUS_FRAGMENT:
                    showStatusFragment(); break;
                case TRACKER_TYPE_FRAGMENT:
                    showTrackerTypesFragment();
                    break;
                case IMEI_FRAGMENT:
                    showImeiFragment(); break;
            }
        }
    };

    /**
     * Create and start the phone fragment
     */
    private void showRootFragment() {
        FragmentTransaction ft;
        PhoneFragment fragment = new PhoneFragment();
        fragment.setCallbackFragment(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ft = getChildFragmentManager().beginTransaction();
        } else {
            ft = getFragmentManager().beginTransaction();
        }

        ft.replace(R.id.new_vehicle_container, fragment, "new_tracker_fragment");
        ft.commit();
    }

    /**
     * Create and start the service info fragment
     */
    private void showServiceInfoFragment() {
        FragmentTransaction ft;
        ServiceInfoFragment fragment = new ServiceInfoFragment();
        fragment.setCallbackFragment(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ft = getChildFragmentManager().beginTransaction();
        } else {
            ft = getFragmentManager().beginTransaction();
        }

        ft.replace(R.id.new_vehicle_container, fragment, "service_info_fragment");
        ft.commit();
    }

    /**
     * Create and start the password fragment, used if the tracker supports password
     */
    private void showPasswordFragment() {
        FragmentTransaction ft;
        PasswordNewVehicleFragment fragment = new PasswordNewVehicleFragment();
        fragment.setCallbackFragment(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ft = getChildFragmentManager().beginTransaction();
        } else {
            ft = getFragmentManager().beginTransaction();
        }

        ft.replace(R.id.new_vehicle_container, fragment, "new_tracker_password_fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Create and start the tracker setup status fragment
     */
    private void showStatusFragment() {
        FragmentTransaction ft;
        mStatusFragment = new StatusFragment();
        mStatusFragment.setCallbackFragment(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ft = getChildFragmentManager().beginTransaction();
        } else {
            ft = getFragmentManager().beginTransaction();
        }

        ft.replace(R.id.new_vehicle_container, mStatusFragment, "new_tracker_status_fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Create and start the tracker type selection fragment
     */
    private void showTrackerTypesFragment() {
        FragmentTransaction ft;
        TrackerTypeFragment fragment = new TrackerTypeFragment();
        fragment.setCallbackFragment(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ft = getChildFragmentManager().beginTransaction();
        } else {
            ft = getFragmentManager().beginTransaction();
        }

        ft.replace(R.id.new_vehicle_container, fragment, "new_attribute_r_button_fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Create and start the IMEI fragment, used if the tracker requires device id
     */
    private void showImeiFragment() {
        FragmentTransaction ft;
        ImeiFragment fragment = new ImeiFragment();
        fragment.setCallbackFragment(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ft = getChildFragmentManager().beginTransaction();
        } else {
            ft = getFragmentManager().beginTransaction();
        }

        ft.replace(R.id.new_vehicle_container, fragment, "new_tracker_imei_fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Do things on back click.
     */
    public void onBackPress() {
        getActivity().onBackPressed();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof GeneralPresenter) {
            // Reloaded vehicles carry the Setup command's new state, as in the vehicles poll; it is
            // checked on a later main-loop turn, outside the loader callback that reports them.
            if (data instanceof Vehicle) handler.post(new Runnable() {
                @Override public void run() { handleVehicleLoaded(); }
            });
            // Apart from that, only string notifications are handled.
            if (!(data instanceof String)) return;

            if (((String) data).equals("command_list_results_command_on_commands_post")) {
                Command receivedCommand = GeneralPresenter
                                                .getInstanceGeneralPresenter()
                                                .getResultApiServiceOnCommandPost();

                // A notification without a stored result is ignored.
                if (receivedCommand == null) return;

                Command command = receivedCommand;

                // Write command to the database, the Vehicle object reads its commands from there
                command.writeCommandToDB(context);

                // Received vehicle object
                Vehicle vehicle = Vehicle.get(context.getContentResolver(), mVehicleId);

                if (vehicle == null) {
                    Log.e(Utils.getMethodName(), "Vehicle with id " + mVehicleId + " does not exist");
                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    // Back to the previous fragment
                    onBackPress();
                    return;
                }

                // If command is completed or not supported, open the vehicle fragment
                if (command.isResultNotSupported() || command.isResultCompleted()) {
                    Toast.makeText(context, R.string.message_success, Toast.LENGTH_SHORT).show();

                    startVehicleActivity();
                }
            }
        }
    }


}
