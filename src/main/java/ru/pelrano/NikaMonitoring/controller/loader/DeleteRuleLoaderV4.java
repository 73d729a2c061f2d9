/*
 * Deletes a rule by id through ApiManager.deleteRuleV4 off the main thread and wraps the returned
 * String, or the ApiException, in an AsyncResult. The last result is kept in mData, and
 * onStartLoading redelivers it. A new load is forced only if nothing is cached or the content
 * changed, and onReset clears the cache.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class DeleteRuleLoaderV4 extends BaseLoader<AsyncResult<String>> {
    private AsyncResult<String> mData;
    private long mRuleId;

    public DeleteRuleLoaderV4(Context context, long ruleId) {
        super(context);
        mRuleId = ruleId;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        AsyncResult<String> asyncResult = new AsyncResult<>();
        try {
            String result = ApiManager.deleteRuleV4(mRuleId);
            asyncResult.setData(result);
        } catch (ApiException e) {
            asyncResult.setException(e);
        }
        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<String> data) {
        // The result is cached even while the loader is stopped, so a result that finishes after
        // onStopLoading is still delivered on the next start.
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
