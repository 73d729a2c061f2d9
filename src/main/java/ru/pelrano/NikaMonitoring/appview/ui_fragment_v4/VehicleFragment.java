/*
 * Shows the details card for one vehicle: a map with its marker, position, speed and command
 * status, sensors, billing services, the users who have access, rules and the location-request
 * schedule. The vehicle id comes from the fragment arguments or, failing that, from the
 * presenter's selected vehicle, and the vehicle is read from the presenter's in-memory map or the
 * content provider. onStart starts the host's loaders, and their results come back through
 * update() as GeneralPresenter notifications, each routed to a handler that redraws one block.
 * onResume registers the network, icon, broadcast and presenter listeners, and onPause removes
 * each of them again.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.SensorAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.ServicesVehicleFragmentVehicleAdapter;
import ru.pelrano.NikaMonitoring.appview.adapters.VehicleFriendsAdapter;
import ru.pelrano.NikaMonitoring.appview.register.MapUtils;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui.dialogs.CustomDialog;
import ru.pelrano.NikaMonitoring.appview.ui.fragments.FragmentCreatedListener;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLP;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLPRefreshBtn;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_Vehicle_Work_Activity;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.CurrentUserPositionUpdater;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseHelper;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.provider.NikaProvider;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.controller.util.VehicleRightsCheckService;
import ru.pelrano.NikaMonitoring.model.model_db.BillingService;
import ru.pelrano.NikaMonitoring.model.model_db.Cache;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;
import ru.pelrano.NikaMonitoring.model.models.Rule;

/**
 * The host activity must implement the five callback interfaces cast in onAttachToContext;
 * otherwise attaching the fragment throws ClassCastException. The fragment itself is the click
 * listener for its rows, the presenter observer, the map-ready callback, the network observer and
 * the icon listener.
 */
public class VehicleFragment extends Fragment implements View.OnClickListener, Observer, OnMapReadyCallback, FragmentCreatedListener, NetworkUtils.InternetObserver, IconUpdater.IconListener {
    /**
     * Application context taken in onCreateView and set to null in onDestroy; it is used for
     * resources, colours, toasts and registering the broadcast receiver.
     */
    Context context;
    Activity activity;
    Bundle bundle;

    RelativeLayout rlCommandAction;
    TextView rlTextCommandActionFirst;
    TextView rlTextCommandActionSecond;

    /**
     * Root of the inflated layout; every findViewById in the fragment goes through it, so it must
     * be assigned before setUIElements and getInfoFromBundle run.
     */
    View viewVehicleFragment = null;

    //кнопки
    private ImageView btnCallVehicle = null;
    private ImageView btnDeleteVehicle = null;
    private ImageView btnRouteVehicle = null;
    private GoogleMap gMap;
    private List<Friend> vehicleAccessUsers;
    private ListView accessListView;
    private ListView sensorsListView;

    /**
     * The only marker this fragment puts on the map; updateGoogleMarker creates it the first time
     * a map and a position are both available and only moves it afterwards.
     */
    private Marker mGoogleMarker = null;

    private Vehicle mVehicle;
    private CurrentUserPositionUpdater mCurrentUserPositionUpdater;
    private BroadcastReceiver vehicleReceiver;
    private LinearLayout viewInfowindow;

    private I_CallAppFragments appFragmentChange;
    private I_CreateLoaders iCreateLoaders;
    private I_CommandVehicleMLPRefreshBtn iCommandVehicleMLPRefreshBtn;


    private I_Vehicle_Work_Activity iVehicleWorkActivity;
    private LinearLayout mainPanelForScrollView, llCommandBlock;
    private RelativeLayout rlTitleBlockVehicleFragment, rlSpeedBlock, rlCoordinateBlock, rlCaseDescription;
    private ImageView imLocationTime, imLocationPosition;
    private TextView tvCoordinateName, tvLatLng, tvDataLatLng, tvTitleType, tvTypeDeterminition, tvTitleSpeed, tvValueSpeed, tvTimeGetPosition, tvPosition, tvAddressPositionVehicle;
    private TextView tvStartCommand, tvUpdateCommand, tvStatusCommand, tvTextTitle;

    private LinearLayout llServiceLayout;
    private ListView serviceListView;
    private TextView titleServiceBlock, valueServiceBlock, dataServiceBlock;

    private TextView whereNameFirst, whereNameSecond, whereNameThird;
    private ProgressBar whereProgressBar;
    private ImageView arrowWhere;

    /**
     * -1 means no id came in the arguments, which makes getInfoFromBundle fall back to the
     * presenter's selected vehicle.
     */
    private int mVehicleId = -1;
    private ViewGroup mAddressView;
    private String mAlertMessage;
    /**
     * Code of the screen that opened this card; the back-navigation message uses it to pick map or
     * list, and it is forwarded in every bundle passed to child screens.
     */
    private int number_fragment_call_from = -1;
    private Context mContext;

    private IconUpdater iconUpdater;
    /**
     * Read in onStart; both icon callbacks act only when it is 0 or 1.
     */
    private int mMapType;

    private ImageView arrowRules;
    private ProgressBar ruleProgressBar;
    /**
     * Set to true when the address, friends or access loader fails with UnknownHostException;
     * internetStatusChanged reloads only while it is true, and each successful result handler
     * clears it.
     */
    private boolean needUpdateData = false;
    /**
     * These flags stay false until the rules or schedule result arrives; onClick ignores taps on
     * those rows until then, so an unloaded list is never opened.
     */
    private boolean rulesLoaded = false, whereRequestScheduleLoaded = false;

    private String NAME_OF_FRAGMENT = "VEHICLE_DETAILS";

    private static final int UPDATE_SENSOR_VIEW = 0;
    private ArrayList<Rule> mRules;

    /**
     * A message with what == UPDATE_SENSOR_VIEW redraws the position and sensor blocks on the
     * thread that created this handler; onDestroy removes pending messages so none arrive after
     * teardown.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_SENSOR_VIEW) {
                updateSensorView();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the thread that created the fragment, so update() can hand work over from whatever
     * thread notifies the presenter observers.
     */
    private Handler handlerVehicleFragment = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                //кнопка назад
                case UIConstantsVariables.HANDLER_DELETE_FRAGMENT_VEHICLE_TO_MAP_LIST: {
                    // Any other origin code leaves the fragment in place after a successful
                    // delete.
                    if (number_fragment_call_from == UIConstantsVariables.FRAGMENT_TYPE_FROM_CALL_VEHICLE_FRAGMENT_MAP) {
                        goToBackMap();
                    } else if (number_fragment_call_from == UIConstantsVariables.FRAGMENT_TYPE_FROM_CALL_VEHICLE_FRAGMENT_LIST_VEHICLES) {
                        goToBackListObject();
                    }
                }

