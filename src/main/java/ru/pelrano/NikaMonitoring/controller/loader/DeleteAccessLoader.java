/*
 * Removes an operator's access to a vehicle through ApiManager.deleteAccess, in the background. On
 * success the result carries the operator id, so the client knows which entry to remove. An
 * ApiException is stored in the result instead. The result is cached for redelivery, so a restart
 * does not repeat the deletion.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class DeleteAccessLoader extends BaseLoader<AsyncResult<Integer>> {

    private AsyncResult<Integer> mResult;

    /**
     * The -1 is always replaced by the constructor argument before any load runs.
     */
    private int mOperatorId = -1;
    private int mVehicleId;

    public DeleteAccessLoader(Context context, int operatorId, int vehicleId){
        super(context);
        mOperatorId = operatorId;
        mVehicleId = vehicleId;
    }

    @Override
    public AsyncResult<Integer> loadInBackground() {

        AsyncResult<Integer> result = new AsyncResult<Integer>();
        try
        {
            ApiManager.deleteAccess(mOperatorId, mVehicleId);
            // The operator id is returned as data because deleteAccess's own outcome is not kept.
            result.setData(mOperatorId);
        }
        catch (ApiException e)
        {
            // Other exception types are not caught here.
            result.setException(e);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<Integer> data)
    {
        mResult = data;

        if (isStarted())
        {
            // Delivered only while started; otherwise kept in mResult for the next start.
            super.deliverResult(mResult);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (mResult != null)
        {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null)
        {
            // Repeats the deletion only when nothing is cached or a content change was flagged.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        onStopLoading();
        mResult = null;
    }
}
