package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.appview.register.MapUtils;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

/**
 * Map fragment that draws vehicle markers and geozones on a GoogleMap and redraws them when
 * GeneralPresenter notifies it of new geozones, vehicles or command strings.
 */
public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap implements Observer, IconUpdater.IconListener, OnMapReadyCallback, LocationListener, I_MapMethods, View.OnClickListener,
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

    protected Handler mInternalHandler;

    private GoogleMap gMap;

    ArrayList<Geozone> geoList;

    private boolean mapReady = false;

    public boolean isMapReady() {
        return mapReady;
    }

    private LinearLayout viewMapMenuFragment;

    private boolean menuFragmentMapOpen = false;

    private IconUpdater iconUpdater;

    private Map<Integer, Marker> mMarkers;

    Geozone geozoneForShow;

    private I_CreateLoaders iCreateLoaders;

    /**
     * Moves the camera to the selected geozone and shows its name in the toolbar. If no id
     * matches, the bounds come from a newly constructed Geozone.
     */
    private void highlightSelectedGeozone() {
        int id = GeneralPresenter.getInstanceGeneralPresenter().getSelectedGeozoneId();
        Geozone geoE = new Geozone();
        for (Geozone g : GeneralPresenter.getInstanceGeneralPresenter().getListGeozones()) {
            if (id == g.getId()) {
                geoE = g;
                break;
            }
        }
        LatLngBounds bounds = LatLngBounds.builder()
                .include(geoE.getLatLngLeft())
                .include(geoE.getLatLngRight())
                .include(geoE.getLatLngUp())
                .include(geoE.getLatLngDown())
                .build();
        // Padding of 50 pixels keeps the zone's edges off the screen border.
        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        geozoneForShow = geoE;
        String title = geoE.getName().trim();
        ToolbarButtonSettings.getInstance().getTextViewTitleTextToolbar().setText(title);
        // Clears the flag so the zone is shown only once.
        UIConstantsVariables.KEY_SHOW_GEOZONE = false;
    }

    /**
     * Does nothing when no location is saved. Otherwise it uses the saved zoom, centred on the
     * selected vehicle when asked and when that vehicle has a marker.
     */
    private void openLastMapLocationAtLastZoom(boolean centerOnSelectedVehicle) {
        if (AppSettings.getLocation(context) == null)
            return;
        LatLng myPosition = new LatLng(AppSettings.getLocation(context).getLatitude(), AppSettings.getLocation(context).getLongitude());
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

    /**
     * Installs the polygon and circle click handlers. In add or edit mode, a shape that is not
     * complete becomes unclickable. Otherwise the tag, which holds the geozone id set in
     * updateVehicleGeozones, finds the geozone.
     */
    public void handlePressPolugonOrCircle() {

        gMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {

            @Override
            public void onPolygonClick(Polygon polygon) {
                if (polygon.getTag() != null) {
                    if (UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE || UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                        if (!UIConstantsVariables.VALUE_GEOZONE_POLYLINE_COMPLETE) {
                            polygon.setClickable(false);
                            getMap();
                        }
                    } else {
                        polygon.setClickable(true);
                        for (int i = 0; i < geoList.size(); i++) {
                            if (geoList.get(i).getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_POLYGON)) {
                                if (polygon.getTag().equals(geoList.get(i).getId())) {
                                    Geozone geozone = geoList.get(i);
                                    // Clicks toggle the menu: the first click opens the dialog,
                                    // and the next click on any matching shape hides the menu
                                    // view.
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
        // Showing the window again makes an open balloon pick up the new icon.
        if (marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
    }

    @Override
    public synchronized void setDefaultMarkerIcon(Vehicle vehicle) {
        if (vehicle == null || vehicle.id < 0)
            return;
        int ID = vehicle.id;
        if (!mMarkers.containsKey(ID))
            return;

        Marker marker = mMarkers.get(ID);
        // The balloon state is read before the icon changes so it can be restored afterwards.
        boolean isBalloonVisible = marker.isInfoWindowShown();

        BitmapDescriptor bd = getMarkerIcon(vehicle);

        // A null icon leaves the current one in place.
        if (bd != null) {
            marker.setIcon(bd);

        }
        if (isBalloonVisible) {
            marker.showInfoWindow();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof GeneralPresenter) {
            if (data instanceof Geozone) {
                ArrayList<Geozone> listG = ((GeneralPresenter) observable).getListGeozones();
                if (listG != null && listG.size() > 0) {
                    // Geozones are redrawn only when their display is switched on, the list is not
                    // empty, and no add or edit mode is active.
                    if (UIConstantsVariables.VALUE_SHOW_GEOZONES_ON_MAP == 1) {
                        if (!UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE && !UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE) {
                            updateVehicleGeozones(listG);
                        }
                    }
                }
            } else if (data instanceof Vehicle) {
                updateVehicleMarkers();
            } else if (data instanceof String) {
                String command = (String) data;
                if (command.equals("OrderVehicleCloseAskCode")) {
                    if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose() != null && GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getArriveToPointsVehicles() != null) {
                        drawMarkerArriveToPointVehicle();
                    }
                } else if (command.equals("OrderVehicleCloseAskGeozoneCode")) {
                    if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() != null && GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles() != null) {
                        GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles().getArrivalTimes().size();
                        drawMarkerArriveToPointGeozone();
                    }
                } else if (command.equals("historyfragment_lodergetaddressfromserver")) {
                    handleFinishLoadingGetAddressFromServer(GeneralPresenter.getInstanceGeneralPresenter().getVehicleAddress());
                }

            }
        }
    }

    public void updateVehicleMarkers() {
        if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
            // Copies the values into a list so the async update works on a snapshot of the map.
            ArrayList<Vehicle> vehiclesArr = new ArrayList<>(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().values());
            if (vehiclesArr.size() > 0) {
                updateMarkersAsync(vehiclesArr);
            }
        }
    }

    /**
     * Removes the edit shapes unless editing, then rebuilds every geozone shape from listG.
     */
    public void updateVehicleGeozones(ArrayList<Geozone> listG) {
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

                // Old shapes are removed from the map before the list is cleared; otherwise they
                // would stay drawn but no longer be tracked.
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
                        Polygon polygon = geoList.get(j).createPolygonGeozone(context, getMap());
                        // The tag is the geozone id, which the click handlers compare against.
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

    /**
     * Makes sure the user's own vehicle exists in the presenter's vehicle map and shows its
     * marker. When a real vehicle id (above 0) is present, the placeholder marker under id 0 is
     * removed through handler message 3.
     */
    private void updateCurrentUserVehicle() {
        refreshUserVehicle();
        if (GeneralPresenter.getInstanceGeneralPresenter().getMyUserVehicleId() > 0) {
            Vehicle v = GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(GeneralPresenter.getInstanceGeneralPresenter().getMyUserVehicleId());
            GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserVehicle(v);

            if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().containsKey(GeneralPresenter.getInstanceGeneralPresenter().getMyUserVehicleId())) {
                if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null && GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().containsKey(0)) {
                    Set<Integer> list = new HashSet<>();
                    list.add(0);
                    // message 3: remove the markers of the given vehicle ids
                    Message.obtain(mInternalHandler, 3, list).sendToTarget();
                }
            }
            iconUpdater.updateVehicle(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle());
        }
        // Markers are only placed once the map is ready. Before that, only the presenter state is
        // updated.
        if (isMapReady()) {
            updateVehicleMarkerOnMap(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle(), false);
        }
    }

    /**
     * Builds the current user vehicle only when none is set yet. It loads it from the content
     * resolver by the account's vehicle id, or falls back to an empty vehicle with id 0. The
     * vehicle is always marked Online and stored in the vehicle map under its id.
     */
    private void refreshUserVehicle() {
        int userVehicleId = Account.getVehicleId();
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

        // Runs on every call, even when the current vehicle already existed, so the position and
        // the address loader are refreshed each time.
        setUserVehicleLocation();
        iCreateLoaders.loaderStart_IdAddress(null);
    }


    /**
     * Device coordinates are trusted only when both latitude and longitude are non-zero. Otherwise
     * the vehicle is reloaded from the content resolver, and the existing one is kept if that
     * lookup returns null.
     */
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
            // Accuracy is truncated to whole metres, so 12.7 becomes 12.
            GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().radius = (int) GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserPositionUpdater().getLocation().getAccuracy();
        } else {
            int userVehicleId = Account.getVehicleId();
            Vehicle v = Vehicle.get(NikaApplication.getInstance().getContentResolver(), userVehicleId);
            if (v != null) {
                GeneralPresenter.getInstanceGeneralPresenter().setCurrentUserVehicle(v);
            }
        }
    }

    /**
     * Creates or updates one vehicle's marker. With moveMarkerToCenter set, the info view for the
     * selected vehicle is also placed.
     */
    public void updateVehicleMarkerOnMap(Vehicle v, boolean moveMarkerToCenter) {
        if (v == null)
            return;

        try {
            // Only the user's own vehicle, with an id other than 0, gets its location replaced by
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
                // The anchor puts the point 80% down the icon on the vehicle position.
                MarkerOptions options = new MarkerOptions().position(v.getPosition()).title("").anchor(0.5f, 0.8f);
                BitmapDescriptor bd = getMarkerIcon(v);
                if (bd != null) {
                    options.icon(bd);
                }
                marker = getMap().addMarker(options);

                // The vehicle is stored as the tag so later marker callbacks can find it.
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

            // Vehicle markers are hidden while a geozone is being added or edited.
            boolean markerVisible = UIConstantsVariables.VALUE_ENABLE_ADD_GEOZONE || UIConstantsVariables.VALUE_ENABLE_EDIT_GEOZONE ? false : true;
            marker.setVisible(markerVisible);

            // The info view is only placed for the selected vehicle, only when its marker is
            // visible and centring was asked for.
            if (moveMarkerToCenter && v.getId() == GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId() && markerVisible) {
                createAndPlaceSelectedVehicleInfoView(marker, context, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
