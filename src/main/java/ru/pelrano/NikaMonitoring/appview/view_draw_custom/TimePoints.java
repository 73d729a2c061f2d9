package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import java.util.ArrayList;

/**
 * Точки одного графика по времени, границы лога (в секундах) и диапазон значений датчика.
 */
public class TimePoints {

    // точки графика, по возрастанию времени
    private ArrayList<TimePoint> points = new ArrayList<>();

    // начало и конец лога
    private long startTime;
    private long stopTime;

    // диапазон значений датчика
    private long max;
    private long min;

    // заголовок графика
    private String nameSensors;

    public ArrayList<TimePoint> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<TimePoint> points) {
        this.points = points;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setNameSensors(String nameSensors) {
        this.nameSensors = nameSensors;
    }
}
