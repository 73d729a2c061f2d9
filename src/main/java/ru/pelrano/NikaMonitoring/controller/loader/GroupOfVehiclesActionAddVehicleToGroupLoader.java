/*
 * Adds a vehicle to a vehicle group through ApiManager in the background and returns the server
 * response as an AsyncResult<String>. When no group id was given, it skips the request and echoes
 * the vehicle id back as the data. The result is cached, so a restart redelivers it rather than
 * adding the vehicle again, unless the content changed.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class GroupOfVehiclesActionAddVehicleToGroupLoader extends BaseLoader<AsyncResult<String>> {
    private AsyncResult<String> mData;
    private String id_vehicle = null;
    private String id_group = null;


    public GroupOfVehiclesActionAddVehicleToGroupLoader(Context context, String vehicle_id, String group_id) {
        super(context);
        id_vehicle = vehicle_id;
        id_group = group_id;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        AsyncResult<String> asyncResult = new AsyncResult<>();
        try {
            if(id_group != null) { //Если группы нет, то не вызываем метод
                String response = ApiManager.addVehicleToGroupOfVehicles(id_vehicle,id_group);
                asyncResult.setData(response);
            }else{
                asyncResult.setData(id_vehicle);
            }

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
