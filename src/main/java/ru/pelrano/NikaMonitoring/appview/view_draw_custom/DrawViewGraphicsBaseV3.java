/*
 * Draws a scrollable time-series chart of a vehicle's sensor history as an abstract Android View,
 * with subclasses supplying the values and the drawing. The constructor merges track records and
 * data gaps into one time-sorted list of TimePoint objects, sizes the margins from screen density
 * and creates the paints. Layout is computed in dp by setStartXY_Graphics and turned into pixel
 * bounds by createXY_Graphics; the grid, axis labels and marker drawing then read those bounds.
 * Touches split into taps, which select the point under the finger, and drags, which are forwarded
 * to the HistoryProgressSet host; moveGraphics shifts every point by such a drag. The selected
 * point is reported to the host as a date or a gap description.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.DateHelper;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;

/**
 * Geometry is kept twice: dp values (start_coordinate_*, lengthCoordinate*) from
 * setStartXY_Graphics, and pixel values (graphics_*) from createXY_Graphics. A point's pxValue is
 * an offset from graphics_x_start, so its screen x is pxValue plus graphics_x_start.
 */
public abstract class DrawViewGraphicsBaseV3 extends View {
    /**
     * Number of equal bands the plot height is split into. The line and label calls in
     * drawXY_Graphics and drawMinMaxValueOnAxis are written out for five bands, so they do not
     * follow a change of this value.
     */
    int stepCount = 5;

    protected ArrayList<HistorySensorMovingVehicle.LogRecordsSensorsLogMovingVehicle> logRecordsSensorsLogMovingVehicleList;
    protected HistorySensorMovingVehicle.SensorsLogMovingVehicle sensorsLogMovingVehicle;

    protected ArrayList<HistorySensorMovingVehicle.GeoLogMovingVehicle> geoLogMovingVehicles;

    protected ArrayList<HistorySensorMovingVehicle.GpsLogMovingVehicle> gpsLogMovingVehicles;
    /**
     * Host callback. setCurrentTimePoint reports to it, so it must be assigned before
     * setTimePoints runs, as the constructor does.
     */
    HistoryProgressSet historyProgressSet;
    /**
     * changeBackZipGrapicsArray restores timePoints from copies of these, so this list must be
     * filled before that call.
     */
    ArrayList<TimePoint> timePointsStandards;
    /**
     * Time-sorted merged list built by setTimePoints. Each point's pxValue and dp_x_graph are
     * shifted in place by moveGraphics and scaled by the zip methods.
     */
    protected TimePoints timePoints;
    /**
     * Number of minutesPerPoint steps in the log span, rounded up. zipGraphicsArrrayByWidth
     * compares it with the target width in pixels.
     */
    private int stepCountPeriod;
    /**
     * Seconds per step: minutesPerPoint * 60.
     */
    private int periodTimeX;
    /**
     * Log span in seconds: logTimeTo minus logTimeFrom.
     */
    private long periodTimeValue;
    /**
     * Левая граница в долях экрана*/
    protected Float leftBorder;

    /**
     * Правая граница в долях экрана
     * */
    protected Float rightBorder;
    /**
     * Верхняя граница в долях экрана
     * */
    protected Float topBorder;
    /**
     * Нижняя граница в долях экрана
     * */
    protected Float bottomBorder;
    /**
     * Координата относительно высоты, когда начинается надпись заголовка
     * */
    protected Float topStartText;
    /**
     * Координата относительно высоты, когда заканчивается надпись заголовка
     * */
    protected Float bottomStartText;

    /**
     * Отсуп заголовка от левой границы
     * */
    protected Float leftTitleIndentation;
    /**
     * Данные с максимальным и минимальным значениями
     * */
    protected Float maxValueY;
    protected Float minValueY;
    /**
     * Value range used for the Y-axis labels; drawMinMaxValueOnAxis draws nothing while either is
     * null.
     */
    Float sensorValueMin;
    Float sensorValueMax;
    /**
     * Время лога с
     * */
    private long logTimeFrom;
    /**
     * Время лога по
     * */
    private long logTimeTo;

    /**
     * Координаты осей
     * */
    Float start_coordinate_x ;
    /**
     * Despite its name, this holds the right margin width in dp (width times rightBorder), not a
     * coordinate.
     */
    Float end_coordinate_x ;
    /**
     * Bottom of the plot area in dp. Screen y grows downward, so start_coordinate_y is larger than
     * end_coordinate_y, which is the top.
     */
    Float start_coordinate_y ;
    Float end_coordinate_y ;

    /**
     * Просто длины оси координат
     * */
    Float lengthCoordinateX ;
    Float lengthCoordinateY;

    /**
     * Интервал точек в минутах
     * */
    protected int minutesPerPoint = 1;

    protected int work_zone_graphic = 720;




    protected int widthGraphics;
    protected int heightsGraphics;
    /**
     * Display density in pixels per dp, e.g. 2.0. Every dp value is multiplied by it before
     * drawing.
     */
    protected float dp_screen;
    protected int screenSizeWidth;
    protected int screenSizeHight;
    protected Float dp_screenSizeWidth;
    protected Float dp_screenSizeHight;
    /**
     * createXY_Graphics fills the pixel bounds only for values 0 and 1.
     */
    protected int typeDevice;
    protected String titleGraphics;
    /**
     * Pixel distance between two neighbouring grid lines, set by createXY_Graphics.
     */
    protected float stepAuxialryLine;
    protected int stepLine;
    protected HistorySensorMovingVehicle historySensorMovingVehicle;
    protected String dateFrom;
    protected String dateTo;

    /**
     * pTextMarker is shared by the axis labels and the marker text, so each drawing step sets its
     * text size and alignment before drawing.
     */
    protected Paint pXY, pTitleGraphics, pLineGraphics, pEmptySpaceGraphic, pAuxialryLineGrapic, pAuxialryHelpLineGrapic,pMarker, pMiddleLine, pTextMarker, pRectMarker, pWhiteColor;

