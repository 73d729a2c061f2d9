/*
 * Formats dates and time spans for display, building text from localized unit suffixes in string
 * resources. Both relative-time methods pick the largest unit the span reaches, from a 30-day
 * month down to a second. They show that unit with the next smaller one, rounded down to a coarse
 * step so the text changes less often. The context is read once when the class initializes, so the
 * application instance must exist before any method is called.
 */
package ru.pelrano.NikaMonitoring.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;

/**
 * Класс для работы с датой и временем.
 */
public class DateHelper {

    public static final int SECOND = 1000;
    public static final int MINUTE = 60000;
    public static final int HOUR = 3600000;
    public static final long DAY = 86_400_000L;
    /**
     * A month is fixed at 30 days, 30 × 86,400,000 ms.
     */
    public static final long MONTH = 2_592_000_000L;

    private static final Context context = NikaApplication.getInstance().getApplicationContext();

    /** 
     * Метод преобразования даты в короткий формат (ДД.ММ.ГГГГ ЧЧ:ММ).
     * 
     * @param value Дата
     */
    public static String formatShortDate(Date value) {
		String m_currentDate = "";
		// Day.month.year, then hours:minutes on a 24-hour clock, in the default time zone; a new
		// formatter is made on each call.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		m_currentDate = format.format(value);

        return m_currentDate.toString();
    }

    /**
	 * Метод преобразования даты в формате UTC в unix-отметку времени (кол-во мс с 1970 г.).
     */
    public static long utcToUnixtime(String utcDate) {
	try {
            Date date = DateParser.parse(utcDate);
	    return date.getTime();
	} catch (InvalidDateException e) {
	            e.printStackTrace();
	}
	// A string the parser rejects returns 0 after printing the stack trace, which looks the same
	// as the epoch itself.
	return 0;
    }

    /**
	 * Метод определения локализованного значения интервала времени.
	 *
     * @param secs Интервал в секундах
     */
    public static String getLocalizedInterval(int secs) {
	// Splits the value into whole days, hours and minutes and drops leftover seconds. For example,
	// 90061 gives 1 day, 1 hour, 1 minute, each followed by its suffix and a space, so the text
	// ends with a space. Zero parts are skipped, so any value under 60 returns an empty string.
	int days = secs / 86400;
	secs -= days * 86400;
	int hours = secs / 3600;
	secs -= hours * 3600;
	int min = secs / 60;

	StringBuilder iw = new StringBuilder(40);
	if (days != 0) {
	    iw.append(days);
	    iw.append(context.getString(R.string.dayShort));
	    iw.append(' ');
	}
	if (hours != 0) {
	    iw.append(hours);
	    iw.append(context.getString(R.string.hourShort));
	    iw.append(' ');
	}
	if (min != 0) {
	    iw.append(min);
	    iw.append(context.getString(R.string.minuteShort));
	    iw.append(' ');
	}
	return iw.toString();
    }

    /**
	 * Функция преобразования времени в локализованное текстовое значение,
	 * отображающое прошедшее время с текущей даты.
	 *
     * @param lastUpdate Дата начала отсчета
     */
    public static String formatTimeElapsed(Date lastUpdate) {
		String elapsedTime = "";

		if (lastUpdate == null) {
			return elapsedTime;
		}

		// A future date gives a negative span, which fails every branch and keeps the "just now"
		// text.
		long currentTime = new Date().getTime();
		long timeInMilliseconds = currentTime - lastUpdate.getTime();

		String agoLabel = context.getString(R.string.ago);
		elapsedTime = context.getString(R.string.justNow);

		if (timeInMilliseconds >= MONTH) {
			long timeInMonth = timeInMilliseconds / MONTH;
			long timeInDays = (timeInMilliseconds - timeInMonth * MONTH) / DAY;

			String m_str = context.getString(R.string.monthShort);
			String d_str = context.getString(R.string.dayShort);

			if (timeInDays == 0) {
				elapsedTime = timeInMonth + m_str + " " + agoLabel;
			} else {
				elapsedTime = timeInMonth + m_str + " " + timeInDays + d_str + " " + agoLabel;
			}
		} else if (timeInMilliseconds >= DAY) {
			long timeInDays = timeInMilliseconds / DAY;
			long timeInHours = (timeInMilliseconds - timeInDays * DAY) / HOUR;

			String d_str = context.getString(R.string.dayShort);
			String h_str = context.getString(R.string.hourShort);

			// Hours round down to a multiple of five: 1 day 7 h shows as 1 day 5 h, and 1 day 3 h
			// shows days only.
			while (timeInHours % 5 != 0) {
				timeInHours--;
			}

			if (timeInHours == 0) {
				elapsedTime = timeInDays + d_str + " " + agoLabel;
			} else {
				elapsedTime = timeInDays + d_str + " " + timeInHours + h_str + " " + agoLabel;
			}
		} else if (timeInMilliseconds >= HOUR) {
			long timeInHours = timeInMilliseconds / HOUR;
			long timeInMinutes = (timeInMilliseconds - timeInHours * HOUR) / (MINUTE);


			String h_str = context.getString(R.string.hourShort);
			String m_str = context.getString(R.string.minuteShort);

			// Minutes round down to a multiple of five, e.g. 2 h 59 min becomes 2 h 55 min.
			while (timeInMinutes % 5 != 0) {
				timeInMinutes--;
			}

			if (timeInMinutes == 0) {
				elapsedTime = timeInHours + h_str + " " + agoLabel;
			} else {
				elapsedTime = timeInHours + h_str + " " + timeInMinutes + m_str + " " + agoLabel;
			}
		} else if (timeInMilliseconds >= MINUTE) {
			long timeInMinutes = timeInMilliseconds / (MINUTE);
			long timeInSeconds = (timeInMilliseconds - timeInMinutes * MINUTE) / 1000;

			String m_str = context.getString(R.string.minuteShort);
			String s_str = context.getString(R.string.secondShort);

			// Seconds round down to a multiple of ten here, e.g. 3 min 47 s becomes 3 min 40 s.
			while (timeInSeconds % 10 != 0) {
				timeInSeconds--;
			}
			if (timeInSeconds == 0) {
				elapsedTime = timeInMinutes + m_str + " " + agoLabel;
			} else {
				elapsedTime = timeInMinutes + m_str + " " + timeInSeconds + s_str + " " + agoLabel;
			}
		} else {
			// Cuts to whole seconds and then down to a multiple of five: 12,800 ms gives 12,000
			// and then 10,000, that is 10 s. Anything under 5 s ends at 0 and keeps "just now".
			timeInMilliseconds = timeInMilliseconds / 1000 * 1000;
			if (timeInMilliseconds > 1000) {
				String s_str = context.getString(R.string.secondShort);

				while (timeInMilliseconds % (5 * 1000) != 0) {
					timeInMilliseconds -= 1000;
				}
				if (timeInMilliseconds >0) {
					elapsedTime = (timeInMilliseconds / 1000) + s_str + " " + agoLabel;
				}
			}
		}

        return elapsedTime;
    }

