/*
 * Defines string keys prefixed with the application package, each naming one kind of informational
 * message: a simple message, hiding a window, saving changes, a generic retry-later error, missing
 * rights, loading or updating data, empty history and unavailable internet. Only constants are
 * declared, so these values serve as shared identifiers that every user must reference through the
 * same constant.
 */
package ru.pelrano.NikaMonitoring.controller.message_inform_app_exception;

public class MessageInformAppConstant
{
    /**
     * Each value is a distinct string, so no two message kinds share a key; changing a value
     * changes the identifier seen by every user of that constant.
     */
    public static final String MESSAGE_INFORM_SIMPLE_MESSAGE = "ru.pelrano.NikaMonitoring.simple_message";

    public static final String MESSAGE_INFORM_HIDE_WINDOW = "ru.pelrano.NikaMonitoring.hide_window";
    public static final String MESSAGE_INFORM_SAVING_CHANGES = "ru.pelrano.NikaMonitoring.saving_changes";
    public static final String MESSAGE_INFORM_ERROR_OCCURED_TRY_LATER = "ru.pelrano.NikaMonitoring.error_occured_try_later";
    public static final String MESSAGE_INFORM_NOT_ENOUGTH_RIGHTS = "ru.pelrano.NikaMonitoring.not_enough_rights";
    public static final String MESSAGE_INFORM_LOADING_DATA = "ru.pelrano.NikaMonitoring.loading_data";
    public static final String MESSAGE_INFORM_UPDATING_DATA = "ru.pelrano.NikaMonitoring.updating_data";
    public static final String MESSAGE_INFORM_HISTORY_IS_EMPTY = "ru.pelrano.NikaMonitoring.history_is_empty";
    public static final String MESSAGE_INFORM_INTERNET_UNAVAILABLE = "ru.pelrano.NikaMonitoring.internet_unavalable";
}
