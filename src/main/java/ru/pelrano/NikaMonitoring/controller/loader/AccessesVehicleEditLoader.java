/*
 * Runs one change to an operator's right on a vehicle in the background: typeRequest 1 removes the
 * right through ApiManager.deleteAccessToVehicle, and 2 sets it, with the allowed value, through
 * setAccessToVehicle. The server's response string is wrapped in an AsyncResult and cached by
 * deliverResult. A later start hands that cached result back instead of asking the server again,
 * unless a content change was flagged.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;

public class AccessesVehicleEditLoader extends BaseLoader<AsyncResult<String>> {

    /**
     * Last delivered result; the local variable in loadInBackground shadows it, so only
     * deliverResult writes it.
     */
    private AsyncResult<String> result;

    Context context;
    String operatorId;
    String vehicleId;
    String right;
    String allowed;
    String requestMessageId;
    /**
     * Selects the call: 1 deletes, 2 sets; allowed is only sent for 2.
     */
    int typeRequest;

    public AccessesVehicleEditLoader(Context context, String operatorId,
                                     String vehicleId, String right,
                                     String allowed, String requestMessageId,
                                     int typeRequest) {
        super(context);
        this.context = context;
        this.operatorId = operatorId;
        this.vehicleId = vehicleId;
        this.right = right;
        this.allowed = allowed;
        this.requestMessageId = requestMessageId;
        this.typeRequest = typeRequest;
    }

    @Override
    public AsyncResult<String> loadInBackground() {
        String response;
        AsyncResult<String> result = new AsyncResult<String>();
        switch (typeRequest) {
            case 1:
                response = ApiManager.deleteAccessToVehicle(operatorId, vehicleId, right, requestMessageId);
                result.setData(response);
                break;
            case 2:
                response = ApiManager.setAccessToVehicle(operatorId, vehicleId, right, allowed, requestMessageId);
                result.setData(response);
                break;
            default:
                // Any other value makes no call and yields null. Because null is then cached,
                // every later start loads again; for example, typeRequest 3 reloads, and gets
                // null, on each start.
                return null;
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<String> data) {
        // Cached even while stopped, so onStartLoading can hand it over once the client is started
        // again.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // Loads when nothing is cached (first start, after onReset or after a null load) or when
        // onContentChanged was signalled; takeContentChanged also clears that flag.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancel first, then drop the cache so the next start fetches afresh.
        super.onReset();
        onStopLoading();
        result = null;
    }
}
