/*
 * Declares the callbacks a host supplies during tracker setup. The host stores and returns the
 * entered IMEI, phone, password, tracker type and vehicle id, and keeps a separate set of
 * confirmed phone, IMEI and type values. It also receives notices that a field is unchanged or
 * that installation finished, and starts or stops the setup and the progress dialog.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.models.TrackerType;

public interface NewTrackerListener {
    public String getImei();

    public void setImei(String imei);

    public void setPhone(String phone);

    public void setPassword(String password);

    public void setTrackerType(String trackerType);

    public void setVehicleId(int vehicleId);

    public void setConfirmedPhone(String phone);

    public void setConfirmedImei(String imei);

    public void setConfirmedTrackerType(String trackerType);

    public void setActionBarTitle(String title);

    public void setTrackerTypes(ArrayList<TrackerType> trackerTypes);

    public ArrayList<TrackerType> getTrackerTypes();
    
    public void onTrackerInstallationCompleted();

    public void trackerTypeIsNotChanged();

    public void phoneIsNotChanged();

    public void imeiIsNotChanged();

    public TrackerType getTrackerType();

    public String getPassword();

    public String getPhone();

    public String getConfirmedTrackerType();

    public String getConfirmedImei();

    public String getConfirmedPhone();

    public void stopSetup();

    public void runSetup();

    public void showProgressDialog();

    public void hideProgressDialog();

    public int getVehicleId();

}
