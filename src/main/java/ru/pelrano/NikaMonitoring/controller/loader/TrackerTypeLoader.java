package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

/**
 * Loads the tracker types a new tracker can have or, with a vehicle id, those its tracker can
 * change to.
 */
public class TrackerTypeLoader extends BaseLoader<AsyncResult<ArrayList<TrackerType>>> {
    private AsyncResult<ArrayList<TrackerType>> mData;
    private Integer mVehicleId;

    public TrackerTypeLoader(Context context) {
        super(context);
    }

    public TrackerTypeLoader(Context context, int vehicleId) {
        super(context);
        mVehicleId = vehicleId;
    }

    @Override
    public AsyncResult<ArrayList<TrackerType>> loadInBackground() {
        AsyncResult<ArrayList<TrackerType>> result = new AsyncResult<>();
        try {
            List<TrackerType> types = mVehicleId == null
                    ? ApiManager.getTrackerTypesForAdd()
                    : ApiManager.getTrackerTypesForEdit(mVehicleId);
            if (types != null) {
                result.setData(new ArrayList<>(types));
            }
        } catch (ApiException e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<ArrayList<TrackerType>> data) {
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