    TimePoint timePoint;
    /**
     * When true the chart has two levels: only the bottom line and the first grid line are drawn,
     * labelled off and on.
     */
    protected boolean isDigital = false;
    protected int dp_widthGraphics;
    protected int dp_heightsGraphics;
    /**
     * Point under the marker. setCurrentTimePoint also reports it to the host.
     */
    TimePoint currentTimePoint;

    int textSize = 18;
    int textSizeAxis = 14;

    /**
     * Index of the point chosen by setStepLine. moveGraphics selects this index again after each
     * shift.
     */
    int index;
    private Context context;
    /**
     * X where the current gesture started; moves that stay within 25 px of it still count as a
     * tap.
     */
    float xActionDown;
    Float deltaY;

    Float lengthY;
    /**
     * Отступ снизу
     * */
    int bottomMargin = 2;
    /**
     * Last touch position. A tap on release selects the point at mX.
     */
    Float mX;
    Float mY;
    /**
     * Plot bounds in pixels: x_start is the left edge, y_start the bottom and y_end the top.
     */
    Float graphics_x_start, graphics_x_end, graphics_y_start, graphics_y_end;

    /**
     * Screen fractions for the margins and the title; the constructor divides each by the density.
     */
    private final Float k_leftBorder = (float) (1.0/8.0);
    private final Float k_rightBorder = (float) (1.0/15.0);
    private final Float k_topBorder = (float) (2.0/5.0);
    private final Float k_bottomBorder = (float) (1.0/6.0);
    private final Float k_topStartText = (float) (2.0/11.0);
    private final Float k_bottomStartText = k_leftBorder;
    private final Float k_leftTitleIndentation = (float) (1.0/12.0);

    /**
     * True from ACTION_DOWN until a move goes 25 px or more away horizontally; upTouch selects a
     * point only while it is true.
     */
    private boolean touchEventKey = false;


    /**
     * historySensorMovingVehicle.logMovingVehicle is read at once, so it must be non-null.
     */
    public DrawViewGraphicsBaseV3(Context context, HistorySensorMovingVehicle historySensorMovingVehicle, String dateFrom, String dateTo, HistoryProgressSet historyProgressSet) {
        super(context);
        this.context = context;
        this.historyProgressSet = historyProgressSet;
        this.gpsLogMovingVehicles = historySensorMovingVehicle.logMovingVehicle.gpsLogMovingVehicles;
        this.geoLogMovingVehicles = historySensorMovingVehicle.logMovingVehicle.geoLogMovingVehicles;
        // setTimePoints reports the first point through setCurrentTimePoint, which reads context
        // and historyProgressSet. Those two fields are therefore assigned before this call.
        setTimePoints(historySensorMovingVehicle);
        setScreenSizeAndDensity();
        // The screen-fraction borders are divided by the density, so they must be
        // computed after setScreenSizeAndDensity. At density 2, the left border 1/8 becomes 1/16.
        leftBorder = k_leftBorder / dp_screen;
        rightBorder = k_rightBorder / dp_screen;
        topBorder = k_topBorder / dp_screen;
        bottomBorder = k_bottomBorder / dp_screen;
        topStartText = k_topStartText / dp_screen;
        bottomStartText = k_bottomStartText / dp_screen;
        leftTitleIndentation = k_leftTitleIndentation / dp_screen;
        this.historySensorMovingVehicle = historySensorMovingVehicle;
        // Stroke widths and the 12 px marker text size are raw pixels. Each draw helper below sets
        // the text size again, scaled by density, just before drawText.
        pXY = new Paint();
        pXY.setColor(ContextCompat.getColor(context, R.color.MTSColor));
        pXY.setStrokeWidth(5);
        pTitleGraphics = new Paint();
        pTitleGraphics.setColor(ContextCompat.getColor(context, R.color.MTSColor));
        pTitleGraphics.setStrokeWidth(5);
        pLineGraphics = new Paint();
        pLineGraphics.setColor(ContextCompat.getColor(context, R.color.MTSColor));
        pLineGraphics.setStrokeWidth(5);

        pEmptySpaceGraphic = new Paint();
        pEmptySpaceGraphic.setColor(ContextCompat.getColor(context, R.color.grey_pin_color));

        pAuxialryLineGrapic = new Paint();
        pAuxialryLineGrapic.setColor(ContextCompat.getColor(context, R.color.grey_pin_color));
        pAuxialryLineGrapic.setStrokeWidth(3);

        pAuxialryHelpLineGrapic = new Paint();
        pAuxialryHelpLineGrapic.setColor(ContextCompat.getColor(context, R.color.grey_pin_color));
        pAuxialryHelpLineGrapic.setStrokeWidth(3);

        pMarker = new Paint();
        pMarker.setColor(ContextCompat.getColor(context, R.color.marker_line_graphics));
        pMarker.setStrokeWidth(4);

        pMiddleLine = new Paint();
        pMiddleLine.setColor(ContextCompat.getColor(context, R.color.marker_middle_value));
        pMiddleLine.setStrokeWidth(5);


        pTextMarker = new Paint();
        pTextMarker.setColor(ContextCompat.getColor(context, R.color.marker_middle_text_value));
        pTextMarker.setStrokeWidth(2);
        pTextMarker.setTextSize(12);

        pRectMarker = new Paint();
        pRectMarker.setStyle(Paint.Style.STROKE);
        pRectMarker.setColor(ContextCompat.getColor(context, R.color.marker_middle_text_value));
        pRectMarker.setStrokeWidth(3);

        pWhiteColor = new Paint();
        pWhiteColor.setStyle(Paint.Style.FILL);
        pWhiteColor.setColor(ContextCompat.getColor(context, R.color.MTS_White));
        pWhiteColor.setStrokeWidth(4);
    }

    /**
     * Replaces the callback, so later selections and drags go to the new host.
     */
    public void setHistoryProgressSet(HistoryProgressSet historyProgressSet) {
        this.historyProgressSet = historyProgressSet;
    }



