/*
 * Drives a map screen built on a Google Maps MapView: it keeps one marker per vehicle, draws
 * geozones as polygons and circles, and runs modes for adding and editing geozones and for showing
 * estimated arrival of vehicles at a point or geozone. Data comes from the GeneralPresenter
 * singleton, which this fragment observes in update(), and from loaders started through the host
 * activity's interfaces cast in onAttachContextActivity. UpdateMarkersTask walks the vehicle list
 * on a pool thread and posts marker work to mInternalHandler. Mode state lives in static
 * UIConstantsVariables fields, so a mode flag is set, then addPolygoneGeozone, addCircleGeozone or
 * editGeozone runs, and saveNewGeozone, saveEditGeozone or closeAddGeozone ends it through
 * constantDefault. onStart registers the observer, receiver and icon updater, and onStop releases
 * them.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.MapUtils;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.register.VariableApplication;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Map;
import ru.pelrano.NikaMonitoring.appview.ui_activity.AlarmActivity;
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
import ru.pelrano.NikaMonitoring.controller.CurrentUserPositionUpdater;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerServiceV2;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.ArriveToPointsVehicles;
import ru.pelrano.NikaMonitoring.model.models.OrderPointVehicleClose;

/**
 * Map screen fragment: hosts a MapView, draws vehicle markers and geozones, and relays map, marker
 * and camera events to the host activity through the interfaces it casts in
 * onAttachContextActivity.
 * <p>
 * Google map fragment: sets up the map view's controls, geozone editing widgets
 * and info windows, and handles map, camera and marker events.
 * <p>
 * Map fragment that draws vehicle markers and geozones on a GoogleMap and redraws them when
 * GeneralPresenter notifies it of new geozones, vehicles or command strings.
 * <p>
 * Map fragment that shows vehicle markers, an info view for the selected vehicle, an arrival
 * diagram for an order point, and the add/edit mode for geozones. Several placement methods write
 * the same shared size and coordinate fields, so their values only reflect the last method that
 * ran.
 * <p>
 * Фрагмент карты Google: добавление и редактирование геозон,
 * расчет времени прибытия ТС в точку либо геозону.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap implements Observer, IconUpdater.IconListener,
        OnMapReadyCallback, LocationListener, I_MapMethods, View.OnClickListener, GoogleMap.OnMapClickListener,
         GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,GoogleMap.OnMapLongClickListener,
         GoogleMap.OnMarkerDragListener,
        GoogleMap.OnCameraMoveListener,GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, GoogleMap.InfoWindowAdapter {

    // Hosts the map. The fragment forwards its own onCreate, onResume, onPause and onDestroyView
    // calls to it, and getMapAsync delivers the GoogleMap to onMapReady.
    private MapView mapView;
    private View viewFragmentMap;
    // Null until onMapReady runs. saveLastMapPosition checks it before use, because onStop and
    // onCameraMove can run before the map is ready.
    private GoogleMap gMap;
    // Created and registered by createCommonReceiver from onStart, and unregistered in onStop. The
    // null check there covers a stop that came before any start.
    private BroadcastReceiver receiver;
    private Activity activity;
    private Bundle bundle;
    // Maps a vehicle id to its map marker, so each id has at most one marker.
    // updateVehicleMarkerOnMap adds and moves entries, and deleteMarkers drops them. onCreate
    // makes it a ConcurrentHashMap because the background pass and the main thread both reach it.
    private Map<Integer, Marker> mMarkers;
    // Pins placed by map taps while a polygon is drawn, in tap order. onMarkerClick compares a
    // tapped marker with entry 0 to close the ring, and constantDefault removes every pin.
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
    // Hex colour of the last colour button tapped. The slider listener applies it to the new
    // circle in add mode, and constantDefault puts the default back.
    private String colorValue = UIConstantsVariables.CIRCLE_BACKGROUND_COLOR_DEFAULT;
    // Frame animation on the tracker button. startAnimationLapa keeps it here so that
    // stopAnimationLapa can stop it.
    private AnimationDrawable drawable;

    // Interfaces
    //для запуска лоадеров
    private I_CreateLoaders iCreateLoaders;
    private I_ManageToolbarActivity iManageToolbarActivity;
    private I_DialogFragmentActivity iDialogFragmentActivity;
    private I_CallAppFragments iCallFragmentExceptLeftMenu;
    private I_CommandVehicleMLPRefreshBtn iCommandVehicleMLPRefreshBtn;
    private I_CommandVehicleMLP iCommandVehicleMLP;

    private ImageView mObjects;
    private ImageView myNotification;
    private ImageView mRecordImage;


    // Id of the vehicle whose info view the buttons act on; 0 or below means none. The info,
    // history, command, phone and refresh handlers return early in that case. The zoom method uses
    // it to choose a plain animated zoom.
    private int keyIdVehicle = -1;
    private boolean key_fragment_start = false;
    // True while the tap menu in viewMapMenuFragment is open. Map and shape taps toggle it,
    // onCameraMove clears it, and the touch layer keeps the stored point unchanged while it is
    // set.
    private boolean menuFragmentMapOpen = false;
    // Carries the centring choice from createAndPlaceSelectedVehicleInfoView across the address
    // loader to handleFinishLoadingGetAddressFromServer.
    private boolean moveMarkerToCenter;
    private EditText tvAddGeozoneName; //название зоны
    private EditText tvAddGeozoneDescription; //описание зоны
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

    // Zero until a colour button is tapped; the buttons set values from 1 to 10. saveNewGeozone
    // refuses to save while it is 0. The circle menu items and constantDefault reset it.
    private int colorNumber = 0;
    // Transparent overlay that turns each ACTION_DOWN into a map coordinate. It stores that
    // coordinate in UIConstantsVariables.pointArriveAtGeozone, which the menus later use as the
    // arrival target.
    private FrameLayout touchMapLayer;

    ArrayList<Geozone.Point> points = null;
    // prepareDataForMenuMap replaces this with empty options each time a menu action starts.
    PolygonOptions polygonOptionsDrawingGeozone = null;
    // Shapes of a new zone. closeAddGeozone removes them in add mode, and saveNewGeozone adds them
    // to the shared shape lists. Both save methods set them to null afterwards.
    Polygon newGeozoneAdd = null;
    Circle newCircleAdd = null;
    // Display density cut to an int, e.g. 2 for a density of 2.75. It is multiplied by
    // VALUE_BORDER_MARGIN_MAP for camera padding and by 30 for the menu offset.
    private int dp; //для масштабирования зоны
    // Radius slider. setValueSeekBar fixes its max at 100, so the radius in metres is
    // step_circle_radius times progress.
    private SeekBar seekBarRaduisCircle;
    // Metres per slider step, one hundredth of the max radius; e.g. a 2000 m max gives 20 m per
    // step. constantDefault sets it to 0, which makes the slider listener do nothing.
    double step_circle_radius = 1.0; //по умолчанию
    private View infoWindowMarker;
    // Arrival diagram built by setCustomInfoWindowMarkerTagGeozone. Its touch listener maps tap
    // positions to five sectors.
    private View infoWindowMarkerTagGeozone = null;

    // Tag of the point-arrival marker. Other methods compare marker tags with string literals of
    // the same value.
    public final String MARKER_TAG = "marker_point_destination";
    public final String MARKER_TAG_GEOZONE = "ArriveToPointGeozone";

    // Set at the end of onMapReady. updateCurrentUserVehicle redraws the user's marker only once
    // this is true.
    private boolean mapReady = false;

    // Screen position of the selected vehicle or arrival marker, recorded in onCameraMoveStarted.
    // The chooseMarkerEnd fields hold the position used at placement time.
    int chooseMarkerStartX = 0;
    int chooseMarkerStartY = 0;
    //экранные координаты выбранного маркера
    int chooseMarkerEndX = 0;
    int chooseMarkerEndY = 0;
    // Layout position of the arrival diagram when a camera move starts.
    int infoWindowStartTagGeozoneX = 0;
    int infoWindowStartTagGeozoneY = 0;
    // Layout position of the vehicle info view when a camera move starts.
    int infoWindowStartX = 0;
    int infoWindowStartY = 0;
    //конечные координаты , где должен быть расположен infowindow маркера
    int infoWindowEndX = 0;
    int infoWindowEndY = 0;
    // Placement of the arrival diagram computed by drawArrivalDiagramView.
    int infoWindowEndTagGeozoneX = 0;
    int infoWindowEndTagGeozoneY = 0;
    //размеры окна infowindow
    int infoWindowHeight = 0;
    // placeSelectedVehicleInfoView, drawArrivalDiagramView and the sector touch listener all write
    // these size fields, so each reads its own view's size just before using them.
    int infoWindowWidth = 0;

    // Marker whose address is loading. The loader result is matched to it in
    // handleFinishLoadingGetAddressFromServer.
    private Marker selectedMarker;
    // Last vehicle marker tapped, or the one restored in onMapLoaded. showInfoWindows and
    // onCameraMoveStarted position the vehicle info view from it.
    private Marker markerSelectedVehicle = null;
    // Arrival marker whose diagram is shown. prepareDataForMenuMap and constantDefault remove it
    // and set it to null.
    private Marker markerChooseTagGeozone = null;
    // True while the arrival diagram should follow markerChooseTagGeozone after camera moves;
    // showInfoWindows checks it.
    public boolean KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
    // Set when getInfoContents handles a tagged marker. The next plain map tap then only closes
    // windows instead of opening the menu.
    public boolean KEY_INFOWINDOW_SHOW = false;

    // The running marker pass, if any. updateMarkersAsync cancels it before starting a new one.
    private UpdateMarkersTask mUpdateMarkersTask;
    Geozone geozoneForShow;
    // Geozones currently drawn. update() replaces the list with the presenter's list, and the
    // edit, save and delete methods change it in place before redrawing.
    ArrayList<Geozone> geoList;

    // Applies marker updates posted from UpdateMarkersTask; failures of single updates are ignored
    protected Handler mInternalHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // message.what selects the job. message.obj carries a Vehicle, a Set of ids or a
            // Bitmap, and for icon updates arg2 carries the vehicle id.
            switch (message.what) {
                case UIConstantsVariables.MSG_UPDATE_MARKER:
                    try {
                        Vehicle vehicle = (Vehicle) message.obj;
                        // Passing true lets the selected vehicle's info view be rebuilt and
                        // centred.
                        updateVehicleMarkerOnMap(vehicle, true);
                    } catch (Exception e) {
                    }
                    break;
                case UIConstantsVariables.MSG_UPDATE_CURRENT_USER_VEHICLE:
                    // Sent once at the end of each UpdateMarkersTask pass, so the overlays are
                    // placed again after every marker has moved.
                    showInfoWindows();
                    updateCurrentUserVehicle();
                    break;
                case UIConstantsVariables.MSG_DELETE_MARKERS:
                    try {
                        deleteMarkers((Set) message.obj);
                    } catch (Exception e) {
                    }
                    break;
                case UIConstantsVariables.MSG_UPDATE_SPECIFIC_ICON:
                    try {
                        // The vehicle is read again from the content provider by id, then the
                        // bitmap is put on its marker.
                        Vehicle vehicle = Vehicle.get(context.getContentResolver(), message.arg2);
                        setSpecificMarkerIcon(vehicle, (Bitmap) message.obj);
                    } catch (Exception e) {
                    }
                    break;
                case UIConstantsVariables.MSG_UPDATE_DEFAULT_ICON:
                    // arg2 is the vehicle id. setDefaultMarkerIcon returns early when that vehicle
                    // has no marker.
                    Vehicle vehicle = Vehicle.get(context.getContentResolver(), message.arg2);
                    setDefaultMarkerIcon(vehicle);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    };

    // Null until onMapReady has run.
    @Override
    public GoogleMap getMap(){
        return gMap;
    }

    // setRetainInstance keeps this instance, and with it the marker map and fields, when the
    // activity is re-created. The views are still rebuilt in onCreateView.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs the interface set-up. The onAttach(Activity) overload below runs it too, but only
        // below API 23.
        onAttachContextActivity(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            onAttachContextActivity(activity);
        }
    }

    @Override
    protected void onAttachContextActivity(Context context) {
        // Casts the host activity to each controller interface, so the host must implement all of
        // them or attach fails with ClassCastException. A null context falls back to the
        // activity's application context.
        this.context = context == null ? getActivity().getApplicationContext() : context;
        activity = getActivity();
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

        // Resets the static mode flags so a new map does not start in add or edit mode, and clears
        // a left-over point-arrival marker reference.
        UIConstantsVariables.FRAGMENT_MAP_OPEN = 1;
        UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = false;
        UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE = false;
        UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = null;
        UIConstantsVariables.KEY_GEOZONE_ARRIVE_VEHICLES = false;

        // Creates the collections that later methods use without null checks.
        geoList = new ArrayList<Geozone>();
        points = new ArrayList<>();
        mMarkers = new ConcurrentHashMap<>();
        arrayMarkers = new ArrayList<>();
        iconUpdater = new IconUpdater(getResources());

        // The saved geozone display mode becomes VALUE_SHOW_GEOZONES_ON_MAP: 0 for "mode01", 1 for
        // anything else. Only 1 lets update() and updateVehicleGeozones draw zones.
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
        // The layout starts invisible; onResume shows it once the marker update has started.
        viewFragmentMap.setVisibility(View.INVISIBLE);

        // ToolbarButtonSettings
        ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();
        ToolbarButtonSettings.getInstance().setTitleTextSetCenter();

        // Bundle
        this.bundle = getArguments();
        // A geozone id above 0 passed in the arguments marks that zone to be shown.
        // showGeozoneOnMap only sets KEY_SHOW_GEOZONE, and onMapReady does the framing later
        // because the map does not exist yet.
        if (bundle!=null) {
            int ii = bundle.getInt("key_map_call_show_geozone_from_fragment_geozones", -1);
            if (ii>0){
                for (Geozone geo: GeneralPresenter.getInstanceGeneralPresenter().getListGeozones()) {
                    if (ii == geo.getId() ){
                        showGeozoneOnMap(geo);
                        break;
                    }
                }
            }
        }

        dp = (int) Resources.getSystem().getDisplayMetrics().density;
        mapView=viewFragmentMap.findViewById(R.id.map_container);
        // The MapView needs onCreate before getMapAsync. onMapReady then arrives later, after this
        // method has returned.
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

        // Returns false so the touch still reaches the map. The listener only samples the
        // geographic point under ACTION_DOWN.
        touchMapLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN && getMap()!=null){
                    float X = event.getX();
                    float Y = event.getY();
                    int x = Math.round(X);
                    int y = Math.round(Y);

                    Point mappoint = new Point();
                    mappoint.set(x, y);
                    LatLng sourceLocation = getMap().getProjection().fromScreenLocation(mappoint);

                    // While the menu is open the stored point is kept, so the menu's items act on
                    // the point that opened it.
                    if (!menuFragmentMapOpen){
                        UIConstantsVariables.pointArriveAtGeozone = sourceLocation;
                    }
                }
                return false;
            }
        });

        // initFragment looks up the views that later calls use, such as the tracker button in
        // updateTrackerViewState from onResume.
        initFragment();

        initTitleMap();

        // Observer
        GeneralPresenter.getInstanceGeneralPresenter().addObserver(this);

        // broadcastReceiver
        createCommonReceiver();

        // Binds this fragment as the icon listener until onStop unbinds it.
        iconUpdater.bind(this);

        // create updater of user position
        createUserPositionUpdater();

        iCreateLoaders.loaderStart_downloadFromLocalDbGeozone();

        key_fragment_start = true;

        UIConstantsVariables.keyLastFragment = UIConstantsVariables.FragmentOpened_FragmentGoogleMap;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The map view resumes first. The tracker icon and vehicle markers are refreshed before
        // the layout becomes visible.
        mapView.onResume();

        updateTrackerViewState();

        updateVehicleMarkers();

        viewFragmentMap.setVisibility(View.VISIBLE);

        ToolbarButtonSettings.getInstance().hideBtnRefreshButton();
    }

    @Override
    public void onPause() {

        // Hides the layout before the map view pauses. CAN_OPEN_RIGHT_MENU is cleared after
        // super.onPause.
        viewFragmentMap.setVisibility(View.GONE);

        viewFragmentMap.setVisibility(View.GONE);

        mapView.onPause();

        super.onPause();

        UIConstantsVariables.CAN_OPEN_RIGHT_MENU = false;

    }

    @Override
    public void onStop() {
        super.onStop();


        // Stops a running marker pass with interruption. Updates it already posted to
        // mInternalHandler can still arrive.
        if (mUpdateMarkersTask != null && mUpdateMarkersTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUpdateMarkersTask.cancel(true);
            mUpdateMarkersTask = null;
        }

        // Undoes the registration done in onStart; the null check covers a stop with no earlier
        // start.
        if (receiver !=null){
            context.unregisterReceiver(receiver);
        }

        if (GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater() != null) {
            GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().stop();
        }

        GeneralPresenter.getInstanceGeneralPresenter().deleteObserver(this);

        // The saved camera target and zoom let openLastMapLocationAtLastZoom restore the view next
        // time.
        saveLastMapPosition();

        iconUpdater.unbind();

        // onStart looks up the touch layer again.
        touchMapLayer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the map view with the view tree. Because the instance is retained, onCreateView
        // builds a new MapView next time.
        mapView.onDestroy();

    }

    public void initTitleMap(){
        // Tapping the toolbar title centres the map on the selected vehicle again.
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightSelectedVehicle();
            }
        });
    }

    private void highlightSelectedVehicle() {
        // Acts like a tap on the selected vehicle's marker, which selects it again and rebuilds
        // its info view. It returns quietly when no selected vehicle has a marker.
        Vehicle currentSelectedVehicle = getSelectedVehicleWithExistingMarker();
        if (currentSelectedVehicle == null) return;
        Marker marker = mMarkers.get(currentSelectedVehicle.getId());
        if (marker != null) {
            onMarkerClick(marker);
        }
    }

    private void initFragment() {

        myNotification = viewFragmentMap.findViewById(R.id.my_notification);
        myNotification.setOnClickListener(this);

        mObjects = viewFragmentMap.findViewById(R.id.my_objects);

        // When TYPE_SCREEN_MOBILE_DEVICES is 1 the vehicle list button is hidden and gets no click
        // listener. buttonEnableMap and buttonDisableMap only change it when the value is 0.
        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 1) {
            mObjects.setEnabled(false);
            mObjects.setVisibility(View.GONE);
        } else {
            mObjects.setEnabled(true);
            mObjects.setVisibility(View.VISIBLE);
            mObjects.setOnClickListener(this);
        }

        zoomUp = viewFragmentMap.findViewById(R.id.zoom_up);
        zoomDown = viewFragmentMap.findViewById(R.id.zoom_down);
        zoomDown.setOnClickListener(this);
        zoomUp.setOnClickListener(this);

        TrackerBtn = viewFragmentMap.findViewById(R.id.btn_tracker);

        mRecordImage = viewFragmentMap.findViewById(R.id.recordImage);
        mMyLocationImageBtn = viewFragmentMap.findViewById(R.id.my_location_image_btn);
        mMyLocationImageBtn.setOnClickListener(this);
        mRecordImage.setOnClickListener(this);
        TrackerBtn.setOnClickListener(this);

        llGeozoneInfo = viewFragmentMap.findViewById(R.id.geozone_info);

        ivBtnBlackColorGeozone = viewFragmentMap.findViewById(R.id.ivBlackColorGeozone);
        ivBtnBlackColorGeozone.setOnClickListener(this);



        ivBtnBlueColorGeozone = viewFragmentMap.findViewById(R.id.ivBlueColorGeozone);
        ivBtnBlueColorGeozone.setOnClickListener(this);

        ivBtnBrownColorGeozone = viewFragmentMap.findViewById(R.id.ivBrownColorGeozone);
        ivBtnBrownColorGeozone.setOnClickListener(this);

        ivBtnLightBlueColorGeozone = viewFragmentMap.findViewById(R.id.ivLightBlueColorGeozone);
        ivBtnLightBlueColorGeozone.setOnClickListener(this);

        ivBtnGreenColorGeozone = viewFragmentMap.findViewById(R.id.ivGreenColorGeozone);
        ivBtnGreenColorGeozone.setOnClickListener(this);

        ivBtnPinkColorGeozone = viewFragmentMap.findViewById(R.id.ivPinkColorGeozone);
        ivBtnPinkColorGeozone.setOnClickListener(this);

        ivBtnOrangeColorGeozone = viewFragmentMap.findViewById(R.id.ivOrangeColorGeozone);
        ivBtnOrangeColorGeozone.setOnClickListener(this);

        ivBtnVioletColorGeozone = viewFragmentMap.findViewById(R.id.ivVioletColorGeozone);
        ivBtnVioletColorGeozone.setOnClickListener(this);

        ivBtnRedColorGeozone = viewFragmentMap.findViewById(R.id.ivRedColorGeozone);
        ivBtnRedColorGeozone.setOnClickListener(this);

        ivBtnYellowColorGeozone = viewFragmentMap.findViewById(R.id.ivYellowColorGeozone);
        ivBtnYellowColorGeozone.setOnClickListener(this);

        llCircleGeozone = viewFragmentMap.findViewById(R.id.llCircleRadius);
        tvTypeAddGeozone = viewFragmentMap.findViewById(R.id.type_add_geozone);

        ivCloseAddGeozone = viewFragmentMap.findViewById(R.id.btn_close_add_geozone);
        ivCloseAddGeozone.setOnClickListener(this);

        ivConfirmAddGeozone = viewFragmentMap.findViewById(R.id.btn_confirm_add_geozone);
        ivConfirmAddGeozone.setOnClickListener(this);



        tvRaduis = viewFragmentMap.findViewById(R.id.tvValueRaduis);
        tvAddGeozoneName = viewFragmentMap.findViewById(R.id.tv_Add_Geozone_Name);

        tvAddGeozoneDescription = viewFragmentMap.findViewById(R.id.tv_Add_Geozone_Description);
        // Removes any tint on the backgrounds of the two geozone text fields.
        tvAddGeozoneName.getBackground().clearColorFilter();
        tvAddGeozoneDescription.getBackground().clearColorFilter();

        seekBarRaduisCircle = viewFragmentMap.findViewById(R.id.sbValueRaduis);
        seekBarRaduisCircle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A step of 0, as left by constantDefault, turns every progress change into a
                // no-op.
                if (step_circle_radius > 0) {

                    // For example, a 20 m step at progress 35 gives 700 m. The int copy below
                    // feeds the label and the completion check.
                    final double raduis = step_circle_radius * progress;

                    int raduisRoundValue = (int) (step_circle_radius * progress);

                    // Add mode: the current colour and the new radius are applied to editGeozne
                    // and the circle is redrawn. The old circle is removed first, otherwise both
                    // would stay on the map.
                    if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {

                        showValueRaduisText(raduisRoundValue);

                        if (UIConstantsVariables.circleGeozoneEdit != null) {
                            UIConstantsVariables.circleGeozoneEdit.remove();
                        }

                        UIConstantsVariables.editGeozne.setColor(colorValue);
                        // Guards a geozone that has no centre point yet.
                        if (UIConstantsVariables.editGeozne.getPoints() != null) {
                            if (UIConstantsVariables.editGeozne.getPoints().get(0) != null) {
                                UIConstantsVariables.editGeozne.getPoints().get(0).setRadius(raduis);
                            }
                        }
                        // readyGeozoneCircleToEdit returns the geozone to keep, so its result
                        // replaces editGeozne.
                        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());

                    } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {

                        // Edit mode: the same redraw, but the zone keeps its own colour. It relies
                        // on point 0, which editGeozone set up.
                        if (UIConstantsVariables.circleGeozoneEdit != null) {
                            UIConstantsVariables.circleGeozoneEdit.remove();
                        }

                        showValueRaduisText(raduisRoundValue);
                        UIConstantsVariables.editGeozne.getPoints().get(0).setRadius(raduis);
                        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());
                    }

                    // A radius that rounds to 0 m marks the circle incomplete. saveNewGeozone then
                    // reports an unfinished shape when no polygon is complete either.
                    if (raduisRoundValue > 0) {
                        UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = true;
                    } else {
                        UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = false;
                    }


                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // set add geozone panel typeface
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null) {
            tvTypeAddGeozone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvAddGeozoneName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvAddGeozoneDescription.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            tvRaduis.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }


        //custom InfoWindow description to Object selected Vehicle
        llLayoutInfoWindowFragmentGoogleMap = (LinearLayout) viewFragmentMap.findViewById(R.id.ll_layout_infowindow_fragment_google_map);
        // Both info views are part of the fragment layout and are moved with setX and setY over
        // the map. The map's own info window does not draw them.
        viewSelectedVehicleInfoWindow = (LinearLayout) viewFragmentMap.findViewById(R.id.view_infowindow);
        viewTagGeozoneInfoWindow = (RelativeLayout) viewFragmentMap.findViewById(R.id.view_infowindow_marker_tag_geozone);

        // Both overlays start hidden.
        hideInfoWindow();
        hideInfoWindowTagGeozone();

    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = null;
        // The map's own window is hidden first, because the overlays below take its place.
        marker.hideInfoWindow();

        // Untagged markers, such as the pins placed while drawing a polygon, get no content.
        if (marker.getTag() == null) {
            return null;
        }
        else if (marker.getTag() instanceof String &&
                marker.getTag().toString().equals("marker_point_destination")) {
            // Builds the list of vehicles close to the point from the presenter's order data and
            // vehicle map. This is the only case that returns a real view.
            view = UI_Util_Map.customInfoViewVehicleClosed(marker,
                    context,
                    GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose(),
                    GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles());
            KEY_INFOWINDOW_SHOW = true;
            return view;
        }
        else if (marker.getTag() instanceof String &&
                marker.getTag().toString().equals("ArriveToPointGeozone")) {
            // Rebuilds the arrival diagram and places it over markerChooseTagGeozone.
            // drawMarkerArriveToPointGeozone or onMarkerClick must have set that marker first.
            setCustomInfoWindowMarkerTagGeozone(markerChooseTagGeozone, context);
            if (markerChooseTagGeozone.isInfoWindowShown()) {
                markerChooseTagGeozone.hideInfoWindow();
            }
        } else if (marker.getTag() instanceof Vehicle) {
            // Starts the address load. The vehicle view is placed once
            // handleFinishLoadingGetAddressFromServer runs.
            createAndPlaceSelectedVehicleInfoView(marker, context, true);
        }

        KEY_INFOWINDOW_SHOW = true;
        // Returning null here makes the map fall back to its default content for this marker.
        return null;
    }

    private void showInfoWindows() {
        // Places each active overlay at its marker's current screen position. Runs after camera
        // idle and at the end of each marker pass.
        if (viewSelectedVehicleInfoWindow != null && keyIdVehicle > 0) {
            placeSelectedVehicleInfoView(markerSelectedVehicle);
        }
        if (viewTagGeozoneInfoWindow != null && markerChooseTagGeozone != null && KEY_MARKER_CHOOSED_TAG_GEOZONE) {
            drawArrivalDiagramView(markerChooseTagGeozone);
        }
    }

     @Override
    public void onCameraIdle() {
        // The camera has stopped, so the overlays hidden in onCameraMoveStarted are placed again.
        showInfoWindows();
    }

    @Override
    public void onCameraMoveCanceled() {
        // Only hides the menu view. menuFragmentMapOpen stays true until onCameraMove clears it.
        if (menuFragmentMapOpen) {
            viewMapMenuFragment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCameraMove() {
        // Saves the camera on every move. In circle add or edit mode the circle centre is kept
        // under a fixed screen point, so the map slides under it.
        saveLastMapPosition();
        if(UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE && UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD) {
            showGeozoneCenterFromCameraPosition();
        } else if(UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE && UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
            showGeozoneCenterFromCameraPositionEdit();
        }

        // Any camera move ends the menu state, so the next map tap opens a fresh menu.
        if(menuFragmentMapOpen){
            menuFragmentMapOpen = false;
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {

        if (menuFragmentMapOpen) {
            viewMapMenuFragment.setVisibility(View.GONE);
        }
        else{
            Log.d("ALGORITHMUPDATE","Exception onMapLoaded() e=");
        }





        //    update location window selectedVehicle on map
        if (viewSelectedVehicleInfoWindow != null) {
            // Overlays are hidden during the move. The lines below record where the marker and
            // overlay were when it started.
            viewSelectedVehicleInfoWindow.setVisibility(View.GONE);
            if (markerSelectedVehicle != null) {
                Location markerVehicle = new Location("Marker");
                markerVehicle.setLatitude(markerSelectedVehicle.getPosition().latitude);
                markerVehicle.setLongitude(markerSelectedVehicle.getPosition().longitude);

                LatLng markerLatLng = new LatLng(markerSelectedVehicle.getPosition().latitude,
                        markerSelectedVehicle.getPosition().longitude);
                // toScreenLocation gives the marker's pixel position in the projection before the
                // move.
                android.graphics.Point screenPosition =
                        getMap().getProjection().toScreenLocation(markerLatLng);

                chooseMarkerStartX = screenPosition.x;
                chooseMarkerStartY = screenPosition.y;

                infoWindowStartX = viewSelectedVehicleInfoWindow.getLeft();
                infoWindowStartY = viewSelectedVehicleInfoWindow.getTop();
            }
        }

         //    update location window tagGeozone on map
        if (viewTagGeozoneInfoWindow != null) {
            // The arrival diagram is hidden the same way; onCameraIdle places it again through
            // showInfoWindows.
            viewTagGeozoneInfoWindow.setVisibility(View.GONE);
            if (markerChooseTagGeozone != null) {
                markerChooseTagGeozone.hideInfoWindow();
            }

            if (markerChooseTagGeozone != null && KEY_MARKER_CHOOSED_TAG_GEOZONE) {
                markerChooseTagGeozone.hideInfoWindow();
                Location markerTagGeozone = new Location("Marker");
                markerTagGeozone.setLatitude(markerChooseTagGeozone.getPosition().latitude);
                markerTagGeozone.setLongitude(markerChooseTagGeozone.getPosition().longitude);

                LatLng markerLatLng = new LatLng(markerChooseTagGeozone.getPosition().latitude,
                        markerChooseTagGeozone.getPosition().longitude);
                android.graphics.Point screenPosition =
                        getMap().getProjection().toScreenLocation(markerLatLng);

                chooseMarkerStartX = screenPosition.x;
                chooseMarkerStartY = screenPosition.y;

                infoWindowStartTagGeozoneX = viewTagGeozoneInfoWindow.getLeft();
                infoWindowStartTagGeozoneY = viewTagGeozoneInfoWindow.getTop();
            }
        }




    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Map type 0 selects normal and 1 selects hybrid; any other value keeps the map's default.
        gMap = googleMap;
        int mapType = AppSettings.getMapType(getActivity());
        switch (mapType) {
            case 0:
                gMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                gMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID);
                break;
        }

        // The traffic layer follows a flag read through DatabaseManager.
        if (DatabaseManager.getInstance(context).getUseTrafficJam()) {
            googleMap.setTrafficEnabled(true);
        } else {
            googleMap.setTrafficEnabled(false);
        }

        if (UIConstantsVariables.userPermittedUseLocationData(context)) {
            googleMap.setMyLocationEnabled(true);
        }

        // The built-in location button, zoom controls, compass, map toolbar, rotation and tilt are
        // turned off, because the fragment supplies its own buttons.
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
        gMap.getUiSettings().setZoomControlsEnabled(false);

        gMap.getUiSettings().setCompassEnabled(false);
        gMap.setOnMapLongClickListener(this);

        gMap.getUiSettings().setRotateGesturesEnabled(false);
        gMap.getUiSettings().setTiltGesturesEnabled(false);


        gMap.setOnInfoWindowClickListener(this);
        gMap.setOnMarkerClickListener(this);
        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.setOnMarkerDragListener(this);
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
        gMap.getUiSettings().setCompassEnabled(false);

        if (UIConstantsVariables.userPermittedUseLocationData(context)) {
            gMap.setMyLocationEnabled(false);
        }
        gMap.setOnMapClickListener(this);

        gMap.setOnCameraMoveListener(this);
        gMap.setOnCameraMoveStartedListener( this);
        gMap.setOnCameraMoveCanceledListener( this);
        gMap.setOnCameraIdleListener( this);

         // The shape click listeners are set here, before any shape can be clicked.
         handlePressPolugonOrCircle();
        //show selected geozone
        if (UIConstantsVariables.KEY_SHOW_GEOZONE) {
            highlightSelectedGeozone();
            UIConstantsVariables.KEY_SHOW_GEOZONE = false;
        }

        // This fragment supplies info window content. mapReady is set only after all listeners are
        // in place.
        gMap.setInfoWindowAdapter(this);
        mapReady = true;

        // Restores the last camera. When a vehicle is selected, it centres so that vehicle sits
        // below its info view.
        openLastMapLocationAtLastZoom(true);

        // Markers are drawn once tiles load, and the selected vehicle's info view is restored
        // without moving the camera. Exceptions here are dropped.
        gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                try {
                    updateVehicleMarkers();

                    Marker selectedMarker = mMarkers.get(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId());
                    if (selectedMarker != null) {
                        markerSelectedVehicle = selectedMarker;
                        setSelectedVehicleIdAndTitle(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId());
                        createAndPlaceSelectedVehicleInfoView(markerSelectedVehicle, context, false);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public boolean isMapReady() {
        return mapReady;
    }

    private void highlightSelectedGeozone() {
        // Frames the presenter's selected geozone with 50 px padding and shows its name as the
        // toolbar title. If no id matches, geoE stays a new empty Geozone and its corner getters
        // are used as they are.
        int id = GeneralPresenter.getInstanceGeneralPresenter().getSelectedGeozoneId();
        Geozone geoE = new Geozone();
        for (Geozone g : GeneralPresenter.getInstanceGeneralPresenter().getListGeozones()) {
            if (id == g.getId()) {
                geoE = g;
                break;
            }
        }
        // Builds a box from the zone's four extreme points; the builder grows to include each one.
        LatLngBounds bounds = LatLngBounds.builder()
                .include(geoE.getLatLngLeft())
                .include(geoE.getLatLngRight())
                .include(geoE.getLatLngUp())
                .include(geoE.getLatLngDown())
                .build();
        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        geozoneForShow = geoE;
        String title = geoE.getName().trim();
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(title);
        UIConstantsVariables.KEY_SHOW_GEOZONE = false;
    }

    private void openLastMapLocationAtLastZoom(boolean centerOnSelectedVehicle) {
        // With no saved location the camera is left unchanged.
        if (AppSettings.getLocation(context) == null)
            return;
        LatLng myPosition = new LatLng(AppSettings.getLocation(context).getLatitude(), AppSettings.getLocation(context).getLongitude());
        // With a selected vehicle that has a marker, the target is shifted so that vehicle sits
        // below the info view.
        if (centerOnSelectedVehicle) {
            Vehicle selectedVehicle = getSelectedVehicleWithExistingMarker();
            if (selectedVehicle != null) {
                Location l = selectedVehicle.getLocation();
                myPosition = getMapPositionForSelectedVehicle(new LatLng(l.getLatitude(), l.getLongitude()));
            }
        }
        if (myPosition != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(myPosition, getLastMapZoom());
            gMap.moveCamera(cu);
        }
    }

    public void handlePressPolugonOrCircle() {

        // Geozone shapes carry their geozone id as tag, set in updateVehicleGeozones. Outside add
        // and edit mode, a tap toggles the menu for the zone whose type and id match.
        gMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {

            @Override
            public void onPolygonClick(Polygon polygon) {
                if (polygon.getTag() != null) {
                    if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE || UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                        // During add or edit, an unfinished shape is made non-clickable so later
                        // taps reach onMapClick and place points.
                        if (!UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE) {
                            polygon.setClickable(false);
                            getMap();
                        }
                    } else {
                        polygon.setClickable(true);
                        for (int i = 0; i < geoList.size(); i++) {
                            if (geoList.get(i).getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
                                // Tags and ids are compared with equals, so boxed id values match
                                // by value.
                                if (polygon.getTag().equals(geoList.get(i).getId())) {
                                    Geozone geozone = geoList.get(i);
                                    if (!menuFragmentMapOpen) {
                                        showDialogGeozone(geozone, polygon);
                                        menuFragmentMapOpen = true;
                                    } else {
                                        menuFragmentMapOpen = false;
                                        viewMapMenuFragment.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        gMap.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
            @Override
            public void onCircleClick(Circle circle) {
                if (circle.getTag() != null) {
                    if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE || UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                        if (!UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE) {
                            circle.setClickable(false);
                            getMap();
                        }
                    } else {
                        circle.setClickable(true);
                        for (int i = 0; i < geoList.size(); i++) {
                            if (geoList.get(i).getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
                                if (circle.getTag().equals(geoList.get(i).getId())) {
                                    Geozone geozone = geoList.get(i);
                                    if (!menuFragmentMapOpen) {
                                        // Circles follow the same toggle as polygons, checked
                                        // against circle-type zones.
                                        showDialogGeozone(geozone, circle);
                                        menuFragmentMapOpen = true;
                                    } else {
                                        menuFragmentMapOpen = false;
                                        viewMapMenuFragment.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public synchronized void setSpecificMarkerIcon(Vehicle vehicle, Bitmap icon) {
        // Puts a round version of the bitmap on the vehicle's marker; an open map window is shown
        // again so it redraws. The method is synchronized with setDefaultMarkerIcon so two icon
        // swaps do not interleave.
        if (vehicle == null || vehicle.id < 0)
            return;
        int ID = vehicle.id;
        if (!mMarkers.containsKey(ID))
            return;

        Marker marker = mMarkers.get(ID);
        if (marker == null || getMap() == null)
            return;

        BitmapDescriptor bd = MapUtils.getCircleBitmapAsBitmapDescriptor(getActivity(), icon);
        marker.setIcon(bd);
        if (marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    @Override
    public synchronized void setDefaultMarkerIcon(Vehicle vehicle) {
        // Restores the icon from getMarkerIcon and keeps the map window open if it was open. A
        // null descriptor leaves the current icon in place.
        if (vehicle == null || vehicle.id < 0)
            return;
        int ID = vehicle.id;
        if (!mMarkers.containsKey(ID))
            return;

        Marker marker = mMarkers.get(ID);
        boolean isBalloonVisible = marker.isInfoWindowShown();

        BitmapDescriptor bd = getMarkerIcon(vehicle);

        if (bd != null) {
            marker.setIcon(bd);

        }
        if (isBalloonVisible) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The type of the presenter's notification selects the work. Geozone lists are redrawn
        // only while zones are shown and no add or edit is in progress, so shapes being drawn are
        // left alone.
        if (observable instanceof GeneralPresenter) {
            if (data instanceof Geozone) {
                ArrayList<Geozone> listG = ((GeneralPresenter) observable).getListGeozones();
                if (listG != null && listG.size() > 0) {
                    if (UIConstantsVariables.VALUE_SHOW_GEOZONES_ON_MAP == 1) {
                        if (!UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE && !UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                            updateVehicleGeozones(listG);
                        }
                    }
                }
            } else if (data instanceof Vehicle) {
                updateVehicleMarkers();
            } else if (data instanceof String) {
                // String notifications name the finished loader.
                String command = (String) data;
                if (command.equals("OrderVehicleCloseAskCode")) {
                    if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose() != null && GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getArriveToPointsVehicles() != null) {
                        // Draws the point-arrival marker only when the order has arrival data.
                        drawMarkerArriveToPointVehicle();
                    }
                } else if (command.equals("OrderVehicleCloseAskGeozoneCode")) {
                    if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() != null && GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles() != null) {
                        GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles().getArrivalTimes().size();
                        drawMarkerArriveToPointGeozone();
                    }
                } else if (command.equals("historyfragment_lodergetaddressfromserver")) {
                    // The selected vehicle's address has loaded, so its info view can be finished.
                    handleFinishLoadingGetAddressFromServer(GeneralPresenter.getInstanceGeneralPresenter().getVehicleAddress());
                }

            }
        }
    }

    public void updateVehicleMarkers() {
        // Copies the presenter's vehicles into a list for the background pass. A null or empty map
        // starts no pass, so existing markers stay until a non-empty one.
        if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
            ArrayList<Vehicle> vehiclesArr = new ArrayList<>(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().values());
            if (vehiclesArr.size() > 0) {
                updateMarkersAsync(vehiclesArr);
            }
        }
    }

    public void updateVehicleGeozones(ArrayList<Geozone> listG) {
        // Redraws every geozone from listG. The temporary edit shapes are removed only when not
        // editing, so the zone being edited stays on screen.
        if (!UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
            if (UIConstantsVariables.polygonGeozoneEdit != null) {
                UIConstantsVariables.polygonGeozoneEdit.remove();
            }
            if (UIConstantsVariables.circleGeozoneEdit != null) {
                UIConstantsVariables.circleGeozoneEdit.remove();
            }
        }
        geoList = listG;
        if (getMap() != null) {
            if (UIConstantsVariables.VALUE_SHOW_GEOZONES_ON_MAP == 1) {

                // Every drawn shape is removed from the map; an empty list is replaced with a
                // fresh one, and both lists are then cleared.
                if (!UIConstantsVariables.polygonGeozones.isEmpty()) {

                    for (int i = 0; i < UIConstantsVariables.polygonGeozones.size(); i++) {
                        UIConstantsVariables.polygonGeozones.get(i).remove();
                    }
                } else {
                    UIConstantsVariables.polygonGeozones = new ArrayList<>();
                }

                if (!UIConstantsVariables.circleGeozones.isEmpty()) {
                    for (int i = 0; i < UIConstantsVariables.circleGeozones.size(); i++) {
                        UIConstantsVariables.circleGeozones.get(i).remove();
                    }
                } else {
                    UIConstantsVariables.circleGeozones = new ArrayList<>();
                }

                UIConstantsVariables.polygonGeozones.clear();
                UIConstantsVariables.circleGeozones.clear();

                for (int j = 0; j < geoList.size(); j++) {
                    if (geoList.get(j).getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
                        // Each new shape gets its geozone id as tag, which the shape click
                        // listeners match.
                        Polygon polygon = geoList.get(j).createPolygonGeozone(context, getMap());
                        polygon.setTag(geoList.get(j).getId());
                        UIConstantsVariables.polygonGeozones.add(polygon);
                    } else if (geoList.get(j).getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
                        Circle circle = geoList.get(j).createCircleGeozone(context, getMap());
                        circle.setTag(geoList.get(j).getId());
                        UIConstantsVariables.circleGeozones.add(circle);
                    }
                }
            }

        }
    }

    private void updateCurrentUserVehicle() {
        // Refreshes the user's own vehicle, stores it in the presenter, queues its icon and
        // redraws its marker.
        refreshUserVehicle();
        if (GeneralPresenter.getInstanceGeneralPresenter().getMyUserVehicleId() > 0) {
            Vehicle v = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(GeneralPresenter.getInstanceGeneralPresenter().getMyUserVehicleId());
            GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserVehicle(v);

            if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().containsKey(GeneralPresenter.getInstanceGeneralPresenter().getMyUserVehicleId())) {
                // When the real vehicle is in the map while a placeholder with id 0 is also there,
                // the placeholder is deleted through the handler, so its marker goes away on the
                // handler's thread.
                if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null && GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().containsKey(0)) {
                    Set<Integer> list = new HashSet<>();
                    list.add(0);
                    // message 3: remove the markers of the given vehicle ids
                    Message.obtain(mInternalHandler, UIConstantsVariables.MSG_DELETE_MARKERS, list).sendToTarget();
                }
            }
            iconUpdater.updateVehicle(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle());
        }
        if (isMapReady()) {
            // Passes false so frequent location updates do not rebuild or centre the info view.
            updateVehicleMarkerOnMap(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle(), false);
        }
    }

    private void refreshUserVehicle() {
        int userVehicleId = Account.getVehicleId();
        // Runs only when the presenter has no current vehicle. It loads the vehicle by the Account
        // id, falls back to a placeholder with id 0, marks it online, and puts it into the vehicle
        // map.
        if (GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle() == null) {
            GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserVehicle(Vehicle.get(NikaApplication.getInstance().getContentResolver(), userVehicleId));
            // fall back to a placeholder vehicle with id 0
            if (GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle() == null) {
                Vehicle currentUserOldVehicle = new Vehicle();
                currentUserOldVehicle.id = 0;
                GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserVehicle(currentUserOldVehicle);
            }
            GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().onlineStatus = Vehicle.OnlineStatus.Online;
            if (GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle() != null && GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().id != null && GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
                GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().put(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().id, GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle());
            }
        }

        // In every case the location is refreshed and the address loader started.
        setUserVehicleLocation();
        iCreateLoaders.loaderStart_IdAddress(null);
    }

    private void setUserVehicleLocation() {
        //update user vehicle location
        boolean userPosCorrectlyFilledFromLocationServices = (GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater() != null
                && GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().getLocation() != null &&
                GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().getLocation().getLatitude() != 0 &&
                GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().getLocation().getLongitude() != 0);
        if (userPosCorrectlyFilledFromLocationServices) {
            GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().posDate = new Date(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().getLocation().getTime());
            GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().lat = GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().getLocation().getLatitude();
            GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().lng = GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().getLocation().getLongitude();
            // Accuracy is cut to an int, e.g. 12.8 m becomes 12.
            GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().radius = (int) GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().getLocation().getAccuracy();
        } else {
            // Without a usable fix the vehicle is read again from the content provider; the
            // presenter's object is replaced only when that read finds it.
            int userVehicleId = Account.getVehicleId();
            Vehicle v = Vehicle.get(NikaApplication.getInstance().getContentResolver(), userVehicleId);
            if (v != null) {
                GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserVehicle(v);
            }
        }
    }

    public void updateVehicleMarkerOnMap(Vehicle v, boolean moveMarkerToCenter) {
        // Creates or moves one vehicle's marker. Exceptions are printed and the marker is left as
        // it was.
        if (v == null)
            return;

        try {
            // For the user's own vehicle, with a non-zero id, the stored position is replaced by
            // the device location.
            if (v.id != null && v.id == GeneralPresenter.getInstanceGeneralPresenter().getMyUserVehicleId() && GeneralPresenter.getInstanceGeneralPresenter().getMyUserVehicleId() != 0)
                v.overrideLocation(GeneralPresenter.getInstanceGeneralPresenter().getMyLocation(v), GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle() == null ? null : GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().address);
            // from now, use v.getLocation()

            if (!GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().containsKey(v.id)) {
                Set<Integer> s = new HashSet<>();
                s.add(v.id);
                deleteMarkers(s);
                return;
            }

            if (v.getPosition() == null)
                return;

            Marker marker;
            if (!mMarkers.containsKey(v.id)) {
                // Anchor 0.5, 0.8 puts the coordinate near the bottom centre of the icon.
                MarkerOptions options = new MarkerOptions().position(v.getPosition()).title("").anchor(0.5f, 0.8f);
                BitmapDescriptor bd = getMarkerIcon(v);
                if (bd != null) {
                    options.icon(bd);
                }
                marker = getMap().addMarker(options);

                // The tag holds the Vehicle, which onMarkerClick and getInfoContents read.
                marker.setTag(v);
                mMarkers.put(v.id, marker);
            } else {
                marker = mMarkers.get(v.id);
                marker.setPosition(v.getPosition());
                marker.setTag(v);
                BitmapDescriptor bd = getMarkerIcon(v);
                if (bd != null)
                    marker.setIcon(bd);
            }

            // selected or alarmed vehicles are drawn above the others
            if (v.getId() != GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId() && !v.isAlarmed())
                marker.setZIndex(1.f);
            else
                marker.setZIndex(101.f);

            // Vehicle markers are hidden during geozone add or edit.
            boolean markerVisible = UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE || UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE ? false : true;
            marker.setVisible(markerVisible);

            // Only a call that asks for centring on the visible selected vehicle starts rebuilding
            // its info view.
            if (moveMarkerToCenter && v.getId() == GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId() && markerVisible) {
                createAndPlaceSelectedVehicleInfoView(marker, context, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMarkers(Set<Integer> selectedMarkersId) {
        // Each id is removed from the presenter's vehicle map and from mMarkers, and its marker
        // leaves the map. Ids in neither are skipped, and a failure on one id does not stop the
        // rest.
        for (Integer id: selectedMarkersId) {
            if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(id) != null || mMarkers.containsKey(id)) {
                try {
                    GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().remove(id);

                    Marker marker = mMarkers.get(id);
                    if (marker != null) {
                        marker.remove();
                    }
                     mMarkers.remove(id);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveLastMapPosition() {
        // Stores the camera target and zoom in AppSettings. It returns early before the map
        // exists, without a camera target, or without a context.
        if (gMap == null) {
            return;
        }

        if (getMap().getCameraPosition() == null) {
            return;
        }

        if (getMap().getCameraPosition().target == null) {
            return;
        }

        Location location = new Location("");
        location.setLatitude(getMap().getCameraPosition().target.latitude);
        location.setLongitude(getMap().getCameraPosition().target.longitude);

        if (context == null) {
            return;
        }

        AppSettings.setLocation(context, location);
        AppSettings.setZoom(context ,getMap().getCameraPosition().zoom);
    }

    public float getLastMapZoom() {
        return AppSettings.getZoom(context);
    }

    public void setLastMapZoom(float zoom) {
        AppSettings.setZoom(context,zoom );
    }

    public void updateMarkersAsync(ArrayList<Vehicle> vehicles) {
        // Cancels a running pass so two passes do not post interleaved updates. The new pass runs
        // on the thread pool executor.
        if (mUpdateMarkersTask != null && mUpdateMarkersTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUpdateMarkersTask.cancel(true);
            mUpdateMarkersTask = null;
        }
        mUpdateMarkersTask = new UpdateMarkersTask();
        mUpdateMarkersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vehicles);
    }

    private void createUserPositionUpdater() {

        // onStart installs a new updater in the presenter each time, and onStop stops it.
        GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserPositionUpdater(new CurrentUserPositionUpdater(context) {
            @Override
            protected void onLocationUpdated() {
                updateCurrentUserVehicle();
            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        });
    }

    public void showGeozoneOnMap(Geozone geozoneForShow) {
        // Only records the request. onMapReady then frames the presenter's selected geozone.
        UIConstantsVariables.KEY_SHOW_GEOZONE = true;
        this.geozoneForShow = geozoneForShow;
    }

    public void drawMarkerArriveToPointVehicle() {
        // Replaces the point-arrival marker with one at the order point, titled with the order
        // date, and opens its window, which getInfoContents fills. Vehicles are reloaded so the
        // next pass can mark arrival times.
        if (UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER != null) {
            UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER.remove();
            UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = null;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getOrderDate().toString());
        markerOptions.position(new LatLng(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getArriveToPointsVehicles().getPointLatLng().getLat()
                , GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getArriveToPointsVehicles().getPointLatLng().getLng()));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));

        Marker marker = getMap().addMarker(markerOptions);
        marker.setTag("marker_point_destination");
        UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = marker;
        UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER.showInfoWindow();
        iCreateLoaders.loaderStart_GetVehiclesFromDb();
    }

    public void drawMarkerArriveToPointGeozone() {
        // Replaces the geozone arrival marker, moves the camera so the diagram fits above it, and
        // makes it the chosen marker. Each show call makes the map ask getInfoContents again,
        // which rebuilds and places the diagram.
        if (UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER != null) {
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.remove();
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER = null;
        }
        // The block above leaves this field null, so a new marker is created on every call.
        if (UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getOrderDate().toString());
            markerOptions.position(new LatLng(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles().getPointLatLng().getLat()
                    , GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles().getPointLatLng().getLng()));
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));

            Marker marker = getMap().addMarker(markerOptions);
            marker.setTag("ArriveToPointGeozone");
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER = marker;
            UIConstantsVariables.KEY_GEOZONE_ARRIVE_VEHICLES = true;

            adjustMarkerPositionToShowInfoWindowCorrectly(UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER);

            KEY_MARKER_CHOOSED_TAG_GEOZONE = true;
            markerChooseTagGeozone = marker;
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.showInfoWindow();
        }
        KEY_MARKER_CHOOSED_TAG_GEOZONE = true;
        markerChooseTagGeozone.showInfoWindow();
        markerChooseTagGeozone.hideInfoWindow();


        hideInfoWindowTagGeozone();
        markerChooseTagGeozone.showInfoWindow();
        iCreateLoaders.loaderStart_GetVehiclesFromDb();
    }

    private void adjustMarkerPositionToShowInfoWindowCorrectly(Marker selectedMarker) {
        // Moves the camera, at the saved zoom, to a point chosen so the marker lands below the
        // room the info view needs.
        LatLng ld= new LatLng(selectedMarker.getPosition().latitude
                , selectedMarker.getPosition().longitude);

        ld = getMapPositionForSelectedVehicle(ld);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ld, getLastMapZoom());
        gMap.moveCamera(cameraUpdate);
    }

    private void hideInfoWindow() {
        // Also clears the refresh button reference held by the toolbar settings.
        viewSelectedVehicleInfoWindow.setVisibility(View.GONE);

        if ( ToolbarButtonSettings.getInstance().getButtonRefreshInformationWindow() != null ) {
            ToolbarButtonSettings.getInstance().setButtonRefreshInformationWindow(null);
        }
    }

    private void hideInfoWindowTagGeozone() {
        viewTagGeozoneInfoWindow.setVisibility(View.GONE);

        if (markerChooseTagGeozone != null ) {
            if (markerChooseTagGeozone.isInfoWindowShown()) {
                markerChooseTagGeozone.hideInfoWindow();
            }

        }
    }

    public void hideInformatinWindowForAllMarkersVehicles() {
        // Closes the map window of every vehicle marker, then both overlays.
        Iterator iterator = mMarkers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Marker> pair = (Map.Entry<Integer, Marker>) iterator.next();
            Marker marker = pair.getValue();
            marker.hideInfoWindow();
        }

        hideInfoWindow();
        hideInfoWindowTagGeozone();
    }

    private void hideMapMenuFragment() {
        viewMapMenuFragment.setVisibility(View.GONE);
        menuFragmentMapOpen = false;
    }

    private void  btnRefresButtonFromInfoWindow() {
        // Asks for a fresh position of the selected vehicle only if it can ask, and asking is
        // currently allowed. The refresh circle is updated at the same time.
        if (keyIdVehicle <= 0) {
            return;
        }

        if (GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId() <= 0) {
            return;
        }

        Vehicle vehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId())   ;
        if (vehicle.canAskPosition()) {
            if (vehicle.isAllowAskPosition()) {
                iCommandVehicleMLP.getRefreshPosition(vehicle);
                iCommandVehicleMLP.updateRefreshCircle(vehicle);
            }
        }
    }

    private void btnInfoButton() {
        // Stores the selection in the host and opens the vehicle details fragment.
        if (keyIdVehicle <= 0) {
            return;
        }
        iVehicleWorkActivity.setSelectedVehicleId(keyIdVehicle);

        appFragmentChange.callOpenVehicleDetailsFragment(getStandardBundleFromMap());
    }

    private Bundle getStandardBundleFromMap() {
        // Bundle with the vehicle id and the caller type. The info and command buttons pass it on.
        Bundle bundle = new Bundle();
        bundle.putInt("vehicle_id", keyIdVehicle);
        bundle.putInt("bundle_type_fragment_from",UIConstantsVariables.FRAGMENT_TYPE_FROM_CALL_VEHICLE_FRAGMENT_MAP);
        return bundle;
    }

    private void btnHistoryButton() {
        // Opens the movement history for the selected vehicle, marking the map as the caller.
        if (keyIdVehicle <= 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("vehicle_id",keyIdVehicle);

        bundle.putInt(UIConstantsVariables.WHICH_FRAGMENT_CALL_HISTORY, UIConstantsVariables.ID_CALL_FROM_MAP_FRAGMENT_TO_HISTORY);
        appFragmentChange.callOpenHistoryMovingVehicleFragmentV02(bundle);
    }

    private void btnCommandButton(){
        // Opens the command fragment for the selected vehicle.
        if (keyIdVehicle <= 0) {
            return;
        }
        appFragmentChange.callOpenCommandVehicleFragment(getStandardBundleFromMap());
    }

    private void btnPhoneButton()
    {
        if (keyIdVehicle <= 0) {
            return;
        }
        // ACTION_DIAL only opens the dialler with the number filled in.
        Intent iPhoneIntent = new Intent(Intent.ACTION_DIAL);

        Vehicle vehicle = Vehicle.get(getActivity().getContentResolver(), keyIdVehicle);
        if (vehicle.phone == null ) {
            return;
        }
        if (vehicle.phone.equals("") ){
            return;
        }
        // A number starting with 7 gets a plus prefix, e.g. 7001 becomes tel:+7001. Null or empty
        // numbers return before the dialler opens.
        if (vehicle.phone.startsWith("7")  ) {
            iPhoneIntent.setData(Uri.parse("tel:+" + vehicle.phone));
        }else {
            iPhoneIntent.setData(Uri.parse("tel:" + vehicle.phone));
        }
        startActivity(iPhoneIntent);
    }

    public void showNearestVehivleToPointArrived(Vehicle vehicle) {
        // Animates the camera to frame the vehicle and the geozone arrival marker, with dp ×
        // VALUE_BORDER_MARGIN_MAP pixels of padding. Corners are rearranged so the first
        // LatLngBounds argument is the south-west corner. Equal coordinates are spread by one
        // degree so the box has size.
        LatLng fromVehicle = new LatLng(vehicle.getPosition().latitude, vehicle.getPosition().longitude);
        LatLng destinationPoint = new LatLng(UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.getPosition().latitude, UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.getPosition().longitude);

        LatLngBounds cameraFrame = null;
        CameraUpdate cameraUpdate = null;

        // Corners are rearranged so that the bounds frame both the vehicle and the destination point
        if ( fromVehicle.longitude < destinationPoint.longitude ) {
            // Vehicle west and north of the point: the latitudes are swapped. E.g. vehicle (56,
            // 37) and point (55, 38) give corners (55, 37) and (56, 38).
            if ( fromVehicle.latitude > destinationPoint.latitude ) {
                LatLng newFromVehicle =  new LatLng(destinationPoint.latitude, fromVehicle.longitude);
                destinationPoint =  new LatLng(fromVehicle.latitude, destinationPoint.longitude) ;
                fromVehicle = newFromVehicle;
            } else if ( fromVehicle.latitude == destinationPoint.latitude ) {
                fromVehicle = new LatLng(fromVehicle.latitude - 1, fromVehicle.longitude);
                destinationPoint = new LatLng(destinationPoint.latitude + 1, destinationPoint.longitude);
            }

            cameraFrame = new LatLngBounds(fromVehicle, destinationPoint);
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    cameraFrame,  dp*UIConstantsVariables.VALUE_BORDER_MARGIN_MAP);

        } else if (fromVehicle.longitude == destinationPoint.longitude) {
            LatLng northEast = null;
            LatLng southWest = null;

            if ( fromVehicle.latitude > destinationPoint.latitude ) {
                northEast = new LatLng(fromVehicle.latitude - ( Math.abs(fromVehicle.latitude - destinationPoint.latitude) * 2 ), fromVehicle.longitude -1 );
                southWest = new LatLng(destinationPoint.latitude, destinationPoint.longitude + 1) ;
            } else if ( fromVehicle.latitude == destinationPoint.latitude ) {
                northEast = new LatLng(fromVehicle.latitude - 1, fromVehicle.longitude -1);
                southWest = new LatLng(destinationPoint.latitude + 1, destinationPoint.longitude + 1);
            } else {
                northEast = new LatLng(fromVehicle.latitude, fromVehicle.longitude - 1);
                southWest = new LatLng(destinationPoint.latitude, destinationPoint.longitude + 1) ;
            }
            cameraFrame = new LatLngBounds(northEast, southWest);
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    cameraFrame,  dp*UIConstantsVariables.VALUE_BORDER_MARGIN_MAP);
        } else {
            LatLng northEast = null;
            LatLng southWest = null;
            // Vehicle east of the point: the value passed first is the south-west corner. E.g.
            // vehicle (56, 38) and point (55, 37) give bounds from (55, 37) to (56, 38).
            if ( fromVehicle.latitude > destinationPoint.latitude ) {
                southWest = new LatLng(fromVehicle.latitude, fromVehicle.longitude);
                northEast = new LatLng(destinationPoint.latitude, destinationPoint.longitude) ;
            } else if ( fromVehicle.latitude == destinationPoint.latitude ) {
                southWest = new LatLng(fromVehicle.latitude + 1, fromVehicle.longitude);
                northEast = new LatLng(destinationPoint.latitude - 1, destinationPoint.longitude);
            } else {
                southWest = new LatLng(destinationPoint.latitude, fromVehicle.longitude);
                northEast = new LatLng(fromVehicle.latitude, destinationPoint.longitude) ;
            }

            cameraFrame = new LatLngBounds(northEast, southWest);
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    cameraFrame,  dp*UIConstantsVariables.VALUE_BORDER_MARGIN_MAP);
        }

        getMap().animateCamera(cameraUpdate);
    }

    public void handlePressFirstSector () {
        // Frames the first vehicle in the arrival list whose estimate is over 30 minutes, e.g.
        // 2000 s. Only the first match in list order is shown.
        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() == null)
            return;

        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles() == null )
            return;


        ArriveToPointsVehicles arriveToPointsVehicles = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles();
        if (arriveToPointsVehicles != null) {
            if (arriveToPointsVehicles.getArrivalTimes() != null) {
                for (int i = 0; i < arriveToPointsVehicles.getArrivalTimes().size(); i++) {
                    if (arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds() > 30 * 60) {
                        int id = arriveToPointsVehicles.getArrivalTimes().get(i).getObjectId();
                        if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
                            showNearestVehivleToPointArrived(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(id));
                        }
                        break;
                    }
                }
            }
        }

    }

    public void handlePressSecondSector () {
        // Frames the first vehicle with an estimate over 20 and up to 30 minutes, i.e. above 1200
        // s and at most 1800 s; e.g. 1500 s matches.
        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() == null)
            return;

        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles() == null )
            return;


        ArriveToPointsVehicles arriveToPointsVehicles = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles();
        if (arriveToPointsVehicles != null) {
            if (arriveToPointsVehicles.getArrivalTimes() != null) {
                for (int i = 0; i < arriveToPointsVehicles.getArrivalTimes().size(); i++) {
                    if (arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds() > 20 * 60 && arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds() <= 30*60   ) {
                        int id = arriveToPointsVehicles.getArrivalTimes().get(i).getObjectId();
                        if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
                            showNearestVehivleToPointArrived(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(id));
                        }
                        break;
                    }
                }
            }
        }
    }

    public void handlePressThirdSector () {
        // Frames the first vehicle with an estimate over 10 and up to 20 minutes, i.e. above 600 s
        // and at most 1200 s.
        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() == null)
            return;

        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles() == null )
            return;


        ArriveToPointsVehicles arriveToPointsVehicles = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles();
        if (arriveToPointsVehicles != null) {
            if (arriveToPointsVehicles.getArrivalTimes() != null) {
                for (int i = 0; i < arriveToPointsVehicles.getArrivalTimes().size(); i++) {
                    if (arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds() > 10 * 60 && arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds() <= 20*60    ) {
                        int id = arriveToPointsVehicles.getArrivalTimes().get(i).getObjectId();
                        if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
                            showNearestVehivleToPointArrived(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(id));
                        }
                        break;
                    }
                }
            }
        }
    }

    //обработка нажатия на окно InfoWindow, это 4 сектор
    public void handlePressFourthSector() {
        // Frames the first vehicle estimated within 10 minutes, e.g. 540 s. Entries are read in
        // list order.
        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() == null) {
            return;
        }
        if(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles()==null){
            return;
        }

        ArriveToPointsVehicles arriveToPointsVehicles
                = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone()
                .getArriveToPointsVehicles();
        if (arriveToPointsVehicles != null && arriveToPointsVehicles.getArrivalTimes() != null) {
            for (int i = 0; i < arriveToPointsVehicles.getArrivalTimes().size(); i++) {
                if (arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds() <= 10 * 60) {
                    //нашли первое ТС со временем прибытия в зону до 10мин
                    int objectId = arriveToPointsVehicles.getArrivalTimes().get(i).getObjectId();
                    if(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles()!=null){
                        Vehicle vehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(objectId);
                        showNearestVehivleToPointArrived(vehicle);
                    }
                    return;
                }
            }
        }
    }

    private void helpScreenMethod(float x_width_infowindow, float y_height_infowindow) {
        //секция 1
        Log.d("GEOZONEPOINT", "======Sector 1========");
        Log.d("GEOZONEPOINT", "50/100*x_width_infowindow=" + (0.5F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "75/100*y_height_infowindow=" + (0.75F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "90/100*x_width_infowindow=" + (0.9F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "98/100*y_height_infowindow=" + (0.98F * x_width_infowindow));

        //секция 2
        Log.d("GEOZONEPOINT", "======Sector 2========");
        Log.d("GEOZONEPOINT", "60/100*x_width_infowindow=" + (0.6F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "56/100*y_height_infowindow=" + (0.56F * y_height_infowindow));
        Log.d("GEOZONEPOINT", "90/100*x_width_infowindow=" + (0.9F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "69/100*y_height_infowindow=" + (0.69F * y_height_infowindow));

        //секция 3
        Log.d("GEOZONEPOINT", "======Sector 3========");
        Log.d("GEOZONEPOINT", "38/100*x_width_infowindow=" + (0.38F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "33/100*y_height_infowindow=" + (0.33F * y_height_infowindow));
        Log.d("GEOZONEPOINT", "60/100*x_width_infowindow=" + (0.6F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "56/100*y_height_infowindow=" + (0.56F * y_height_infowindow));

        //секция 4
        Log.d("GEOZONEPOINT", "======Sector 4========");
        Log.d("GEOZONEPOINT", "10/100*x_width_infowindow=" + (0.1F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "56/100*y_height_infowindow=" + (0.56F * y_height_infowindow));
        Log.d("GEOZONEPOINT", "60/100*x_width_infowindow=" + (0.38F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "56/100*y_height_infowindow=" + (0.69F * y_height_infowindow));

        //секция 5
        Log.d("GEOZONEPOINT", "======Sector 5========");
        Log.d("GEOZONEPOINT", "10/100*x_width_infowindow=" + (0.1F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "75/100*y_height_infowindow=" + (0.75F * y_height_infowindow));
        Log.d("GEOZONEPOINT", "50/100*x_width_infowindow=" + (0.5F * x_width_infowindow));
        Log.d("GEOZONEPOINT", "98/100*y_height_infowindow=" + (0.98F * y_height_infowindow));
    }

    private void drawArrivalDiagramView(Marker marker) {
        // Places the arrival diagram centred over the marker and 25 dp above it. E.g. marker x 540
        // with a 400 px wide view gives x 340. Marker y 900, view height 300 and density 3 give y
        // 900 − 300 − 75 = 525.
        infoWindowHeight = viewTagGeozoneInfoWindow.getHeight();
        infoWindowWidth = viewTagGeozoneInfoWindow.getWidth();

        //экранные координаты маркера
        LatLng markerLatLong = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        Point screenPosition = getMap().getProjection().toScreenLocation(markerLatLong);
        chooseMarkerEndX = screenPosition.x;
        chooseMarkerEndY = screenPosition.y;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // width − (width − x) reduces to x, so the result is the marker's x minus half the view
        // width.
        infoWindowEndTagGeozoneX = width - ((width - chooseMarkerEndX) * 1) - (infoWindowWidth / 2);

        // A zero becomes −1, so the != 0 checks below always pass.
        if (infoWindowEndTagGeozoneX == 0) {
            infoWindowEndTagGeozoneX = -1;
        }

        float scale = context.getResources().getDisplayMetrics().density;

        infoWindowEndTagGeozoneY = height - ((height - chooseMarkerEndY) * 1) - (infoWindowHeight) - ((int) (25 * scale));

        if (infoWindowEndTagGeozoneY == 0) {
            infoWindowEndTagGeozoneY = -1;
        }

        if (infoWindowEndTagGeozoneX != 0) {
            viewTagGeozoneInfoWindow.setX(infoWindowEndTagGeozoneX);
        }
        if (infoWindowEndTagGeozoneY != 0) {
            viewTagGeozoneInfoWindow.setY(infoWindowEndTagGeozoneY);
        }

        viewTagGeozoneInfoWindow.setVisibility(View.VISIBLE);
        // The map's own window is hidden so only the overlay shows.
        markerChooseTagGeozone.hideInfoWindow();
    }

    //создание View для маркера тег зоны
    public void setCustomInfoWindowMarkerTagGeozone(Marker marker, Context context) {
        // Builds the diagram from the presenter's geozone order inside viewFragmentMap and places
        // it over the marker. The close button and tap handling are wired only when the order has
        // arrival data.
        if (viewFragmentMap != null) {


            infoWindowMarkerTagGeozone =
                    UI_Util_Map.customInfoViewGeozoneVehiclesClosedCustomView(context,
                            GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone(),
                            GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles(),
                            viewFragmentMap);
            infoWindowMarkerTagGeozone.setDrawingCacheEnabled(true);

            //отрисовка маркера по ordet_point_vehicle_close_geozone и измерения его
            infoWindowMarkerTagGeozone.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            drawArrivalDiagramView(marker);


            //после настройки чертежа и обработок зон до остановки можно сделать измерения ширины и высоты
            infoWindowMarkerTagGeozone.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            infoWindowHeight = infoWindowMarkerTagGeozone.getMeasuredHeight();
            infoWindowWidth = infoWindowMarkerTagGeozone.getMeasuredWidth();

            //готовим обработку исходя из 5_и тапов до остановки по бгуппам в зависммости от ТС
            if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() != null) {
                if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone()
                        .getArriveToPointsVehicles() != null) {
                    ivBtnCloseInfowindow = (ImageView) infoWindowMarkerTagGeozone.findViewById(R.id.iv_btn_close_infowindow);
                    ivBtnCloseInfowindow.setOnClickListener(this);
                    // A plain click frames the first vehicle in the arrival list. If the order has
                    // been cleared, the diagram is hidden and the marker removed.
                    infoWindowMarkerTagGeozone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() != null) {
                                ArriveToPointsVehicles arriveToPointsVehicles
                                        = GeneralPresenter.getInstanceGeneralPresenter().
                                        getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles();
                                if (arriveToPointsVehicles != null && arriveToPointsVehicles.getArrivalTimes() != null) {
                                    if (arriveToPointsVehicles != null && arriveToPointsVehicles.getArrivalTimes() != null && arriveToPointsVehicles.getArrivalTimes().size() > 0) {
                                        int objectId = arriveToPointsVehicles.getArrivalTimes().get(0).getObjectId();

                                        Vehicle vehicle = GeneralPresenter.getInstanceGeneralPresenter()
                                                .getMapVehicles().get(objectId);

                                        showNearestVehivleToPointArrived(vehicle);
                                    }
                                }
                            } else {
                                //убрать ордер поинт
                                viewTagGeozoneInfoWindow.setVisibility(View.GONE);
                                marker.remove();
                            }


                        }
                    });

                    //обработчик нажатий по секторам Infowindow
                    infoWindowMarkerTagGeozone.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Sector boxes are fractions of the view size read at touch time. E.g.
                            // in a 400 × 300 view, a tap at (300, 250) lies in the first box, x
                            // 200–360 and y 225–294, and in no other. Returning false leaves the
                            // touch to the click listener too.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                float x_position = event.getX(); // getting finger x position
                                float y_position = event.getY(); // getting finger y position

                                infoWindowHeight = infoWindowMarkerTagGeozone.getHeight();
                                infoWindowWidth = infoWindowMarkerTagGeozone.getWidth();

                                //Обработка первого сектора
                                if (x_position > 0.5F * infoWindowWidth && y_position > 0.75F * infoWindowHeight
                                        && x_position < 0.9F * infoWindowWidth && y_position < 0.98F * infoWindowHeight) {
                                    handlePressFirstSector();
                                }

                                //Обработка второго сектора
                                if (x_position > 0.6F * infoWindowWidth && y_position > 0.56F * infoWindowHeight
                                        && x_position < 0.9F * infoWindowWidth && y_position < 0.69F * infoWindowHeight) {
                                    handlePressSecondSector();
                                }

                                //Обработка третьего сектора
                                if (x_position > 0.38F * infoWindowWidth && y_position > 0.33F * infoWindowHeight
                                        && x_position < 0.6F * infoWindowWidth && y_position < 0.56F * infoWindowHeight) {
                                    handlePressThirdSector();
                                }

                                //Обработка четвертого сектора
                                if (x_position > 0.1F * infoWindowWidth && y_position > 0.56F * infoWindowHeight
                                        && x_position < 0.38F * infoWindowWidth && y_position < 0.69F * infoWindowHeight) {
                                    handlePressFourthSector();
                                }

                                //Обработка пятого сектора
                                if (x_position > 0.1F * infoWindowWidth && y_position > 0.75F * infoWindowHeight
                                        && x_position < 0.5F * infoWindowWidth && y_position < 0.98F * infoWindowHeight) {
                                    handlePressFifthSector();
                                }
                            }

                            return false;
                        }
                    });
                }

            }

            // Moving the camera fires the camera callbacks, which hide the diagram and then place
            // it again.
            adjustMarkerPositionToShowInfoWindowCorrectly(markerChooseTagGeozone);

        }
    }

    /**
     * Method that is necessary to view (Marker Vehicle selected by user)
     * @param marker
     */
    private void placeSelectedVehicleInfoView(Marker marker){
        // Places the vehicle info view centred over the marker and 70 dp above it, by the same
        // arithmetic as drawArrivalDiagramView. Before layout its size is 0, so it is pushed off
        // screen to (−width, −height) while still set visible. The next call after layout places
        // it.
        if(marker==null){
            viewSelectedVehicleInfoWindow.setVisibility(View.GONE);
            return;
        }
        infoWindowHeight = viewSelectedVehicleInfoWindow.getHeight();
        infoWindowWidth = viewSelectedVehicleInfoWindow.getWidth();

        //экранные координаты маркера
        LatLng markerLatLong = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        Point screenPosition = getMap().getProjection().toScreenLocation(markerLatLong);
        chooseMarkerEndX = screenPosition.x;
        chooseMarkerEndY = screenPosition.y;


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        infoWindowEndX = width - ((width - chooseMarkerEndX) * 1) - (infoWindowWidth / 2);

        if (infoWindowEndX == 0) {
            infoWindowEndX = -1;
        }

        float scale = context.getResources().getDisplayMetrics().density;

        infoWindowEndY = height - ((height - chooseMarkerEndY) * 1) - (infoWindowHeight) - ((int) (70 * scale));
        if (infoWindowEndY == 0) {
            infoWindowEndY = -1;
        }

        if (infoWindowEndX != 0) {
            viewSelectedVehicleInfoWindow.setX(infoWindowEndX);
        }
        if (infoWindowEndY != 0) {
            viewSelectedVehicleInfoWindow.setY(infoWindowEndY);
        }

        if(infoWindowHeight==0 || infoWindowWidth==0){
            viewSelectedVehicleInfoWindow.setX(-width);
            viewSelectedVehicleInfoWindow.setY(-height);
        }
        viewSelectedVehicleInfoWindow.setVisibility(View.VISIBLE);

    }

    /**
     * Метод для создания и размещения View SelectedVehicleVehicle
     * @param marker - выбранный маркер
     * @param context - контекс
     * @param moveMarkerToCenter - надо ли маркер центрировать на экране телефона
     */
    private void createAndPlaceSelectedVehicleInfoView(Marker marker, Context context,boolean moveMarkerToCenter) {
        // Only starts the address loader for keyIdVehicle's position and stores the marker and
        // centring flag for handleFinishLoadingGetAddressFromServer. Nothing happens unless
        // keyIdVehicle is above 0, so callers set it first through setSelectedVehicleIdAndTitle.
        if (viewFragmentMap != null) {
            if(keyIdVehicle>0){
                //запускаем loader
                Vehicle vehicle=GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(keyIdVehicle);
                // The coordinates go into the loader bundle as decimal strings.
                String mLatitude=""+vehicle.getPosition().latitude;
                String mLongitude=""+vehicle.getPosition().longitude;
                Bundle args_get_address_from_server = new Bundle();
                args_get_address_from_server.putString("loader_get_address_from_server_lat",mLatitude);
                args_get_address_from_server.putString("loader_get_address_from_server_lng", mLongitude);
                args_get_address_from_server.putString("loader_get_address_from_server_type_map", null);
                try {
                    this.moveMarkerToCenter=moveMarkerToCenter;
                    this.selectedMarker=marker;
                    this.iCreateLoaders.loaderStart_downloadAddressVehicleFromServer(args_get_address_from_server);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Completes the selection started in createAndPlaceSelectedVehicleInfoView: it stores the
     * address, builds the info view, then positions it. It relies on keyIdVehicle and
     * selectedMarker still matching that request; with no vehicle selected (the presenter cleared at
     * sign-out) there is nothing to complete.
     */
    public void handleFinishLoadingGetAddressFromServer(String commandString){
        //вот что мы получили чем надо заполенить Vehicle.address
        Vehicle vehicle=GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(keyIdVehicle);
        if (vehicle == null) return;
        vehicle.setAddress(commandString);

        // The info view is rebuilt from the marker's Vehicle tag and replaces the field, so the
        // placement below sizes the new view.
        viewSelectedVehicleInfoWindow =
                (LinearLayout) UI_Util_Map.getViewInfoWindowInFragmentV2((Vehicle) selectedMarker.getTag(),
                        viewFragmentMap, context, this, iCommandVehicleMLP);
        if(moveMarkerToCenter){
            adjustMarkerPositionToShowInfoWindowCorrectly(selectedMarker);
        }
         //отрисовываем на Infowindow с учетом координат маркера
        placeSelectedVehicleInfoView(selectedMarker);
    }

    private void createAndPlaceSelectedVehicleInfoViewOLD(Marker marker, Context context,boolean moveMarkerToCenter) {
        // Builds and places the info view at once, without waiting for an address.
        if (viewFragmentMap != null) {
            if(keyIdVehicle>0){

                viewSelectedVehicleInfoWindow =
                        (LinearLayout) UI_Util_Map.getViewInfoWindowInFragmentV2((Vehicle) marker.getTag(),
                                viewFragmentMap, context, this, iCommandVehicleMLP);

                if(moveMarkerToCenter){
                    adjustMarkerPositionToShowInfoWindowCorrectly(marker);
                }

                placeSelectedVehicleInfoView(marker);
            }
        }
    }

    private void addMarkerVehicleClose(LatLng ordePoint){
        // Removes the geozone arrival marker so only the point search shows, then asks the host to
        // find vehicles near the point.
        if(UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER!=null){
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.remove();
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER=null;
        }
        //запускаем loader
        iCreateLoaders.loaderStart_downloadFromServerCloseVehicle(ordePoint);
    }

    public void editGeozone(Geozone geozone) {
        // Enters edit mode. The zone is taken out of geoList and the rest are redrawn, map buttons
        // and vehicle markers are hidden, the camera frames the zone, and editable shapes are
        // drawn. saveEditGeozone puts the zone back.
        geoList.remove(geozone); //удаляем зона
        updateVehicleGeozones(geoList);
        UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE=true;

        ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMapAddEditGeozone();

        llGeozoneInfo.setVisibility(View.VISIBLE);
        buttonDisableMap();
        showOffMarkers(mMarkers); //убрать все маркеры
        tvAddGeozoneName.setText(geozone.getName());
        tvAddGeozoneDescription.setText(geozone.getDescription());
        LatLngBounds latLngBoundsGeozone = LatLngBounds.builder()
                .include(geozone.getLatLngLeft())
                .include(geozone.getLatLngRight())
                .include(geozone.getLatLngUp())
                .include(geozone.getLatLngDown())
                .build();
        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsGeozone, dp * UIConstantsVariables.VALUE_BORDER_MARGIN_MAP)); //камера туда где зона
        if (geozone.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
            llCircleGeozone.setVisibility(View.GONE);
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE = true;
            UIConstantsVariables.editGeozne = geozone.readyGeozonePolygoneToEdit(context, getMap());
            UIConstantsVariables.editGeozne.setType(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON);
        } else if (geozone.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
            llCircleGeozone.setVisibility(View.VISIBLE);
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE = true;
            UIConstantsVariables.editGeozne = geozone.readyGeozoneCircleToEdit(context, getMap());
            // The label and slider start at the zone's current radius.
            showValueRaduisText(geozone.getPoints().get(0).getRadius());
            UIConstantsVariables.editGeozne.setType(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE);
            // The step is one hundredth of the max radius.
            step_circle_radius = setValueSeekBar();
        }

        // A top padding of a quarter of the screen height, index 0 of getScreenSize, shifts the
        // visible centre down before the camera centres on the zone's middle. The toolbar buttons
        // set the padding back to 0.
        int height = UiUtil.getScreenSize().get(0) / 4;
        int width = 0;
        int bottom = 0;
        int top = 0;
        getMap().setPadding(width, height, top, bottom);
        getMap().moveCamera(CameraUpdateFactory.newLatLng(geozone.getMiddleGeozoneOnMap()));

        handleAddEditGeozoneModeButtons();
    }

    public void showValueRaduisText(int radius) {
        // Updates the label, then moves the slider to the radius as a percentage of the max, e.g.
        // 700 m of 2000 m gives progress 35. setProgress runs the slider listener, which redraws
        // the circle at step × progress.
        String value = getResources().getString(R.string.textRaduisAndValue) + " " + radius + " " + getResources().getString(R.string.value_metr);
        tvRaduis.setText(value);


        float maxRaudisGeozone_DISPLAY;
        if (UIConstantsVariables.maxRadiusGeozone == 0) {
            maxRaudisGeozone_DISPLAY = (int) getMaxRadius();
        } else {
            maxRaudisGeozone_DISPLAY = UIConstantsVariables.maxRadiusGeozone; //максимальная дистанция задана в конфигах
        }
        setViewSeekBar((int) ((float) radius / (maxRaudisGeozone_DISPLAY / 100.0f)));
    }

    private double getMaxRadius() {
        // Measures the ground distance across the screen at half height and returns a quarter of
        // it, e.g. 4000 m wide gives 1000 m.
        ArrayList<Integer> map_size = UiUtil.getScreenSize();
        int map_height = map_size.get(0);
        int map_width = map_size.get(1);

        Projection projection = getMap().getProjection();
        LatLng bottomLeft = projection.fromScreenLocation(new Point(0, map_height / 2));
        LatLng bottomRight = projection.fromScreenLocation(new Point(map_width, map_height / 2));


        Location locationLeft = new Location("1");
        locationLeft.setLongitude(bottomLeft.longitude);
        locationLeft.setLatitude(bottomLeft.latitude);

        Location locationRight = new Location("2");
        locationRight.setLongitude(bottomRight.longitude);
        locationRight.setLatitude(bottomRight.latitude);


        Double diagonal = Double.valueOf(locationLeft.distanceTo(locationRight) / 2);
        double diagonal_geozone = diagonal / 2;


        return diagonal_geozone;
    }

    private double countRaduisCircleGeozone() {
        // Starting radius of a new circle: half the max, e.g. 500 m for a 1000 m max.
        double radius = 0;
        if (UIConstantsVariables.maxRadiusGeozone == 0) {
            radius = getMaxRadius() / 2;
        } else {
            radius = UIConstantsVariables.maxRadiusGeozone / 2;
        }
        return radius;
    }

    public void showGeozoneCenterFromCameraPositionEdit() {
        // Moves the edited circle's centre to the point half across and three fifths down the
        // screen, then redraws it.
        ArrayList<Integer> map_size = UiUtil.getScreenSize();
        int map_height = map_size.get(0);
        int map_width = map_size.get(1);

        Projection projection = getMap().getProjection();
        LatLng latLngCenter = projection.fromScreenLocation(new Point(map_width / 2, map_height * 3 / 5));
        UIConstantsVariables.editGeozne.getPoints().get(0).setLat(String.valueOf(latLngCenter.latitude));
        UIConstantsVariables.editGeozne.getPoints().get(0).setLng(String.valueOf(latLngCenter.longitude));

        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());

    }

    private void deleteGeozone(final Geozone geozone, Object objType) {
        // Removes the tapped shape, asks the host to delete the zone on the server, and redraws
        // geoList without it.
        if (objType instanceof Polygon) {
            Polygon polygon = (Polygon) objType;
            polygon.remove();
        } else if (objType instanceof Circle) {
            Circle circle = (Circle) objType;
            circle.remove();
        }
        iCreateLoaders.loaderStart_deleteGeozoneFromServer(geozone);
        geoList.remove(geozone);
        updateVehicleGeozones(geoList);
    }

    private void deleteGeozoneDialog(final Context context, final Geozone geozone, final Object objType) {
        AlertDialog.Builder builder;
        // The Material alert theme is used from API 21; deletion runs only on the positive button.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(context.getResources().getString(R.string.dialog_alert_title_delete_geozone))
                .setMessage(context.getResources().getString(R.string.dialog_alert_text_message_geozone))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGeozone(geozone, objType);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Скрыть маркеры с мапы
     */

    public void showOffMarkers(final Map<Integer, Marker> mapMarkers) {
        // Only markers whose ids are also in the presenter's vehicle map are hidden.
        if (!mapMarkers.isEmpty() && mapMarkers.size() > 0) {
            for (Map.Entry<Integer, Vehicle> entry : GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().entrySet()) {
                if (mapMarkers.containsKey(entry.getKey())) {
                    mapMarkers.get(entry.getKey()).setVisible(false);
                }
            }
        }
    }

    /**
     * Отобразить маркеры на мапе
     */
    public void showOnMarkers(final Map<Integer, Marker> mapMarkers) {
        // Only markers whose ids are also in the presenter's vehicle map are shown.
        if (!mapMarkers.isEmpty() && mapMarkers.size() > 0) {
            for (Map.Entry<Integer, Vehicle> entry : GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().entrySet()) {
                if (mapMarkers.containsKey(entry.getKey())) {
                    mapMarkers.get(entry.getKey()).setVisible(true);
                }
            }
        }
    }

    /**
     * Редактирование Геозоны
     */

    @Override
    public void onMarkerDragStart(Marker marker) {
        // In polygon edit mode the starting position is recorded. An untagged marker that is
        // dragged is removed.
        if (marker.getTag() != null) {
            if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {
                UIConstantsVariables.startLatLngMarker = marker.getPosition();
            } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
            }
        } else {
            marker.remove();
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // A vertex marker's tag is its index in the geozone's points. Dragging updates that point
        // and draws a temporary polygon.
        if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {
            if (marker.getTag() != null) {
                UIConstantsVariables.editGeozne.getPoints().get((int) marker.getTag()).setLat(String.valueOf(marker.getPosition().latitude));
                UIConstantsVariables.editGeozne.getPoints().get((int) marker.getTag()).setLng(String.valueOf(marker.getPosition().longitude));
                UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozonePolygoneToEditTemp(context, getMap());
            }
        } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
        }

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Stores the final vertex, removes the old edit polygon and builds the editable one again.
        // An untagged dragged marker is removed.
        if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {
            if (marker.getTag() != null) {
                UIConstantsVariables.endLatLngMarker = marker.getPosition();
                UIConstantsVariables.editGeozne.getPoints().get((int) marker.getTag()).setLat(String.valueOf(marker.getPosition().latitude));
                UIConstantsVariables.editGeozne.getPoints().get((int) marker.getTag()).setLng(String.valueOf(marker.getPosition().longitude));
                if (UIConstantsVariables.polygonGeozoneEdit != null) {
                    UIConstantsVariables.polygonGeozoneEdit.remove();
                }
                UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozonePolygoneToEdit(context, getMap());
            } else {
                marker.remove();
            }
        } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Both branches return true, so the map's default centring and window are skipped. Windows
        // open only where the code calls showInfoWindow.
        hideMapMenuFragment();
        UIConstantsVariables.KEY_SHOW_ADDITIONAL_AREA_SENSOR = false;
        if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE || UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
            if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                hideInfoWindow();
                hideInfoWindowTagGeozone();
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {
                    // In polygon edit mode a tapped vertex becomes draggable.
                    marker.setDraggable(true);
                } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
                }
            } else if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {
                marker.hideInfoWindow();
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                hideInfoWindow();
                hideInfoWindowTagGeozone();
                // Tapping the first pin after more than two closes the ring. The first pin and
                // point are appended again, the polyline is drawn, the editable polygon is built
                // and the polyline is marked complete.
                if (arrayMarkers.size() > 2 && marker.getId().equals(arrayMarkers.get(0).getId())) {
                    if (arrayMarkers.size() > 0 && !UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE && UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD) {
                        arrayMarkers.add(arrayMarkers.get(0));
                        UIConstantsVariables.editGeozne.getPoints().add(UIConstantsVariables.editGeozne.getPoints().get(0));
                        UIConstantsVariables.editGeozne.drawPolyline(context, arrayMarkers, getMap());
                        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozonePolygoneToEdit(context, getMap());
                        UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE = true;
                    }
                }
            }
        } else {
            // Vehicle marker: it is raised to z 101 above the rest at z 1, selected, and redrawn
            // with centring, which starts its info view.
            if (marker.getTag() != null && marker.getTag() instanceof Vehicle) {
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                markerSelectedVehicle = marker;
                /*Долгий перебор, для отображения выбранного объекта поднимаем по индексу него маркер выше остальных*/
                for (Map.Entry<Integer, Marker> entry : mMarkers.entrySet()) {
                    if (entry.getKey() == ((Vehicle) marker.getTag()).id) {
                        entry.getValue().setZIndex(101);
                    } else {
                        entry.getValue().setZIndex(1);
                    }
                }
                Vehicle vehicle = (Vehicle) marker.getTag();
                setSelectedVehicleIdAndTitle(vehicle.id);
                updateVehicleMarkerOnMap(vehicle, true);
            } else if (marker.getTag() != null && marker.getTag().toString().equals("marker_point_destination")) {
                hideInformatinWindowForAllMarkersVehicles();
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                if (marker != null) {
                    if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose() != null) {
                        marker.showInfoWindow();
                    } else {
                        marker.remove();
                    }
                }
            } else if (marker.getTag() != null && marker.getTag().toString().equals("ArriveToPointGeozone")) {
                // Geozone arrival marker: the camera moves first, then the show call makes
                // getInfoContents build the diagram overlay.
                adjustMarkerPositionToShowInfoWindowCorrectly(marker);
                KEY_MARKER_CHOOSED_TAG_GEOZONE = true;
                if (markerChooseTagGeozone != null) {
                    markerChooseTagGeozone.hideInfoWindow();
                }
                markerChooseTagGeozone = marker;
                hideInformatinWindowForAllMarkersVehicles();
                marker.showInfoWindow();
                markerChooseTagGeozone.hideInfoWindow();
                return true;
            }
        }
        return true;
    }

    public void buttonEnableMap() {
        // Shows the map controls again; the vehicle list button is included only when
        // TYPE_SCREEN_MOBILE_DEVICES is 0.
        zoomDown.setVisibility(View.VISIBLE);
        zoomDown.setEnabled(true);
        zoomUp.setVisibility(View.VISIBLE);
        zoomUp.setEnabled(true);
        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 0) {
            mObjects.setVisibility(View.VISIBLE);
            mObjects.setEnabled(true);
        }
        myNotification.setVisibility(View.VISIBLE);
        myNotification.setEnabled(true);
        TrackerBtn.setVisibility(View.VISIBLE);
        TrackerBtn.setEnabled(true);
        mMyLocationImageBtn.setVisibility(View.VISIBLE);
        mMyLocationImageBtn.setEnabled(true);
    }

    public void buttonDisableMap() {
        zoomDown.setVisibility(View.INVISIBLE);
        zoomDown.setEnabled(false);
        zoomUp.setVisibility(View.INVISIBLE);
        zoomUp.setEnabled(false);
        if (UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES == 0) {
            mObjects.setVisibility(View.INVISIBLE);
            mObjects.setEnabled(false);
        }
        myNotification.setVisibility(View.INVISIBLE);
        myNotification.setEnabled(false);
        TrackerBtn.setVisibility(View.INVISIBLE);
        TrackerBtn.setEnabled(false);
        mMyLocationImageBtn.setVisibility(View.INVISIBLE);
        mMyLocationImageBtn.setEnabled(false);
    }

    public void addPolygoneGeozone() {
        // Prepares the panel and a new editGeozne of polygon type in the current colour. The menu
        // handlers set the add flags right after this returns.
        tvTypeAddGeozone.setText(getResources().getString(R.string.toolBarAddPolygoneGeozone));
        ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMapAddEditGeozone();
        llGeozoneInfo.setVisibility(View.VISIBLE);
        buttonDisableMap();
        showOffMarkers(mMarkers);
        llCircleGeozone.setVisibility(View.GONE);
        UIConstantsVariables.editGeozne = new Geozone();
        UIConstantsVariables.editGeozne.setColor(colorValue);
        UIConstantsVariables.editGeozne.setType(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON);
        handleAddEditGeozoneModeButtons();
    }

    public void addCircleGeozone() {
        // The slider step comes from the max radius in add mode, or from the edited radius in edit
        // mode. The centre follows the camera, and the label starts at step × 50, e.g. 1000 m for
        // a 20 m step.
        tvTypeAddGeozone.setText(getResources().getString(R.string.toolBarAddCircleGeozone));
        ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMapAddEditGeozone();
        llGeozoneInfo.setVisibility(View.VISIBLE);
        buttonDisableMap();
        showOffMarkers(mMarkers);
        llCircleGeozone.setVisibility(View.VISIBLE);
        if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {
            step_circle_radius = setValueSeekBar();
        }
        if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
            step_circle_radius = (UIConstantsVariables.editGeozne.getPoints().get(0).getRadius() / 100);
        }
        showGeozoneCenterFromCameraPosition();
        int valueSeekBar = (int) (step_circle_radius * 50);
        showValueRaduisText(valueSeekBar);
        handleAddEditGeozoneModeButtons();
    }

    private void handleAddEditGeozoneModeButtons() {
        // Wires the toolbar's confirm and cancel buttons for add and edit mode. Both set the map
        // padding from editGeozone back to 0.
        ToolbarButtonSettings.getInstance().getViewBtnCompleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {
                    saveNewGeozone();
                } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                    saveEditGeozone();
                }
                if (mapView != null) {
                    mapView.invalidate();
                    mapView.computeScroll();
                }
                getMap().setPadding(0, 0, 0, 0);
            }
        });
        ToolbarButtonSettings.getInstance().getViewBtnCloseOperationButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAddGeozone();
                ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();
                if (mapView != null) {
                    mapView.invalidate();
                    mapView.computeScroll();
                }
                getMap().setPadding(0, 0, 0, 0);
            }
        });
    }

    private void constantDefault() {
        // Ends add or edit mode: it removes drawing leftovers, resets every mode flag, the colour
        // and the slider step, and shows vehicle markers again. It does nothing while editGeozne
        // is null.
        if (UIConstantsVariables.editGeozne != null) {
            //Очистка тапа геозоны с удаленяем отображения линии полигона в гугл мапе
            if (UIConstantsVariables.editGeozne.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
                if (UIConstantsVariables.editGeozne.polyLineDrawing != null) {
                    UIConstantsVariables.editGeozne.polyLineDrawing.remove();
                }
            }
            //очистка маркеров пощавленных на гугл мапе при добавлении геозоны
            if (arrayMarkers.size() > 0) {
                for (int i = 0; i < arrayMarkers.size(); i++) {
                    arrayMarkers.get(i).remove();
                }
                arrayMarkers.clear();
            }
            //очистка маркеров редактируемой геозоны
            if (UIConstantsVariables.markersGeozonesEdit != null) {
                if (UIConstantsVariables.markersGeozonesEdit.size() > 0) {
                    for (int i = 0; i < UIConstantsVariables.markersGeozonesEdit.size(); i++) {
                        UIConstantsVariables.markersGeozonesEdit.get(i).remove();
                    }
                }
                UIConstantsVariables.markersGeozonesEdit.clear();
            }
            UIConstantsVariables.editGeozne = null;
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE = false;
            UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = false;
            UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD = false;
            UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD = false;
            UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE = false;
            UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = false;
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE = false;
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE = false;
            colorValue = UIConstantsVariables.CIRCLE_BACKGROUND_COLOR_DEFAULT;
            UIConstantsVariables.maxRadiusGeozone = 0.0f;
            if (markerChooseTagGeozone != null) {
                markerChooseTagGeozone.remove();
                markerChooseTagGeozone = null;
                KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
                hideInfoWindowTagGeozone();
            }
            step_circle_radius = 0;
            colorNumber = 0;
            tvAddGeozoneName.setText("");
            tvAddGeozoneDescription.setText("");
            showOnMarkers(mMarkers);
        }
    }

