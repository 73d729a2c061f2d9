/*
 * Sends an Attribute to the server through ApiManager.setAttribute on a background thread and
 * delivers the Attribute the call returns, or the ApiException, in an AsyncResult. The result is
 * cached in mData, so a restart redelivers it instead of sending the attribute again unless the
 * content changed. onReset drops the cache.
 */
package ru.pelrano.NikaMonitoring.controller.loader;

import android.content.Context;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;
import ru.pelrano.NikaMonitoring.controller.rest_api.ApiManager;
import ru.pelrano.NikaMonitoring.model.models.Attribute;

public class EditAttributeLoader extends BaseLoader<AsyncResult<Attribute>> {
    private AsyncResult<Attribute> mData;
    /**
     * The attribute to send is fixed at construction, so each forced load resends the same object.
     */
    private Attribute mAttribute;

    public EditAttributeLoader(Context context, Attribute attribute) {
        super(context);
        mAttribute = attribute;
    }

    @Override
    public AsyncResult<Attribute> loadInBackground() {
        AsyncResult<Attribute> result = new AsyncResult<>();
        try{
            Attribute attribute = ApiManager.setAttribute(mAttribute);
            result.setData(attribute);
        } catch (ApiException e){
            result.setException(e);
        }
        return result;
    }

    @Override
    public void deliverResult(AsyncResult<Attribute> data) {
        mData = data;
        if(isStarted()){
            super.deliverResult(mData);
        }
    }

    @Override
    protected void onStartLoading() {
        if(mData != null){
            deliverResult(mData);
        }
        if(takeContentChanged() || mData == null){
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
