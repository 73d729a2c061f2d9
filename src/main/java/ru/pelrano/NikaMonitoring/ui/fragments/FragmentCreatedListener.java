package ru.pelrano.NikaMonitoring.ui.fragments;

/**
 * Used to notify owner activity, that fragment was created
 */
public interface FragmentCreatedListener {
    /**
     * Method to notify owner activity, that fragment was created
     */
    void onFragmentCreated();
}
