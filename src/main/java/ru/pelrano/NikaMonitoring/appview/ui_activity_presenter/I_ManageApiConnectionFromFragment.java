/*
 * One callback, signOutApiConnection, with no arguments and no return value.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

public interface I_ManageApiConnectionFromFragment {
   void signOutApiConnection();
}
