package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;

/**
 * Clears the stored notifications before they are loaded again: all but the tracker log, and
 * tracker log entries older than 31 days.
 */
public class NotificationDeleteLoader extends BaseLoader<AsyncResult<Boolean>> {
    private AsyncResult<Boolean> mData;

    public NotificationDeleteLoader(Context context) {
        super(context);
    }

    @Override
    public AsyncResult<Boolean> loadInBackground() {
        AsyncResult<Boolean> result = new AsyncResult<>();
        result.setData(DatabaseManager.getInstance(getContext()).deleteAllRecordsNotificationExcludeTrackerLogAndEarly31days());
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
