/*
 * Callback that receives a password string from its caller.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity;

/**
 * Callback для передачи пароля
 *
 */

public interface I_MainMapActivity_Network_Loader {
    void setPassword(String password);
}
