package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

/**
 * Saves a notification rule, given as JSON, and delivers the server's answer.
 */
public class SetRuleLoaderV4 extends BaseLoader<AsyncResult<String>> {
    private AsyncResult<String> mData;
    private String mRuleJson;

    public SetRuleLoaderV4(Context context, String ruleJson) {
        super(context);
        mRuleJson = ruleJson;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        AsyncResult<String> result = new AsyncResult<>();
        try {
            result.setData(ApiManager.setRulesV4(mRuleJson));
        } catch (ApiException e) {
            result.setException(e);
        }
        return result;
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
