/*
 * Holds a local date as year, month and day fields. Every change goes through a lenient
 * GregorianCalendar, so day or month overflow rolls forward. The date converts to and from the
 * packed long, epoch milliseconds, ISO text and locale formats. addDays, setDay and setMonth
 * change the object in place. Ordering compares packed values, and day differences are counted on
 * UTC calendars.
 */
package net.cachapa.libra.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar date with day precision, in the device's time zone. Months are 1-based. Its packed
 * form is the long yyyymmdd, e.g. 20140305 for March 5, 2014.
 */
public class LDate {
	private int year, month, day;

	/**
	 * Today.
	 */
	public LDate() {
		// Uses the milliseconds constructor; the boolean only selects that overload.
		this(System.currentTimeMillis(), true);
	}

	public LDate(int year, int month, int day) {
		set(year, month, day);
	}

	/**
	 * From the packed form yyyymmdd; the int only tells this constructor from the one taking
	 * milliseconds.
	 */
	public LDate(long packed, int unused) {
		this(packed);
	}

	/**
	 * From the packed form yyyymmdd.
	 */
	public LDate(long packed) {
		// Example: 20140305 / 10000 = 2014, / 100 % 100 = 3 and % 100 = 5. Goes through set, so
		// out-of-range digits are normalized.
		this((int) (packed / 10000), (int) (packed / 100 % 100), (int) (packed % 100));
	}

	/**
	 * The day, in local time, of an instant given in epoch milliseconds.
	 */
	public LDate(long millis, boolean unused) {
		// The default time zone decides the day, so the same instant can give different dates in
		// different zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		fromCalendar(calendar);
	}

	public LDate(LDate date) {
		this(date.year, date.month, date.day);
	}

	private void set(int year, int month, int day) {
		// Goes through the calendar so that an overflowing day or month rolls into the next one
		Calendar calendar = new GregorianCalendar(year, month - 1, day);
		fromCalendar(calendar);
	}

	private void fromCalendar(Calendar calendar) {
		year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, hence + 1 here and - 1 wherever a calendar is built.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private Calendar toCalendar() {
		return new GregorianCalendar(year, month - 1, day);
	}

	public long toLong() {
		// Once normalized, month and day stay below 100, so a later date always packs to a larger
		// number.
		return year * 10000L + month * 100L + day;
	}

	public String toIsoDateString() {
		// Locale.US keeps ASCII digits whatever the device locale is.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	@Override
	public String toString() {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(toCalendar().getTime());
	}

	public String toLongString() {
		return DateFormat.getDateInstance(DateFormat.LONG).format(toCalendar().getTime());
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/**
	 * Local midnight at the start of this day.
	 */
	public long getTimeInMillis() {
		return toCalendar().getTimeInMillis();
	}

	public void addDays(int days) {
		set(year, month, day + days);
	}

	public void setDay(int day) {
		set(year, month, day);
	}

	public void setMonth(int month) {
		set(year, month, day);
	}

	public int getDaysInMonth() {
		return toCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * As Calendar.DAY_OF_WEEK: Calendar.SUNDAY is 1.
	 */
	public int getDayOfWeek() {
		return toCalendar().get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * The locale's first day of the week, as Calendar.DAY_OF_WEEK.
	 */
	public int getFirstDayOfWeek() {
		return Calendar.getInstance().getFirstDayOfWeek();
	}

	public boolean isBefore(LDate date) {
		// Packed values sort in date order, so comparing them compares dates.
		return toLong() < date.toLong();
	}

	/**
	 * Days from this date to the given one: positive when the given date is later.
	 */
	public int differenceInDays(LDate date) {
		// Counted in UTC, so that a daylight saving change does not shorten a day
		Calendar from = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear zeroes the time fields, so both instants are exact UTC midnights and their gap is
		// a whole number of days.
		from.clear();
		from.set(year, month - 1, day);
		Calendar to = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		to.clear();
		to.set(date.year, date.month - 1, date.day);
		// Example: March 1 to March 31 gives 30; an earlier target date gives a negative count.
		return (int) ((to.getTimeInMillis() - from.getTimeInMillis()) / (24L * 60 * 60 * 1000));
	}
}
