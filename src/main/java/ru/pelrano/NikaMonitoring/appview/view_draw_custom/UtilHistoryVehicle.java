/*
 * Locates records by timestamp in lists sorted by ascending log time; each method runs the same
 * binary search but handles a miss differently. The sensor-log lookup clamps times outside the
 * list to its ends and otherwise returns the insertion point. The exact geo and time-point lookups
 * return -1, and the "middle" geo lookup returns the last probed index. The GPS lookup clamps to
 * the ends and then picks the closest of the last probed record and its two neighbours. Results
 * are only meaningful if the lists are sorted.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.model.models.HistorySensorMovingVehicle;

/**
 *
 * Вспомогательный утилитный класс содержит методы работы с поиском и прочие
 *
 */
public class UtilHistoryVehicle {




    /**
     * возвращает индекс записи логов сенсоров ьелиуленного объекта
     *
     * Правила:
     *  -  если в начале массива дата и время фильтра до, то возвращаем 0 индекс
     *  - если в конце последняя запись массива лог истории, то возврашаем последний индекс
     *
     *
     */

    public static int getIndexArrayLogRecordsSensorsLogMovingVehicle(Long time, String sensorName,
                                                                     HistorySensorMovingVehicle historySensorMovingVehicle){

        //инициализаци полей
        int lower = 0;
        // Only the first sensor whose number equals sensorName is searched; if none matches, the
        // list stays empty and the method returns -1.
        int index = 0;
        ArrayList<HistorySensorMovingVehicle.LogRecordsSensorsLogMovingVehicle> arrayList = new ArrayList<>();

        //получаем массиив требуемых требуемого сенсора по его имени
        for (int i = 0; i < historySensorMovingVehicle.logMovingVehicle.sensorsLogMovingVehicles.size(); i++) {
            if (historySensorMovingVehicle.logMovingVehicle.sensorsLogMovingVehicles.get(i).getNumber().equals(sensorName)) {
                arrayList = historySensorMovingVehicle.logMovingVehicle.sensorsLogMovingVehicles.get(i).getLogRecordsSensorsLogMovingVehicles();
                break;
            }
        }


        if (arrayList.size() == 0){
            index = -1;
            return index;
        }

        // Times before the first record or after the last are pinned to index 0 or the last index,
        // so the search below always works inside the range.
        if (time < arrayList.get(0).getLogTime()){
            index = 0;
            return index;
        }

        if (time > arrayList.get(arrayList.size()-1).getLogTime()){
            index = arrayList.size()-1;
            return index;
        }


        int hight = arrayList.size()-1;
        if (arrayList != null){
            // On a miss the loop ends with lower at the first record later than time: for log
            // times 10, 20, 30 and time 25 it probes index 1 (20, go right), then index 2 (30, go
            // left), and stops with lower 2.
            while (lower <= hight) {
                // Computing the midpoint as an offset from lower keeps hight + lower from
                // overflowing int.
                index = (hight - lower)/2+lower;
                if (time < arrayList.get(index).getLogTime()) {
                    hight = index-1;
                } else if (time > arrayList.get(index).getLogTime()) {
                    lower = index+1;
                } else {
                    return index;
                }
            }
        }

        // точного совпадения нет - позиция вставки

        return lower;
    }

    /**
     *
     * Возвращает индекс геоданных
     *
     */
    public static int getIndexArrayLogsGeoList(Long time, ArrayList<HistorySensorMovingVehicle.GeoLogMovingVehicle> geoLogMovingVehicles){

        // -1 means no record has exactly this time, including for a null or empty list; the speed
        // chart then uses its minimum value for the point.
        int index = 0;


        if (geoLogMovingVehicles != null){
            int lower = 0;
            int higher = geoLogMovingVehicles.size() - 1;
            while (lower <= higher) {
                index = (higher - lower)/2+lower;



                // time is unboxed for the comparison, so a null time throws NullPointerException.
                if (time < geoLogMovingVehicles.get(index).getLogTime()) {
                    higher = index-1;
                } else if (time > geoLogMovingVehicles.get(index).getLogTime()) {
                    lower = index+1;
                } else {
                    return index;
                }
            }

        }

        // не найдено
        return -1;
    }

