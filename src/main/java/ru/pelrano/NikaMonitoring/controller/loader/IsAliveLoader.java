package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import java.io.IOException;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

/**
 * Asks the server whether the saved session is still alive; no answer counts as not alive.
 */
public class IsAliveLoader extends BaseLoader<AsyncResult<Boolean>> {
    private AsyncResult<Boolean> mData;

    public IsAliveLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<Boolean> loadInBackground() {
        AsyncResult<Boolean> result = new AsyncResult<>();
        try {
            result.setData(ApiManager.isSessionAlive());
        } catch (IOException e) {
            result.setData(false);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<Boolean> data) {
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
