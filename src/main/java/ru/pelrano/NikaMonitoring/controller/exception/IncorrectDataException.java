package ru.pelrano.NikaMonitoring.controller.exception;

/**
 * Класс исключения, обозначающий наличие ошибки в разбирании полученных данных
 */
public class IncorrectDataException extends RuntimeException {

    public IncorrectDataException(Throwable cause) {
        // Reuses the cause's message; cause must not be null.
        super(cause.getMessage(), cause);
    }

    /**
     * The given message replaces the cause's own message.
     */
    public IncorrectDataException(Throwable cause, String message) {
        super(message, cause);
    }
}
