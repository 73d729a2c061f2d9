/*
 * Implemented by MainMapActivityV4 to show the tracking-status dialog or the start-tracker dialog.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

public interface I_DialogFragmentActivity {
    void showDialogAboutTrackingInformation();
    void showStartTrackerDialogFragment();
}
