package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;

/**
 * Графики состояния скорости
 *
 */
public class DrawViewGraphicsSpeed extends DrawViewGraphicsBaseV3{

    // скорость непрерывная величина и максимальное значение смотрится по максимальной скорости из массива геоданных

    private Context context;

    /**
     * Builds the speed chart once at construction; the steps run in order because each reads
     * fields set by the previous one: screen size, axis origin, time scale, axes, min/max,
     * per-point values, then pixel positions.
     */
    public DrawViewGraphicsSpeed(Context context, HistorySensorMovingVehicle historySensorMovingVehicle, String dataFrom, String dateTo, HistoryProgressSet historyProgressSet) {
        super(context, historySensorMovingVehicle, dataFrom, dateTo, historyProgressSet);

        this.context = context;
        isDigital = false; //предназначен для регулирования расстановки точек для разных типов графиков(цифровой не цифровой)
        // Must run before setStartXY_Graphics and createXY_Graphics, which work from the
        // widthGraphics and heightsGraphics set here.
        setSizeAndTypeScreen(screenSizeWidth, screenSizeHight);
        setStartXY_Graphics();

        this.dateFrom = dataFrom;
        this.dateTo = dateTo;
        setTimeScala(getPeriodRequest(dataFrom, dateTo));

        // A fresh empty list; prepareArrayForDrawing replaces it with a copy of the prepared
        // points.
        timePointsStandards = new ArrayList<TimePoint>();

        //расчитываем оси XY
        createXY_Graphics();

        //получаем периоды разбиения
        getPeriodRequest(dataFrom, dateTo);

        //результат: максимальное и минимальное значение на оси Y
        getMinMaxValue();

        //заполняем массив для отрисовки данных в формат для последующей отрисовки
        prepareArrayForGraphics();


        //расставляем точки для отрисовки графика
        // Максимальное значение по Y последней точки end_coordinate_y, new_stop_point_y минимальная точка, новая точка нуля y
        prepareArrayForDrawing();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The base draw runs first, so everything below is painted over it.
        super.onDraw(canvas);

        // With no history nothing beyond the base draw is painted.
        if (historySensorMovingVehicle != null) {
            //устанавливаем заголовок графика с выбранную единицей измерения
            titleGraphics = context.getResources().getString(R.string.speedGraphics) + " " +
                            "(" + getResources().getString(R.string.kmph) + ")";

            //рисуем сетку из прямаугольников
            drawXY_Graphics(canvas);
            //обновляем заголовок
            timePoints.setNameSensors(titleGraphics);

            //нарисовать ось min и max знчений
            drawMinMaxValueOnAxis(canvas);

            //обновить заголовок
            setTitleGraphics(titleGraphics, canvas);

            //рисуем точки
            drawSpeedGraphics(canvas);

            //повторно рисуем оси поверх графика
            drawXY_Graphics(canvas);

            //draw line and text message
            //отрисовка маркера точки и текстового сообщения
            drawMarkerLineTextMessage(canvas);


        }
    }

    @Override
    protected void setSizeAndTypeScreen(int screenSizeWidth, int screenSizeHight) {
        // Tablets give the chart a taller share of the screen (height / 3.2) than phones (height /
        // 3.5); for example, 1280 px gives 400 px on a tablet and 365 px on a phone.
        if(getResources().getBoolean(R.bool.isTablet)){
            //настраиваем тип мобильного устройства: 1 - планшет
            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 1;
            typeDevice = 1;
            this.widthGraphics = screenSizeWidth;
            this.heightsGraphics = (int) (screenSizeHight/ UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_TABLET);
        } else {
            //настраиваем тип мобильного устройства: 0 - телефон
            UIConstantsVariables.TYPE_SCREEN_MOBILE_DEVICES = 0;
            typeDevice = 0;
            this.widthGraphics = screenSizeWidth;
            this.heightsGraphics = (int)(screenSizeHight/UIConstantsVariables.HISTORY_SENSOR_GRAPHICS_HEIGHT_PHONE);
        }

        // конвертируем размер рабочей окна в UI пиксели
        dp_widthGraphics = (int) (widthGraphics / dp_screen);
        dp_heightsGraphics = (int) (heightsGraphics / dp_screen);

        // The dp width never drops below work_zone_graphic, however narrow the screen.
        if(dp_widthGraphics < work_zone_graphic){
            dp_widthGraphics = work_zone_graphic;
        }
    }

