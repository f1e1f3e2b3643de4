/*
 * Wraps a GregorianCalendar to read and set one moment as year, 1-based month, day and clock time,
 * and formats it or raw millisecond values as strings. Localized month and short weekday names are
 * built once into static tables by the first instance constructed, and every later instance reads
 * them from those tables. The static leap-year helpers back the instance getDaysInMonth and
 * getDaysInYear, which pass in this instance's year and 1-based month.
 */
package net.cachapa.libra.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateHelper {
	private GregorianCalendar calendar;
	/**
	 * Shared by all instances and indexed 0 to 6 by DAY_OF_WEEK minus 1, so Sunday, which Calendar
	 * numbers 1, lands in slot 0.
	 */
	private static String[] shortWeekdayNames;
	private static String[] monthNames;

	// Public constructors
	public DateHelper() {
		calendar = new GregorianCalendar();
		// monthNames doubles as the flag that both name tables are filled; initNames moves the
		// calendar forward 12 months and then 7 days, so it is reset to the current time
		// afterwards.
		if (monthNames == null) {
			initNames();
			calendar.setTimeInMillis(System.currentTimeMillis());
		}
	}

	public DateHelper(long millis) {
		this();
		calendar.setTimeInMillis(millis);
	}

	// Initializers
	private void initNames() {
		monthNames = new String[12];
		shortWeekdayNames = new String[7];

		SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance();
		format.applyPattern("LLLL");

		for (int i = 0; i < 12; i++) {
			// Calendar.MONTH is 0-based, so starting from any month and stepping one month at a
			// time fills each of the 12 slots exactly once; LLLL gives the stand-alone full month
			// name.
			monthNames[calendar.get(Calendar.MONTH)] = format.format(calendar.getTime());
			calendar.add(Calendar.MONTH, 1);
		}
		format.applyPattern("EEE");

		for (int i = 0; i < 7; i++) {
			shortWeekdayNames[calendar.get(Calendar.DAY_OF_WEEK)-1] = format.format(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
		}
	}

	// Static functions
	// month is 1-based (1 = January)
	public static int getDaysInMonth(int year, int month) {
		switch (month) {
			case 2:
				// A leap year is divisible by 400, or by 4 but not by 100: 2000 gives 29, 1900
				// gives 28 and 2024 gives 29.
				return (year % 400 != 0 && (year % 4 != 0 || year % 100 == 0)) ? 28 : 29;
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			default:
				return 31;
		}
	}

	public static int getDaysInYear(int year) {
		return (year % 400 != 0 && (year % 4 != 0 || year % 100 == 0)) ? 365 : 366;
	}

	public static String toLongString(long millis) {
		return DateFormat.getDateInstance(DateFormat.LONG).format(millis);
	}

	public static String toMediumString(long millis) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(millis);
	}

	@SuppressLint("DefaultLocale")
	public static String toString(long millis) {
		return android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", millis).toString();
	}

	// Getters
	public String getClockString() {
		return DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public String getDayStr() {
		return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
	}

	public int getDaysInMonth() {
		return getDaysInMonth(getYear(), getMonth());
	}

	public int getDaysInYear() {
		return getDaysInYear(getYear());
	}

	public String getFormattedTime(Context context) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
		return dateFormat.format(calendar.getTime());
	}

	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getMonth() {
		// Calendar.MONTH counts from 0, so March (2) is returned as 3, which is what the static
		// getDaysInMonth expects.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public String getMonthName() {
		int month = calendar.get(Calendar.MONTH);
		return monthNames[month];
	}

	public String getShortWeekdayName() {
		int day = calendar.get(Calendar.DAY_OF_WEEK)-1;
		return shortWeekdayNames[day];
	}

	public long getTime() {
		return calendar.getTimeInMillis();
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	// Setters
	public void setClock(int hour, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public void setDate(int year, int month, int day) {
		// Converts the 1-based month back to Calendar's 0-based field; hour, minute and seconds
		// keep their current values.
		calendar.set(year, month-1, day);
	}

	public DateHelper setTime(long millis) {
		calendar.setTimeInMillis(millis);
		return this;
	}

	public String toLongString() {
		return toLongString(calendar.getTimeInMillis());
	}

	@Override
	public String toString() {
		return toString(calendar.getTimeInMillis());
	}

}
