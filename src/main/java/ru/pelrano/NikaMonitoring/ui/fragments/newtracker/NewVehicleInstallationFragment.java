/*
 * Declares an empty class with no members or explicit supertype.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.newtracker;

public class NewVehicleInstallationFragment {

}