/**
 * Отмена редактирования и рисования геозон.
 */   
public void closeAddGeozone() {
    // Cancels add or edit. In add mode unsaved shapes and the polyline are removed. In edit mode
    // the zones are redrawn and the edit shapes removed. constantDefault then clears the state.
    llGeozoneInfo.setVisibility(View.GONE);
    buttonEnableMap(); 
    llCircleGeozone.setVisibility(View.GONE);
    
    //если было включенно добавление геозон
    if(UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE){

    if (newGeozoneAdd != null)
    newGeozoneAdd.remove();
    if (newCircleAdd != null)
    newCircleAdd.remove();
          
    if(UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD){
    if(UIConstantsVariables.circleGeozoneEdit !=null)
    UIConstantsVariables.circleGeozoneEdit.remove();
    }else{
    if(UIConstantsVariables.polygonGeozoneEdit!=null)
    UIConstantsVariables.polygonGeozoneEdit.remove();
    }
   
    if(UIConstantsVariables.editGeozne!=null&&UIConstantsVariables.editGeozne.polyLineDrawing!=null)
    UIConstantsVariables.editGeozne.polyLineDrawing.remove(); 
    }else if(UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE){
        
    // geoList lacks the zone being edited, because editGeozone removed it. The local geozone load
    // is started again after this redraw.
    updateVehicleGeozones(geoList);
    iCreateLoaders.loaderStart_downloadFromLocalDbGeozone();
        
    if(UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE){
    for (int i = 0; i < UIConstantsVariables.markersGeozonesEdit.size(); i++) {
    UIConstantsVariables.markersGeozonesEdit.get(i).remove();
    }
    if(UIConstantsVariables.polygonGeozoneEdit!=null)
    UIConstantsVariables.polygonGeozoneEdit.remove();
    }else if(UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE&&UIConstantsVariables.circleGeozoneEdit!=null){
    UIConstantsVariables.circleGeozoneEdit.remove(); 
    }   
    }   
    constantDefault();  
    }   

