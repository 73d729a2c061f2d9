/*
 * Plots a vehicle's GPS satellite count over a requested period as a stepped line on a canvas
 * view. The constructor reads the satellite log and finds its minimum and maximum. It then fills
 * each inherited time point with the count found for its time and scales those points to dp and
 * pixel offsets. onDraw later joins neighbouring points with horizontal and vertical segments. The
 * preparation calls must run in that order, because each reads fields set by the one before.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;

public class DrawViewGraphicsSattelites extends DrawViewGraphicsBaseV3 {

    private Context context;
    /**
     * Satellite entries of the vehicle's movement log, read by getMinMaxValue and by the time
     * lookup in prepareArrayForGraphics.
     */
    ArrayList<HistorySensorMovingVehicle.GpsLogMovingVehicle> gpsLogMovingVehicles;

    public DrawViewGraphicsSattelites(Context context, HistorySensorMovingVehicle historySensorMovingVehicle,
                                        String dateFrom, String dateTo, HistoryProgressSet source) {
        super(context, historySensorMovingVehicle, dateFrom, dateTo, source);
        isDigital = false;
        setSizeAndTypeScreen(screenSizeWidth, screenSizeHight);
        setStartXY_Graphics();
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        setTimeScala(getPeriodRequest(dateFrom, dateTo));
        timePointsStandards = new ArrayList<>();
        createXY_Graphics();
        this.context = context;
        // Must be assigned before getMinMaxValue runs, because that method reads this list; left
        // null, the limits would stay at their 0 to 1 defaults.
        gpsLogMovingVehicles = historySensorMovingVehicle.logMovingVehicle.gpsLogMovingVehicles;
        getPeriodRequest(dateFrom, dateTo);

        getMinMaxValue();
        prepareArrayForGraphics();
        prepareArrayForDrawing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (historySensorMovingVehicle != null) {
            drawXY_Graphics(canvas);
            titleGraphics = context.getResources().getString(R.string.sattelitesGraphics);

            drawMinMaxValueOnAxis(canvas);
            setTitleGraphics(titleGraphics, canvas);
            drawSatellitesGraphics(canvas);
            // The axes are drawn a second time after the curve so they lie on top of it.
            drawXY_Graphics(canvas);
            // рисуем маркер оси Y и надпись к нему
            drawMarkerLineTextMessage(canvas);
        }
    }

    @Override
    protected void setSizeAndTypeScreen(int width, int height) {
        // Tablet and phone differ only in the divisor applied to the screen height. The device
        // type is also written to a static field in UIConstantsVariables, so the last view
        // constructed decides its value.
        if (getResources().getBoolean(R.bool.isTablet)) {
            typeDevice = 1;
            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 1;
            widthGraphics = width;
            heightsGraphics = (int) (height / UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_TABLET);
        } else {
            typeDevice = 0;
            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 0;
            widthGraphics = width;
            heightsGraphics = (int) (height / UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_PHONE);
        }
        // Pixel sizes become dp by dividing by dp_screen; for example 1080 px at density 2.75
        // gives 392 dp.
        dp_widthGraphics = (int) (widthGraphics / dp_screen);
        dp_heightsGraphics = (int) (heightsGraphics / dp_screen);
        // если ширина графика в дп меньше чем рабочий участок
        if (dp_widthGraphics < work_zone_graphic) {
            dp_widthGraphics = work_zone_graphic;
        }
    }

    /**
     * Draws steps: for each pair of neighbouring points, a horizontal line at the first point's
     * height, then a vertical line at the second point's x up or down to its height. Y is
     * subtracted from graphics_y_start, so larger counts sit higher on screen.
     */
    private void drawSatellitesGraphics(Canvas canvas) {
        TimePoint p1;
        TimePoint p2;
        float valuePtX1, valuePtY1, valuePtX2, valuePtY2;
        for (int i = 0; i < timePoints.getPoints().size() - 1; i++) {
            p1 = timePoints.getPoints().get(i);
            p2 = timePoints.getPoints().get(i + 1);
            valuePtX1 = graphics_x_start + p1.getPxValue();
            valuePtY1 = graphics_y_start - p1.getPyValue();
            valuePtX2 = graphics_x_start + p2.getPxValue();
            valuePtY2 = graphics_y_start - p2.getPyValue();
            // отрисовываем линию графика
            if (valuePtX1 <= graphics_x_start) {
                valuePtX1 = graphics_x_start;
            }
            if (valuePtX2 <= graphics_x_start) {
                valuePtX2 = graphics_x_start;
            } else if (!timePoints.getPoints().get(i).isEmpty()) {
                canvas.drawLine(valuePtX1, valuePtY1, valuePtX2, valuePtY1, pLineGraphics);
                canvas.drawLine(valuePtX2, valuePtY1, valuePtX2, valuePtY2, pLineGraphics);
                if (i + 2 < timePoints.getPoints().size()) {
                    // When the next two points are further apart in time than one x step, the line
                    // drops to the baseline at x2 to show a break in data; with a step of 60,
                    // times 1000 and 1200 differ by 200 and cause the drop.
                    if (Math.abs(timePoints.getPoints().get(i + 2).getTimePoint() - timePoints.getPoints().get(i + 1).getTimePoint()) > getPeiodTimeX()) {
                        canvas.drawLine(valuePtX2, valuePtY2, valuePtX2, graphics_y_start, pLineGraphics);
                    }
                }
            } else {
                // An empty point shades the whole plot height up to the next point, and the extra
                // i++ also skips the segment that starts at that next point.
                canvas.drawRect(valuePtX1, graphics_y_end, valuePtX2, graphics_y_start, pEmptySpaceGraphic);
                i++;
            }
        }
        // The final segment is drawn here with no clamp or empty check and reads the last two
        // points, so the list needs at least two entries.
        p1 = timePoints.getPoints().get(timePoints.getPoints().size() - 2);
        p2 = timePoints.getPoints().get(timePoints.getPoints().size() - 1);
        valuePtX1 = graphics_x_start + p1.getPxValue();
        valuePtY1 = graphics_y_start - p1.getPyValue();
        valuePtX2 = graphics_x_start + p2.getPxValue();
        valuePtY2 = graphics_y_start - p2.getPyValue();
        canvas.drawLine(valuePtX1, valuePtY1, valuePtX2, valuePtY1, pLineGraphics);
        canvas.drawLine(valuePtX2, valuePtY1, valuePtX2, valuePtY2, pLineGraphics);
    }

    @Override
    protected void getMinMaxValue() {
        sensorValueMin = (float) 0.0;
        sensorValueMax = (float) 1.0;
        // With no log the range stays 0 to 1, so the scale never divides by zero; otherwise it
        // spans the smallest and largest counts, for example 4, 7 and 5 give 4 to 7.
        if (gpsLogMovingVehicles != null && gpsLogMovingVehicles.size() > 0) {
            sensorValueMin = (float) gpsLogMovingVehicles.get(0).getSatellites();
            sensorValueMax = sensorValueMin;
            for (int j = 0; j < gpsLogMovingVehicles.size(); j++) {
                if (sensorValueMin > (float) gpsLogMovingVehicles.get(j).getSatellites()) {
                    sensorValueMin = (float) gpsLogMovingVehicles.get(j).getSatellites();
                }
                if (sensorValueMax < (float) gpsLogMovingVehicles.get(j).getSatellites()) {
                    sensorValueMax = (float) gpsLogMovingVehicles.get(j).getSatellites();
                }
            }
        }
    }

    @Override
    protected void prepareArrayForGraphics() {
        int index;
        for (int i = 0; i < timePoints.getPoints().size(); i++) {
            if (!timePoints.getPoints().get(i).isEmpty()) {
                index = UtilHistoryVehicle.getIndexArrayLogsGpsSatteliteList(timePoints.getPoints().get(i).getTimePoint(), gpsLogMovingVehicles);
                // Index 0 counts as not found. Points that have no match, a count of zero or less,
                // or an empty mark get the truncated minimum, so 4.0 becomes value 4 while the
                // label reads "4.0".
                if (index > 0) { // если точки правильные проверяем число
                    if (gpsLogMovingVehicles.get(index).getSatellites() > 0) {
                        timePoints.getPoints().get(i).setValue(gpsLogMovingVehicles.get(index).getSatellites());
                        timePoints.getPoints().get(i).setDisplayValuePoint(gpsLogMovingVehicles.get(index).getSatellites() + "");
                    } else {
                        timePoints.getPoints().get(i).setValue((int)(float) sensorValueMin);
                        timePoints.getPoints().get(i).setDisplayValuePoint(""+sensorValueMin);
                    }
                } else {
                    timePoints.getPoints().get(i).setValue((int)(float) sensorValueMin);
                    timePoints.getPoints().get(i).setDisplayValuePoint(""+sensorValueMin);
                }
            } else {
                timePoints.getPoints().get(i).setValue((int)(float) sensorValueMin);
                timePoints.getPoints().get(i).setDisplayValuePoint(""+sensorValueMin);
            }
            // назначаем единицы измерений по умолчанию
            timePoints.getPoints().get(i).setUnit_value(getResources().getString(R.string.units));
        }
    }

    @Override
    protected void prepareArrayForDrawing() {
        // lengthY is the vertical plot span in dp, and deltaY is dp per satellite; a span of 90
        // with range 4 to 7 gives 30 per satellite. A flat range uses the span itself as the
        // factor.
        maxValueY = end_coordinate_y;
        minValueY = start_coordinate_y;
        lengthY = minValueY - maxValueY;
        if ((sensorValueMax - sensorValueMin) != 0) {
            deltaY = (float) lengthY / (sensorValueMax - sensorValueMin);
        } else {
            deltaY = lengthY;
        }
        int k;

        long time;

        for (int i = 0; i < timePoints.getPoints().size(); i++) {
            time = Long.valueOf(timePoints.getPoints().get(i).getTimePoint());
            // The column is the time offset from the start divided by one x step, clamped at 0;
            // time 600, start 0 and step 60 give column 10, which is 20 px at dp_screen 2.
            k = (int) ((time - timePoints.getStartTime()) / getPeiodTimeX());
            if (k < 0) {
                k = 0;
            }
            timePoints.getPoints().get(i).setDp_x_graph(k);
            timePoints.getPoints().get(i).setPxValue(k * dp_screen);
            float temp;
            // Empty points get height 0, so they rest on the baseline.
            if (timePoints.getPoints().get(i).isEmpty()) {
                temp = 0;
            } else {
                temp = (timePoints.getPoints().get(i).getValue() - sensorValueMin) * deltaY;
            }
            timePoints.getPoints().get(i).setDp_y_graph(temp);
            timePoints.getPoints().get(i).setPyValue(temp * dp_screen);
        }
        // A copy of the scaled points is kept before zipGraphicsArrrayByWidth thins them to the
        // screen width.
        timePointsStandards = copyPoints(timePoints.getPoints());

        zipGraphicsArrrayByWidth(dp_screenSizeWidth);
    }
}
