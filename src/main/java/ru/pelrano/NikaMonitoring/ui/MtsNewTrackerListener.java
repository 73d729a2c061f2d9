/*
 * Contract between tracker setup fragments and their host: tags for the list, IMEI and password
 * fragments, progress dialog control, starting and stopping setup, and getters and setters for the
 * password, phone, IMEI, tracker type and vehicle id gathered along the way.
 */
package ru.pelrano.NikaMonitoring.ui;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.models.TrackerType;

public interface MtsNewTrackerListener {

	static final String LIST_FRAGMENT = "tracker_list_fragment";
    static final String IMEI_FRAGMENT = "imei_fragment";
    static final String PASSWORD_FRAGMENT = "password_fragment";

    void showProgressDialog();
    void hideProgressDialog();
    void stopSetup(); // остановка всего процесса
    void runSetup(); // запуск всего процесса создания трекера
    String getPassword();
    void setPassword(String password);
    void setPhone(String phone);
    String getPhone();
    void setImei(String imei);
    String getImei();
    void setTrackerType(String type);
    void setActionBarTitle(String title);
    TrackerType getTrackerType();
    int getVehicleId();
    ArrayList<TrackerType> getTrackerTypes();
    void setVehicleId(int id);
}
