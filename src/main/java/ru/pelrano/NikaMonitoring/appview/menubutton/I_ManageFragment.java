/*
 * Declares the calls a fragment makes on its hosting activity: setting the action bar title,
 * showing or hiding the right menu button, switching the refresh, call and map controls, and
 * signing out.
 */
package ru.pelrano.NikaMonitoring.appview.menubutton;

/**
 * Интерфейс для взаимодействий фрагментов с
 * главным активити приложения.
 */
public interface I_ManageFragment {

    void setActionBar(String nameScreen);

    void showButtonRightMenu();

    void hideButtonRightMenu();

    void openNotificationFragment();

    void disableRefreshCircle();

    void enableRefreshCircle();

    void btnRefreshCircleOn();

    void btnRefreshCircleOff();

    void signOutApiConnection();

    void enableButtonRefreshForPhone();

    void disableButtonRefreshForPhone();

    void btnCallEnable();

    void btnCallDisable();

    void getMapFragment();

}
