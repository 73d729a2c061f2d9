/*
 * Shows one vehicle's recorded track for a chosen time window as markers on a Google map. A seek
 * bar, a movable bottom panel of speed, satellite and sensor charts, and a floating info window
 * belong to the selected point. The user picks a mode (hours back from now, whole calendar days,
 * or an exact start and stop) and a span; sendRequest or btnCustomPeriodModeExactly formats the
 * bounds and starts a loader through the host activity, and the result arrives when
 * GeneralPresenter notifies update with a string key. handleFinishLoadingHistoryMovingVehicle then
 * rebuilds the charts and drawPathOnMap places the markers; from then on the seek bar progress is
 * the one shared index into the markers, geoList and every chart cursor. Mode and span are saved
 * per vehicle in a Room table in onStop and restored in onResume, where restoring can start a
 * request at once.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.SensorInfoViewAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Map;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MessageMethodClass;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.appview.view_draw_custom.DrawViewGraphicsBaseV3;
import ru.pelrano.NikaMonitoring.appview.view_draw_custom.DrawViewGraphicsFactory;
import ru.pelrano.NikaMonitoring.appview.view_draw_custom.UtilHistoryVehicle;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.rest_api_javarx.DatabaseRoomAppRegister;
import ru.pelrano.NikaMonitoring.controller.room_orm.HistorySettingsTable;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.DateParser;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.InvalidDateException;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Sensor;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;

/**
 * Registers itself in onMapReady for map clicks, marker clicks, camera events and as the info
 * window adapter, and with each chart as its HistoryProgressSet, so this one instance receives
 * every UI event that changes the selected track point.
 */
public class HistoryMovingVehicleFragmentV02 extends Fragment implements Observer, OnMapReadyCallback, LocationListener, View.OnClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, DrawViewGraphicsBaseV3.HistoryProgressSet {

    /**
     * Both interface references are the host activity cast in onAttachToContext; navigation back
     * goes through appFragmentChange and every server request through i_createLoaders.
     */
    private I_CallAppFragments        appFragmentChange;
    private I_CreateLoaders i_createLoaders;
    /**
     * Kept from the fragment arguments so it can be handed back unchanged when returning to the
     * vehicle list or vehicle details screen.
     */
    private Bundle incomeBundle;

    Context context;
    Activity activity;
    private GoogleMap gMap;
    private MapView mapView;
    View viewHistoryMovingVehicleFragment, viewDevider;
    private Button btnFragmentHistoryMovingPath12Hour, btnFragmentHistoryMovingPath1Day, btnFragmentHistoryMovingPath3Day, btnFragmentHistoryMovingPathWeek;
    private Button btnFromLastTime, btnFromTimeToTime, btnFromExactly;
    private TextView tvDistinationHistoryMovingVehicle, tvFirstPeriodTime, tvSecondPeriodTime, tvFirstPeriodTimeTime, tvSecondPeriodTimeTime;
    TextView tvTimePoint;
    LinearLayout llBlockButton;
    private LinearLayout llBlockManageDataVehicle, llBlockButtonsPeriod, llBlockButtonsPeriodExactly;
    private ImageView ivLess, ivMore, ivBtnGetData;

    private RelativeLayout zoomBtns;
    private ImageView zoomUpMapHistoryMoving;
    private ImageView zoomDownMapHistoryMoving;

    BottomSheetBehavior bottomSheetBehavior;
    RelativeLayout bottomScreenPanel;
    LinearLayout bottomSheetBehaviorBlock02;

    DrawViewGraphicsBaseV3 drawViewGraphicsBaseSpeed;
    DrawViewGraphicsBaseV3 drawViewGraphicsSattelites;
    DrawViewGraphicsBaseV3 drawViewGraphicsSensor;

    ArrayList<DrawViewGraphicsBaseV3> listDrawGraphics;

    private SeekBar sbControlHistoryMovingVehicle;

    private ArrayList<Marker> markers;
    private Marker vehicleMarker;
    private ImageView menuIcon;
    private RelativeLayout placeImageView;

    private Vehicle vehicleCurrent;

    static LinearLayout llMessageString;
    static TextView tvStringMessage;

    final int constYview = 25;

    /**
     * The last loaded history, read again when the info window is built; it stays null until the
     * first result arrives, and getInfoContents checks for that.
     */
    HistorySensorMovingVehicle historySensorMovingVehicleCurrentVehicle = null;
    /**
     * Points of the loaded track; the same index addresses this list, the markers list and the
     * seek bar progress, so all three must come from one load.
     */
    ArrayList<HistorySensorMovingVehicle.GeoLogMovingVehicle> geoList = null;

    DateFormat dateFormat;

    /**
     * Bounds of the exact period; startDate and stopDate are what gets formatted and sent, while
     * the calendars keep the date parts the pickers edit.
     */
    Date startDate, stopDate;
    Calendar calendarStop, calendarStart;

    /**
     * Tells which screen opened the history, read by both back handlers to choose where to return.
     */
    private int which_fragment_call_history_fragment = 0;

    /**
     * Values of TYPE_MODE_TIME_HISTORY: 1 counts hours back from now, 2 counts back from today's
     * midnight, 3 uses the exact dates; it is saved as typePeriodRequest.
     */
    public int LAST_TIME_FROM_CURRENT_TIME = 1, PERIOD_TIME_EXCLUDE_CURRENT_DAY = 2, PERIOD_TIME_EXACTLY = 3;
    /**
     * Values of TYPE_MODE_TIME_HISTORY_PERIOD for the four span buttons, saved as typeTimeRequest;
     * the hours each one requests are set in its button method.
     */
    public int PERIOD_HISTORY_BUTTON_01 = 1, PERIOD_HISTORY_BUTTON_02 = 2, PERIOD_HISTORY_BUTTON_03 = 3, PERIOD_HISTORY_BUTTON_04 = 4;

    /**
     * Screen density truncated to an int in onCreate, so 2.75 becomes 2; it scales the 25-unit gap
     * kept between a marker and the info window above it.
     */
    public int dp = 1;
    /**
     * Both modes start at 0, which matches no branch in sendRequest, so until a mode button or
     * restored setting sets them no request is built.
     */
    public int TYPE_MODE_TIME_HISTORY = 0;
    public int TYPE_MODE_TIME_HISTORY_PERIOD = 0;
    private int type_button_back = 0;

    /**
     * Set by prepareDataPathVehicleShowScreen2, also for an empty track, and read by onMarkerClick
     * to keep the seek bar and step arrows disabled.
     */
    private boolean only_one_marker = false;    // true when the loaded track has a single point

    Animation animationRefreshCircle = null;

    /**
     * Read by resizeBottomPanel and calculateHeightWorkMovingPanel to size the bottom panel; it is
     * toggled together with showPanel, which decides the branch in handleShowHidePanelVehicles.
     */
    private boolean isShowPanel = true;

    /**
     * chooseMarker is the index selected by the seek bar; beforeMarker is the one whose
     * highlighted icon must be put back on the next change; -1 means none.
     */
    int chooseMarker = -1, beforeMarker = -1;
    boolean showPanel = true;

    /**
     * Stays -1 when no arguments are passed; the same value is copied to the shared
     * UIConstantsVariables field and used as the object id in every request.
     */
    private int mVehicleId = -1;

