package ru.pelrano.NikaMonitoring.controller.tracker;

/**
 * Subject side of the observer pairing used to notify ObserverData instances.
 */
public interface ObservableSubject {
    void registerObserverData(ObserverData observer);

    void removeObserverData(ObserverData observer);

    void notifyObserverData();
}
