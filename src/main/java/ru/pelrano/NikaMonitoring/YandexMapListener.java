/*
 * Declares six map-event callbacks, each receiving its event data as a single String.
 */
package ru.pelrano.NikaMonitoring;

public interface YandexMapListener {
    void onMapReady(String data);
    void onCameraChanged(String data);
    void onMarkerClicked(String data);
    void onMapClicked(String data);
    void onBalloonClicked(String data);
    void onGetBounds(String data);

}
