/*
 * Robolectric tests of the appointment form: the date and time picker wheels, the required company
 * field, place lookup when the place field loses focus, and saving, editing and deleting. `open`
 * starts the form either empty or for a stored id. `pick` drives the picker dialog and returns the
 * exact time chosen. `save` clicks the action-bar button and waits for the screen to finish. Saved
 * appointments are then checked in the local table, in the agenda list of the main screen, and as
 * calendar-provider events with reminders. Place lookups run through Geocoder shadows
 * (`GeocoderStandIn`, or `NullGeocoder` defined here), and their answers are awaited because they
 * arrive through alert dialogs or rewritten text after focus leaves the field.
 */
package com.valtalia.mobile.drjob.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.GeocoderStandIn;
import com.valtalia.mobile.drjob.Host;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.api.DrJobAgendaService;
import com.valtalia.mobile.drjob.components.DateTimePickerDialogFragment;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.model.RendezVousRssItem;
import com.valtalia.mobile.drjob.providers.CalendarContentProviderManager;
import com.valtalia.mobile.drjob.providers.model.Event;
import com.valtalia.mobile.drjob.providers.model.Reminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kankan.wheel.widget.WheelView;
import wheel.calendar.DateWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewRdvActivityTest {

	/**
	 * The format the form's date field is expected to use: medium date and short time in the
	 * default locale.
	 */
	private static final DateFormat FIELD = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	@Before
	public void setUp() throws Exception {
		Host.registerStandIns();
	}

	/**
	 * A null id opens an empty form for a new appointment. Any other id is passed under
	 * "rendez-vous", and the form loads that appointment for editing.
	 */
	static NewRdvActivity open(Long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewRdvActivity.class);
		if (id != null) {
			intent.putExtra("rendez-vous", id.longValue());
		}
		return Robolectric.buildActivity(NewRdvActivity.class, intent).setup().get();
	}

	private static TextView field(NewRdvActivity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static void save(NewRdvActivity a) throws InterruptedException {
		a.getSupportActionBar().getCustomView().findViewById(R.id.new_rdv_save_btn).performClick();
		// Saving finishes the screen asynchronously, so the test polls until the activity is
		// finishing. Only then is the stored data complete for the assertions that follow.
		Host.await(a::isFinishing);
	}

	/** Drags the wheel n items up (later items), or down for a negative n. */
	private static void drag(WheelView wheel, int n) {
		// One item is taken as a fifth of the wheel's height. For example, a 500-pixel wheel with
		// n = 2 starts the drag at y = 250 and ends it at 250 − 2 × 100 = 50, two items further
		// on.
		float y = wheel.getHeight() / 2f, to = y - n * wheel.getHeight() / 5f;
		// Down, move and up are timed 0, 10 and 20 ms apart at a fixed x, so the wheel sees one
		// short vertical drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/**
	 * Picks, in the screen's picker, the day `days` ahead at 10 o'clock and the minutes wheel moved
	 * two steps on; checks the picker's texts and what save hands back. Returns the time picked.
	 */
	private static Calendar pick(NewRdvActivity a, int days) {
		a.findViewById(R.id.dateTimeTextView).performClick();
		ShadowLooper.idleMainLooper();
		Dialog d = ((DateTimePickerDialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag("DateTimePickerDialogFragment")).getDialog();
		// The expected time starts from "now" before the wheels move, and then gets the same day
		// offset, hour and minute that the wheels are given.
		Calendar when = Calendar.getInstance();
		drag((WheelView) d.findViewById(R.id.day), days);
		((WheelView) d.findViewById(R.id.hour)).setCurrentItem(10);
		WheelView mins = (WheelView) d.findViewById(R.id.mins);
		// The minute wheel is treated as twelve steps of five minutes that wrap around. For
		// example, current item 11 gives (11 + 2) % 12 = 1, which is 5 minutes past.
		int minute = (mins.getCurrentItem() + 2) % 12 * 5;
		drag(mins, 2);
		when.add(Calendar.DAY_OF_YEAR, days);
		when.set(Calendar.HOUR_OF_DAY, 10);
		when.set(Calendar.MINUTE, minute);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		// The dialog labels its date in French whatever the default locale is, while the form
		// field below uses `FIELD` in the default locale.
		assertEquals(new SimpleDateFormat("EEE dd MMM yyyy", Locale.FRENCH).format(when.getTime()),
				((TextView) d.findViewById(R.id.selectedDateTextView)).getText().toString());
		assertEquals(String.format("10:%02d", minute), ((TextView) d.findViewById(R.id.selectedTimeTextView)).getText().toString());
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted, so the looper runs before the dialog and the field
		// are checked.
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertEquals(FIELD.format(when.getTime()), field(a, R.id.dateTimeTextView).getText().toString());
		return when;
	}

	private Calendar create(int days, String company, String job, String place) throws InterruptedException {
		NewRdvActivity a = open(null);
		Calendar when = pick(a, days);
		field(a, R.id.companyEditText).setText(company);
		field(a, R.id.jobEditText).setText(job);
		field(a, R.id.locationEditText).setText(place);
		// Notes are derived from the company name, so the event description can be checked per
		// appointment later.
		field(a, R.id.notesEditText).setText("Notes " + company);
		save(a);
		return when;
	}

	@Test
	public void twoNewAppointmentsShowInTheAgendaByMonthAndAsEventsWithTwoAlarms() throws Exception {
		Calendar later = create(40, "Acme", "Développeur", "Lyon");
		// The appointment further ahead is created first. The agenda must still list the nearer
		// one first.
		Calendar sooner = create(3, "Globex", "Testeur", "Paris");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("main-activity-selector", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Four entries make up a month header and an appointment row for each date. Thirty-seven
		// days separate the two dates, so they always fall in different months and each gets its
		// own header.
		assertEquals(4, list.getAdapter().getCount());
		Calendar[] dates = { sooner, later };
		String[][] rdvs = { { "Globex", "Testeur", "Paris" }, { "Acme", "Développeur", "Lyon" } };
		CalendarContentProviderManager calendar = CalendarContentProviderManager.getInstance();
		for (int i = 0; i < 2; i++) {
			String month = dates[i].getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
			// The header is the month's long name with its first letter capitalised, followed by
			// the year.
			assertEquals(month.substring(0, 1).toUpperCase() + month.substring(1) + " " + dates[i].get(Calendar.YEAR),
					((TextView) list.getAdapter().getView(2 * i, null, list)).getText().toString());
			View row = list.getAdapter().getView(2 * i + 1, null, list);
			assertEquals(rdvs[i][0], ((TextView) row.findViewById(R.id.companyTextView)).getText().toString());

			RendezVous rdv = (RendezVous) list.getAdapter().getItem(2 * i + 1);
			assertEquals(dates[i].getTimeInMillis(), rdv.getDateTimestamp());
			// The appointment stores its event id as a string, and that id is then looked up in
			// the calendar provider.
			Event ev = calendar.getEventById(Long.parseLong(rdv.getEventId()));
			assertEquals(rdvs[i][0], ev.getTitle());
			assertEquals(dates[i].getTimeInMillis(), ev.getDtstart());
			assertEquals(rdvs[i][2], ev.getEventLocation());
			// The event description joins the job and the notes in this exact layout, with a
			// newline between them.
			assertEquals("Poste: " + rdvs[i][1] + "\nNotes: Notes " + rdvs[i][0], ev.getDescription());
			Event inDay = calendar.getEventInstancesInDay(dates[i].getTime()).iterator().next();
			assertEquals(ev.getId(), inDay.getId());
			// Each event carries two alarm reminders, one 1440 minutes ahead (a day) and one 60
			// minutes ahead.
			assertEquals(2, inDay.getReminders().size());
			Set<Integer> minutes = new HashSet<Integer>();
			for (Reminder r : inDay.getReminders()) {
				assertEquals(Reminder.ReminderMethod.ALARM, r.getMethod());
				minutes.add(r.getMinutes());
			}
			assertEquals(Set.of(1440, 60), minutes);
		}
		// Four news rows are expected to be stored against the appointment in row 3, and their
		// ZRDV column links them to it.
		assertEquals(4, new Select().from(RendezVousRssItem.class).where("ZRDV = ?",
				((RendezVous) list.getAdapter().getItem(3)).getId()).execute().size());

		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(AgendaDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((RendezVous) list.getAdapter().getItem(1)).getId().longValue(), detail.getLongExtra("rendez-vous", -1));
	}

	@Test
	public void editUpdatesRowAndEventAndDeleteRemovesBothAndOpensTheAgenda() throws Exception {
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_YEAR, 5);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		RendezVous rdv = new RendezVous("Acme", "Développeur");
		rdv.setDateTimestamp(when.getTimeInMillis());
		rdv.setPlace("Lyon");
		rdv.setNotes("");
		// Saving through the agenda service gives the appointment an event id, which the edit
		// below must keep.
		new DrJobAgendaService().saveRendezVous(rdv);

		NewRdvActivity a = open(rdv.getId());
		// An existing id switches the action-bar title to the edit title and shows the delete
		// button.
		assertEquals(a.getString(R.string.title_activity_modifrdv),
				((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString());
		assertEquals(FIELD.format(when.getTime()), field(a, R.id.dateTimeTextView).getText().toString());
		assertEquals("Acme", field(a, R.id.companyEditText).getText().toString());
		assertEquals("Développeur", field(a, R.id.jobEditText).getText().toString());
		assertEquals("Lyon", field(a, R.id.locationEditText).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.new_rdv_delete_btn).getVisibility());
		field(a, R.id.companyEditText).setText("Initech");
		field(a, R.id.notesEditText).setText("Apporter le CV");
		save(a);

		RendezVous stored = RendezVous.load(RendezVous.class, rdv.getId());
		assertEquals("Initech", stored.getCompany());
		assertEquals("Apporter le CV", stored.getNotes());
		// The date was not touched, so both the timestamp and the event id must be unchanged. This
		// shows that the event was updated in place and not created again.
		assertEquals(when.getTimeInMillis(), stored.getDateTimestamp());
		assertEquals(rdv.getEventId(), stored.getEventId());
		CalendarContentProviderManager calendar = CalendarContentProviderManager.getInstance();
		Event ev = calendar.getEventInstancesInDay(when.getTime()).iterator().next();
		assertEquals(Long.parseLong(rdv.getEventId()), ev.getId());
		assertEquals("Initech", ev.getTitle());
		assertEquals("Poste: Développeur\nNotes: Apporter le CV", ev.getDescription());
		assertEquals(2, ev.getReminders().size());

		// A new form is opened for the delete, because the first one finished after saving.
		a = open(rdv.getId());
		a.findViewById(R.id.new_rdv_delete_btn).performClick();
		// Delete needs no wait. It opens the main screen on the agenda tab (selector 2) and
		// finishes straight away.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("main-activity-selector", 0));
		assertTrue(a.isFinishing());
		assertNull(RendezVous.load(RendezVous.class, rdv.getId()));
		// Delete removes both the stored row and its calendar event.
		assertNull(calendar.getEventById(ev.getId()));
	}

	@Test
	public void saveWithoutCompanyShowsTheMandatoryAlertAndStoresNothing() throws Exception {
		NewRdvActivity a = open(null);
		pick(a, 1);
		field(a, R.id.locationEditText).setText("Lyon");
		a.getSupportActionBar().getCustomView().findViewById(R.id.new_rdv_save_btn).performClick();
		// Without a company, save shows the mandatory-field alert instead of finishing.
		ShadowLooper.idleMainLooper();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(a.getString(R.string.alert_dialog_mandatory_missing), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(alert.isShowing());
		assertFalse(a.isFinishing());
		// Nothing is stored, so the table stays empty.
		assertTrue(new Select().from(RendezVous.class).execute().isEmpty());
	}

	@Test
	public void aDateWheelBuiltInCodeCentresTheDateItIsGiven() {
		// This is built directly from the application context and not inflated by the form.
		DateWheel wheel = new DateWheel(RuntimeEnvironment.getApplication());
		wheel.setCurrentDate(new Date());
		// The day wheel lists 180 days on each side of the date.
		assertEquals(180, ((WheelView) wheel.findViewById(R.id.day)).getCurrentItem());
	}

	/** Puts the text in the place field and leaves it. */
	private static TextView leavePlace(NewRdvActivity a, String text) {
		TextView place = field(a, R.id.locationEditText);
		place.setText(text);
		// Focus goes into the place field and then moves to the job field. Losing focus is what
		// starts the place lookup.
		place.requestFocus();
		field(a, R.id.jobEditText).requestFocus();
		return place;
	}

	@Test
	@Config(shadows = GeocoderStandIn.class)
	public void aPlaceNotFoundOffersToFixOrKeepIt() throws Exception {
		NewRdvActivity a = open(null);
		// The first pass answers with negative and the second with positive. Both passes run on
		// the same form, and each one waits for a newly shown alert because the first alert has
		// already been dismissed.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			TextView place = leavePlace(a, "Nulle part");
			// The lookup answers asynchronously, so the test polls until the not-found alert is
			// showing.
			Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.alert_dialog_address_not_found), shadowOf(alert).getMessage());
			alert.getButton(button).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(alert.isShowing());
			// Negative returns focus to the place field so it can be fixed. Positive leaves focus
			// elsewhere. In both cases the typed text is kept.
			assertEquals(button == DialogInterface.BUTTON_NEGATIVE, place.isFocused());
			assertEquals("Nulle part", place.getText().toString());
		}
	}

	@Test
	@Config(shadows = GeocoderStandIn.class)
	public void aPlaceFoundOnceIsRewrittenAndSavedWithItsCoordinates() throws Exception {
		NewRdvActivity a = open(null);
		TextView place = leavePlace(a, "rue de la paix");
		// A place that is found has its text replaced by the address, which may arrive some time
		// after focus leaves the field.
		Host.await(() -> place.getText().toString().equals("12 rue de la Paix, 75002 Paris"));
		pick(a, 2);
		field(a, R.id.companyEditText).setText("Acme");
		save(a);
		RendezVous rdv = new Select().from(RendezVous.class).<RendezVous>execute().get(0);
		assertEquals("12 rue de la Paix, 75002 Paris", rdv.getPlace());
		// The coordinates are compared with a delta of 0, so they must be stored exactly as these
		// floats.
		assertEquals(48.8686f, rdv.getPlaceLatitude(), 0);
		assertEquals(2.3316f, rdv.getPlaceLongitude(), 0);
	}

	/** Leaves the place field with a place not found, and keeps it. */
	private static void keepPlaceNotFound(NewRdvActivity a) throws InterruptedException {
		leavePlace(a, "Nulle part");
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Positive keeps the text that was not found, as the earlier test shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	@Config(shadows = GeocoderStandIn.class)
	public void aPlaceChangedToOneNotFoundIsSavedWithoutTheEarlierCoordinates() throws Exception {
		NewRdvActivity a = open(null);
		TextView place = leavePlace(a, "rue de la paix");
		Host.await(() -> place.getText().toString().equals("12 rue de la Paix, 75002 Paris"));
		// The place found above is replaced by one that is not found. Saving must then drop the
		// coordinates the earlier lookup gave.
		keepPlaceNotFound(a);
		pick(a, 2);
		field(a, R.id.companyEditText).setText("Acme");
		save(a);
		RendezVous rdv = new Select().from(RendezVous.class).<RendezVous>execute().get(0);
		// A place that was not found is stored with 0 for both latitude and longitude.
		assertEquals("Nulle part", rdv.getPlace());
		assertEquals(0f, rdv.getPlaceLatitude(), 0);
		assertEquals(0f, rdv.getPlaceLongitude(), 0);

		// Editing, the row's own coordinates go as well.
		rdv.setPlaceLatitude(48.8686f);
		rdv.setPlaceLongitude(2.3316f);
		rdv.save();
		// Coordinates are written straight onto the stored row before reopening it. A kept
		// not-found place must clear them when the edit is saved.
		a = open(rdv.getId());
		keepPlaceNotFound(a);
		save(a);
		assertEquals(0f, RendezVous.load(RendezVous.class, rdv.getId()).getPlaceLatitude(), 0);
	}

	/** A geocoding service that answers null, as the platform's may when it finds nothing. */
	@Implements(Geocoder.class)
	public static class NullGeocoder {
		/**
		 * Reports the service as present, so a lookup's null answer is what the form has to
		 * handle.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// Returns null rather than an empty list. The form must treat this as not found, which
			// the test below asserts through the alert message.
			return null;
		}
	}

	@Test
	@Config(shadows = NullGeocoder.class)
	public void aPlaceTheGeocoderAnswersNullForIsNotFound() throws Exception {
		NewRdvActivity a = open(null);
		leavePlace(a, "Nulle part");
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(a.getString(R.string.alert_dialog_address_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void editsSurviveLeavingTheScreenAWhile() {
		RendezVous rdv = Host.saveRdv("Acme", System.currentTimeMillis() + Host.DAY);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewRdvActivity.class).putExtra("rendez-vous", rdv.getId().longValue());
		// The controller is kept so the same activity instance can be paused and resumed.
		ActivityController<NewRdvActivity> c = Robolectric.buildActivity(NewRdvActivity.class, intent).setup();
		field(c.get(), R.id.companyEditText).setText("Initech");
		// Pausing and resuming must not reload the stored appointment over the company typed in
		// the field.
		c.pause().resume();
		assertEquals("Initech", field(c.get(), R.id.companyEditText).getText().toString());
	}
}
