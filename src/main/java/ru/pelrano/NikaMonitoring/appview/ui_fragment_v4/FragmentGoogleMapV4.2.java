package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.util.Map;
import java.util.Observer;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui.UI_Util_Map;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/**
 * Google map fragment: sets up the map view's controls, geozone editing widgets
 * and info windows, and handles map, camera and marker events.
 */
public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap implements
        Observer,
        IconUpdater.IconListener,
        OnMapReadyCallback,
        LocationListener,
        I_MapMethods,
        View.OnClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.InfoWindowAdapter {

    private GoogleMap gMap;
    private LinearLayout viewMapMenuFragment;
    private LinearLayout llGeozoneInfo;
    private ImageView ivBtnBlackColorGeozone;
    private ImageView ivBtnBlueColorGeozone;
    private ImageView ivBtnBrownColorGeozone;
    private ImageView ivBtnGreenColorGeozone;
    private ImageView ivBtnLightBlueColorGeozone;
    private ImageView ivBtnPinkColorGeozone;
    private ImageView ivBtnOrangeColorGeozone;
    private ImageView ivBtnVioletColorGeozone;
    private ImageView ivBtnRedColorGeozone;
    private ImageView ivBtnYellowColorGeozone;
    private LinearLayout llCircleGeozone;
    private TextView tvTypeAddGeozone;
    private ImageView ivCloseAddGeozone;
    private ImageView ivConfirmAddGeozone;
    private TextView tvRaduis;
    private EditText tvAddGeozoneName;
    private EditText tvAddGeozoneDescription;
    private SeekBar seekBarRaduisCircle;
    private View viewFragmentMap;
    private ImageView myNotification;
    private ImageView mMyLocationImageBtn;
    private ImageView TrackerBtn;
    private ImageView mObjects;
    private ImageView mRecordImage;
    private ImageView zoomUp;
    private ImageView zoomDown;
    double step_circle_radius = 1;
    private LinearLayout llLayoutInfoWindowFragmentGoogleMap;
    private LinearLayout viewSelectedVehicleInfoWindow;
    private RelativeLayout viewTagGeozoneInfoWindow;
    private Marker markerChooseTagGeozone;
    private Marker markerSelectedVehicle;
    private Map<Integer, Marker> mMarkers;
    private boolean mapReady = false;
    private int keyIdVehicle = -1;
    private boolean menuFragmentMapOpen = false;
    private String colorValue = UIConstantsVariables.CIRCLE_BACKGROUND_COLOR_DEFAULT;
    int chooseMarkerStartX,infoWindowStartX;
    int chooseMarkerStartY, infoWindowStartY,
            infoWindowStartTagGeozoneX, infoWindowStartTagGeozoneY ;
    public boolean KEY_MARKER_CHOOSED_TAG_GEOZONE, KEY_INFOWINDOW_SHOW;


    /**
     * Binds every control of the map screen to this fragment as its click listener, so
     * viewFragmentMap must already be inflated before this runs. It ends by hiding both custom
     * info windows, so the screen always starts with neither shown.
     */
    private void initFragment() {

        myNotification = viewFragmentMap.findViewById(R.id.my_notification);
        myNotification.setOnClickListener(this);

        mObjects = viewFragmentMap.findViewById(R.id.my_objects);

        // When TYPE_SCREEN_MOBILE_DEVICES is 1, the objects button is disabled, hidden and given
        // no click listener. Any other value shows it and wires it to this fragment.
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
        // Clears any color filter on the background of both text fields, so they keep the plain
        // look of their drawable.
        tvAddGeozoneName.getBackground().clearColorFilter();
        tvAddGeozoneDescription.getBackground().clearColorFilter();

        seekBarRaduisCircle = viewFragmentMap.findViewById(R.id.sbValueRaduis);
        seekBarRaduisCircle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A step of zero or less turns every seek bar change into a no-op. Nothing is
                // redrawn and VALUE_GEOZONE_CIRCLE_COMPLETE keeps its old value.
                if (step_circle_radius > 0) {

                    // The radius is the step times the progress, for example a step of 10 and a
                    // progress of 25 give 250. The int copy is the same value truncated toward
                    // zero and is what the label shows and the completeness check uses.
                    final double raduis = step_circle_radius * progress;

                    int raduisRoundValue = (int) (step_circle_radius * progress);

                    if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE) {

                        showValueRaduisText(raduisRoundValue);

                        // The previous edit circle is removed before the geozone is rebuilt, so
                        // only one edit circle stays on the map.
                        if (UIConstantsVariables.circleGeozoneEdit != null) {
                            UIConstantsVariables.circleGeozoneEdit.remove();
                        }

                        // In add mode the chosen color is applied before the rebuild, and the
                        // first point is guarded against a null list or null entry. Edit mode has
                        // no such guard and expects the first point to be present.
                        UIConstantsVariables.editGeozne.setColor(colorValue);
                        if (UIConstantsVariables.editGeozne.getPoints() != null) {
                            if (UIConstantsVariables.editGeozne.getPoints().get(0) != null) {
                                ((Geozone.Point) UIConstantsVariables.editGeozne.getPoints().get(0)).setRadius(raduis);
                            }
                        }
                        // readyGeozoneCircleToEdit returns the geozone to keep editing, so its
                        // result replaces editGeozne.
                        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());

                    } else if (UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {

                        if (UIConstantsVariables.circleGeozoneEdit != null) {
                            UIConstantsVariables.circleGeozoneEdit.remove();
                        }

                        showValueRaduisText(raduisRoundValue);
                        ((Geozone.Point) UIConstantsVariables.editGeozne.getPoints().get(0)).setRadius(raduis);
                        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());
                    }

                    // A circle counts as complete only while the truncated radius is at least 1. A
                    // fractional radius below 1 leaves it incomplete.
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
        viewSelectedVehicleInfoWindow = (LinearLayout) viewFragmentMap.findViewById(R.id.view_infowindow);
        viewTagGeozoneInfoWindow = (RelativeLayout) viewFragmentMap.findViewById(R.id.view_infowindow_marker_tag_geozone);

        hideInfoWindow();
        hideInfoWindowTagGeozone();

    }



    @Override
    public View getInfoContents(Marker marker) {
        View view = null;
        // Calls hideInfoWindow on the marker first. A null return from this adapter leaves the
        // default info window content, so vehicle and tag-geozone markers use their own views laid
        // over the map instead.
        marker.hideInfoWindow();

        // Untagged markers return null before KEY_INFOWINDOW_SHOW is set, so they never mark an
        // info window as shown.
        if (marker.getTag() == null) {
            return null;
        }
        else if (marker.getTag() instanceof String &&
                marker.getTag().toString().equals("marker_point_destination")) {
            view = UI_Util_Map.customInfoViewVehicleClosed(marker,
                    context,
                    GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose(),
                    GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles());
            KEY_INFOWINDOW_SHOW = true;
            return view;
        }
        else if (marker.getTag() instanceof String &&
                marker.getTag().toString().equals("ArriveToPointGeozone")) {
            // This branch dereferences markerChooseTagGeozone, not the clicked marker, so that
            // field must be set before a marker tagged "ArriveToPointGeozone" is tapped.
            setCustomInfoWindowMarkerTagGeozone(markerChooseTagGeozone, context);
            if (markerChooseTagGeozone.isInfoWindowShown()) {
                markerChooseTagGeozone.hideInfoWindow();
            }
        } else if (marker.getTag() instanceof Vehicle) {
            createAndPlaceSelectedVehicleInfoView(marker, context, true);
        }

        KEY_INFOWINDOW_SHOW = true;
        return null;
    }

    private void showInfoWindows() {
        // The vehicle window is repositioned only while a vehicle id greater than 0 is held. The
        // initial -1 means no vehicle is selected.
        if (viewSelectedVehicleInfoWindow != null && keyIdVehicle > 0) {
            placeSelectedVehicleInfoView(markerSelectedVehicle);
        }
        if (viewTagGeozoneInfoWindow != null && markerChooseTagGeozone != null && KEY_MARKER_CHOOSED_TAG_GEOZONE) {
            drawArrivalDiagramView(markerChooseTagGeozone);
        }
    }

     @Override
    public void onCameraIdle() {
        // Overlay info windows are hidden while the camera moves and are placed again here, once
        // the projection is stable.
        showInfoWindows();
    }

    @Override
    public void onCameraMoveCanceled() {
        if (menuFragmentMapOpen) {
            viewMapMenuFragment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCameraMove() {
        // Saves the position on every camera move step, so the stored last position follows the
        // camera even if it never becomes idle.
        saveLastMapPosition();
        // While a circle geozone is being added or edited, its center follows the camera, so
        // panning the map moves the circle.
        if(UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE && UIConstantsVariables.VALUE_CIRCLE_GEOZONE_ADD) {
            showGeozoneCenterFromCameraPosition();
        } else if(UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE && UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE_CIRCLE) {
            showGeozoneCenterFromCameraPositionEdit();
        }

        // Any camera move closes the map menu flag. The menu view itself is hidden by the
        // move-started and move-canceled callbacks.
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
            // Both overlay windows are hidden at the start of a move. The marker's screen point
            // and each window's left and top are stored as the start values, which later placement
            // code can compare against.
            viewSelectedVehicleInfoWindow.setVisibility(View.GONE);
            if (markerSelectedVehicle != null) {
                // This Location object is filled but never read afterward. Only the screen
                // projection of the marker's position is used.
                Location markerVehicle = new Location("Marker");
                markerVehicle.setLatitude(markerSelectedVehicle.getPosition().latitude);
                markerVehicle.setLongitude(markerSelectedVehicle.getPosition().longitude);

                LatLng markerLatLng = new LatLng(markerSelectedVehicle.getPosition().latitude,
                        markerSelectedVehicle.getPosition().longitude);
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
            viewTagGeozoneInfoWindow.setVisibility(View.GONE);
            if (markerChooseTagGeozone != null) {
                markerChooseTagGeozone.hideInfoWindow();
            }

            // The start values are captured only while a tag geozone marker is chosen. It shares
            // chooseMarkerStartX and chooseMarkerStartY with the vehicle marker, so when both
            // markers are present the tag geozone values overwrite the vehicle ones.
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
        gMap = googleMap;
        int mapType = AppSettings.getMapType(getActivity());
        // A stored map type of 0 selects the normal map and 1 selects the hybrid map. Any other
        // value leaves the map's default type.
        switch (mapType) {
            case 0:
                gMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                gMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID);
                break;
        }

        if (DatabaseManager.getInstance(context).getUseTrafficJam()) {
            googleMap.setTrafficEnabled(true);
        } else {
            googleMap.setTrafficEnabled(false);
        }

        // My-location is switched on only with location permission. The same guard later switches
        // it off again, so after this method it ends disabled either way.
        if (UIConstantsVariables.userPermittedUseLocationData(context)) {
            googleMap.setMyLocationEnabled(true);
        }

        // Built-in zoom, compass, my-location button, toolbar, rotate and tilt are turned off. The
        // fragment's own buttons take their place, and a map without rotation or tilt keeps screen
        // projections simple.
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

         handlePressPolugonOrCircle();
        //show selected geozone
        if (UIConstantsVariables.KEY_SHOW_GEOZONE) {
            highlightSelectedGeozone();
            UIConstantsVariables.KEY_SHOW_GEOZONE = false;
        }

        gMap.setInfoWindowAdapter(this);
        // mapReady becomes true only after all listeners and the adapter are set, just before the
        // camera is restored to the last saved position and zoom.
        mapReady = true;

        openLastMapLocationAtLastZoom(true);

        gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

                // Markers are built once tiles are loaded. Any exception, for example mMarkers not
                // yet being filled, is swallowed, and the selected vehicle's window is then simply
                // not shown.
                try {
                    updateVehicleMarkers();

                    // A selected vehicle id with no marker leaves markerSelectedVehicle unchanged
                    // and shows no window.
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








}
