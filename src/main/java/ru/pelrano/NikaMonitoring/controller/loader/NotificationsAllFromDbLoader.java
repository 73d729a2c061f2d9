package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;
import android.database.Cursor;

import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;

/**
 * Runs the notification list query built by the notification panel on the local database.
 */
public class NotificationsAllFromDbLoader extends BaseLoader<AsyncResult<Cursor>> {
    private AsyncResult<Cursor> mData;
    private String mSqlSelect;

    public NotificationsAllFromDbLoader(Context context, String sqlSelect) {
        super(context);
        mSqlSelect = sqlSelect;
    }

    @Override
    public AsyncResult<Cursor> loadInBackground() {
        AsyncResult<Cursor> result = new AsyncResult<>();
        result.setData(DatabaseManager.getInstance(getContext()).getAllNotificationFromDB(mSqlSelect));
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<Cursor> data) {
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
