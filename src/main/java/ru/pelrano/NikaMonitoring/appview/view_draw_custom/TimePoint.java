/*
 * Holds one sample on a time chart: its timestamp, integer value, label text, unit name, a gap
 * flag, and its position both in density-independent units and in screen pixels. The speed chart
 * fills the value and label first, then sets the dp coordinates and derives the pixel ones by
 * multiplying them by the screen density. clone gives an independent copy, since every field is a
 * primitive or an immutable String.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

/**
 *  класс описание точки времени, рисуемой на графике
 * точка хранит время, значение и признак разрыва по времени
 *
 */
public class TimePoint implements Cloneable {


    // отображаемое значение точки
    private String displayValuePoint;

    // время точки
    private long timePoint;
    /**
     * When set, the point stands for a stretch with no data; the speed chart gives it a y of zero
     * and draws a shaded box there instead of a line.
     */
    private boolean isEmpty; // признак разрыва
    private int value; // величина данных по каналу, что будет отрисовано на графике и сделана текстовка вне зависимости от типа даннных

    // логические параметры
    private float dp_x_graph;
    private float dp_y_graph;
    private float dp;

    //физические параметры с учетом разрешения экрана
    private float pxValue;
    /**
     * Measured upward from the axis origin: drawing subtracts it from the origin's y because
     * screen y grows downward.
     */
    private float pyValue;

    private String unit_value; // название величины



    public long getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(long timePoint) {
        this.timePoint = timePoint;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public float getPxValue() {
        return pxValue;
    }

    public void setPxValue(float pxValue) {
        this.pxValue = pxValue;
    }

    public float getPyValue() {
        return pyValue;
    }

    public void setPyValue(float pyValue) {
        this.pyValue = pyValue;
    }

    public String getDisplayValuePoint() {
        return displayValuePoint;
    }

    public void setDisplayValuePoint(String displayValuePoint) {
        this.displayValuePoint = displayValuePoint;
    }

    public float getDp() {
        return dp;
    }

    public void setDp(float dp) {
        this.dp = dp;
    }

    public float getDp_x_graph() {
        return dp_x_graph;
    }

    public void setDp_x_graph(float dp_x_graph) {
        this.dp_x_graph = dp_x_graph;
    }

    public float getDp_y_graph() {
        return dp_y_graph;
    }

    public void setDp_y_graph(float dp_y_graph) {
        this.dp_y_graph = dp_y_graph;
    }

    public String getUnit_value() {
        return unit_value;
    }

    public void setUnit_value(String unit_value) {
        this.unit_value = unit_value;
    }

    @Override
    public TimePoint clone() {
        try {
            return (TimePoint) super.clone();
        } catch (CloneNotSupportedException e) {
            // TimePoint implements Cloneable, so Object.clone does not throw here; the
            // AssertionError only guards that promise.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "TimePoint{" +
                "timePoint=" + timePoint +
                ", isEmpty=" + isEmpty +
                ", dp_x_graph=" + dp_x_graph +
                ", dp_y_graph=" + dp_y_graph +
                '}';
    }
}
