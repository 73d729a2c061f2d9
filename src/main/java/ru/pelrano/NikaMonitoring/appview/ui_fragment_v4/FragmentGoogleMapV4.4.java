package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_CommandVehicleMLP;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_CreateLoaders;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.CurrentUserPositionUpdater;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.ArriveToPointsVehicles;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap  implements Observer, IconUpdater.IconListener,
        OnMapReadyCallback, LocationListener, I_MapMethods, View.OnClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, GoogleMap.InfoWindowAdapter {


    private Map<Integer, Marker> mMarkers;
    private UpdateMarkersTask mUpdateMarkersTask;

    Geozone geozoneForShow;

    public boolean KEY_MARKER_CHOOSED_TAG_GEOZONE = false;

    private int keyIdVehicle = -1;

    private I_CreateLoaders iCreateLoaders;

    private I_CommandVehicleMLP iCommandVehicleMLP;

    private boolean menuFragmentMapOpen = false;

    private LinearLayout viewMapMenuFragment;
    private LinearLayout viewSelectedVehicleInfoWindow;
    private RelativeLayout viewTagGeozoneInfoWindow;

    private GoogleMap gMap;

    private Marker markerChooseTagGeozone;

    private int dp;

    public void deleteMarkers(Set<Integer> selectedMarkersId) {
        for (Integer id: selectedMarkersId) {
            // An id is handled if it is in either the presenter's vehicle map or the local marker
            // map, so both are cleared even when one of them is already out of sync.
            if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(id) != null || mMarkers.containsKey(id)) {
                try {
                    GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().remove(id);

                    Marker marker = (Marker) mMarkers.get(id);
                    if (marker != null) {
                        // The marker is removed from the map before its entry is dropped; dropping
                        // only the entry would leave it drawn with no handle to remove it later.
                        marker.remove();
                    }
                     mMarkers.remove(id);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Each null check returns early so a map that has no camera target yet never overwrites the
    // saved position with nothing.
    private void saveLastMapPosition() {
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

        // The location is built before the context check, but nothing is stored unless the context
        // is present.
        if (context == null) {
            return;
        }

        AppSettings.setLocation(context, location);
        // Zoom is stored beside the position so that getLastMapZoom returns the level the user
        // last saw.
        AppSettings.setZoom(context ,getMap().getCameraPosition().zoom);
    }




    public float getLastMapZoom() {
        return AppSettings.getZoom(context);
    }

    public void setLastMapZoom(float zoom) {
        AppSettings.setZoom(context,zoom );
    }


    public void updateMarkersAsync(ArrayList<Vehicle> vehicles) {
        // A running task is cancelled before a new one starts, so at most one marker update is in
        // flight and a stale list cannot overwrite a newer one.
        if (mUpdateMarkersTask != null && mUpdateMarkersTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUpdateMarkersTask.cancel(true);
            mUpdateMarkersTask = null;
        }
        mUpdateMarkersTask = new UpdateMarkersTask();
        // The thread pool executor lets this task run beside other AsyncTasks instead of waiting
        // behind them on the serial executor.
        mUpdateMarkersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vehicles);
    }


    private void createUserPositionUpdater() {

        // The updater is held by the presenter, and every location fix it reports refreshes the
        // current user's vehicle.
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


    // The geozone is only stored and flagged here; it is drawn later wherever KEY_SHOW_GEOZONE is
    // read.
    public void showGeozoneOnMap(Geozone geozoneForShow) {
        UIConstantsVariables.KEY_SHOW_GEOZONE = true;
        this.geozoneForShow = geozoneForShow;
    }

    public void drawMarkerArriveToPointVehicle() {
        // Any earlier destination marker is removed first, so only one vehicle arrival marker is
        // on the map at a time.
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
        // Vehicles are reloaded from the database once the destination marker is drawn.
        iCreateLoaders.loaderStart_GetVehiclesFromDb();
    }



    public void drawMarkerArriveToPointGeozone() {
        if (UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER != null) {
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.remove();
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER = null;
        }
        // This check always passes, since the marker was cleared just above.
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

            // The camera is moved before the info window is shown, so the window opens with the
            // marker placed by getMapPositionForSelectedVehicle at the last saved zoom.
            adjustMarkerPositionToShowInfoWindowCorrectly(UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER);

            KEY_MARKER_CHOOSED_TAG_GEOZONE = true;
            markerChooseTagGeozone = marker;
            UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.showInfoWindow();
        }
        KEY_MARKER_CHOOSED_TAG_GEOZONE = true;
        // Showing, hiding and showing the info window again makes the window be drawn anew for the
        // marker that was just created.
        markerChooseTagGeozone.showInfoWindow();
        markerChooseTagGeozone.hideInfoWindow();


        hideInfoWindowTagGeozone();
        markerChooseTagGeozone.showInfoWindow();
        iCreateLoaders.loaderStart_GetVehiclesFromDb();
    }


    private void adjustMarkerPositionToShowInfoWindowCorrectly(Marker selectedMarker) {
        LatLng ld= new LatLng(selectedMarker.getPosition().latitude
                , selectedMarker.getPosition().longitude);

        ld = getMapPositionForSelectedVehicle(ld);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ld, getLastMapZoom());
        gMap.moveCamera(cameraUpdate);
    }


    private void hideInfoWindow() {
        viewSelectedVehicleInfoWindow.setVisibility(View.GONE);

        // The refresh button registered for the info window is cleared along with the window, so
        // it does not act on a vehicle that is no longer shown.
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
        Iterator iterator = mMarkers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Marker> pair = (Map.Entry<Integer, Marker>) iterator.next();
            Marker marker = (Marker) pair.getValue();
            // Every vehicle marker must be non-null here; the map holds only markers that were
            // added.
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
        // An id of zero or less means no vehicle is selected; each button handler below returns
        // early for it.
        if (keyIdVehicle <= 0) {
            return;
        }

        if (GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId() <= 0) {
            return;
        }

        // The vehicle is read by the presenter's selected id, not by keyIdVehicle, and is expected
        // to be in the vehicle map.
        Vehicle vehicle = (Vehicle) GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId())   ;
        // Both the capability and the current permission must hold before a position request and
        // the refresh circle are started.
        if (vehicle.canAskPosition()) {
            if (vehicle.isAllowAskPosition()) {
                iCommandVehicleMLP.getRefreshPosition(vehicle);
                iCommandVehicleMLP.updateRefreshCircle(vehicle);
            }
        }
    }



    private void btnInfoButton() {
        if (keyIdVehicle <= 0) {
            return;
        }
        iVehicleWorkActivity.setSelectedVehicleId(keyIdVehicle);

        appFragmentChange.callOpenVehicleDetailsFragment(getStandardBundleFromMap());
    }


    private Bundle getStandardBundleFromMap() {
        Bundle bundle = new Bundle();
        bundle.putInt("vehicle_id", keyIdVehicle);
        // A value of 1 marks the map as the fragment the details or command screen was opened
        // from.
        bundle.putInt("bundle_type_fragment_from",1);
        return bundle;
    }


    private void btnHistoryButton() {
        if (keyIdVehicle <= 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("vehicle_id",keyIdVehicle);

        bundle.putInt(UIConstantsVariables.WHICH_FRAGMENT_CALL_HISTORY, UIConstantsVariables.ID_CALL_FROM_MAP_FRAGMENT_TO_HISTORY);
        appFragmentChange.callOpenHistoryMovingVehicleFragmentV02(bundle);
    }


    private void btnCommandButton(){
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
        // ACTION_DIAL only fills in the dialer, so the user still confirms the call and no call
        // permission is needed.
        Intent iPhoneIntent = new Intent(Intent.ACTION_DIAL);

        // The vehicle is read from the content resolver, so the dialer gets the stored phone, not
        // what is cached in the presenter.
        Vehicle vehicle = (Vehicle) Vehicle.get(getActivity().getContentResolver(), keyIdVehicle);
        // A null or empty phone means nothing is dialled and no activity is started.
        if (vehicle.phone == null ) {
            return;
        }
        if (vehicle.phone.equals("") ){
            return;
        }
        // A number starting with 7 gets a leading plus so it is dialled in international form; for
        // example 79001234567 becomes tel:+79001234567.
        if (vehicle.phone.startsWith("7")  ) {
            iPhoneIntent.setData(Uri.parse("tel:+" + vehicle.phone));
        }else {
            iPhoneIntent.setData(Uri.parse("tel:" + vehicle.phone));
        }
        startActivity(iPhoneIntent);
    }


    public void showNearestVehivleToPointArrived(Vehicle vehicle) {
        LatLng fromVehicle = new LatLng(vehicle.getPosition().latitude, vehicle.getPosition().longitude);
        LatLng destinationPoint = new LatLng(UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.getPosition().latitude, UIConstantsVariables.ORDER_POINT_GEOZONE_CLOSE_ASK_MARKER.getPosition().longitude);

        LatLngBounds cameraFrame = null;
        CameraUpdate cameraUpdate = null;

        // Corners are rearranged so that the bounds frame both the vehicle and the destination point
        if ( fromVehicle.longitude < destinationPoint.longitude ) {
            if ( fromVehicle.latitude > destinationPoint.latitude ) {
                LatLng newFromVehicle =  new LatLng(destinationPoint.latitude, fromVehicle.longitude);
                destinationPoint =  new LatLng(fromVehicle.latitude, destinationPoint.longitude) ;
                fromVehicle = newFromVehicle;
            } else if ( fromVehicle.latitude == destinationPoint.latitude ) {
                fromVehicle = new LatLng(fromVehicle.latitude - 1, fromVehicle.longitude);
                destinationPoint = new LatLng(destinationPoint.latitude + 1, destinationPoint.longitude);
            }

            cameraFrame = new LatLngBounds(fromVehicle, destinationPoint);
            // The padding is dp*100 pixels, so dp must be set before this runs; at a dp of 3 the
            // frame keeps 300 pixels clear at each edge.
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    cameraFrame,  dp*100);

        } else if (fromVehicle.longitude == destinationPoint.longitude) {
            LatLng northEast = null;
            LatLng southWest = null;

            if ( fromVehicle.latitude > destinationPoint.latitude ) {
                // The corner latitude is reflected across the vehicle by twice the gap; for
                // example a vehicle at 56 and a point at 55 give 56 - 2 = 54.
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
                    cameraFrame,  dp*100);
        } else {
            LatLng northEast = null;
            LatLng southWest = null;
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
                    cameraFrame,  dp*100);
        }

        getMap().animateCamera(cameraUpdate);
    }

    public void handlePressFirstSector () {
        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() == null)
            return;

        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles() == null )
            return;


        ArriveToPointsVehicles arriveToPointsVehicles = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles();
        if (arriveToPointsVehicles != null) {
            if (arriveToPointsVehicles.getArrivalTimes() != null) {
                for (int i = 0; i < arriveToPointsVehicles.getArrivalTimes().size(); i++) {
                    // The first sector takes the first vehicle in list order whose estimated
                    // arrival is over 30 minutes, which is 1800 seconds; only that one vehicle is
                    // framed, because of the break.
                    if (((ArriveToPointsVehicles.ArrivalTime) arriveToPointsVehicles.getArrivalTimes().get(i)).getEstimatedArrivalTimeInSeconds() > 30 * 60) {
                        int id = ((ArriveToPointsVehicles.ArrivalTime) arriveToPointsVehicles.getArrivalTimes().get(i)).getObjectId();
                        // Only the presence of the vehicle map is checked; an id missing from it
                        // passes null on to the framing method.
                        if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
                            showNearestVehivleToPointArrived((Vehicle) GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(id));
                        }
                        break;
                    }
                }
            }
        }

    }

    public void handlePressSecondSector () {
        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() == null)
            return;

        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles() == null )
            return;


        ArriveToPointsVehicles arriveToPointsVehicles = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles();
        if (arriveToPointsVehicles != null) {
            if (arriveToPointsVehicles.getArrivalTimes() != null) {
                for (int i = 0; i < arriveToPointsVehicles.getArrivalTimes().size(); i++) {
                    // The second sector covers arrivals over 20 and up to 30 minutes, 1200 to 1800
                    // seconds with the lower end excluded, so a value of exactly 1800 falls here
                    // and not in the first sector.
                    if (((ArriveToPointsVehicles.ArrivalTime) arriveToPointsVehicles.getArrivalTimes().get(i)).getEstimatedArrivalTimeInSeconds() > 20 * 60 && ((ArriveToPointsVehicles.ArrivalTime) arriveToPointsVehicles.getArrivalTimes().get(i)).getEstimatedArrivalTimeInSeconds() <= 30*60   ) {
                        int id = ((ArriveToPointsVehicles.ArrivalTime) arriveToPointsVehicles.getArrivalTimes().get(i)).getObjectId();
                        if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
                            showNearestVehivleToPointArrived((Vehicle) GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(id));
                        }
                        break;
                    }
                }
            }
        }
    }



    public void handlePressThirdSector () {
        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone() == null)
            return;

        if (GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles() == null )
            return;


        ArriveToPointsVehicles arriveToPointsVehicles = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getArriveToPointsVehicles();
        if (arriveToPointsVehicles != null) {
            if (arriveToPointsVehicles.getArrivalTimes() != null) {
                for (int i = 0; i < arriveToPointsVehicles.getArrivalTimes().size(); i++) {
                    // The third sector covers over 10 and up to 20 minutes, 600 to 1200 seconds
                    // with the lower end excluded; an arrival of 600 seconds or less is in none of
                    // the three sectors.
                    if (((ArriveToPointsVehicles.ArrivalTime) arriveToPointsVehicles.getArrivalTimes().get(i)).getEstimatedArrivalTimeInSeconds() > 10 * 60 && ((ArriveToPointsVehicles.ArrivalTime) arriveToPointsVehicles.getArrivalTimes().get(i)).getEstimatedArrivalTimeInSeconds() <= 20*60    ) {
                        int id = ((ArriveToPointsVehicles.ArrivalTime) arriveToPointsVehicles.getArrivalTimes().get(i)).getObjectId();
                        if (GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null) {
                            showNearestVehivleToPointArrived((Vehicle) GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(id));
                        }
                        break;
                    }
                }
            }
        }
    }


}
