/*
 * Lets fragments in the new-tracker flow share state with the hosting activity. IMEI, tracker type
 * and phone each keep an editable value and a separate confirmed value, alongside the password,
 * the vehicle id and the list of tracker types. The ...IsNotChanged methods and
 * onTrackerInstallationCompleted pass outcomes back, while the setup and progress-dialog methods
 * drive the screen.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.model.models.TrackerType;

/**
 * Интерфейс обмена информацией между фрагментами и активити
 *
 */
public interface I_NewTrackerListener {
    void setActionBarTitle(String title);

    void runSetup();

    String getImei();

    void setImei(String imei);

    String getConfirmedImei();

    void setConfirmedImei(String imei);

    TrackerType getTrackerType();

    void setTrackerType(String model);

    String getConfirmedTrackerType();

    void setConfirmedTrackerType(String model);

    ArrayList<TrackerType> getTrackerTypes();

    void setTrackerTypes(ArrayList<TrackerType> trackerTypes);

    int getVehicleId();

    void setVehicleId(int vehicleId);

    String getPhone();

    void setPhone(String phone);

    String getConfirmedPhone();

    void setConfirmedPhone(String phone);

    String getPassword();

    void setPassword(String password);

    void stopSetup();

    void hideProgressDialog();

    void showProgressDialog();

    void onTrackerInstallationCompleted();

    void trackerTypeIsNotChanged();

    void imeiIsNotChanged();

    void phoneIsNotChanged();
}
