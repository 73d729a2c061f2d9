package ru.pelrano.NikaMonitoring.appview.ui.fragments.newtracker;

/**
 * Устарело.
 */
@Deprecated
public class NewVehicleInstallationFragment {
}
