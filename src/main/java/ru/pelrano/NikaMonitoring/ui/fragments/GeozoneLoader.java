/*
 * Runs one geozone add or delete request through ApiManager on a background thread and wraps the
 * outcome in an AsyncResult that holds either the response text or the ApiException. The loader
 * keeps its last result, so a restart hands it back again without a new request.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Context;

import ru.pelrano.NikaMonitoring.ApiManager;
import ru.pelrano.NikaMonitoring.controller.BaseLoader;
import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.models.Geozone;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;

public class GeozoneLoader extends BaseLoader<AsyncResult<String>> {
    private Geozone mGeozone;
    private AsyncResult<String> mData;
    private String mAction;
    public static final String ACTION_ADD = "actionAdd";
    public static final String ACTION_DELETE = "actionDelete";

    public GeozoneLoader(Context context, Geozone geozone, String action) {
        super(context);
        mGeozone = geozone;
        mAction = action;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        // Any action other than ACTION_ADD or ACTION_DELETE returns this result with neither data
        // nor an exception set.
        AsyncResult<String> data = new AsyncResult<>();
        if (mAction.equals(ACTION_ADD)) {
            try {
                String response = ApiManager.addGeozone(mGeozone.toJSON());
                data.setData(response);
            } catch (ApiException e) {
                data.setException(e);
            }
        } else if (mAction.equals(ACTION_DELETE)) {
            try {
                ApiManager.deleteGeozone(mGeozone.getId());
                // The delete call returns nothing used here, so the literal "success" marks a
                // completed call.
                data.setData("success");
            } catch (ApiException e) {
                data.setException(e);
            }
        }

        return data;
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

        // A request runs only when nothing is cached or the content changed, so stopping and
        // restarting after a result never repeats the add or delete.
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
