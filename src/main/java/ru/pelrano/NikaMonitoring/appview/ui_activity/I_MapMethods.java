/*
 * Callback asking the map to show the vehicle with the given id.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity;

/**
 * Позволяет связываться с функциями обработки карт
 *
 */
public interface I_MapMethods {

    void showSelectedVehicleOnMap(int selectedVehicleId);
}
