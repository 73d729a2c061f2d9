/*
 * Lets a map screen be told to show its refresh button.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity;

/**
 * Интерфейс позволяет обновлять кнопку на карте
 *
 */

public interface I_CommandVehicleMLPRefreshBtn {

    void showRefreshButtonMap();
}
