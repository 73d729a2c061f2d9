package ru.pelrano.NikaMonitoring.controller.tracker;

/**
 * Receiver of notifications carrying key_location and five integer values.
 */
public interface ObserverData {

    void update(int key_location, int param1, int param2, int param3, int param4, int param5);
}
