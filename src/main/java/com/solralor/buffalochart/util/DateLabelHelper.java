package com.solralor.buffalochart.util;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds one date value and simplifies the string and date calculations
 * made on it.
 */
public class DateLabelHelper {
	private GregorianCalendar calendar = null;
	private long timeMillis;
	private int year;
	private int month;
	private int dayOfMonth;
	private int weekOfYear;
	/** Zero based day of the week starting at the locale's first week day */
	private int weekDay;
	private String[] monthNames;
	private String[] shortMonthNames;

	@SuppressLint("SimpleDateFormat")
	public DateLabelHelper() {
		// Starts on 1 January so that adding a month never clamps a day, and each month is visited
		// once.
		calendar = new GregorianCalendar(2000, Calendar.JANUARY, 1);
		monthNames = new String[12];
		shortMonthNames = new String[12];
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		for (int month = 1; month <= 12; month++) {
			// LLLL is the full standalone month name and LLL the abbreviated one, in the default
			// locale.
			dateFormat.applyPattern("LLLL");
			monthNames[month - 1] = dateFormat.format(calendar.getTime());
			dateFormat.applyPattern("LLL");
			shortMonthNames[month - 1] = dateFormat.format(calendar.getTime());
			calendar.add(Calendar.MONTH, 1);
		}
	}

	/**
	 * Moves to the first of the next month, wrapping December to January of the next year.
	 */
	private void advanceMonth() {
		dayOfMonth = 1;
		month++;
		if (month == 13) {
			month = 1;
			year++;
		}
	}

	/**
	 * Calculates the number of days in a month taking into account the effect of leap years.
	 */
	public static int getDaysInMonth(int month, int year) {
		// month is 1 based; any value other than 2, 4, 6, 9 or 11 yields 31.
		switch (month) {
		case 2: // February
			// Gregorian leap rule: 2000 and 2024 are leap years, 1900 is not.
			return ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) ? 29 : 28;

		case 4: // April
		case 6: // June
		case 9: // September
		case 11: // November
			return 30;

		default:
			return 31;
		}
	}
	
	/**
	 * Calculates the number of days in a year taking into account the effect of leap years.
	 */
	public static int getDaysInYear(int year) {
		return ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) ? 366 : 365;
	}

	public void addDays(int days) {
		// Steps in fixed 24 hour days. Only non-negative days keep the fields in step.
		timeMillis += days * DateUtils.DAY_IN_MILLIS;
		
		// weekDay 5 plus 3 days gives weekOfYear + 1 and weekDay 1. weekOfYear is not wrapped at
		// the end of a year.
		weekOfYear +=  (weekDay + days) / 7;
		weekDay = (weekDay + days)  % 7;
		
		while (days > 0) {
			// Days left in the month including today; 30 January plus 5 days leaves 2, moves to 1
			// February with 3 to go, and ends on 4 February.
			int daysRemaining = getDaysInMonth() - dayOfMonth + 1;
			if (days < daysRemaining) {
				dayOfMonth += days;
				break;
			} else {
				days -= daysRemaining;
				advanceMonth();
			}
		}
	}

	/** Returns the day of the month of this date */
	public int getDay() {
		return dayOfMonth;
	}

	public int getDaysInMonth() {
		return getDaysInMonth(month, year);
	}

	public int getDaysInYear() {
		return getDaysInYear(year);
	}

	/**
	 * Returns the time halfway between the time held by this object and the next day.
	 */
	public long getMiddleDayTime() {
		long nextDayTime = timeMillis + DateUtils.DAY_IN_MILLIS;
		return timeMillis + (nextDayTime - timeMillis) / 2;
	}

	/**
	 * Returns the time halfway between the start of this month and the next month.
	 */
	public long getMiddleMonthTime() {
		// A 30 day month gives its start plus 15 days.
		long startOfMonth = timeMillis - (dayOfMonth - 1)
				* DateUtils.DAY_IN_MILLIS;
		long nextMonth = timeMillis
				+ (getDaysInMonth() - dayOfMonth + 1) * DateUtils.DAY_IN_MILLIS;
		return startOfMonth + (nextMonth - startOfMonth) / 2;
	}

	/**
	 * Returns the time halfway between the start of this year and the next year.
	 */
	public long getMiddleYearTime() {
		int yearDay = getYearDay();
		long startOfYear = timeMillis - (yearDay - 1)
				* DateUtils.DAY_IN_MILLIS;
		long nextYear = timeMillis
				+ (getDaysInYear() - yearDay + 1) * DateUtils.DAY_IN_MILLIS;
		return startOfYear + (nextYear - startOfYear) / 2;
	}

	/** Returns month (1 - 12) */
	public int getMonth() {
		return month;
	}

	/** Returns the name of the month */
	public String getMonthName() {
		return monthNames[month - 1];
	}

	/** Returns the time of next month */
	public long getNextMonthTime() {
		return getStartOfMonthTime() + getDaysInMonth()
				* DateUtils.DAY_IN_MILLIS;
	}

	/** Returns the time of next year */
	public long getNextYearTime() {
		return getStartOfYearTime() + getDaysInYear()
				* DateUtils.DAY_IN_MILLIS;
	}

	/** Returns the abbreviated name of the month */
	public String getShortMonthName() {
		return shortMonthNames[month - 1];
	}

	/** Returns the time in ms since the Unix epoch of the start of the month of this day */ 
	public long getStartOfMonthTime() {
		return timeMillis - (dayOfMonth - 1) * DateUtils.DAY_IN_MILLIS;
	}
	

	/** Returns the time in ms since the Unix epoch of the start of the week of this day */ 
	public long getStartOfWeekTime() {
		return timeMillis - weekDay * DateUtils.DAY_IN_MILLIS;
	}

	/** Returns the time in ms since the Unix epoch of the start of the year of this day */ 
	public long getStartOfYearTime() {
		return timeMillis - (getYearDay() - 1) * DateUtils.DAY_IN_MILLIS;
	}

	/** Returns time in ms since the Unix epoch */ 
	public long getTime() {
		return timeMillis;
	}

	/** Returns the week of the year */
	public int getWeek() {
		return weekOfYear;
	}

	/** Returns the zero based day of the week, counted from the locale's first day of the week */ 
	public int getWeekDay() {
		return weekDay;
	}

	/** Returns the year */
	public int getYear() {
		return year;
	}

	/** Returns the day number of this year, starting at 1 */
	public int getYearDay() {
		int day = dayOfMonth;
		// Adds the lengths of the preceding months; 1 March in a leap year is 31 + 29 + 1 = 61.
		for (int checkMonth = 1; checkMonth < month; checkMonth++) {
			day += getDaysInMonth(checkMonth, year);
		}
		return day;
	}

	/**
	 * Must be called before the getters; until then month is 0.
	 */
	public void setTime(long currentTimeMillis) {
		calendar.setTimeInMillis(currentTimeMillis);
		// Truncates to local midnight so that day arithmetic lands on day starts.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		timeMillis = calendar.getTimeInMillis();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
		// Shifts DAY_OF_WEEK (Sunday is 1) so the locale's first day is 0; with Monday first,
		// Sunday gives (1 + 7 - 2) % 7 = 6.
		weekDay = (calendar.get(Calendar.DAY_OF_WEEK) + 7 - calendar.getFirstDayOfWeek()) % 7;
	}
	
	@Override
	@SuppressLint("DefaultLocale")
	public String toString() {
		// %2d pads with spaces, which become zeros: 2024- 3- 5 turns into 2024-03-05.
		return String.format("%d-%2d-%2d", year, month, dayOfMonth).replaceAll(" ", "0");
	}
}
