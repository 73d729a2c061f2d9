/*
 * One callback that hands the implementer a vehicle id as an int.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

public interface I_Vehicle_Work_Activity {
    void setSelectedVehicleId(int idVehicleFromFragment);
}