/**
 *  Метод задает положение кружка на выбор радиуса геозоны-круга.
 */   
public void setViewSeekBar(int radius) {
    // Calls the slider listener, which redraws the circle.
    seekBarRaduisCircle.setProgress(radius);
    }

/**
 * Расчет шага на шкале выбора радиуса окружности.
 */    
public double setValueSeekBar(){
    // Fixes the slider max at 100 and returns metres per step, e.g. a configured max of 1500 gives
    // 15.
    seekBarRaduisCircle.setMax(100);
    if(UIConstantsVariables.maxRadiusGeozone==0){
       return ( getMaxRadius()/100);
    }else{
       return (UIConstantsVariables.maxRadiusGeozone/100);   
    } 
    }

/**
 * Вывод меню на карте для геозоны, и ее редактирования.
 */    
public void showFragmentMapMenu( View linLayout){
    // Centres the camera on the last touched point and places the menu above it, shifted left by
    // half its width plus 30 × dp. E.g. centre (540, 960), a 300 × 200 menu and dp 3 give (300,
    // 760).
    viewMenuMap = (LinearLayout)  linLayout;
    LatLng latlng = UIConstantsVariables.pointArriveAtGeozone;
    getMap().moveCamera(CameraUpdateFactory.newLatLng(latlng));
    Projection proj = getMap().getProjection();
    Point point = proj.toScreenLocation(latlng);
    float x=point.x, y=point.y;     
    viewMenuMap.setVisibility(View.VISIBLE);
    // measure(0, 0) gives the wrapped size before the menu has been laid out.
    viewMenuMap.measure(0,0);
    float measuredWidth=viewMenuMap.getMeasuredWidth(), measuredHeight=viewMenuMap.getMeasuredHeight(); 
    int width=viewMenuMap.getWidth(),height=viewMenuMap.getHeight();
    x-=((measuredWidth/2)+dp*30);
    y-=measuredHeight;
    viewMenuMap.setY(y);
    viewMenuMap.setX(x);    
    }

