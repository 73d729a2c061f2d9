/*
 * Holds one named right and whether it is granted, as kept in VehicleRights lists.
 */
package ru.pelrano.NikaMonitoring.model.models;

public class VehicleRight {
    public String right;
    public Boolean allow;
}