    /**
     * The base class draws nothing of its own here; the helper methods below each take the Canvas
     * to draw on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    /**
     * Отрисовать линию для обозначения расположения маркера
     * */

    protected void drawMarkerLineTextMessage(Canvas canvas) {
        // A point with pxValue above 0 gets a vertical marker at its x plus 1 dp and a horizontal
        // marker pyValue above the bottom, then the value box. A point at exactly 0 or left of it,
        // or no point, gets lines along the left edge and the bottom axis instead.
        if (currentTimePoint != null && currentTimePoint.getPxValue() > 0) {

            canvas.drawLine(currentTimePoint.getPxValue() + graphics_x_start + 1 * dp_screen, graphics_y_start, currentTimePoint.getPxValue() + graphics_x_start + 1 * dp_screen, graphics_y_end, pMarker);
            canvas.drawLine(graphics_x_start, graphics_y_start - currentTimePoint.getPyValue(), graphics_x_end, graphics_y_start - currentTimePoint.getPyValue(), pMarker);


            drawValueOnMarker(currentTimePoint.getPxValue() + graphics_x_start, currentTimePoint.getTimePoint(), Integer.toString(currentTimePoint.getValue()), canvas);
        } else {
            canvas.drawLine(graphics_x_start + 1 * dp_screen, graphics_y_start, graphics_x_start + 1 * dp_screen, graphics_y_end, pMarker);
            canvas.drawLine(graphics_x_start, graphics_y_start, graphics_x_end, graphics_y_start, pMarker);
        }
    }

    /**
     * stepLine must be a valid index into geoLogMovingVehicles, or get throws. The point is looked
     * up by that record's log time. When no point is found, the marker stays and nothing is
     * redrawn, but index still takes the negative result.
     */
    public void setStepLine(int stepLine) {
        this.stepLine = stepLine;
      index = UtilHistoryVehicle.getIndexTimePoints(geoLogMovingVehicles.get(stepLine).getLogTime(), timePoints.getPoints());
      if(index >= 0) {
          setCurrentTimePoint(timePoints.getPoints().get(index));
          invalidate();
      }
    }



    protected void setHistorySensorMovingVehicle(HistorySensorMovingVehicle historySensorMovingVehicle) {
        this.historySensorMovingVehicle = historySensorMovingVehicle;
    }

    protected abstract void setSizeAndTypeScreen(int width,int height);

    protected abstract void getMinMaxValue();

    protected abstract void prepareArrayForGraphics( );

    protected abstract void prepareArrayForDrawing();

    /**
     * Занести информацию по границам осей координат
     * */
    protected void createXY_Graphics() {
        // Runs only once the screen size is known, and only for typeDevice 0 or 1; otherwise the
        // pixel bounds keep their previous values. It must follow setStartXY_Graphics, whose dp
        // values it multiplies by the density. Example at density 2: start_y 180 dp and end_y 42
        // dp give 360 px and 84 px, so grid lines are (360 − 84) / 5 = 55.2 px apart.
        if(screenSizeWidth > 0 && screenSizeHight > 0) {
            switch (typeDevice) {
                case 0:
                case 1:
                    graphics_x_start = start_coordinate_x * dp_screen;
                    graphics_x_end = (start_coordinate_x + lengthCoordinateX )* dp_screen;
                    graphics_y_start = start_coordinate_y * dp_screen;
                    graphics_y_end = end_coordinate_y * dp_screen;
                    stepAuxialryLine = (graphics_y_start - graphics_y_end) / stepCount;
                    break;
            }
        }
    }