/**
 * Вывод меню геозоны на карте и обработка нажатий на пункты меню.
 */
public void showDialogGeozone(final Geozone geozone, final Object objType) {
   // Opens the menu for a tapped geozone. The arrival-at-point item is wired only for users with
   // RIGHT_CALC_ARRIVAL_TIME; the arrival-at-zone item is wired for everyone.
   menuFragmentMapOpen=true;
   hideInfoWindow();
   boolean calcGeozoneTime=false;
        
   if(Account.getRights()!=null){
   List<String> rightsUserWithGroup = Account.getRights();
   for (int i = 0; i < rightsUserWithGroup.size(); i++) {  
   String key=rightsUserWithGroup.get(i);
   if(key.equals(UIConstantsVariables.RIGHT_CALC_ARRIVAL_TIME)){
    calcGeozoneTime=true;
   }
   }
   }  
        
   viewMapMenuFragment = (LinearLayout) UI_Util_Map.getMenuMapFragment(context, viewFragmentMap, this, 2, calcGeozoneTime);           
   TextView tvTitleBlockText=(TextView) viewMapMenuFragment.findViewById(R.id.tv_title_block002);
   String nameGeozone="\""+geozone.getName()+"\'";
   tvTitleBlockText.setText(nameGeozone);
        
   ImageView iv_polygone_geozone_create=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_polygone_geozone_create);
   ImageView iv_circel_geozone_create=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_circel_geozone_create);
   ImageView iv_edit_geozone=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_edit_geozone);
   ImageView iv_delete_geozone=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_delete_geozone);                   
   ImageView iv_point_eta_on_map=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_point_eta_on_map);
   ImageView iv_point_eta_on_geozone=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_point_eta_on_geozone);
        
   iv_polygone_geozone_create.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
   // Each item first drops the chosen arrival marker and drawing leftovers through
   // prepareDataForMenuMap.
   prepareDataForMenuMap();
   addPolygoneGeozone();
   UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = true;
   UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE = false;
   UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD = true;
   hideMapMenuFragment();
   }
   });                

   iv_circel_geozone_create.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
   prepareDataForMenuMap(); 
   UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = true;
   UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = false;
   UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD = true;
   colorNumber=0;
   addCircleGeozone();
   hideMapMenuFragment();
   }
   });
               
   iv_edit_geozone.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(final View v) {
   // Edit mode is entered only if it is not already active.
   if(!UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE){
   UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE = true;
   editGeozone(geozone);  
   }
   prepareDataForMenuMap();
   hideMapMenuFragment();
   } 
   });
        
   iv_delete_geozone.setOnClickListener(new View.OnClickListener() { 
   @Override
   public void onClick(final View v) {
   // A zone without an id cannot be deleted, so a toast is shown instead.
   if (geozone.getId() != null) {
   deleteGeozoneDialog(context, geozone, objType);
   hideMapMenuFragment();
   } else {
   Toast.makeText(context, context.getResources().getString(R.string.info_delete_not_support), Toast.LENGTH_SHORT).show();
   }
   prepareDataForMenuMap();                  
   }
   });
        
   /**
    * При расчете времени прибытия ТС в заданную точку.
    */
   if(calcGeozoneTime){
   iv_point_eta_on_map.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    prepareDataForMenuMap();
    // The presenter's order is replaced by a new one, whose date becomes the marker title.
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(null);
    OrderPointVehicleClose orderPV = new OrderPointVehicleClose();
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(orderPV);
    if (UIConstantsVariables.pointArriveAtGeozone != null) {//если активация была из меню на карте а не по всей геозоне
       if (UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER != null) {
           UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER.remove();
       }
       MarkerOptions markerOptions = new MarkerOptions();
       String dateStartOrder = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getOrderDate().toString();
       markerOptions.title(dateStartOrder);
       LatLng targetPoint = new LatLng(UIConstantsVariables.pointArriveAtGeozone.latitude, UIConstantsVariables.pointArriveAtGeozone.longitude);
       markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));
       markerOptions.position(targetPoint);
       //добавить маркер на карту
       Marker markTAsk = getMap().addMarker(markerOptions);
       markTAsk.setTag("marker_point_destination");
       UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = markTAsk;
       }
    //рисуем маркер для расчета прибытия ТС в точку
    addMarkerVehicleClose(UIConstantsVariables.pointArriveAtGeozone);
    hideMapMenuFragment();
    }
    });
    }       
    /**
     * При расчете времени прибытия ТС в геозоны.
     */
    iv_point_eta_on_geozone.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
    // The target is the touched point when one was recorded, otherwise the zone's middle. Each
    // request gets its own marker, tagged for onMarkerClick.
    if (geozone.getId()!=null) {  
    prepareDataForMenuMap();                   
    UIConstantsVariables.GEOZONE_ARRIVE_VEHICLES =geozone;  
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(null);
    OrderPointVehicleClose orderPVGeozone = new OrderPointVehicleClose();
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleCloseGeozone(orderPVGeozone);
    if (UIConstantsVariables.pointArriveAtGeozone != null) {//если активация была из меню  
    if (UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER != null) {
    UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER.remove();
    UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = null;
    }
    if (UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER != null) {
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.remove();
    }
    MarkerOptions markerOptions = new MarkerOptions();
    markerOptions.position(UIConstantsVariables.pointArriveAtGeozone);
    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));
    Marker markTAsk = getMap().addMarker(markerOptions);
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER = markTAsk;
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.setTag("ArriveToPointGeozone");
    markerChooseTagGeozone=markTAsk;   
    FragmentGoogleMapV4.this.iCreateLoaders.loaderStart_downloadFromServerCloseVehicleToGeozone(UIConstantsVariables.pointArriveAtGeozone);
    }else{
    //рисуем маркер в середине геозоны для расчета прибытия ТС
    MarkerOptions markerOptions = new MarkerOptions();
    markerOptions.position(geozone.getMiddleGeozoneOnMap()); 
    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));        
    Marker markTAsk = getMap().addMarker(markerOptions);
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER = markTAsk;
    UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.setTag("ArriveToPointGeozone");                    
    //добавляем задачу на рассчет прибытия ТС в точку
    FragmentGoogleMapV4.this.iCreateLoaders.loaderStart_downloadFromServerCloseVehicleToGeozone(geozone.getMiddleGeozoneOnMap());
    }
    hideMapMenuFragment();   
    }                 
    }
    });
        showFragmentMapMenu(viewMapMenuFragment);
    }

