/*
 * Checks LDate: its packed yyyymmdd number and ISO string, day arithmetic across month and year
 * ends, leap-year month length, differences and ordering between dates, and how a time in millis
 * maps to the local day.
 */
package net.cachapa.libra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class LDateTest {
	@Test
	public void packedFormRoundTrips() {
		LDate date = new LDate(2014, 3, 5);
		// Packed as year × 10000 + month × 100 + day: 2014 × 10000 + 3 × 100 + 5 = 20140305.
		assertEquals(20140305L, date.toLong());
		assertEquals("2014-03-05", new LDate(20140305L, 0).toIsoDateString());
		assertEquals(date.toLong(), new LDate(date.toLong()).toLong());
	}

	@Test
	public void dayArithmeticRollsOverMonthsAndYears() {
		LDate date = new LDate(2015, 12, 31);
		date.addDays(1);
		// Adding a day to December 31 rolls both the month and the year forward.
		assertEquals(20160101L, date.toLong());
		date.addDays(-2);
		assertEquals(20151230L, date.toLong());

		LDate leap = new LDate(2016, 2, 10);
		// 2016 is a leap year, so February 10 lies in a 29-day month.
		assertEquals(29, leap.getDaysInMonth());
		leap.setDay(leap.getDaysInMonth());
		assertEquals(20160229L, leap.toLong());
	}

	@Test
	public void differenceInDaysAndOrder() {
		LDate start = new LDate(2016, 3, 1);
		LDate goal = new LDate(2016, 3, 29);
		// The difference is signed: positive when the argument is later.
		assertEquals(28, start.differenceInDays(goal));
		assertEquals(-28, goal.differenceInDays(start));
		assertTrue(start.isBefore(goal));
		assertFalse(goal.isBefore(start));
		// isBefore is strict, so a copy of the same day is not before it.
		assertFalse(start.isBefore(new LDate(start)));
	}

	@Test
	public void millisMapToTheLocalDay() {
		long noon = new GregorianCalendar(2014, Calendar.MARCH, 5, 12, 0).getTimeInMillis();
		LDate date = new LDate(noon, true);
		assertEquals(20140305L, date.toLong());
		// A time at noon gives the same day at local midnight.
		assertEquals(new GregorianCalendar(2014, Calendar.MARCH, 5).getTimeInMillis(), date.getTimeInMillis());
		assertEquals(Calendar.WEDNESDAY, date.getDayOfWeek());
	}
}
