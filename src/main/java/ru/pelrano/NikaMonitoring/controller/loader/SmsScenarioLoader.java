package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

/**
 * Loads the SMS commands that set up the tracker of a vehicle for the given command type.
 */
public class SmsScenarioLoader extends BaseLoader<AsyncResult<JSONObject>> {
    private AsyncResult<JSONObject> mData;
    private int mVehicleId;
    private String mCommandType;

    public SmsScenarioLoader(Context context, int vehicleId, String commandType) {
        super(context);
        mVehicleId = vehicleId;
        mCommandType = commandType;
    }

    @Override
    public AsyncResult<JSONObject> loadInBackground() {
        AsyncResult<JSONObject> result = new AsyncResult<>();
        try {
            result.setData(ApiManager.getScenarioForCommandOfTracker(mVehicleId, mCommandType));
        } catch (ApiException e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<JSONObject> data) {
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
