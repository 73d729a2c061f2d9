/*
 * A weekly alarm interval given as start and finish hour and minute on a set of weekdays, where
 * day 0 is Monday. The interval is turned into minutes counted from Monday 00:00. Overnight spans
 * are extended past midnight, and the Sunday overnight span also gets a copy shifted back a week.
 * The resulting Interval set is cached and reused by TrackerIntervalList. Other methods format the
 * times for display.
 */
package ru.pelrano.NikaMonitoring.model.models;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Интервал тревоги
 */
public class TrackerInterval implements Serializable {
    public String uuid;             // Уникальный ИД
    public Integer startHour;       // Стартовый час
    public Integer startMinute;     // Стартовая минута
    public Integer finishHour;      // Конечный час
    public Integer finishMinute;    // Конечная минута
    /**
     * Day indices start at 0 for Monday, matching the d * 24 hours offset in getIntervals and the
     * +2 in getLocalizedWeekDays.
     */
    public TreeSet<Integer> weekDays; // Дни недели

    public TrackerInterval() {
    }

    /**
     * Rejects null parts. uuid is left null.
     */
    public TrackerInterval(Integer startHour, Integer startMinute, Integer finishHour, Integer finishMinute, TreeSet<Integer> weekDays) {
        if (startHour == null || startMinute == null || finishHour == null || finishMinute == null || weekDays == null)
            throw new IllegalArgumentException("Value is null");

        this.startHour = startHour;
        this.startMinute = startMinute;
        this.finishHour = finishHour;
        this.finishMinute = finishMinute;
        this.weekDays = weekDays;
    }

    /**
     * Creates an empty set on demand, so a missing set means no days and no intervals.
     */
    public TreeSet<Integer> getWeekDays() {
        if (weekDays == null)
            weekDays = new TreeSet<Integer>();
        return weekDays;
    }

    /**
     * Возвращает длину интервала в секундах
     */
    public int getDuration() {
        // Overnight spans wrap. For 20:00–06:00, 360 − 1200 = −840, and adding 1440 gives 600
        // minutes, or 36000 seconds. Equal start and finish count as a full day, 86400 seconds.
        int result = finishHour * 60 + finishMinute - (startHour * 60 + startMinute);
        if (result <= 0)
            result += MUNUTES_IN_DAY;
        return result * 60;
    }

    /**
     * Возвращает строку времени начала интервала - например 11:20
     */
    public String getStartTime() {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Minutes since midnight become a UTC epoch offset formatted in UTC, so the local zone
        // cannot shift the clock. For 11:20, 680 minutes is 40800000 ms, which prints as 11:20 in
        // the locale's short style.
        return format.format(new Date((startHour * 60 + startMinute) * 60 * 1000));
    }

    /**
     * Возвращает строку времени конца интервала - например 11:20
     */
    public String getFinishTime() {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date((finishHour * 60 + finishMinute) * 60 * 1000));
    }

    /**
     * Возвращает строку с краткими названиями дней недели
     */
    public String getLocalizedWeekDays() {
        final StringBuilder builder = new StringBuilder();
        for (int day : getWeekDays()) {
            Calendar c = Calendar.getInstance();
            // Day 0 becomes Calendar.MONDAY (2), and day 5 becomes SATURDAY (7).
            c.set(Calendar.DAY_OF_WEEK, day + 2);
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        }
        return builder.toString();
    }

    /**
     * Интервал который контролирует эта конструкция
     */
    public class Interval implements Comparable<Interval> {
        /**
         * Both bounds are minutes from Monday 00:00. The Sunday wrap copy can have a negative
         * start.
         */
        public int start;   // Начальная минута
        public int finish;  // Конечная минута

        Interval(int start, int finish) {
            this.start = start;
            this.finish = finish;
        }

        @Override
        public int compareTo(Interval another) {
            // Ordering uses only the start, so a TreeSet keeps just one of two intervals that
            // share a start.
            return start - another.start;
        }

        public boolean isIn(int t) {
            // Half-open: the finish minute itself is outside.
            return t >= start && t < finish;
        }
    }

    public final static int MUNUTES_IN_DAY = 24 * 60;
    public final static int MINUTES_IN_WEEK = MUNUTES_IN_DAY * 7;
    /**
     * Built on the first getIntervals call and never rebuilt. TrackerIntervalList merges these
     * same Interval objects and widens their finish in place.
     */
    private transient TreeSet<Interval> mIntervals;

    /**
     * Множество интервалов недели в течение которых контролируем состояние
     */
    public Set<Interval> getIntervals() {
        if (mIntervals != null)
            return mIntervals;

        mIntervals = new TreeSet<Interval>();
        for (int d : getWeekDays()) {
            // Переводим дни и часы в минуты недели
            int start = (startHour + d * 24) * 60 + startMinute;
            int finish = (finishHour + d * 24) * 60 + finishMinute;

            // Возможна ситуация когда старт больше финиша, это случай когда трек идет с 20:00 до 06:00 например
            if (finish <= start) {
                finish += MUNUTES_IN_DAY;
                // A Sunday overnight span runs past 10080. For 22:00–02:00 it becomes [9960,
                // 10200), and the copy [−120, 120) covers Monday 00:00–02:00 of the same week.
                if (d == 6)
                    mIntervals.add(new Interval(start - MINUTES_IN_WEEK, finish - MINUTES_IN_WEEK));
            }
            mIntervals.add(new Interval(start, finish));
        }
        return mIntervals;
    }

    /**
     * time is a minute of the week. Every cached interval is scanned, including the negative
     * Sunday copy.
     */
    public boolean isIn(Integer time) {
        for (Interval interval : getIntervals())
            if (interval.isIn(time))
                return true;
        return false;
    }

    /**
     * Today's date with the start hour and minute in the default zone. Seconds are zeroed, but
     * milliseconds keep the current value.
     */
    public Date getStartTimeDate() {
        Calendar res = Calendar.getInstance();
        res.set(Calendar.SECOND, 0);
        res.set(Calendar.MINUTE, startMinute);
        res.set(Calendar.HOUR_OF_DAY, startHour);
        return res.getTime();
    }

    public Date getFinishTimeDate() {
        Calendar res = Calendar.getInstance();
        res.set(Calendar.SECOND, 0);
        res.set(Calendar.MINUTE, finishMinute);
        res.set(Calendar.HOUR_OF_DAY, finishHour);
        return res.getTime();
    }

    @Override
    public String toString() {
        return "TrackerInterval{" +
                "uuid='" + uuid + '\'' +
                ", startHour=" + startHour +
                ", startMinute=" + startMinute +
                ", finishHour=" + finishHour +
                ", finishMinute=" + finishMinute +
                ", weekDays=" + weekDays +
                ", mIntervals=" + mIntervals +
                '}';
    }
}
