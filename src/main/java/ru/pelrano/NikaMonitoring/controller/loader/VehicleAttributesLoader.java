package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import java.util.Map;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.models.Attribute;

/**
 * Loads the editable attributes of a vehicle, keyed by attribute name.
 */
public class VehicleAttributesLoader extends BaseLoader<AsyncResult<Map<String, Attribute>>> {
    private AsyncResult<Map<String, Attribute>> mData;
    private int mVehicleId;

    public VehicleAttributesLoader(Context context, int vehicleId) {
        super(context);
        mVehicleId = vehicleId;
    }

    @Override
    public AsyncResult<Map<String, Attribute>> loadInBackground() {
        AsyncResult<Map<String, Attribute>> result = new AsyncResult<>();
        try {
            result.setData(ApiManager.getAttributes(mVehicleId));
        } catch (ApiException e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<Map<String, Attribute>> data) {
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
