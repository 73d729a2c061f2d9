/*
 * An ApiException for network failures, built without a message resource (-1) and carrying a
 * response code.
 */
package ru.pelrano.NikaMonitoring.controller.exception;

/**
 * Исключение, которое представляет ошибку в работе с сетью.
 */
public class NetworkConnectionException extends ApiException {

    private int responseCode;

    public NetworkConnectionException(Throwable cause, int _responseCode) {

        super(cause, -1, _responseCode);
        responseCode = _responseCode;

    }

    /**
     * Returns the primitive copy, so the result is never null.
     */
    @Override
    public Integer getResponseCode(){
        return responseCode;
    }
}
