/*
 * Performs one of three geozone server actions in the background, picked by the action string
 * passed at construction: add the geozone as JSON, delete it by id, or fetch all geozones. Each
 * outcome is wrapped in an AsyncResult<String>. deliverResult caches it in mData, and
 * onStartLoading redelivers the cache, forcing a new request only when nothing is cached or the
 * content changed.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;

public class GeozoneLoader extends BaseLoader<AsyncResult<String>> {
    public static final String ACTION_ADD = "actionAdd";
    public static final String ACTION_DELETE = "actionDelete";
    public static final String ACTION_GET_GEOZONES = "actionGetGeozones";
    private AsyncResult<String> mData;
    /**
     * The action is compared with equals against the ACTION_ constants. A value that matches none
     * of them produces an empty result.
     */
    private String mAction;
    private Geozone mGeozone;


    public GeozoneLoader(Context context, Geozone geozone, String action) {
        super(context);
        mGeozone = geozone;
        mAction = action;
    }


    @Override
    public AsyncResult<String> loadInBackground() {
        AsyncResult<String> asyncResult = new AsyncResult<>();
        if (mAction.equals(ACTION_ADD)) {
            try {
                // The server's response to the add is passed through as the result data.
                String response = ApiManager.addGeozone(mGeozone.toJSON());
                asyncResult.setData(response);
            } catch (ApiException e) {
                asyncResult.setException(e);
            }
        } else if (mAction.equals(ACTION_DELETE)) {
            try {
                ApiManager.deleteGeozone(mGeozone.getId());
                // Any return value of deleteGeozone is ignored, and success is reported with the
                // fixed string success.
                asyncResult.setData("success");
            } catch (ApiException e) {
                asyncResult.setException(e);
            }
        }else if (mAction.equals(ACTION_GET_GEOZONES)) {
            try {
                // The fetched geozones are not stored in the result, which stays empty; an
                // ApiException is delivered in the result.
                ApiManager.getGeozones();
            }catch (Exception e){
                e.printStackTrace();
                if (e instanceof ApiException) {
                    asyncResult.setException((ApiException) e);
                }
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
        // A cached result stops a restart from repeating the add or delete request.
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
