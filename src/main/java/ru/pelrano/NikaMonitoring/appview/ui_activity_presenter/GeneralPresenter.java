/*
 * Keeps one shared instance that holds results of background loads, server replies and the current
 * vehicle or geozone selection, and broadcasts every change through java.util.Observable. Most
 * setters store the value, mark the object changed and call notifyObservers with a string key, a
 * UI constant or a fresh Vehicle or Geozone, so an observer learns which slot changed and then
 * reads it through the matching getter. Observers run synchronously on the setter's thread, and
 * inside the synchronized setters they hold the presenter lock, so their getter calls re-enter
 * without blocking. The class also locks screen orientation, picks the user location, reports
 * network state and starts or stops the tracker.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.GlobalValuesParametrs;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.ShedulerWhereVehicleFragment;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.CurrentUserPositionUpdater;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerServiceV2;
import ru.pelrano.NikaMonitoring.controller.tracker.TrackerSettings;
import ru.pelrano.NikaMonitoring.controller.util.Account;
import ru.pelrano.NikaMonitoring.controller.util.NetworkUtils;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;
import ru.pelrano.NikaMonitoring.model.models.AccessesVehicle;
import ru.pelrano.NikaMonitoring.model.models.Command;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;
import ru.pelrano.NikaMonitoring.model.models.OrderPointVehicleClose;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class GeneralPresenter extends Observable {

    /**
     * Created lazily by getInstanceGeneralPresenter; the private constructor leaves that method as
     * the only way to obtain the presenter.
     */
    private static GeneralPresenter instance;
    /**
     * -1 means nothing is selected; choosing a vehicle clears the geozone and choosing a geozone
     * clears the vehicle, so after either setter at most one of the two is non-negative.
     */
    private int mSelectedVehicleId = -1, mSelectedGeozoneId = -1;
    private CurrentUserPositionUpdater mCurrentUserPositionUpdater = null;
    /**
     * Starts as an empty ConcurrentHashMap, but setMapVehicles replaces the whole map with
     * whatever the caller passes.
     */
    private Map<Integer, Vehicle> mapVehicles = null;
    private Vehicle mCurrentUserVehicle = null;
    private ArrayList<Geozone> geozones = null;
    private ArrayList<Rule> mRules = null;
    /**
     * Public, static and volatile, so code outside the presenter sees the latest value without
     * taking the lock; setOrderPointVehicleClose writes it and then notifies with
     * "OrderVehicleCloseAskCode".
     */
    public static volatile OrderPointVehicleClose ORDER_POINT_VEHICLE_CLOSE_ASK = null;
    public static volatile OrderPointVehicleClose ORDER_POINT_VEHICLE_CLOSE_ASK_GEOZONE = null;
    private HistorySensorMovingVehicle historySensorMovingVehicle = null;
    private String vehicleAddress = null;
    private AsyncResult<List<Friend>> resultListFriend = null;
    /**
     * Static, so these two results and the delete-vehicle result below belong to the class rather
     * than the instance, even though they are reached through instance setters and getters.
     */
    private static String resultValueLoaderShedulerWhereSave = null, resultValueLoaderSheculerWhereDelete = null;
    private static AsyncResult<Boolean> resultLoderDeleteVehicle = null;
    private Cursor cursorVehicleFromDB = null;
    private Integer updateHappendVehicleLoaded = 0;
    private String appId = null;
    private String remoteId = null;
    private AsyncResult<Map<String, Command.Type>> resultCommands = null;
    private Command resultApiServiceOnCommandPost = null, resultApiServiceOnCommandDeleted = null;
    private Message Key_Api_On_Connection_Failed = null;
    private String loaderIdSetRule = null, loaderIdDeleteRule = null;
    private AsyncResult<String> addressStringResult = null;
    private AsyncResult<ArrayList<String>> dataStringAccessibleRightsOnVehicle = null;
    private AsyncResult<List<AccessesVehicle>> dataAccessesVehicleGetAccessesVehicleRights = null;
    private AsyncResult<String> resultSetAccessesVehicleRights = null;
    private AsyncResult<String> resultDelAccessesVehicleRights = null;
    private ShedulerWhereVehicleFragment.WhereSchedulerRepeatEveryTime whereSchedulerRepeatEveryTime = null;
    private AsyncResult<Integer> resultInteger = null;
    /**
     * Seeded from Account when the instance is built, and later overwritten by
     * setCurrentUserVehicle when that vehicle has a non-null id.
     */
    private int myUserVehicleId = Account.getVehicleId();

    /**
     * Receives the network status in setNetworkStatusMethod, which dereferences it, so
     * setActivityIShowInformationBlock must run before that method.
     */
    private I_Show_InformationBlock i_show_informationBlock;

    /**
     * The vehicle map and geozone list start empty rather than null, while every other slot stays
     * null or at its default until its setter runs.
     */
    private GeneralPresenter() {
        mapVehicles = new ConcurrentHashMap<>();
        geozones = new ArrayList<>();
    }

    public String getLoaderIdDeleteRule() {
        return loaderIdDeleteRule;
    }

    /**
     * Not synchronized, like setLoaderIdSetRule and setAddressStringResult, so observers triggered
     * here run without holding the presenter lock.
     */
    public void setLoaderIdDeleteRule(String loaderIdDeleteRule) {
        this.loaderIdDeleteRule = loaderIdDeleteRule;
        setChanged();
        // String keys like this one are how observers tell this result apart from all the others
        // sent through the same notifyObservers channel.
        notifyObservers("iddeleteruleresultfromserver");
    }

    public String getLoaderIdSetRule() {
        return loaderIdSetRule;
    }

    public void setLoaderIdSetRule(String loaderIdSetRule) {
        this.loaderIdSetRule = loaderIdSetRule;
        setChanged();
        notifyObservers("idsetruleresultfromserver");
    }

    public void setAddressStringResult(AsyncResult<String> addressStringResult) {
        this.addressStringResult = addressStringResult;
        setChanged();
        notifyObservers("getaddressvehiclfromserver");
    }

    public AsyncResult<String> getAddressStringResult() {
        return this.addressStringResult;
    }

    public synchronized AsyncResult<ArrayList<String>> getDataStringAccessibleRightsOnVehicle() {
        return dataStringAccessibleRightsOnVehicle;
    }

    public synchronized void setDataStringAccessibleRightsOnVehicle(AsyncResult<ArrayList<String>> value) {
        dataStringAccessibleRightsOnVehicle = value;
        setChanged();
        notifyObservers("rightvehicle_accessesiblerightsonvehicle");
    }

    public synchronized AsyncResult<List<AccessesVehicle>> getDataAccessesVehicleGetAccessesVehicleRights(){
        return dataAccessesVehicleGetAccessesVehicleRights;
    }

    public synchronized void setDataAccessesVehicleGetAccessesVehicleRights(AsyncResult<List<AccessesVehicle>> value) {
        dataAccessesVehicleGetAccessesVehicleRights = value;
        setChanged();
        notifyObservers("rightvehicle_getaccessesvehiclerights");
    }

    public synchronized AsyncResult<String> getResultSetAccessesVehicleRights() {
        return resultSetAccessesVehicleRights;
    }

    public synchronized void setResultSetAccessesVehicleRights(AsyncResult<String> resultSetAccessesVehicleRights) {
        this.resultSetAccessesVehicleRights = resultSetAccessesVehicleRights;
        setChanged();
        notifyObservers("rightvehicle_setaccessesvehiclesrights");
    }

    public synchronized AsyncResult<String> getResultDelAccessesVehicleRights() {
        return resultDelAccessesVehicleRights;
    }

    public synchronized void setResultDelAccessesVehicleRights(AsyncResult<String> resultDelAccessesVehicleRights) {
        this.resultDelAccessesVehicleRights = resultDelAccessesVehicleRights;
        setChanged();
        notifyObservers("rightvehicle_delaccessesvehiclerights");
    }

    public synchronized Message getKeyApiOnConnectionFailedMessage() {
        return Key_Api_On_Connection_Failed;
    }

    public synchronized void setKeyApiOnConnectionFailed(Message key_Api_On_Connection_Failed) {
        Key_Api_On_Connection_Failed = key_Api_On_Connection_Failed;
        setChanged();
        notifyObservers("command_list_results_on_connection_failed");
        // Cleared right after the broadcast, so only an observer that reads the getter inside its
        // update sees the message; any later read returns null.
        Key_Api_On_Connection_Failed = null;
    }

    public synchronized Command getResultApiServiceOnCommandPost() {
        return resultApiServiceOnCommandPost;
    }

    public synchronized void setResultApiServiceOnCommandPost(Command resultApiServiceOnCommandPost) {
        this.resultApiServiceOnCommandPost = resultApiServiceOnCommandPost;
        setChanged();
        notifyObservers("command_list_results_command_on_commands_post");
    }

    public synchronized Command getResultApiServiceOnCommandDeleted() {
        return resultApiServiceOnCommandDeleted;
    }

    public synchronized void setResultApiServiceOnCommandDeleted(Command resultApiServiceOnCommandDeleted) {
        this.resultApiServiceOnCommandDeleted = resultApiServiceOnCommandDeleted;
        setChanged();
        notifyObservers("command_list_results_command_on_command_deleted");
    }

    public synchronized AsyncResult<Map<String, Command.Type>> getResultCommands() {
        return resultCommands;
    }

    public synchronized void setResultCommands(AsyncResult<Map<String, Command.Type>> resultCommands) {
        this.resultCommands = resultCommands;
        setChanged();
        notifyObservers("id_get_command_vehicleid_results_commands");
    }

    public synchronized Cursor getCursorVehicleFromDb() {
        return cursorVehicleFromDB;
    }

    public synchronized void setCursorVehicleFromDb(Cursor cursor) {
        cursorVehicleFromDB = cursor;
        setChanged();
        notifyObservers("groupvehicle_loadervehiclefromdb");
    }

    public synchronized Integer getUpdateHappendVehicleLoaded() {
        return updateHappendVehicleLoaded;
    }

    public synchronized void setUpdateHappendVehicleLoaded(Integer updateHappendVehicleLoaded) {
        this.updateHappendVehicleLoaded = updateHappendVehicleLoaded;
        setChanged();
        notifyObservers("groupvehicle_loadercreatenewupdatedeletegroup");
        // Reset to 0 after the broadcast, so a value of 3 is seen as 3 by observers during
        // notification and as 0 by anyone reading afterwards.
        this.updateHappendVehicleLoaded = 0;
    }

    public synchronized String getAppId() {
        return appId;
    }

    public synchronized void setAppId(String appId) {
        this.appId = appId;
        setChanged();
        notifyObservers("groupvehicle_loaderaddvehicletogroup");
    }

    public synchronized String getRemoteId() {
        return remoteId;
    }

    public synchronized void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
        setChanged();
        notifyObservers("groupvehicle_loaderremovevehiclefromgroup");
    }

    public synchronized ShedulerWhereVehicleFragment.WhereSchedulerRepeatEveryTime getShedulerWhereVehicleFragmentWhereSchedulerRepeatEveryTimeString() {
        return whereSchedulerRepeatEveryTime;
    }

    public synchronized void setShedulerWhereVehicleFragmentWhereSchedulerRepeatEveryTimeString(ShedulerWhereVehicleFragment.WhereSchedulerRepeatEveryTime wheresch) {
        this.whereSchedulerRepeatEveryTime = wheresch;
        setChanged();
        notifyObservers("ResultLoaderShedulerWhereVehicleGet");
    }

    public synchronized AsyncResult<Boolean> getResultLoderDeleteVehicle() {
        return resultLoderDeleteVehicle;
    }

    public synchronized void setResultLoderDeleteVehicle(AsyncResult<Boolean> resultLoderDeleteVehicle) {
        this.resultLoderDeleteVehicle = resultLoderDeleteVehicle;
        setChanged();
        notifyObservers("result_loader_delete_vehicle");
    }


    public synchronized String getResultValueLoaderShedulerWhereSave() {
        return resultValueLoaderShedulerWhereSave;
    }

    public synchronized String getResultValueLoaderSheculerWhereDelete() {
        return resultValueLoaderSheculerWhereDelete;
    }

    public synchronized void setResultValueLoaderShedulerWhereSave(String resultValueLoaderShedulerWhereSave) {
        this.resultValueLoaderShedulerWhereSave = resultValueLoaderShedulerWhereSave;
        setChanged();
        notifyObservers("ResultLoaderShedulerWhereSave");
    }

    public synchronized void setResultValueLoaderSheculerWhereDelete(String resultValueLoaderSheculerWhereDelete) {
        this.resultValueLoaderSheculerWhereDelete = resultValueLoaderSheculerWhereDelete;
        setChanged();
        notifyObservers("ResultLoaderShedulerWhereDelete");
    }

    public synchronized AsyncResult<List<Friend>> getResultListFriend() {
        return resultListFriend;
    }

    public synchronized void setResultListFriend(AsyncResult<List<Friend>> value) {
        resultListFriend = value;
        setChanged();
        notifyObservers("ResultGetFriendsData");
    }

    public synchronized AsyncResult<Integer> getResultInteger() {
        return resultInteger;
    }

    public synchronized void setResultInteger(AsyncResult<Integer> value) {
        resultInteger = value;
        setChanged();
        notifyObservers("ResultCommandsDataLoaderFinished");
    }

    public synchronized ArrayList<Rule> getRulesVehicle() {
        return mRules;
    }

    public synchronized void setRulesVehicle(ArrayList<Rule> value) {
        mRules = value;
        setChanged();
        // Uses a key from UIConstantsVariables instead of an inline string, so observers must
        // compare against that same constant.
        notifyObservers(UIConstantsVariables.CODE_RULES_DOWNLOAD_FROM_SERVER);
    }

    public synchronized HistorySensorMovingVehicle getHistorySensorMovingVehicle() {
        return historySensorMovingVehicle;
    }

    public synchronized void setHistorySensorMovingVehicle(HistorySensorMovingVehicle historySensorMovingVehicle) {
        this.historySensorMovingVehicle = historySensorMovingVehicle;
        setChanged();
        notifyObservers("historyfragment_loaderhistorymovingvehicle");
    }

    public synchronized String getVehicleAddress() {
        return vehicleAddress;
    }

    public synchronized void setVehicleAddress(String vehicleAddress) {
        this.vehicleAddress = vehicleAddress;
        setChanged();
        notifyObservers("historyfragment_lodergetaddressfromserver");
    }

    public synchronized OrderPointVehicleClose getOrderPointVehicleClose() {
        return ORDER_POINT_VEHICLE_CLOSE_ASK;
    }

    /**
     * Writes the public static field and delegates the broadcast to
     * dataOrderPointVehicleCloseChanged, which is public and can also be called alone to
     * re-announce the current value.
     */
    public synchronized void setOrderPointVehicleClose(OrderPointVehicleClose orderPointVehicleCloseAsk) {
        this.ORDER_POINT_VEHICLE_CLOSE_ASK = orderPointVehicleCloseAsk;
        dataOrderPointVehicleCloseChanged();
    }

    public synchronized OrderPointVehicleClose getOrderPointVehicleCloseGeozone() {
        return ORDER_POINT_VEHICLE_CLOSE_ASK_GEOZONE;
    }

    public synchronized void setOrderPointVehicleCloseGeozone(OrderPointVehicleClose orderPointVehicleCloseAsk) {
        this.ORDER_POINT_VEHICLE_CLOSE_ASK_GEOZONE = orderPointVehicleCloseAsk;
        dataOrderPointVehicleCloseGeozoneChanged();
    }

    public synchronized Map<Integer, Vehicle> getMapVehicles() {
        return mapVehicles;
    }

    /**
     * Replaces the map reference and announces it with a new empty Vehicle via dataVehicleChanged;
     * the previous map, including the one made in the constructor, is dropped.
     */
    public synchronized void setMapVehicles(Map<Integer, Vehicle> mapVehicles) {
        this.mapVehicles = mapVehicles;
        dataVehicleChanged();
    }

    public synchronized ArrayList<Geozone> getListGeozones() {
        return geozones;
    }

    public synchronized void setListGeozones(ArrayList<Geozone> geozones) {
        this.geozones = geozones;
        dataGeozoneChanged();
    }

    public synchronized CurrentUserPositionUpdater getCurrentUserPositionUpdater() {
        return mCurrentUserPositionUpdater;
    }

    public synchronized void setCurrentUserPositionUpdater(CurrentUserPositionUpdater updater) {
        // Unlike the data setters, stores the updater without notifying observers.
        mCurrentUserPositionUpdater = updater;
    }

    public synchronized Vehicle getCurrentUserVehicle() {
        return mCurrentUserVehicle;
    }

    /**
     * A null argument is ignored and keeps the previous vehicle; a vehicle whose id is null is
     * stored but leaves myUserVehicleId unchanged.
     */
    public synchronized void setCurrentUserVehicle(Vehicle currentUserVehicle) {
        if (currentUserVehicle != null) {
            this.mCurrentUserVehicle = currentUserVehicle;
            if(currentUserVehicle.id!=null){
                myUserVehicleId = currentUserVehicle.id;
            }
        }
    }

    public synchronized int getSelectedGeozoneId() {
        return mSelectedGeozoneId;
    }

    public synchronized void setSelectedGeozoneId(int mSelectedGeozoneId) {
        this.mSelectedGeozoneId = mSelectedGeozoneId;
        // Choosing a geozone drops the vehicle selection both in memory and in AppSettings, where
        // -1 is written.
        this.mSelectedVehicleId = -1;
        AppSettings.setSelectedVehicleId(NikaApplication.getInstance().getApplicationContext(), -1);
    }

    public synchronized int getMyUserVehicleId() {
        return myUserVehicleId;
    }

    public synchronized int getSelectedVehicleId() {
        // A negative in-memory id falls back to the id stored through AppSettings; after
        // setSelectedGeozoneId that stored id was itself set to -1.
        if(mSelectedVehicleId < 0)
            return AppSettings.getSelectedVehicleId(NikaApplication.getInstance().getApplicationContext());
        else
            return mSelectedVehicleId;
    }

    public synchronized void setSelectedVehicleId(int mSelectedVehicleId) {
        this.mSelectedVehicleId = mSelectedVehicleId;
        // Only a real selection clears the geozone: setSelectedVehicleId(7) sets the geozone to
        // -1, while setSelectedVehicleId(-1) leaves it as it was; the id is written to AppSettings
        // either way.
        if (this.mSelectedVehicleId != -1) {
            this.mSelectedGeozoneId = -1;
        }
        AppSettings.setSelectedVehicleId(NikaApplication.getInstance().getApplicationContext(), mSelectedVehicleId);
    }

    public void dataGeozoneChanged() {
        setChanged();
        // The fresh Geozone carries no data and only marks the kind of change; the list itself is
        // read through getListGeozones.
        notifyObservers(new Geozone());
    }

    public void dataVehicleChanged() {
        setChanged();
        notifyObservers(new Vehicle());
    }

    public void dataOrderPointVehicleCloseChanged() {
        setChanged();
        notifyObservers("OrderVehicleCloseAskCode");
    }

    public void dataOrderPointVehicleCloseGeozoneChanged() {
        setChanged();
        notifyObservers("OrderVehicleCloseAskGeozoneCode");
    }

    public static GeneralPresenter getInstanceGeneralPresenter() {

        if (instance == null) {
            instance = new GeneralPresenter();
        }

        return instance;
    }

    public void setActivityIShowInformationBlock(I_Show_InformationBlock i) {
        i_show_informationBlock = i;
    }

    public void setAppScreenOrientation(Activity view_activity) {
        // R.bool.isTablet decides the layout class: tablets get TYPE_SCREEN_MOBILE_DEVICES 1 and a
        // fixed landscape orientation, phones get 0 and portrait, and the global is written before
        // the orientation request.
        if (NikaApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.isTablet)) {

            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 1;
            view_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {

            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 0;
            view_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    public Location getMyLocation(Vehicle my_vehicle) {
        //Вернем положение из синхонизированного обьекта.

        Location myLocation = GlobalValuesParametrs.newInstance().getSynchonizedLocation();
        // A synchronized fix is accepted only when both coordinates are non-zero, so a point such
        // as latitude 0.0, longitude 37.6 falls through to the vehicle's location, and null comes
        // back when neither source has one.
        if (myLocation != null && myLocation.getLatitude() != 0.0 && myLocation.getLongitude() != 0.0)
            return myLocation;
        if (my_vehicle != null && my_vehicle.getLocation() != null) {

            return my_vehicle.getLocation();
        }

        return null;
    }


    public void setNetworkStatusMethod(NetworkUtils.InternetObserver observer) {

        // The current availability is shown once immediately, and the observer is then registered
        // for later changes.
        boolean resul = NetworkUtils.getInstance().isInternetAvailable();

        i_show_informationBlock.showMessageNotConnectedToNetwork(resul);
        NetworkUtils.getInstance().registerObserver(observer);

    }

    public boolean isTrackerRunningAutomatically(Activity activity) {

        // Each flag is read from TrackerSettings by its string key, and the same keys appear in
        // checkOnRunningTracker, so renaming one means changing both methods.
        boolean running_tracker_by_somebody = TrackerSettings.getTrackingType(activity, "tracked_by_somebody");
        boolean running_tracker_by_schedule = TrackerSettings.getTrackingType(activity, "tracked_by_schedule");

        // Only the somebody and schedule flags count, so a tracker started manually makes this
        // return false.
        return running_tracker_by_somebody || running_tracker_by_schedule;
    }

    public void checkOnRunningTracker(Activity activity) {

        boolean running_tracker_by_somebody = TrackerSettings.getTrackingType(activity, "tracked_by_somebody");
        boolean running_tracker_by_schedule = TrackerSettings.getTrackingType(activity, "tracked_by_schedule");
        boolean running_tracker_by_manually = TrackerSettings.getTrackingType(activity, "tracked_by_manually");


        // When tracking is driven by somebody or by schedule, nothing here touches the flags or
        // the service.
        if (running_tracker_by_somebody || running_tracker_by_schedule) {

        } else {

            // Otherwise the manual flag decides: true re-saves it and starts TrackerServiceV2,
            // false re-saves it and stops the service, so the service follows the stored manual
            // choice.
            if (running_tracker_by_manually) {

                TrackerSettings.setTrackingType(activity, "tracked_by_manually", true);
                TrackerServiceV2.start(activity);

            } else {

                TrackerSettings.setTrackingType(activity, "tracked_by_manually", false);
                TrackerServiceV2.stop(activity);
            }

        }

    }

}
