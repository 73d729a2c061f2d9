/*
 * Sends one support letter through ApiManager on a background thread and keeps the result, so a
 * restarted loader hands back the same answer instead of sending again.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;

public class SupportLoader extends BaseLoader<AsyncResult<Boolean>> {

    private AsyncResult<Boolean> mData;

    private String mName;
    private String mPhone;
    private String mEmail;
    private String mTrackerNumber;
    private String mQuestion;

    public SupportLoader(Context context, String name, String number, String email, String trackerNumber, String question) {
        super(context);
        mName = name;
        mPhone = number;
        mEmail = email;
        mTrackerNumber = trackerNumber;
        mQuestion = question;
    }

    @Override
    public AsyncResult<Boolean> loadInBackground() {
        // An ApiException is stored in the result rather than thrown, so the caller always gets an
        // AsyncResult and checks data or exception.
        AsyncResult<Boolean> data = new AsyncResult<>();
        try {
            data.setData(ApiManager.sendLetterToSupport(mName, mPhone, mEmail, mTrackerNumber, mQuestion));
        } catch (ApiException e) {
            data.setException(e);
        }
        return data;
    }

    @Override
    public void deliverResult(AsyncResult<Boolean> _data) {
        // The result is cached even while stopped and is delivered on the next start.
        mData = _data;

        if (isStarted()) {
            super.deliverResult(mData);
        }
    }

    @Override
    protected void onStartLoading() {

        if (mData != null) {
            deliverResult(mData);
        }

        // A new request is made only when there is no cached result or content has changed, so one
        // submit sends one letter.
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
        // Clearing the cache means the next start sends the request again.
        mData = null;
    }
}
