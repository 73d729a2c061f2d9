package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observer;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Map;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLP;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.ArriveToPointsVehicles;

/**
 * Map fragment that shows vehicle markers, an info view for the selected vehicle, an arrival
 * diagram for an order point, and the add/edit mode for geozones. Several placement methods write
 * the same shared size and coordinate fields, so their values only reflect the last method that
 * ran.
 */
public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap implements Observer, IconUpdater.IconListener, OnMapReadyCallback,
        LocationListener, I_MapMethods, View.OnClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, GoogleMap.InfoWindowAdapter {

    private boolean moveMarkerToCenter;
    private Marker selectedMarker;

    private Map<Integer, Marker> mMarkers;
    private Bundle bundle;
    private View viewFragmentMap = null;
    private EditText tvAddGeozoneName; //название зоны
    private EditText tvAddGeozoneDescription; //описание зоны

    private I_CommandVehicleMLP iCommandVehicleMLP;
    private View infoWindowMarkerTagGeozone = null;

    private LinearLayout llGeozoneInfo;
    private LinearLayout llCircleGeozone;
    private TextView tvRaduis;
    /**
     * Default radius step, replaced by setValueSeekBar when a circle zone is edited.
     */
    double step_circle_radius = 1; //по умолчанию

    private int dp; //для масштабирования зоны

    private Marker markerChooseTagGeozone;
    /**
     * -1 means no vehicle is selected.
     */
    private int keyIdVehicle = -1;
    private LinearLayout viewSelectedVehicleInfoWindow;
    private RelativeLayout viewTagGeozoneInfoWindow;
    private ImageView ivBtnCloseInfowindow;
    ArrayList<Geozone> geoList;

    //для запуска лоадеров
    private I_CreateLoaders iCreateLoaders;

    //обработка нажатия на окно InfoWindow, это 4 сектор
    public void handlePressFourthSector() {
        // The presenter getter is called again at each step, and each level may be null, so every
        // step is checked before use.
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
                // Picks the first entry in list order whose estimate is at most 600 s (10 min),
                // not necessarily the soonest. If none qualifies, nothing is shown.
                if (arriveToPointsVehicles.getArrivalTimes().get(i).getEstimatedArrivalTimeInSeconds() <= 10 * 60) {
                    //нашли первое ТС со временем прибытия в зону до 10мин
                    int objectId = arriveToPointsVehicles.getArrivalTimes().get(i).getObjectId();
                    if(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles()!=null){
                        Vehicle vehicle = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(objectId);
                        showNearestVehivleToPointArrived(vehicle);
                    }
                    // Returns after the first match even when the vehicle map is null, so later
                    // entries are never checked.
                    return;
                }
            }
        }
    }

    /**
     * Logs the sector bounds using the same fractions that the touch listener tests.
     */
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

    //размеры окна infowindow
    int infoWindowHeight;
    int infoWindowWidth;

    //экранные координаты выбранного маркера
    int chooseMarkerEndX;
    int chooseMarkerEndY;

    //конечные координаты , где должен быть расположен infowindow маркера
    int infoWindowEndX;
    int infoWindowEndY;
    int infoWindowEndTagGeozoneX, infoWindowEndTagGeozoneY;

    private void drawArrivalDiagramView(Marker marker) {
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

        // width - (width - markerX) reduces to markerX, so this centres the view horizontally on
        // the marker. For example, a marker at x=540 and a view 300 wide give 540 - 150 = 390.
        infoWindowEndTagGeozoneX = (int) (width - ((width - chooseMarkerEndX) * 1) - (infoWindowWidth / 2));

        // A result of exactly 0 is turned into -1 because the setX below is skipped for 0. Without
        // this, a view that should sit at the left edge would keep its old X.
        if (infoWindowEndTagGeozoneX == 0) {
            infoWindowEndTagGeozoneX = -1;
        }

        float scale = context.getResources().getDisplayMetrics().density;

        // The view's bottom edge sits 25dp above the marker point. For example, at density 2 with
        // markerY=800 and a view 200 high, 800 - 200 - 50 = 550.
        infoWindowEndTagGeozoneY = (int) (height - ((height - chooseMarkerEndY) * 1) - (infoWindowHeight) - ((int) (25 * scale)));

        // Same reason as for X: a 0 is turned into -1 so that setY is still applied.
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
        // The custom view replaces the map's own info window, so the default one is hidden.
        markerChooseTagGeozone.hideInfoWindow();
    }

    //создание View для маркера тег зоны
    public void setCustomInfoWindowMarkerTagGeozone(Marker marker, Context context) {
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
            // These measured sizes replace the ones drawArrivalDiagramView just read from the
            // on-screen view.
            infoWindowHeight = infoWindowMarkerTagGeozone.getMeasuredHeight();
            infoWindowWidth = infoWindowMarkerTagGeozone.getMeasuredWidth();

            //готовим обработку исходя из 5_и тапов до остановки по бгуппам в зависммости от ТС
            if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() != null) {
                if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone()
                        .getArriveToPointsVehicles() != null) {
                    ivBtnCloseInfowindow = (ImageView) infoWindowMarkerTagGeozone.findViewById(R.id.iv_btn_close_infowindow);
                    ivBtnCloseInfowindow.setOnClickListener(this);
                    infoWindowMarkerTagGeozone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() != null) {
                                ArriveToPointsVehicles arriveToPointsVehicles
                                        = GeneralPresenter.getInstanceGeneralPresenter().
                                        getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles();
                                if (arriveToPointsVehicles != null && arriveToPointsVehicles.getArrivalTimes() != null) {
                                    if (arriveToPointsVehicles != null && arriveToPointsVehicles.getArrivalTimes() != null && arriveToPointsVehicles.getArrivalTimes().size() > 0) {
                                        // A click anywhere on the view uses the first arrival
                                        // entry, with no time limit, unlike the fourth-sector
                                        // handler.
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
                            // Only the initial press is tested, so a single tap triggers a sector
                            // handler once.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                float x_position = event.getX(); // getting finger x position
                                float y_position = event.getY(); // getting finger y position

                                // Reads the real on-screen size at the moment of the touch. The
                                // shared size fields may have been overwritten by the vehicle info
                                // view.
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

                            // Returning false leaves the event unconsumed, so the view's click
                            // listener still fires after sector handling.
                            return false;
                        }
                    });
                }

            }

            // Moves the camera for the stored tag-geozone marker, not for the marker passed in.
            adjustMarkerPositionToShowInfoWindowCorrectly(markerChooseTagGeozone);

        }
    }

    /**
     * Method that is necessary to view (Marker Vehicle selected by user)
     * @param marker
     */
    private void placeSelectedVehicleInfoView(Marker marker){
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

        // Centres the vehicle view horizontally on the marker: markerX minus half the view width.
        infoWindowEndX = (int) (width - ((width - chooseMarkerEndX) * 1) - (infoWindowWidth / 2));

        if (infoWindowEndX == 0) {
            infoWindowEndX = -1;
        }

        float scale = context.getResources().getDisplayMetrics().density;

        // Places the bottom edge 70dp above the marker point. For example, at density 3 with
        // markerY=1000 and a view 300 high, 1000 - 300 - 210 = 490.
        infoWindowEndY = (int) (height - ((height - chooseMarkerEndY) * 1) - (infoWindowHeight) - ((int) (70 * scale)));
        // 0 is changed to -1 so that the setY below still runs.
        if (infoWindowEndY == 0) {
            infoWindowEndY = -1;
        }

        if (infoWindowEndX != 0) {
            viewSelectedVehicleInfoWindow.setX(infoWindowEndX);
        }
        if (infoWindowEndY != 0) {
            viewSelectedVehicleInfoWindow.setY(infoWindowEndY);
        }

        // Before layout the view reports a size of 0, so the computed position would be wrong. The
        // view is moved a full screen away instead of appearing misplaced.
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
        if (viewFragmentMap != null) {
            // keyIdVehicle starts at -1, so only a positive id means a vehicle is selected.
            if(keyIdVehicle>0){
                //запускаем loader
                Vehicle vehicle=GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(keyIdVehicle);
                String mLatitude=""+vehicle.getPosition().latitude;
                String mLongitude=""+vehicle.getPosition().longitude;
                Bundle args_get_address_from_server = new Bundle();
                args_get_address_from_server.putString("loader_get_address_from_server_lat",mLatitude);
                args_get_address_from_server.putString("loader_get_address_from_server_lng", mLongitude);
                // The map-type argument is deliberately passed as null.
                args_get_address_from_server.putString("loader_get_address_from_server_type_map", null);
                try {
                    // The marker and centring flag are stored before the loader starts. Its result
                    // arrives later in handleFinishLoadingGetAddressFromServer, which reads them.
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
     * selectedMarker still matching that request.
     */
    public void handleFinishLoadingGetAddressFromServer(String commandString){
        //вот что мы получили чем надо заполенить Vehicle.address
        Vehicle vehicle=GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(keyIdVehicle);
        vehicle.setAddress(commandString);

        viewSelectedVehicleInfoWindow =
                (LinearLayout) UI_Util_Map.getViewInfoWindowInFragmentV2((Vehicle) selectedMarker.getTag(),
                        viewFragmentMap, context, this, iCommandVehicleMLP);
        // The camera is moved before the view is placed, because placement uses the marker's
        // current screen position.
        if(moveMarkerToCenter){
            adjustMarkerPositionToShowInfoWindowCorrectly(selectedMarker);
        }
         //отрисовываем на Infowindow с учетом координат маркера
        placeSelectedVehicleInfoView(selectedMarker);
    }



    /**
     * Builds and places the info view at once, without fetching an address first.
     */
    private void createAndPlaceSelectedVehicleInfoViewOLD(Marker marker, Context context,boolean moveMarkerToCenter) {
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
        // Removes the previously shown ask-marker from the shared static field before a new
        // nearby-vehicle request, so only one exists at a time.
        if(UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER!=null){
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.remove();
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER=null;
        }
        //запускаем loader
        iCreateLoaders.loaderStart_downloadFromServerCloseVehicle(ordePoint);
    }

    public void editGeozone(Geozone geozone) {
        // The zone being edited is removed from the list and the list is redrawn, so it is not
        // shown twice next to its editable copy.
        geoList.remove(geozone); //удаляем зона
        updateVehicleGeozones(geoList);
        UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE=true;

        ToolbarButtonSettings.getInstance().setToolbarFragmentGoogleMapAddEditGeozone();

        llGeozoneInfo.setVisibility(View.VISIBLE);
        buttonDisableMap();
        // Vehicle markers are hidden while a geozone is being edited.
        showOffMarkers(mMarkers); //убрать все маркеры
        tvAddGeozoneName.setText(geozone.getName());
        tvAddGeozoneDescription.setText(geozone.getDescription());
        // The bounds come from the zone's four extreme points, so the camera fits the whole zone.
        LatLngBounds latLngBoundsGeozone = LatLngBounds.builder()
                .include(geozone.getLatLngLeft())
                .include(geozone.getLatLngRight())
                .include(geozone.getLatLngUp())
                .include(geozone.getLatLngDown())
                .build();
        // Padding is 100dp, because dp holds the scale used for zone framing.
        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsGeozone, dp * 100)); //камера туда где зона
        if (geozone.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
            llCircleGeozone.setVisibility(View.GONE);
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_POLYGONE = true;
            UIConstantsVariables.editGeozne = geozone.readyGeozonePolygoneToEdit(context, getMap());
            UIConstantsVariables.editGeozne.setType(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON);
        } else if (geozone.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE)) {
            llCircleGeozone.setVisibility(View.VISIBLE);
            UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE = true;
            UIConstantsVariables.editGeozne = geozone.readyGeozoneCircleToEdit(context, getMap());
            // For a circle, the radius is taken from the first point.
            showValueRaduisText(geozone.getPoints().get(0).getRadius());
            UIConstantsVariables.editGeozne.setType(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE);
            step_circle_radius = setValueSeekBar();
        }

        // setPadding takes (left, top, right, bottom), so only the top gets padding: a quarter of
        // the screen height. The camera is then re-centred on the zone's middle inside the
        // remaining area.
        int height = ((Integer) UiUtil.getScreenSize().get(0)) / 4;
        int width = 0;
        int bottom = 0;
        int top = 0;
        getMap().setPadding(width, height, top, bottom);
        getMap().moveCamera(CameraUpdateFactory.newLatLng(geozone.getMiddleGeozoneOnMap()));

        handleAddEditGeozoneModeButtons();
    }

    public void showValueRaduisText(int radius) {
        String value = getResources().getString(R.string.textRaduisAndValue) + " " + radius + " " + getResources().getString(R.string.value_metr);
        tvRaduis.setText(value);


        float maxRaudisGeozone_DISPLAY;
        // A configured maximum of 0 means none is set, so the value from getMaxRadius is used.
        if (UIConstantsVariables.maxRadiusGeozone == 0) {
            maxRaudisGeozone_DISPLAY = (int) getMaxRadius();
        } else {
            maxRaudisGeozone_DISPLAY = UIConstantsVariables.maxRadiusGeozone; //максимальная дистанция задана в конфигах
        }
        // Converts the radius to a 0–100 seek-bar percentage. For example, radius 500 with a
        // maximum of 2000 gives 500 / 20 = 25.
        setViewSeekBar((int) ((float) radius / ((float) maxRaudisGeozone_DISPLAY / 100.0f)));
    }
}
