/*
 * Static helpers that announce UI status events across the app as broadcasts, so callers need no
 * Activity. Each helper builds an Intent with its own fixed action string under the
 * ru.pelrano.NikaMonitoring prefix. It sends the Intent through the application instance from
 * NikaApplication.getInstance(). Only the simple-message helper carries data. Receivers react only
 * to these exact action strings, so renaming one here breaks the matching receiver.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

import android.content.Intent;

import ru.pelrano.NikaMonitoring.NikaApplication;

public class MessageMethodClass {
    public static void intentSendInformInternetUnavailable() {
        Intent intent = new Intent();
        intent.setAction("ru.pelrano.NikaMonitoring.internet_unavalable");
        // sendBroadcast is called without a permission or target package, so any receiver
        // registered for the action gets it.
        NikaApplication.getInstance().sendBroadcast(intent);
    }

    public static void intentSendInformNotEnougthRights() {
        Intent intent = new Intent();
        intent.setAction("ru.pelrano.NikaMonitoring.not_enough_rights");
        NikaApplication.getInstance().sendBroadcast(intent);
    }

    public static void intentSendInformErrorOccuredTryLater() {
        Intent intent = new Intent();
        intent.setAction("ru.pelrano.NikaMonitoring.error_occured_try_later");
        NikaApplication.getInstance().sendBroadcast(intent);
    }

    public static void intentSendInformSavingChanges() {
        Intent intent = new Intent();
        intent.setAction("ru.pelrano.NikaMonitoring.saving_changes");
        NikaApplication.getInstance().sendBroadcast(intent);
    }

    public static void intentSendInformLoadingData() {
        Intent intent = new Intent();
        intent.setAction("ru.pelrano.NikaMonitoring.loading_data");
        NikaApplication.getInstance().sendBroadcast(intent);
    }

    public static void intentSendInformUpdatingData() {
        Intent intent = new Intent();
        intent.setAction("ru.pelrano.NikaMonitoring.updating_data");
        NikaApplication.getInstance().sendBroadcast(intent);
    }

    public static void intentSendInformSimpleMessage(String textMessage) {
        Intent intent = new Intent();
        // The text is sent as a String extra, and a receiver must read it with this exact key.
        intent.putExtra("IntentBroadcastInfoMessageString", textMessage);
        intent.setAction("ru.pelrano.NikaMonitoring.simple_message");
        NikaApplication.getInstance().sendBroadcast(intent);
    }

    public static void intentSendInformHideMessageBlock() {
        Intent intent = new Intent();
        intent.setAction("ru.pelrano.NikaMonitoring.hide_window");
        NikaApplication.getInstance().sendBroadcast(intent);
    }

    public static void intentSendInformHistoryIsEmpty(){
        Intent intent = new Intent();
        intent.setAction("ru.pelrano.NikaMonitoring.history_is_empty");
        NikaApplication.getInstance().sendBroadcast(intent);
    }
}
