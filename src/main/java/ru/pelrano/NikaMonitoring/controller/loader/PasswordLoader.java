package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;

/**
 * Sends a password change off the UI thread and caches the result until it is reset. With an empty
 * or null old password it calls setNewPassword; otherwise it calls setOldPassword with both
 * passwords. An ApiException is stored in the result instead of being thrown.
 */
public class PasswordLoader extends BaseLoader<AsyncResult<JSONObject>> {
    AsyncResult<JSONObject> mData;
    private String mOldPassword;
    private String mNewPassword;
    public PasswordLoader(Context context, String newPassword) {
        // Passing null as the old password sends this loader down the setNewPassword path.
        this(context, null, newPassword);
    }

    public PasswordLoader(Context context, String oldPasword, String newPassword) {
        super(context);
        mOldPassword = oldPasword;
        mNewPassword = newPassword;
    }

    @Override
    public AsyncResult<JSONObject> loadInBackground() {
        AsyncResult<JSONObject> data = new AsyncResult<JSONObject>();
        try {
            if(mOldPassword == null || mOldPassword.isEmpty()) {
                data.setData(ApiManager.setNewPassword(mNewPassword));
            } else {
                data.setData(ApiManager.setOldPassword(mOldPassword, mNewPassword));
            }
        } catch (ApiException e) {
            data.setException(e);
        }

        return data;
    }

    @Override
    public void deliverResult(AsyncResult<JSONObject> _data) {
        // The result is always cached but passed on only while the loader is started;
        // onStartLoading delivers a result held while stopped.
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
        // A request runs when nothing is cached or the content changed, so a restart after a
        // result already exists reuses the cached one.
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
        // Clearing the cache makes the next start send the request again.
        mData = null;
    }
}
