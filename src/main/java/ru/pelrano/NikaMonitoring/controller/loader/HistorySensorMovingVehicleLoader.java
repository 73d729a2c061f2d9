package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;

/**
 * Loads the history of one vehicle (track and sensors) between two times.
 */
public class HistorySensorMovingVehicleLoader extends BaseLoader<AsyncResult<HistorySensorMovingVehicle>> {
    private AsyncResult<HistorySensorMovingVehicle> mData;
    private String mVehicleId;
    private String mTimeFrom;
    private String mTimeTo;

    public HistorySensorMovingVehicleLoader(Context context, String vehicleId, String timeFrom, String timeTo) {
        super(context);
        mVehicleId = vehicleId;
        mTimeFrom = timeFrom;
        mTimeTo = timeTo;
    }

    @Override
    public AsyncResult<HistorySensorMovingVehicle> loadInBackground() {
        AsyncResult<HistorySensorMovingVehicle> result = new AsyncResult<>();
        try {
            result.setData(ApiManager.getHistoryMovingVehicle3(mVehicleId, mTimeFrom, mTimeTo));
        } catch (ApiException e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<HistorySensorMovingVehicle> data) {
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
