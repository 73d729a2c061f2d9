/*
 * Declares one no-argument callback, showToolBarActivity, which returns nothing.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

public interface I_ManageToolbarActivity {
    void showToolBarActivity();
}
