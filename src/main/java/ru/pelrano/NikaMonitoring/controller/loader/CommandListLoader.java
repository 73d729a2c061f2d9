/*
 * Fetches, in the background, the commands available for one vehicle as a map from name to
 * Command.Type, through ApiManager.getAvailableVehicleCommands. The map, or an ApiException, is
 * wrapped in an AsyncResult and cached. A restart redelivers the cached map instead of asking the
 * server again, unless a content change was flagged.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.models.Command;

public class CommandListLoader extends BaseLoader<AsyncResult<Map<String,Command.Type>>> {

    private AsyncResult<Map<String,Command.Type>> mData;

    /**
     * Set once in the constructor; commands for another vehicle need a new loader.
     */
    private int mVehicleId;

    public CommandListLoader(Context context, int vehicleId)
    {
        super(context);
        mVehicleId = vehicleId;
    }

    @Override
    public AsyncResult<Map<String,Command.Type>> loadInBackground()
    {
        AsyncResult<Map<String, Command.Type>> result = new AsyncResult<>();
        try
        {
            // Debug log written on every load attempt, including BaseLoader's retries.
            Log.d("TESTING001","CommandListLoader  loadInBackground() ");
            Map<String, Command.Type> data = ApiManager.getAvailableVehicleCommands(mVehicleId);
            result.setData(data);
        }
        catch (ApiException e)
        {
            // The error is delivered inside the result; other exception types are not caught here.
            result.setException(e);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<Map<String,Command.Type>> data)
    {
        // Cached whether or not the loader is started, so onStartLoading can redeliver it.
        mData = data;

        if (isStarted())
        {
            super.deliverResult(mData);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (mData != null)
        {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null)
        {
            // Runs when nothing is cached, for example on first start or after onReset, or when a
            // change was flagged.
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
        // Cancel any pending load first, then drop the map.
        mData = null;
    }
}
