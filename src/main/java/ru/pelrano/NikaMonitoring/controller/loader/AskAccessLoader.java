/*
 * Sends a request for access to a person, given by phone and contact name, through
 * ApiManager.askPersonAccess, in the background. On success the result's data is that same phone;
 * an ApiException is stored in the result instead. The result is cached, so a restart redelivers
 * it without sending the request again.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class AskAccessLoader extends BaseLoader<AsyncResult<String>> {

    /**
     * Last delivered result, cleared in onReset.
     */
    private AsyncResult<String> mResult;

    private String mPhone;
    private String mContactName;

    public AskAccessLoader(Context context, String phone, String name)
    {
        super(context);
        mPhone = phone;
        mContactName = name;
    }

    @Override
    public AsyncResult<String> loadInBackground()
    {
        AsyncResult<String> result = new AsyncResult<>();
        try
        {
            ApiManager.askPersonAccess(mPhone,mContactName);
            // The API reply is not kept; the phone serves as the success value so the client knows
            // which request finished.
            result.setData(mPhone);
        }
        catch (ApiException e)
        {
            // Other exception types are not caught here.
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
            // Forwarded only while started; otherwise it waits in mResult for the next start.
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
        // Resend only when nothing is cached or a content change was flagged.
        if (takeContentChanged() || mResult == null)
        {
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
        // The next start will send the request again.
        mResult = null;
    }
}
