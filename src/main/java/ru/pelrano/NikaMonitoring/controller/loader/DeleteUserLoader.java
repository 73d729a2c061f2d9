/*
 * Deletes a vehicle by its int id through ApiManager.deleteVehicle in the background and returns
 * the boolean outcome, or the ApiException, inside an AsyncResult. deliverResult remembers the
 * result, and onStartLoading redelivers it. A load is forced only when no result is cached or the
 * content changed.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class DeleteUserLoader extends BaseLoader<AsyncResult<Boolean>> {
    private AsyncResult<Boolean> mData;
    private int mVehicleId;

    public DeleteUserLoader(Context context, int vehicleId) {
        super(context);
        mVehicleId = vehicleId;
    }

    @Override
    public AsyncResult<Boolean> loadInBackground() {
        AsyncResult<Boolean> asyncResult = new AsyncResult<>();
        try{
            boolean result = ApiManager.deleteVehicle(mVehicleId);
            asyncResult.setData(result);
        } catch (ApiException e) {
            asyncResult.setException(e);
        }

        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<Boolean> data) {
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
        // Cancelling the pending load and dropping mData means the next start makes a fresh delete
        // call.
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
