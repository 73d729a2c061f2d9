/*
 * Combines several TrackerInterval alarms into one sorted, merged list of minute-of-week
 * intervals. Callers use it to ask whether a moment is inside an alarm, when the next one starts,
 * and when the current one ends. Dates are turned into minutes since Monday 00:00 of their week
 * with getStartWeekTime and getDifferenceInMinutes. The answer is then added back onto that week
 * start. The merged list is cached on first use.
 */
package ru.pelrano.NikaMonitoring.model.models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Множество интервалов тревоги
 */
public class TrackerIntervalList {
    private ArrayList<TrackerInterval> items;
    /**
     * Built once and never invalidated, so items added later through getItems do not change it.
     */
    private transient ArrayList<TrackerInterval.Interval> mIntervals;


    public ArrayList<TrackerInterval> getItems() {
        if (items == null)
            items = new ArrayList<TrackerInterval>();
        return items;
    }

    private int max(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * Gathers every item's intervals, sorts them by start, then merges overlapping or touching
     * neighbours in place.
     */
    private List<TrackerInterval.Interval> getIntervals() {
        if (mIntervals != null)
            return mIntervals;
        mIntervals = new ArrayList<TrackerInterval.Interval>();

        // Добавляем все интервалы
        for (TrackerInterval item : getItems())
            mIntervals.addAll(item.getIntervals());

        // Сортируем
        Collections.sort(mIntervals);

        // Объединяем интервалы
        for (int i = 1; i < mIntervals.size(); ++i) {
            TrackerInterval.Interval current = mIntervals.get(i);
            TrackerInterval.Interval prev = mIntervals.get(i - 1);
            // [540, 1080) followed by [1000, 1500) merges into [540, 1500), and [540, 1080)
            // followed by [1080, 1200) also merges because the ends touch. The absorbed interval
            // is removed and the index is retried.
            if (prev.isIn(current.start) || prev.finish == current.start) {
                prev.finish = max(current.finish, prev.finish);
                mIntervals.remove(i);
                // Повторно проверяем тот же индекс после удаления
                --i;
            }
        }

        // Проверяем на дурака
        if (mIntervals.size() == 1) {
            TrackerInterval.Interval interval = mIntervals.get(0);
            if (interval.finish - interval.start >= TrackerInterval.MINUTES_IN_WEEK)
                mIntervals.remove(0);
        }

        return mIntervals;
    }

    /**
     * Находится ли данное время в интервале, время это минуты недели
     */
    public boolean isIn(int time) {

        // 1. Случай когда тревоги не заданы
        if (getItems().size() == 0)
            return false;

        // 2. В записанных интервалах
        for (TrackerInterval trackerInterval : getItems())
            if (trackerInterval.isIn(time))
                return true;

        return false;
    }

    /**
     * Returns the start after the last interval starting at or before currentMinute. With [540,
     * 1080) and [1980, 2520), minute 600 gives 1980, while minute 3000 wraps to the first
     * non-negative start plus a week: 540 + 10080 = 10620. This holds even when currentMinute lies
     * inside an interval.
     */
    public Integer getNextStartMinute(int currentMinute) {
        if (getIntervals().size() == 0)
            return null;

        // Ищем наименьший больший
        for (int i = getIntervals().size() - 1; i >= 0; --i) {
            final TrackerInterval.Interval interval = getIntervals().get(i);
            if (interval.start <= currentMinute) {
                if (i == getIntervals().size() - 1) {
                    for (int j = 0; j < getIntervals().size(); ++j) {
                        TrackerInterval.Interval t = getIntervals().get(j);
                        if (t.start >= 0)
                            return t.start + TrackerInterval.MINUTES_IN_WEEK;
                    }
                    throw new IllegalStateException("Never happen");
                }
                return getIntervals().get(i + 1).start;
            }
        }

        // Если текущее время меньше минимального
        if (getIntervals().get(0).start > currentMinute)
            return getIntervals().get(0).start;

        Integer res = getNextStartMinute(currentMinute - TrackerInterval.MINUTES_IN_WEEK);
        return TrackerInterval.MINUTES_IN_WEEK + res;
    }

    /**
     * Returns the finish of the merged interval containing currentMinute. For example, Monday
     * 01:00, minute 60, inside [−120, 120) gives 120. Throws when the minute is outside every
     * interval, so callers must check isIn first.
     */
    public Integer getNextFinishMinute(int currentMinute) {
        if (getIntervals().size() == 0)
            return null;

        // Ищем какой в текущий период
        for (TrackerInterval.Interval interval : getIntervals())
            if (interval.isIn(currentMinute))
                return interval.finish;

        throw new IllegalStateException("This time is not in tracking interval");
    }

    /**
     * The date becomes minutes since its week's Monday 00:00. The next start minute is then added
     * to that Monday. Values past 10080 roll into the following week through Calendar.add.
     */
    public Date getNextStartDate(Date date) {
        final Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(date);

        final Calendar startWeekTime = getStartWeekTime(currentTime);
        final int currentRelativeMinute = (int) getDifferenceInMinutes(currentTime, startWeekTime);

        final Integer nextStartMinute = getNextStartMinute(currentRelativeMinute);
        if (nextStartMinute == null)
            return null;

        // Guards the rule that the returned start lies strictly in the future.
        if (nextStartMinute <= currentRelativeMinute)
            throw new IllegalStateException("Next start time less then current time");
        startWeekTime.add(Calendar.MINUTE, nextStartMinute);

        return startWeekTime.getTime();
    }

    /**
     * Same conversion as getNextStartDate, but it inherits getNextFinishMinute's exception when
     * the date is outside every interval.
     */
    public Date getNextFinishDate(Date date) {
        final Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(date);

        final Calendar startWeekTime = getStartWeekTime(currentTime);
        final int currentRelativeMinute = (int) getDifferenceInMinutes(currentTime, startWeekTime);

        final Integer nextFinishMinute = getNextFinishMinute(currentRelativeMinute);
        if (nextFinishMinute == null)
            return null;

        if (nextFinishMinute <= currentRelativeMinute)
            throw new IllegalStateException("Next finish time less then current time");
        startWeekTime.add(Calendar.MINUTE, nextFinishMinute);

        return startWeekTime.getTime();
    }

    public boolean isIn(Date currentTime) {
        final Calendar currentTimeCal = Calendar.getInstance();
        currentTimeCal.setTime(currentTime);
        return isIn((int) getDifferenceInMinutes(currentTimeCal, getStartWeekTime(currentTimeCal)));
    }

    /**
     * Integer division drops partial minutes, so a difference of 90 seconds gives 1.
     */
    public static long getDifferenceInMinutes(final Calendar big, final Calendar small) {
        final long bigMillis = big.getTimeInMillis();
        final long smallMillis = small.getTimeInMillis();
        return (bigMillis - smallMillis) / 60000;
    }


    /**
     * Works on a clone, so the caller's calendar is unchanged. Clock fields are zeroed and the day
     * is set to Monday, with Monday as the first day of the week, giving Monday 00:00:00.000 of
     * that week.
     */
    public static Calendar getStartWeekTime(Calendar currentTime) {
        final Calendar result = (Calendar) currentTime.clone();
        result.setFirstDayOfWeek(Calendar.MONDAY);
        result.set(Calendar.MILLISECOND, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.DAY_OF_WEEK, result.getFirstDayOfWeek());
        return result;
    }

}