	/**
	 * Функция преобразования времени в локализованное текстовое значение,
	 * отображающое интервал между заданной датой и текущей
	 *
	 * @param endTime
	 *            Дата окончания отсчета
	 */
	public static String getDifferenceTimeToCurrentTime(Date endTime) {

		if (endTime == null) {
			return "";
		}

		// The span runs from now to endTime, so a past endTime is negative.
		long timeInMilliseconds = endTime.getTime() - System.currentTimeMillis();

		// Kept when endTime is past or less than five seconds away.
		String elapsedTime = "0" + context.getString(R.string.secondShort);

		if (timeInMilliseconds >= MONTH) {
			long timeInMonth = timeInMilliseconds / MONTH;
			long timeInDays = (timeInMilliseconds - timeInMonth * MONTH) / DAY;

			String m_str = context.getString(R.string.monthShort);
			String d_str = context.getString(R.string.dayShort);

			if (timeInDays == 0) {
				elapsedTime = timeInMonth + m_str;
			} else {
				elapsedTime = timeInMonth + m_str + " " + timeInDays + d_str;
			}
		} else if (timeInMilliseconds >= DAY) {
			long timeInDays = timeInMilliseconds / DAY;
			long timeInHours = (timeInMilliseconds - timeInDays * DAY) / HOUR;

			String d_str = context.getString(R.string.dayShort);
			String h_str = context.getString(R.string.hourShort);

			while (timeInHours % 5 != 0) {
				timeInHours--;
			}

			if (timeInHours == 0) {
				elapsedTime = timeInDays + d_str;
			} else {
				elapsedTime = timeInDays + d_str + " " + timeInHours + h_str;
			}
		} else if (timeInMilliseconds >= HOUR) {
			long timeInHours = timeInMilliseconds / HOUR;
			long timeInMinutes = (timeInMilliseconds - timeInHours * HOUR) / (MINUTE);


			String h_str = context.getString(R.string.hourShort);
			String m_str = context.getString(R.string.minuteShort);

			while (timeInMinutes % 5 != 0) {
				timeInMinutes--;
			}

			if (timeInMinutes == 0) {
				elapsedTime = timeInHours + h_str;
			} else {
				elapsedTime = timeInHours + h_str + " " + timeInMinutes + m_str;
			}
		} else if (timeInMilliseconds >= MINUTE) {
			long timeInMinutes = timeInMilliseconds / (MINUTE);
			long timeInSeconds = (timeInMilliseconds - timeInMinutes * MINUTE) / 1000;

			String m_str = context.getString(R.string.minuteShort);
			String s_str = context.getString(R.string.secondShort);

			while (timeInSeconds % 10 != 0) {
				timeInSeconds--;
			}
			if (timeInSeconds == 0) {
				elapsedTime = timeInMinutes + m_str;
			} else {
				elapsedTime = timeInMinutes + m_str + " " + timeInSeconds + s_str;
			}
		} else {
			// Same rounding as formatTimeElapsed, without the "ago" label.
			timeInMilliseconds = timeInMilliseconds / 1000 * 1000;
			if (timeInMilliseconds > 1000) {
				String s_str = context.getString(R.string.secondShort);

				while (timeInMilliseconds % (5 * 1000) != 0) {
					timeInMilliseconds -= 1000;
				}
				if (timeInMilliseconds >0) {
					elapsedTime = (timeInMilliseconds / 1000) + s_str;
				}
			}
		}

		return elapsedTime;
	}

    /**
     * @return Общий формат даты
     */
    public static DateFormat commonDateFormat() {
        // Locale-dependent long date with medium time, made anew on each call.
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
    }

}