/**
 * Сброс выбранного маркера и данных рисования геозоны.
 */    
private void prepareDataForMenuMap() {
    // Clears the arrival marker and drawing state so each menu action starts from nothing.
    if(markerChooseTagGeozone!=null){
    markerChooseTagGeozone.remove();
    markerChooseTagGeozone=null;
    KEY_MARKER_CHOOSED_TAG_GEOZONE=false;
    hideInfoWindowTagGeozone();
    }
    if(points.size()>0){
    points.clear();
    }
    if(arrayMarkers.size()>0){
    arrayMarkers.clear();
    }
    polygonOptionsDrawingGeozone= new PolygonOptions();
    }

/**
 * Вывод полей для добавления
 * геозон.
 */        
private void dialogChangeMakeGeozone(final  LatLng point) {
    // Menu for a tap on empty map: a new polygon, a new circle, and, with the right, arrival at
    // the tapped point.
    boolean calcGeozoneTime=false;
        
    if(Account.getRights()!=null){
    List<String> rightsUserWithGroup = Account.getRights();
    for (int i = 0; i < rightsUserWithGroup.size(); i++) {  
    String key=rightsUserWithGroup.get(i);
    if(key.equals(UIConstantsVariables.RIGHT_CALC_ARRIVAL_TIME)){
    calcGeozoneTime=true;
    }
    }
    }  
        
    hideInfoWindow();
    viewMapMenuFragment = (LinearLayout) UI_Util_Map.getMenuMapFragment(context, viewFragmentMap, this,1,calcGeozoneTime);
    //прорисовка контролов
    ImageView iv_polygone_geozone_create=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_polygone_geozone_create);                   
    iv_polygone_geozone_create.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
    prepareDataForMenuMap();
    addPolygoneGeozone();
    UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = true;
    UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE = false;
    UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD = true;
    hideMapMenuFragment(); 
    }
    });                    
    ImageView iv_circel_geozone_create=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_circel_geozone_create);
    iv_circel_geozone_create.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
    prepareDataForMenuMap();
    UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = true;
    UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = false;
    UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD = true;
    colorNumber=0;
    addCircleGeozone(); 
    hideMapMenuFragment();
             
    }
    });
    ImageView iv_point_eta_on_map=(ImageView)viewMapMenuFragment.findViewById(R.id.iv_point_eta_on_map);                    
    /**
     * При расчете времени прибытия ТС в заданную точку.
     */
    if(calcGeozoneTime){
    iv_point_eta_on_map.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
    prepareDataForMenuMap();
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(null);
    OrderPointVehicleClose orderPV = new OrderPointVehicleClose();
    GeneralPresenter.getInstanceGeneralPresenter().setOrderPointVehicleClose(orderPV);
    // The tapped point is captured by the listener, so the marker goes where the menu was opened.
    if (point!= null) {//если активация была из меню на карте а не по всей геозоне
    if (UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER != null) {
    UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER.remove();
    }
    MarkerOptions markerOptions = new MarkerOptions();
    String dateStartOrder = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getOrderDate().toString();
    markerOptions.title(dateStartOrder);
    LatLng targetPoint = new LatLng(point.latitude, point.longitude);
    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.geozone_circle_center_flag));
    markerOptions.position(targetPoint);
    //добавить маркер на карту
    Marker markTAsk = getMap().addMarker(markerOptions);
    markTAsk.setTag("marker_point_destination");
    UIConstantsVariables.ORDER_POINT_VEHICLE_CLOSE_ASK_MARKER = markTAsk;
    }
    //рисуем маркер для расчета прибытия ТС в точку
    addMarkerVehicleClose(point);
    hideMapMenuFragment();
    }
    });
    }     
    showFragmentMapMenu(viewMapMenuFragment);
    }