    /**
     * Для цифровых данных использовать только 2 линии
     * */
    protected void drawXY_Graphics(Canvas canvas) {
        // Lines are drawn upward from the bottom edge at multiples of stepAuxialryLine, and
        // multiple 5 lands exactly on graphics_y_end. Digital charts get only the bottom (off) and
        // first (on) lines, matching the labels of drawMinMaxValueOnAxis.
        if(!isDigital) {


        canvas.drawLine(graphics_x_start, graphics_y_start - stepAuxialryLine * 0, graphics_x_end, graphics_y_start - stepAuxialryLine * 0, pAuxialryHelpLineGrapic);
        canvas.drawLine(graphics_x_start, graphics_y_start - stepAuxialryLine * 1, graphics_x_end, graphics_y_start - stepAuxialryLine * 1, pAuxialryHelpLineGrapic);
        canvas.drawLine(graphics_x_start, graphics_y_start - stepAuxialryLine * 2, graphics_x_end, graphics_y_start - stepAuxialryLine * 2, pAuxialryHelpLineGrapic);
        canvas.drawLine(graphics_x_start, graphics_y_start - stepAuxialryLine * 3, graphics_x_end, graphics_y_start - stepAuxialryLine * 3, pAuxialryHelpLineGrapic);
        canvas.drawLine(graphics_x_start, graphics_y_start - stepAuxialryLine * 4, graphics_x_end, graphics_y_start - stepAuxialryLine * 4, pAuxialryHelpLineGrapic);
        canvas.drawLine(graphics_x_start, graphics_y_start - stepAuxialryLine * 5, graphics_x_end, graphics_y_start - stepAuxialryLine * 5, pAuxialryHelpLineGrapic);
        }else {


            canvas.drawLine(graphics_x_start, graphics_y_start - stepAuxialryLine * 0, graphics_x_end, graphics_y_start - stepAuxialryLine * 0, pAuxialryHelpLineGrapic);
            canvas.drawLine(graphics_x_start, graphics_y_start - stepAuxialryLine * 1, graphics_x_end, graphics_y_start - stepAuxialryLine * 1, pAuxialryHelpLineGrapic);


        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * The baseline sits textSize dp below heightsGraphics * topStartText and is raised by
     * bottomMargin dp. Example at density 2 with heightsGraphics 400: topStartText is (2/11)/2 ≈
     * 0.0909, so the baseline is 36.4 + 36 − 4 ≈ 68.4.
     */
    protected void setTitleGraphics(String text, Canvas canvas) {
        pTitleGraphics.setTextAlign(Paint.Align.LEFT);
        pTitleGraphics.setTextSize(textSize * dp_screen);
        canvas.drawText(text, 2 * dp_screen, heightsGraphics * topStartText + textSize * dp_screen - bottomMargin * dp_screen, pTitleGraphics);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Returning true for every event keeps this view receiving the move and up events of the
        // gesture. A move less than 25 px from the down point counts as part of a tap and only
        // refreshes the tap position; a larger move becomes a drag. The distance is always
        // measured from the down point, so a drag that comes back within 25 px arms the tap again,
        // and a release there selects a point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xActionDown = x;
                startTouch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if(Math.abs(event.getX()-xActionDown)<25){
                    startTouch(x, y);
                }else {
                    moveTouch(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                upTouch();

                break;
        }
        return true;
    }

    /**
     * Records the candidate tap position and arms the tap.
     */
    protected void startTouch(float x, float y) {
        mX = x;
        mY = y;
        touchEventKey = true;
    }

    /**
     * Метод для отслеживания движения на экране
     * Также используется для перемещения графика
     * */
    protected void moveTouch(float x, float y) {
        touchEventKey = false;
        historyProgressSet.setMovingGraphics(x, y, mX, mY);
    }

    /**
     * The mX and mY parameters hide the fields of the same name. The fields take the new position
     * x, y, and the shift is x minus the old position that was passed in. Example: an old mX of
     * 320 and an x of 300 move every point 20 px left and its dp_x_graph by 20 / density. With no
     * points, only the fields change.
     */
    public void moveGraphics(Float x, Float y, Float mX, Float mY) {
        this.mX = x;
        this.mY = y;

        if(timePoints.getPoints()!=null && timePoints.getPoints().size()>0) {
            float deltaValue = x - mX;
            for (int i = 0; i < timePoints.getPoints().size(); i++) {
                timePoints.getPoints().get(i).setPxValue(timePoints.getPoints().get(i).getPxValue() + deltaValue);
                timePoints.getPoints().get(i).setDp_x_graph(timePoints.getPoints().get(i).getDp_x_graph() + deltaValue / dp_screen);
            }
            // Left clamp: the first point may not end up right of the plot start. Example: a first
            // pxValue of 30 after the shift moves all points 30 px left, so the first point sits
            // at 0.
            if (timePoints.getPoints().get(0).getPxValue() >= 0) {
                deltaValue = timePoints.getPoints().get(0).getPxValue();
                for (int i = 0; i < timePoints.getPoints().size(); i++) {
                    timePoints.getPoints().get(i).setPxValue(timePoints.getPoints().get(i).getPxValue() - deltaValue);
                    timePoints.getPoints().get(i).setDp_x_graph(timePoints.getPoints().get(i).getDp_x_graph() - deltaValue / dp_screen);
                }
            }
            // Right clamp: when the last point comes within half the screen width, all points
            // shift by half the width, minus its pxValue, minus graphics_x_start. Since screen x
            // is pxValue plus graphics_x_start, the last point then sits at screen x
            // screenSizeWidth / 2, using integer division (1081 gives 540).
            if (timePoints.getPoints().get(timePoints.getPoints().size() - 1).getPxValue() <= screenSizeWidth / 2) {

                deltaValue = screenSizeWidth / 2 - timePoints.getPoints().get(timePoints.getPoints().size() - 1).getPxValue();
                for (int i = 0; i < timePoints.getPoints().size(); i++) {
                    timePoints.getPoints().get(i).setPxValue(timePoints.getPoints().get(i).getPxValue() + (deltaValue - graphics_x_start));
                    timePoints.getPoints().get(i).setDp_x_graph(timePoints.getPoints().get(i).getDp_x_graph() + (deltaValue - graphics_x_start) / dp_screen);


                }


            }


            // Selects the point stored by setStepLine again, so the host receives its text after
            // the shift. Without a setStepLine call, index is 0, the first point.
            setCurrentTimePoint(timePoints.getPoints().get(index));
        }
    }


    /**
     * A release after a drag does nothing; after a tap it selects the point at the last tap
     * position.
     */
    protected void upTouch() {
        if(touchEventKey) {
            touchEventMethod(mX);
        }
    }

    /**
     * The point found at x becomes current even when it is an empty gap point, which then shows
     * the gap text. Only a non-empty point also moves the host's progress, to the geo log record
     * that UtilHistoryVehicle finds for its time; a negative result leaves the progress unchanged.
     */
    private void touchEventMethod( Float x) {
        int indexPoint = binarySearchByPxInTimePointsPointReturnEmpty(x);
        setCurrentTimePoint(timePoints.getPoints().get(indexPoint));
        if(indexPoint >= 0 && !timePoints.getPoints().get(indexPoint).isEmpty()) {
            int indexGeo = UtilHistoryVehicle.getIndexArrayLogsGeoListReturnMiddle(timePoints.getPoints().get(indexPoint).getTimePoint(), geoLogMovingVehicles);
            if (indexGeo >= 0) {
                historyProgressSet.setProgress(indexGeo);
            }
        }


    }

    /**
     * Searches over pxValue, with x made relative to graphics_x_start and both values truncated to
     * int; the points must be sorted by ascending pxValue. It returns the last middle index
     * probed: the exact match when there is one, otherwise an index next to where x would fall.
     * Example: pxValues 0, 10, 20, 30 with relative x 14 probe 1 then 2 and return 2; x 25 probes
     * 1, 2 and 3 and returns 3. It returns -1 only when there are no points.
     */
    protected int binarySearchByPxInTimePointsPoints (float x) {
        int searchResult = -1;
        if(timePoints.getPoints() != null && timePoints.getPoints().size()>0) {
            int findedPx = (int) (x - graphics_x_start);
            int iBegin = 0;
            int iEnd = timePoints.getPoints().size() - 1;
            int iMiddle = (iEnd + iBegin) / 2;
            while (iBegin <= iEnd) {
                iMiddle = (iBegin + iEnd) / 2;
                int midVal = Float.valueOf(timePoints.getPoints().get(iMiddle).getPxValue()).intValue();
                if (midVal < findedPx) {
                    iBegin = iMiddle + 1;
                } else if (midVal > findedPx) {
                    iEnd = iMiddle - 1;
                } else {
                    searchResult = iMiddle;
                    break;
                }
            }
            searchResult = iMiddle;
        }

        return searchResult;
    }



    /**
     * Same search and same result as binarySearchByPxInTimePointsPoints; the tap handler uses this
     * one.
     */
    protected int binarySearchByPxInTimePointsPointReturnEmpty (float x) {
        int searchResult = -1;
        if(timePoints.getPoints() != null && timePoints.getPoints().size()>0) {
            int findedPx = (int) (x - graphics_x_start);
            int iBegin = 0;
            int iEnd = timePoints.getPoints().size() - 1;
            int iMiddle = (iEnd + iBegin) / 2;
            while (iBegin <= iEnd) {
                iMiddle = (iBegin + iEnd) / 2;
                int midVal = Float.valueOf(timePoints.getPoints().get(iMiddle).getPxValue()).intValue();
                if (midVal < findedPx) {
                    iBegin = iMiddle + 1;
                } else if (midVal > findedPx) {
                    iEnd = iMiddle - 1;
                } else {
                    searchResult = iMiddle;
                    break;
                }
            }
            searchResult = iMiddle;
        }
        return searchResult;
    }

    /**
     * Поиск по отметке времени
     * */
    protected int binarySearchByTime (long logTime) {
        int searchResult = -1;
        int iBegin = 0;
        int iEnd = timePoints.getPoints().size() - 1;
        int iMiddle = (iEnd + iBegin) / 2;
        while (iBegin <= iEnd) {
            iMiddle = (iBegin + iEnd) / 2;
            long midVal = timePoints.getPoints().get(iMiddle).getTimePoint();

            if (midVal < logTime) {
                iBegin = iMiddle + 1;
            } else if (midVal > logTime) {
                iEnd = iMiddle - 1;
            } else {
                searchResult = iMiddle;
                break;
            }
        }
        return searchResult;
    }




    /**
     * Выбор интервала точек в минутах по длине периода
     * */
    protected void setTimeScala( Double stepDelta) {
        if (stepDelta <= 1) {
            minutesPerPoint = 1;
        } else if (stepDelta > 1 && stepDelta <= 3) {
            minutesPerPoint = 2;
        } else
            if (stepDelta > 3) {
            minutesPerPoint = 5;
        }


    }

    /**
     * Sizes are those of the default display, not of this view. Density comes from the system
     * resources, and dp sizes are pixel sizes divided by it; e.g. 1080 px at density 3 gives 360
     * dp.
     */
    protected void setScreenSizeAndDensity() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        screenSizeHight = height;
        screenSizeWidth = width;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // All border fractions and text sizes are scaled by the display density.
        dp_screen = Resources.getSystem().getDisplayMetrics().density;
        Float dp_screenSizeWidth = screenSizeWidth/Resources.getSystem().getDisplayMetrics().density;
        Float dp_screenSizeHight = (float)screenSizeHight/Resources.getSystem().getDisplayMetrics().density;
        this.dp_screenSizeWidth = dp_screenSizeWidth;
        this.dp_screenSizeHight = dp_screenSizeHight;

    }



    /**
     * Works in dp and reads dp_widthGraphics and dp_heightsGraphics, which must be set first. The
     * top indent depends on topBorder times the height: under 15 gives 14, under 25 gives 24,
     * under 55 gives 45, and 0 or less, or 55 and more, keeps 55. Example at density 2 and 100 dp
     * height: topBorder is 0.2, so the product 20 selects 24.
     */
    protected void setStartXY_Graphics() {
        float topIndent = 55;
        if(topBorder*dp_heightsGraphics > 0 && topBorder*dp_heightsGraphics < 15) {
            topIndent = 14;
        }else if(topBorder*dp_heightsGraphics >= 15 && topBorder*dp_heightsGraphics < 25) {
            topIndent = 24;
        }else if(topBorder*dp_heightsGraphics >= 25 && topBorder*dp_heightsGraphics < 55) {
            topIndent = 45;
        }
        // The bottom indent is 10 dp when bottomBorder times the height is under 10, and 20 dp
        // otherwise. At density 2 and 100 dp height, the product 8.3 gives 10.
        float bottomIndent = bottomBorder*dp_heightsGraphics;
        if(bottomIndent < 10) {
            bottomIndent = 10;
        }else if(bottomIndent >= 10) {
            bottomIndent = 20;
        }

        // Example at density 2 and 360 dp width: left margin 360 / 16 = 22.5, right margin 360 /
        // 30 = 12, plot length 325.5.
        start_coordinate_x = dp_widthGraphics * leftBorder;
        end_coordinate_x = dp_widthGraphics * rightBorder;
        // ОПределяем длины
        lengthCoordinateX = dp_widthGraphics - (start_coordinate_x + end_coordinate_x);
        // end_coordinate_y is the top of the plot (title text size plus indent) and
        // start_coordinate_y the bottom, both measured from the top of the view.
        end_coordinate_y = textSize + topIndent;
        start_coordinate_y = dp_heightsGraphics - bottomIndent;
        lengthCoordinateY = dp_heightsGraphics - end_coordinate_y - topIndent;
    }


    /**
     * Both strings must use the day.month.year hours:minutes:seconds pattern. Leftover
     * milliseconds are dropped by the integer division to seconds, and a dateTo before dateFrom
     * gives a negative result.
     */
    protected double getPeriodRequest(String dateFrom, String dateTo) {
        double countDaysInterval = 0;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        try {
            Date d1 = format.parse(dateFrom);
            Date d2 = format.parse(dateTo);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffSeconds = diff / 1000;

            // The division is done in double, so fractional days are kept. For example, 36 hours
            // gives 1.5. On a parse failure the method returns 0.
            countDaysInterval =  diffSeconds / 60.0 / 60 / 24;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return countDaysInterval;
    }



    /**
     * Нарисовать значения на оси Y
     * */
    protected void drawMinMaxValueOnAxis(Canvas canvas) {
        // Labels line up with drawXY_Graphics: the bottom line shows sensorValueMin, the top line
        // sensorValueMax, and line k the value min + k × (max − min) / 5, each truncated to int.
        // Baselines move down by textSizeAxis / 2 dp (integer division, 7 for 14) so the text sits
        // centred on its line.
        if(sensorValueMax != null && sensorValueMin != null) {
            if(!isDigital) {

                pTextMarker.setTextAlign(Paint.Align.LEFT);
                pTextMarker.setTextSize(textSizeAxis * dp_screen);

                String textMax = Integer.toString(sensorValueMax.intValue());
                // A label longer than three characters keeps only its last three characters after
                // "...", e.g. 12345 shows "...345" and -120 shows "...120".
                if (textMax.length() > 3) {
                    textMax = "..." + textMax.substring(textMax.length() - 3, textMax.length());

                }

                canvas.drawText(textMax, 2 * dp_screen, graphics_y_end + textSizeAxis / 2 * dp_screen, pTextMarker);

                pTextMarker.setTextAlign(Paint.Align.LEFT);
                pTextMarker.setTextSize(textSizeAxis * dp_screen);

                String textMin = Integer.toString(sensorValueMin.intValue());

                if (textMin.length() > 3) {
                    textMin = "..." + textMin.substring(textMin.length() - 3, textMin.length());
                }

                canvas.drawText(textMin, 2 * dp_screen, graphics_y_start + textSizeAxis / 2 * dp_screen, pTextMarker);


                if (sensorValueMax != null && sensorValueMin != null) {
                    // Example: min 0 and max 100 give a step of 20 and labels 20, 40, 60 and 80.
                    Float stepDelta = (sensorValueMax - sensorValueMin) / stepCount;
                    String text1 = Integer.toString(Float.valueOf(sensorValueMin + stepDelta).intValue());
                    if (text1.length() > 3) {
                        text1 = "..." + text1.substring(text1.length() - 3, text1.length());
                    }
                    String text2 = Integer.toString(Float.valueOf(sensorValueMin + stepDelta * 2).intValue());
                    if (text2.length() > 3) {
                        text2 = "..." + text2.substring(text2.length() - 3, text2.length());
                    }
                    String text3 = Integer.toString(Float.valueOf(sensorValueMin + stepDelta * 3).intValue());
                    if (text3.length() > 3) {
                        text3 = "..." + text3.substring(text3.length() - 3, text3.length());
                    }
                    String text4 = Integer.toString(Float.valueOf(sensorValueMin + stepDelta * 4).intValue());
                    if (text4.length() > 3) {
                        text4 = "..." + text4.substring(text4.length() - 3, text4.length());
                    }

                    canvas.drawText(text1, 2 * dp_screen, graphics_y_start + textSizeAxis / 2 * dp_screen - stepAuxialryLine * 1, pTextMarker);
                    canvas.drawText(text2, 2 * dp_screen, graphics_y_start + textSizeAxis / 2 * dp_screen - stepAuxialryLine * 2, pTextMarker);
                    canvas.drawText(text3, 2 * dp_screen, graphics_y_start + textSizeAxis / 2 * dp_screen - stepAuxialryLine * 3, pTextMarker);
                    canvas.drawText(text4, 2 * dp_screen, graphics_y_start + textSizeAxis / 2 * dp_screen - stepAuxialryLine * 4, pTextMarker);
                }
            }else {// Если датчик  цифровой отрисовываем вкл и выкл как оси координат
                pTextMarker.setTextAlign(Paint.Align.LEFT);
                pTextMarker.setTextSize(textSizeAxis * dp_screen);

                // The on string sits at the first grid line and the off string at the bottom.
                String textOn = context.getResources().getString(R.string.digital_sensor_on);
                String textOff = context.getResources().getString(R.string.digital_sensor_off);

                // The "on" label uses the same textSizeAxis / 2 * dp_screen offset as the other labels.
                canvas.drawText(textOn, 2 * dp_screen, graphics_y_start + textSizeAxis / 2 * dp_screen  - stepAuxialryLine * 1, pTextMarker);
                canvas.drawText(textOff, 2 * dp_screen, graphics_y_start + textSizeAxis / 2 * dp_screen , pTextMarker);


            }
        }

    }



    /**
     * The box starts at x + 10 dp and spans graphics_y_end + 3 dp to + 30 dp. Its right edge grows
     * 12 dp per character of value plus unit, from a 16 dp base under 5 characters and an 8 dp
     * base from 5 on. Example: "7 V" ends at x + 52 dp and "42 km" at x + 68 dp. The unit is read
     * from currentTimePoint, so that field must be non-null.
     */
    protected void drawValueOnMarker(Float x, Long timepoint, String value, Canvas canvas) {
        DateHelper.formatLongDate(new Date(timepoint * 1000));
        String text = value+" "+currentTimePoint.getUnit_value();
        int countChar =text.trim().length();
        Rect myRect;
        Rect myRectStroke;
        if(countChar < 5) {
            myRect = new Rect((int)(x+10*dp_screen), (int)(graphics_y_end+1*dp_screen+2*dp_screen), (int)(x+16*dp_screen+countChar*12*dp_screen), (int)(graphics_y_end+30*dp_screen));
            myRectStroke = new Rect((int)(x+10*dp_screen), (int)(graphics_y_end+1*dp_screen+2*dp_screen), (int)(x+16*dp_screen+countChar*12*dp_screen), (int)(graphics_y_end+30*dp_screen));
        }else {
            myRect = new Rect((int)(x+10*dp_screen), (int)(graphics_y_end+1*dp_screen+2*dp_screen), (int)(x+8*dp_screen+countChar*12*dp_screen), (int)(graphics_y_end+30*dp_screen));
            myRectStroke = new Rect((int)(x+10*dp_screen), (int)(graphics_y_end+1*dp_screen+2*dp_screen), (int)(x+8*dp_screen+countChar*12*dp_screen), (int)(graphics_y_end+30*dp_screen));
        }
// Рисуем прямоугольник
        canvas.drawRect(myRect, pWhiteColor);
        // The outline is drawn after the white fill so the fill does not cover it, and the text
        // comes after both.
        canvas.drawRect(myRectStroke, pRectMarker);

        pTextMarker.setTextAlign(Paint.Align.LEFT);
        pTextMarker.setTextSize(textSize * dp_screen);
// Нарисовать текст
        canvas.drawText(text, x+15*dp_screen, graphics_y_end+25*dp_screen, pTextMarker);
    }


    /**
     * Установить список значений
     * */
    public void setTimePoints(HistorySensorMovingVehicle historySensorMovingVehicle) {
        // Replaces timePoints with a new object, so earlier shifts and zooms of the points are
        // lost.
        timePoints = new TimePoints();

        ArrayList<TimePoint> timePointsArrayGeoLogMovingVehicles = new ArrayList<>();
        ArrayList<TimePoint> timePointsArrayInterruptionLogMovingVehicle = new ArrayList<>();
        ArrayList<TimePoint> timePointsArrayOne = new ArrayList<>();
        // Массив участков трека
        ArrayList<HistorySensorMovingVehicle.GeoLogMovingVehicle> geoLogMovingVehiclesArray = historySensorMovingVehicle.logMovingVehicle.geoLogMovingVehicles;
        if(geoLogMovingVehiclesArray != null && geoLogMovingVehiclesArray.size() > 0) {
            // Each geo record gives one non-empty point at its log time.
            for (int i = 0; i < geoLogMovingVehiclesArray.size(); i++) {
                timePoint = new TimePoint();
                timePoint.setTimePoint(geoLogMovingVehiclesArray.get(i).getLogTime());
                timePoint.setEmpty(false);

                timePointsArrayGeoLogMovingVehicles.add(timePoint);
            }
        }

        // ПРоверка на дыры
        ArrayList<HistorySensorMovingVehicle.InterruptionLogMovingVehicle> interruptionLogMovingVehicleArray = historySensorMovingVehicle.logMovingVehicle.interruptions;
        if(interruptionLogMovingVehicleArray !=null && interruptionLogMovingVehicleArray.size()>0) {
            // Each interruption gives two empty points, at its start and at start + duration - 1;
            // e.g. start 1000 and duration 300 give 1000 and 1299. setCurrentTimePoint treats such
            // a neighbouring pair as one gap.
            for (int i = 0; i < interruptionLogMovingVehicleArray.size(); i++) {
                timePoint = new TimePoint();
                timePoint.setTimePoint(interruptionLogMovingVehicleArray.get(i).getLogTime());
                timePoint.setEmpty(true);
                timePointsArrayInterruptionLogMovingVehicle.add(timePoint);
                timePoint = new TimePoint();
                timePoint.setTimePoint((interruptionLogMovingVehicleArray.get(i).getLogTime()) + interruptionLogMovingVehicleArray.get(i).getDuration() - 1);
                timePoint.setEmpty(true);
                timePointsArrayInterruptionLogMovingVehicle.add(timePoint);
            }
        }


        // Объединение
        timePointsArrayOne.addAll(timePointsArrayGeoLogMovingVehicles);
        timePointsArrayOne.addAll(timePointsArrayInterruptionLogMovingVehicle);
        // Sorts by ascending time. Collections.sort is stable, so on equal times geo points stay
        // ahead of interruption points.
        Collections.sort(timePointsArrayOne, new Comparator<TimePoint>() {
            @Override public int compare(TimePoint p1, TimePoint p2) {
                return p1.getTimePoint() < p2.getTimePoint() ? -1 : p1.getTimePoint() > p2.getTimePoint() ? 1 : 0;
            }
        });



        // Значения начала и конца лога для формирования нулей в начале и в конце
        setIntervalBetweenStartStop(historySensorMovingVehicle);
        timePoints.setStartTime(logTimeFrom);
        timePoints.setStopTime(logTimeTo);

        // A leading empty point at logTimeFrom is added when there are no records or when the
        // first record starts after it.
        if(timePointsArrayOne.isEmpty() || timePointsArrayOne.get(0).getTimePoint() > logTimeFrom) {
            timePoint = new TimePoint();
            timePoint.setTimePoint(logTimeFrom);
            timePoint.setEmpty(true);
            timePointsArrayOne.add(0, timePoint);

        }
        // The list cannot be empty here, because the previous step adds a point to an empty list.
        // A trailing empty point at logTimeTo is added when the last time is earlier.
        if(timePointsArrayOne.get(timePointsArrayOne.size() - 1).getTimePoint() < logTimeTo) {
            timePoint = new TimePoint();
            timePoint.setTimePoint(logTimeTo);
            timePoint.setEmpty(true);

            timePointsArrayOne.add( timePoint);
        }

        timePoints.setPoints(timePointsArrayOne);
        // Reports the first point, which sends its date or gap text to historyProgressSet.
        if(timePoints.getPoints().size() > 0) {
            setCurrentTimePoint(timePoints.getPoints().get(0));
        }
    }


    /**
     * Divides both x values of every point by scaleFactor, so positions move toward 0; factor 2
     * moves 300 px to 150 px. The change is made in place, so repeated calls compound until
     * changeBackZipGrapicsArray restores the saved points.
     */
    protected void zipGraphicsArrrayByCoefficient(float scaleFactor) {
        for(int i = 0; i<timePoints.getPoints().size(); i++) {
            timePoints.getPoints().get(i).setDp_x_graph(timePoints.getPoints().get(i).getDp_x_graph() / scaleFactor);
            timePoints.getPoints().get(i).setPxValue(timePoints.getPoints().get(i).getPxValue() / scaleFactor);
        }
    }

    protected void changeBackZipGrapicsArray() {
        // The points are copied, so an in-place shift or zoom after restoring leaves the saved
        // standard points as they are.
        timePoints.setPoints(copyPoints(timePointsStandards));
    }

    /** A copy of each point, so that changing the copies leaves the given points unchanged. */
    protected static ArrayList<TimePoint> copyPoints(ArrayList<TimePoint> points) {
        ArrayList<TimePoint> copies = new ArrayList<>();
        for (TimePoint point : points) {
            copies.add(point.clone());
        }
        return copies;
    }

    /**
     * The target width is in dp and is turned into pixels first. The factor is stepCountPeriod
     * divided by that width only when there are at least as many steps as pixels; otherwise it is
     * 1 and the points stay put. Example: 1440 steps and 300 dp at density 2 (600 px) divide every
     * position by 2.4.
     */
    protected void zipGraphicsArrrayByWidth(float widthGraphicsAfterZip) {
        widthGraphicsAfterZip = widthGraphicsAfterZip * dp_screen;
        float scaleFactor = 1;
        if(stepCountPeriod > 0) {
            if (stepCountPeriod >= widthGraphicsAfterZip) {
                scaleFactor = stepCountPeriod / widthGraphicsAfterZip;

            }
            zipGraphicsArrrayByCoefficient(scaleFactor);
        }
    }

    private void setIntervalBetweenStartStop(HistorySensorMovingVehicle historySensorMovingVehicle) {
        logTimeFrom = historySensorMovingVehicle.logMovingVehicle.logTimeFrom;
        logTimeTo = historySensorMovingVehicle.logMovingVehicle.logTimeTo;
        // Seconds per point; 2 minutes per point give 120.
        periodTimeX = minutesPerPoint * 60;
        // The division is done in double, so Math.ceil rounds a partial step up. For example, a
        // span of 3700 s with 60 s per point gives 62. The value depends on minutesPerPoint as it
        // is when setTimePoints runs from the constructor.
        stepCountPeriod = (int) Math.ceil((double) (logTimeTo - logTimeFrom) / periodTimeX);
        periodTimeValue = (logTimeTo - logTimeFrom);
    }

    /**
     * Seconds per point as of the last setTimePoints.
     */
    protected int getPeiodTimeX() {
        return periodTimeX;
    }



    /**
     * A non-empty point sends its short date (time × 1000 as milliseconds) to the host. An empty
     * point sends a gap text built from its neighbours: if the previous point is empty, the gap
     * runs from it to this one; otherwise, if the next point is empty, it runs from this one to
     * the next. Example: gap points 1000 and 1299 preceded by a record both give a gap from 1000
     * lasting 299. At index 0, for an unfound point, or with no empty neighbour, nothing is sent
     * and the host keeps its old text.
     */
    protected void setCurrentTimePoint(TimePoint currentTimePoint) {
        this.currentTimePoint = currentTimePoint;
        if(currentTimePoint != null ) {
            int currentIndex = UtilHistoryVehicle.getIndexTimePoints(currentTimePoint.getTimePoint(), timePoints.getPoints());
            if(currentIndex>=0) {
                if (this.currentTimePoint.isEmpty()) {
                    int prevIndex = currentIndex - 1;
                    if (prevIndex >= 0 && currentIndex < timePoints.getPoints().size()) {
                        if (timePoints.getPoints().get(prevIndex).isEmpty()) {
                            Long timeFrom = Long.valueOf(timePoints.getPoints().get(prevIndex).getTimePoint());
                            Long timeTo = Long.valueOf(timePoints.getPoints().get(currentIndex).getTimePoint());
                            Long interval = (timeTo - timeFrom);
                            String periodT = DateHelper.formatPeriodTimeEmptyDate(timeFrom);
                            String peeriodH = DateHelper.formatPeriodTimeEmptyDateHH(interval);
                            String peeriodM = DateHelper.formatPeriodTimeEmptyDateMM(interval);

                            // The format string takes the gap start, its hours and its minutes, in
                            // that order.
                            String interval_time_empty_data = context.getResources().getString(R.string.time_period_empty_data_graphic, periodT, peeriodH, peeriodM);
                            historyProgressSet.setTextMessageIn(interval_time_empty_data);
                        } else if ((currentIndex + 1) < timePoints.getPoints().size()) {
                            if (timePoints.getPoints().get(currentIndex + 1).isEmpty()) {
                                Long timeFrom = Long.valueOf(timePoints.getPoints().get(currentIndex).getTimePoint());
                                Long timeTo = Long.valueOf(timePoints.getPoints().get(currentIndex + 1).getTimePoint());
                                Long interval = (timeTo - timeFrom);
                                String periodT = DateHelper.formatPeriodTimeEmptyDate(timeFrom);
                                String peeriodH = DateHelper.formatPeriodTimeEmptyDateHH(interval);
                                String peeriodM = DateHelper.formatPeriodTimeEmptyDateMM(interval);
                                String interval_time_empty_data = context.getResources().getString(R.string.time_period_empty_data_graphic, periodT, peeriodH, peeriodM);
                                historyProgressSet.setTextMessageIn(interval_time_empty_data);
                            }
                        }
                    }


                } else {
                    String date = DateHelper.formatShortDateHistory(new Date(this.currentTimePoint.getTimePoint() * 1000));
                    historyProgressSet.setTextMessageIn(date);
                }
            }
        }
    }

    /**
     * Host callbacks: setProgress receives the geo log index of a tapped record, setTextMessageIn
     * the date or gap text of the current point, and setMovingGraphics the current and previous
     * drag positions in pixels.
     */
    public interface HistoryProgressSet {
        void setProgress(int progress);
        void setTextMessageIn(String text);
        void setMovingGraphics( float x, float y, float mX, float mY);
    }





}
