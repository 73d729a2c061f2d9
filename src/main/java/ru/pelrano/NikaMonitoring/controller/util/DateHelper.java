/*
 * Formats and parses dates and time spans for display, using SimpleDateFormat patterns in the
 * device's default time zone and locale, except the two GMT helpers. Relative texts are built from
 * the app's string resources through a context taken once from NikaApplication. stringDateFromPast
 * first asks stringTimeFromPastHrs for a minutes-ago text. It computes a today, yesterday, weekday
 * or full-date text only when that call returns null. The span constants DAY, MONTH, SECOND,
 * MINUTE and HOUR are in milliseconds and set the buckets of the countdown text in
 * getDifferenceTimeToCurrentTime.
 */
package ru.pelrano.NikaMonitoring.controller.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;

public class DateHelper {

	public static final long DAY = 24 * 60 * 60 * 1000;//24H;
	/**
	 * MONTH is a fixed 30 days (2,592,000,000 ms), not a calendar month; the product is a long
	 * because DAY is long.
	 */
	public static final long MONTH = 30 * DAY;


	/**
	 * Read once when the class is loaded, so the application instance must already exist; the
	 * context-based resource lookups below use this field.
	 */
	private static final Context context = NikaApplication.getInstance().getApplicationContext();

	public final static int SECOND = 1000;
	public final static int MINUTE = 60 * SECOND;
	public final static int HOUR = 60 * MINUTE;