    // рисуем непрерывные величины
    private void drawSpeedGraphics(Canvas canvas) {
        //graphics_x_start, graphics_y_start - точка центра, с которой строятся оси

        float x1, y1, x2, y2;
        TimePoint timePoint;    // current
        TimePoint timePoint_pr; // + 1 point

        // Рисуем графики линий

        for (int i = 0; i < timePoints.getPoints().size() - 1; i++) {
            timePoint = timePoints.getPoints().get(i);

            timePoint_pr = timePoints.getPoints().get(i + 1);
            x1 = graphics_x_start + timePoint.getPxValue();
            y1 = graphics_y_start - timePoint.getPyValue();

            x2 = graphics_x_start + timePoint_pr.getPxValue();
            y2 = graphics_y_start - timePoint_pr.getPyValue();


            // не выходим левее начала оси X
            if(x1 <= graphics_x_start){
                x1 = graphics_x_start;
            }

            // A segment whose end is at or left of the origin is not drawn at all.
            if(x2 <= graphics_x_start){
                x2 = graphics_x_start;
            } else {
                if (!timePoints.getPoints().get(i).isEmpty()) {

                    // по Х предыдущего
                    canvas.drawLine(x1, y1, x2, y1, pLineGraphics);

                    // от предыдущего х проводим линию к Х текущего х2
                    canvas.drawLine(x2, y1, x2, y2, pLineGraphics);

                } else {
                    //рисуем бокс-подложку отсутствующего оборудования
                    canvas.drawRect(x1, graphics_y_end, x2, graphics_y_start, pEmptySpaceGraphic);
                    // Skips the next point as well, so the segment after an empty box is not
                    // drawn.
                    i = i + 1;
                }
            }
        }


        // рисуем последний сегмент
        if (timePoints.getPoints().size() >= 2) {
            timePoint = timePoints.getPoints().get(timePoints.getPoints().size() - 2);
            timePoint_pr = timePoints.getPoints().get(timePoints.getPoints().size() - 1);
            x1 = graphics_x_start + timePoint.getPxValue();
            y1 = graphics_y_start - timePoint.getPyValue();
            x2 = graphics_x_start + timePoint_pr.getPxValue();
            y2 = graphics_y_start - timePoint_pr.getPyValue();
            if (x1 <= graphics_x_start) {
                x1 = graphics_x_start;
            }
            if (x2 > graphics_x_start && !timePoint.isEmpty()) {
                canvas.drawLine(x1, y1, x2, y1, pLineGraphics);
                canvas.drawLine(x2, y1, x2, y2, pLineGraphics);
            }
        }
    }

    /**
     * Sets sensorValueMin and sensorValueMax from geoLogMovingVehicles; with no data, or a first
     * record that is null or negative, the range starts at 0..1.
     */
    @Override
    protected void getMinMaxValue() {
        //находим минимальное и максимальное значения скорости
        //при отсутствии данных диапазон 0..1

        if(geoLogMovingVehicles != null && geoLogMovingVehicles.size() > 0){
            if(geoLogMovingVehicles.get(0) != null){
                if(geoLogMovingVehicles.get(0).getSpeed() > -1){
                    if(geoLogMovingVehicles.get(0).getSpeed() >= 0){
                        sensorValueMin = (float) geoLogMovingVehicles.get(0).getSpeed();
                        sensorValueMax = (float) geoLogMovingVehicles.get(0).getSpeed();
                    } else {
                        sensorValueMin = 0.0f;
                        sensorValueMax = 1.0f;
                    }
                } else {
                    sensorValueMin = 0.0f;
                    sensorValueMax = 1.0f;
                }
            } else {
                sensorValueMin = 0.0f;
                sensorValueMax = 1.0f;
            }

            for (int i = 0; i < geoLogMovingVehicles.size(); i++) {
                //находим минимальное значение
                if (sensorValueMin > geoLogMovingVehicles.get(i).getSpeed() && geoLogMovingVehicles.get(i).getSpeed() >= 0) {
                    sensorValueMin = (float) geoLogMovingVehicles.get(i).getSpeed();
                }

                // находим максимальное значение сенсора
                if (sensorValueMax < geoLogMovingVehicles.get(i).getSpeed()) {
                    sensorValueMax = (float) geoLogMovingVehicles.get(i).getSpeed();
                }
            }

            // The time-point range is stored truncated to whole numbers, e.g. 57.9 becomes 57.
            timePoints.setMax(sensorValueMax.longValue());
            timePoints.setMin(sensorValueMin.longValue());

        } else {
            sensorValueMin = 0.0f;
            sensorValueMax = 1.0f;
        }

    }

