/*
 * Removes a vehicle from a vehicle group through ApiManager.removeVehicleFromGroupOfVehicles in
 * the background and wraps the server response in an AsyncResult<String>. deliverResult caches the
 * result in mData, and onStartLoading redelivers it. A new request is forced only when nothing is
 * cached or the content changed, and onReset clears the cache.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class GroupOfVehiclesActionRemoveVehicleFromGroupLoader extends BaseLoader<AsyncResult<String>> {
    private AsyncResult<String> mData;
    private String id_vehicle = null;
    private String id_group = null;


    public GroupOfVehiclesActionRemoveVehicleFromGroupLoader(Context context, String vehicle_id, String group_id) {
        super(context);
        id_vehicle = vehicle_id;
        id_group = group_id;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        AsyncResult<String> asyncResult = new AsyncResult<>();
        try {
            String response = ApiManager.removeVehicleFromGroupOfVehicles(id_vehicle,id_group);
            asyncResult.setData(response);
        }catch (Exception e) {
            e.printStackTrace();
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
}
