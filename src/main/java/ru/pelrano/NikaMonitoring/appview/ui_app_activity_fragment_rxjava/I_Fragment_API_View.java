/*
 * Host-activity UI controls for wait mode, information windows and error displays, plus password
 * and PIN check flags.
 */
package ru.pelrano.NikaMonitoring.appview.ui_app_activity_fragment_rxjava;

public interface I_Fragment_API_View {
    boolean getIsCheckSetPassword();
    boolean getIsCheckSetPinCode();
    void setIsCheckSetPassword(boolean f);
    void setIsCheckSetPinCode(boolean f);

    void showWaitMode();
    void hideWaitMode();
    void showInformationWindow(String mess, int type_window);
    void hideInformationWindow();
    void showPasswordError();
    void showMessageError();


}
