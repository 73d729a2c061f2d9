/*
 * Holds one Vehicle together with a checked flag, both read and replaced through getters and
 * setters; the no-argument constructor leaves vehicle null and checked false until they are set.
 */
package ru.pelrano.NikaMonitoring.model.models;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class ItemVehicleListNotificationPanelList {
    private Vehicle vehicle;
    private boolean checked;

    public ItemVehicleListNotificationPanelList() {
    }

    public ItemVehicleListNotificationPanelList(Vehicle vehicle, boolean checked) {
        this.vehicle = vehicle;
        this.checked = checked;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
