/*
 * Turns one Location into an address string on a background thread, asking ApiManager with a
 * map-provider identifier chosen from the saved map type setting. An ApiException does not escape;
 * it travels inside the returned AsyncResult. The lifecycle overrides keep the last result in
 * mData. Starting delivers that cached result and loads again only when nothing is cached or
 * content has changed. Stopping cancels the load, and reset drops the cache.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Context;
import android.location.Location;

import ru.pelrano.NikaMonitoring.ApiManager;
import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.controller.BaseLoader;
import ru.pelrano.NikaMonitoring.exception.ApiException;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;

public class AddressLoader extends BaseLoader<AsyncResult<String>> {

    private Location mLocation;
    private AsyncResult<String> mData;
    private static final String GOOGLE_GUID = "";
    private static final String OSM_GUID = "054FDB02-EC91-4309-A0AA-DBFEC56E4EE4";
    private static final String YANDEX_GUID = "8EAD71AB-CDCD-42AF-8AF6-6A7B3FCBB68D";

    public AddressLoader(Context context, Location location) {
        super(context);
        mLocation = location;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        // Only ApiException is caught, and it is stored on the result so the receiver checks it
        // instead of the loader failing.
        AsyncResult<String> data = new AsyncResult<>();
        try {
            String mapType = getMapGUID();
            String[] addresses = ApiManager.getAddress(mLocation , mapType);
            // Only the first address returned is kept.
            data.setData(addresses[0]);
        } catch (ApiException e) {
            data.setException(e);
        }
        return data;
    }

    /**
     * Saved map type 3 or 4 selects the Yandex identifier and 2 selects OSM. For example, id 2
     * fails the first test and returns OSM_GUID. Any other id keeps the initial value.
     */
    private String getMapGUID(){
        String mapType = "";
        int maptypeId = AppSettings.getMapType(NikaApplication.getInstance().getApplicationContext());
        if (maptypeId == 3 || maptypeId == 4){
            mapType = YANDEX_GUID;
        }
        if (maptypeId == 2){
            mapType = OSM_GUID;
        }
        return mapType;
    }

    @Override
    public void deliverResult(AsyncResult<String> data) {
        // The result is cached before the started check, so a stopped loader still holds it for
        // the next onStartLoading.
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
