/*
 * Declares UI calls for showing and hiding a status message block. Each fixed message has its own
 * no-argument method, showSimpleMessage takes free text, and the network message takes a boolean
 * flag.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity_presenter;

public interface I_Show_InformationBlock {
    void showMessageNotConnectedToNetwork(boolean TrueOrFalse);
    void showMessageNotEnoughRights();
    void showMessageErrorOccuredTryLater();
    void showMessageSavingChanges();
    void showMessageLoadingData();
    void showMessageUpdatingData();
    void showSimpleMessage(String textMessage);
    void hideMessage();
    void hideMessageWindow();
    void showMessageHistoryIsEmpty();
    void showMessagePeriodTime();
}
