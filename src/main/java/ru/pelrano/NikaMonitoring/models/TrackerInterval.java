/*
 * Describes a daily time window repeated on chosen weekdays, where day 0 is Monday, and turns it
 * into minute ranges within a week that starts at Monday 00:00. getIntervals builds these ranges
 * on its first call and caches them; isIn tests a minute of the week against them. The cache is
 * not rebuilt if the public fields change later. A window whose finish is not after its start runs
 * past midnight into the next day.
 */
package ru.pelrano.NikaMonitoring.models;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class TrackerInterval {
	public static final int MUNUTES_IN_DAY = 1440;
	public static final int MINUTES_IN_WEEK = 7 * MUNUTES_IN_DAY;
	
	public String uuid;
	public Integer startHour;
	public Integer startMinute;
	public Integer finishHour;
	public Integer finishMinute;
	public TreeSet<Integer> weekDays;
	/**
	 * Cached result of getIntervals; it is transient, so it is not serialized with the other
	 * fields.
	 */
	private transient TreeSet<Interval> mIntervals;

	public class Interval implements Comparable<Interval> {
		public int start;
		public int finish;
		
		Interval(int start, int finish) {
			this.start = start;
			this.finish = finish;
		}

		@Override
		public int compareTo(Interval another) {
			return start - another.start;
		}
		
		/**
		 * Half-open range: start is included and finish is not.
		 */
		public boolean isIn(int value) {
			return start <= value && value < finish;
		}
	}
	
	public TrackerInterval() {
	}
	
	public TrackerInterval(Integer startHour, Integer startMinute,
			Integer finishHour, Integer finishMinute, TreeSet<Integer> weekDays) {
		// All parts are required here; the no-argument constructor leaves them null, and
		// getDuration or getIntervals would then throw when unboxing.
		if (startHour == null || startMinute == null || finishHour == null || finishMinute == null || weekDays == null) {
			throw new IllegalArgumentException("Value is null");
		}
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.finishHour = finishHour;
		this.finishMinute = finishMinute;
		this.weekDays = weekDays;
	}

	public TreeSet<Integer> getWeekDays() {
		if (weekDays == null) {
			weekDays = new TreeSet<Integer>();
		}
		return weekDays;
	}

	public int getDuration() {
		int result = finishHour * 60 + finishMinute;
		result -= startHour * 60 + startMinute;
		// A finish that is not after the start means the window crosses midnight. For 22:00 to
		// 02:00 this gives 120 - 1320 = -1200, plus 1440 = 240 minutes. Equal times count as a
		// full day. The result is returned in seconds, here 14400.
		if (result <= 0) {
			result += 24 * 60; // add one day durration
		}
		return result * 60;
	}
	
	public String getStartTime() {  
		DateFormat df = DateFormat.getTimeInstance( DateFormat.SHORT );
		df.setTimeZone( TimeZone.getTimeZone("UTC") );
		// Formats the time of day as an offset from the epoch in UTC, so 9:30 becomes 34,200,000
		// ms and prints as the locale's short form of 09:30.
		Date date = new Date(((long)startHour * 60 + startMinute) * 60 * 1000);
		return df.format(date);
	}
	
	public String getFinishTime() {
		
		DateFormat df = DateFormat.getTimeInstance( DateFormat.SHORT );
		df.setTimeZone( TimeZone.getTimeZone("UTC") );
		Date date = new Date(((long)finishHour * 60 + finishMinute) * 60 * 1000);
		return df.format(date);
	}
	
	public String getLocalizedWeekDays() {
		StringBuilder result = new StringBuilder();
		for (int day: getWeekDays()) {
		   final Calendar cal = Calendar.getInstance();
		   // Adding 2 maps weekday 0 to Calendar.MONDAY (2) and weekday 1 to TUESDAY.
		   cal.set(Calendar.DAY_OF_WEEK, day + 2);
		   if (result.length() > 0)
			   result.append(", ");
		   result.append(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
		}
		return result.toString();
	}
	
	public Set<Interval> getIntervals() {
		if (mIntervals != null) {
			return mIntervals;
		}
		mIntervals = new TreeSet<Interval>();
		for (int dayNumber: getWeekDays()) {
			// Minute of the week: day 2 starting at 08:15 gives (2*24+8)*60+15 = 3375.
			int start = (dayNumber * 24 + startHour) * 60 + startMinute; 
			int finish = (dayNumber * 24 + finishHour) * 60 + finishMinute; 
			if (finish <= start) {
				finish += MUNUTES_IN_DAY;
				// A Sunday window that crosses midnight ends past the last minute of the week, so
				// its Monday part is also added, shifted one week back with a negative start.
				// Sunday 23:00 to 01:00 adds [-60, 60) as well as [10020, 10140).
				if (dayNumber == 6) { // SUNDAY
					// add monday from 0 to finish
					mIntervals.add(new Interval(start - MINUTES_IN_WEEK, finish - MINUTES_IN_WEEK));
				}
			}
			mIntervals.add(new Interval(start, finish));
		}
		return mIntervals;
	}
	
	public boolean isIn(Integer minute) {
		for (Interval interval: getIntervals()) {
			if (interval.isIn(minute)) {
				return true;
			}
		}
		return false;
	}
}
