package ru.pelrano.NikaMonitoring.appview.register;

import android.location.Location;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;

public class GlobalValuesParametrs {

    private volatile Location LOCATION_BEST_PROVIDER_CRITERIA = null; // Объект содержащий лучшею геолокацию.

    private static volatile GlobalValuesParametrs globalValuesParametrs;

    public static GlobalValuesParametrs newInstance() {
        if (globalValuesParametrs == null) {
            globalValuesParametrs = new GlobalValuesParametrs();
        }
        return globalValuesParametrs;
    }

    /**
     * Получение Лучшей Геолокации средствами android или Координат по умолчаию
     * ( Актуально, если пользователь не даст доступ на геоданные прилажению ).
     * Возвращает синхронизированное значение.
     *
     * @return объект Location.
     */
    public synchronized Location getSynchonizedLocation() {
        // Falls back to the coordinates stored in string resources when no fix has been set, so
        // callers never get null from here.
        if (LOCATION_BEST_PROVIDER_CRITERIA == null) {
            LOCATION_BEST_PROVIDER_CRITERIA = new Location("Default");
            // The resource strings must parse as doubles or this throws NumberFormatException.
            LOCATION_BEST_PROVIDER_CRITERIA.setLatitude(Double.valueOf(NikaApplication.getInstance().getString(R.string.default_lat)));
            LOCATION_BEST_PROVIDER_CRITERIA.setLongitude(Double.valueOf(NikaApplication.getInstance().getString(R.string.default_lng)));
        }
        return LOCATION_BEST_PROVIDER_CRITERIA;
    }

    /**
     * Passing null resets the next read to the resource default.
     */
    public synchronized void setSynchonizedLocation(Location location) {
        LOCATION_BEST_PROVIDER_CRITERIA = location;
    }

}
