/*
 * Combines several TrackerInterval schedules into one sorted list of merged minute ranges in a
 * week starting Monday 00:00, and answers whether tracking is on at a given moment and when it
 * next starts or stops. The Date methods turn a Date into its minute since the week start with
 * getStartWeekTime and getDifferenceInMinutes, call the minute-based methods, then add the answer
 * back to the week start. The merged list is cached on first use, so items added through getItems
 * afterwards are not reflected in it.
 */
package ru.pelrano.NikaMonitoring.models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelrano.NikaMonitoring.models.TrackerInterval.Interval;

public class TrackerIntervalList {
	private ArrayList<TrackerInterval> items;
	private transient ArrayList<Interval> mIntervals;
		
	public ArrayList<TrackerInterval> getItems() {
		if (items == null) 
			items = new ArrayList<TrackerInterval>();
		return items;
	}
	
	private List<Interval> getIntervals() {
		if (mIntervals != null) {
			return mIntervals;
		}
		mIntervals = new ArrayList<Interval>();
		for (TrackerInterval trackerInterval: getItems()) {
			mIntervals.addAll(trackerInterval.getIntervals());
		}
		// After sorting by start, each range that begins inside the previous one or exactly at its
		// end is folded into it, so [0,60), [60,120) and [100,200) become [0,200).
		Collections.sort(mIntervals);
		int i = 1;
		while (i < mIntervals.size()) {
			Interval cur=  mIntervals.get(i);
			Interval prev = mIntervals.get(i - 1);
			if (prev.isIn(cur.start) || prev.finish == cur.start) {
				prev.finish = max(cur.finish, prev.finish);
				mIntervals.remove(i);
			} else {
				++i;
			}
		}
		// A single merged range at least a week long is removed, leaving the list empty, so the
		// next-start methods return null.
		if (mIntervals.size() == 1) {
			Interval interval = mIntervals.get(0);
			if (interval.finish - interval.start >= TrackerInterval.MINUTES_IN_WEEK) {
				mIntervals.remove(0);
			}
		}
		return mIntervals;
	}

	private int max(int a, int b) {
		if (a <= b)
			return b;
		else
			return a;
	}
	
	/**
	 * Returns false when there are no schedules; otherwise it checks each schedule's own ranges
	 * rather than the merged list.
	 */
	public boolean isIn(int minute) {
		if (getItems().size() == 0)
			return false;
		for (TrackerInterval interval: getItems()) {
			if (interval.isIn(minute)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the start of the first range after currentMinute. The loop leaves i at the last
	 * range starting at or before currentMinute, or at -1 if there is none.
	 */
	public Integer getNextStartMinute(int currentMinute) {
		if (getIntervals().size() == 0) {
			return null;
		}
		int i = getIntervals().size() - 1;
		for (; i >= 0; --i) {
			if (getIntervals().get(i).start <= currentMinute) {
				break;
			}
		}
		// With i at -1, every start is after currentMinute, so the earliest start comes next.
		if (i == -1) {
			if (getIntervals().get(0).start > currentMinute) {
				return getIntervals().get(0).start;
			} else {
				return getNextStartMinute(currentMinute - TrackerInterval.MINUTES_IN_WEEK) + TrackerInterval.MINUTES_IN_WEEK;
			}
		} else {
			// currentMinute is past the last range's start, so the answer wraps to the first
			// non-negative start in the next week. For example, starts 480 and 9000 with
			// currentMinute 9500 give 480 + 10080 = 10560. Negative starts are skipped because
			// they are the shifted copies of Sunday ranges.
			if (i == getIntervals().size() - 1) {
				for (int j = 0; j < getIntervals().size(); ++j) {
					if (getIntervals().get(j).start >= 0) {
						return getIntervals().get(j).start + TrackerInterval.MINUTES_IN_WEEK;
					}
				}
				throw new IllegalStateException("Never happen");
			} else {
				return getIntervals().get(i + 1).start;
			}
		}
	}

	/**
	 * Returns the end of the merged range that contains currentMinute; it throws when the minute
	 * lies outside every range, so callers must check isIn first.
	 */
	public Integer getNextFinishMinute(int currentMinute) {
		if (getIntervals().size() == 0) {
			return null;
		}
		for (Interval interval: getIntervals()) {
			if (interval.isIn(currentMinute)) {
				return interval.finish;
			}
		}
		throw new IllegalStateException("This time is not in tracking interval");
	}
	
	public Date getNextStartDate(Date date) {
		Calendar curCal = Calendar.getInstance();
		curCal.setTime(date);
		Calendar startWeekCal = getStartWeekTime(curCal);
		// Minutes since Monday 00:00 of the same week in the calendar's time zone; for example,
		// Wednesday 10:00 gives 2*1440+600 = 3480.
		int weekMinute = (int) getDifferenceInMinutes(curCal, startWeekCal);
		Integer nextMinute = getNextStartMinute(weekMinute);
		if (nextMinute == null) {
			return null;
		} else if (nextMinute > weekMinute) {
			startWeekCal.add(Calendar.MINUTE, nextMinute);
			return startWeekCal.getTime();
		} else {
			throw new IllegalStateException("Next start time less then current time");
		}
	}
	
	public Date getNextFinishDate(Date date) {
		Calendar curCal = Calendar.getInstance();
		curCal.setTime(date);
		Calendar startWeekCal = getStartWeekTime(curCal);
		int weekMinute = (int) getDifferenceInMinutes(curCal, startWeekCal);
		Integer nextMinute = getNextFinishMinute(weekMinute);
		if (nextMinute == null) {
			return null;
		} else if (nextMinute > weekMinute) {
			startWeekCal.add(Calendar.MINUTE, nextMinute);
			return startWeekCal.getTime();
		} else {
			throw new IllegalStateException("Next finish time less then current time");
		}
	}
	
	public boolean isIn(Date date) {
		Calendar curCal = Calendar.getInstance();
		curCal.setTime(date);
		Calendar startWeekCal = getStartWeekTime(curCal);
		int weekMinute = (int) getDifferenceInMinutes(curCal, startWeekCal);
		return isIn(weekMinute);
	}
	
	/**
	 * Integer division truncates toward zero, so partial minutes are dropped.
	 */
	public static long getDifferenceInMinutes(Calendar calendar1, Calendar calendar2) {
		return (calendar1.getTimeInMillis() - calendar2.getTimeInMillis()) / (60 * 1000);
	}
	
	/**
	 * Works on a clone so the caller's calendar is unchanged, zeroes the time of day, and sets the
	 * weekday to the week's first day, Monday.
	 */
	public static Calendar getStartWeekTime(Calendar calendar) {
		Calendar startWeekTime = (Calendar) calendar.clone();
		startWeekTime.setFirstDayOfWeek(Calendar.MONDAY);
		startWeekTime.set(Calendar.MILLISECOND, 0);
		startWeekTime.set(Calendar.SECOND, 0);
		startWeekTime.set(Calendar.MINUTE, 0);
		startWeekTime.set(Calendar.HOUR_OF_DAY, 0);
		startWeekTime.set(Calendar.DAY_OF_WEEK, startWeekTime.getFirstDayOfWeek());
		return startWeekTime;
	}
}
