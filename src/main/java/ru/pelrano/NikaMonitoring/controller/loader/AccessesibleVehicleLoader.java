/*
 * Loads, in the background, the list of right names returned by
 * ApiManager.getAccessibleRightsOnVehicle; the call takes no vehicle or operator argument. The
 * list is wrapped in an AsyncResult and cached across start and stop, so a restart redelivers it
 * without a new request.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class AccessesibleVehicleLoader extends BaseLoader<AsyncResult<ArrayList<String>>> {

    private AsyncResult<ArrayList<String>> result;
    Context context;

    public AccessesibleVehicleLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public AsyncResult<ArrayList<String>> loadInBackground() {
        AsyncResult<ArrayList<String>> result = new AsyncResult<ArrayList<String>>();
        try{
            ArrayList<String> accesses = ApiManager.getAccessibleRightsOnVehicle();
            result.setData(accesses);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<ArrayList<String>> mData)
    {
        // Stored before the isStarted check, so a result that arrives while stopped is not lost.
        result = mData;

        if (isStarted())
        {
            super.deliverResult(mData);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (result != null)
        {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null)
        {
            // An exception thrown while starting the load is printed here instead of reaching the
            // code that started the loader.
            try {
                forceLoad();
            }catch (Exception e){
                e.printStackTrace();
            }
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
        // Cancel any load still in flight, then forget the result so the next start fetches again.
        onStopLoading();
        result = null;
    }
}
