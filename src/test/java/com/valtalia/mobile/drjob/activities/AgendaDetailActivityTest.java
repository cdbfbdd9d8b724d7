/*
 * Drives AgendaDetailActivity for appointments saved as the editor saves them. It covers the
 * header, date card and map pin, the notes page with its save button and back key, and the news
 * page pulled from NewsServer and kept after the server stops. It also covers the callout that
 * starts an itinerary from the phone's location. setUp registers the calendar provider and news
 * server and fixes the appointment time three days ahead at 10:30. saveRdv stores an appointment
 * at that time and open starts the activity on its id, while other helpers imitate a user's pull,
 * tap and back and find map children by type.
 */
package com.valtalia.mobile.drjob.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.cyrilmottier.polaris.MapCalloutView;
import com.google.android.maps.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtalia.mobile.drjob.GeocoderStandIn;
import com.valtalia.mobile.drjob.Host;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.api.DrJobAgendaService;
import com.valtalia.mobile.drjob.api.RssService;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.model.RendezVousRssItem;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgendaDetailActivityTest {

	/**
	 * Appointment time shared by saveRdv and the date-card assertions, set fresh in each setUp.
	 */
	private Calendar _date;

	@Before
	public void setUp() throws Exception {
		Host.registerStandIns();
		_date = Calendar.getInstance();
		// Three days from now is always in the future. The assertions read the day and month back
		// from this same Calendar, so they hold on any run date.
		_date.add(Calendar.DAY_OF_MONTH, 3);
		_date.set(Calendar.HOUR_OF_DAY, 10);
		_date.set(Calendar.MINUTE, 30);
	}

	private RendezVous saveRdv(String company, float lat, float lon) {
		RendezVous rdv = new RendezVous(company, "Développeur");
		rdv.setDateTimestamp(_date.getTimeInMillis());
		rdv.setPlace("12 rue de la Paix, Paris");
		// The geocoding test passes 0 and 0 here for a place that has no coordinates yet.
		rdv.setPlaceLatitude(lat);
		rdv.setPlaceLongitude(lon);
		rdv.setNotes("");
		new DrJobAgendaService().saveRendezVous(rdv);
		return rdv;
	}

	private static AgendaDetailActivity open(RendezVous rdv) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgendaDetailActivity.class);
		// The extra carries the row id, not the object, and the activity loads the row from it.
		intent.putExtra("rendez-vous", rdv.getId());
		return Robolectric.buildActivity(AgendaDetailActivity.class, intent).setup().get();
	}

	private static String text(Object parent, int id) {
		// Accepts either an activity or any view as the root of the lookup.
		View v = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static ListView newsList(AgendaDetailActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Pulls the news list as a user does: refreshing state, then the activity's listener. */
	@SuppressWarnings("unchecked")
	private static PullToRefreshListView pull(AgendaDetailActivity a) throws Exception {
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		// The library keeps the listener private, so reflection reads it to call the activity's
		// handler as a real pull would.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		// setRefreshing comes first, so isRefreshing turns false only once the activity ends the
		// refresh, which is what await waits for.
		list.setRefreshing();
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(list)).onRefresh(list);
		return list;
	}

	/** A tap on the note field: it takes the focus, which the host then reports as current. */
	private static void tap(AgendaDetailActivity a, View note) {
		note.requestFocus();
		// Sets what getCurrentFocus returns, so code that asks the activity for the focused view
		// gets the note field.
		shadowOf(a).setCurrentFocus(note);
	}

	/** Closes the keyboard with back. */
	private static void back(View note) {
		// Sent as a pre-IME key event, as back arrives while the keyboard is up; only ACTION_UP is
		// sent.
		note.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Returns the first direct child that is an instance of the type, or null. On the map it finds
	 * the pin image and the callout.
	 */
	private static View child(ViewGroup group, Class<?> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailShowsTheAppointmentAndItsPinAndOpensChecklistAndEditor() {
		RendezVous rdv = saveRdv("Acme", 48.875f, 2.25f);
		AgendaDetailActivity a = open(rdv);
		assertEquals("Acme", text(a.getSupportActionBar().getCustomView(), R.id.action_bar_title));
		assertEquals("Acme", text(a, R.id.companyTextView));
		assertEquals("Développeur", text(a, R.id.jobTextView));
		assertEquals("12 rue de la Paix, Paris", text(a, R.id.locationTextView));
		String time = text(a, R.id.timeTextView);
		// The time text starts with " à " and holds 10:30 in the locale's form, for example " à
		// 10:30".
		assertTrue(time, time.startsWith(" à ") && time.contains("10:30"));
		TextView timeView = (TextView) a.findViewById(R.id.timeTextView);
		// The place wraps in the width that the time leaves; the time shows in full beside it.
		assertEquals(1, timeView.getLineCount());
		assertTrue(timeView.getWidth() >= timeView.getPaint().measureText(time));
		View card = a.findViewById(R.id.calendarView);
		assertEquals(Integer.toString(_date.get(Calendar.DAY_OF_MONTH)), text(card, R.id.dayNumTextView));
		String month = _date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
		// Only the first letter of the month name is capitalized, so "mai" becomes "Mai".
		assertEquals(month.substring(0, 1).toUpperCase() + month.substring(1), text(card, R.id.monthTextView));
		// The save button stays hidden until a note is being edited.
		assertEquals(View.GONE, a.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_right_btn).getVisibility());

		MapView map = (MapView) a.findViewById(R.id.mapView);
		assertEquals("Acme", child(map, ImageView.class).getContentDescription());
		// Map coordinates are in microdegrees: 48.875 × 1,000,000 = 48,875,000, and 2.25 gives
		// 2,250,000.
		assertEquals(48875000, map.getMapCenter().getLatitudeE6());
		assertEquals(2250000, map.getMapCenter().getLongitudeE6());

		View checklist = a.findViewById(R.id.checklistImageButton);
		checklist.performClick();
		assertEquals(CheckListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((ViewGroup) checklist.getParent()).getChildAt(2).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(NewRdvActivity.class.getName(), edit.getComponent().getClassName());
		// The default of -1 would show up if the id extra were missing.
		assertEquals(rdv.getId().longValue(), edit.getLongExtra("rendez-vous", -1));
	}

	@Test
	public void openedWithoutAnAppointmentItFinishes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgendaDetailActivity.class);
		// With no id extra, create() alone is enough to finish the activity, so nothing further is
		// built.
		assertTrue(Robolectric.buildActivity(AgendaDetailActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void notesAreSavedFromTheBarButtonAndBackRestoresTheStoredText() {
		RendezVous rdv = saveRdv("Acme", 48.875f, 2.25f);
		AgendaDetailActivity a = open(rdv);
		View save = a.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_right_btn);
		View noNote = a.findViewById(R.id.noNoteImageView);
		assertEquals(View.VISIBLE, noNote.getVisibility());
		// Notes is page 1 of the ViewPager, and the news page is page 2.
		a.findViewById(R.id.radiobuttonNotes).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());

		TextView note = (TextView) a.findViewById(R.id.noteEditText);
		tap(a, note);
		assertEquals(View.VISIBLE, save.getVisibility());
		assertEquals(View.GONE, noNote.getVisibility());
		note.setText("Brouillon");
		// Back while editing with nothing stored discards the draft. The field is cleared, the
		// save button is hidden, the no-note image returns and the focus is dropped.
		back(note);
		assertEquals("", note.getText().toString());
		assertEquals(View.GONE, save.getVisibility());
		assertEquals(View.VISIBLE, noNote.getVisibility());
		assertFalse(note.isFocused());

		tap(a, note);
		assertEquals(View.VISIBLE, save.getVisibility());
		note.setText("Demander le salaire");
		// Save writes to the stored row, which the load below checks, and ends editing.
		save.performClick();
		assertEquals("Demander le salaire", RendezVous.load(RendezVous.class, rdv.getId()).getNotes());
		assertEquals(View.GONE, save.getVisibility());
		assertFalse(note.isFocused());

		tap(a, note);
		note.setText("Autre chose");
		back(note);
		// Back now restores the stored note instead of clearing the field.
		assertEquals("Demander le salaire", note.getText().toString());
		assertEquals(View.GONE, noNote.getVisibility());

		// The home screen reloads the appointments from the calendar.
		Robolectric.buildActivity(MainActivity.class).setup();
		a = open(rdv);
		assertEquals("Demander le salaire", text(a, R.id.noteEditText));
		assertEquals(View.GONE, a.findViewById(R.id.noNoteImageView).getVisibility());
	}

	@Test
	public void pullFetchesTheCompanyNewsNewestFirstAndAnItemOpensItsPage() throws Exception {
		RendezVous rdv = saveRdv("Acme", 48.875f, 2.25f);
		AgendaDetailActivity a = open(rdv);
		((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
		assertTrue(((RadioButton) a.findViewById(R.id.radiobuttonRss)).isChecked());
		assertEquals("Résultats pour \"Acme\"", text(a, R.id.headerResultForTextView));
		ListView list = newsList(a);
		PullToRefreshListView pull = pull(a);
		// The fetch runs off the main thread, and await pumps the looper until the activity ends
		// the refresh.
		Host.await(() -> !pull.isRefreshing());
		List<RendezVousRssItem> items = new ArrayList<RendezVousRssItem>();
		int first = list.getHeaderViewsCount();
		// Adapter positions include header and footer views, and only the positions between them
		// hold news items.
		for (int i = first; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			items.add((RendezVousRssItem) list.getAdapter().getItem(i));
		}
		// The server has four items for this company, and each must be strictly newer than the
		// next.
		assertEquals(4, items.size());
		for (int i = 1; i < items.size(); i++) {
			assertTrue(items.get(i - 1).getDatePub() > items.get(i).getDatePub());
		}
		assertEquals("http://journal-eco.example/2024/05/acme-centre-logistique-lyon", items.get(0).getLink());
		assertEquals("http://quotidien-regional.example/salon-emploi-2024", items.get(3).getLink());
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("Acme ouvre un nouveau centre logistique à Lyon", text(row, R.id.titleTextView));
		assertTrue(text(row, R.id.sourceTextView).startsWith("Le Journal de l'Éco, "));

		// first + 1 is the second news item, whose link is opened in WebActivity through the URL
		// extra.
		shadowOf(list).performItemClick(first + 1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://gazette-affaires.example/acme-resultats-t1", web.getStringExtra("URL"));
		WebActivity page = (WebActivity) Host.open(web);
		assertEquals("http://gazette-affaires.example/acme-resultats-t1",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("Acme publie des résultats trimestriels en hausse - La Gazette des Affaires",
				page.getSupportActionBar().getTitle());
	}

	@Test
	public void storedNewsStayWhenTheServerIsDown() throws Exception {
		RendezVous rdv = saveRdv("Globex", 48.875f, 2.25f);
		// A first fetch while the server runs stores this company's items.
		new RssService().getFeeds(rdv, true);
		// The proxy host and port are set back after the stop, so later requests go to the
		// loopback port where nothing listens any more, and they fail.
		String port = System.getProperty("http.proxyPort");
		NewsServer.stop();
		System.setProperty("http.proxyHost", java.net.InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", port);

		AgendaDetailActivity a = open(rdv);
		a.findViewById(R.id.radiobuttonRss).performClick();
		ListView list = newsList(a);
		// Header and footer views are counted once, so only the news rows are compared.
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		// The stored items show without any pull: three rows kept from the earlier fetch.
		Host.await(() -> list.getAdapter().getCount() - extra == 3);
		PullToRefreshListView pull = pull(a);
		// The pull fails against the stopped server, but the refresh still ends and the three
		// stored rows remain in the same order.
		Host.await(() -> !pull.isRefreshing());
		assertEquals(3, list.getAdapter().getCount() - extra);
		assertEquals("http://journal-eco.example/2024/05/globex-rachat-solaire",
				((RendezVousRssItem) list.getAdapter().getItem(list.getHeaderViewsCount())).getLink());
	}

	@Test
	public void calloutOffersTheItineraryFromTheUserLocation() {
		AgendaDetailActivity a = open(saveRdv("Acme", 48.875f, 2.25f));
		ViewGroup map = (ViewGroup) a.findViewById(R.id.mapView);
		// Without a user location the dialog's button starts nothing, so itinerary returns null.
		assertNull(itinerary(a, map));

		locateUserInLyon(a);
		Intent maps = itinerary(a, map);
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// saddr is the user's fix in Lyon, and daddr is the appointment's stored coordinates.
		assertEquals("http://maps.google.com/maps?saddr=45.75,4.85&daddr=48.875,2.25", maps.getDataString());
	}

	/** The phone's location fix, in Lyon. */
	private static void locateUserInLyon(AgendaDetailActivity a) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.75);
		fix.setLongitude(4.85);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Runs what the fix posted to the main looper, so the activity has the location before the
		// callout is tapped.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the pin, then its callout, then the dialog's itinerary button. */
	private static Intent itinerary(AgendaDetailActivity a, ViewGroup map) {
		View callout = child(map, MapCalloutView.class);
		child(map, ImageView.class).performClick();
		// Tapping the pin shows the callout; tapping the callout then hides it and opens the
		// confirmation dialog.
		assertEquals(View.VISIBLE, callout.getVisibility());
		callout.performClick();
		assertEquals(View.GONE, callout.getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.start_itinary_to_destination), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's dismissal and any posted activity start run before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	@Config(shadows = GeocoderStandIn.class)
	public void placeWithoutCoordinatesIsGeocodedPinnedAndOffersTheItinerary() throws Exception {
		// Zero coordinates mark the place as not yet located, which sends the activity to the
		// geocoder.
		RendezVous rdv = saveRdv("Acme", 0, 0);
		AgendaDetailActivity a = open(rdv);
		MapView map = (MapView) a.findViewById(R.id.mapView);
		// Geocoding runs in the background, so the looper is pumped until the map center lies
		// within 5 microdegrees of 48.8686 degrees.
		Host.await(() -> Math.abs(map.getMapCenter().getLatitudeE6() - 48868600) < 5);
		assertEquals(2331600, map.getMapCenter().getLongitudeE6(), 5);
		RendezVous stored = RendezVous.load(RendezVous.class, rdv.getId());
		// The stored place is replaced by the geocoder's full address, and the stored coordinates
		// by the geocoder's result.
		assertEquals("12 rue de la Paix, 75002 Paris", stored.getPlace());
		assertEquals(48.8686f, stored.getPlaceLatitude(), 0);
		assertEquals(2.3316f, stored.getPlaceLongitude(), 0);

		locateUserInLyon(a);
		// The itinerary now takes the geocoded coordinates as its destination.
		assertEquals("http://maps.google.com/maps?saddr=45.75,4.85&daddr=48.8686,2.3316",
				itinerary(a, map).getDataString());
	}
}