    /**
     * заполняем массив для отрисовки данных в формат для последующей отрисовки
     */
    @Override
    protected void prepareArrayForGraphics() {
        // индекс найденной записи геоданных
        int indexSensor;

        // Every point gets a value, a display string and a unit; gaps and missing records fall
        // back to sensorValueMin.
        for (int i = 0; i < timePoints.getPoints().size(); i++) {
            //ищем индекс лог записи
            // если пустой промежуток, то записываем минимальное значение

            if (!timePoints.getPoints().get(i).isEmpty()) {


                // находим индекс записи
                indexSensor = UtilHistoryVehicle.getIndexArrayLogsGeoList(timePoints.getPoints().get(i).getTimePoint(),
                                                                                                    geoLogMovingVehicles);

                // A negative index means no matching geo record; index 0 is the first record.
                if (indexSensor >= 0) {
                    // если значени не нулевое
                    if (geoLogMovingVehicles.get(indexSensor).getSpeed() > 0) {

                        timePoints.getPoints().get(i).setValue(geoLogMovingVehicles.get(indexSensor).getSpeed()); //  используется для разросширенной легенды

                        timePoints.getPoints().get(i).setDisplayValuePoint(
                                "" + geoLogMovingVehicles.get(indexSensor).getSpeed() //для отрисовки
                        );

                    } else {
                        // если значение нулевое
                        // установить минимальное значение

                        timePoints.getPoints().get(i).setValue(sensorValueMin.intValue()); //  используется для разросширенной легенды

                        timePoints.getPoints().get(i).setDisplayValuePoint(
                                "" + sensorValueMin //для отрисовки
                        );
                    }
                } else {
                    // запись не найдена
                    // значит устанавливаем минимальное значение

                    timePoints.getPoints().get(i).setValue(sensorValueMin.intValue()); //  используется для разросширенной легенды

                    timePoints.getPoints().get(i).setDisplayValuePoint(
                            "" + sensorValueMin //для отрисовки
                    );
                }

            } else { //пустой интервал отсутствия оборудования
                //если разрыв устанавливаем минимальное значение
                timePoints.getPoints().get(i).setValue(sensorValueMin.intValue()); //  используется для разросширенной легенды

                timePoints.getPoints().get(i).setDisplayValuePoint(
                        "" + sensorValueMin //для отрисовки
                );
            }

            // обозначение единиц измерения
            timePoints.getPoints().get(i).setUnit_value(getResources().getString(R.string.kmph));
        }
    }



    /**
     * расставляем точки для отрисовки графика
     *Максимальное значение по Y последней точки end_coordinate_y,
     * new_stop_point_y минимальная точка, новая точка нуля y
     */
    @Override
    protected void prepareArrayForDrawing() {
        // Screen Y grows downward, so the top (end) coordinate is smaller than the start, and
        // lengthY is positive.
        maxValueY = end_coordinate_y;
        minValueY = start_coordinate_y;

        lengthY = minValueY - maxValueY; //  положительное направление y вниз!!!

        // With a flat range, deltaY falls back to lengthY so the scale never divides by zero.
        if ((sensorValueMax - sensorValueMin) != 0) {
            deltaY = lengthY / (sensorValueMax - sensorValueMin); //для срединной оси
        } else {
            deltaY = lengthY; //1/(1/lengthY)
        }

        // ***заполянем требуемые поля для отрисовки точек на основе тиков времени***
        //используются время и значения текущей точки
        int index;
        for (int i = 0; i < timePoints.getPoints().size(); i++) {
            // X index = (point time - start time) / period; for example, with a 60000 ms period, a
            // point 180000 ms after the start lands at index 3.
            index = (int)((Long.valueOf(timePoints.getPoints().get(i).getTimePoint())
                        - timePoints.getStartTime()) / getPeiodTimeX());

            if(index < 0){
                //точки до начала периода ставим в начало оси
                index = 0;
            }

            timePoints.getPoints().get(i).setDp_x_graph(index);
            timePoints.getPoints().get(i).setPxValue(index * dp_screen);


            // по Y значения
            if (timePoints.getPoints().get(i).isEmpty()) {
                // Empty points sit on the zero line no matter what value they hold.
                timePoints.getPoints().get(i).setDp_y_graph(0);
            } else {
                // Example: with min 0, max 100 and lengthY 200, a speed of 50 gives dp_y 100.
                timePoints.getPoints().get(i).setDp_y_graph((timePoints.getPoints().get(i).getValue() - sensorValueMin)*deltaY);
            }

            //установка пиксельного значения по Y
            timePoints.getPoints().get(i).setPyValue(timePoints.getPoints().get(i).getDp_y_graph() * dp_screen);

        } //END FOR - заполнение массива историй для отрисовки для последующего ее зиппирования


        //копируем массив всех точек
        // для корректной отрисовки при скролинге вся работа с исходный массивом
        timePointsStandards = copyPoints(timePoints.getPoints());

        //обеспечиваем наглядность отображения в зависимости от ширины вьюшки
        zipGraphicsArrrayByWidth(dp_screenSizeWidth);
    }
}
