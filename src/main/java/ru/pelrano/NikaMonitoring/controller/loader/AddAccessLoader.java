/*
 * Sends an access request for a contact's phone on a vehicle through ApiManager.addAccess, in one
 * of two modes. The three-argument constructor sends typeRequest 2 with messageId 0 and allow
 * false. The six-argument one sends typeRequest 1 together with the given messageId and allow. On
 * success the result carries the phone that was passed in, not any server reply; an ApiException
 * is stored in the result instead.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class AddAccessLoader extends BaseLoader<AsyncResult<String>> {

    private AsyncResult<String> mResult;

    private String mPhone;
    private String mContactName;
    private int mVehicleId;
    private int messageId;
    private boolean allow;
    /**
     * The 0 here never reaches addAccess: each constructor overwrites it with 2 or 1.
     */
    private int typeRequest = 0;

    public AddAccessLoader(Context context, String phone, String name, int vehicleId){
        super(context);
        this.mPhone = phone;
        this.mContactName = name;
        this.mVehicleId = vehicleId;
        // Fixed defaults for the non-reply mode; the server receives messageId 0 and allow false.
        messageId = 0;
        allow = false;
        typeRequest = 2;
    }

    public AddAccessLoader(Context context, String phone, String name, int vehicleId, int messageId, boolean allow){
        super(context);
        this.mPhone = phone;
        this.mContactName = name;
        this.mVehicleId = vehicleId;
        this.messageId = messageId;
        this.allow = allow;
        typeRequest = 1;
    }

    /** The answer sent with a reply: true allows, false declines. */
    public boolean isAllow() {
        return allow;
    }

    @Override
    public AsyncResult<String> loadInBackground() {

        AsyncResult<String> result = new AsyncResult<String>();
        try
        {
            ApiManager.addAccess(mPhone, mContactName, mVehicleId,messageId,allow,typeRequest);
            // Returning the phone lets the client tell which contact the finished request was for.
            result.setData(mPhone);
        }
        catch (ApiException e)
        {
            // The error travels inside the result, so it is delivered like data. An exception that
            // is not an ApiException is not caught here.
            result.setException(e);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<String> mData)
    {
        // Kept for redelivery after a restart; it is forwarded now only if the loader is started.
        mResult = mData;

        if (isStarted())
        {
            super.deliverResult(mData);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (mResult != null)
        {
            deliverResult(mResult);
        }
        // Runs the request again only when nothing is cached or a content change was flagged, so a
        // restart does not resend it.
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
        mResult = null;
    }
}
