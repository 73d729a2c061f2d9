package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

/**
 * The value of the points that will be put on the graph
 *
 */
public class ItemPoint implements Comparable<ItemPoint> {
    //X-coordinate in pixels
    private float px_graph;

    //Y-coordinate
    private float py_graph;

    //X-coordinate in dp
    private float dp_x_graph;

    //Y-coordinate in dp, независимы координаты
    private float dp_y_graph;

    //point in the measure size
    private float dp;

    // displayed value at this point
    private String displayValuePoint;

    private int valueDataSensorRaw; // raw sensor value

    private Long timeValue;


    /**
     * Leaves every coordinate at 0 and the time and display value as null.
     */
    public ItemPoint(){};

    /**
     * px_graph and py_graph stay 0 until they are set.
     */
    public ItemPoint(float dp, float dp_x_graph, float dp_y_graph){
        this.dp = dp;
        this.dp_x_graph = dp_x_graph;
        this.dp_y_graph = dp_y_graph;
    }

    public float getPx_graph() {
        return px_graph;
    }

    public void setPx_graph(float px_graph) {
        this.px_graph = px_graph;
    }

    public float getPy_graph() {
        return py_graph;
    }

    public void setPy_graph(float py_graph) {
        this.py_graph = py_graph;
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

    public float getDp() {
        return dp;
    }

    public void setDp(float dp) {
        this.dp = dp;
    }

    public String getDisplayValuePoint() {
        return displayValuePoint;
    }

    public void setDisplayValuePoint(String displayValuePoint) {
        this.displayValuePoint = displayValuePoint;
    }

    public Long getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(Long timeValue) {
        this.timeValue = timeValue;
    }

    // реализация интерфейса: сравнение по X-координате в пикселях

    @Override
    public int compareTo(ItemPoint o) {
        return px_graph > o.getPx_graph() ? 1 : px_graph == o.getPx_graph() ? 0 : -1;
    }

    public int getValueDataSensorRaw() {
        return valueDataSensorRaw;
    }

    public void setValueDataSensorRaw(int valueDataSensorRaw) {
        this.valueDataSensorRaw = valueDataSensorRaw;
    }
}
