package ru.pelrano.NikaMonitoring.controller.loader;

import ru.pelrano.NikaMonitoring.controller.exception.ApiException;

/**
 * What a loader hands back: the loaded data, or the ApiException that stopped the load.
 */
public class AsyncResult<T> {
    private T mData;
    private ApiException mApiException;

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    public ApiException getApiException() {
        return mApiException;
    }

    public void setException(ApiException apiException) {
        mApiException = apiException;
    }
}
