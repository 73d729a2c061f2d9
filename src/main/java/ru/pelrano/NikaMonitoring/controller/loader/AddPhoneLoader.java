/*
 * Sends the user's phone number to the server in the background through ApiManager.setUserPhone.
 * The JSONObject it returns, or the ApiException it throws, is wrapped in an AsyncResult. The
 * result is cached, so a client that restarts gets the same answer without the number being
 * submitted again.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class AddPhoneLoader extends BaseLoader<AsyncResult<JSONObject>> {

    /**
     * Package-visible cache of the last delivered result; it is null before the first load and
     * after onReset.
     */
    AsyncResult<JSONObject> mData;

    private String mPhone;

    public AddPhoneLoader(Context context, String phone){
        super(context);
        this.mPhone = phone;
    }

    @Override
    public AsyncResult<JSONObject> loadInBackground() {

        AsyncResult<JSONObject> result = new AsyncResult<>();
        try
        {
            JSONObject data = ApiManager.setUserPhone(mPhone);
            result.setData(data);
        }
        catch (ApiException e)
        {
            // The failure becomes part of the result for the client; exceptions of other types are
            // not caught here.
            result.setException(e);
        }
        return result;

    }

    @Override
    public void deliverResult(AsyncResult<JSONObject> data)
    {
        mData = data;

        if (isStarted())
        {
            // Forward only while started; otherwise the cached value is sent on the next
            // onStartLoading.
            super.deliverResult(mData);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (mData != null)
        {
            deliverResult(mData);
        }
        // A new request is sent only when nothing is cached or a content change was flagged.
        if (takeContentChanged() || mData == null)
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
        mData = null;
    }
}
