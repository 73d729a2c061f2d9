/*
 * An ApiException for forbidden actions, built with message id -1, so hasMessageResourceId returns
 * false.
 */
package ru.pelrano.NikaMonitoring.controller.exception;

/**
 * exception, indicating attempt to use a forbidden action
 * */
public class SecurityException extends ApiException{
    private int responseCode;
    public SecurityException(Throwable cause, int _responseCode) {
        super(cause, -1, _responseCode);
        responseCode = _responseCode;
    }

    /**
     * Reads the int field, so the result is never null.
     */
    @Override
    public Integer getResponseCode() {
        return responseCode;
    }
}
