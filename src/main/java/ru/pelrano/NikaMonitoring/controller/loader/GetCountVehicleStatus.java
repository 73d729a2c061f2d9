/*
 * Counts vehicle rows in the local database in the background, optionally filtered by online
 * status, and returns the count in an AsyncResult. deliverResult caches the count in mResult.
 * onStartLoading redelivers it and forces a recount only when nothing is cached or the content
 * changed.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.database.DatabaseManager;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class GetCountVehicleStatus extends BaseLoader<AsyncResult<Integer>> {
    private AsyncResult<Integer> mResult;
    Context loaderContext;
    DatabaseManager databaseManager;
    Vehicle.OnlineStatus status;


    public GetCountVehicleStatus(Context context, Vehicle.OnlineStatus status) {
        super(context);
        loaderContext = context;
        databaseManager = DatabaseManager.getInstance(loaderContext);
        this.status = status;
    }


    @Override
    public AsyncResult<Integer> loadInBackground() {
        AsyncResult<Integer> asyncResult = new AsyncResult<>();
        // The selection stays empty for a null status or any status other than Offline and Online.
        // Otherwise it becomes a WHERE clause, with a leading space, comparing onlineStatus to 6,
        // which is passed to getCountRecordsVehiclesWhere.
        String selection = "";
        if (status != null) {
            if (status == Vehicle.OnlineStatus.Offline) {
                selection = " WHERE onlineStatus!=6";
            } else if (status == Vehicle.OnlineStatus.Online) {
                selection = " WHERE onlineStatus=6";
            }
        }
        try {
            int count = DatabaseManager.getInstance(loaderContext).getCountRecordsVehiclesWhere(selection);
            asyncResult.setData(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return asyncResult;
    }

    @Override
    public void deliverResult(AsyncResult<Integer> data) {
        mResult = data;
        if (isStarted()) {
            super.deliverResult(mResult);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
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
        mResult = null;
    }
}
