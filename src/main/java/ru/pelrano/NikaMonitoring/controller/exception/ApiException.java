package ru.pelrano.NikaMonitoring.controller.exception;

import java.io.IOException;

/**
 * Класс Exception, представляющий ошибку API.
 */
public class ApiException extends IOException {

    private Integer responseCode;
    /**
     * -1 means no message resource was given; hasMessageResourceId checks for it.
     */
    private int messageResourceId = -1;

    public ApiException(Throwable cause, int resourceStringMessage) {
        // The message comes from the cause, so cause must not be null.
        super(cause.getMessage(), cause);

        messageResourceId = resourceStringMessage;
    }

    /**
     * responseCode stays null when the first constructor is used.
     */
    public ApiException(Throwable cause, int resourceStringMessage, Integer _responseCode) {
        super(cause.getMessage(), cause);

        messageResourceId = resourceStringMessage;
        responseCode = _responseCode;
    }

    /**
     * Достает значение сообщения для вывода
     *
     * @return идентификатор строкового ресурса сообщения
     */
    public int getMessageResourceId() {
        return messageResourceId;
    }

    /**
     * Достает значение пришедшего кода ошибки.
     *
     * @return код ошибки
     */
    public Integer getResponseCode() {
        return responseCode;
    }

    /**
     * Валидация наличия сообщения о типе ошибки для вывода
     *
     * @return true, есть
     */
    public boolean hasMessageResourceId() {
        return messageResourceId != -1;
    }
}
