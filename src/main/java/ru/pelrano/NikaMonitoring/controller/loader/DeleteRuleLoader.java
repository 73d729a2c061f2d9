/*
 * Deletes one rule by id through ApiManager in the background and returns the boolean outcome, or
 * the ApiException, inside an AsyncResult. deliverResult caches the result in mData, and
 * onStartLoading replays that cache. Starting the loader again therefore reruns the delete only
 * when no result is cached or the content changed.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class DeleteRuleLoader extends BaseLoader<AsyncResult<Boolean>>{
    private AsyncResult<Boolean> mData;
    private long mRuleId;

    public DeleteRuleLoader(Context context, long ruleId) {
        super(context);
        mRuleId = ruleId;
    }

    @Override
    public AsyncResult<Boolean> loadInBackground() {
        AsyncResult<Boolean> asyncResult = new AsyncResult<>();
        try {
            boolean result = ApiManager.deleteRule(mRuleId);
            asyncResult.setData(result);
        } catch (ApiException e) {
            asyncResult.setException(e);
        }
        return asyncResult;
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
        // Skipping forceLoad when a result is cached keeps a restart from sending the delete
        // request again.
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
