/*
 * Asks the server to add a tracker identified by a phone number, through
 * ApiManager.addTrackerByPhone, in the background. The returned string becomes the result's data,
 * and an ApiException is printed and stored as the result's exception. The result is cached so
 * that a restart redelivers it instead of repeating the request.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class AddTrackerLoader extends BaseLoader<AsyncResult<String>> {

    /**
     * Package-visible cache of the last result; onStartLoading checks it to decide whether to
     * reload.
     */
    AsyncResult<String> mResult;

    private String mPhone;

    public AddTrackerLoader(Context context, String phone){
        super(context);
        this.mPhone = phone;
    }

    @Override
    public AsyncResult<String> loadInBackground() {

        AsyncResult<String> result = new AsyncResult<String>();
        try
        {
            result.setData(ApiManager.addTrackerByPhone(mPhone));
        }
        catch (ApiException e) {
            // Printed for the log, then stored so the client can react to the failure.
            e.printStackTrace();
            result.setException(e);
        }
        return result;

    }

    @Override
    public void deliverResult(AsyncResult<String> data)
    {
        mResult = data;

        if (isStarted())
        {
            // Delivered only while started; the cached copy covers the stopped period.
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
            // Runs when no result is cached or a change was flagged, so the request is sent again
            // after onReset.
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
