/*
 * An implementer holds the IMEI, tracker type, vehicle id, phone and password for a tracker setup,
 * and callers read and write them through getter/setter pairs. It also sets the action bar title,
 * starts and stops setup and shows or hides the progress dialog.
 */
package ru.pelrano.NikaMonitoring.appview.ui_activity;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.model.models.TrackerType;

public interface I_MtsNewTrackerListener {

        void setActionBarTitle(String title);

        void runSetup();

        String getImei();

        void setImei(String imei);

        TrackerType getTrackerType();

        void setTrackerType(String model);

        ArrayList<TrackerType> getTrackerTypes();

        int getVehicleId();

        void setVehicleId(int vehicleId);

        String getPhone();

        void setPhone(String phone);

        String getPassword();

        void setPassword(String password);

    void stopSetup();

    void hideProgressDialog();

    void showProgressDialog();
}