    /**
     * Called from both onAttach overloads; the host activity must implement I_CreateLoaders and
     * I_CallAppFragments or these casts throw ClassCastException.
     */
    protected void onAttachToContext(Context context) {
        this.activity = (Activity) context;

        this.i_createLoaders = (I_CreateLoaders) activity;
        this.appFragmentChange = (I_CallAppFragments) activity;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * On API 23 and later the platform also calls onAttach(Context), so delegating only below 23
     * keeps onAttachToContext from running twice.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23)
            onAttachToContext(activity);
    }

    /**
     * Runs after attach, which is why context can be taken from the activity here; the gesture
     * detector built here is used later by the panel handle's touch listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both dates are cleared here and set again to yesterday's start and now in onCreateView,
        // so a restored fragment does not reuse old bounds.
        startDate = null;
        stopDate  = null;

        calendarStart = calendarStop = null;

        context = activity;

        dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        gestureDetector = new GestureDetector(context, new SingleTapConfirm());

        // Uses the system display metrics rather than the activity's; the value only scales the
        // info window gap.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        dp = (int) metrics.density;
    }

    ProgressBar waitProgressBar;

    /**
     * Returns true only for a finished single tap, so gestureDetector.onTouchEvent is true for
     * taps and false during drags, which lets the handle's touch listener tell a toggle from a
     * drag.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Builds the view tree, reads the arguments, creates the map and wires every control;
     * getScreenDisplaySize and initInfoWindowView need the context set in onCreate, so this must
     * run after it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        incomeBundle = this.getArguments();
        viewHistoryMovingVehicleFragment = inflater.inflate(R.layout.fragment_history_moving_vehicle_v02, container, false);

        getScreenDisplaySize();

        listDrawGraphics = new ArrayList<>();

        // The shared vehicle id is reset first, so with no arguments it stays 0 while mVehicleId
        // stays -1.
        UIConstantsVariables.VEHICLE_ID_FOR_BASE_MAP_FRAGMENT = 0;

        Bundle bundle = getArguments();

        if (bundle != null) {
            UIConstantsVariables.VEHICLE_ID_FOR_BASE_MAP_FRAGMENT  = mVehicleId = bundle.getInt("vehicle_id", -1);

            which_fragment_call_history_fragment = bundle.getInt(UIConstantsVariables.WHICH_FRAGMENT_CALL_HISTORY);
            type_button_back = bundle.getInt("bundle_type_fragment_from");
        }

        vehicleCurrent = Vehicle.get(activity.getContentResolver(), mVehicleId);

        mapView = (MapView) viewHistoryMovingVehicleFragment.findViewById(R.id.map_container_history_vehicle);
        // The MapView needs its lifecycle calls forwarded by hand; onResume is called here already
        // so the map starts drawing before the fragment's own onResume, and getMapAsync later
        // calls onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

        waitProgressBar = (ProgressBar) viewHistoryMovingVehicleFragment.findViewById(R.id.progress_bar_waiting);

        llBlockManageDataVehicle = (LinearLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.ll_block_manage_data_vehicle);
        llBlockManageDataVehicle.setEnabled(true);

        llBlockButtonsPeriod = (LinearLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.ll_block_buttons_period);
        llBlockButtonsPeriodExactly = (LinearLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.ll_block_buttons_period_exactly);

        btnFromLastTime = (Button) viewHistoryMovingVehicleFragment.findViewById(R.id.btn_from_last_time);
        btnFromLastTime.setOnClickListener(this);

        btnFromTimeToTime = (Button) viewHistoryMovingVehicleFragment.findViewById(R.id.btn_from_time_to_time);
        btnFromTimeToTime.setOnClickListener(this);

        btnFromExactly = (Button) viewHistoryMovingVehicleFragment.findViewById(R.id.btn_from_exactly);
        btnFromExactly.setOnClickListener(this);

        btnFragmentHistoryMovingPath12Hour = (Button) viewHistoryMovingVehicleFragment.findViewById(R.id.btn_fragment_history_moving_path_12_hour);
        btnFragmentHistoryMovingPath12Hour.setOnClickListener(this);

        btnFragmentHistoryMovingPath1Day = (Button) viewHistoryMovingVehicleFragment.findViewById(R.id.btn_fragment_history_moving_path_1_day);
        btnFragmentHistoryMovingPath1Day.setOnClickListener(this);

        btnFragmentHistoryMovingPath3Day = (Button) viewHistoryMovingVehicleFragment.findViewById(R.id.btn_fragment_history_moving_path_3_day);
        btnFragmentHistoryMovingPath3Day.setOnClickListener(this);

        btnFragmentHistoryMovingPathWeek = (Button) viewHistoryMovingVehicleFragment.findViewById(R.id.btn_fragment_history_moving_path_week);
        btnFragmentHistoryMovingPathWeek.setOnClickListener(this);

        tvFirstPeriodTime = (TextView) viewHistoryMovingVehicleFragment.findViewById(R.id.tv_first_period_time);
        tvFirstPeriodTime.setOnClickListener(this);

        tvSecondPeriodTime = (TextView) viewHistoryMovingVehicleFragment.findViewById(R.id.tv_second_period_time);
        tvSecondPeriodTime.setOnClickListener(this);

        tvSecondPeriodTimeTime = (TextView) viewHistoryMovingVehicleFragment.findViewById(R.id.tv_second_period_time_time);
        tvSecondPeriodTimeTime.setOnClickListener(this);

        tvFirstPeriodTimeTime = (TextView) viewHistoryMovingVehicleFragment.findViewById(R.id.tv_first_period_time_time);
        tvFirstPeriodTimeTime.setOnClickListener(this);

        ivBtnGetData = (ImageView) viewHistoryMovingVehicleFragment.findViewById(R.id.iv_btn_get_data);
        ivBtnGetData.setOnClickListener(this);

        zoomBtns  = (RelativeLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.zoom_btns);
        zoomDownMapHistoryMoving = (ImageView) viewHistoryMovingVehicleFragment.findViewById(R.id.zoom_down_map_history_moving);
        zoomDownMapHistoryMoving.setOnClickListener(this);
        zoomUpMapHistoryMoving = (ImageView) viewHistoryMovingVehicleFragment.findViewById(R.id.zoom_up_map_history_moving);
        zoomUpMapHistoryMoving.setOnClickListener(this);

        bottomScreenPanel  = (RelativeLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.bottom_screen_panel);
        bottomSheetBehaviorBlock02 = (LinearLayout) bottomScreenPanel.findViewById(R.id.block_02);

        tvDistinationHistoryMovingVehicle = (TextView) viewHistoryMovingVehicleFragment.findViewById(R.id.tv_distination_history_moving_vehicle);

        ivMore = (ImageView) viewHistoryMovingVehicleFragment.findViewById(R.id.iv_more);
        ivLess = (ImageView) viewHistoryMovingVehicleFragment.findViewById(R.id.iv_less);

        ivMore.setOnClickListener(this);
        ivLess.setOnClickListener(this);

        tvTimePoint = (TextView) viewHistoryMovingVehicleFragment.findViewById(R.id.tv_TimePoint);

        sbControlHistoryMovingVehicle = (SeekBar) viewHistoryMovingVehicleFragment.findViewById(R.id.sb_control_history_moving_vehicle);

        // The thumb drawable is given explicit bounds equal to its intrinsic size before setThumb
        // so it draws at that size.
        Drawable myDrawable = getResources().getDrawable(R.drawable.slider_history_button);

        Rect bounds = new Rect(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
        myDrawable.setBounds(bounds);

        sbControlHistoryMovingVehicle.setThumb(myDrawable);

        sbControlHistoryMovingVehicle.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.MTSColor), PorterDuff.Mode.SRC_IN);
        // The central selection handler; setProgress from marker taps, the step arrows and chart
        // callbacks also comes here, so every path highlights the marker, moves the camera and
        // moves the chart cursors the same way.
        sbControlHistoryMovingVehicle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                chooseMarker = progress;

                // Progress indexes markers directly, so the seek bar max must be markers.size() -
                // 1; drawPathOnMap builds both from the same history.
                if(markers != null && markers.size()>0) {
                    moveCameraToScreen4dev5(markers.get(progress));
                    markers.get(progress).showInfoWindow();

                    if (geoList != null) {

                        // Picks the selected icon by position: progress 0 uses the start icon,
                        // progress equal to max the finish icon, and a point between uses a moving
                        // or standing icon by whether its speed is above 0.
                        if(progress == 0){
                            markers.get(progress).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.start_motion_history_selected));
                        }else if (progress == sbControlHistoryMovingVehicle.getMax()){
                            markers.get(progress).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.selected_motion_finish));
                        }else if (progress>0 && progress<sbControlHistoryMovingVehicle.getMax()){

                            if(geoList.get(progress).getSpeed() > 0) {
                                markers.get(progress).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.selected_move_motion_history));
                            }else {
                                markers.get(progress).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.selected_motion_history_empty));
                            }
                        }

                        // A z-index of 101 draws the selected marker above its neighbours, which
                        // stay at 0.
                        markers.get(progress).setZIndex(101);

                        // Puts back the normal icon on the previously selected marker, using the
                        // same start, finish, moving or stopped rule; moving from 3 to 4 restores
                        // marker 3 and then stores 4 in beforeMarker.
                        if (beforeMarker >= 0) {
                            if(beforeMarker == 0){
                                markers.get(beforeMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.motion_start));
                            }else if (beforeMarker == sbControlHistoryMovingVehicle.getMax()){
                                markers.get(beforeMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.motion_finish));
                            }else if (beforeMarker>0 && beforeMarker<sbControlHistoryMovingVehicle.getMax()){

                                if(geoList.get(beforeMarker).getSpeed() > 0) {
                                    markers.get(beforeMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.move_motion_history));
                                }else {
                                    markers.get(beforeMarker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.stop_motion_history));
                                }

                            }
                            markers.get(beforeMarker).setZIndex(0);
                        }
                        beforeMarker = progress;
                    }
                    // The selected marker and flag are read by onCameraMoveStarted and
                    // onCameraIdle to place the info window again after the camera stops.
                    KEY_MARKER_CHOOSED = true;
                    markerChoose = markers.get(progress);

                    // listDrawGraphics holds only the sensor charts, so the speed and satellite
                    // charts are moved to the same step separately below.
                    if (listDrawGraphics != null && listDrawGraphics.size()>0) {
                        for (int k = 0; k < listDrawGraphics.size(); k++) {
                            DrawViewGraphicsBaseV3 d = listDrawGraphics.get(k);
                            d.setStepLine(progress);
                            d.invalidate();
                        }
                    }
                    if (drawViewGraphicsBaseSpeed != null) {
                        drawViewGraphicsBaseSpeed.setStepLine(progress);
                        drawViewGraphicsBaseSpeed.invalidate();
                    }

                    if (drawViewGraphicsSattelites != null) {
                        drawViewGraphicsSattelites.setStepLine(progress);
                        drawViewGraphicsSattelites.invalidate();
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Applies the font manager's regular typeface to the buttons and labels, only when its
        // bold typeface is available.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            btnFromLastTime.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFromTimeToTime.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFromExactly.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFragmentHistoryMovingPath12Hour.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFragmentHistoryMovingPath1Day.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFragmentHistoryMovingPath3Day.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            btnFragmentHistoryMovingPathWeek.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            tvDistinationHistoryMovingVehicle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            tvFirstPeriodTime.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvSecondPeriodTime.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // Default exact period runs from yesterday at 00:00:01 to now; at 15:20 on the 10th the
        // start is the 9th at 00:00:01.
        calendarStop = Calendar.getInstance();
        stopDate = calendarStop.getTime();

        calendarStart = Calendar.getInstance();
        calendarStart.add(Calendar.DATE, -1);
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.SECOND, 1);

        startDate = calendarStart.getTime();

        tvFirstPeriodTime.setText(DateHelper.formatShortDateCustomText2(startDate));
        tvSecondPeriodTime.setText(DateHelper.formatShortDateCustomText2(stopDate));

        // Must run before the seek bar can fire, because the handlers reached from it use the info
        // window views bound there.
        initInfoWindowView(viewHistoryMovingVehicleFragment);

        // These two views are static, so onDestroyView sets them to null to stop them outliving
        // this fragment's view.
        llMessageString           = (LinearLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.ll_message_string);
        llMessageString.setVisibility(View.GONE);
        tvStringMessage           = (TextView) viewHistoryMovingVehicleFragment.findViewById(R.id.tv_string_message);
        tvStringMessage.setVisibility(View.GONE);

        animationRefreshCircle = AnimationUtils.loadAnimation(context, R.anim.refresh_circle);

        // Only the toolbar button that matches the calling screen gets the close listener, so the
        // back action always returns to the screen that opened the history.
        if(which_fragment_call_history_fragment == UIConstantsVariables.ID_CALL_FROM_CARD_VEHICLE_FRAGMENT_TO_HISTORY) {
            ToolbarButtonSettings.getInstance().getViewBtnBackLeftButton().setOnClickListener(clickBtnCloseOperationListener);
        }else if(which_fragment_call_history_fragment == UIConstantsVariables.ID_CALL_FROM_LIST_VEHICLES_FRAGMENT_TO_HISTORY) {
            ToolbarButtonSettings.getInstance().getViewBtnListVehiclesFromButton().setOnClickListener(clickBtnCloseOperationListener);
        }else if(which_fragment_call_history_fragment == UIConstantsVariables.ID_CALL_FROM_MAP_FRAGMENT_TO_HISTORY) {
            ToolbarButtonSettings.getInstance().getViewBtnMapFragmentFromButton().setOnClickListener(clickBtnCloseOperationListener);
        }

        // The toolbar is a singleton shared across screens, so its show-hide button and title are
        // set again each time this view is created.
        ToolbarButtonSettings.getInstance().getViewBtnHidePeriodPanelnButton().setOnClickListener(clickBtnShowHideButtonListener);
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(vehicleCurrent.getName("Vehicle"));
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        return viewHistoryMovingVehicleFragment;
    }

    /**
     * Returns to the vehicle details, the vehicle list or the map according to
     * which_fragment_call_history_fragment; an unknown caller value does nothing.
     */
    View.OnClickListener clickBtnCloseOperationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (which_fragment_call_history_fragment==UIConstantsVariables.ID_CALL_FROM_CARD_VEHICLE_FRAGMENT_TO_HISTORY)
                getVehicleFragment(mVehicleId);
            else if(which_fragment_call_history_fragment==UIConstantsVariables.ID_CALL_FROM_LIST_VEHICLES_FRAGMENT_TO_HISTORY)
                appFragmentChange.callOpenVehicleListFragment(incomeBundle);
            else if(which_fragment_call_history_fragment==UIConstantsVariables.ID_CALL_FROM_MAP_FRAGMENT_TO_HISTORY)
                appFragmentChange.callOpenMapFragment(null);
        }
    };

    View.OnClickListener clickBtnShowHideButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            handleShowHidePanelVehicles();
        }
    };

    /**
     * Selects the hours-back mode with no span highlighted as the default, so onResume can then
     * apply the saved choice; registering as observer here pairs with the removal in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        clearAllButtonsTime();
        btnPanelLastTime();
        // The panel stays hidden until a load result makes it visible in
        // handleFinishLoadingHistoryMovingVehicle.
        bottomScreenPanel.setVisibility(View.INVISIBLE);

        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_HistoryMovingVehicleFragmentV02;

        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);
    }

    /**
     * Sizes the bottom panel before restoring settings, because getSettingHistory may start a
     * request whose result shows the panel.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        resizeBottomPanel();
        bottomScreenPanel.setVisibility(View.GONE);

        getSettingHistory();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * The map's onDestroy is forwarded here, when the view that holds it goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        llMessageString = null;
        tvStringMessage = null;
    }

    /**
     * Saving before unregistering keeps the last chosen mode and span; after this no loader result
     * reaches this fragment because it is no longer an observer and its loaders are destroyed.
     */
    @Override
    public void onStop() {
        super.onStop();
        setSettingHistory();
        i_createLoaders.destroyLoadersHistoryMovingFragment();
        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);
    }

    /**
     * Drops references to the map, activity, vehicle and loaded data; gMap.clear() is guarded
     * because onMapReady may never have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        viewInfowindow = null;
        if (gMap != null) gMap.clear();
        gMap = null;
        context = null;
        activity = null;
        vehicleCurrent = null;
        mTargetPicture = null;
        markers = null;
        historySensorMovingVehicleCurrentVehicle = null;
        startDate = null;
        stopDate = null;
        calendarStart = calendarStop = null;

    }

    public GoogleMap getMap() {
        return gMap;
    }

    /**
     * Measures with unspecified sizes to get the natural heights, then places the panel so only
     * its bottom strip of heightPanelBottom shows. Its height covers the screen below the top
     * controls: with a 1920 px screen and a 300 px control block the height is 1621, or 1921 when
     * the block is hidden.
     */
    private void resizeBottomPanel() {
        viewHistoryMovingVehicleFragment.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bottomScreenPanel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        calculateHeightWorkMovingPanel();

        float a  = 0;
        bottomScreenPanel.setX(a);

        float b = screenDisplayHeigth - heightPanelBottom;
        bottomScreenPanel.setY(b);


        // A local that shadows the density field; here it holds the panel height in pixels.
        int dp = 1;

        if(isShowPanel)
            dp = screenDisplayHeigth - heightPanelTop + 1;
        else
            dp = screenDisplayHeigth + 1;

        ViewGroup.LayoutParams lp = bottomScreenPanel.getLayoutParams();
        lp.height = dp;
        bottomScreenPanel.setLayoutParams(lp);
    }

    /**
     * Restores the saved choice for this vehicle: the mode switch runs first because each span
     * method sends its request with the current mode. In mode 3 it also refills the dates, times,
     * calendars and labels and sends the exact request when both bounds are stored; a span saved
     * alongside mode 3 then goes to sendRequest with status 3, which builds no dates and starts no
     * load.
     */
    public void getSettingHistory() {

        HistorySettingsTable item = DatabaseRoomAppRegister.getInstance(context).getItemHistorySetting(mVehicleId);

        if(item != null){

            if(item.typePeriodRequest > 0){
                switch (item.typePeriodRequest){
                    case 1: btnPanelLastTime();     break;
                    case 2: btnPanelPeriodTime();   break;
                    case 3: {
                        btnPanelExactlyTime();

                        // A stored value of 0 or less means no bound was saved, so the defaults
                        // from onCreateView stay.
                        if (item.startPeriod > 0) {
                            startDate = new Date(item.startPeriod);
                            tvFirstPeriodTime.setText(DateHelper.formatShortDateCustomText2(startDate));

                            // Hour and minute go into the shared fields so the time dialogs open
                            // on the restored values; 7:05 is shown as "07 : 05".
                            hoursStartTime = DateHelper.formatPeriodTimeHH(startDate.getTime());
                            minuteStartTime = DateHelper.formatPeriodTimemm(startDate.getTime());

                            // The helper gives the month as 1..12; Calendar.MONTH is zero-based.
                            calendarStart.set(Calendar.YEAR, DateHelper.formatPeriodTime_yyyy(startDate.getTime()));
                            calendarStart.set(Calendar.MONTH, DateHelper.formatPeriodTime_MM(startDate.getTime()) - 1);
                            calendarStart.set(Calendar.DAY_OF_MONTH, DateHelper.formatPeriodTime_dd(startDate.getTime()));

                            calendarStart.set(Calendar.HOUR_OF_DAY, hoursStartTime);
                            calendarStart.set(Calendar.MINUTE, minuteStartTime);

                            String timeStart = "";

                            if(hoursStartTime<10)
                                timeStart += "0" + hoursStartTime;
                            else
                                timeStart += hoursStartTime;

                            timeStart += " : ";

                            if(minuteStartTime<10)
                                timeStart += "0" + minuteStartTime;
                            else
                                timeStart += minuteStartTime;

                            tvFirstPeriodTimeTime.setText(timeStart);
                        }

                        // Same restoring steps for the stop bound, written into calendarStop,
                        // hoursEndTime and minuteEndTime.
                        if (item.stopPeriod > 0) {
                            stopDate = new Date(item.stopPeriod);
                            tvSecondPeriodTime.setText(DateHelper.formatShortDateCustomText2(stopDate));

                            hoursEndTime = DateHelper.formatPeriodTimeHH(stopDate.getTime());
                            minuteEndTime = DateHelper.formatPeriodTimemm(stopDate.getTime());

                            calendarStop.set(Calendar.YEAR, DateHelper.formatPeriodTime_yyyy(stopDate.getTime()));
                            calendarStop.set(Calendar.MONTH, DateHelper.formatPeriodTime_MM(stopDate.getTime()) - 1);
                            calendarStop.set(Calendar.DAY_OF_MONTH, DateHelper.formatPeriodTime_dd(stopDate.getTime()));

                            calendarStop.set(Calendar.HOUR_OF_DAY, hoursEndTime);
                            calendarStop.set(Calendar.MINUTE, minuteEndTime);

                            String timeEnd = "";

                            if(hoursEndTime<10)
                                timeEnd += "0" + hoursEndTime;
                            else
                                timeEnd += hoursEndTime;

                            timeEnd += " : ";

                            if(minuteEndTime<10)
                                timeEnd += "0" + minuteEndTime;
                            else
                                timeEnd += minuteEndTime;

                            tvSecondPeriodTimeTime.setText(timeEnd);
                        }

                        // The request is sent only when both bounds were stored, since
                        // btnCustomPeriodModeExactly needs both.
                        if (item.startPeriod > 0 && item.stopPeriod > 0) {
                            btnCustomPeriodModeExactly();
                        }
                    }
                        break;
                }
            }

            if(item.typeTimeRequest > 0){
                switch (item.typeTimeRequest) {
                    case 1: btnPanel12HourTime();   break;
                    case 2: btnPanelDayTime();      break;
                    case 3: btnPanel3DaysTime();    break;
                    case 4: btnPanelWeekTime();     break;
                }
            }
        }

        return;
    }

    /**
     * Writes one settings row for the current vehicle: the span goes into typeTimeRequest and the
     * mode into typePeriodRequest, the reverse of the field names here, and getSettingHistory
     * reads them back the same way.
     */
    public void setSettingHistory() {

        HistorySettingsTable item = new HistorySettingsTable();

        item.vehicleId = vehicleCurrent.id;
        item.typeTimeRequest = TYPE_MODE_TIME_HISTORY_PERIOD;
        item.typePeriodRequest = TYPE_MODE_TIME_HISTORY;

        // Bounds are stored only in exact mode, taken from the calendars; in the other modes
        // startPeriod and stopPeriod keep the row's default values.
        if(TYPE_MODE_TIME_HISTORY == PERIOD_TIME_EXACTLY) {
            startDate = calendarStart.getTime();
            stopDate  = calendarStop.getTime();


            item.startPeriod = startDate.getTime();
            item.stopPeriod = stopDate.getTime();
        }

        DatabaseRoomAppRegister.getInstance(context).insertItemistorySetting(item);

        return;
    }

    /**
     * One handler for every clickable view created in onCreateView; mode and span buttons first
     * close the open info window so it does not remain over the track being replaced.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back: {
                if (which_fragment_call_history_fragment==UIConstantsVariables.ID_CALL_FROM_CARD_VEHICLE_FRAGMENT_TO_HISTORY) {
                    getVehicleFragment(mVehicleId);
                } else if(which_fragment_call_history_fragment==UIConstantsVariables.ID_CALL_FROM_LIST_VEHICLES_FRAGMENT_TO_HISTORY) {
                    appFragmentChange.callOpenVehicleListFragment(incomeBundle);
                }else if(which_fragment_call_history_fragment==UIConstantsVariables.ID_CALL_FROM_MAP_FRAGMENT_TO_HISTORY) {
                    appFragmentChange.callOpenMapFragment(null);
                }
            }
            break;

            case R.id.btn_show_hide_panel:{
                handleShowHidePanelVehicles();
            }
            break;

            case R.id.btn_from_last_time:{
                hideInfoWindowMarker();
                btnPanelLastTime();
            }
            break;

            case R.id.btn_from_time_to_time:{
                hideInfoWindowMarker();
                btnPanelPeriodTime();
            }
            break;

            case R.id.btn_from_exactly:{
                hideInfoWindowMarker();
                btnPanelExactlyTime();
            }
            break;

            // Each span button highlights itself and sends a request at once with the current
            // mode, unlike the mode buttons, which only change labels.
            case R.id.btn_fragment_history_moving_path_12_hour:
                hideInfoWindowMarker();
                btnPanel12HourTime();
                break;

            case R.id.btn_fragment_history_moving_path_1_day:
                hideInfoWindowMarker();
                btnPanelDayTime();
                break;

            case R.id.btn_fragment_history_moving_path_3_day:
                hideInfoWindowMarker();
                btnPanel3DaysTime();
                break;

            case R.id.btn_fragment_history_moving_path_week:
                hideInfoWindowMarker();
                btnPanelWeekTime();
                break;

            case R.id.tv_first_period_time:{
                createDialogFirstData();
            }
            break;

            case R.id.tv_second_period_time:{
                createDialogSecondData();
            }
            break;

            case R.id.tv_first_period_time_time:{
                btnDialogFirstDataTime();
            }
            break;

            case R.id.tv_second_period_time_time:{
                btnDialogSecondDataTime();
            }
            break;

            // Starts the exact-period load with the dates chosen in the pickers.
            case R.id.iv_btn_get_data:{
                btnCustomPeriodModeExactly();
            }
            break;

            case R.id.iv_more:{
                handlePressMore();
            }
            break;

            case R.id.iv_less:{
                handlePressLess();
            }
            break;

            // Zooms by one step without animation; getMap() is null until onMapReady has run.
            case R.id.zoom_down_map_history_moving:
                getMap().moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.zoom_up_map_history_moving:
                getMap().moveCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    /**
     * Toggles the top control block: hiding makes it invisible and disabled and swaps the toolbar
     * icon; resizeBottomPanel then lets the panel grow into the freed space or shrink back.
     */
    private void handleShowHidePanelVehicles(){

        if (showPanel) {
            showPanel = false;
            ((ImageView)ToolbarButtonSettings.getInstance().getViewBtnHidePeriodPanelnButton()).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.show_buttons));

            llBlockManageDataVehicle.setVisibility(View.INVISIBLE);
            llBlockManageDataVehicle.setEnabled(false);

            isShowPanel = false;
            resizeBottomPanel();
        }else {
            showPanel = true;
            ((ImageView)ToolbarButtonSettings.getInstance().getViewBtnHidePeriodPanelnButton()).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.hide_buttons));

            llBlockManageDataVehicle.setVisibility(View.VISIBLE);
            llBlockManageDataVehicle.setEnabled(true);

            isShowPanel = true;
            resizeBottomPanel();
        }
    }

    /**
     * Tapping empty map closes the custom info window.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        hideInfoWindowMarker();
    }

    /**
     * google map listener
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker.getTag()!=null) {

            if (!marker.getTag().toString().equals("")) {

                if(!only_one_marker) {
                    sbControlHistoryMovingVehicle.setProgress(Integer.parseInt(marker.getTag().toString()));

                    sbControlHistoryMovingVehicle.refreshDrawableState();
                    sbControlHistoryMovingVehicle.setVisibility(View.VISIBLE);
                    ivMore.setEnabled(true);
                    ivLess.setEnabled(true);
                }else {
                    sbControlHistoryMovingVehicle.setVisibility(View.VISIBLE);
                    sbControlHistoryMovingVehicle.setEnabled(false);
                    ivMore.setEnabled(false);
                    ivLess.setEnabled(false);
                }

                viewInfowindow.setVisibility(View.VISIBLE);

                KEY_MARKER_CHOOSED = true;

                markerChoose = marker;

                return true;
            } else {
                return false;
            }

        }else{
            return false;
        }
    }

    /**
     * Stores the map and registers every listener; setting this as the info window adapter is what
     * makes the map call getInfoContents when showInfoWindow runs.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.gMap = googleMap;

        // Setting 0 selects a normal map and 1 a hybrid one; any other value leaves the map's
        // default type.
        int mapType = AppSettings.getMapType(getActivity());
        switch (mapType) {
            case 0:
                this.gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                this.gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
        }

        this.gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });

        this.gMap.setOnMapClickListener(this);
        this.gMap.setOnMarkerClickListener(this);
        this.gMap.setInfoWindowAdapter(this);

        this.gMap.setOnCameraMoveListener(this);
        this.gMap.setOnCameraMoveStartedListener(this);
        this.gMap.setOnCameraMoveCanceledListener(this);
        this.gMap.setOnCameraIdleListener(this);
    }

    /**
     * Handles a finished history load. Null hides the panel and the message; otherwise the panel
     * is shown, all old chart views are removed and the speed, satellite and per-sensor charts are
     * built again. The camera is fitted to the track before drawPathOnMap places the markers. It
     * uses gMap directly, so onMapReady must have run before a result arrives.
     */
    public void  handleFinishLoadingHistoryMovingVehicle(HistorySensorMovingVehicle history){

        if(history == null) {
            bottomScreenPanel.setVisibility(View.GONE);

            MessageMethodClass.intentSendInformHideMessageBlock();
            return;
        }

        historySensorMovingVehicleCurrentVehicle = history;
        bottomSheetBehaviorBlock02.removeAllViews();

        bottomScreenPanel.setVisibility(View.VISIBLE);

        gMap.clear();

        geoList = history.logMovingVehicle.geoLogMovingVehicles;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        RelativeLayout.LayoutParams rlp;

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int heightIsTablet;

        // Records phone or tablet in the shared TYPE_SCREEN_MOBILE_DEVICES, which
        // moveCameraToScreen4dev5 reads to choose the map padding.
        if(getResources().getBoolean(R.bool.isTablet)){
            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 1;

            // The speed and satellite charts use the screen height divided by the tablet or phone
            // constant as their height.
            heightIsTablet = (int)((double)height/(UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_TABLET));
        }else {
            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 0;

            heightIsTablet = (int)((double)height/(UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_PHONE));
        }

        // Each chart is given the requested bounds from startLoaderGetHistoryMovingVehicle and
        // this fragment as its callback, so chart taps and scrolling come back through setProgress
        // and setMovingGraphics.
        drawViewGraphicsBaseSpeed = DrawViewGraphicsFactory.getGraphic(context, DrawViewGraphicsFactory.VIEW_GRAPHIC_SPEED, historySensorMovingVehicleCurrentVehicle, null, dateFromSensor, dateToSensor, this);
        drawViewGraphicsBaseSpeed.setHistoryProgressSet(this);
        rlp = new RelativeLayout.LayoutParams(width, heightIsTablet);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        drawViewGraphicsBaseSpeed.setLayoutParams(rlp);

        bottomSheetBehaviorBlock02.addView(drawViewGraphicsBaseSpeed);

        drawViewGraphicsSattelites = DrawViewGraphicsFactory.getGraphic(context, DrawViewGraphicsFactory.VIEW_GRAPHIC_SATTELITES, historySensorMovingVehicleCurrentVehicle, null, dateFromSensor, dateToSensor, this);
        drawViewGraphicsSattelites.setHistoryProgressSet(this);
        rlp = new RelativeLayout.LayoutParams(width, heightIsTablet);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        drawViewGraphicsSattelites.setLayoutParams(rlp);

        bottomSheetBehaviorBlock02.addView(drawViewGraphicsSattelites);

        ArrayList<HistorySensorMovingVehicle.SensorsLogMovingVehicle> sensorsLogMovingVehicles = historySensorMovingVehicleCurrentVehicle.logMovingVehicle.sensorsLogMovingVehicles;
        if (sensorsLogMovingVehicles != null && sensorsLogMovingVehicles.size()>0) {

            // The list is rebuilt so the seek listener and setMovingGraphics reach only the sensor
            // charts of this load.
            listDrawGraphics.clear();
            for (int i = 0; i < sensorsLogMovingVehicles.size(); i++) {

                drawViewGraphicsSensor = DrawViewGraphicsFactory.getGraphic(context, DrawViewGraphicsFactory.VIEW_GRAPHIC_SENSOR, historySensorMovingVehicleCurrentVehicle, sensorsLogMovingVehicles.get(i), dateFromSensor, dateToSensor, this);
                drawViewGraphicsSensor.setHistoryProgressSet(this);

                listDrawGraphics.add(drawViewGraphicsSensor);

                int heightSensor = 0;

                // An "Analog" sensor gets the same height as the speed chart; any other type gets
                // a shorter one: on a tablet the divisor is 1.5 times the constant, on a phone
                // 8.75, so a 1920 px phone screen gives 1920 / 8.75 = 219 px.
                if(getResources().getBoolean(R.bool.isTablet)){

                    if(sensorsLogMovingVehicles.get(i).getType().equals("Analog"))
                        heightSensor = (int)((double)height/(UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_TABLET));
                    else
                        heightSensor = (int)((double)height/(UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_TABLET * 1.5));
                }else {

                    if(sensorsLogMovingVehicles.get(i).getType().equals("Analog"))
                        heightSensor = (int) ((double) height / (UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_PHONE));
                    else
                        heightSensor = (int) ((double) height / (8.75));
                }

                rlp = new RelativeLayout.LayoutParams(width, heightSensor);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                drawViewGraphicsSensor.setLayoutParams(rlp);

                bottomSheetBehaviorBlock02.addView(drawViewGraphicsSensor);
            }
        }

       // The bounds are built only for a non-empty track because LatLngBounds.Builder.build()
       // throws when no point was included.
       if (!geoList.isEmpty()) customPathZoom(geoList);
       drawPathOnMap(historySensorMovingVehicleCurrentVehicle);
    }

    /**
     * Fits the camera to the box around every point with 50 px padding; drawPathOnMap then
     * recentres on the first marker.
     */
    private void customPathZoom(ArrayList<HistorySensorMovingVehicle.GeoLogMovingVehicle> geoList) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (HistorySensorMovingVehicle.GeoLogMovingVehicle geo : geoList) {
            builder.include(new LatLng(geo.getLat(), geo.getLng()));
        }

        LatLngBounds bounds = builder.build();
        int padding = 50; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        getMap().moveCamera(cu);
    }

    /**
     * Drops the first two and the last two characters of the returned text before showing it, so
     * the string must be non-null and at least four characters long or substring throws; the
     * progress bar is hidden once the address is shown.
     */
    public void  handleFinishLoadingGetAddressFromServer(String address){
         address = address.substring(2, address.length()-2);
        tvAddressLine.setText(address);
        tvAddressLine.setVisibility(View.VISIBLE);
        waitProgressBar.setVisibility(View.GONE);
    }

    /**
     * The bounds of the last request, passed to each chart built from its result.
     */
    String dateFromSensor, dateToSensor;

    /**
     * Stores the bounds in the fields before starting the loader, so the chart factory reads the
     * bounds of this same request when the result comes back.
     */
    private void startLoaderGetHistoryMovingVehicle(String vehicleId, String dateFrom, String dateTo) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(UIConstantsVariables.HISTORY_MOVING_VEHICLE_BUNDLE_ID, vehicleId);
        bundle.putSerializable(UIConstantsVariables.HISTORY_MOVING_VEHICLE_BUNDLE_TIME_FROM, dateFrom);
        bundle.putSerializable(UIConstantsVariables.HISTORY_MOVING_VEHICLE_BUNDLE_TIME_TO, dateTo);

        this.dateFromSensor = dateFrom;
        this.dateToSensor   = dateTo;

        i_createLoaders.loaderStart_downloadHistoryVehicleromServer(bundle);
    }

    /**
     * Resets beforeMarker because the marker list is replaced and an old index would point into
     * the new list. Vehicle.drawHistoricalPathOnMap2 adds the markers and returns them; with two
     * or more the camera moves to the first, otherwise the history-empty message is sent.
     */
    private void drawPathOnMap(HistorySensorMovingVehicle hMV) {
        beforeMarker = -1;
        getMap().clear();
        markers = vehicleCurrent.drawHistoricalPathOnMap2(context, getMap(), hMV);
        prepareDataPathVehicleShowScreen2(hMV);
        MessageMethodClass.intentSendInformHideMessageBlock();
        ivBtnGetData.clearAnimation();

        if (markers!= null && markers.size() > 1) {
            moveCameraToScreen4dev5(markers.get(0));
        }else{
            MessageMethodClass.intentSendInformHistoryIsEmpty();
        }
    }

    /**
     * For two or more points it enables the stepping controls, builds the summary line and sets
     * the seek bar range to one step per point; for fewer it disables them and marks the track as
     * a single point.
     */
    public void prepareDataPathVehicleShowScreen2(HistorySensorMovingVehicle hMV) {

        if (hMV.logMovingVehicle.geoLogMovingVehicles.size() > 1) {

            sbControlHistoryMovingVehicle.setEnabled(true);
            ivMore.setEnabled(true);
            ivLess.setEnabled(true);


            String distinationLine = context.getResources().getString(R.string.title_distination_history_vehicle_short);
            String distinationKmLine = context.getResources().getString(R.string.title_km_distance);
            String distinationMLine = context.getResources().getString(R.string.title_m_distance);
            String maxSpeedLine = context.getResources().getString(R.string.title_max_speed_history_vehicle_short);
            String maxMoveTime = context.getResources().getString(R.string.title_move_history_vehicle_short);
            String maxParkTime = context.getResources().getString(R.string.title_park_history_vehicle_short);
            String kmph = context.getResources().getString(R.string.kmph);

            // The run value is cut to whole units and split into thousands and the rest: 12345.6
            // becomes 12345 and is shown as "12" with the km label and "345" with the m label,
            // while 850 is shown only with the m label.
            String distination = hMV.statistics.getRun() + "";
            Integer d = Double.valueOf(distination).intValue();
            distination = d + "";

            if (distination.length() > 3) {
                distination = distinationLine + distination.substring(0, distination.length() - 3) + distinationKmLine + " " + distination.substring(distination.length() - 3, distination.length()) + distinationMLine;
            } else {
                distination = distinationLine + distination + distinationMLine;
            }

            if (hMV.logMovingVehicle.geoLogMovingVehicles.size() >= 0) {
                // Max is size - 1 and progress goes back to 0, so the first point is selected
                // after each load and progress always indexes a valid marker.
                sbControlHistoryMovingVehicle.setMax(hMV.logMovingVehicle.geoLogMovingVehicles.size() - 1);
                sbControlHistoryMovingVehicle.setProgress(0);

            } else {
                bottomScreenPanel.setVisibility(View.GONE);
            }

            // Move time and stop time come from the statistics and are formatted by DateHelper,
            // then joined with the distance and maximum speed into one summary line.
            String str01 = DateHelper.getPeriodTimeHistoryMoving(hMV.statistics.getMoveTime());
            String str02 = DateHelper.getPeriodTimeHistoryMoving(hMV.statistics.getStopTime());

            String history_vehicle_distination_text = distination + " " + maxSpeedLine + hMV.statistics.getMaxSpeed() + kmph + " " + maxMoveTime + str01 + " " + maxParkTime + str02;

            tvDistinationHistoryMovingVehicle.setText(history_vehicle_distination_text);

            only_one_marker = false;

        } else {
            sbControlHistoryMovingVehicle.setEnabled(false);
            ivMore.setEnabled(false);
            ivLess.setEnabled(false);

            only_one_marker = true;
        }

    }

    /**
     * Puts all seven buttons back to the unselected text colour and outline backgrounds.
     * context.getDrawable needs API 21, View.setBackground API 16, and older systems use
     * setBackgroundDrawable; the context check skips all of it after onDestroy.
     */
    private void clearAllButtonsTime() {

        if(context != null) {
            if(btnFragmentHistoryMovingPath12Hour != null){
                btnFragmentHistoryMovingPath12Hour.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            }

            if (btnFragmentHistoryMovingPath1Day != null) {
                btnFragmentHistoryMovingPath1Day.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            }

            btnFragmentHistoryMovingPath3Day.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            btnFragmentHistoryMovingPathWeek.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));

            btnFromLastTime.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            btnFromTimeToTime.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
            btnFromExactly.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnFragmentHistoryMovingPath3Day.setBackground(context.getDrawable(R.drawable.round_custom_button));

                btnFragmentHistoryMovingPath12Hour.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_left));
                btnFragmentHistoryMovingPath1Day.setBackground(context.getDrawable(R.drawable.round_custom_button));
                btnFragmentHistoryMovingPathWeek.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right));

                btnFromLastTime.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_left));
                btnFromTimeToTime.setBackground(context.getDrawable(R.drawable.round_custom_button));
                btnFromExactly.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btnFragmentHistoryMovingPath3Day.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button));

                btnFragmentHistoryMovingPath12Hour.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left));
                btnFragmentHistoryMovingPath1Day.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button));
                btnFragmentHistoryMovingPathWeek.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right));

                btnFromLastTime.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left));
                btnFromTimeToTime.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button));
                btnFromExactly.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right));

            } else {
                btnFragmentHistoryMovingPath3Day.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_button));

                btnFragmentHistoryMovingPath12Hour.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left));
                btnFragmentHistoryMovingPath1Day.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_button));
                btnFragmentHistoryMovingPathWeek.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right));

                btnFromLastTime.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left));
                btnFromTimeToTime.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_button));
                btnFromExactly.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right));
            }
        }
    }

    /**
     * Resets only the four span buttons, so the highlighted mode button stays as it is.
     */
    private void clearPeriodButtonsTime() {

        btnFragmentHistoryMovingPath12Hour.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        btnFragmentHistoryMovingPath1Day.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        btnFragmentHistoryMovingPath3Day.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        btnFragmentHistoryMovingPathWeek.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnFragmentHistoryMovingPath3Day.setBackground(context.getDrawable(R.drawable.round_custom_button));

            btnFragmentHistoryMovingPath12Hour.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_left));
            btnFragmentHistoryMovingPath1Day.setBackground(context.getDrawable(R.drawable.round_custom_button));
            btnFragmentHistoryMovingPathWeek.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right));

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnFragmentHistoryMovingPath3Day.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button));

            btnFragmentHistoryMovingPath12Hour.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left));
            btnFragmentHistoryMovingPath1Day.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button));
            btnFragmentHistoryMovingPathWeek.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right));

        } else {
            btnFragmentHistoryMovingPath3Day.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_button));

            btnFragmentHistoryMovingPath12Hour.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left));
            btnFragmentHistoryMovingPath1Day.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_button));
            btnFragmentHistoryMovingPathWeek.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right));
        }
    }

    /**
     * Goes back to the vehicle details screen with the bundle this fragment was opened with.
     */
    private void getVehicleFragment(int vehicleId){
        appFragmentChange.callBackToVehicleDetailsFragment(incomeBundle);
    }

    /**
     * Switches to the hours-back mode with labels for 12 hours, a day, three days and a week; no
     * request is sent and the span highlight is cleared, so a span button must be pressed next.
     */
    private void btnPanelLastTime(){
        clearAllButtonsTime();
        llBlockButtonsPeriod.setVisibility(View.VISIBLE);
        llBlockButtonsPeriodExactly.setVisibility(View.GONE);
        btnFragmentHistoryMovingPath12Hour.setText(context.getResources().getString(R.string.btn_fragment_history_moving_12hour));
        btnFragmentHistoryMovingPath1Day.setText(context.getResources().getString(R.string.btn_fragment_history_moving_1day));
        btnFragmentHistoryMovingPath3Day.setText(context.getResources().getString(R.string.btn_fragment_history_moving_path_3day));
        btnFragmentHistoryMovingPathWeek.setText(context.getResources().getString(R.string.btn_fragment_history_moving_week));
        btnFromLastTime.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnFromLastTime.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_left_fill));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnFromLastTime.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left_fill));
        } else {
            btnFromLastTime.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left_fill));
        }

        TYPE_MODE_TIME_HISTORY = LAST_TIME_FROM_CURRENT_TIME;
    }

    /**
     * Switches to the calendar mode, where the first two spans are labelled today and yesterday;
     * sendRequest turns 12 and 24 hours into those windows.
     */
    private void btnPanelPeriodTime(){
        clearAllButtonsTime();
        llBlockButtonsPeriod.setVisibility(View.VISIBLE);
        llBlockButtonsPeriodExactly.setVisibility(View.GONE);
        btnFromTimeToTime.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));

        btnFragmentHistoryMovingPath12Hour.setText(context.getResources().getString(R.string.btn_fragment_history_moving_today));
        btnFragmentHistoryMovingPath1Day.setText(context.getResources().getString(R.string.btn_fragment_history_moving_yesterday));
        btnFragmentHistoryMovingPath3Day.setText(context.getResources().getString(R.string.btn_fragment_history_moving_path_3day));
        btnFragmentHistoryMovingPathWeek.setText(context.getResources().getString(R.string.btn_fragment_history_moving_week));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnFromTimeToTime.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right_fill));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnFromTimeToTime.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right_fill));
        } else {
            btnFromTimeToTime.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right_fill));
        }

        TYPE_MODE_TIME_HISTORY = PERIOD_TIME_EXCLUDE_CURRENT_DAY;
    }

    /**
     * Shows the date and time pickers in place of the span buttons; the request goes out only from
     * the get-data button or a restored setting.
     */
    private void btnPanelExactlyTime(){
        clearAllButtonsTime();
        llBlockButtonsPeriod.setVisibility(View.GONE);
        llBlockButtonsPeriodExactly.setVisibility(View.VISIBLE);
        btnFromExactly.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnFromExactly.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right_fill));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnFromExactly.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right_fill));
        } else {
            btnFromExactly.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right_fill));
        }

        TYPE_MODE_TIME_HISTORY = PERIOD_TIME_EXACTLY;
    }

    /**
     * Sends 12 hours with the current mode; in calendar mode 12 is taken as "today since
     * midnight".
     */
    private void btnPanel12HourTime(){
        clearPeriodButtonsTime();
        TYPE_MODE_TIME_HISTORY_PERIOD = PERIOD_HISTORY_BUTTON_01;
        btnFragmentHistoryMovingPath12Hour.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnFragmentHistoryMovingPath12Hour.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_left_fill));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnFragmentHistoryMovingPath12Hour.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left_fill));
        } else {
            btnFragmentHistoryMovingPath12Hour.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_left_fill));
        }

        sendRequest(12, TYPE_MODE_TIME_HISTORY);
    }

    /**
     * Sends 24 hours: the last 24 hours in hours-back mode, or all of yesterday in calendar mode.
     */
    private void btnPanelDayTime(){
        clearPeriodButtonsTime();
        TYPE_MODE_TIME_HISTORY_PERIOD = PERIOD_HISTORY_BUTTON_02;

        btnFragmentHistoryMovingPath1Day.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnFragmentHistoryMovingPath1Day.setBackground(context.getDrawable(R.drawable.round_custom_button_fill));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnFragmentHistoryMovingPath1Day.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button_fill));
        } else {
            btnFragmentHistoryMovingPath1Day.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_button_fill));
        }

        sendRequest(24, TYPE_MODE_TIME_HISTORY);

    }

    /**
     * Sends 72 hours, the three days before now or before today's midnight depending on the mode.
     */
    private void btnPanel3DaysTime(){
        clearPeriodButtonsTime();
        TYPE_MODE_TIME_HISTORY_PERIOD = PERIOD_HISTORY_BUTTON_03;
        btnFragmentHistoryMovingPath3Day.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnFragmentHistoryMovingPath3Day.setBackground(context.getDrawable(R.drawable.round_custom_button_fill));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnFragmentHistoryMovingPath3Day.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_button_fill));
        } else {
            btnFragmentHistoryMovingPath3Day.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_button_fill));
        }

        sendRequest(72, TYPE_MODE_TIME_HISTORY);
    }

    /**
     * Sends 168 hours, one week before now or before today's midnight.
     */
    private void btnPanelWeekTime(){
        clearPeriodButtonsTime();
        TYPE_MODE_TIME_HISTORY_PERIOD = PERIOD_HISTORY_BUTTON_04;

        btnFragmentHistoryMovingPathWeek.setTextColor(ContextCompat.getColor(context, R.color.MTS_White));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnFragmentHistoryMovingPathWeek.setBackground(context.getDrawable(R.drawable.round_custom_corner_button_right_fill));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnFragmentHistoryMovingPathWeek.setBackground(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right_fill));
        } else {
            btnFragmentHistoryMovingPathWeek.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.round_custom_corner_button_right_fill));
        }

        sendRequest(168, TYPE_MODE_TIME_HISTORY);
    }

    /**
     * Centres the camera on the marker and then sets a top padding of 3/8 of the screen height on
     * phones or 2/9 on tablets; the padding shifts where the camera target appears, leaving room
     * above the marker for the info window. On a 1920 px phone the padding is 720 px.
     */
    private void moveCameraToScreen4dev5(Marker m) {

        getMap().moveCamera(CameraUpdateFactory.newLatLng(m.getPosition()));

        Location locationA = new Location("Marker");
        locationA.setLatitude(m.getPosition().latitude);
        locationA.setLongitude(m.getPosition().longitude);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        if(UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 0 ) {
            getMap().setPadding(0, (height * 3) / 8, 0, 0);
        }else if(UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 1 ) {
            getMap().setPadding(0, (height * 2) / 9, 0, 0);
        }
    }

    /**
     * Builds the request window from a count of hours and a mode. In hours-back mode it runs from
     * now minus the hours to now: 72 at 15:00 on the 10th gives 15:00 on the 7th to now. In
     * calendar mode 12 runs from today's midnight to now, and any other count ends at today's
     * midnight and starts that many hours earlier, so 24 is all of yesterday. Other modes give no
     * dates and no load.
     */
    private void sendRequest(int hour, int status) {
        Date currentDate;
        String stringDateStart = null;
        String stringDateStop = null;

        String objID = String.valueOf(mVehicleId);

        MessageMethodClass.intentSendInformLoadingData();

        if (status == LAST_TIME_FROM_CURRENT_TIME) {
            currentDate = new Date();
            // Computed in int milliseconds; 168 hours is 604,800,000, well inside the int range,
            // which holds up to about 596 hours.
            Date PrevineDate = new Date(System.currentTimeMillis() - (hour * 60 * 60 *1000));
            stringDateStart = dateFormat.format(PrevineDate);
            stringDateStop = dateFormat.format(currentDate);
        } else if (status == PERIOD_TIME_EXCLUDE_CURRENT_DAY) {
            if (hour == 12) {
                currentDate = new Date(System.currentTimeMillis());

                Calendar calendarCurrent = Calendar.getInstance();
                calendarCurrent.setTime(currentDate);
                // устанавливаем в 00:00:00
                calendarCurrent.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

                stringDateStart = dateFormat.format(calendarCurrent.getTime());
            } else {
                currentDate = new Date(System.currentTimeMillis());

                Calendar calendarCurrent = Calendar.getInstance();
                calendarCurrent.setTime(currentDate);

                // устанавливаем в 00:00:00
                calendarCurrent.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

                currentDate = calendarCurrent.getTime();

                Date PrevineDate = new Date(currentDate.getTime() - (hour * 60 * 60 * 1000));
                stringDateStart = dateFormat.format(PrevineDate);
            }
            // The format has whole seconds only, so milliseconds left in the calendar after
            // setting midnight do not appear in the request.
            stringDateStop = dateFormat.format(currentDate);
        }

        if (stringDateStart != null && stringDateStop != null)
            startLoaderGetHistoryMovingVehicle(objID, stringDateStart, stringDateStop);
    }

    LinearLayout viewInfowindow;
    LinearLayout llLayoutInfowindowFragmentHistoryVehicle, mainBlockInfoWindow;

    RelativeLayout infoWindowBlock01;
    LinearLayout infoWindowBlock02;
    RelativeLayout infoWindowBlock03, infoWindowBlock04,infoWindowBlock041,  infoWindowBlock05;

    RelativeLayout rlHandleBlock, rlBlockDistance;
    RecyclerView rvSensorVehicle;

    ImageView ivCameraSymbol;
    TextView tvInfoBlockTimePicture;
    ImageView ivPhotoInfoBlock;
    ImageView ivPositionSymbol;
    TextView tvLocationTime;
    ImageView ivTypePosition;
    TextView tvTypePositionTime;
    TextView tvAddressLine;

    LinearLayout llBlockTypeSpeed;
    ImageView ivTypeSpeed;
    TextView tvTypeSpeedTime;

    /**
     * Default exact times are 00:01 for the start and 23:59 for the stop; they are also the values
     * the time dialogs open on.
     */
    int minuteStartTime = 1, hoursStartTime = 0, minuteEndTime = 59, hoursEndTime = 23;

    TextView tvDistance, tvDistanceAll;
    ImageView ivFirstHistory, ivSecondHistory, ivThierdHistory;
    View sensorsDividerFirst, sensorsDividerSecond;

    /**
     * Binds the info window views once and hides the outer container, the fourth and fifth blocks
     * and the button block until a marker is shown. The sensor list uses a horizontal layout
     * manager so sensor values scroll sideways.
     */
    public void initInfoWindowView(View v) {

        llLayoutInfowindowFragmentHistoryVehicle  = (LinearLayout) v.findViewById(R.id.ll_layout_infowindow_fragment_history_vehicle);
        llLayoutInfowindowFragmentHistoryVehicle.setVisibility(View.GONE);

        mainBlockInfoWindow  = (LinearLayout) v.findViewById(R.id.main_block_info_window);
        viewInfowindow       = (LinearLayout) v.findViewById(R.id.view_infowindow_history);

        infoWindowBlock01    = (RelativeLayout) v.findViewById(R.id.info_window_block_01);
        infoWindowBlock02    = (LinearLayout) v.findViewById(R.id.info_window_block_02);

        infoWindowBlock03    = (RelativeLayout) v.findViewById(R.id.info_window_block_03);

        sensorsDividerFirst  = v.findViewById(R.id.sensors_divider_first);

        infoWindowBlock04    = (RelativeLayout) v.findViewById(R.id.info_window_block_04);
        infoWindowBlock04.setVisibility(View.GONE);
        infoWindowBlock041   = (RelativeLayout) v.findViewById(R.id.info_window_block_041);
        rvSensorVehicle      = (RecyclerView) v.findViewById(R.id.rv_sensor_vehicle);

        sensorsDividerSecond = v.findViewById(R.id.sensors_divider_second);

        infoWindowBlock05    = (RelativeLayout) v.findViewById(R.id.info_window_block_05);
        infoWindowBlock05.setVisibility(View.GONE);
        rvSensorVehicle      = (RecyclerView) v.findViewById(R.id.rv_sensor_vehicle);
        rvSensorVehicle.setHasFixedSize(true);
        mLayoutManager       = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvSensorVehicle.setLayoutManager(mLayoutManager);
        ivCameraSymbol       = (ImageView) v.findViewById(R.id.iv_camera_symbol);
        tvInfoBlockTimePicture = (TextView) v.findViewById(R.id.tv_info_block_time_picture);
        ivPhotoInfoBlock     = (ImageView) v.findViewById(R.id.iv_photo_info_block);
        ivPositionSymbol     = (ImageView) v.findViewById(R.id.iv_position_symbol);
        tvLocationTime       = (TextView) v.findViewById(R.id.tv_location_time);
        ivTypePosition       = (ImageView) v.findViewById(R.id.iv_type_position);
        tvTypePositionTime   = (TextView) v.findViewById(R.id.tv_type_position_time);
        tvAddressLine        = (TextView) v.findViewById(R.id.tv_address_line);

        llBlockButton        = (LinearLayout) v.findViewById(R.id.ll_block_button);
        llBlockButton.setVisibility(View.GONE);

        llBlockTypeSpeed     = (LinearLayout) v.findViewById(R.id.ll_block_type_speed);
        ivTypeSpeed          = (ImageView) v.findViewById(R.id.iv_type_speed);
        tvTypeSpeedTime      = (TextView) v.findViewById(R.id.tv_type_speed_time);

        rlBlockDistance      = (RelativeLayout) v.findViewById(R.id.rl_block_distance);

        tvDistance           = (TextView) v.findViewById(R.id.tv_distance);
        tvDistanceAll        = (TextView) v.findViewById(R.id.tv_distance_all);

        ivFirstHistory       = (ImageView) v.findViewById(R.id.iv_first_history);
        ivSecondHistory      = (ImageView) v.findViewById(R.id.iv_second_history);
        ivThierdHistory      = (ImageView) v.findViewById(R.id.iv_thierd_history);

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            tvLocationTime.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvTypePositionTime.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvAddressLine.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvInfoBlockTimePicture.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());

            tvDistance.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvDistanceAll.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // Text colour and the location and speed icons are fixed here, so building each info
        // window only changes texts and the position icon.
        tvAddressLine.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        tvLocationTime.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        tvTypeSpeedTime.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));
        tvTypePositionTime.setTextColor(ContextCompat.getColor(context, R.color.MTSColor));

        ivPositionSymbol.setImageResource(R.drawable.location);
        ivTypeSpeed.setImageResource(R.drawable.speed);

    }

    /**
     * Fills the floating info window for a marker and places it on screen; it is reached from
     * getInfoContents when showInfoWindow runs. hMV must be non-null, which getInfoContents
     * checks. With no first point every info block is hidden.
     */
    public void showInfoWindowCustom(Marker marker, View v) {

        Vehicle vehicle                    = vehicleCurrent;
        HistorySensorMovingVehicle hMV     = historySensorMovingVehicleCurrentVehicle;

        if (vehicle != null && hMV.logMovingVehicle.geoLogMovingVehicles != null && hMV.logMovingVehicle.geoLogMovingVehicles.size() > 0 && hMV.logMovingVehicle.geoLogMovingVehicles.get(0) != null) {

            llLayoutInfowindowFragmentHistoryVehicle.setVisibility(View.VISIBLE);
            viewInfowindow = (LinearLayout) getViewInfoWindowHistoryInFragmentHistory(marker, vehicle, hMV, context);

            infoWindowBlock04.setVisibility(View.GONE);
            infoWindowBlock05.setVisibility(View.GONE);

            boolean typeSpeedBlock = false;
            // size ends at the index of the first point with a run value: for runs null, null,
            // 5000 it ends at 2; when no point has one, typeSpeedBlock stays false.
            int size = 0;

            // look for the first point that has a run value
            for (int i = size; i < hMV.logMovingVehicle.geoLogMovingVehicles.size(); i++) {
                typeSpeedBlock = hMV.logMovingVehicle.geoLogMovingVehicles.get(size).getRun() != null ? true : false;
                if (typeSpeedBlock) {
                    break;
                }
                if (hMV.logMovingVehicle.geoLogMovingVehicles.size() > (size + 1) && hMV.logMovingVehicle.geoLogMovingVehicles.get(size + 1) != null) {
                    i = 0;
                    size = size + 1;
                } else {
                    i = hMV.logMovingVehicle.geoLogMovingVehicles.size();
                }
            }

            // The distance so far is the run at the marker minus the first run, divided by 100,
            // and the remaining distance is the total from statistics minus that: start 10000 and
            // stop 260000 give 2500.
            if (typeSpeedBlock) {
                Long start = hMV.logMovingVehicle.geoLogMovingVehicles.get(size).getRun();
                Long stop = hMV.logMovingVehicle.geoLogMovingVehicles.get((Integer) marker.getTag()).getRun();

                Long middle = 0L;

                if (stop != null) {
                    middle = (stop - start) / 100;
                }

                String distanceCut = Utils.getStringDistanceFromMeters(middle);
                tvDistance.setText(distanceCut);

                double allDistanceD = (double) Double.valueOf(hMV.statistics.getRun());
                double middleD = (double) middle;

                long distanceAllL = Math.round((double) Double.valueOf(allDistanceD - middleD));
                String distanceAll = Utils.getStringDistanceFromMeters(distanceAllL);
                tvDistanceAll.setText(distanceAll);

                // A moving point shows the moving icon turned by its course minus 90 degrees, a
                // standing point the stop icon.
                if (hMV.logMovingVehicle.geoLogMovingVehicles.get((Integer) marker.getTag()).getSpeed() > 0) {
                    ivSecondHistory.setImageResource(R.drawable.move_motion_history);
                    ivSecondHistory.setRotation(hMV.logMovingVehicle.geoLogMovingVehicles.get((Integer) marker.getTag()).getCourse() - 90);
                } else {
                    ivSecondHistory.setImageResource(R.drawable.stop_motion_history);
                }

            } else {
                infoWindowBlock04.setVisibility(View.GONE);
                infoWindowBlock041.setVisibility(View.GONE);
                infoWindowBlock05.setVisibility(View.GONE);
            }

            // The sensor list and its divider are shown only when the vehicle has sensors.
            if (vehicle.getSensors().size() == 0) {
                rvSensorVehicle.setVisibility(View.GONE);
                sensorsDividerFirst.setVisibility(View.GONE);
                infoWindowBlock041.setVisibility(View.GONE);
            } else {
                rvSensorVehicle.setVisibility(View.VISIBLE);
                sensorsDividerFirst.setVisibility(View.VISIBLE);
                infoWindowBlock041.setVisibility(View.VISIBLE);
            }

            viewInfowindow.setVisibility(View.VISIBLE);


            // Measured sizes come from the last measure pass; the window sits 25 dp-units above
            // the marker with its top at the marker's screen y minus the gap and its own height:
            // marker y 800, dp 2 and height 300 give 450. Its horizontal centre uses
            // chooseMarkerEndX from the last onCameraIdle.
            int infoWindowHieght = viewInfowindow.getMeasuredHeight();
            int infoWindowWidth = viewInfowindow.getMeasuredWidth();

            Point p = getMap().getProjection().toScreenLocation(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude));

            float y = screenDisplayHeigth - (screenDisplayHeigth - p.y) - (dp * 25) - (infoWindowHieght * 1);
            float x = screenDisplayWidth - (screenDisplayWidth - chooseMarkerEndX) - (infoWindowWidth / 2);

            viewInfowindow.setX(x);
            viewInfowindow.setY(y);

        } else {

            llLayoutInfowindowFragmentHistoryVehicle.setVisibility(View.GONE);

            viewInfowindow.setVisibility(View.GONE);

            infoWindowBlock01.setVisibility(View.GONE);
            infoWindowBlock02.setVisibility(View.GONE);
            infoWindowBlock03.setVisibility(View.GONE);
            infoWindowBlock04.setVisibility(View.GONE);
            infoWindowBlock041.setVisibility(View.GONE);
            infoWindowBlock05.setVisibility(View.GONE);

            rlBlockDistance.setVisibility(View.GONE);
            sensorsDividerFirst.setVisibility(View.GONE);
            sensorsDividerSecond.setVisibility(View.GONE);

        }
    }

    /**
     * Returning null here makes the map call getInfoContents for the marker.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Also closes the map's own info window and the floating view, which clears the selected flag
     * so onCameraIdle does not show the view again.
     */
    private void hideInfoWindowMarker() {
        llLayoutInfowindowFragmentHistoryVehicle.setVisibility(View.GONE);
        // The selected index must lie within the current marker list.
        if(chooseMarker >= 0 && markers != null && chooseMarker < markers.size()) {
            markers.get(chooseMarker).hideInfoWindow();
            hideInfoWiondow();
        }
    }

    /**
     * Used for its side effect of filling and placing the fragment's floating info window; it
     * returns null.
     */
    @Override
    public View getInfoContents(Marker marker) {
        if (historySensorMovingVehicleCurrentVehicle != null) {
            if (marker.getTag()!= null) {
                showInfoWindowCustom(marker, viewHistoryMovingVehicleFragment);
            }
        }
        return null;
    }

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter sensorAdapter = null;

    /**
     * Kept in a field because Picasso holds targets weakly, and a target with no other reference
     * could be collected before the image arrives. A loaded image shows the photo blocks; a failed
     * load leaves them as they were.
     */
    Target mTargetPicture = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            infoWindowBlock01.setVisibility(View.VISIBLE);
            infoWindowBlock02.setVisibility(View.VISIBLE);
            ivPhotoInfoBlock.setVisibility(View.VISIBLE);
            ivPhotoInfoBlock.setImageBitmap(bitmap);
            ivPhotoInfoBlock.invalidate();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Fills the info window views for the point whose index is the marker's tag, and returns the
     * view, or null for a negative tag. It chooses the nearest photo, sets the position type,
     * accuracy, speed and time texts, and starts an address request. It then builds a sensor list
     * with the values recorded at that time.
     */
    public View getViewInfoWindowHistoryInFragmentHistory(Marker marker, Vehicle vehicle, HistorySensorMovingVehicle hMV, Context context) {

        viewInfowindow = null;

        viewInfowindow = (LinearLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.view_infowindow_history);

        if (marker.getTag() != null && (Integer) marker.getTag() >-1 ) {

            int indexStrobe = (int) marker.getTag();

            HistorySensorMovingVehicle.GeoLogMovingVehicle gMV = hMV.logMovingVehicle.geoLogMovingVehicles.get(indexStrobe);
            ArrayList<HistorySensorMovingVehicle.SensorsLogMovingVehicle> sensorsLogMovingVehicles = hMV.logMovingVehicle.sensorsLogMovingVehicles;
            ArrayList<HistorySensorMovingVehicle.PictureLogMovingVehicle> pictures = hMV.logMovingVehicle.picturePhotos;

            // Photo times are converted to epoch seconds to match the point log times; a date that
            // fails to parse is skipped, so m may be shorter than the photo list.
            ArrayList<Long> m = new ArrayList<>();
            for (int i = 0; i < pictures.size(); i++) {
                String pictureCurrent = pictures.get(i).getDatePicture();
                Long pictureItemLong = 0L;

                try {
                    pictureItemLong = DateParser.parse(pictureCurrent).getTime()/1000;
                    m.add(pictureItemLong);
                } catch (InvalidDateException e) {
                    e.printStackTrace();
                }
            }

            Long value = hMV.logMovingVehicle.geoLogMovingVehicles.get(indexStrobe).getLogTime();
            Long valueInfoWindow = 0L;
            valueInfoWindow = getTimePicture(value, m);

            // getTimePicture returns -1 when there are no photos, so a value above 0 means a photo
            // was found; its time in seconds goes into the thumbnail request together with the
            // vehicle id.
            if (valueInfoWindow != null && valueInfoWindow > 0) {

                String first_date = DateHelper.formatTimeElapsed(new Date(valueInfoWindow * 1000));

                tvInfoBlockTimePicture.setText(first_date);

                String logTime = "&logTime=" + Long.toString(valueInfoWindow);

                String objectId = "&objectId=" + vehicle.id.toString();

                String url_picture_full = ApiManager.URL_PICTURE_VEHICLE_INFO_WINDOW+"?a=getthumbnail" + logTime + objectId + "&width=1000&height=1000";

                UI_Util_Map.loadImage(context, url_picture_full, mTargetPicture);

            } else {
                infoWindowBlock01.setVisibility(View.GONE);
                infoWindowBlock02.setVisibility(View.GONE);
                ivPhotoInfoBlock.setVisibility(View.GONE);
            }

            if (gMV.getType().equals("GPS")) {
                ivTypePosition.setImageResource(R.drawable.position_type_gps);
            } else if (gMV.getType().equals("LBS")) {
                ivTypePosition.setImageResource(R.drawable.lbs_position);
            }

            String kmph = context.getResources().getString(R.string.kmph);
            String mURL = context.getResources().getString(R.string.value_metr);
            String radius = context.getResources().getString(R.string.position_Accuracy);

            // A non-negative accuracy is shown with the metre label; for a negative value a GPS
            // point shows a fixed 5 and any other type shows only the label.
            if (gMV.getRaduis() > -1) {
                String radiusNumber = gMV.getRaduis() + mURL;
                tvTypePositionTime.setText(radiusNumber);
            } else {
                if (gMV.getType().equals("GPS")) {
                    String radiusNumber = "";
                    if (gMV.getRaduis() <= 5)
                        radiusNumber = " 5 " + mURL;
                    else
                        radiusNumber = gMV.getRaduis() + " " + mURL;
                    tvTypePositionTime.setText(radiusNumber);
                } else {
                    String radiusNumber = "" + mURL;
                    tvTypePositionTime.setText(radiusNumber);
                }
            }

            // A negative speed is shown as 0.
            if (gMV.getSpeed() > -1) {
                String speedValue = gMV.getSpeed() + kmph;
                tvTypeSpeedTime.setText(speedValue);
            } else {
                String speedValue = "0" + kmph;
                tvTypeSpeedTime.setText(speedValue);
            }

            // Log times are in seconds, so they are multiplied by 1000 for DateHelper; a time of 0
            // or less leaves the previous text in place.
            if (gMV.getLogTime() > 0) {
                String dataTimePointer = DateHelper.stringDateFromPast(gMV.getLogTime() * 1000);
                tvLocationTime.setText(dataTimePointer);
            }

            String lat = gMV.getLat() + "";
            String lng = gMV.getLng() + "";

            // The address arrives later through update and
            // handleFinishLoadingGetAddressFromServer, which fills tvAddressLine; a failure to
            // start the loader is only logged.
            Bundle bundle = new Bundle();
            bundle.putString("loader_get_address_from_server_lat", lat);
            bundle.putString("loader_get_address_from_server_lng", lng);
            bundle.putString("loader_get_address_from_server_type_map", null);

            try {
                i_createLoaders.loaderStart_downloadAddressVehicleFromServer(bundle);

            }catch (Exception e) {
                e.printStackTrace();
            }

            // A sensor is listed only when UtilHistoryVehicle finds a record for this point's log
            // time, so the list can be shorter than the sensor log.
            ArrayList<Sensor> sensors = new ArrayList<>();
            for (int i = 0; i < sensorsLogMovingVehicles.size(); i++) {
                int index = UtilHistoryVehicle.getIndexArrayLogRecordsSensorsLogMovingVehicle(value, sensorsLogMovingVehicles.get(i).getNumber(), hMV);
                if (index != -1) {
                    Sensor sensor = new Sensor();

                    sensor.setName(sensorsLogMovingVehicles.get(i).getSensorName());
                    sensor.setNumber(sensorsLogMovingVehicles.get(i).getNumber());
                    sensor.setType(sensorsLogMovingVehicles.get(i).getType());
                    sensor.setLogTime(sensorsLogMovingVehicles.get(i).getLogRecordsSensorsLogMovingVehicles().get(index).getLogTime());
                    sensor.setDisplayedValue(sensorsLogMovingVehicles.get(i).getLogRecordsSensorsLogMovingVehicles().get(index).getDisplayedValue());
                    sensor.setValue((double) sensorsLogMovingVehicles.get(i).getLogRecordsSensorsLogMovingVehicles().get(index).getValue());

                    try {
                        sensor.setDate(DateParser.parse(sensorsLogMovingVehicles.get(i).getLogRecordsSensorsLogMovingVehicles().get(index).getDateLogRecords()));
                    } catch (InvalidDateException e) {
                        e.printStackTrace();
                    }

                    sensors.add(sensor);
                }
            }

            sensorAdapter = new SensorInfoViewAdapter(sensors);
            rvSensorVehicle.setAdapter(sensorAdapter);

            return viewInfowindow;
        }

        return null;
    }

    /**
     * Finds the photo time nearest to value from below, given m sorted ascending: values before
     * the first or after the last time are clamped to it, an exact match is returned, otherwise
     * the largest time not after value. For m = 100, 200, 300 and value 250 the search ends with
     * start at 2, and since 300 > 250 it returns 200.
     */
    public Long getTimePicture(Long value, ArrayList<Long> m) {


        int end = m.size() - 1;
        int start = 0;
        if (m == null || m.size() == 0)
            return -1L;
        if (value <= m.get(start)) {
            return m.get(start);
        } else {
            if (value >= m.get(m.size() - 1)) {
                return m.get(m.size() - 1);
            } else {
                int mid = 0;
                while (start <= end) {
                    mid = start + (end - start) / 2;

                    if (value < m.get(mid)) {
                        end = mid - 1;
                    } else {
                        if (value > m.get(mid)) {
                            start = mid + 1;
                        } else {
                            return m.get(mid);
                        }
                    }
                }

                if (m.get(start) <= value || start == 0) {
                    return m.get(start);
                } else {
                    return m.get(start - 1);
                }
            }
        }
    }

    /**
     * Opens the start date picker on calendarStart's date; the latest allowed date is yesterday,
     * so today cannot be chosen as the start.
     */
    private void createDialogFirstData()
    {
        int myYear = calendarStart.get(Calendar.YEAR);
        int myMonth = calendarStart.get(Calendar.MONTH);
        int myDay = calendarStart.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog tpd = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                myCallBackFirst, myYear, myMonth, myDay);

        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DATE, -1);
        Date actualData = calendar.getTime();
        tpd.getDatePicker().setMaxDate(actualData.getTime());
        tpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tpd.show();
    }

    /**
     * Opens the stop date picker on calendarStop's date; the latest allowed date is today.
     */
    private void createDialogSecondData()
    {
        int myYear = calendarStop.get(Calendar.YEAR);
        int myMonth = calendarStop.get(Calendar.MONTH);
        int myDay = calendarStop.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog tpd = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                myCallBackSecond, myYear, myMonth, myDay);

        Calendar calendar = Calendar.getInstance();
        Date actualData = calendar.getTime();
        tpd.getDatePicker().setMaxDate(actualData.getTime());
        tpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tpd.show();
    }

    /**
     * Builds a new start calendar from the current moment with the chosen date and the stored
     * start hour and minute, so seconds and milliseconds come from the current time. It is not
     * checked against the stop date; btnCustomPeriodModeExactly checks the order when loading.
     */
    DatePickerDialog.OnDateSetListener myCallBackFirst = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            calendarStart = Calendar.getInstance();

            calendarStart.set(Calendar.YEAR, year);
            calendarStart.set(Calendar.MONTH, month);
            calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            calendarStart.set(Calendar.HOUR_OF_DAY, hoursStartTime);
            calendarStart.set(Calendar.MINUTE, minuteStartTime);

            startDate = calendarStart.getTime();

            tvFirstPeriodTime.setText(DateHelper.formatShortDateCustomText2(startDate));

        }
    };

    /**
     * Joins the chosen date with the stored end hour and minute; the label shows stopDate after
     * the check, so a rejected date leaves the previous date on screen.
     */
    DatePickerDialog.OnDateSetListener myCallBackSecond = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            calendar.set(Calendar.HOUR_OF_DAY, hoursEndTime);
            calendar.set(Calendar.MINUTE, minuteEndTime);

            // a stop date before the start date is rejected, the previous one stays
            if(calendar.getTime().before(startDate)){
                stopDate = calendarStop.getTime();
            }else {
                calendarStop = calendar;

                stopDate = calendarStop.getTime();
            }

            tvSecondPeriodTime.setText(DateHelper.formatShortDateCustomText2(stopDate));
        }
    };

    /**
     * Loads the exact period only when both dates are set and start is strictly before stop; equal
     * or reversed bounds show a toast and nothing is requested.
     */
    public void btnCustomPeriodModeExactly(){
        if (startDate != null && stopDate != null) {
            if(startDate.before(stopDate)) {
                String dateStart = dateFormat.format(startDate);
                String dateEnd = dateFormat.format(stopDate);

                MessageMethodClass.intentSendInformLoadingData();
                String objID = String.valueOf(mVehicleId);

                startLoaderGetHistoryMovingVehicle(objID, dateStart, dateEnd);
            }else {
                Toast.makeText(context, context.getResources().getString(R.string.history_incorrect_start_stop_data), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the floating window while the camera moves and records the selected marker's screen
     * position and the window's position at the start of the move.
     */
    @Override
    public void onCameraMoveStarted(int reason) {

        if (viewInfowindow != null) {
            viewInfowindow.setVisibility(View.GONE);

            if (markerChoose != null && KEY_MARKER_CHOOSED) {

                Location locationA = new Location("Marker");
                locationA.setLatitude(markerChoose.getPosition().latitude);
                locationA.setLongitude(markerChoose.getPosition().longitude);

                LatLng mCurrentLatLng = new LatLng(markerChoose.getPosition().latitude, markerChoose.getPosition().longitude);
                Point pCurrent = getMap().getProjection().toScreenLocation(mCurrentLatLng);

                chooseMarkerStartX = pCurrent.x;
                chooseMarkerStartY = pCurrent.y;

                infoWindowStartX = viewInfowindow.getLeft();
                infoWindowStartY = viewInfowindow.getTop();
            }
        }
    }

    /**
     * chooseMarkerEndX and chooseMarkerEndY are the selected marker's screen position after the
     * last camera stop; showInfoWindowCustom reads chooseMarkerEndX for its horizontal placement.
     */
    int chooseMarkerStartX = 0, chooseMarkerStartY = 0, chooseMarkerEndX = 0, chooseMarkerEndY = 0;
    int    infoWindowStartX = 0, infoWindowStartY = 0, infoWindowEndX = 0, infoWindowEndY = 0;
    int infoWindowHieght = 0, infoWindowWidth = 0;

    private Marker markerChoose = null;

    /**
     * True while a marker is selected; set by the seek listener and marker taps, cleared by
     * hideInfoWiondow, and checked by onCameraIdle before the window is shown again.
     */
    public boolean KEY_MARKER_CHOOSED = false;

    /**
     * After each camera stop the window is placed again, centred over the marker and 25 dp-units
     * plus its height above it. A result of exactly 0 becomes -1 so the != 0 checks still apply
     * it: a marker at x 150 with a 300 px wide window gives 0 and is placed at -1.
     */
    @Override
    public void onCameraIdle() {

        if (viewInfowindow != null && KEY_MARKER_CHOOSED) {

            if (markerChoose != null) {

                infoWindowHieght = viewInfowindow.getHeight();
                infoWindowWidth = viewInfowindow.getWidth();

                LatLng mCurrentLatLng = new LatLng(markerChoose.getPosition().latitude, markerChoose.getPosition().longitude);
                Point pCurrent = getMap().getProjection().toScreenLocation(mCurrentLatLng);

                chooseMarkerEndX = pCurrent.x;
                chooseMarkerEndY = pCurrent.y;

                infoWindowEndX = this.screenDisplayWidth - (this.screenDisplayWidth - chooseMarkerEndX) - (infoWindowWidth / 2);
                if (infoWindowEndX == 0) infoWindowEndX = -1;

                infoWindowEndY = this.screenDisplayHeigth - (this.screenDisplayHeigth - chooseMarkerEndY) - (25 * dp) - (infoWindowHieght);
                if (infoWindowEndY == 0) infoWindowEndY = -1;


                if (infoWindowEndX != 0) viewInfowindow.setX(infoWindowEndX);
                if (infoWindowEndY != 0) viewInfowindow.setY(infoWindowEndY);
            }

            viewInfowindow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Clearing the flag here stops onCameraIdle from showing the window again after the next
     * camera move.
     */
    private void hideInfoWiondow() {
        viewInfowindow.setVisibility(View.GONE);
        KEY_MARKER_CHOOSED = false;
    }

    /**
     * Opens a 24-hour time picker on the stored start time.
     */
    private void btnDialogFirstDataTime() {
        TimePickerDialog tpd = new TimePickerDialog(context, startDateTime, hoursStartTime, minuteStartTime, true);
        tpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        tpd.show();
    }

    /**
     * Opens a 24-hour time picker on the stored stop time.
     */
    private void btnDialogSecondDataTime() {
        TimePickerDialog tpd = new TimePickerDialog(context, endDateTime, hoursEndTime, minuteEndTime, true);
        tpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        tpd.show();
    }

    /**
     * Rebuilds calendarStart from the current moment with its previous date and the chosen time,
     * then updates startDate; 9:05 is shown as " 09 : 05", with a leading space.
     */
    TimePickerDialog.OnTimeSetListener startDateTime = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            hoursStartTime = hourOfDay;
            minuteStartTime = minute;

            int myYear = calendarStart.get(Calendar.YEAR);
            int myMonth = calendarStart.get(Calendar.MONTH);
            int myDay = calendarStart.get(Calendar.DAY_OF_MONTH);

            calendarStart = Calendar.getInstance();

            calendarStart.set(Calendar.YEAR, myYear);
            calendarStart.set(Calendar.MONTH, myMonth);
            calendarStart.set(Calendar.DAY_OF_MONTH, myDay);

            calendarStart.set(Calendar.HOUR_OF_DAY, hoursStartTime);
            calendarStart.set(Calendar.MINUTE, minuteStartTime);

            startDate = calendarStart.getTime();

            String timeStart = "";

            if(hoursStartTime<10)
                timeStart += " 0" + hoursStartTime;
            else
                timeStart += " " + hoursStartTime;

            timeStart += " : ";

            if(minuteStartTime<10)
                timeStart += "0" + minuteStartTime;
            else
                timeStart += minuteStartTime;

            tvFirstPeriodTimeTime.setText(timeStart);
        }
    };

    /**
     * The stop calendar and its label change only when the new stop time is not before startDate;
     * both digits are zero-padded, so 7:05 shows as "07 : 05".
     */
    TimePickerDialog.OnTimeSetListener endDateTime = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            hoursEndTime = hourOfDay;
            minuteEndTime = minute;

            int myYear = calendarStop.get(Calendar.YEAR);
            int myMonth = calendarStop.get(Calendar.MONTH);
            int myDay = calendarStop.get(Calendar.DAY_OF_MONTH);

            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, myYear);
            calendar.set(Calendar.MONTH, myMonth);
            calendar.set(Calendar.DAY_OF_MONTH, myDay);

            calendar.set(Calendar.HOUR_OF_DAY, hoursEndTime);
            calendar.set(Calendar.MINUTE, minuteEndTime);

            // a stop time before the start date is rejected, the previous one stays
            if(calendar.getTime().before(startDate)){
                stopDate = calendarStop.getTime();
            }else {
                stopDate = calendar.getTime();
                calendarStop = calendar;

                String timeEnd = "";

            if(hoursEndTime<10)
                    timeEnd += "0" + hoursEndTime;
            else
                    timeEnd += hoursEndTime;

                timeEnd += " : ";

            if(minuteEndTime<10)
                    timeEnd += "0" + minuteEndTime;
            else
                    timeEnd += minuteEndTime;

                tvSecondPeriodTimeTime.setText(timeEnd);
            }

        }
    };

    int xEvent = 0, yEvent = 0;
    float yActionDown;

    /**
     * These blocks and their measured heights add up to heightPanelBottom, the strip the panel
     * shows when collapsed.
     */
    LinearLayout llBlockProgressBar;
    LinearLayout llBlockMessage;
    int heightHandlePanel, heightProgressLine, heightTextValue, heightDividerLine;

    int heightPanelBottom = 0;
    int heightPanelTop = 0;
    int heightMenuNavigator = 0;

    /**
     * Height of the top control block, counted in heightPanelTop only while the block is shown.
     */
    int heightPanelTime = 0;

    /**
     * Toggled by taps on the panel handle; true means the panel is open at heightPanelTop.
     */
    private boolean panelGraphicsOpen = false;

    // Объект для определения различных жестов
    private GestureDetector gestureDetector;


    int screenDisplayWidth = 0, screenDisplayHeigth = 0;

    /**
     * Stores the display width and height in pixels; the panel and info window positions are
     * computed against these values.
     */
    public void  getScreenDisplaySize(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        this.screenDisplayWidth = width;
        this.screenDisplayHeigth = height;

        return;
    }

    /**
     * Recomputes the panel limits from measured heights: the top limit is the control block height
     * when shown, or 0 when hidden, and the bottom strip is the sum of the handle, progress line,
     * message, divider and toolbar heights. The handle's listeners are attached again on each
     * call.
     */
    private void calculateHeightWorkMovingPanel(){
        heightMenuNavigator = 0;

        heightPanelTime = llBlockManageDataVehicle.getMeasuredHeight();

        heightPanelTop = (isShowPanel) ? heightMenuNavigator + heightPanelTime : heightMenuNavigator;

        rlHandleBlock               = (RelativeLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.block_01);

        // The empty click listener makes the handle clickable, so it takes the DOWN event when the
        // touch listener returns false and keeps receiving MOVE events for dragging.
        rlHandleBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                return;
            }
        });

        rlHandleBlock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // A confirmed single tap toggles the panel and consumes the event; anything else
                // goes on to the drag handling.
                if (gestureDetector.onTouchEvent(event)) {
                    handlePressUpTouch();
                    return true;
                }

                int actionPerformed = event.getAction();

                float x = event.getX();
                float y = event.getY();

                switch (actionPerformed) {
                    case MotionEvent.ACTION_DOWN: {
                        xEvent = (int) event.getX();
                        yEvent = (int) event.getY();
                        yActionDown = y;
                    }break;

                    // Drags follow the finger but the panel's y is kept between heightPanelTop and
                    // the collapsed position: with a 1920 px screen, a 400 px strip and a 300 px
                    // top, y 1600 is set to 1520 and y 200 to 300.
                    case MotionEvent.ACTION_MOVE: {

                        float dy = (event.getY() - yEvent);
                        float p = bottomScreenPanel.getY() + dy;

                        if (p >= (screenDisplayHeigth-heightPanelBottom)) {

                            bottomScreenPanel.setY(screenDisplayHeigth-heightPanelBottom);

                        } else if(p < heightPanelTop){

                            bottomScreenPanel.setY((float)(heightPanelTop));
                        }else {
                            bottomScreenPanel.setY(p);
                        }
                    }break;
                }
                return false;
            }
        });
        llBlockProgressBar = (LinearLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.block_015);
        llBlockMessage     = (LinearLayout) viewHistoryMovingVehicleFragment.findViewById(R.id.block_message);
        viewDevider = viewHistoryMovingVehicleFragment.findViewById(R.id.vDevider);

        heightHandlePanel  = rlHandleBlock.getMeasuredHeight();
        heightProgressLine = llBlockProgressBar.getMeasuredHeight();
        heightTextValue    = llBlockMessage.getMeasuredHeight();
        heightDividerLine  = viewDevider.getMeasuredHeight();

        heightPanelBottom  = heightHandlePanel + heightProgressLine + heightTextValue + heightDividerLine + ToolbarButtonSettings.getInstance().getToolbarActivity().getMeasuredHeight();

        return;
    }


    /**
     * Moves the panel between collapsed, with only the bottom strip visible, and open at the top
     * limit; the flag records which one applies.
     */
    private void handlePressUpTouch(){

        if (panelGraphicsOpen) {
            bottomScreenPanel.setTranslationY((float)(screenDisplayHeigth-heightPanelBottom));
            panelGraphicsOpen = false;
        } else {
            bottomScreenPanel.setTranslationY((float) heightPanelTop);
            panelGraphicsOpen = true;
        }

        return;
    }

    /**
     * Steps the seek bar forward by one, never past max; setProgress runs the progress listener,
     * which moves the selection.
     */
    private void handlePressMore(){

        int valueProgres = sbControlHistoryMovingVehicle.getProgress();

        if(sbControlHistoryMovingVehicle.getProgress() < sbControlHistoryMovingVehicle.getMax()) {
            valueProgres++;
            sbControlHistoryMovingVehicle.setProgress(valueProgres);
        }
    }

    /**
     * Steps back by one, never below 0, through the same listener.
     */
    private void handlePressLess(){

        int valueProgres = sbControlHistoryMovingVehicle.getProgress();

        if(valueProgres > 0) {
            valueProgres--;
            sbControlHistoryMovingVehicle.setProgress(valueProgres);
        }
    }

    /**
     * GeneralPresenter notifies with a string key: the history key handles the new track and
     * resizes the panel, because the chart views just added change the measured heights; the
     * address key shows the received address.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (observable instanceof GeneralPresenter) {
            if (data instanceof String) {

                String stringMessage = (String) data;

                if (stringMessage.equals("historyfragment_loaderhistorymovingvehicle")) {

                    MessageMethodClass.intentSendInformUpdatingData();
                    handleFinishLoadingHistoryMovingVehicle(GeneralPresenter.getInstanceGeneralPresenter().getHistorySensorMovingVehicle());
                    resizeBottomPanel();

                } else if( stringMessage.equals("historyfragment_lodergetaddressfromserver")) {
                    handleFinishLoadingGetAddressFromServer(GeneralPresenter.getInstanceGeneralPresenter().getVehicleAddress());
                }
            }
        }
    }

    /**
     * Called by a chart when a point is chosen on it; moving the seek bar sends the choice through
     * the shared listener, so the map and the other charts follow.
     */
    @Override
    public void setProgress(int value) {
        sbControlHistoryMovingVehicle.setProgress(value);
    }

    /**
     * Shows the text a chart reports for its current point in tvTimePoint.
     */
    @Override
    public void setTextMessageIn(String text) {
        tvTimePoint.setText(text);
    }

    /**
     * Applies one chart's pan to every chart, the sensor charts in the list plus speed and
     * satellites, so they all keep the same visible time range.
     */
    @Override
    public void setMovingGraphics(float x1, float x2, float y1, float y2) {

        if (listDrawGraphics != null && listDrawGraphics.size() > 0) {

            for (int i = 0; i < listDrawGraphics.size(); i++) {
                DrawViewGraphicsBaseV3 d = listDrawGraphics.get(i);
                d.moveGraphics(x1, x2, y1, y2);
                d.invalidate();
            }
        }
        if (drawViewGraphicsBaseSpeed != null) {
            drawViewGraphicsBaseSpeed.moveGraphics(x1, x2, y1, y2);
            drawViewGraphicsBaseSpeed.invalidate();
        }

        if (drawViewGraphicsSattelites != null) {
            drawViewGraphicsSattelites.moveGraphics(x1, x2, y1, y2);
            drawViewGraphicsSattelites.invalidate();
        }

        return;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }
}