                break;
                case UIConstantsVariables.HANDLER_LOADER_VEHICLES_FROM_SERVER: {
                    // Re-reads the vehicle by id from the presenter's map; a null result means the
                    // vehicle is not in the freshly loaded set, and the card keeps showing its old
                    // data.
                    Vehicle updatedVehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(mVehicleId);
                    if (updatedVehicle == null) {
                        break;
                    }
                    mVehicle = updatedVehicle;
                    updatePositionTime(mVehicle);
                    updateGoogleMarker(mVehicle);
                    initFieldsWithVehicle(viewVehicleFragment);
                    iCommandVehicleMLP.updateRefreshCircle(mVehicle);
                }
                break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the options menu of the host.
        setHasOptionsMenu(true);
    }


    // This filter is for API 23+
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // On API 23 and later the framework calls this overload, and its super call also calls the
        // Activity overload below, which is why that overload checks the SDK level.
        onAttachToContext(context);
    }

    // This filter is for API before 23
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Skipping API 23+ here prevents onAttachToContext from running twice on newer devices,
        // where the Context overload has already handled it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        this.mContext = context;
        // Casting to Activity requires that the fragment is attached to an Activity; every
        // interface reference below is that same activity object.
        this.activity = (Activity) mContext;

        iCreateLoaders = (I_CreateLoaders) activity;
        appFragmentChange = (I_CallAppFragments) activity;
        iCommandVehicleMLPRefreshBtn = (I_CommandVehicleMLPRefreshBtn) activity;
        iCommandVehicleMLP = (I_CommandVehicleMLP) activity;
        iVehicleWorkActivity = (I_Vehicle_Work_Activity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle, container, false);
        // setUIElements must run before getInfoFromBundle, because prepareViews, which
        // getInfoFromBundle calls, writes into the views that setUIElements looks up.
        context = activity.getApplicationContext();

        viewVehicleFragment = view;
        setUIElements();
        getInfoFromBundle(savedInstanceState);

        mapView = (MapView) viewVehicleFragment.findViewById(R.id.map_container);
        // The MapView needs the fragment's lifecycle forwarded to it; onCreate and onResume are
        // called here, and getMapAsync later delivers the map to onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

        return view;
    }

    private void getInfoFromBundle(Bundle savedInstanceState) {
        // The shared static is reset first, so other screens read 0 unless a vehicle is resolved
        // below.
        UIConstantsVariables.VEHICLE_ID_FOR_BASE_MAP_FRAGMENT = 0;
        bundle = this.getArguments();
        //проверка аргументов
        if (bundle != null) {
            // Missing keys default to -1, the same sentinel used for "no vehicle id".
            mVehicleId = bundle.getInt("vehicle_id", -1);
            number_fragment_call_from = bundle.getInt("bundle_type_fragment_from", -1);
        }
        // Without an id in the arguments, the presenter's selection is used; a negative selection
        // asks the host to show the vehicle list.
        if (mVehicleId == -1) {
            mVehicleId = GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId();
            if (mVehicleId < 0) {
                appFragmentChange.callOpenVehicleListFragment(null);
            }
            // The presenter's in-memory map is tried first and the content provider only as a
            // fallback, so the card shows the most recently loaded copy when one exists.
            mVehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(mVehicleId);
            if(mVehicle == null){
                mVehicle = Vehicle.get(activity.getContentResolver(), mVehicleId);
            }
        }else{
            mVehicle = Vehicle.get(activity.getContentResolver(), mVehicleId);
        }

        // With no vehicle, mVehicle stays null, so onStart returns early and onResume sends the
        // user to the map again.
        if (mVehicle == null) {
            Toast.makeText(context, R.string.object_not_found, Toast.LENGTH_SHORT).show();
            appFragmentChange.callOpenMapFragment(null); // Fragment transition -> MapFragment
            return;
        } else {
            // mVehicleId is rewritten to the stored id of the vehicle found, and the shared static
            // gets the same value for the map screen.
            UIConstantsVariables.VEHICLE_ID_FOR_BASE_MAP_FRAGMENT = mVehicleId = mVehicle.id;
            // Any exception while filling the views abandons the card and goes to the map instead
            // of leaving a half-filled screen.
            try {
                prepareViews(viewVehicleFragment);
            } catch (Exception e) {
                appFragmentChange.callOpenMapFragment(null); // Fragment transition -> MapFragment
                return;
            }
        }
    }

    private void createMainBlock() {
        // The title block is always hidden in this card; the rest of the method only caches view
        // references for later updates.
        rlTitleBlockVehicleFragment = (RelativeLayout) viewVehicleFragment.findViewById(R.id.rl_title_block_vehicle_fragment);
        rlTitleBlockVehicleFragment.setVisibility(View.GONE);
        mainPanelForScrollView = (LinearLayout) viewVehicleFragment.findViewById(R.id.main_panel_for_scroll_view);
        rlCoordinateBlock = (RelativeLayout) viewVehicleFragment.findViewById(R.id.rl_coordinate_block);
        tvCoordinateName = (TextView) viewVehicleFragment.findViewById(R.id.tv_coordinate_name);
        tvLatLng = (TextView) viewVehicleFragment.findViewById(R.id.tv_lat_lng);
        tvDataLatLng = (TextView) viewVehicleFragment.findViewById(R.id.tv_data_lat_lng);
        rlCaseDescription = (RelativeLayout) viewVehicleFragment.findViewById(R.id.rl_case_description);
        tvTitleType = (TextView) viewVehicleFragment.findViewById(R.id.tv_title_type);
        tvTypeDeterminition = (TextView) viewVehicleFragment.findViewById(R.id.tv_type_determinition);
        rlSpeedBlock = (RelativeLayout) viewVehicleFragment.findViewById(R.id.rl_speed_block);
        tvTitleSpeed = (TextView) viewVehicleFragment.findViewById(R.id.tv_title_speed);
        tvValueSpeed = (TextView) viewVehicleFragment.findViewById(R.id.tv_value_speed);
        imLocationTime = (ImageView) viewVehicleFragment.findViewById(R.id.im_sign_time_vehicle);
        tvTimeGetPosition = (TextView) viewVehicleFragment.findViewById(R.id.tv_time_get_position_vehicle);
        imLocationPosition = (ImageView) viewVehicleFragment.findViewById(R.id.im_sign_position_vehicle);
        tvPosition = (TextView) viewVehicleFragment.findViewById(R.id.tv_position_vehicle);
        tvAddressPositionVehicle = (TextView) viewVehicleFragment.findViewById(R.id.tv_address_position_vehicle);
    }


    private void createLastCommandBlock() {
        // Views of the last-command block; prepareViews fills them from an AskPosition command
        // when the vehicle has one.
        llCommandBlock = (LinearLayout) viewVehicleFragment.findViewById(R.id.ll_command_block);
        tvTextTitle = (TextView) viewVehicleFragment.findViewById(R.id.tv_text_title);
        tvStatusCommand = (TextView) viewVehicleFragment.findViewById(R.id.tv_status_command);
        tvStartCommand = (TextView) viewVehicleFragment.findViewById(R.id.tv_start_command);
        tvUpdateCommand = (TextView) viewVehicleFragment.findViewById(R.id.tv_update_command);
    }

    private void createServiceBlock() {
        llServiceLayout = (LinearLayout) viewVehicleFragment.findViewById(R.id.ll_service_layout);
        titleServiceBlock = (TextView) viewVehicleFragment.findViewById(R.id.title_service_block);
        valueServiceBlock = (TextView) viewVehicleFragment.findViewById(R.id.value_service_block);
        dataServiceBlock = (TextView) viewVehicleFragment.findViewById(R.id.data_service_block);
    }

    private void createWhereScheduleBlock() {
        // The three text views and progress bar are looked up inside the where_vehicle row,
        // because the other rows reuse the same child ids.
        RelativeLayout where = (RelativeLayout) viewVehicleFragment.findViewById(R.id.where_vehicle);
        whereNameFirst = (TextView) where.findViewById(R.id.first_text_view);
        whereNameSecond = (TextView) where.findViewById(R.id.second_text_view);
        whereNameThird = (TextView) where.findViewById(R.id.third_text_view);
        whereProgressBar = (ProgressBar) where.findViewById(R.id.progress_bar_waiting);
        arrowWhere = (ImageView) where.findViewById(R.id.arrow);

        // TextViews setting
        whereNameFirst.setVisibility(View.VISIBLE);
        // Until the schedule arrives, only the caption line is visible; endSettingWhereBlock or
        // emptyWhereSchedulerSettingWhereBlock shows the other lines later.
        whereNameSecond.setVisibility(View.GONE);
        whereNameThird.setVisibility(View.GONE);
    }


    /**
     * Several rows reuse the same child ids, so each is looked up inside its own parent layout
     * before the typeface is set.
     */
    private void setFontForAllUIElements() {
        TextView tvVehicleName = (TextView) viewVehicleFragment.findViewById(R.id.title);
        RelativeLayout vehicleName = (RelativeLayout) viewVehicleFragment.findViewById(R.id.vehicle_name);
        TextView vehicleNameFirst = (TextView) vehicleName.findViewById(R.id.first_text_view);
        TextView vehicleNameSecond = (TextView) vehicleName.findViewById(R.id.second_text_view);
        TextView titleLocation = (TextView) viewVehicleFragment.findViewById(R.id.tv_title_location);
        TextView titleObject = (TextView) viewVehicleFragment.findViewById(R.id.tv_title_object);
        TextView sensorsLayoutTv = (TextView) viewVehicleFragment.findViewById(R.id.sensors_layout_tv);
        TextView serviceLayoutTv = (TextView) viewVehicleFragment.findViewById(R.id.service_layout_tv);
        TextView accessLayoutTv = (TextView) viewVehicleFragment.findViewById(R.id.access_layout_tv);
        Button addAccess = (Button) viewVehicleFragment.findViewById(R.id.add_access);
        RelativeLayout rules = (RelativeLayout) viewVehicleFragment.findViewById(R.id.rules);
        TextView firsTextViewRules = (TextView) rules.findViewById(R.id.first_text_view);
        LinearLayout vehiclePublicNumber = (LinearLayout) viewVehicleFragment.findViewById(R.id.vehicle_public_number);
        TextView publicNumberTv = (TextView) vehiclePublicNumber.findViewById(R.id.title);
        TextView publicNumberTvValue = (TextView) vehiclePublicNumber.findViewById(R.id.value);
        LinearLayout vehicleBrand = (LinearLayout) viewVehicleFragment.findViewById(R.id.vehicle_brand);
        TextView publicNumberBrand = (TextView) vehicleBrand.findViewById(R.id.title);
        TextView publicNumberBrandValue = (TextView) vehicleBrand.findViewById(R.id.value);
        RelativeLayout positionAddress = (RelativeLayout) viewVehicleFragment.findViewById(R.id.position_address);
        TextView titleAddress = (TextView) positionAddress.findViewById(R.id.title);
        TextView valueAddress = (TextView) positionAddress.findViewById(R.id.value);
        RelativeLayout trackingIntervals = (RelativeLayout) viewVehicleFragment.findViewById(R.id.tracking_intervals);
        TextView textViewTrack = (TextView) trackingIntervals.findViewById(R.id.first_text_view);
        TextView secondTextViewTrack = (TextView) trackingIntervals.findViewById(R.id.second_text_view);

        // Fonts are changed only when the regular font has been loaded; otherwise every view keeps
        // the layout's default typeface.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {

            tvTimeGetPosition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvPosition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvAddressPositionVehicle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleObject.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            titleLocation.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            sensorsLayoutTv.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            serviceLayoutTv.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            accessLayoutTv.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            //block

            tvCoordinateName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvLatLng.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvDataLatLng.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            tvTitleType.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTypeDeterminition.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            tvTitleSpeed.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvValueSpeed.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            tvTextTitle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvStatusCommand.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvStartCommand.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvUpdateCommand.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            //service block
            titleServiceBlock.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            valueServiceBlock.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            dataServiceBlock.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            whereNameFirst.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            whereNameSecond.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            whereNameThird.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvVehicleName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            vehicleNameFirst.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            vehicleNameSecond.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            firsTextViewRules.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            textViewTrack.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            secondTextViewTrack.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            publicNumberTv.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            publicNumberTvValue.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            publicNumberBrand.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            publicNumberBrandValue.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            titleAddress.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            valueAddress.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            addAccess.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            // These two fields are set in createVehicleCommandsBlock, so that block must be
            // created before this method runs.
            rlTextCommandActionFirst.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            rlTextCommandActionSecond.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
    }


    private void createVehicleCommandsBlock() {
        rlCommandAction = (RelativeLayout) viewVehicleFragment.findViewById(R.id.action_commands);
        rlTextCommandActionFirst = (TextView) rlCommandAction.findViewById(R.id.first_text_view);
        rlTextCommandActionSecond = (TextView) rlCommandAction.findViewById(R.id.second_text_view);

        String nameItem;
        nameItem = context.getResources().getString(R.string.title_item_command_list_frgment);
        rlTextCommandActionFirst.setText(nameItem);
        // The second line of the commands row is hidden and disabled; only the caption is shown,
        // and tapping the row opens the command screen.
        rlTextCommandActionSecond.setEnabled(false);
        rlTextCommandActionSecond.setVisibility(View.GONE);

        rlCommandAction.setVisibility(View.VISIBLE);
        rlCommandAction.setOnClickListener(this);
    }

    private void createRulesBlock() {
        RelativeLayout rules = (RelativeLayout) viewVehicleFragment.findViewById(R.id.rules);
        ruleProgressBar = (ProgressBar) rules.findViewById(R.id.progress_bar_waiting);
        arrowRules = (ImageView) rules.findViewById(R.id.arrow);
    }

    /**
     * The order matters: setFontForAllUIElements reads fields assigned by every create method
     * above it, and a null field there would throw.
     */
    private void setUIElements() {
        createMainBlock();
        createLastCommandBlock();
        createServiceBlock();
        createWhereScheduleBlock();
        createRulesBlock();
        createVehicleCommandsBlock();
        setFontForAllUIElements();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null vehicle means getInfoFromBundle already asked for navigation away, so no loader
        // is started for it.
        if (mVehicle == null) {
            return;
        }

        iVehicleWorkActivity.setSelectedVehicleId(mVehicle.id);

        // The loaders get null bundles; their results come back through update() as
        // GeneralPresenter notifications.
        iCreateLoaders.loaderStart_IdGetCommands(null);
        iCreateLoaders.loaderStart_IdGetFriendsForVehicle(null);

        iCreateLoaders.loadRulesFromServer(mVehicle.id);

        // The shared static records that this card was the last fragment opened.
        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_VehicleFragment;

        //Update sensors panel
        updateSensorsPanelFragment();

        initFieldsWithVehicle(viewVehicleFragment);

        // A new IconUpdater is built on each start; onResume binds it and onPause unbinds it.
        iconUpdater = new IconUpdater(getResources());
        mMapType = AppSettings.getMapType(context);

        // The cached access list is shown straight away and is replaced when the friends loader
        // answers in updateHandleGetFriendsData.
        vehicleAccessUsers = Cache.getAccessListFromCache(activity.getContentResolver(), mVehicleId);
        updateAccessListView();

        // Replacement for toolbar start
        ToolbarButtonSettings.getInstance().getViewBtnListVehiclesFromButton().setOnClickListener(btnBackObjectsListening);
        ToolbarButtonSettings.getInstance().getViewBtnMapFragmentFromButton().setOnClickListener(btnBackMapListening);

        // Screen type 0 shows the toolbar refresh button and 1 hides it; any other value leaves it
        // as it was.
        if(UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 0){
            ToolbarButtonSettings.getInstance().showBtnRefreshButton();
        }else if(UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 1){
            ToolbarButtonSettings.getInstance().hideBtnRefreshButton();
        }

        // The toolbar title uses "Vehicle" as the fallback text passed to getName.
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(mVehicle.getName("Vehicle"));
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        // Replacement for toolbar end
    }

    View.OnClickListener btnBackMapListening = new View.OnClickListener() {
        // назад
        @Override
        public void onClick(View view) {
            goToBackMap();
        }
    };
    View.OnClickListener btnBackObjectsListening = new View.OnClickListener() {
        // назад
        @Override
        public void onClick(View view) {
            goToBackListObject();
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The map is resumed before the null check, so it stays paired with the mapView.onPause
        // call in onPause even when the card is about to close.
        mapView.onResume();
        if (mVehicle == null) {
            appFragmentChange.callOpenMapFragment(null);
            return;
        }

        // The position updater exists only after an earlier resume created it for the user's own
        // vehicle; here it is only restarted.
        if (mCurrentUserPositionUpdater != null) {
            mCurrentUserPositionUpdater.start();
        }

        // Listen for internet availability updates when this fragment is active
        NetworkUtils.getInstance().registerObserver(this);

        // Listen for icon updates and register for callbacks
        iconUpdater.bind(this);
        // Each resume registers a fresh receiver; onPause unregisters it and sets the field to
        // null, keeping registration and removal paired.
        createVehicleReceiver();
        updateSensorView();

        updateService();

        downloadSchedule();

        // From here on, presenter notifications reach update(); onPause removes this observer, so
        // no results are handled while the card is paused.
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);

        // The device position is tracked only when the vehicle belongs to the account; the updater
        // is created once and reused by later resumes.
        if (Account.isMyVehicle(mVehicle)) {
            if (mCurrentUserPositionUpdater == null) {
                createUserPositionUpdater();
            }
            iconUpdater.updateVehicle(mVehicle);
        }

        iCommandVehicleMLPRefreshBtn.showRefreshButtonMap();
        iCommandVehicleMLP.updateRefreshCircle(mVehicle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Everything registered in onResume is undone here, in roughly the reverse order, so no
        // callback reaches a paused fragment.
        mapView.onPause();

        if (mCurrentUserPositionUpdater != null) {
            mCurrentUserPositionUpdater.stop();
        }

        NetworkUtils.getInstance().unregisterObserver(this);
        // The null check covers a pause after a resume that returned early for a missing vehicle,
        // when no receiver was registered.
        if (vehicleReceiver != null) {
            context.unregisterReceiver(vehicleReceiver);
            vehicleReceiver = null;
        }

        if (iconUpdater != null) {
            iconUpdater.unbind();
        }
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed together with the fragment's view, matching the onCreate call
        // in onCreateView.
        mapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map reference and context are released so late callbacks find them null; pending
        // handler messages are dropped as well.
        if (gMap != null) {
            gMap.clear();
        }
        gMap = null;
        context = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // Setting 0 selects the normal map and 1 the hybrid map; any other value keeps the map's
        // default type.
        int mapType = AppSettings.getMapType(getActivity());
        if (mapType == 0) {
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (mapType == 1) {
            gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        // The marker is placed as soon as the map exists; if the vehicle has no position,
        // updateGoogleMarker returns and a later update places it.
        updateGoogleMarker(mVehicle);
        gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
    }


    /**
     * Returns null unless both speed and course are set; with speed 42 the result is "42 "
     * followed by the localized km/h unit.
     */
    public String getSpeed() {
        if (mVehicle.speed != null && mVehicle.course != null) {
            return new StringBuilder().append(mVehicle.speed.toString()).append(" ").append(getString(R.string.kmph)).toString();
        }
        return null;
    }

    /**
     * Carries the keys the child screens read back: the vehicle id and the origin code, so they
     * can return to the right place.
     */
    private Bundle getStandardVehicleDetailsBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("vehicle_id", mVehicleId);
        bundle.putInt("bundle_type_fragment_from", number_fragment_call_from);
        return bundle;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Adding access needs the contacts permission; the bundle lists the first phone of
            // each current user, and updateAccessListView has already dropped users without
            // phones.
            case R.id.add_access:
                if (ContactsManager.getInstance().checkPermissionToContact()) {
                    Bundle addAccess = new Bundle();
                    addAccess.putInt("vehicle_id", mVehicleId);

                    if (vehicleAccessUsers != null) {
                        ArrayList<String> phoneNumbers = new ArrayList<String>();

                        for (Friend u : vehicleAccessUsers) {
                            phoneNumbers.add(u.phones.get(0).getValue());
                        }

                        addAccess.putStringArrayList("phones", phoneNumbers);
                    }

                    appFragmentChange.callOpenAccessVehicleFragment(addAccess);
                } else {
                    Toast.makeText(NikaApplication.getInstance().getApplicationContext(), NikaApplication.getInstance().getResources().getString(R.string.message_not_permission_to_contact), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.change_access:
                // The row's tag is cast to Integer, so the adapter must store the operator id
                // there as an Integer.
                Bundle changeAccessBundle = new Bundle();
                changeAccessBundle.putInt("operator_vehicle_id",
                        (Integer) v.getTag());
                changeAccessBundle
                        .putInt("vehicle_id", mVehicleId);
                changeAccessBundle.putInt(
                        "bundle_type_fragment_from",
                        number_fragment_call_from);
                appFragmentChange.callOpenRightVehicleEditFragment2(changeAccessBundle);

                break;

            case R.id.delete_access:
                Bundle b = new Bundle();
                b.putInt("operatorId",
                        (Integer) v.getTag());
                // The access-removal result comes back through update() as
                // "ResultCommandsDataLoaderFinished", which updateHandleAccessData handles by
                // removing the reported user from the list.
                iCreateLoaders.loaderStart_DeleteAccess(b);
                break;

            case R.id.vehicle_name:
                appFragmentChange.callOpenEditVehicleFragment(getStandardVehicleDetailsBundle());
                break;

            case R.id.rules:
                if (rulesLoaded) {
                    appFragmentChange.callOpenRuleNotificationListFragment(getStandardVehicleDetailsBundle());
                }
                break;
            case R.id.btn_back_objects:
                goToBackListObject();
                break;
            case R.id.btn_back_map:
                goToBackMap();
                break;

            //Вызов фрагмента команд
            case R.id.action_commands:
                appFragmentChange.callOpenCommandVehicleFragment(getStandardVehicleDetailsBundle());
                break;
            case R.id.tracking_intervals:
                // The origin code is also kept in a shared static for the tracker interval screen.
                UIConstantsVariables.BUNDLE_TYPE_FRAGMENT_FROM_STATIC = number_fragment_call_from;
                appFragmentChange.callOpenTrackerIntervalListPageFragment(getStandardVehicleDetailsBundle());
                break;

            case R.id.where_vehicle:
                if (whereRequestScheduleLoaded) {
                    appFragmentChange.callOpenShedulerWhereVehicleFragment(getStandardVehicleDetailsBundle());
                }
                break;
        }
    }

    private void goToBackMap() {
        // The selection is kept so the map can focus on the same vehicle when it opens.
        GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(mVehicleId);
        appFragmentChange.callOpenMapFragment(null);
    }

    private void goToBackListObject() {
        appFragmentChange.callOpenVehicleListFragment(null);
    }

    @Override
    public void setSpecificMarkerIcon(Vehicle vehicle, final Bitmap iconBitmap) {
        // Only map types 0 and 1 use the marker; if the marker does not exist yet the icon is
        // dropped, since a later updateGoogleMarker builds it with the default icon.
        if (mMapType == 0 || mMapType == 1) {
            if (mGoogleMarker == null)
                return;

            // The IconUpdater may call back off the main thread, so the marker is changed inside
            // runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleMarker.setIcon(MapUtils.getCircleBitmapAsBitmapDescriptor(context, iconBitmap));
                }
            });
        }
    }

    @Override
    public void setDefaultMarkerIcon(final Vehicle vehicle) {
        if (mMapType == 0 || mMapType == 1) {
            if (mGoogleMarker == null)
                return;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BitmapDescriptor icon = MapUtils.getMarkerIconAsBitmapDescriptor(context, vehicle);
                    // A null descriptor leaves the current marker icon unchanged.
                    if (icon != null) {
                        mGoogleMarker.setIcon(icon);
                    }
                }
            });
        }
    }

    @Override
    public void internetStatusChanged() {
        // Reloads only after an earlier request failed with UnknownHostException; the address is
        // reloaded only when the position updater already has a fix.
        if (NetworkUtils.getInstance().isInternetAvailable()) {


            if (needUpdateData) {

                iCreateLoaders.loaderStart_IdGetCommands(null);
                iCreateLoaders.loaderStart_IdGetFriendsForVehicle(null);
                if (mCurrentUserPositionUpdater != null && mCurrentUserPositionUpdater.getLocation() != null) {
                    iCreateLoaders.loaderStart_IdAddress(null);
                }
            }
        }
    }

    @Override
    public void onFragmentCreated() {
    }


    private ViewGroup setValue(final int listRowId, final String title, final String value) {
        return setValue(listRowId, title, value, false);
    }


    /**
     * A null or empty value hides the whole row; otherwise the title and value are filled and the
     * row shown. With hideTitle set, the title view is hidden instead of filled. Returns the row,
     * so callers can change it further.
     */
    private ViewGroup setValue(final int listRowId, final String title, final String value, final boolean hideTitle) {
        ViewGroup rowView = (ViewGroup) viewVehicleFragment.findViewById(listRowId);

        if (value == null || value.isEmpty()) {
            rowView.setVisibility(View.GONE);
        } else {
            TextView titleView = (TextView) rowView.findViewById(R.id.title);
            if (hideTitle) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            TextView valueView = (TextView) rowView.findViewById(R.id.value);
            // When the bold font is available, both text views get the regular typeface.
            if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
                titleView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                valueView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }
            valueView.setText(value);
            rowView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    private String getOnlineStatusDescription() {
        // Maps each non-online status to its localized text; Online and any status not listed give
        // null.
        switch (mVehicle.onlineStatus) {

            case ServiceIsBlocked:
                return getString(R.string.online_status_service_is_blocked);
            case NoService:
                return getString(R.string.online_status_no_service);
            case Never:
                return getString(R.string.online_status_never);
            case Dumping:
                return getString(R.string.online_status_dumping);
            case PositionIsOutOfDate:
                return getString(R.string.online_status_position_is_out_of_date);
            case Offline:
                return getString(R.string.online_status_offline);
            default:
                return null;
        }
    }

    /**
     * The receiver is registered on the application context for the "vehicle_id_updated" action;
     * each broadcast reloads the vehicle from the presenter and asks for a new marker icon.
     */
    private void createVehicleReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vehicle_id_updated");
        vehicleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent.getAction().equals("vehicle_id_updated")) {
                    updateVehicle();
                    iconUpdater.updateVehicle(mVehicle);
                }
            }
        };
        context.registerReceiver(vehicleReceiver, intentFilter);
    }

    public GoogleMap getMap() {
        return gMap;
    }

    /**
     * getView() requires the fragment's view to exist, so this must not run before onCreateView or
     * after onDestroyView.
     */
    private void updateSensorView() {
        updatePositionTime(mVehicle);

        if (mVehicle.getSensors() == null || mVehicle.getSensors().size() == 0) {
            getView().findViewById(R.id.sensors_layout).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.sensors_layout).setVisibility(View.VISIBLE);
            // The sensors are copied out of the map's values and sorted by their natural order, so
            // the list order does not depend on the map's iteration order.
            ArrayList sensors = new ArrayList<>(mVehicle.getSensors().values());
            Collections.sort(sensors);
            SensorAdapter adapter = new SensorAdapter(context, sensors, mVehicle);
            sensorsListView.setAdapter(adapter);
            // The list sits inside a scroll view, so its height is set from its children after
            // each new adapter.
            UiUtil.setListViewHeightBasedOnChildren(sensorsListView);
        }
    }

    private void updateService() {
        // A null or empty billing list hides the whole services block.
        if (mVehicle.getBillings() != null && !mVehicle.getBillings().isEmpty()) {
            llServiceLayout.setVisibility(View.VISIBLE);
            ServicesVehicleFragmentVehicleAdapter adapterBilling = new ServicesVehicleFragmentVehicleAdapter(context, mVehicle.getBillings());
            serviceListView.setAdapter(adapterBilling);
            UiUtil.setListViewHeightBasedOnChildren(serviceListView);

            // Only the first billing entry drives the summary lines; the list shows all of them.
            String tittleText = mVehicle.getBillings().get(0).getName();
            titleServiceBlock.setText(tittleText);

            String smsCount = "";
            String lbsCount = "";
            if (mVehicle.getBillings().get(0).getStatuses().containsKey(BillingService.STATUS_OBJ_LBS)) {
                BillingService.TypeServiceStatus lbs = mVehicle.getBillings().get(0).getStatuses().get(BillingService.STATUS_OBJ_LBS);
                // A negative remaining quantity is shown as "0", and a missing status key leaves
                // an empty string: LBS -1 and SMS 5 give "… LBS: 0, SMS: 5".
                lbsCount = (lbs.getQuantityLeft() >= 0) ? String.valueOf(lbs.getQuantityLeft()) : "0";
            }
            if (mVehicle.getBillings().get(0).getStatuses().containsKey(BillingService.STATUS_OBJ_SMS)) {
                BillingService.TypeServiceStatus sms = mVehicle.getBillings().get(0).getStatuses().get(BillingService.STATUS_OBJ_SMS);
                smsCount = (sms.getQuantityLeft() >= 0) ? String.valueOf(sms.getQuantityLeft()) : "0";
            }

            String valueText = context.getResources().getString(R.string.add_text) + " LBS: " + lbsCount + ", SMS: " + smsCount;
            valueServiceBlock.setText(valueText);

            String dataText = context.getResources().getString(R.string.add_time_connection) + " " +
                    DateHelper.getStringDateForBillingService(mVehicle.getBillings().get(0).getStartDate());
            dataServiceBlock.setText(dataText);
        } else {
            llServiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called once from getInfoFromBundle, after setUIElements has cached the views it writes into;
     * it fills the static rows and wires the action buttons.
     */
    private void prepareViews(View viewVehicleFragment) {
        updatePositionTime(mVehicle);
        ////начало блока доступ/////
        viewVehicleFragment.findViewById(R.id.add_access).setOnClickListener(this);
        accessListView = (ListView) viewVehicleFragment.findViewById(R.id.access_layout_lv);

        sensorsListView = (ListView) viewVehicleFragment.findViewById(R.id.sensors_layout_lv);
        serviceListView = (ListView) viewVehicleFragment.findViewById(R.id.services_layout_lv);

        ////правила и уведомления////
        RelativeLayout rules;
        rules = (RelativeLayout) viewVehicleFragment.findViewById(R.id.rules);
        TextView rulesNameTextView = (TextView) rules.findViewById(R.id.first_text_view);
        rulesNameTextView.setText(getString(R.string.rules_and_notifications));
        rules.findViewById(R.id.first_text_view).setVisibility(View.VISIBLE);
        rules.setOnClickListener(this);

        ////гделект////
        RelativeLayout whereVehicle;
        whereVehicle = (RelativeLayout) viewVehicleFragment.findViewById(R.id.where_vehicle);
        TextView whereTextView = (TextView) whereVehicle.findViewById(R.id.first_text_view);
        whereTextView.setText(context.getResources().getString(R.string.vehicle_card_scheduler_where));
        TextView second_text_view_where = (TextView) whereVehicle.findViewById(R.id.second_text_view);
        second_text_view_where.setText("");
        second_text_view_where.setVisibility(View.GONE);
        whereVehicle.setOnClickListener(this);


        // The tracking timetable row is made visible only when this is the account's own vehicle.
        if (mVehicleId == Account.getVehicleId()) {

            ////график передачи координат////
            RelativeLayout trackingIntervals = (RelativeLayout) viewVehicleFragment.findViewById(R.id.tracking_intervals);
            trackingIntervals.setVisibility(View.VISIBLE);
            trackingIntervals.setOnClickListener(this);
            TextView textViewTrack = (TextView) trackingIntervals.findViewById(R.id.first_text_view);
            textViewTrack.setText(R.string.tracking_timetable);
            TextView second_text_view_track = (TextView) trackingIntervals.findViewById(R.id.second_text_view);
            second_text_view_track.setVisibility(View.GONE);
        }


        if (mVehicle.getLocation() != null) {
            rlCoordinateBlock.setVisibility(View.VISIBLE);
            // Coordinates are shown as "latitude, longitude" using the doubles' default string
            // form.
            String latlong = String.valueOf(mVehicle.getLocation().getLatitude()) + ", " + String.valueOf(mVehicle.getLocation().getLongitude());
            tvLatLng.setText(latlong);

            if (mVehicle.getDate() != null) {
                tvDataLatLng.setText(DateHelper.formatShortDate(mVehicle.getDate()));
            } else {
                tvDataLatLng.setText("");
            }
        }

        if (mVehicle.getPositionType() != null) {
            rlCaseDescription.setVisibility(View.VISIBLE);
            tvTypeDeterminition.setText(mVehicle.getPositionType());
        }

        if (mVehicle.getSpeed() != null) {
            rlSpeedBlock.setVisibility(View.VISIBLE);
            tvValueSpeed.setText(getSpeed());
        }

        llCommandBlock.setVisibility(View.GONE);
        // The block's final visibility follows the last command in the list: each AskPosition
        // entry shows the block and fills its texts, and every other entry hides it.
        if (mVehicle.getCommands() != null) {
            ArrayList<Command> commands = (ArrayList<Command>) mVehicle.getCommands();

            for (int i = 0; i < commands.size(); i++) {
                if (commands.get(i).getType().equals("AskPosition")) {
                    llCommandBlock.setVisibility(View.VISIBLE);
                    String statusCommand = mVehicle.getCommands().get(i).resultText;
                    tvStatusCommand.setText(statusCommand);

                    String startCommand = context.getResources().getString(R.string.place_status_command_start) + " " +
                            DateHelper.formatLongDate(mVehicle.getCommands().get(i).created);
                    tvStartCommand.setText(startCommand);
                    tvStartCommand.setVisibility(View.VISIBLE);

                    String updateCommand = context.getResources().getString(R.string.place_status_command_update) + " " +
                            DateHelper.formatLongDate(mVehicle.getCommands().get(i).updateDate);
                    tvUpdateCommand.setText(updateCommand);
                    tvUpdateCommand.setVisibility(View.VISIBLE);
                } else {
                    llCommandBlock.setVisibility(View.GONE);
                }
            }
        }

        if (mVehicle.getDate() != null) {
            // color depends on how fresh the position date is
            if (DateHelper.compareTimeSecond(mVehicle.getDate().getTime() / 1000L)) {
                tvValueSpeed.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
                tvLatLng.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
                tvDataLatLng.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
                tvTypeDeterminition.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
                tvValueSpeed.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            } else {
                tvValueSpeed.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
                tvLatLng.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
                tvDataLatLng.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
                tvTypeDeterminition.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
                tvValueSpeed.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
            }
        }
        btnCallVehicle = (ImageView) viewVehicleFragment.findViewById(R.id.btnCallVehicle);
        btnRouteVehicle = (ImageView) viewVehicleFragment.findViewById(R.id.btnTrack);
        btnDeleteVehicle = (ImageView) viewVehicleFragment.findViewById(R.id.btnDel);
        final RelativeLayout vehiclesButtons = (RelativeLayout) viewVehicleFragment.findViewById(R.id.vehicles_buttons);

        // On the user's own card, call and delete are hidden and the whole button row is removed.
        if (mVehicle.isCurrentUser) {
            btnCallVehicle.setEnabled(false);
            btnCallVehicle.setVisibility(View.INVISIBLE);

            btnDeleteVehicle.setEnabled(false);
            btnDeleteVehicle.setVisibility(View.INVISIBLE);

            vehiclesButtons.setVisibility(View.GONE);

        } else {
            vehiclesButtons.setVisibility(View.VISIBLE);

            btnCallVehicle.setEnabled(true);
            btnCallVehicle.setVisibility(View.VISIBLE);

            btnDeleteVehicle.setEnabled(true);
            btnDeleteVehicle.setVisibility(View.VISIBLE);
        }

        btnRouteVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentRoute();
            }
        });

        // Calling is offered only for a non-empty phone, which overrides the visibility set just
        // above.
        if (mVehicle.phone != null && !mVehicle.phone.isEmpty() && !mVehicle.phone.equals("")) {
            btnCallVehicle.setVisibility(View.VISIBLE);
            btnCallVehicle.setEnabled(true);
            btnCallVehicle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // A number starting with "7" gets a "+" prefix: "7123" becomes "tel:+7123".
                    // Other numbers are dialled as they are.
                    if (mVehicle.phone.startsWith("7")) {
                        intent.setData(Uri.parse("tel:+" + mVehicle.phone));
                    } else {
                        intent.setData(Uri.parse("tel:" + mVehicle.phone));
                    }
                    startActivity(intent);
                }
            });
        } else {
            btnCallVehicle.setVisibility(View.INVISIBLE);
            btnCallVehicle.setEnabled(false);
        }

        // Runs after the route listener is set, so the rights check decides the route button's
        // final state.
        VehicleRightsCheckService.checkRightForHistory(btnRouteVehicle, mVehicle);

        btnDeleteVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog.OnClickListener listener = new CustomDialog.OnClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, int which) {

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The button is disabled before the delete loader starts so a
                                // second tap cannot send another request; the result arrives as
                                // "result_loader_delete_vehicle".
                                btnDeleteVehicle.setEnabled(false);
                                iCreateLoaders.loaderStart_IdDeleteUser(null); // ok
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;

                            default:
                                break;

                        }
                    }
                };

                CustomDialog mDialog = UiUtil.createCustomDialog(VehicleFragment.this);
                mDialog.setPositiveButton(getString(R.string.delete), listener);
                mDialog.setNegativeButton(getString(R.string.cancel), listener);
                mDialog.setNegativeButtonVisible(true);
                mDialog.setMessage(getString(R.string.message_delete_vehicle));
                mDialog.show(getFragmentManager(), "custom_dialog_fragment");
            }
        });
    }

    private void initFieldsWithVehicle(View viewVehicleFragment) {
        // The row is looked up first so it can be hidden even when setValue is never called.
        mAddressView = (ViewGroup) viewVehicleFragment.findViewById(R.id.position_address);
        // A null or empty address hides the row.
        if (mVehicle.address != null && !mVehicle.address.isEmpty()) {
            mAddressView = setValue(R.id.position_address, getString(R.string.position), mVehicle.address);
            mAddressView.setVisibility(View.VISIBLE);
        } else {
            mAddressView.setVisibility(View.GONE);
        }

        RelativeLayout vehicleName = (RelativeLayout) viewVehicleFragment.findViewById(R.id.vehicle_name);
        vehicleName.findViewById(R.id.second_text_view).setVisibility(View.GONE);

        TextView vehicleNameTextView = (TextView) vehicleName.findViewById(R.id.first_text_view);
        vehicleNameTextView.setText(mVehicle.getName(getString(R.string.noname)));
        vehicleName.setOnClickListener(VehicleFragment.this);
        // getPublicNumber and getBrand get null as their fallback, so setValue hides these rows
        // when the vehicle has no value.
        setValue(R.id.vehicle_public_number, getString(R.string.public_number),
                mVehicle.getPublicNumber(null));
        setValue(R.id.vehicle_brand, getString(R.string.vehicle_brand),
                mVehicle.getBrand(null));

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            vehicleNameTextView.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        mAddressView.setClickable(false);
    }

    /**
     * Создание и предоставление метки на [GoogleMap]
     */
    private synchronized void updateGoogleMarker(final Vehicle vehicleF) {

        // Synchronized because the map callback, the position updater and the handlers all call
        // it. The first call with a map and a position creates a centre-anchored marker; later
        // calls move it, and both move the camera to zoom 15.
        if (vehicleF == null || vehicleF.getPosition() == null || gMap == null)
            return;

        if (mGoogleMarker == null) {
            MarkerOptions options = new MarkerOptions().position(vehicleF.getPosition()).anchor(0.5f, 0.5f);
            // A null icon leaves the map's default marker image.
            final BitmapDescriptor icon = MapUtils.getMarkerIconAsBitmapDescriptor(context, vehicleF);
            if (icon != null) {
                options.icon(icon);
            }
            mGoogleMarker = gMap.addMarker(options);
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mGoogleMarker.getPosition(), 15));

        } else {
            mGoogleMarker.setPosition(vehicleF.getPosition());
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mGoogleMarker.getPosition(), 15));
        }
    }


    private void handleDeletingUserData() {
        // Handles three outcomes: true data deletes the local row and navigates back, false data
        // shows an error toast, and no data shows the API error's message.
        AsyncResult<Boolean> loaderResult = GeneralPresenter.getInstanceGeneralPresenter().getResultLoderDeleteVehicle();
        if (loaderResult.getData() != null) {
            if (loaderResult.getData()) {
                Toast.makeText(context, getString(R.string.message_success), Toast.LENGTH_SHORT).show();
                deleteVehicleFromDB();
                // Navigation goes through the handler so the back-routing case chooses between map
                // and list.
                handlerVehicleFragment.sendEmptyMessage(UIConstantsVariables.HANDLER_DELETE_FRAGMENT_VEHICLE_TO_MAP_LIST);
            } else {
                Toast.makeText(context, "Что-то пошло не так. Обратитесь в тех. поддержку", Toast.LENGTH_SHORT).show();
            }
        } else if (loaderResult.getApiException() != null) {
            Toast.makeText(context, getString(loaderResult.getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
        }
    }

    /*
        работает на primary key
     */
    private void deleteVehicleFromDB() {
        // Deletes by the presenter's selected vehicle id, not by mVehicleId. Throws
        // IllegalStateException when no writable database is returned.
        SQLiteDatabase db = DatabaseHelper.getInstance(NikaApplication.getInstance().getApplicationContext()).getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Cannot access to db");
        }
        // локально удаляем транспорт
        db.beginTransaction();
        try {
            //using local db
            db.delete("vehicles",
                    "_id=" + String.valueOf(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId()), null);

            // The selection is cleared inside the transaction, so it changes only alongside the
            // row deletion attempt.
            GeneralPresenter.getInstanceGeneralPresenter().setSelectedVehicleId(-1);

            db.setTransactionSuccessful();
            // Observers of the vehicle content URI are told to reload; endTransaction in finally
            // commits, or rolls back if an exception skipped setTransactionSuccessful.
            context.getContentResolver().notifyChange(NikaProvider.VEHICLE_CONTENT_URI, null);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes users in place through the iterator, which changes the list passed in, so the list
     * must support removal; null or empty lists are left alone.
     */
    private void deleteFriendsWithoutPhones(List<Friend> users) {
        if (users == null || users.isEmpty()) {
            return;
        }

        Iterator<Friend> iterator = users.iterator();
        while (iterator.hasNext()) {
            Friend user = iterator.next();
            if (user.phones == null || user.phones.size() == 0) {
                iterator.remove();
            }
        }
    }

    private void updateAccessListView() {
        deleteFriendsWithoutPhones(vehicleAccessUsers);
        // The access section is always shown; the list with its caption and the empty-state text
        // swap depending on whether any users remain.
        viewVehicleFragment.findViewById(R.id.access_layout).setVisibility(View.VISIBLE);

        if (vehicleAccessUsers == null || vehicleAccessUsers.size() <= 0) {
            viewVehicleFragment.findViewById(R.id.access_layout_lv).setVisibility(View.GONE);
            viewVehicleFragment.findViewById(R.id.access_layout_tv).setVisibility(View.GONE);
            viewVehicleFragment.findViewById(R.id.empty_access_tv).setVisibility(View.VISIBLE);
        } else {
            viewVehicleFragment.findViewById(R.id.access_layout_lv).setVisibility(View.VISIBLE);
            viewVehicleFragment.findViewById(R.id.access_layout_tv).setVisibility(View.VISIBLE);
            VehicleFriendsAdapter adapter = new VehicleFriendsAdapter(vehicleAccessUsers, this);
            // The adapter is attached only if prepareViews has already looked up the list.
            if (accessListView != null) {
                accessListView.setAdapter(adapter);
                UiUtil.setListViewHeightBasedOnChildren(accessListView);
            }
            viewVehicleFragment.findViewById(R.id.empty_access_tv).setVisibility(View.GONE);

        }
    }

    private void createUserPositionUpdater() {
        // Each fix overrides the vehicle's location with the device's, moves the marker, redraws
        // the fields, requests the address for the new position and refreshes the icon; a null
        // location is ignored.
        mCurrentUserPositionUpdater = new CurrentUserPositionUpdater(context) {
            @Override
            protected void onLocationUpdated() {
                if (mCurrentUserPositionUpdater.getLocation() == null) {
                    return;
                }
                mVehicle.overrideLocation(getLocation());
                updateGoogleMarker(mVehicle);

                initFieldsWithVehicle(viewVehicleFragment);

                iCreateLoaders.loaderStart_IdAddress(null);
                iconUpdater.updateVehicle(mVehicle);

            }

            @Override
            public void onConnectionSuspended(final int i) {
            }
        };
        // The presenter keeps a reference to the same updater.
        GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserPositionUpdater(mCurrentUserPositionUpdater);
    }

    private void updateVehicle() {
        // Reads the vehicle by id from the presenter's map; a missing entry keeps the current copy
        // and only redraws it.
        Vehicle vehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(mVehicle.id);
        if (vehicle != null) {
            if (mVehicle != null && mVehicle.id != null && mVehicle.id.intValue() == Account.getVehicleId()) {
                // To avoid "jumps" on my marker - conveyor movement in map
                vehicle.overrideLocation(mCurrentUserPositionUpdater.getLocation(), mVehicle.address);
            }
            mVehicle = vehicle;
            updateGoogleMarker(vehicle);
            iCommandVehicleMLP.updateRefreshCircle(vehicle);
        }

        // The fields and sensors are redrawn whether or not a newer copy was found.
        initFieldsWithVehicle(viewVehicleFragment);
        updateSensorView();
    }

    private void updateAccessCache() {
        // An empty list deletes the cache row for this vehicle's access id; otherwise the list is
        // stored as Gson JSON under the same id.
        if (vehicleAccessUsers == null || vehicleAccessUsers.size() == 0) {
            String where = "_id=?";
            String[] whereArgs = new String[]{Friend.getAccessCacheId(mVehicleId)};
            NikaApplication.getInstance().getContentResolver().delete(NikaProvider.CACHE_CONTENT_ID_URI_BASE, where, whereArgs);
        } else {
            String jsonString = AppSettings.getGson().toJson(vehicleAccessUsers);
            Cache cache = new Cache(Friend.getAccessCacheId(mVehicleId), jsonString);
            NikaApplication.getInstance().getContentResolver().insert(NikaProvider.CACHE_CONTENT_ID_URI_BASE, cache.getValues());
        }
    }

    private void updatePositionTime(Vehicle v) {
        UiUtil.getCurrentTimeSecond();

        // Online means a position date exists and the status is Online; any other case takes the
        // gray branch.
        boolean isOnline = mVehicle.getPosDate() != null
                && (mVehicle.onlineStatus == Vehicle.OnlineStatus.Online);

        // Both icons start as disabled, so a position type other than GPS or LBS keeps the
        // disabled images in either branch.
        imLocationTime.setImageResource(R.drawable.disable_location);
        imLocationPosition.setImageResource(R.drawable.disable_lbs);

        if (isOnline) {
            int bigBlackColorIntValueItemStatusBar = ContextCompat.getColor(context, R.color.MTSColor);
            tvTimeGetPosition.setTextColor(bigBlackColorIntValueItemStatusBar);
            tvPosition.setTextColor(bigBlackColorIntValueItemStatusBar);
            tvAddressPositionVehicle.setTextColor(bigBlackColorIntValueItemStatusBar);

            imLocationTime.setImageResource(R.drawable.location);
            if (mVehicle.getPositionType() != null) {
                if (mVehicle.getPositionType().equals("GPS")) {
                    imLocationPosition.setImageResource(R.drawable.position_type_gps);
                } else if (mVehicle.getPositionType().equals("LBS")) {
                    imLocationPosition.setImageResource(R.drawable.lbs_position);
                }
            }
        } else {
            int smallLightBlackColorIntValueItemStatusBar = ContextCompat.getColor(context, R.color.darker_gray);
            tvTimeGetPosition.setTextColor(smallLightBlackColorIntValueItemStatusBar);
            tvPosition.setTextColor(smallLightBlackColorIntValueItemStatusBar);
            tvAddressPositionVehicle.setTextColor(smallLightBlackColorIntValueItemStatusBar);

            imLocationTime.setImageResource(R.drawable.disable_location);
            if (mVehicle.getPositionType() != null && mVehicle.getPositionType() != null && mVehicle.getPositionType().equals("GPS")) {
                imLocationPosition.setImageResource(R.drawable.disable_gps);
            } else if (mVehicle.getPositionType() != null && mVehicle.getPositionType() != null && mVehicle.getPositionType().equals("LBS")) {
                imLocationPosition.setImageResource(R.drawable.disable_lbs);
            }
        }


        // An empty elapsed-time string is replaced by the localized "location undefined" text.
        String positionTime = DateHelper.formatTimeElapsed(v.posDate);
        tvTimeGetPosition.setText(positionTime);
        if (tvTimeGetPosition.getText().length() == 0) {
            tvTimeGetPosition.setText(context.getString(R.string.location_undefined));
        }

        String positionType;
        // A radius of 0 or more is shown as a number, for example " 25 " plus the distance unit; a
        // negative radius gets the fixed fallback text instead.
        if (v.getRadius() >= 0) {
            positionType = " " + mVehicle.getRadius() + " " + context.getResources().getString(R.string.value_measure_distance_raduis_position);
        } else {
            positionType = " не определено " + context.getResources().getString(R.string.value_measure_distance_raduis_position);
        }
        tvPosition.setText(positionType);

        // A null address leaves the previous text in place.
        if (mVehicle.getAddress() != null) {
            tvAddressPositionVehicle.setText(mVehicle.getAddress());
        }

        //Update sensors panel
        updateSensorsPanelFragment();
    }

    private void updateSensorsPanelFragment() {
        // A new panel fragment replaces the container on every call, each one carrying the current
        // vehicle id; the transaction is committed, which schedules the replacement rather than
        // running it at once.
        Fragment mFragment = new SensorPanelFragment();
        Bundle b = new Bundle();
        b.putInt("vehicle_id", mVehicleId);
        mFragment.setArguments(b);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_sensors_container, mFragment);
        fragmentTransaction.commit();
    }

    private void endSettingWhereBlock(ShedulerWhereVehicleFragment.WhereSchedulerRepeatEveryTime where) {
        whereNameFirst.setVisibility(View.VISIBLE);
        whereNameSecond.setVisibility(View.VISIBLE);
        whereNameThird.setVisibility(View.VISIBLE);
        whereProgressBar.setVisibility(View.GONE);
        arrowWhere.setVisibility(View.VISIBLE);

        String singlePartTextOne = "";
        String singlePartTextTwo = "";
        String secondRowText = "";

        // The interval value and unit are turned into strings; the unit is compared with the enum
        // names to pick a localized word, and an unknown unit gives an empty word.
        singlePartTextOne = "" + where.getIntervalValue();
        singlePartTextTwo = "" + where.getIntervalUnit();
        String singlePartTextThree = "";
        String singlePartTextFour = "";

        singlePartTextThree = "" + where.getFromTime();
        singlePartTextFour = "" + where.getToTime();
        // If getFromTime and getToTime print as A and B, the second line becomes "A - B".
        secondRowText = singlePartTextThree + " - " + singlePartTextFour;

        Resources resources = context.getResources();
        String secondRowTextOne;
        if (singlePartTextTwo.equals(ShedulerWhereVehicleFragment.IntervalUnit.Seconds.toString())) {
            secondRowTextOne = resources.getString(R.string.vehicle_fragment_unit_interval_seconds);
        } else if (singlePartTextTwo.equals(ShedulerWhereVehicleFragment.IntervalUnit.Minutes.toString())) {
            secondRowTextOne = resources.getString(R.string.vehicle_fragment_unit_interval_minutes);
        } else if (singlePartTextTwo.equals(ShedulerWhereVehicleFragment.IntervalUnit.Hours.toString())) {
            secondRowTextOne = resources.getString(R.string.vehicle_fragment_unit_interval_hours);
        } else if (singlePartTextTwo.equals(ShedulerWhereVehicleFragment.IntervalUnit.Days.toString())) {
            secondRowTextOne = resources.getString(R.string.vehicle_fragment_unit_interval_days);
        } else
            secondRowTextOne = "";

        // Both lines come from format resources: the first takes the count and the unit word, the
        // second takes the time range.
        String line1 = String.format(resources.getString(R.string.vehicle_fragment_where_sheduler_item_first_string), singlePartTextOne, secondRowTextOne);
        String line2 = String.format(resources.getString(R.string.vehicle_fragment_where_sheduler_item_second_string), secondRowText);
        whereNameSecond.setText(line1);
        whereNameThird.setText(line2);
    }

    /**
     * Shows the "no schedule" text on the second line and hides the third; the progress bar is
     * replaced by the arrow as in the filled case.
     */
    private void emptyWhereSchedulerSettingWhereBlock() {
        whereNameFirst.setVisibility(View.VISIBLE);
        whereNameSecond.setVisibility(View.VISIBLE);
        whereNameThird.setVisibility(View.GONE);
        whereProgressBar.setVisibility(View.GONE);
        arrowWhere.setVisibility(View.VISIBLE);

        String emptyString = context.getResources().getString(R.string.vehicle_fragment_where_sheduler_empty);
        whereNameSecond.setText(emptyString);
    }


    private void downloadSchedule() {
        Bundle bundleToFragment = new Bundle();
        // The id and the vehicle type are passed as strings; the loader's answer comes back
        // through update() as "ResultLoaderShedulerWhereVehicleGet".
        String idParam = String.valueOf(mVehicle.getId());
        String typeVehicleParam = ShedulerWhereVehicleFragment.TypeVehicle.Vehicle.toString();
        bundleToFragment.putString("scheduler_where_vehicle_bundle_id", idParam);
        bundleToFragment.putString("scheduler_where_vehicle_bundle_id_type_vehicle", typeVehicleParam);

        iCreateLoaders.loaderStart_shedulerWhereVehicleGet(bundleToFragment);
    }

    @Override
    public void update(Observable o, Object data) {

        // Only notifications from GeneralPresenter count. String payloads name the loader that
        // finished, a Vehicle payload means vehicles were reloaded, and an Integer payload equal
        // to the rules code means the rules arrived.
        if (o instanceof GeneralPresenter) {
            if (data instanceof String) {
                final String data2 = (String) data;
                if (data2.equals("ResultLoaderShedulerWhereVehicleGet")) {
                    updateSchedulerWhereRequestRow();
                } else if (data2.equals("ResultGetFriendsData")) {
                    updateHandleGetFriendsData();
                } else if (data2.equals("ResultCommandsDataLoaderFinished")) {
                    updateHandleAccessData();
                } else if (data2.equals("groupvehicle_loadercreatenewupdatedeletegroup")) {
                    updateVehicle();
                } else if (data2.equals("getaddressvehiclfromserver")) {
                    handleAddressData();
                } else if (data2.equals("result_loader_delete_vehicle")) {
                    handleDeletingUserData();
                } else if (data2.equals("command_list_results_command_on_commands_post")) {
                    iCommandVehicleMLPRefreshBtn.showRefreshButtonMap();
                    iCommandVehicleMLP.updateRefreshCircle(mVehicle);
                    // After a command is posted, the vehicles are reloaded with argument 0 so the
                    // card picks up the new command state.
                    iCreateLoaders.apiServiceLoadVehiclesChangeGroup(0);
                }
            } else if (data instanceof Vehicle) {
                // Vehicle updates go through the handler so the redraw runs on the handler's
                // thread rather than the notifier's.
                handlerVehicleFragment.sendEmptyMessage(UIConstantsVariables.HANDLER_LOADER_VEHICLES_FROM_SERVER);
            } else if (data instanceof Integer) {
                if (((Integer) data).intValue() == UIConstantsVariables.CODE_RULES_DOWNLOAD_FROM_SERVER)
                    updateRuleNotificationListRow();
            }
        }
    }

    public void updateRuleNotificationListRow() {
        // Setting the flag enables the rules row in onClick; the progress bar gives way to the
        // arrow.
        rulesLoaded = true;
        ruleProgressBar.setVisibility(View.GONE);
        arrowRules.setVisibility(View.VISIBLE);
        mRules = GeneralPresenter.getInstanceGeneralPresenter().getRulesVehicle();
    }


    public void updateSchedulerWhereRequestRow() {
        // The row becomes tappable even when no schedule exists; a null schedule shows the empty
        // text.
        whereRequestScheduleLoaded = true;
        ShedulerWhereVehicleFragment.WhereSchedulerRepeatEveryTime where =
                GeneralPresenter.getInstanceGeneralPresenter().getShedulerWhereVehicleFragmentWhereSchedulerRepeatEveryTimeString();
        if (where != null) {
            endSettingWhereBlock(where);
        } else {
            emptyWhereSchedulerSettingWhereBlock();
        }
    }

    private void handleAddressData() {
        // The flag is cleared first, and set again only when the failure was an
        // UnknownHostException, so the next connection change retries.
        needUpdateData = false;
        AsyncResult<String> loadAddressResult = GeneralPresenter.getInstanceGeneralPresenter().getAddressStringResult();
        if (loadAddressResult.getData() != null) {
            String address = loadAddressResult.getData();
            mVehicle.address = address;
            initFieldsWithVehicle(viewVehicleFragment);
        } else if (loadAddressResult.getApiException() != null) {
            if (loadAddressResult.getApiException().getCause() instanceof UnknownHostException) {
                needUpdateData = true;
            }
        }
    }


    public void updateHandleGetFriendsData() {
        needUpdateData = false;
        // On success the list replaces the cached one and is written back to the cache; on failure
        // the section is hidden only if there is nothing cached to show.
        if (GeneralPresenter.getInstanceGeneralPresenter().getResultListFriend().getApiException() == null) {
            vehicleAccessUsers = GeneralPresenter.getInstanceGeneralPresenter().getResultListFriend().getData();
            updateAccessListView();
            updateAccessCache();
        } else {
            if (vehicleAccessUsers == null || vehicleAccessUsers.size() == 0) {
                getView().findViewById(R.id.access_layout).setVisibility(View.GONE);
            }
            if (GeneralPresenter.getInstanceGeneralPresenter().getResultListFriend().getApiException().getCause() instanceof UnknownHostException) {
                needUpdateData = true;
                Toast.makeText(context, getString(GeneralPresenter.getInstanceGeneralPresenter().getResultListFriend().getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void updateHandleAccessData() {
        needUpdateData = false;
        // The result integer is the id of the user whose access was removed; only the first
        // matching entry is taken out and the method returns.
        if (GeneralPresenter.getInstanceGeneralPresenter().getResultInteger().getData() != null) {
            if (vehicleAccessUsers != null && vehicleAccessUsers.size() > 0) {
                int userId = GeneralPresenter.getInstanceGeneralPresenter().getResultInteger().getData();
                for (int i = 0; i < vehicleAccessUsers.size(); i++) {
                    if (vehicleAccessUsers.get(i).getId().intValue() == userId) {
                        vehicleAccessUsers.remove(i);
                        // With users left, the list gets a new adapter and a fresh height; with
                        // none, it is hidden behind the empty-state text. Both paths rewrite the
                        // cache.
                        if (vehicleAccessUsers.size() > 0) {
                            VehicleFriendsAdapter adapter = new VehicleFriendsAdapter(vehicleAccessUsers, this);
                            accessListView.setAdapter(adapter);
                            UiUtil.setListViewHeightBasedOnChildren(accessListView);
                            updateAccessCache();
                        } else {
                            // When the last user is removed, the view is hidden and the cached
                            // entry is cleared.
                            accessListView.setVisibility(View.GONE);
                            viewVehicleFragment.findViewById(R.id.empty_access_tv).setVisibility(View.VISIBLE);
                            updateAccessCache();
                        }
                        return;
                    }
                }
            } else {
                // With no users loaded, the empty state is shown whatever id was reported.
                accessListView.setVisibility(View.GONE);
                viewVehicleFragment.findViewById(R.id.empty_access_tv).setVisibility(View.VISIBLE);
            }
        } else if (GeneralPresenter.getInstanceGeneralPresenter().getResultInteger().getApiException() != null) {
            Toast.makeText(context, getString(GeneralPresenter.getInstanceGeneralPresenter().getResultInteger().getApiException().getMessageResourceId()), Toast.LENGTH_LONG).show();
            if (GeneralPresenter.getInstanceGeneralPresenter().getResultInteger().getApiException().getCause() instanceof UnknownHostException) {
                needUpdateData = true;
            }
        }
    }

    private void openFragmentRoute() {
        // Tells the history screen it was opened from this card and passes the origin code along,
        // so it can return to the same place.
        Bundle bundle = new Bundle();
        bundle.putInt("vehicle_id", mVehicleId);
        bundle.putInt(UIConstantsVariables.WHICH_FRAGMENT_CALL_HISTORY,
                UIConstantsVariables.ID_CALL_FROM_CARD_VEHICLE_FRAGMENT_TO_HISTORY);
        bundle.putInt("bundle_type_fragment_from", number_fragment_call_from);
        appFragmentChange.callOpenHistoryMovingVehicleFragmentV02(bundle);
    }

    //////////////////база мапа//////////////////////

    private MapView mapView;
    /**
     * Assigned in onAttachToContext from the host activity and used to refresh the map's refresh
     * indicator for the current vehicle.
     */
    private I_CommandVehicleMLP iCommandVehicleMLP;

}
