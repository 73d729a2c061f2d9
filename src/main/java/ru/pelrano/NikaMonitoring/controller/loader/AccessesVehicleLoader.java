/*
 * Fetches, in the background, the list of rights held on the vehicle whose id is vehicleId, using
 * ApiManager.getAccessesToVehicle_Rights. The list is wrapped in an AsyncResult and cached, so a
 * restarted client gets it back at once without a new request.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import java.util.List;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.models.AccessesVehicle;

public class AccessesVehicleLoader extends BaseLoader<AsyncResult<List<AccessesVehicle>>>{

    private AsyncResult<List<AccessesVehicle>> result;
    private String vehicleId;

    public AccessesVehicleLoader(Context context,String vehicleId) {
        super(context);
        this.vehicleId = vehicleId;
    }

    @Override
    public AsyncResult<List<AccessesVehicle>> loadInBackground() {
        AsyncResult<List<AccessesVehicle>> result = new AsyncResult<List<AccessesVehicle>>();
        try{
            List<AccessesVehicle> accessesVehicle = ApiManager.getAccessesToVehicle_Rights(vehicleId);
                result.setData(accessesVehicle);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<List<AccessesVehicle>> data) {
        result = data;
        // Keep the result, null included, and forward it only while started; a cached null makes
        // the next start reload.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // Reload when nothing is cached or a content change was flagged.
        if (takeContentChanged() || result == null) {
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
        // Stop any running load before clearing the cache.
        onStopLoading();
        result = null;
    }
}
