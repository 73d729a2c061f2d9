package ru.pelrano.NikaMonitoring.controller.tracker;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

import ru.pelrano.NikaMonitoring.appview.register.GlobalValuesParametrs;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;

/**
 * Android service that keeps a last-known location from the GPS and network providers and
 * publishes it through GlobalValuesParametrs; it also re-reads locations when notified as an
 * ObserverData.
 */
public class LocationServicesCustom extends Service implements ObserverData {

    private static long MIN_DISTANCE_CHANGE_FOR_UPDATE = 1L;
    private static int TRACKER_ON_OFF = 10;
    /**
     * Ten seconds between updates and a minimum of one meter of movement; both are passed to every
     * requestLocationUpdates call.
     */
    private static long MIN_TIME_BW_UPDATE = 10 * 1000;

    private LocationListener gpsListener;
    private LocationListener networkListener;
    private LocationManager locationManager;

    private boolean gpsAvailable = false;
    private boolean networkAvailable = false;

    private Location netLocation = null;
    private Location gpsLocation = null;

    private int key_location = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start re-reads the last known locations and re-registers the listeners, so repeated
        // starts do not need a fresh service instance.
        getLocationCriteriaTracker();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        gpsListener = new LocationListener() {

            public void onLocationChanged(Location location) {

                if (location != null) {

                    gpsLocation = location;

                    CompareLocationsGPSandNetwork(netLocation, gpsLocation);
                }
            }

            // A status change or a newly enabled provider triggers a full re-query, so a provider
            // that comes back is picked up without restarting the service.
            public void onStatusChanged(String str1, int str2, Bundle bundle) {
                getLocationCriteriaTracker();
            }

            public void onProviderEnabled(String s) {
                getLocationCriteriaTracker();
            }

            public void onProviderDisabled(String str1) {
            }
        };

        networkListener = new LocationListener() {

            public void onLocationChanged(Location location) {

                if (location != null) {

                    netLocation = location;

                    CompareLocationsGPSandNetwork(netLocation, gpsLocation);
                }
            }

            public void onStatusChanged(String str1, int str2, Bundle bundle) {
                getLocationCriteriaTracker();
            }

            public void onProviderEnabled(String s) {
                getLocationCriteriaTracker();
            }

            public void onProviderDisabled(String str1) {
            }
        };

        // Registration is undone in onDestroy; without that, the singleton would keep a reference
        // to the destroyed service and keep calling update on it.
        UIConstantsVariables.getInstance().registerObserverData(this);
        getLocationCriteriaTracker();
    }

    @Override
    public void onDestroy() {
        UIConstantsVariables.getInstance().removeObserverData(this);
    }

    //Получение данных о последнем известном местоположении
    private void getLocationCriteriaTracker() {

        // Without location permission nothing is read or requested, and the previously published
        // location stays as it was.
        if (!UIConstantsVariables.userPermittedUseLocationData(this.getBaseContext()))
            return;

        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);

        List<String> locationProviders = locationManager.getProviders(criteria, true);

        try {
            // If the check throws, the flag keeps its previous value rather than being reset to
            // false.
            gpsAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }


        try {
            networkAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        // A last known location is only refreshed for a provider that matches the criteria and is
        // also enabled; otherwise the stored location from earlier calls is kept.
        if (locationProviders.size() > 0) {
            for (int idx = 0; idx < locationProviders.size(); idx++) {
                if (LocationManager.GPS_PROVIDER.equals(locationProviders.get(idx)) && gpsAvailable) {
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (LocationManager.NETWORK_PROVIDER.equals(locationProviders.get(idx)) && networkAvailable) {
                    netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }

        //Определяем от какого источник данных взять данные
        //Если есть данный от соих источников, то выбираем тот, у которого временная метка данных более новая
        //Если данных нет, то записываем имеющийся.

        Location syncLocation = null;

        if (gpsLocation != null && netLocation != null) {

            // With equal timestamps the network location wins, because the comparison is strict.
            syncLocation = gpsLocation.getTime() > netLocation.getTime() ? gpsLocation : netLocation;

        } else if (gpsLocation != null) {

            syncLocation = gpsLocation;

        } else if (netLocation != null) {

            syncLocation = netLocation;

        }

        // May publish null when neither provider has ever produced a location.
        GlobalValuesParametrs.newInstance().setSynchonizedLocation(syncLocation);

        GlobalValuesParametrs.newInstance().getSynchonizedLocation();

        // Registering the same listener again replaces its earlier request, so calling this method
        // repeatedly does not stack registrations.
        if (gpsAvailable) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATE, MIN_DISTANCE_CHANGE_FOR_UPDATE, gpsListener);
        }

        if (networkAvailable) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATE, MIN_DISTANCE_CHANGE_FOR_UPDATE, networkListener);
        }
    }

    /**
     * Picks the reading with the smaller accuracy radius. Example: gps 12.7 m and network 20.2 m
     * give a delta of -7 after truncation, so GPS is chosen.
     */
    private void CompareLocationsGPSandNetwork(Location network, Location gps) {

        Location locationRes = null;

        if (network != null && gps != null) {

            // The cast truncates toward zero, so differences under one meter become 0 and neither
            // reading is chosen.
            int accuracyDelta = (int) (gps.getAccuracy() - network.getAccuracy());

            boolean isMuchLessAccurate = accuracyDelta > 0;

            boolean isMuchMoreAccurate = accuracyDelta < 0;

            locationRes = isMuchLessAccurate ? network : null;

            locationRes = isMuchMoreAccurate ? gps : locationRes;

        } else if (network != null && gps == null) {
            locationRes = network;
        } else if (network == null && gps != null) {
            locationRes = gps;
        }

        if (locationRes != null) {

            // A result whose altitude or longitude is exactly 0 is not published, and the previous
            // synchronized location stays.
            if (locationRes.getAltitude() != 0 && locationRes.getLongitude() != 0) {
                GlobalValuesParametrs.newInstance().setSynchonizedLocation(locationRes);
            }
            GlobalValuesParametrs.newInstance().getSynchonizedLocation();
        }
    }

    /**
     * Only key_location is kept; the other parameters are ignored, and every notification triggers
     * a full re-query.
     */
    public void update(int key_location, int status_motor_show, int status_two_message, int help1, int help2, int help3) {
        this.key_location = key_location;
        this.getLocationCriteriaTracker();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
