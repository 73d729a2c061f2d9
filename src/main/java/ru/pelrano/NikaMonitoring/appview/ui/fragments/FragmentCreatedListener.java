/*
 * Callback a host implements to learn that a fragment has been created.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments;

public interface FragmentCreatedListener {
    void onFragmentCreated();
}
