/*
 * Turns a Location into an address string in the background with ApiManager.getAddress, passing a
 * map identifier that is chosen on every load from the saved map type. Only the first string of
 * the returned array is kept. An ApiException is stored in the result instead, and the result is
 * cached for redelivery on restart.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;
import android.location.Location;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class AddressLoader extends BaseLoader<AsyncResult<String>> {

    /**
     * Identifiers passed to ApiManager.getAddress; getMapGUID picks one of them per load.
     */
    private static final String GOOGLE_GUID = "00000000-0000-0000-0000-000000000000";
    private static final String OSM_GUID = "054FDB02-EC91-4309-A0AA-DBFEC56E4EE4";
    private static final String YANDEX_GUID = "8EAD71AB-CDCD-42AF-8AF6-6A7B3FCBB68D";

    private AsyncResult<String> mData;

    private Location mLocation;

    public AddressLoader(Context context, Location location) {
        super(context);
        mLocation = location;
    }

    @Override
    public AsyncResult<String> loadInBackground()
    {
        AsyncResult<String> result = new AsyncResult<>();
        try
        {
            String[] data = ApiManager.getAddress(mLocation, getMapGUID());
            // Only element 0 is used, so the returned array must have at least one element.
            result.setData(data[0]);
        }
        catch (ApiException e)
        {
            result.setException(e);
        }
        return result;
    }

    // Map type 2 is OSM, 3 and 4 are Yandex; everything else uses Google
    private String getMapGUID()
    {
        // Read through the application context on each load, so a map type changed in settings
        // applies to the next load without a new loader.
        switch (AppSettings.getMapType(NikaApplication.getInstance().getApplicationContext()))
        {
            case 2:
                return OSM_GUID;
            case 3:
            case 4:
                return YANDEX_GUID;
            default:
                return GOOGLE_GUID;
        }
    }

    @Override
    public void deliverResult(AsyncResult<String> data)
    {
        mData = data;

        if (isStarted())
        {
            // Forwarded only while started; the stored copy is what onStartLoading redelivers.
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
            // Loads again only when nothing is cached or a content change was flagged; a location
            // that changes later needs a new loader, because mLocation is set only in the
            // constructor.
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
        // After this, the next start fetches a fresh address.
        mData = null;
    }
}