	public static String formatShortDate(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date).toString();
	}

	public static String formatShortDateHistory(Date date) {
		return new SimpleDateFormat("EEE HH:mm").format(date).toString();
	}

	public static String formatShortDate2(Date date) {
		return new SimpleDateFormat("dd.MM.yy HH:mm").format(date).toString();
	}

	public static String formatShortDateCustomText(Date date){
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

		String time = sdfDate.format(date);
		String time2 = sdfTime.format(date);
		String result = "";

		// Result is the dd.MM.yyyy date, the localized "at" word, then HH:mm, joined by single
		// spaces.
		result = time + " " + NikaApplication.getInstance().getApplicationContext().getResources().getString(R.string.data_helper_at) + " " + time2;

		return result;
	}

	public static String formatPeriodTimeEmptyDate(Long milliseconds) {
		// The argument is treated as seconds and scaled to milliseconds before formatting in the
		// default zone.
		milliseconds = milliseconds * 1000;
		Date date = new Date(milliseconds);
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM HH:mm");
		String dateFormatted = formatter.format(date);
		return dateFormatted;
	}

	public static String formatPeriodTimeEmptyDateHH(Long milliseconds) {
		milliseconds = milliseconds * 1000;
		Date date = new Date(milliseconds);
		SimpleDateFormat sdfDate = new SimpleDateFormat("HH");
		// Formatting in GMT turns the value into the hour part of a duration rather than a clock
		// time, e.g. 5400 s gives "01" here and "30" from the mm variant; hours wrap at 24, so
		// 90000 s gives "01".
		sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+00"));
		String dateFormatted = sdfDate.format(date);
		return dateFormatted;
	}

	public static String formatPeriodTimeEmptyDateMM(Long milliseconds) {
		milliseconds = milliseconds * 1000;
		Date date = new Date(milliseconds);
		SimpleDateFormat sdfDate = new SimpleDateFormat("mm");
		sdfDate.setTimeZone(TimeZone.getTimeZone("GMT+00"));
		String dateFormatted = sdfDate.format(date);
		return dateFormatted;
	}

	public static int formatPeriodTimeHH(Long milliseconds) {
		// Unlike the EmptyDate variants, these int helpers take milliseconds and read the field in
		// the default time zone; the two-digit text is parsed back, so "09" returns 9.
		Date date = new Date(milliseconds);
		SimpleDateFormat sdfDate = new SimpleDateFormat("HH");
		String dateFormatted = sdfDate.format(date);
		return Integer.parseInt(dateFormatted);
	}

	public static int formatPeriodTime_dd(Long milliseconds) {
		Date date = new Date(milliseconds);
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd");
		String dateFormatted = sdfDate.format(date);
		return Integer.parseInt(dateFormatted);
	}

	public static int formatPeriodTime_MM(Long milliseconds) {
		Date date = new Date(milliseconds);
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM");
		String dateFormatted = sdfDate.format(date);
		return Integer.parseInt(dateFormatted);
	}

	public static int formatPeriodTime_yyyy(Long milliseconds) {
		Date date = new Date(milliseconds);
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy");
		String dateFormatted = sdfDate.format(date);
		return Integer.parseInt(dateFormatted);
	}

	public static int formatPeriodTimemm(Long milliseconds) {
		Date date = new Date(milliseconds);
		SimpleDateFormat sdfDate = new SimpleDateFormat("mm");
		String dateFormatted = sdfDate.format(date);
		return Integer.parseInt(dateFormatted);
	}

	public static String formatShortDateCustomText2(Date date) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yy");

		String time = sdfDate.format(date);
		String result = "";

		result = time;

		return result;
	}

	public static String formatSchedulerWhereVehicleDate(Date date) {
		return new SimpleDateFormat("d MMM yyyy").format(date).toString();
	}

	public static String formatLongDate(Date date) {
		return new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(date).toString();
	}

	public static Date formatStringDate(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// A parse failure is printed and null is returned, so callers must handle null for
			// malformed input.
			date = format.parse(dateString);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return date;
	}

	public static Date formatStringDateWhereScheduler(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return date;
	}


	public static long utcToUnixtime(String utcTime) {

		try {
			// Result is in milliseconds; on InvalidDateException it returns 0, which cannot be
			// told apart from the epoch itself.
			return DateParser.parse(utcTime).getTime();
		} catch (InvalidDateException e) {
			e.printStackTrace();
			return 0;
		}

	}


	public static String getLocalizedInterval(int seconds) {


		// Example: 90061 s gives 1 day, 1 hour and 1 minute, and the leftover second is dropped;
		// each non-zero part is followed by its short unit and a space, so the text ends with a
		// space, and anything under 60 s yields an empty string.
		int days = seconds / 86400;
		seconds -= days * 86400;

		int hours = seconds / 3600;
		seconds -= hours * 3600;

		int minutes = seconds / 60;


		StringBuilder sb = new StringBuilder(40);

		if (days != 0) {
			sb.append(days)
					.append(context.getString(R.string.dayShort))
					.append(' ');
		}
		if (hours != 0) {
			sb.append(hours)
					.append(context.getString(R.string.hourShort))
					.append(' ');
		}

		if (minutes != 0) {
			sb.append(minutes)
					.append(context.getString(R.string.minuteShort))
					.append(' ');
		}


		return sb.toString();
	}


	public static String formatTimeElapsed(Date date) {

		if (date == null)
			return "";

		long timeString = date.getTime();
		return stringDateFromPast(timeString);
	}

	public static String getDifferenceTimeToCurrentTime(Date date2) {
		if (date2 == null)
			return "";
		// Positive when date2 is in the future; past or current dates fall through every branch
		// and keep the "0" plus seconds-unit default.
		long timeString = date2.getTime() - System.currentTimeMillis();
		String string = "0" + context.getString(R.string.secondShort);

		// Only the largest matching bucket is used, showing the next smaller unit truncated, e.g.
		// 65 days is 2 months and 5 days.
		if (timeString >= DateHelper.MONTH) {
			//Months
			long months = timeString / DateHelper.MONTH;
			timeString = timeString - months * DateHelper.MONTH;

			long days = timeString / DateHelper.DAY;

			String monthStr = context.getString(R.string.monthShort);
			String daysStr = context.getString(R.string.dayShort);

			if (days == 0) {
				string = months + monthStr;
			} else {
				string = months + monthStr + " " + days + daysStr;
			}

		} else if (timeString >= DateHelper.DAY) {
			//days
			long days = timeString / DateHelper.DAY;
			timeString = timeString - days * DateHelper.DAY;
			long hours = timeString / DateHelper.HOUR;

			String daysStr = context.getString(R.string.dayShort);
			String hoursStr = context.getString(R.string.hourShort);

			// round hours down to a multiple of 5
			while (hours % 5 != 0)
				hours--;

			// Example: 2 d 13 h 40 min gives days 2 and hours 13 rounded down to 10; 2 d 4 h
			// rounds to 0 and shows days only.
			if (hours == 0) {
				string = days + daysStr;
			} else {
				string = days + daysStr + " " + hours + hoursStr;
			}
		} else if (timeString >= DateHelper.HOUR) {
			//Hours
			long hours = timeString / DateHelper.HOUR;
			timeString = timeString - hours * DateHelper.HOUR;

			long minutes = timeString / DateHelper.MINUTE;

			String hoursStr = context.getString(R.string.hourShort);
			String minutesStr = context.getString(R.string.minuteShort);

			// round minutes down to a multiple of 5
			while (minutes % 5 != 0)
				minutes--;

			// Example: 3 h 17 min rounds minutes down to 15; 3 h 4 min rounds to 0 and shows hours
			// only.
			if (minutes == 0) {
				string = hours + hoursStr;
			} else {
				string = hours + hoursStr + " " + minutes + minutesStr;
			}
		} else if (timeString >= DateHelper.MINUTE) {
			//minute

			long minutes = timeString / DateHelper.MINUTE;
			timeString = timeString - minutes * DateHelper.MINUTE;

			long seconds = timeString / DateHelper.SECOND;

			String minutesStr = context.getString(R.string.minuteShort);
			String secondsStr = context.getString(R.string.secondShort);

			// round seconds down to a multiple of 10
			while (seconds % 10 != 0)
				seconds--;

			// Example: 2 min 47 s shows 2 min and 40 s.
			if (seconds == 0) {
				string = minutes + minutesStr;
			} else {
				string = minutes + minutesStr + " " + seconds + secondsStr;
			}
		} else if (timeString / SECOND * SECOND > SECOND) {


			// Reached only with at least 2 whole seconds left; the value stays in milliseconds and
			// steps down by 1000 to a multiple of 5000, e.g. 7300 ms becomes 7000 then 5000, shown
			// as 5; 2 to 4 s round to 0 and keep the default text.
			long seconds = timeString / DateHelper.SECOND * DateHelper.SECOND;

			String secondsStr = context.getString(R.string.secondShort);

			while (seconds % (5 * SECOND) != 0)
				seconds -= DateHelper.SECOND;

			if (seconds > 0) {
				string = seconds / SECOND + secondsStr;
			}
		}


		return string;
	}

	public static DateFormat commonDateFormat() {
		// Long date with medium time, styled by the default locale.
		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
	}

	public static boolean compareTimeSecond(long seconds) {

		// True when seconds is at most 300 below UiUtil's current time value, so any later value
		// also passes; e.g. a current value of 1000 gives true for 700 and above.
		if (UiUtil.getCurrentTimeSecond() - 300 <= seconds) {
			return true;
		} else {
			return false;
		}

	}

	public static String getStringDateForBillingService(String strDate) {

		String result = "";

		// Replacing 'T' with a space lets an ISO-style date and time match the pattern below;
		// substring then drops the first character and keeps the next 18, so input shorter than 19
		// characters throws before the try.
		strDate = strDate.replace('T', ' ');
		strDate = strDate.substring(1, 19);


		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		DateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm:ss", Locale.getDefault());
		java.util.Date bd = new java.util.Date();

		try {
			// Any exception is printed and the empty result is returned.
			bd = df.parse(strDate);
			String bdday = sdf.format(bd);
			result = bdday;

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public static Date getEndDatePeriodForHistroryRequestWithoutCurrenDay() {
		Calendar calendar = Calendar.getInstance();
		// Steps back one calendar day, crossing month and year boundaries, then sets 23:59:59
		// local; set leaves the millisecond field at its current value.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23,59,59);
		Date dt = calendar.getTime();
		return dt;
	}


	public static Long getMillisecondsCurrentDayMidnightAfterOneSecond() {
		Calendar calendar = Calendar.getInstance();
		// Today at 00:00:01 local; the millisecond field is likewise left as it was.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0,0,1);
		Date dt = calendar.getTime();
		return dt.getTime();
	}

	public static boolean compareTimesStartEnd(int startH, int startM, int finishH, int finishM)
	{
		// Builds unpadded "H:M" text, e.g. 9 and 5 give "9:5", which HH:mm parsing reads as 09:05.
		String dateStart = startH + ":" + startM;
		String dateStop = finishH + ":" + finishM;

		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date d1 = null;
		Date d2 = null;

		try
		{
			d1 = format.parse(dateStart);
			d2 = format.parse(dateStop);

			// Strict order: equal times, or an end before the start, give false, so a span
			// crossing midnight such as 22:00 to 06:00 returns false.
			if(d1.before(d2))
			{
				return true;
			}
			else
			{
				return false;
			}


		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public static String getTimeCustomStringToArriveToPointFormat01(Long longTimeSeconds)
	{
		 /*
		    - Через  {cо словом минута}
			- Через  {число в часах} часов {число в минутах} минут
		 */

		String result = "";
		Context context  =  NikaApplication.getInstance().getApplicationContext();


		String in = context.getResources().getString(R.string.data_helper_in);
		String space = " ";//because like proper view - "в" + "  " + "2 мин)"
		in = in  + space;

		String minute = context.getResources().getString(R.string.data_helper_in_min);//min
		String hour = context.getResources().getString(R.string.data_helper_in_hour);//h
		String day = context.getResources().getString(R.string.data_helper_in_day);//d

		// Whole minutes; any part minute counts up, so 0 to 59 s gives "1 min" and 61 min 1 s gives
		// "1 h 2 min".
		Long longTime = (longTimeSeconds + 59) / 60;
		int minutes = (int) ( longTime % 60 );
		int hours = (int) ( longTime / 60 );

		result = "";

		// After the rounding only inputs of zero or below land here, and they show 1 minute.
		if(longTime < 1 )
		{
			result = in +  " " + 1 + " " + minute;
		}
		else if(longTime >= 1 && longTime < 60)
		{

			result = in + " " + minutes + " " + minute;
		}
		else if(longTime >= 60)
		{
			// Minutes are always appended, so exactly 3600 s shows 1 h 0 min; 3725 s rounds up to
			// 63 min and shows 1 h 3 min.
			result = in  + " " + hours + " " + hour + " " + minutes + " " + minute;
		}

		return result;
	}



	public static String getTimeCustomStringToArriveToPointFormat02(Long longTimeSeconds)
	{
		// arrival moment as "{date} {at} {time}"
		Long timeEnd = (new Date().getTime()) + longTimeSeconds * 1000;
		Date date =  new Date(timeEnd);

		return DateHelper.formatShortDateCustomText(date);
	}

	public static String getPeriodTimeHistoryMoving (Long time_sec) {
		// в этот метод приходит кол-во секунд - которое нужно отфоматировать -
		//в виде  x сек,  y дней  z минут, u часов. (т.е. секунды
		// сколько осталось после деления на 60 и т.п


		Context context  =  NikaApplication.getInstance().getApplicationContext();
		String sec_rus = context.getResources().getString(R.string.data_helper_in_sec);
		String minute_rus = context.getResources().getString(R.string.data_helper_in_min);
		String hour_rus = context.getResources().getString(R.string.data_helper_in_hour);
		String day_rus = context.getResources().getString(R.string.data_helper_in_day);

		// Example: 90061 s gives 1501 min and 1 s, then 25 h and 1 min, then 1 d and 1 h; only the
		// two largest units print.
		Long minutes = time_sec/60;
		Long sec = time_sec%60;

		Long hours = minutes > 59 ? minutes/60 : 0;
		minutes = minutes > 59 ? minutes%60 : minutes;

		Long days = hours > 23 ? hours/24 : 0;
		hours = days > 0 ? hours%24 : hours;

		// Numbers and units are concatenated with no spaces, except the seconds-only case, which
		// puts a space before the unit.
		return days>0 ? days+day_rus+hours+hour_rus : hours > 0 ? hours+hour_rus+minutes+minute_rus : minutes > 0 ? minutes+minute_rus+sec+sec_rus : (sec+" "+sec_rus);
	}

	public static String stringDateFromPast(Long time1) {

		// Returns null once the point is an hour or more old; otherwise its minutes-ago or
		// just-now text is returned as is.
		String str = stringTimeFromPastHrs(new Date(time1));

		//if minute's exist returns
		if (str != null) {
			return str;
		}

		//nothing... so we have >= 1hr - go differentiate
		Date timeNow = new Date();
		long timestampTimeNow = timeNow.getTime();

		Calendar zeroTimeOfCurrentDay = Calendar.getInstance();
		zeroTimeOfCurrentDay.setTimeInMillis(time1);
		int secondCurrent = zeroTimeOfCurrentDay.get(Calendar.SECOND);
		int minuteCurrent = zeroTimeOfCurrentDay.get(Calendar.MINUTE);
		int hourCurrent = zeroTimeOfCurrentDay.get(Calendar.HOUR_OF_DAY);
		int dayCurrent = zeroTimeOfCurrentDay.get(Calendar.DAY_OF_YEAR);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeNow.getTime());
		int secondsFirstRover = calendar.get(Calendar.SECOND);
		int minutesFirstRover = calendar.get(Calendar.MINUTE);
		int hoursFirstRover = calendar.get(Calendar.HOUR_OF_DAY);
		int daysFirstRover = zeroTimeOfCurrentDay.get(Calendar.DAY_OF_YEAR);
		// Seconds elapsed since local midnight today.
		int firstRoverInSeconds = secondsFirstRover + minutesFirstRover*60 + hoursFirstRover*60*60;

		// seconds between the point and the start of today
		long substructionTimesNowAndTrack = (timestampTimeNow - time1)/1000 - firstRoverInSeconds;

		String resultTime = "";


		// Zero or below means the point is at or after today's local midnight.
		if(substructionTimesNowAndTrack <=0)
		{

			//"Сегодня"

			Date dt5 = zeroTimeOfCurrentDay.getTime ();
			SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
			String date = sdfDate.format(dt5);

			resultTime = NikaApplication.getInstance().getResources().getString(R.string.history_time_point_today) + ", " + date;

		}
		else
		{

			// Example: now 10:00 and the point yesterday at 22:00: age 43200 s minus 36000 gives
			// 7200, so daysDiff is 1 (yesterday); a point exactly 7 days before today's midnight
			// gives 8 and the full date.
			long daysDiff = (substructionTimesNowAndTrack/(60*60*24)) + 1;

			if(daysDiff == 1)
			{
				//вчера
				Date dt5 = zeroTimeOfCurrentDay.getTime ();
				SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
				String date = sdfDate.format(dt5);
				resultTime = NikaApplication.getInstance().getResources().getString(R.string.history_time_point_yesterday) + ", " + date;

			}
			else if(daysDiff <= 7)//if < 1 Week..
			{
				// short weekday name, then HH:mm

				String day = zeroTimeOfCurrentDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
				Date dt5 = zeroTimeOfCurrentDay.getTime ();
				SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
				String date = sdfDate.format(dt5);
				resultTime = day + ", " + date;

			}
			else if(daysDiff > 7)
			{
				// full date and time
				Date dt5 = zeroTimeOfCurrentDay.getTime ();
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy.MM.dd HH:mm");
				try
				{
					resultTime = sdfDate.format(dt5);
				} catch (Exception e)
				{
					e.printStackTrace();
				}


			}

		}

		// Upper-cases only the first character, so a lowercase weekday or today/yesterday text
		// starts with a capital.
		resultTime = resultTime.substring(0, 1).toUpperCase() + resultTime.substring(1);

		return resultTime;
	}

	public static String stringTimeFromPastHrs(Date pastTime)
	{
		if (pastTime == null)
			return "";


		Date dateCurrent = new Date();
		// Negative for future points, which fall into the just-now branch.
		long timeString = dateCurrent.getTime() - pastTime.getTime();
		String justNow = context.getString(R.string.justNow);
		String minuteAgo = context.getString(R.string.ago);
		String secondAgo = context.getString(R.string.justNow);

		// Null here is the signal stringDateFromPast uses to switch to calendar-based text.
		if (timeString >= HOUR) {
			return null;
		} else if (timeString >= MINUTE) {
			// Whole minutes, truncated, e.g. 150000 ms gives 2.
			long minute = timeString / 60 / 1000;
			return minute + " " + context.getString(R.string.minuteShort) + " " + minuteAgo;
		} else {
			return secondAgo.substring(0, 1).toUpperCase() + secondAgo.substring(1);
		}
	}

	public static boolean compareTimeSecond(long seconds1, long seconds2) {

		// Same 300 window as the one-argument overload, with seconds2 as the reference value.
		if (seconds2 - 300 <= seconds1) {
			return true;
		} else {
			return false;
		}

	}


}