    /**
     *
     * Возвращает индекс геоданных, при отсутствии точного совпадения - последний проверенный средний индекс
     *
     */
    public static int getIndexArrayLogsGeoListReturnMiddle(Long time, ArrayList<HistorySensorMovingVehicle.GeoLogMovingVehicle> geoLogMovingVehicles){

        if (geoLogMovingVehicles != null){

            //инициализаци полей
            int lower = 0;
            int higher = geoLogMovingVehicles.size()-1;
            // With an empty list, higher is -1 and (-1 + 0) / 2 truncates to 0, so 0 is returned
            // without any element being checked.
            int index = (higher+lower)/2;

            while (lower <= higher) {
                index = (higher - lower)/2+lower;

                if (time < geoLogMovingVehicles.get(index).getLogTime()) {
                    higher = index-1;
                } else if (time > geoLogMovingVehicles.get(index).getLogTime()) {
                    lower = index+1;
                } else {
                    break;
                }
            }

            // On a miss this is the last midpoint probed, which may lie on either side of time:
            // for times 10, 20, 30, time 25 gives 2 and time 15 gives 0.
            return index;
        }

        return -1;
    }

    /**
     *
     * Возвращает индекс точки времени, -1 если точного совпадения нет
     *
     */
    public static int getIndexTimePoints(Long time, ArrayList<TimePoint> timePoints){

        // Null, empty and any time not matched exactly all give -1.
        if (timePoints != null && timePoints.size() > 0){
            int lower = 0;
            int higher = timePoints.size() - 1;
            while (lower <= higher) {
                int index = (higher - lower)/2+lower;

                if (time < timePoints.get(index).getTimePoint()) {
                    higher = index-1;
                } else if (time > timePoints.get(index).getTimePoint()) {
                    lower = index+1;
                } else {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     *
     * Возвращает индекс ближайшей по времени записи GPS
     *
     */
    public static int getIndexArrayLogsGpsSatteliteList(Long time, ArrayList<HistorySensorMovingVehicle.GpsLogMovingVehicle> geoLogMovingVehicles){

        //инициализаци полей
        int lower;
        int higher;
        int index;

        higher = geoLogMovingVehicles.size()-1;
        index = 0;
        lower = 0;



        // Out-of-range times are clamped to the first or last index before searching.
        if (geoLogMovingVehicles != null && geoLogMovingVehicles.size() > 0){

            //значения за краями массива приводим к крайним индексам

            if (time< geoLogMovingVehicles.get(0).getLogTime()) {
                return 0;
            }

            if (time > geoLogMovingVehicles.get(higher).getLogTime()) {
                return higher;
            }

            //    бинарный поиск

            while (lower <= higher) {
                index = (higher - lower)/2+lower;
                if (time < geoLogMovingVehicles.get(index).getLogTime()) {
                    higher = index-1;
                } else if (time > geoLogMovingVehicles.get(index).getLogTime()) {
                    lower = index+1;
                } else {
                    return index;
                }
            }


        }

        //ищем наиболее близкую дельту

        Long deltaPreviousTime = 0L;
        // After a miss, index is the last midpoint probed, and the nearest record is chosen among
        // it and its two neighbours. A neighbour outside the list keeps 0, so its distance equals
        // time itself. Example: times 10, 20, 30 and time 24 leave index 2; the distances are 4 to
        // 20, 6 to 30 and 24 for the missing next record, so index 1 is returned.
        Long deltaCurrentTime = 0L;
        Long deltaNextTime = 0L;


        //borderCheck
        if(index-1 >= 0 && index-1 <geoLogMovingVehicles.size()){
            deltaPreviousTime = geoLogMovingVehicles.get(index - 1).getLogTime();
        }

        if(index >= 0 && index < geoLogMovingVehicles.size()){
            deltaCurrentTime = geoLogMovingVehicles.get(index).getLogTime();
        }

        if(index+1 >= 0 && index+1 < geoLogMovingVehicles.size()){
            deltaNextTime = geoLogMovingVehicles.get(index + 1).getLogTime();
        }

        // находим ближайшее включение точечного значения
        //сранимаем приращение текущего с предыдущим и следующим интервалом

        if (Math.abs(deltaPreviousTime - time) < Math.abs(deltaCurrentTime - time) && Math.abs(deltaPreviousTime - time) < Math.abs(deltaNextTime - time)) {
            //сравниваем обе дельты с предыдущем и следующим интервалом
            return index-1;
        } else if (Math.abs(deltaCurrentTime - time) < Math.abs(deltaPreviousTime - time) && Math.abs(deltaCurrentTime - time) < Math.abs(deltaNextTime - time)) {
            return index;
        } else if (Math.abs(deltaNextTime - time) < Math.abs(deltaPreviousTime - time) && Math.abs(deltaNextTime - time) < Math.abs(deltaCurrentTime - time)) {
            return index+1;
        } else {
            // On a tie for closest, the last probed index is kept.
            return index;
        }
    }

}
