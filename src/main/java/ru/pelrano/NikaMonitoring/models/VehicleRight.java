package ru.pelrano.NikaMonitoring.models;

/**
 * One named right and whether it is granted.
 */
public class VehicleRight {
    public Boolean allow;
    public String right;
}
