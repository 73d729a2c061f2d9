/*
 * Plots the history of one vehicle sensor as a stepped line on a canvas view, scaling analog and
 * digital sensors differently. The constructor uses the sensor type to choose digital or analog
 * mode and a step count, then sizes the plot. If a log object is given, it reads the records,
 * finds the value range, fills each inherited time point with the reading for its time and scales
 * the points to dp and pixel offsets. onDraw draws the axes, the curve, the marker and a title
 * built from the sensor name and unit. The preparation calls must run in that order, because each
 * reads fields set by the previous one.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;

public class DrawViewGraphicsSensor extends DrawViewGraphicsBaseV3 {

    public DrawViewGraphicsSensor(Context context, HistorySensorMovingVehicle historySensorMovingVehicle,
                                  HistorySensorMovingVehicle.SensorsLogMovingVehicle sensorsLogMovingVehicle,
                                  String dateFrom, String dateTo, HistoryProgressSet source) {
        super(context, historySensorMovingVehicle, dateFrom, dateTo, source);
        this.sensorsLogMovingVehicle = sensorsLogMovingVehicle;
        // Only the exact strings "Digital" and "Analog" choose a mode; any other type leaves
        // isDigital and stepCount unchanged here. The mode must be set before
        // setSizeAndTypeScreen, which reads isDigital.
        if (sensorsLogMovingVehicle.getType().equals("Digital")) {
            isDigital = true;
            stepCount = 2;
        } else if (sensorsLogMovingVehicle.getType().equals("Analog")) {
            isDigital = false;
            stepCount = 5;
        }
        setSizeAndTypeScreen(screenSizeWidth, screenSizeHight);
        setStartXY_Graphics();
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        setTimeScala(getPeriodRequest(dateFrom, dateTo));
        timePointsStandards = new ArrayList<>();
        createXY_Graphics();
        // The record list is read and the points prepared only when a log object is passed.
        if (sensorsLogMovingVehicle != null) {
            logRecordsSensorsLogMovingVehicleList = sensorsLogMovingVehicle.getLogRecordsSensorsLogMovingVehicles();
            getPeriodRequest(dateFrom, dateTo);

            getMinMaxValue();
            prepareArrayForGraphics();
            prepareArrayForDrawing();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (historySensorMovingVehicle != null) {
            drawXY_Graphics(canvas);

            drawMinMaxValueOnAxis(canvas);
            drawSensorGraphics(canvas);
            // The axes are drawn again after the curve so they lie on top of it.
            drawXY_Graphics(canvas);
            // рисуем маркер оси Y и надпись к нему
            drawMarkerLineTextMessage(canvas);
            String unit = sensorsLogMovingVehicle.getUnit() != null ? sensorsLogMovingVehicle.getUnit() : getResources().getString(R.string.units);
            // Analog titles put the unit in brackets, as "Name (unit)", while digital titles join
            // name and unit with no separator. A null unit falls back to the default units string.
            if (!isDigital) {
                titleGraphics = sensorsLogMovingVehicle.getSensorName() + " (" + unit + ")";
            } else {
                titleGraphics = sensorsLogMovingVehicle.getSensorName() + unit;
            }
            setTitleGraphics(titleGraphics, canvas);
        }
    }

    @Override
    protected void setSizeAndTypeScreen(int width, int height) {
        if (getResources().getBoolean(R.bool.isTablet)) {
            typeDevice = 1;
            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 1;
            widthGraphics = width;
            // Digital sensors get a shorter plot at a fixed fraction of screen height; a 1920 px
            // phone gives 1920 / 10.5 = 182 px, and a tablet of the same height gives 300 px. The
            // device type is also written to a static field in UIConstantsVariables, so the most
            // recent value set wins for any code that reads it.
            if (!isDigital) {
                heightsGraphics = (int) (height / UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_TABLET);
            } else {
                heightsGraphics = (int) (height / 6.4);
            }
        } else {
            typeDevice = 0;
            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 0;
            widthGraphics = width;
            if (!isDigital) {
                heightsGraphics = (int) (height / UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_PHONE);
            } else {
                heightsGraphics = (int) (height / 10.5);
            }
        }
        // Sizes become dp by dividing by dp_screen, and the width never drops below
        // work_zone_graphic.
        dp_widthGraphics = (int) (widthGraphics / dp_screen);
        dp_heightsGraphics = (int) (heightsGraphics / dp_screen);
        // если ширина графика в дп меньше чем рабочий участок
        if (dp_widthGraphics < work_zone_graphic) {
            dp_widthGraphics = work_zone_graphic;
        }
    }

    /**
     * Draws steps: for each pair of points, a horizontal line at the first point's height, then a
     * vertical line at the second point's x to its height. Unlike the satellite plot, no drop to
     * the baseline is drawn across time gaps.
     */
    private void drawSensorGraphics(Canvas canvas) {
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
            // A segment whose right end lies at or left of the origin is clamped and draws
            // nothing.
            if (valuePtX2 <= graphics_x_start) {
                valuePtX2 = graphics_x_start;
            } else if (!timePoints.getPoints().get(i).isEmpty()) {
                canvas.drawLine(valuePtX1, valuePtY1, valuePtX2, valuePtY1, pLineGraphics);
                canvas.drawLine(valuePtX2, valuePtY1, valuePtX2, valuePtY2, pLineGraphics);
            } else {
                // An empty point shades the full plot height up to the next point, and i++ also
                // skips the segment starting at that next point.
                canvas.drawRect(valuePtX1, graphics_y_end, valuePtX2, graphics_y_start, pEmptySpaceGraphic);
                i++;
            }
        }
        // The last segment is drawn outside the loop with no clamp or empty check and reads the
        // final two points, so at least two points must exist.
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
        // Digital sensors use a fixed 0 to 1 range. Analog sensors span their smallest and largest
        // recorded values, for example 12.5, 30 and 18 give 12.5 to 30, and fall back to 0 to 1
        // when there are no records. Any other type leaves the range unchanged.
        if (sensorsLogMovingVehicle.getType().equals("Digital")) {
            sensorValueMin = (float) 0.0;
            sensorValueMax = (float) 1.0;
        } else if (sensorsLogMovingVehicle.getType().equals("Analog")) {
            sensorValueMin = (float) 0.0;
            sensorValueMax = (float) 1.0;
            if (logRecordsSensorsLogMovingVehicleList != null && logRecordsSensorsLogMovingVehicleList.size() > 0) {
                sensorValueMin = (float) logRecordsSensorsLogMovingVehicleList.get(0).getValue();
                sensorValueMax = sensorValueMin;
                for (int j = 0; j < logRecordsSensorsLogMovingVehicleList.size(); j++) {
                    if (sensorValueMin > (float) logRecordsSensorsLogMovingVehicleList.get(j).getValue()) {
                        sensorValueMin = (float) logRecordsSensorsLogMovingVehicleList.get(j).getValue();
                    }
                    if (sensorValueMax < (float) logRecordsSensorsLogMovingVehicleList.get(j).getValue()) {
                        sensorValueMax = (float) logRecordsSensorsLogMovingVehicleList.get(j).getValue();
                    }
                }
            }
        }
    }

    @Override
    protected void prepareArrayForGraphics() {
        int index;

        for (int i = 0; i < timePoints.getPoints().size(); i++) {
            if (!timePoints.getPoints().get(i).isEmpty()) {
                // The lookup takes the point's time, the sensor number and the whole history, and
                // its result is read as an index into this sensor's record list.
                index = UtilHistoryVehicle.getIndexArrayLogRecordsSensorsLogMovingVehicle(timePoints.getPoints().get(i).getTimePoint(), sensorsLogMovingVehicle.getNumber(), historySensorMovingVehicle);
                // Index 0 counts as not found. Missing readings, and zero or negative digital
                // readings, are plotted at the minimum.
                if (index > 0) { // если точки правильные проверяем число
                    if (logRecordsSensorsLogMovingVehicleList.get(index).getValue() > 0 || sensorsLogMovingVehicle.getType().equals("Analog")) {
                        // Analog points keep their recorded value and displayed text. Digital
                        // points above zero are set to the range maximum, 1, so the plot shows on
                        // or off, while the label keeps the record's own displayed text.
                        if (sensorsLogMovingVehicle.getType().equals("Analog")) {
                            timePoints.getPoints().get(i).setValue(logRecordsSensorsLogMovingVehicleList.get(index).getValue());
                            timePoints.getPoints().get(i).setDisplayValuePoint(logRecordsSensorsLogMovingVehicleList.get(index).getDisplayedValue());
                        } else if (sensorsLogMovingVehicle.getType().equals("Digital")) {
                            timePoints.getPoints().get(i).setValue((int)(float) sensorValueMax);
                            timePoints.getPoints().get(i).setDisplayValuePoint(logRecordsSensorsLogMovingVehicleList.get(index).getDisplayedValue());
                        } else {
                            // This branch is reached only for a type other than Analog or Digital
                            // with a positive value, and such points are placed at the minimum.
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
            } else {
                timePoints.getPoints().get(i).setValue((int)(float) sensorValueMin);
                timePoints.getPoints().get(i).setDisplayValuePoint(""+sensorValueMin);
            }
            // если единицы измерений не назначены то назначаем единицы измерений по умолчанию
            if (sensorsLogMovingVehicle.getUnit() != null) {
                timePoints.getPoints().get(i).setUnit_value(sensorsLogMovingVehicle.getUnit());
            } else {
                timePoints.getPoints().get(i).setUnit_value(getResources().getString(R.string.units));
            }
        }
    }


    @Override
    protected void prepareArrayForDrawing() {
        maxValueY = end_coordinate_y;
        minValueY = start_coordinate_y;
        lengthY = minValueY - maxValueY;
        lengthY = minValueY - maxValueY;
        // lengthY is the vertical plot span in dp, and deltaY is dp per unit of value; a span of
        // 90 with range 10 to 40 gives 3 per unit. A zero range uses the span itself.
        if ((sensorValueMax - sensorValueMin) != 0) {
            deltaY = (float) lengthY / (sensorValueMax - sensorValueMin);
        } else {
            deltaY = lengthY;
        }
        int k;

        long time;

        for (int i = 0; i < timePoints.getPoints().size(); i++) {
            time = Long.valueOf(timePoints.getPoints().get(i).getTimePoint());
            // The column is the time offset from the start divided by one x step, clamped to 0;
            // time 600, start 0 and step 60 give column 10, which is 10 * dp_screen px.
            k = (int) ((time - timePoints.getStartTime()) / getPeiodTimeX());
            if (k < 0) {
                k = 0;
            }
            timePoints.getPoints().get(i).setDp_x_graph(k);
            timePoints.getPoints().get(i).setPxValue(k * dp_screen);
            float temp;
            if (timePoints.getPoints().get(i).isEmpty()) {
                temp = 0;
            } else if (!isDigital) {
                temp = (timePoints.getPoints().get(i).getValue() - sensorValueMin) * deltaY;
            } else {
                // цифровой датчик: высота по шагу вспомогательной линии
                temp = timePoints.getPoints().get(i).getValue() * stepAuxialryLine / dp_screen;
            }
            timePoints.getPoints().get(i).setDp_y_graph(temp);
            timePoints.getPoints().get(i).setPyValue(temp * dp_screen);
        }
        // A copy of the full point list is kept before zipGraphicsArrrayByWidth thins the points
        // to the screen width.
        timePointsStandards = copyPoints(timePoints.getPoints());

        zipGraphicsArrrayByWidth(dp_screenSizeWidth);
    }
}
