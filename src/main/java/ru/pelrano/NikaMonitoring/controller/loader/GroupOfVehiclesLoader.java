/*
 * Runs one vehicle group operation on the server in the background, chosen by the action string:
 * create a group from a name, delete a group by id, or update a group from a JSON string. Each
 * branch fills an AsyncResult<String> with either the response or the fixed string success. The
 * result is cached in mData so onStartLoading can redeliver it, and a new request is forced only
 * when nothing is cached or the content changed.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;
import android.util.Log;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;

public class GroupOfVehiclesLoader extends BaseLoader<AsyncResult<String>> {
    public static final String ACTION_CREATE_NEW_GROUP = "action_create_new_group";
    public static final String ACTION_DELETE_GROUP = "action_delete_group";
    public static final String ACTION_UPDATE_GROUP = "action_update_group";
    private AsyncResult<String> mData;
    /**
     * Each action reads only its own field: nameOfGroup for create, id_group for delete and
     * jsonGroup for update. id_vehicle is read only by toString.
     */
    String nameOfGroup = null;
    String id_vehicle = null;
    String id_group = null;
    String jsonGroup = null;
    String action = null;
    Context mContext;


    public GroupOfVehiclesLoader(Context context, String name, String vehicle_id, String group_id, String jsonGroup, String action) {
        super(context);
        mContext = context;
        nameOfGroup = name;
        id_vehicle = vehicle_id;
        id_group = group_id;
        this.jsonGroup = jsonGroup;
        this.action = action;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        AsyncResult<String> asyncResult = new AsyncResult<>();
        // An action string that matches none of the three constants skips every branch and returns
        // an empty result.
        if (action.equals(ACTION_CREATE_NEW_GROUP)) {
            try {
                String response = ApiManager.createNewGroupOfVehicles(nameOfGroup);
                // Create passes the server response through unchanged.
                asyncResult.setData(response);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ApiException) asyncResult.setException((ApiException) e);
            }
        } else if (action.equals(ACTION_DELETE_GROUP)) {
            try {
                ApiManager.deleteGroupOfVehicles(id_group);
                // Delete reports the fixed string success once deleteGroupOfVehicles returns
                // without throwing.
                asyncResult.setData("success");
            }catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ApiException) asyncResult.setException((ApiException) e);
            }
        }else if (action.equals(ACTION_UPDATE_GROUP)) {
            try {
                // Logs the full group JSON under the GROUP tag before sending it.
                Log.d("GROUP","JSON_GROUP="+jsonGroup);
                // Update delivers the fixed string "success" once the call returns without
                // throwing.
                ApiManager.updateGroupOfVehicles(jsonGroup);
                asyncResult.setData("success");
            }catch (Exception e) {
                // Failures in any branch are printed; an ApiException is set as the result's
                // exception.
                e.printStackTrace();
                if (e instanceof ApiException) asyncResult.setException((ApiException) e);
            }
        }
        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<String> data) {
        mData = data;
        if (isStarted()) {
            super.deliverResult(mData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            // Skipping forceLoad when a result is cached keeps a restart from repeating a create
            // or delete on the server.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }

    @Override
    public String toString() {
        return "GroupOfVehiclesLoader{" +
                "mData=" + mData +
                ", mContext=" + mContext +
                ", nameOfGroup='" + nameOfGroup + '\'' +
                ", id_vehicle='" + id_vehicle + '\'' +
                ", id_group='" + id_group + '\'' +
                ", jsonGroup='" + jsonGroup + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
