/*
 * Robolectric tests of the agenda page of MainActivity: each test stores appointments with
 * Host.saveRdv, may change their calendar events through the content resolver, then opens the page
 * with agenda() and reads the list with rows() and company(). They check the empty text, the grey
 * frame on past rows, layout listeners left behind by rebinding, and how deleted or edited events
 * change stored appointments.
 */
package com.valtalia.mobile.drjob.fragments;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalia.mobile.drjob.Host;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.activities.MainActivity;
import com.valtalia.mobile.drjob.model.RendezVous;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AgendaFragmentTest {

	@Before
	public void setUp() throws Exception {
		Host.registerStandIns();
	}

	/**
	 * Runs MainActivity to resumed with selector 2, the agenda page here, then idles the main
	 * looper so work posted at startup is done before any view is read.
	 */
	private static ActivityController<MainActivity> agenda() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("main-activity-selector", 2);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** The appointment rows the list shows, in order, as the list lays them out. */
	private static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows adapter position getFirstVisiblePosition() + i, so the offset keeps
			// them aligned after a scroll; items that are not RendezVous are skipped, and rows
			// never laid out as children are never seen.
			if (list.getAdapter().getItem(list.getFirstVisiblePosition() + i) instanceof RendezVous) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	private static String company(View row) {
		return ((TextView) row.findViewById(R.id.companyTextView)).getText().toString();
	}

	@Test
	public void emptyStateThenPastAppointmentsUnderTheGreyFrameOnReturn() {
		ActivityController<MainActivity> c = agenda();
		ListView list = (ListView) c.get().findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.agenda_list_noevt_text).getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());

		// One appointment two Host.DAY units in the past and one two units ahead, so exactly one
		// of them is past.
		Host.saveRdv("Globex", System.currentTimeMillis() - 2 * Host.DAY);
		Host.saveRdv("Acme", System.currentTimeMillis() + 2 * Host.DAY);
		// Leaves and returns to the screen without recreating it, so the ListView found above must
		// be refilled.
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.agenda_list_noevt_text).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		List<View> rows = rows(list);
		assertEquals(2, rows.size());
		// The past Globex row comes first and carries a visible grey frame exactly as tall as the
		// row.
		assertEquals("Globex", company(rows.get(0)));
		View grey = rows.get(0).findViewById(R.id.agenda_listview_item_grayframe);
		assertEquals(View.VISIBLE, grey.getVisibility());
		assertEquals(rows.get(0).getHeight(), grey.getHeight());
		assertEquals("Acme", company(rows.get(1)));
		assertEquals(View.INVISIBLE, rows.get(1).findViewById(R.id.agenda_listview_item_grayframe).getVisibility());
	}

	/** How many global layout listeners the window of the view holds. */
	private static int layoutListeners(View view) throws Exception {
		// No public API counts these listeners, so the private field is read by reflection; a
		// rename in the framework breaks the test.
		Field f = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
		f.setAccessible(true);
		// getDeclaredMethod finds size only if the field's own declared type declares it, not if
		// it only inherits it.
		Method size = f.getType().getDeclaredMethod("size");
		size.setAccessible(true);
		return (Integer) size.invoke(f.get(view.getViewTreeObserver()));
	}

	@Test
	public void rowsBoundAgainAsTheListScrollsLeaveNoLayoutListenersBehind() throws Exception {
		Host.saveRdv("Globex", System.currentTimeMillis() - 2 * Host.DAY);
		ListView list = (ListView) agenda().get().findViewById(android.R.id.list);
		View row = rows(list).get(0);
		int before = layoutListeners(row);
		for (int i = 0; i < 10; i++) {
			// Rebinds the same row as convertView ten times, as recycling during a scroll would; a
			// listener each bind adds and never removes would raise the count.
			list.getAdapter().getView(1, row, list);
		}
		// A layout pass runs before recounting, so listeners that remove themselves once layout is
		// done are gone by then.
		list.requestLayout();
		ShadowLooper.idleMainLooper();
		assertEquals(before, layoutListeners(row));
		assertEquals(row.getHeight(), row.findViewById(R.id.agenda_listview_item_grayframe).getHeight());
	}

	@Test
	public void anEventRemovedFromTheCalendarDropsItsAppointment() {
		RendezVous kept = Host.saveRdv("Acme", System.currentTimeMillis() + Host.DAY);
		RendezVous gone = Host.saveRdv("Globex", System.currentTimeMillis() + 2 * Host.DAY);
		// getEventId holds the event id as a decimal string.
		RuntimeEnvironment.getApplication().getContentResolver().delete(
				ContentUris.withAppendedId(Events.CONTENT_URI, Long.parseLong(gone.getEventId())), null, null);

		List<View> rows = rows((ListView) agenda().get().findViewById(android.R.id.list));
		assertEquals(1, rows.size());
		assertEquals("Acme", company(rows.get(0)));
		// Opening the agenda also deletes the stored appointment whose event is gone, while the
		// other one stays.
		assertEquals("Acme", RendezVous.load(RendezVous.class, kept.getId()).getCompany());
		assertNull(RendezVous.load(RendezVous.class, gone.getId()));
	}

	@Test
	public void eventDescriptionsEditedInTheCalendarStillShowTheirAppointments() {
		RendezVous edited = Host.saveRdv("Acme", System.currentTimeMillis() + Host.DAY);
		RendezVous cleared = Host.saveRdv("Globex", System.currentTimeMillis() + 2 * Host.DAY);
		ContentValues values = new ContentValues();
		// The edited description carries a "Poste: " prefix; the row must show only what follows
		// it as the job, and the stored notes end up empty.
		values.put(Events.DESCRIPTION, "Poste: Chef de projet");
		RuntimeEnvironment.getApplication().getContentResolver().update(
				ContentUris.withAppendedId(Events.CONTENT_URI, Long.parseLong(edited.getEventId())), values, null, null);
		values.putNull(Events.DESCRIPTION);
		RuntimeEnvironment.getApplication().getContentResolver().update(
				ContentUris.withAppendedId(Events.CONTENT_URI, Long.parseLong(cleared.getEventId())), values, null, null);

		List<View> rows = rows((ListView) agenda().get().findViewById(android.R.id.list));
		assertEquals(2, rows.size());
		assertEquals("Chef de projet", ((TextView) rows.get(0).findViewById(R.id.jobTextView)).getText().toString());
		assertEquals("", RendezVous.load(RendezVous.class, edited.getId()).getNotes());
		assertEquals("Globex", company(rows.get(1)));
		// A null description still lists the appointment and leaves its stored job empty.
		assertEquals("", RendezVous.load(RendezVous.class, cleared.getId()).getJob());
	}
}
