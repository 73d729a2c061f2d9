/*
 * Fetches, for a point given by lat and lng, data on a set of vehicles in the background, through
 * ApiManager.getListVehiclesSpeedDistanceToPoint. The call also takes a language code, the array
 * of vehicle ids and a map identifier. The reply string is parsed as JSON, mapped by the app's
 * Gson instance into an ArriveToPointsVehicles object and wrapped in an AsyncResult. Failures are
 * stored in the result as ApiExceptions, and the result is cached for redelivery on restart.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.models.ArriveToPointsVehicles;

public class ArriveToPointsVehiclesLoader extends BaseLoader<AsyncResult<ArriveToPointsVehicles>> {

    private AsyncResult<ArriveToPointsVehicles> mData;
    private Context context;
    /**
     * Holds the most recently parsed object; it is also what the result carries.
     */
    private ArriveToPointsVehicles arriveToPointsVehicles;
    private double lat;
    private double lng;
    private int language;
    /**
     * Passed as given; the loader keeps the caller's array reference, so later changes to that
     * array affect a reload.
     */
    private int[] vehicleId;
    private String mapGuid;

    public ArriveToPointsVehiclesLoader(Context context, double lat, double lng, int language, int[] vehicleId, String mapGuid){
        super(context);
        this.context = context;
        this.lat = lat;
        this.lng = lng;
        this.language = language;
        this.vehicleId = vehicleId;
        this.mapGuid = mapGuid;
    }

    @Override
    public AsyncResult<ArriveToPointsVehicles> loadInBackground() {

        AsyncResult<ArriveToPointsVehicles> result = new AsyncResult<ArriveToPointsVehicles>();
        try
        {
            String list = ApiManager.getListVehiclesSpeedDistanceToPoint(lat,lng,language,vehicleId,mapGuid);
            // Parsing into JSONObject first means a reply that is not a JSON object raises
            // JSONException before Gson is used.
            JSONObject jsonRes = new JSONObject(list);
            // The object is turned back into text because Gson reads from a string here.
            arriveToPointsVehicles = AppSettings.getGson().fromJson(jsonRes.toString(), ArriveToPointsVehicles.class);
            result.setData(arriveToPointsVehicles);

        }
        catch (ApiException e)
        {
            e.printStackTrace();
            result.setException(e);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            // A reply that is not valid JSON is reported as an ApiException carrying
            // R.string.message_internal_server_error, so the client handles it like any other API
            // error.
            result.setException(new ApiException(e, R.string.message_internal_server_error));
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<ArriveToPointsVehicles> mData)
    {
        // The parameter hides the field, hence this.mData; the result is kept for a later start.
        this.mData = mData;

        if (isStarted())
        {
            super.deliverResult(this.mData);
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (mData != null)
        {
            deliverResult(mData);
        }
        // Reload only when nothing is cached or a content change was flagged.
        if (takeContentChanged() || mData == null)
        {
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
        mData = null;
    }
}
