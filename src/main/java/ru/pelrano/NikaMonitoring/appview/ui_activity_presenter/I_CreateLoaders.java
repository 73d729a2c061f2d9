/*
 * Declares the operations an implementer offers for starting background loads, local database
 * reads and server requests for vehicles, geozones, groups, access rights, notification rules,
 * commands and friends. Most methods take a Bundle of arguments. Some take a typed value instead,
 * such as an int id, a LatLng, a Geozone or a Command. The interface fixes only names and
 * parameter types: the Bundle keys each call needs, the thread it runs on and how results come
 * back are all left to the implementing class.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import ru.pelrano.NikaMonitoring.model.model_db.Geozone;
import ru.pelrano.NikaMonitoring.model.models.Command;

public interface I_CreateLoaders {
    /**
     * Takes a plain int server id rather than a Bundle.
     */
    void loadRulesFromServer(int vehicleIdServer);
    void loaderStart_IdAddress(Bundle arg_);
    void loaderStart_downloadHistoryVehicleromServer(Bundle arg_);
    void loadFriensaApiServiceConnection(int ids);
    void loaderStart_idTrackerLog();
    void loaderStart_setPassword(String password);
    void loaderStart_setRuleNotificationToServer(Bundle arg_);
    void loaderStart_shedulerWhereVehicleSave(Bundle arg_);
    void loaderStart_shedulerWhereVehicleGet(Bundle arg_);
    void loaderStart_shedulerWhereVehicleDelete(Bundle arg_);

    void loaderStart_GetVehiclesFromDb();
    void loaderStart_getOnlyVehiclesFromDb();
    void loaderStart_downloadAddressVehicleFromServer(Bundle arg);
    /**
     * This call and the next take a map point as a LatLng instead of a Bundle of arguments.
     */
    void loaderStart_downloadFromServerCloseVehicle(LatLng latLng);
    void loaderStart_downloadFromServerCloseVehicleToGeozone(LatLng latLng);
    /**
     * Geozone objects are passed directly for the server add and delete calls, while the
     * table-side add and delete calls take no argument.
     */
    void loaderStart_addGeozoneToServer(Geozone g);
    void loaderStart_addGeozoneFromTable();

    void loaderStart_downloadFromLocalDbGeozone();
    void loaderStart_downloadListGeozoneFromServer();
    void loaderStart_deleteGeozoneFromTable();
    void loaderStart_deleteGeozoneFromServer(Geozone g);

    void loaderStart_getVehicles();
    void loaderStart_loaderSetAccessesVehicleRights(Bundle arg_);
    void loaderStart_loaderGetAccessesVehicleRights(Bundle arg_);
    void loaderStart_GetAccessesVehicleRights(Bundle args_);
    void loaderStart_deleteRuleNotificationFromServer(Bundle arg);
    void loaderStart_loaderDelAccessesVehicleRights(Bundle arg);
    void loaderStart_loaderAccessesibleRightsOnVehicle(Bundle arg);

    void loadVehiclesChangeGroupFromServer();

    /**
     * The only teardown method in the interface; every other method starts work.
     */
    void destroyLoadersHistoryMovingFragment();

    void loaderStart_DeleteAccess(Bundle args_);
    void loaderStart_loaderCreateNewGroup(Bundle args_);
    void loaderStart_loaderUpdateGroup(Bundle arg_);
    void loaderStart_loaderAddVehicleToGroup(Bundle arg_);
    void loaderStart_loaderRemoveVehicleFromGroup(Bundle arg_);
    void loaderStart_loaderVehiclesFromDb(Bundle args_);
    void loaderStart_loaderDeleteGroup(Bundle args);
    /**
     * The boxed Integer parameters here and in apiServiceStartCommand_PostCommand can be null,
     * unlike the int ids taken elsewhere.
     */
    void apiServiceLoadVehiclesChangeGroup(Integer userId);
    void sendCommandToServer(int id, String command);
    void loaderStart_IdGetFriendsForVehicle(Bundle args_);

    void apiServiceStartCommand_PostCommand(Integer idServer, String command);
    void loaderStart_IdGetCommands(Bundle args_);
    void apiServiceDeleteCommand(Command command_);
    void loaderStart_IdDeleteUser(Bundle args_);
}
