package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLP;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLPRefreshBtn;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CallAppFragments;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_DialogFragmentActivity;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_ManageToolbarActivity;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_Vehicle_Work_Activity;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/**
 * Map screen fragment: hosts a MapView, draws vehicle markers and geozones, and relays map, marker
 * and camera events to the host activity through the interfaces it casts in
 * onAttachContextActivity.
 */
public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap implements Observer, IconUpdater.IconListener,
        OnMapReadyCallback, LocationListener, I_MapMethods, View.OnClickListener, GoogleMap.OnMapClickListener,
         GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,GoogleMap.OnMapLongClickListener,
         GoogleMap.OnMarkerDragListener,
        GoogleMap.OnCameraMoveListener,GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, GoogleMap.InfoWindowAdapter {

    private MapView mapView;
    private View viewFragmentMap;
    private GoogleMap gMap;
    private BroadcastReceiver receiver;
    private Activity activity;
    private Bundle bundle;
    private Map<Integer, Marker> mMarkers;
    private List<Marker> arrayMarkers;
    private TextView tvRaduis;

    private LinearLayout viewSelectedVehicleInfoWindow;
    
    private RelativeLayout viewTagGeozoneInfoWindow;
    private LinearLayout viewMapMenuFragment;
    private LinearLayout viewMenuMap = null;
    private ImageView TrackerBtn;
    private ImageView zoomUp;
    private ImageView zoomDown;
    private ImageView mMyLocationImageBtn;
    private ImageView ivCloseAddGeozone;
    private ImageView ivConfirmAddGeozone;
    private IconUpdater iconUpdater;
    private String colorValue = UIConstantsVariables.CIRCLE_BACKGROUND_COLOR_DEFAULT;
    private AnimationDrawable drawable;

    // Interfaces
    private I_CreateLoaders iCreateLoaders;
    private I_ManageToolbarActivity iManageToolbarActivity;
    private I_DialogFragmentActivity iDialogFragmentActivity;
    private I_CallAppFragments iCallFragmentExceptLeftMenu;
    private I_CommandVehicleMLPRefreshBtn iCommandVehicleMLPRefreshBtn;
    private I_CommandVehicleMLP iCommandVehicleMLP;

    private ImageView mObjects;
    private ImageView myNotification;
    private ImageView mRecordImage;


    private int keyIdVehicle = -1;
    private boolean key_fragment_start = false;
    private boolean menuFragmentMapOpen = false;
    private boolean moveMarkerToCenter;
    private EditText tvAddGeozoneName;
    private EditText tvAddGeozoneDescription;
    private TextView tvTypeAddGeozone;
    private RelativeLayout block0MainWindow;
    private LinearLayout llLayoutInfoWindowFragmentGoogleMap;
    private LinearLayout llGeozoneInfo;
    private LinearLayout llCircleGeozone;

    private ImageView ivBtnCloseInfowindow;
    private ImageView ivBtnGreenColorGeozone;
    private ImageView ivBtnYellowColorGeozone;
    private ImageView ivBtnOrangeColorGeozone;
    private ImageView ivBtnRedColorGeozone;
    private ImageView ivBtnPinkColorGeozone;
    private ImageView ivBtnVioletColorGeozone;
    private ImageView ivBtnLightBlueColorGeozone;
    private ImageView ivBtnBlueColorGeozone;
    private ImageView ivBtnBrownColorGeozone;
    private ImageView ivBtnBlackColorGeozone;

    private int colorNumber = 0;
    private FrameLayout touchMapLayer;

    ArrayList<Geozone.Point> points = null;
    PolygonOptions polygonOptionsDrawingGeozone = null;
    Polygon newGeozoneAdd = null;
    Circle newCircleAdd = null;
    private int dp;
    private SeekBar seekBarRaduisCircle;
    double step_circle_radius = 1.0;
    private View infoWindowMarker;
    private View infoWindowMarkerTagGeozone = null;

    public final String MARKER_TAG = "marker_point_destination";
    public final String MARKER_TAG_GEOZONE = "ArriveToPointGeozone";

    private boolean mapReady = false;

    int chooseMarkerStartX = 0;
    int chooseMarkerStartY = 0;
    int chooseMarkerEndX = 0;
    int chooseMarkerEndY = 0;
    int infoWindowStartTagGeozoneX = 0;
    int infoWindowStartTagGeozoneY = 0;
    int infoWindowStartX = 0;
    int infoWindowStartY = 0;
    int infoWindowEndX = 0;
    int infoWindowEndY = 0;
    int infoWindowEndTagGeozoneX = 0;
    int infoWindowEndTagGeozoneY = 0;
    int infoWindowHeight = 0;
    int infoWindowWidth = 0;

    private Marker selectedMarker;
    private Marker markerSelectedVehicle = null;
    private Marker markerChooseTagGeozone = null;
    public boolean KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
    public boolean KEY_INFOWINDOW_SHOW = false;

    private UpdateMarkersTask mUpdateMarkersTask;
    Geozone geozoneForShow;
    ArrayList<Geozone> geoList;

    // Applies marker updates posted from UpdateMarkersTask; failures of single updates are ignored
    protected Handler mInternalHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    try {
                        Vehicle vehicle = (Vehicle) message.obj;
                        updateVehicleMarkerOnMap(vehicle, true);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    showInfoWindows();
                    updateCurrentUserVehicle();
                    break;
                case 3:
                    try {
                        deleteMarkers((Set) message.obj);
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    try {
                        Vehicle vehicle = Vehicle.get(context.getContentResolver(), message.arg2);
                        setSpecificMarkerIcon(vehicle, (Bitmap) message.obj);
                    } catch (Exception e) {
                    }
                    break;
                case 5:
                    // Unlike case 4, nothing here catches an exception, so a failing lookup or
                    // icon reset propagates out of the handler.
                    Vehicle vehicle = Vehicle.get(context.getContentResolver(), message.arg2);
                    setDefaultMarkerIcon(vehicle);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    };

    @Override
    public GoogleMap getMap(){
        return gMap;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance survives configuration changes, so fields such as mMarkers, geoList and
        // points keep their contents across activity recreation, while views are inflated again in
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContextActivity(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the onAttach(Context) overload is called as well, so this restricts the work
        // to older releases, where only this overload runs. Without the check, the casts would run
        // twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            onAttachContextActivity(activity);
        }
    }

    @Override
    protected void onAttachContextActivity(Context context) {
        // A null context falls back to the application context of the current activity; the
        // activity must already be attached, or getActivity() returns null.
        this.context = context == null ? getActivity().getApplicationContext() : context;
        activity = getActivity();
        // Every cast requires the host activity to implement all of these interfaces; any other
        // host fails here with a ClassCastException.
        iCreateLoaders = (I_CreateLoaders)activity;
        iManageToolbarActivity = (I_ManageToolbarActivity)activity;
        iDialogFragmentActivity = (I_DialogFragmentActivity)activity;
        appFragmentChange = (I_CallAppFragments)activity;
        iCallFragmentExceptLeftMenu = (I_CallAppFragments) activity;
        iCommandVehicleMLPRefreshBtn = (I_CommandVehicleMLPRefreshBtn) activity;
        iVehicleWorkActivity = (I_Vehicle_Work_Activity) activity;
        iCommandVehicleMLP = (I_CommandVehicleMLP) this.activity;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // These static flags are shared UI state. Creating the fragment resets the add, edit and
        // arrive-to-geozone modes, so a new map never inherits a half-finished geozone edit.
        UIConstantsVariables.FRAGMENT_MAP_OPEN = 1;
        UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = false;
        UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE = false;
        UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = null;
        UIConstantsVariables.KEY_GEOZONE_ARRIVE_VEHICLES = false;

        geoList = new ArrayList<Geozone>();
        points = new ArrayList<>();
        // Concurrent because the marker map is reached from the update task as well as from UI
        // callbacks.
        mMarkers = new ConcurrentHashMap<>();
        arrayMarkers = new ArrayList<>();
        iconUpdater = new IconUpdater(getResources());

        // Only "mode01" turns geozone display off (0); any other stored mode shows geozones (1).
        if (AppSettings.getModeGeozoneOnMap().equals("mode01")){
            UIConstantsVariables.VALUE_SHOW_GEOZONES_ON_MAP = 0;
        } else {
            UIConstantsVariables.VALUE_SHOW_GEOZONES_ON_MAP = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewFragmentMap=inflater.inflate(R.layout.fragment_google_map, container, false);

        viewMapMenuFragment = viewFragmentMap.findViewById(R.id.view_map_menu_fragment);
        // Kept invisible until onResume, so the map is not shown before the markers are refreshed.
        viewFragmentMap.setVisibility(View.INVISIBLE);

        // ToolbarButtonSettings
        ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        // Bundle
        this.bundle = getArguments();
        if (bundle!=null) {
            int ii = bundle.getInt("key_map_call_show_geozone_from_fragment_geozones", -1);
            // The argument defaults to -1 when absent; only positive ids are looked up, and only
            // the first geozone with a matching id is shown.
            if (ii>0){
                for (Geozone geo: GeneralPresenter.getInstanceGeneralPresenter().getListGeozones()) {
                    if (ii == geo.getId() ){
                        showGeozoneOnMap(geo);
                        break;
                    }
                }
            }
        }

        // Truncated to an int, so a density of 2.75 gives 2 and anything below 1 gives 0.
        dp = (int) Resources.getSystem().getDisplayMetrics().density;
        mapView=viewFragmentMap.findViewById(R.id.map_container);
        // MapView needs its lifecycle forwarded by hand. This onCreate pairs with the onResume
        // call in onResume; the map itself arrives later in onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        return viewFragmentMap;
    }

    @Override
    public void onStart() {

        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_FragmentGoogleMap;

        super.onStart();

        // loadList
        iCreateLoaders.loaderStart_GetVehiclesFromDb();

        AppSettings.key_out_login_show_map_next_user = false;

        touchMapLayer = viewFragmentMap.findViewById(R.id.touch_map_layer);

        // Only records the touched position as the arrive-at-geozone point while the map menu is
        // closed. Returning false leaves the event unconsumed, so the map underneath still
        // receives the gesture.
        touchMapLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getMap() stays null until onMapReady, so touches before then are ignored.
                if(event.getAction() == MotionEvent.ACTION_DOWN && getMap()!=null){
                    float X = event.getX();
                    float Y = event.getY();
                    int x = Math.round(X);
                    int y = Math.round(Y);

                    Point mappoint = new Point();
                    mappoint.set(x, y);
                    LatLng sourceLocation = getMap().getProjection().fromScreenLocation(mappoint);

                    if (!menuFragmentMapOpen){
                        UIConstantsVariables.pointArriveAtGeozone = sourceLocation;
                    }
                }
                return false;
            }
        });

        initFragment();

        initTitleMap();

        // Observer
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);

        // broadcastReceiver
        createCommonReceiver();

        iconUpdater.bind(this);

        // create updater of user position
        createUserPositionUpdater();

        iCreateLoaders.loaderStart_downloadFromLocalDbGeozone();

        // Set only at the end of onStart, after all listeners and loaders are in place.
        key_fragment_start = true;

        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_FragmentGoogleMap;
    }

    @Override
    public void onResume() {

        super.onResume();

        mapView.onResume();

        updateTrackerViewState();

        updateVehicleMarkers();

        viewFragmentMap.setVisibility(View.VISIBLE);

        ToolbarButtonSettings.getInstance().hideBtnRefreshButton();
    }

    @Override
    public void onPause() {

        // Hidden before the fragment pauses so that the map is not drawn while the fragment is not
        // in the foreground; it is shown again in onResume.
        viewFragmentMap.setVisibility(View.GONE);

        viewFragmentMap.setVisibility(View.GONE);

        super.onPause();

        UIConstantsVariables.CAN_OPEN_RIGHT_MENU = false;

    }

    @Override
    public void onStop() {
        super.onStop();


        // Only a task that is still running is cancelled and cleared; a finished task keeps its
        // reference.
        if (mUpdateMarkersTask != null && mUpdateMarkersTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUpdateMarkersTask.cancel(true);
            mUpdateMarkersTask = null;
        }

        // The receiver field is not cleared after unregistering. Any later onStop that finds the
        // same receiver still assigned would unregister it again and throw
        // IllegalArgumentException, unless createCommonReceiver replaces it first.
        if (receiver !=null){
            context.unregisterReceiver(receiver);
        }

        if (GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater() != null) {
            GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().stop();
        }

        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);

        saveLastMapPosition();

        iconUpdater.unbind();

        // onStart looks the layer up again and sets a new touch listener, so clearing it here
        // drops the old listener when the fragment stops.
        touchMapLayer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public void initTitleMap(){
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedVehicle();
            }
        });
    }

    private void highlightSelectedVehicle() {
        // Does nothing when no selected vehicle has a marker. Otherwise it reuses the marker click
        // path, so tapping the title acts like tapping that vehicle's marker.
        Vehicle currentSelectedVehicle = getSelectedVehicleWithExistingMarker();
        if (currentSelectedVehicle == null) return;
        Marker marker = mMarkers.get(currentSelectedVehicle.getId());
        if (marker != null) {
            onMarkerClick(marker);
        }
    }
}
