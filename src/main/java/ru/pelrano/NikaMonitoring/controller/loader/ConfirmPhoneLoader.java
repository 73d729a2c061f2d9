/*
 * Sends a phone number and a confirmation code to the server through ApiManager.confirmUserPhone,
 * in the background. The JSONObject reply, or the ApiException, is wrapped in an AsyncResult. The
 * result is cached so a restart redelivers it instead of submitting the code again.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class ConfirmPhoneLoader extends BaseLoader<AsyncResult<JSONObject>> {

    /**
     * Package-visible cache; null before the first load and after onReset.
     */
    AsyncResult<JSONObject> mData;

    private String mPhone;
    private String mCode;

    public ConfirmPhoneLoader(Context context, String phone, String code){
        super(context);
        this.mPhone = phone;
        this.mCode = code;
    }

    @Override
    public AsyncResult<JSONObject> loadInBackground() {

        AsyncResult<JSONObject> result = new AsyncResult<>();
        try
        {
            JSONObject data = ApiManager.confirmUserPhone(mPhone, mCode);
            result.setData(data);
        }
        catch (ApiException e)
        {
            // Failure is stored for the client rather than thrown; other exception types are not
            // caught here.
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
            // Forward only while started; the cached copy covers the stopped period.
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
        // The code is resubmitted only when nothing is cached or a content change was flagged.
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
        // The next start will send the confirmation again.
        mData = null;
    }
}
