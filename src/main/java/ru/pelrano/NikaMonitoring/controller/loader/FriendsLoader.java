/*
 * Fetches a list of Friend records from the server in the background, choosing the API call by a
 * request type given at construction. One type fetches all friends, and the other fetches the
 * accesses to one vehicle whose id comes from the data map. The list, or an ApiException, is
 * wrapped in an AsyncResult. deliverResult caches it in mResult, and onStartLoading redelivers
 * that cache, forcing a new request only when none is cached or the content changed.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.controller.util.Utils;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;

public class FriendsLoader extends BaseLoader<AsyncResult<List<Friend>>> {
    private int mRequestType = -1;
    private AsyncResult<List<Friend>> mResult;
    public static final int GET_FRIENDS = 0;
    public static final int GET_FRIENDS_FOR_OBJECT = 1;
    public static final String VEHICLE_ID = "vehicle_id";

    /**
     * Raw map of request parameters. For GET_FRIENDS_FOR_OBJECT it must hold an Integer under
     * VEHICLE_ID, because the value is cast and unboxed to int.
     */
    private Map mData;

    public FriendsLoader(Context context, Map data, int requestType) {
        super(context);
        mData = data;
        mRequestType = requestType;
    }

    @Override
    public AsyncResult<List<Friend>> loadInBackground() {
        AsyncResult<List<Friend>> mResult = new AsyncResult<>();
        try {
            // A request type that matches neither case falls through the switch and returns an
            // empty result.
            switch (mRequestType) {
                case GET_FRIENDS_FOR_OBJECT:
                    int id = (int) mData.get(VEHICLE_ID);
                    List<Friend> friendList = ApiManager.getAccessesToVehicle(id);
                    mResult.setData(friendList);
                    break;
                case GET_FRIENDS:
                    mResult.setData(ApiManager.getFriends());
                    break;
            }
        } catch (ApiException e) {
            mResult.setException(e);
            Log.d(Utils.getMethodName(), "load exception", e);
        }
        return mResult;
    }

    @Override
    public void deliverResult(AsyncResult<List<Friend>> data) {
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
