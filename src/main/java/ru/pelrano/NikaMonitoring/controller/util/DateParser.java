package ru.pelrano.NikaMonitoring.controller.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates in ISO 8601 form as the server sends and takes them: "2024-05-01", "2024-05-01T12:34",
 * "2024-05-01T12:34:56", "2024-05-01T12:34:56.789Z" or with an offset such as "+03:00".
 * A date without an offset is read as UTC.
 */
public class DateParser {

    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4})(?:-(\\d{2})(?:-(\\d{2})"
            + "(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?"
            + "(Z|[+-]\\d{2}(?::?\\d{2})?)?)?)?)?");

    public static Calendar getCalendar(String isodate) throws InvalidDateException {
        if (isodate == null) {
            throw new InvalidDateException("Дата не задана");
        }
        Matcher m = ISO_DATE.matcher(isodate.trim());
        if (!m.matches()) {
            throw new InvalidDateException("Неверный формат даты: " + isodate);
        }
        TimeZone zone = TimeZone.getTimeZone("UTC");
        String tz = m.group(8);
        if (tz != null && !tz.equals("Z")) {
            String offset = tz.length() == 3 ? tz + ":00" : tz.length() == 5 ? tz.substring(0, 3) + ":" + tz.substring(3) : tz;
            zone = TimeZone.getTimeZone("GMT" + offset);
        }
        Calendar calendar = new GregorianCalendar(zone, Locale.US);
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        calendar.set(Calendar.MONTH, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, m.group(3) == null ? 1 : Integer.parseInt(m.group(3)));
        if (m.group(4) != null) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
        }
        if (m.group(6) != null) {
            calendar.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
        }
        if (m.group(7) != null) {
            // Only the first three digits of the fraction are milliseconds.
            String fraction = (m.group(7) + "00").substring(0, 3);
            calendar.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
        }
        try {
            calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            throw new InvalidDateException("Неверная дата: " + isodate);
        }
        return calendar;
    }

    public static Date parse(String isodate) throws InvalidDateException {
        return getCalendar(isodate).getTime();
    }

    /**
     * The date in UTC to the second, e.g. "2024-05-01T12:34:56Z".
     */
    public static String getIsoDate(Date date) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
        calendar.setTime(date);
        return String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02dZ",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }
}
