/*
 * Robolectric tests of CalendarContentProviderManager: setUp adds nine two-hour events through its
 * singleton, and the tests check which of them the day, week and n-month queries return and which
 * calendar holds a new event.
 */
package com.valtalia.mobile.drjob.providers;

import android.database.Cursor;
import android.provider.CalendarContract.Calendars;

import com.valtalia.mobile.drjob.Host;
import com.valtalia.mobile.drjob.providers.model.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalendarContentProviderManagerTest {

	private CalendarContentProviderManager _calendar;

	@Before
	public void setUp() throws Exception {
		Host.registerStandIns();
		_calendar = CalendarContentProviderManager.getInstance();
		// Two-hour events, titled by their day, around Wednesday 12 March 2025.
		for (int[] day : new int[][] { { 1, 27 }, { 2, 2 }, { 2, 5 }, { 2, 11 }, { 2, 12 }, { 2, 13 }, { 2, 19 },
				{ 3, 28 }, { 4, 3 } }) {
			Event ev = new Event();
			// day[0] is the zero-based Calendar month and the + 1 runs before the concatenation,
			// so {2, 12} is 12 March, titled 3/12.
			ev.setTitle(day[0] + 1 + "/" + day[1]);
			ev.setDtstart(date(day[0], day[1], 10).getTime());
			ev.setDtend(ev.getDtstart() + 2 * 3600 * 1000);
			_calendar.addEvent(ev);
		}
	}

	private static Date date(int month, int day, int hour) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so equal arguments always give equal local-time
		// instants.
		cal.clear();
		cal.set(2025, month, day, hour, 0);
		return cal.getTime();
	}

	private static Set<String> titles(Collection<Event> events) {
		Set<String> titles = new TreeSet<String>();
		for (Event ev : events) {
			titles.add(ev.getTitle());
		}
		return titles;
	}

	@Test
	public void dayWeekAndMonthWindowsHoldTheEventsInsideThemOnly() {
		Date wednesday = date(2, 12, 15);
		// From 3 p.m. on 12 March, the day holds only 3/12, and the week holds 3/11 to 3/13
		// whichever day it starts on, but never 3/5 or 3/19.
		assertEquals(Set.of("3/12"), titles(_calendar.getEventInstancesInDay(wednesday)));
		assertEquals(Set.of("3/11", "3/12", "3/13"), titles(_calendar.getEventInstancesInWeek(wednesday)));
		// With n = 2 the window takes every March and April event but neither 27 February nor 3
		// May.
		assertEquals(Set.of("3/2", "3/5", "3/11", "3/12", "3/13", "3/19", "4/28"),
				titles(_calendar.getEventInstancesInNMonth(wednesday, 2)));
	}

	@Test
	public void withNoCalendarTheDefaultOneIsCreatedAndHoldsTheEvents() {
		// No test code inserts a calendar, so the single drjob row must come from the manager
		// during setUp.
		Cursor cur = RuntimeEnvironment.getApplication().getContentResolver().query(Calendars.CONTENT_URI,
				new String[] { Calendars._ID, Calendars.NAME }, null, null, null);
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals("drjob", cur.getString(1));
		Event ev = new Event();
		ev.setDtstart(date(2, 12, 10).getTime());
		ev.setDtend(ev.getDtstart() + 3600 * 1000);
		assertEquals(cur.getLong(0), _calendar.getEventById(_calendar.addEvent(ev)).getCalendarId());
		cur.close();
	}
}
