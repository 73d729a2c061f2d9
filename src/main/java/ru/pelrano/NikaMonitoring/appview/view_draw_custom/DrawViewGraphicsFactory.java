/*
 * Creates one of three graph views, speed, satellites or sensor, all of the DrawViewGraphicsBaseV3
 * type, selected by an integer code. All three get the same history, name, start time and progress
 * callback, and only the sensor graph also gets the selected sensor.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.content.Context;

import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;

public class DrawViewGraphicsFactory {

    /**
     * Codes accepted by getGraphic; any other value gives null.
     */
    public static final int VIEW_GRAPHIC_SPEED = 1;
    public static final int VIEW_GRAPHIC_SATTELITES = 2;
    public static final int VIEW_GRAPHIC_SENSOR = 3;

    /**
     * selectedSensor is passed only for VIEW_GRAPHIC_SENSOR and ignored by the other cases.
     */
    public static DrawViewGraphicsBaseV3 getGraphic(Context context, int indexTypeGraphic, HistorySensorMovingVehicle historyVehicle, HistorySensorMovingVehicle.SensorsLogMovingVehicle selectedSensor, String sensorName, String dateTimeStart, DrawViewGraphicsBaseV3.HistoryProgressSet historyProgressSet) {
        DrawViewGraphicsBaseV3 drawViewGraphics;
        switch (indexTypeGraphic) {
            case VIEW_GRAPHIC_SPEED:
                drawViewGraphics = new DrawViewGraphicsSpeed(context, historyVehicle, sensorName, dateTimeStart, historyProgressSet);
                break;
            case VIEW_GRAPHIC_SATTELITES:
                drawViewGraphics = new DrawViewGraphicsSattelites(context, historyVehicle, sensorName, dateTimeStart, historyProgressSet);
                break;
            case VIEW_GRAPHIC_SENSOR:
                drawViewGraphics = new DrawViewGraphicsSensor(context, historyVehicle, selectedSensor, sensorName, dateTimeStart, historyProgressSet);
                break;
            default:
                // Callers must handle null for an unrecognised code.
                return null;
        }

        return drawViewGraphics;

    }
}
