package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Observer;
import java.util.Set;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.register.VariableApplication;
import ru.pelrano.NikaMonitoring.appview.ui.IconUpdater;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MapMethods;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.GeneralPresenter;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.I_DialogFragmentActivity;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.ToolbarButtonSettings;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerServiceV2;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class FragmentGoogleMapV4 extends BaseFragmentGoogleMap implements Observer, IconUpdater.IconListener,
        OnMapReadyCallback, LocationListener, I_MapMethods, View.OnClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, GoogleMap.InfoWindowAdapter{

    private BroadcastReceiver receiver;
    private Activity activity;

    private int keyIdVehicle = -1;

    private I_DialogFragmentActivity iDialogFragmentActivity;

    private IconUpdater iconUpdater;

    protected Handler mInternalHandler;

    // region ================== create Model Point areas ===================================

    public void showGeozoneCenterFromCameraPosition() {
        // In this code, index 0 is used as the height and index 1 as the width.
        ArrayList<Integer> arrayListWidthHeightMapProject = UiUtil.getScreenSize();

        int heightMap = arrayListWidthHeightMapProject.get(0);
        int widthMap = arrayListWidthHeightMapProject.get(1);

        // geozone center sits horizontally in the middle and at 3/5 of the screen height
        Point pointCircle = new Point( (widthMap / 2), (heightMap * 3/5) );

        // This converts the chosen screen pixel to map coordinates using the current camera. For
        // example, on a 1080x1920 screen the pixel is (540, 1152).
        LatLng latLngCircle = getMap().getProjection().fromScreenLocation(pointCircle);
        Geozone.Point pointGeozone = new Geozone.Point(Double.valueOf(latLngCircle.latitude), Double.valueOf(latLngCircle.longitude));

        // editGeozne is shared static state. The first call builds a circle with one centre point
        // and a radius taken from the current view. Later calls only move that centre and keep the
        // radius already set.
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

        // The circle is marked complete before it is prepared for editing.
        UIConstantsVariables.VALUE_GEOZONE_CIRCLE_COMPLETE = true;
        // The result replaces the shared geozone, so anything holding the old reference sees stale
        // data.
        UIConstantsVariables.editGeozne = UIConstantsVariables.editGeozne.readyGeozoneCircleToEdit(context, getMap());
    }
    // endregion

    // region ================= transport tracker service control methods ===================

    public void startTrackerCommandFromFragmentToActivity() {
        startTrackerButtonPress();
    }

    private void createCommonReceiver() {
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

                    // When the map becomes visible, the highlight is applied again to whatever is
                    // selected.
                    case "ru.pelrano.NikaMonitoring.mapFragmentBecomeVisible":
                        highlightSelectedObject();
                        break;

                    case "ru.pelrano.NikaMonitoring.my_location_send_to_activity":
                        // If an extra is missing, its coordinate falls back to 0.0.
                        double latitude = intent.getDoubleExtra("intent_lacation_latitude", 0.0);
                        double longitude = intent.getDoubleExtra("intent_lacation_longitude", 0.0);

                        Location location = new Location("defualt");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        // The location gets the time of receipt, not the time it was measured.
                        location.setTime(new Date(System.currentTimeMillis()).getTime());

                        // The latest received location replaces the shared value for the user's
                        // own vehicle.
                        UIConstantsVariables.LOCATION_MY_VEHICLE = location;
                        break;
                }
            }
        };
        // From Android 13, a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach it. Older versions have
        // no such flag and take the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, intentFilter);
        }
    }

    private void highlightSelectedObject(){
        // An id of 0 or below counts as nothing selected, so no highlight is drawn.
        if(GeneralPresenter.getInstanceGeneralPresenter().getSelectedVehicleId() > 0){
            highlightSelectedVehicle();
        }
        if(GeneralPresenter.getInstanceGeneralPresenter().getSelectedGeozoneId() > 0){
            highlightSelectedGeozone();
        }
    }

    public void startTrackerButtonPress() {
        boolean autoExecuteTracker = TrackerSettings.getTrackingType(activity, "tracked_by_manually");

        // While tracking runs automatically, the button only shows an information dialog. It never
        // starts or stops the service in that case.
        if (GeneralPresenter.getInstanceGeneralPresenter().isTrackerRunningAutomatically(activity)) {
            iDialogFragmentActivity.showDialogAboutTrackingInformation();
        } else {
            // The confirmation dialog appears only when starting, not when stopping a manual
            // tracker.
            if (AppSettings.isConfirmStartTracker(activity) && !autoExecuteTracker) {
                iDialogFragmentActivity.showStartTrackerDialogFragment();
            } else {
                // Otherwise the button toggles the manual flag. If it is off, the flag is set and
                // the service starts. If it is on, the flag is cleared and the service stops.
                if (!autoExecuteTracker) {
                    TrackerSettings.setTrackingType(activity, "tracked_by_manually", true);
                    TrackerServiceV2.start(activity);
                } else {
                    TrackerSettings.setTrackingType(activity, "tracked_by_manually", false);
                    TrackerServiceV2.stop(activity);
                }
            }
            // The view state is refreshed right away, without waiting for a broadcast.
            updateTrackerViewState();
        }
    }

    /**
     * The tracker animation runs if any of the somebody, schedule or manual flags is set. It stops
     * only when all three are off.
     */
    private void updateTrackerViewState() {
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
        keyIdVehicle = vehicleId;
        // If the vehicle is not in the presenter's map, the toolbar title is cleared to an empty
        // string.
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
        @Override
        protected Void doInBackground(ArrayList<Vehicle>... params) {
            Set<Integer> toUpdate = new HashSet<>();
            ArrayList<Vehicle> vehicles = params[0];
            for (int i = 0; i < vehicles.size(); i++) {
                Vehicle vehicle = vehicles.get(i);

                // Whichever vehicle is flagged as the current user becomes
                // VariableApplication.objectMe. If several are flagged, the last one wins.
                if (vehicle.isCurrentUser) {
                    VariableApplication.objectMe = vehicle;
                }
                // The arrival fields are recalculated on every pass. Vehicles without an arrival
                // entry get both flags cleared, so stale labels do not remain.
                if(GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose() != null
                        && GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleClose().getArriveToPointsVehicles() != null){
                    // The first vehicle to arrive is checked before the others, so a vehicle
                    // matching both gets the first-arrival styling.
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
                    int key_feamale_arrival = GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().checkTimeArrivalAndMarkVehicleTypeForColor(vehicle.getId());
                    // A positive key means the vehicle has a geozone arrival time, and the key
                    // picks its type. Zero clears the label.
                    if(key_feamale_arrival > 0 ){
                        vehicle.show_text_min_arrive_time_geozone = true;
                        vehicle.key_type_time_arrival_to_geozone = key_feamale_arrival;
                        // This overwrites any time set by the point-arrival block above, so the
                        // geozone time takes priority for display.
                        vehicle.vehicle_arrived_time = DateHelper.getTimeCustomStringToArriveToPointFormat01( GeneralPresenter.getInstanceGeneralPresenter().getOrderPointVehicleCloseGeozone().getTimeForEstimateWithTraffic(vehicle.getId()));
                    }else{
                        vehicle.show_text_min_arrive_time_geozone = false;
                        vehicle.key_type_time_arrival_to_geozone = 0;
                    }
                }

                // Every received id is recorded here so that known vehicles missing from this
                // batch can be found later.
                toUpdate.add(vehicle.id);
                // Each vehicle's marker is updated as soon as it is processed, rather than after
                // the whole list.
                publishProgress(vehicle.id);
            }

            // The removal set is every vehicle the presenter knows, minus the ids received in this
            // batch.
            Set<Integer> toRemove = new HashSet<>(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().keySet());
            toRemove.removeAll(toUpdate);
            // keep the current user's vehicle marker when its id is 0
            if(GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle() != null
                    && GeneralPresenter.getInstanceGeneralPresenter().getCurrentUserVehicle().id == 0)
                toRemove.remove(0);

            // message 3: delete markers of vehicles no longer present
            if (toRemove.size() > 0) {
                // The removal message is sent before message 2, so stale markers are handled
                // first.
                Message msg = Message.obtain(mInternalHandler,
                        3, toRemove);
                msg.sendToTarget();
            }
            // message 2: vehicles for markers changed
            Message.obtain(mInternalHandler, 2).sendToTarget();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int vehicleId = values[0];
            // Only a vehicle flagged as the current user updates the stored account vehicle id.
            if(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles() != null
                    && GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleId) != null
                    && GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleId).isCurrentUser)
                Account.setVehicleId(vehicleId);
            // The vehicle is looked up again on the UI thread, so it reflects the presenter's map
            // at that moment and may be null.
            updateVehicleMarkerOnMap(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleId), false);
            iconUpdater.updateVehicle(GeneralPresenter.getInstanceGeneralPresenter().getMapVehicles().get(vehicleId));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
