package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.ShedulerWhereVehicleFragment;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

/**
 * Reads (action 1), saves (2) or deletes (3) the tracking schedule of a vehicle. Without an
 * answer from the server the result is null.
 */
public class SchedulerWhereVehicleLoader extends BaseLoader<AsyncResult<String>> {
    private AsyncResult<String> mData;
    private int mAction;
    private String mId;
    private String mIdType;
    private ShedulerWhereVehicleFragment.TypeScheduler mTypeScheduler;
    private String mSchedule;

    public SchedulerWhereVehicleLoader(Context context, int action, String id, String idType,
                                       ShedulerWhereVehicleFragment.TypeScheduler typeScheduler, String schedule) {
        super(context);
        mAction = action;
        mId = id;
        mIdType = idType;
        mTypeScheduler = typeScheduler;
        mSchedule = schedule;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        String answer;
        switch (mAction) {
            case UIConstantsVariables.ACTION_GET_RepeatEveryTime:
                answer = ApiManager.getShedulerInterrogate(mId, mIdType);
                break;
            case UIConstantsVariables.ACTION_SAVE_RepeatEveryTime:
            case UIConstantsVariables.ACTION_DELETE_RepeatEveryTime:
                // A delete is a save of type None without a schedule.
                answer = ApiManager.saveShedulerTracking(mId, mIdType, mTypeScheduler, mSchedule);
                break;
            default:
                answer = null;
        }
        if (answer == null) {
            return null;
        }
        AsyncResult<String> result = new AsyncResult<>();
        result.setData(answer);
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<String> data) {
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
