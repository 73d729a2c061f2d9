package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.models_messages_notification.MessagesNotificationAnswer;

/**
 * Loads one page of the user's notification messages for the given time span and vehicles.
 */
public class MessagesNotificationLoader extends BaseLoader<AsyncResult<MessagesNotificationAnswer>> {
    private AsyncResult<MessagesNotificationAnswer> mData;
    private String mLastMessageId;
    private String mFrom;
    private String mTo;
    private String mPage;
    private String mRecordsPerPage;
    private int[] mVehicleIds;

    public MessagesNotificationLoader(Context context, String lastMessageId, String from, String to,
                                      String page, String recordsPerPage, int[] vehicleIds) {
        super(context);
        mLastMessageId = lastMessageId;
        mFrom = from;
        mTo = to;
        mPage = page;
        mRecordsPerPage = recordsPerPage;
        mVehicleIds = vehicleIds;
    }

    @Override
    public AsyncResult<MessagesNotificationAnswer> loadInBackground() {
        AsyncResult<MessagesNotificationAnswer> result = new AsyncResult<>();
        try {
            result.setData(ApiManager.getMessages(mLastMessageId, mFrom, mTo, mPage, mRecordsPerPage, mVehicleIds));
        } catch (ApiException e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<MessagesNotificationAnswer> data) {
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