// ---------- * * * ОТОБРАЖЕНИЕ ЛИНИЙ МЕЖДУ ТОЧКАМИ * * * ---------
@Override
public void onMapClick(LatLng latLng) {

	// The checks run in order: add mode places polygon pins, edit mode only closes windows, an
	// open window is closed, and only then does a tap toggle the menu.
	if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {
		hideInfoWindow();
		hideInfoWindowTagGeozone();
        KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
		// Each tap adds a point, stored as strings, and a pin, then draws the polyline through
		// every pin again.
		if (UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD && !UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE) {
			double latTask = latLng.latitude;
			double lonTask = latLng.longitude;
			String latitudeString = String.valueOf(latTask);
			String longitudeString = String.valueOf(lonTask);
			Geozone.Point point = new Geozone.Point(latitudeString, longitudeString);
			if (UIConstantsVariables.editGeozne.getPoints() == null) {
				UIConstantsVariables.editGeozne.setPoints(new ArrayList<Geozone.Point>());
			}
			UIConstantsVariables.editGeozne.getPoints().add(point);

			Marker marker = getMap().addMarker(new MarkerOptions()
					.position(latLng)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin)));
			marker.hideInfoWindow();
			arrayMarkers.add(marker);
            UIConstantsVariables.editGeozne.drawPolyline(context, arrayMarkers, getMap());
		}
	} else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
        hideInfoWindow();
        hideInfoWindowTagGeozone();
        KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
    } else if (KEY_INFOWINDOW_SHOW) {
        KEY_INFOWINDOW_SHOW = false;
        hideInfoWindowTagGeozone();
        hideMapMenuFragment();
        hideInfoWindow();
    } else {

	    if (!menuFragmentMapOpen) {
	        hideInfoWindow();
            hideInfoWindowTagGeozone();
	        menuFragmentMapOpen = true;

	  if (!UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE && !UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
		dialogChangeMakeGeozone(latLng);
	  }

	  // Opening the menu clears the selected vehicle by setting id 0 and an empty title.
	  setSelectedVehicleIdAndTitle(0);
	} else {
	    menuFragmentMapOpen = false;
        hideInfoWindowTagGeozone();
        hideMapMenuFragment();
	    }
	}
}

	// -------------------------------------- анимация прием данных
	public void stopAnimationLapa() {
		// Puts the static tracker icon back whether or not an animation was running.
		if (drawable != null) {
			drawable.stop();
			TrackerBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_track_red));
		} else {
			TrackerBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_track_red));
		}
	}

	// ---------------------------------------анимация прие данных
	public void startAnimationLapa() {

		// настройка анимации
        TrackerBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.record_animation));

        // The cast depends on that drawable resource being a frame animation.
        drawable = (AnimationDrawable) TrackerBtn.getDrawable();
		drawable.start(); // анимация запускается

	}

	public boolean isMapSupported() {
		// Depends on checkPlayServices.
		return checkPlayServices();
	}

    public void showMyLocation() {

    	// Selects the user's vehicle and centres on it when both a location and a vehicle id
    	// exist. Exceptions are dropped.
    	try {
			Location selfLocation = GeneralPresenter.getInstanceGeneralPresenter().getMyLocation(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle());

			if (selfLocation != null) {
				if(Account.getVehicleId() > 0){
					Vehicle vehicle = Vehicle.get(context.getContentResolver(),
						Account.getVehicleId());
					vehicle.overrideLocation(selfLocation);

					UIConstantsVariables.ACTIONBAR_TITLE_PRESS = true;
					setSelectedVehicleIdAndTitle(vehicle.id);
					highlightSelectedVehicle();
				}
			}

    	} catch (Exception e) {
    		// ignored
    	}
	}

    // ---------- * * * С о х р а н и т ь * * * ------------
    public void saveEditGeozone() {

        // A blank name shows an error toast and saves nothing. Otherwise the edit is applied,
        // redrawn, sent to the server, and the state reset.
        String name = tvAddGeozoneName.getText().toString().trim();
        String msgName;
        String msg = "";
        boolean errorName = false;

        if (name.equals(""))
            errorName = true;

        if (!errorName) {

            if (UIConstantsVariables.editGeozne != null) {
                Geozone g = UIConstantsVariables.editGeozne;
                g.setName(tvAddGeozoneName.getText().toString());

                if (tvAddGeozoneDescription.getText().toString().equals("")) {
                    g.setDescription("");

                } else {
                    g.setDescription(tvAddGeozoneDescription.getText().toString());
                }

                // --------- * * * * УДАЛЯЕМ МАРКИРОВКУ МАРКЕРОВ * * * * ---------
                for (int i = 0; i < UIConstantsVariables.markersGeozonesEdit.size(); i++) {
                    UIConstantsVariables.markersGeozonesEdit.get(i).remove();
                }

                // The edited values are copied onto every entry in geoList with the same id, so
                // updateVehicleGeozones draws the new shape and colour. A zone that editGeozone
                // took off the list is put back.
                boolean inList = false;
                // The edited name, description, colour and points are copied onto every geoList
                // entry with the same id. A zone that editGeozone took off the list is added back.
                for (int i = 0; i < geoList.size(); i++) {
                    if (g.getId().equals(geoList.get(i).getId())) {
                        geoList.get(i).setName(g.getName());
                        geoList.get(i).setDescription(g.getDescription());
                        geoList.get(i).setColor(g.getColorAsString());
                        geoList.get(i).setPoints(g.getPoints());
                        inList = true;
                    }
                }
                if (!inList) {
                    geoList.add(g);
                }

                updateVehicleGeozones(geoList);

                buttonEnableMap();

                llGeozoneInfo.setVisibility(View.GONE);
                llCircleGeozone.setVisibility(View.GONE);


                UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE = false;

                newGeozoneAdd = null;
                newCircleAdd = null;

                // The save is sent before constantDefault sets editGeozne to null; g keeps the
                // reference.
                iCreateLoaders.loaderStart_addGeozoneToServer(g);
                constantDefault();
                ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();
            }

        } else {

            if(errorName) {
                msgName = getResources().getString(R.string.geozone_add_message_error_name) + "\n";
                msg = msg + msgName;
            }

            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        }

        // The keyboard is hidden whether or not the save succeeded.
        Utils.hideKeyboard(getActivity());
    }

    public void saveNewGeozone() {

        // A new zone needs a name, a colour choice and a finished shape. Each missing part adds a
        // line to a single toast, e.g. no name and no colour give two lines.
        String name = tvAddGeozoneName.getText().toString().trim();
        String msg = "";
        boolean errorName = false;
        boolean errorColor = false;
        boolean errorComplete = false;


        if(colorNumber == 0) {
            errorColor = true;
        }

        if (name.equals("")) {
            errorName = true;
        }
        if(!UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE && !UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE) {
            errorComplete = true;
        }

        if(!errorName && !errorColor && !errorComplete) {

            Geozone g = UIConstantsVariables.editGeozne;

            g.setName(tvAddGeozoneName.getText().toString());

            if (tvAddGeozoneDescription.getText().toString().equals("")) {
                g.setDescription("");
            } else {
                g.setDescription(tvAddGeozoneDescription.getText().toString());
            }
            g.setDescription(tvAddGeozoneDescription.getText().toString());
            g.setEditable(true);
            UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE = false;
            buttonEnableMap();

            llGeozoneInfo.setVisibility(View.GONE);
            llCircleGeozone.setVisibility(View.GONE);

            // Added to geoList, drawn, and then sent to the server by the loader.
            geoList.add(g);
            updateVehicleGeozones(geoList);

            if (newGeozoneAdd != null) {
                UIConstantsVariables.polygonGeozones.add(newGeozoneAdd);
            }
            if (newCircleAdd != null) {
                UIConstantsVariables.circleGeozones.add(newCircleAdd);
            }

            iCreateLoaders.loaderStart_addGeozoneToServer(g);

            newGeozoneAdd = null;
            newCircleAdd = null;

            constantDefault();
            ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMap();

            // toggleSoftInput flips the keyboard's current state, so it runs only when the keyboard
            // is judged visible.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (Utils.isKeyboardVisible(activity))
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        } else {

            if (errorName) {
                msg = msg + getResources().getString(R.string.geozone_add_message_error_name) + "\n";
            }
            if (errorColor) {
                msg = msg + getResources().getString(R.string.geozone_add_message_error_color) + "\n";
            }
            if (errorComplete) {
                msg = msg + getResources().getString(R.string.geozone_add_message_error_complete) + "\n";
            }

            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();

        }
    }

    public void setColorGeozoneEditSaveMode(String str) {

        // Applies a colour at once to the shape being drawn or edited. During polygon add nothing
        // is redrawn until the ring is closed; onClick has already stored the colour in
        // colorValue.
        if(UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD || UIConstantsVariables.VALUE_POLYGONE_GEOZONE_ADD) {

            if (UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE && UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {

                UIConstantsVariables.editGeozne.setColor(str);
                UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozonePolygoneToEdit(context, getMap());
            } else if (UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD && UIConstantsVariables.editGeozne != null) {

                UIConstantsVariables.editGeozne.setColor(str);
                UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());
            }

        } else {

            if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE) {

                    UIConstantsVariables.polygonGeozoneEdit.remove();

                    UIConstantsVariables.editGeozne.setColor(str);
                    UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne
                            .readyGeozonePolygoneToEdit(context, getMap());
                } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {

                    UIConstantsVariables.circleGeozoneEdit.remove();

                    UIConstantsVariables.editGeozne.setColor(str);
                    UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne
                            .readyGeozoneCircleToEdit(context, getMap());

                }
            }
        }
    }

    // ------------ * * *  С О Б Ы Т И Я  * * * ----------------
    @Override
    public void onClick(View view) {
	// One handler for every wired view, matched by id; each branch returns after its work.
	int id = view.getId();

	if (id == R.id.my_location_image_btn) {
		hideInfoWindow();
        hideInfoWindowTagGeozone();

		showMyLocation();
		return;
	}

	if (id == R.id.my_objects) {
		appFragmentChange.callOpenVehicleListFragment(null);
		return;
	}

	if (id == R.id.my_notification) {
		appFragmentChange.callOpenNotificationPanelListFragment(null);
		return;
	}

	// Opens the alarm screen as a new activity.
	if (id == R.id.alert_btn) {
		hideInfoWindow();
        hideInfoWindowTagGeozone();

		Intent goToAlert = new Intent(getActivity().getApplicationContext(),
				AlarmActivity.class);
		startActivity(goToAlert);
		return;
	}

        if (id == R.id.iv_close_info_window_v2) {
            hideInfoWindow();
            KEY_INFOWINDOW_SHOW = false;
            return;
        }

        if (id == R.id.recordImage) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            return;
        }

	if (id == R.id.btn_tracker) {
		startTrackerButtonPress();
		return;
	}

        // * * * * --------- * * * * ZOOM BUTTON UP
        if (id == R.id.zoom_up) {
            // zoom_up passes −1 and zoom_down passes +1.
            cameraRestoreSavedStateOrCenterOnSelectedObjectNew(-1);
            return;
        }
        // * * * * --------- * * * * ZOOM BUTTON DOWN
        if (id == R.id.zoom_down) {
            cameraRestoreSavedStateOrCenterOnSelectedObjectNew(+1);
            return;
        }

        // --------- ПОКАЗАТЬ ИНФОРМАЦИЮ ПО ТС
        if (id == R.id.button_description_vehicle) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            btnInfoButton();
            return;
        }

        if (id == R.id.button_refresh_vehicle) {
            btnRefresButtonFromInfoWindow();
            return;
        }

        if (id == R.id.button_to_call_to_vehicle) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            btnPhoneButton();
            return;
        }

        if (id == R.id.button_history_vhicle) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            btnHistoryButton();
            return;
        }

        // ---------  * * * * --------- --------- --------- КОМАНДЫ
        if (id == R.id.button_right_vehicle) {
            hideInfoWindow();
            hideInfoWindowTagGeozone();
            btnCommandButton();
            return;
        }

        // Close button inside the arrival diagram; it also stops the diagram following its marker.
        if (id == R.id.iv_btn_close_infowindow) {
            hideInfoWindowTagGeozone();
            KEY_MARKER_CHOOSED_TAG_GEOZONE = false;
            return;
        }

	if (id == R.id.iv_close_info_window) {
		hideInfoWindow();
        KEY_INFOWINDOW_SHOW = false;
		return;
    }

    // * * * * --------- * * * * цвета геозоны
    if (id == R.id.ivRedColorGeozone) {
        // Each colour button sets colorValue and a distinct colorNumber from 1 to 10, then redraws
        // the active shape.
        colorValue = "#FF2600";
        colorNumber = 9;
        setColorGeozoneEditSaveMode("#FF2600");
        return;
    }
    if (id == R.id.ivBlackColorGeozone) {
        colorValue = "#000000";
        colorNumber = 1;
        setColorGeozoneEditSaveMode("#000000");
        return;
    }
    if (id == R.id.ivBlueColorGeozone) {
        colorValue = "#0533FF";
        colorNumber = 2;
        setColorGeozoneEditSaveMode("#0533FF");
        return;
    }
    if (id == R.id.ivBrownColorGeozone) {
        colorValue = "#AA7942";
        colorNumber = 3;
        setColorGeozoneEditSaveMode("#AA7942");
        return;
    }
    if (id == R.id.ivGreenColorGeozone) {
        colorValue = "#02F900";
        colorNumber = 5;
        setColorGeozoneEditSaveMode("#02F900");
        return;
    }
    if (id == R.id.ivLightBlueColorGeozone) {
        colorValue = "#00FDFF";
        colorNumber = 4;
        setColorGeozoneEditSaveMode("#00FDFF");
        return;
    }
    if (id == R.id.ivOrangeColorGeozone) {
        colorValue = "#FF9300";
        colorNumber = 7;
        setColorGeozoneEditSaveMode("#FF9300");
        return;
    }
    if (id == R.id.ivPinkColorGeozone) {
        colorValue = "#FF40FF";
        colorNumber = 6;
        setColorGeozoneEditSaveMode("#FF40FF");
        return;
    }
    if (id == R.id.ivVioletColorGeozone) {
        colorValue = "#942192";
        colorNumber = 8;
        setColorGeozoneEditSaveMode("#942192");
        return;
    }
    if (id == R.id.ivYellowColorGeozone) {
        colorValue = "#FFFB00";
        colorNumber = 10;
        setColorGeozoneEditSaveMode("#FFFB00");
        return;
    }
}

    /*
     * CAMERA OPERATIONS
     * - zooms the camera
     * - centers on the selected vehicle under its info window
     */

    private void cameraRestoreSavedStateOrCenterOnSelectedObjectNew(int i) {
        // Adds i to the saved zoom, centres on the selected vehicle if there is one, and saves the
        // new zoom. E.g. a saved zoom of 14 with i = +1 gives 15.
        float tempMapZoom = getLastMapZoom();
        float newMapZoom = tempMapZoom + i;

        // With no vehicle selected (keyIdVehicle at or below 0), an animated one-step zoom runs.
        // Centering below only moves the camera when a selected vehicle with a marker exists.
        if (keyIdVehicle <= 0) {
            if (i == 1) {
                getMap().animateCamera(CameraUpdateFactory.zoomIn());
            } else if (i == -1) {
                getMap().animateCamera(CameraUpdateFactory.zoomOut());
            }
        }

        centerCameraOnSelectedObject(newMapZoom, tempMapZoom);
        setLastMapZoom(newMapZoom);
    }

    private LatLng getMapPositionForSelectedVehicle(LatLng currPosition) {
        // Returns the map point to centre on so the vehicle sits below the info view.
        Point screenCoordinatesSelectedObject = targetPointToCenter(currPosition);

        // convert screen to lat\lng and center on this lat\lng pair
        LatLng unprojectedCoordinatesSelectedObject = getMap().getProjection().fromScreenLocation(screenCoordinatesSelectedObject);

        return unprojectedCoordinatesSelectedObject;
    }

    private Point targetPointToCenter(LatLng currPosition) {
        // calculate offset for vehicle to be centered at info window
        float scale = context.getResources().getDisplayMetrics().density;
        int height = viewSelectedVehicleInfoWindow.getHeight();

        // convert lat/lon to screen coordinates of current map state
        final Point screenCoordinates = getMap().getProjection().toScreenLocation(currPosition);
        int vehicleMarkerCenteredY = screenCoordinates.y - ((height + (int) (50 * scale) + (int) ((scale * 0))) / 2);

        // generate target coordinates to center onto

        Point screenCoordinatesSelectedObject = new Point(screenCoordinates.x, vehicleMarkerCenteredY);
        return screenCoordinatesSelectedObject;
    }

    private Vehicle getSelectedVehicleWithExistingMarker() {
        // get current selected vehicle id
        int selectedVehicleId = GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId();
        if (selectedVehicleId <= 0) {
            return null;
        }

        // get current selected vehicle
        Vehicle vehicleCurSelected = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(selectedVehicleId);
        if (vehicleCurSelected == null) {
            return null;
        }

        // get current existing map marker for selected vehicle
        Marker vehicleMarkerCurSelected = mMarkers.get(vehicleCurSelected.getId());
        if (vehicleMarkerCurSelected == null) {
            return null;
        }

        return vehicleCurSelected;
    }

    private void centerCameraOnSelectedObject(Float newMapZoom, Float oldMapZoom) {
        // Centres on the vehicle raised by delta, then corrects by delta / 1.5 in the zoom
        // direction. E.g. delta 225 gives 150 px: added when zooming in and subtracted otherwise.
        Vehicle vehicleCurSelected = getSelectedVehicleWithExistingMarker();
        if (vehicleCurSelected == null) {
            return;
        }

        // calculate offset for vehicle to be centered at info window
        int height = viewSelectedVehicleInfoWindow.getHeight();
        float scale = context.getResources().getDisplayMetrics().density;
        Projection projection = getMap().getProjection();

        LatLng vehicleLocationSelected = new LatLng(vehicleCurSelected.getPosition().latitude, vehicleCurSelected.getPosition().longitude);
        int vehicleMarkerCenteredX = projection.toScreenLocation(vehicleLocationSelected).x;
        int vehicleMarkerCenteredY = projection.toScreenLocation(vehicleLocationSelected).y
                - ((height + (int) (50 * scale) + (int) ((scale * 0))) / 2);
        int delta = ((height + (int) (50 * scale) + (int) ((scale * 0))) / 2);
        double deltaDisplacement = delta;
        deltaDisplacement /= 1.5;
        deltaDisplacement = Math.round(deltaDisplacement);

        /*
         * need to move lower cause using vertical offset and zoom in - will move up
          */
        if (newMapZoom > oldMapZoom)
            vehicleMarkerCenteredY += (int) deltaDisplacement;
        else
            vehicleMarkerCenteredY -= (int) deltaDisplacement;

        Point screenCoordinatesSelectedObject = new Point(vehicleMarkerCenteredX, vehicleMarkerCenteredY);

        // convert screen to lat\lng and center on this lat\lng pair
        LatLng unprojectedCoordinatesSelectedObject = projection.fromScreenLocation(screenCoordinatesSelectedObject);

        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(unprojectedCoordinatesSelectedObject, newMapZoom);

        // center on new position and with new zoom
        viewSelectedVehicleInfoWindow.setVisibility(View.GONE);
        gMap.moveCamera(cu);
        viewSelectedVehicleInfoWindow.setVisibility(View.VISIBLE);
    }

    // region ================== create Model Point areas ===================================

    public void showGeozoneCenterFromCameraPosition() {
        // Puts the new circle's centre half across and three fifths down the screen. The first
        // call creates editGeozne with the default colour and half the max radius; later calls
        // only move the centre. Every call marks the circle complete.
        ArrayList<Integer> arrayListWidthHeightMapProject = UiUtil.getScreenSize();

        int heightMap = arrayListWidthHeightMapProject.get(0);
        int widthMap = arrayListWidthHeightMapProject.get(1);

        // geozone center sits horizontally in the middle and at 3/5 of the screen height
        Point pointCircle = new Point( (widthMap / 2), (heightMap * 3/5) );

        LatLng latLngCircle = getMap().getProjection().fromScreenLocation(pointCircle);
        Geozone.Point pointGeozone = new Geozone.Point(Double.valueOf(latLngCircle.latitude), Double.valueOf(latLngCircle.longitude));

        if(UIConstantsVariables.editGeozne == null){
            UIConstantsVariables.editGeozne = new Geozone();
            UIConstantsVariables.editGeozne.setType(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE);
            UIConstantsVariables.editGeozne.setColor(UIConstantsVariables.CIRCLE_BACKGROUND_COLOR_DEFAULT);
            UIConstantsVariables.editGeozne.setPoints(new ArrayList<Geozone.Point>());
            UIConstantsVariables.editGeozne.getPoints().add(pointGeozone);
            UIConstantsVariables.editGeozne.getPoints().get(0).setRadius(countRaduisCircleGeozone());
        }else{
            UIConstantsVariables.editGeozne.getPoints().get(0).setLat(pointGeozone.getLat());
            UIConstantsVariables.editGeozne.getPoints().get(0).setLng(pointGeozone.getLng());
        }

        UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = true;
        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());
    }

    // endregion

    // region ================= transport tracker service control methods ===================

    public void startTrackerCommandFromFragmentToActivity() {
        // Lets the host activity run the same logic as the tracker button.
        startTrackerButtonPress();
    }

    private void createCommonReceiver() {
        // Listens for the app's tracker and location broadcasts. From API 33 the receiver is
        // registered as not exported, so other apps cannot deliver to it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ru.pelrano.NikaMonitoring.tracking_type_changed");
        intentFilter.addAction("ru.pelrano.NikaMonitoring.send_message_start_tracker");
        intentFilter.addAction("ru.pelrano.NikaMonitoring.send_message_stop_tracker");
        intentFilter.addAction("ru.pelrano.NikaMonitoring.my_location_send_to_activity");
        intentFilter.addAction("ru.pelrano.NikaMonitoring.mapFragmentBecomeVisible");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The three tracker actions refresh the tracker icon; the visibility action
                // highlights the selection again.
                switch (action) {
                    case "ru.pelrano.NikaMonitoring.tracking_type_changed":
                        updateTrackerViewState();
                        break;

                    case "ru.pelrano.NikaMonitoring.send_message_start_tracker":
                        updateTrackerViewState();
                        break;

                    case "ru.pelrano.NikaMonitoring.send_message_stop_tracker":
                        updateTrackerViewState();
                        break;

                    case "ru.pelrano.NikaMonitoring.mapFragmentBecomeVisible":
                        highlightSelectedObject();
                        break;

                    case "ru.pelrano.NikaMonitoring.my_location_send_to_activity":
                        // Missing extras default to 0.0, and the stored Location is stamped with
                        // the time it was received.
                        double latitude = intent.getDoubleExtra("intent_lacation_latitude", 0.0);
                        double longitude = intent.getDoubleExtra("intent_lacation_longitude", 0.0);

                        Location location = new Location("defualt");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        location.setTime(new Date(System.currentTimeMillis()).getTime());

                        UIConstantsVariables.LOCATION_MY_VEHICLE = location;
                        break;
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, intentFilter);
        }
    }

    private void highlightSelectedObject(){
        // Either or both selections are highlighted, depending on which ids are positive.
        if(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId() > 0){
            highlightSelectedVehicle();
        }
        if(GeneralPresenter.getInstanceGeneralPresenter().getSelectedGeozoneId() > 0){
            highlightSelectedGeozone();
        }
    }

    public void startTrackerButtonPress() {
        // While tracking runs automatically, an info dialog opens. Otherwise, with confirmation on
        // and manual tracking off, a start dialog opens. Otherwise the manual flag is flipped and
        // the service started or stopped, then the icon updated.
        boolean autoExecuteTracker = TrackerSettings.getTrackingType(activity, "tracked_by_manually");

        if (GeneralPresenter.getInstanceGeneralPresenter().isTrackerRunningAutomatically(activity)) {
            iDialogFragmentActivity.showDialogAboutTrackingInformation();
        } else {
            if (AppSettings.isConfirmStartTracker(activity) && !autoExecuteTracker) {
                iDialogFragmentActivity.showStartTrackerDialogFragment();
            } else {
                if (!autoExecuteTracker) {
                    TrackerSettings.setTrackingType(activity, "tracked_by_manually", true);
                    TrackerServiceV2.start(activity);
                } else {
                    TrackerSettings.setTrackingType(activity, "tracked_by_manually", false);
                    TrackerServiceV2.stop(activity);
                }
            }
            updateTrackerViewState();
        }
    }

    private void updateTrackerViewState() {
        // The animation runs when any of the somebody, schedule or manual flags is set, otherwise
        // it stops.
        boolean somebodyExecuteTracker = TrackerSettings.getTrackingType(activity, "tracked_by_somebody");
        boolean scheduleExecuteTracker = TrackerSettings.getTrackingType(activity, "tracked_by_schedule");
        boolean autoExecuteTracker = TrackerSettings.getTrackingType(activity, "tracked_by_manually");
        TrackerSettings.getTrackingType(activity, "tracked_by_push_request_position");


        if (somebodyExecuteTracker) {
            startAnimationLapa();
        } else if (scheduleExecuteTracker) {
            startAnimationLapa();
        } else if (autoExecuteTracker) {
            startAnimationLapa();
        } else {
            stopAnimationLapa();
        }
    }

    // endregion

    @Override
    public void setSelectedVehicleIdAndTitle(int vehicleId) {
        // Stores the id for the info-view buttons, passes it to the host, and shows the vehicle's
        // name as the title. An unknown id, such as 0, leaves the title empty.
        keyIdVehicle = vehicleId;
        Vehicle vehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleId);
        iVehicleWorkActivity.setSelectedVehicleId(vehicleId);
        String vehicleName;
        if (vehicle != null){
            vehicleName = vehicle.getName("Vehicle").trim();
        }else{
            vehicleName = "";
        }
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(vehicleName);
    }

    // Returning null makes the map use its default frame, with getInfoContents supplying the
    // contents.
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    // region ======================== ADJACENT METHODS =====================================

    public void handlePressFifthSector() {}

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public void showSelectedVehicleOnMap(int vehicleId) {

    }

    //endregion

    private class UpdateMarkersTask extends AsyncTask<ArrayList<Vehicle>, Integer, Void> {
        /**
         * Runs on a pool thread. It marks each vehicle with arrival data and hands its id to
         * onProgressUpdate, which touches markers on the main thread. Afterwards it posts deletion
         * of ids no longer listed and a final user-vehicle refresh.
         */
        @Override
        protected Void doInBackground(ArrayList<Vehicle>... params) {
            Set<Integer> toUpdate = new HashSet<>();
            ArrayList<Vehicle> vehicles = params[0];
            for (int i = 0; i < vehicles.size(); i++) {
                Vehicle vehicle = vehicles.get(i);

                // Records the current user's vehicle in VariableApplication.
                if (vehicle.isCurrentUser) {
                    VariableApplication.objectMe = vehicle;
                }
                // Point arrival: the first arriving vehicle and the others get their traffic-aware
                // estimate formatted for display; all other vehicles lose the flags.
                if(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose() != null
                        && GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getArriveToPointsVehicles() != null){
                    if(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().isFirstVehicleArriveToPoint(vehicle.getId())){
                        vehicle.show_text_min_arrive_time = true;
                        vehicle.first_vehicle_arrive_to_point = true;
                        vehicle.vehicle_arrived_time = DateHelper.getTimeCustomStringToArriveToPointFormat01(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getFirstVehicleArriveToPoint().getEstimatedArrivalTimeInSecondsWithTraffic());
                    }else if(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().isOthersVehicleArriveToPoint(vehicle.getId())){
                        vehicle.show_text_min_arrive_time = true;
                        vehicle.first_vehicle_arrive_to_point = false;
                        vehicle.vehicle_arrived_time = DateHelper.getTimeCustomStringToArriveToPointFormat01(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getOthersVehicleArriveToPoint(vehicle.getId()).getEstimatedArrivalTimeInSecondsWithTraffic());
                    }else{
                        vehicle.show_text_min_arrive_time = false;
                        vehicle.first_vehicle_arrive_to_point = false;
                    }
                }else{
                    vehicle.show_text_min_arrive_time = false;
                    vehicle.first_vehicle_arrive_to_point = false;
                }

                //mark vehicle to show time arrived form geozone
                if(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() != null
                        && GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles() != null){
                    // A positive key from the geozone order selects the vehicle's arrival colour
                    // group, and the formatted estimate is stored. Zero or less clears the group.
                    int key_feamale_arrival = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().checkTimeArrivalAndMarkVehicleTypeForColor(vehicle.getId());
                    if(key_feamale_arrival > 0 ){
                        vehicle.show_text_min_arrive_time_geozone = true;
                        vehicle.key_type_time_arrival_to_geozone = key_feamale_arrival;
                        vehicle.vehicle_arrived_time = DateHelper.getTimeCustomStringToArriveToPointFormat01( GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getTimeForEstimateWithTraffic(vehicle.getId()));
                    }else{
                        vehicle.show_text_min_arrive_time_geozone = false;
                        vehicle.key_type_time_arrival_to_geozone = 0;
                    }
                }

                toUpdate.add(vehicle.id);
                publishProgress(vehicle.id);
            }

            // Ids in the presenter's map but missing from this pass are removed. E.g. a map {1, 2,
            // 3} and a list {1, 3} remove 2.
            Set<Integer> toRemove = new HashSet<>(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().keySet());
            toRemove.removeAll(toUpdate);
            // keep the current user's vehicle marker when its id is 0
            if(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle() != null
                    && GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().id == 0)
                toRemove.remove(0);

            // message 3: delete markers of vehicles no longer present
            if (toRemove.size() > 0) {
                Message msg = Message.obtain(mInternalHandler,
                        UIConstantsVariables.MSG_DELETE_MARKERS, toRemove);
                msg.sendToTarget();
            }
            // message 2: vehicles for markers changed
            Message.obtain(mInternalHandler, UIConstantsVariables.MSG_UPDATE_CURRENT_USER_VEHICLE).sendToTarget();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread for each id. It stores the user's own vehicle id in Account,
            // redraws the marker without centring, and asks the icon updater for its icon.
            int vehicleId = values[0];
            if(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null
                    && GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleId) != null
                    && GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleId).isCurrentUser)
                Account.setVehicleId(vehicleId);
            updateVehicleMarkerOnMap(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleId), false);
            iconUpdater.updateVehicle(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleId));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
