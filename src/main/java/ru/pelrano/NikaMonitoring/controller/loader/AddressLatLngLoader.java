/*
 * Looks up an address for a latitude and longitude, given as strings, and a map identifier through
 * ApiManager.getAddress, in the background. A found address is wrapped in an AsyncResult and
 * cached. A null address and any exception both produce null instead, and because null is cached
 * as well, the next start tries again.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class AddressLatLngLoader extends BaseLoader<AsyncResult<String>> {

    Context context;
    String lat;
    String lng;
    /**
     * Passed through unchanged to ApiManager.getAddress.
     */
    String identificatorMap;

    private AsyncResult<String> mData;

    public AddressLatLngLoader(Context context,String lat,String lng,String identificatorMap) {
        super(context);
        this.context = context;
        this.lat = lat;
        this.lng = lng;
        this.identificatorMap = identificatorMap;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        AsyncResult<String> result = new AsyncResult<>();

        try {
                String address = ApiManager.getAddress(lat, lng, identificatorMap);
                if(address!=null) {
                    result.setData(address);
                }else{
                    // No address means no result at all, not an empty string, so the client must
                    // handle null.
                    return null;
                }
        }catch(Exception e){
            // Every exception ends as null after printing, so none reaches BaseLoader's retry
            // loop.
            e.printStackTrace();
            return null;
        }

        return result;
    }

    @Override
    public void deliverResult(AsyncResult<String> data)
    {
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
        // After a null load, mData is null, so each start repeats the lookup.
        if (takeContentChanged() || mData == null)
        {
            // Any exception thrown while starting the load is printed rather than passed to the
            // caller.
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
    public void onReset()
    {
        // Cancels any running lookup, then clears the cache.
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
