package com.valtalia.mobile.drjob.activities;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalia.mobile.drjob.Host;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.fragments.AgendaFragment;
import com.valtalia.mobile.drjob.fragments.BNPParibasFragment;
import com.valtalia.mobile.drjob.fragments.CoachMeFragment;
import com.valtalia.mobile.drjob.fragments.TrainingFragment;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.model.RendezVousRssItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.registerStandIns();
	}

	/**
	 * Builds the activity through create, start and resume. It then idles the looper, because row
	 * contents and tab choices may be posted rather than set during `setup`.
	 */
	private MainActivity home(Intent intent) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private MainActivity home() {
		return home(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private static void clickRow(MainActivity a, int position) {
		// The item click is sent through the list's shadow, which calls its item click listener
		// without any touch handling.
		shadowOf((ListView) a.findViewById(R.id.listView)).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Treats the first child of the group that holds the add-appointment button as the home
	 * control, so this depends on that layout order.
	 */
	private static void clickHome(MainActivity a) {
		((ViewGroup) a.findViewById(R.id.action_bar_addRdv).getParent()).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View row0(MainActivity a) {
		// Asks the adapter for a new row 0 view with no recycled view and no parent. The row
		// therefore reflects the data at the time of the call, not what was drawn at startup.
		return ((ListView) a.findViewById(R.id.listView)).getAdapter().getView(0, null, null);
	}

	private static void assertTab(MainActivity a, Class<?> fragment, int title) {
		// Fragments are looked up by their class name as tag. A tab never opened has no fragment,
		// so `isVisible` would throw here rather than fail the assertion.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag(fragment.getName()).isVisible());
		assertEquals(View.VISIBLE, a.findViewById(R.id.real_tab_content).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.listView).getVisibility());
		TextView titleView = (TextView) a.findViewById(R.id.action_bar_title);
		assertEquals(View.VISIBLE, titleView.getVisibility());
		assertEquals(a.getString(title), titleView.getText().toString());
	}

	@Test
	public void withoutAppointmentRow0InvitesToAddOne() {
		MainActivity a = home();
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, list.getVisibility());
		// With no appointment the list still has four rows: the invitation in row 0 and the three
		// fixed entries after it.
		assertEquals(4, list.getAdapter().getCount());
		int[] titles = { R.string.coachMeTitle, R.string.trainingTitle, R.string.chezBnpTitle };
		// Rows 1 to 3 map to `titles[0..2]`, so row 1 should read the coach title and row 3 the
		// BNP title.
		for (int i = 1; i < 4; i++) {
			assertEquals(a.getString(titles[i - 1]), text(list.getAdapter().getView(i, null, list), R.id.titleTextView));
		}
		View row = row0(a);
		assertEquals(a.getString(R.string.pasEntretienTitle), text(row, R.id.titleTextView));
		assertEquals(a.getString(R.string.pasEntretienDescription), text(row, R.id.descriptionTextView));
		assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar_logo).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar_addRdv).getVisibility());

		// When there is no appointment, tapping row 0 opens the new-appointment screen.
		clickRow(a, 0);
		assertEquals(NewRdvActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void futureAppointmentShowsInRow0AndOpensItsDetail() {
		long tomorrow = System.currentTimeMillis() + Host.DAY;
		RendezVous rdv = Host.saveRdv("Acme", tomorrow);
		// The two news items differ only in their last argument (1000 and 2000). Row 0 is expected
		// to show the one saved with 2000, with its HTML tags stripped.
		new RendezVousRssItem(rdv.getId(), "Ancienne", "<p>Acme a déménagé</p>", "http://a.example", 0, 1000).save();
		new RendezVousRssItem(rdv.getId(), "Récente", "<p>Acme <b>recrute</b></p>", "http://b.example", 0, 2000).save();

		MainActivity a = home();
		View row = row0(a);
		assertEquals("Acme", text(row, R.id.titleTextView));
		// The description is expected to be the place that `Host.saveRdv` stores.
		assertEquals("Lyon", text(row, R.id.descriptionTextView));
		assertEquals("Acme recrute", text(row, R.id.rssContentTextView));
		// The day number is read in the default time zone, the same way the row is expected to
		// read it from the timestamp.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(tomorrow);
		assertEquals(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)), text(row, R.id.dayNumTextView));

		clickRow(a, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AgendaDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the appointment id under the "rendez-vous" extra, and -1
		// would mean it was missing.
		assertEquals(rdv.getId().longValue(), next.getLongExtra("rendez-vous", -1));
	}

	@Test
	public void row0SkipsPastAppointmentsAndSaysWhenThereIsNoNews() {
		// An appointment from yesterday is in the past, so row 0 must ignore it and keep the
		// invitation.
		Host.saveRdv("Globex", System.currentTimeMillis() - Host.DAY);
		MainActivity a = home();
		assertEquals(a.getString(R.string.pasEntretienTitle), text(row0(a), R.id.titleTextView));
		clickRow(a, 0);
		assertEquals(NewRdvActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// This is saved after the activity was built. Because `row0` builds a new view from the
		// adapter, the assertions show that the adapter reads the stored appointments when a view
		// is requested, not at startup.
		RendezVous next = Host.saveRdv("Initech", System.currentTimeMillis() + 2 * Host.DAY);
		View row = row0(a);
		assertEquals("Initech", text(row, R.id.titleTextView));
		// No news items are saved for this appointment, so the news line falls back to the no-news
		// text.
		assertEquals(a.getString(R.string.no_news_available), text(row, R.id.rssContentTextView));
		clickRow(a, 0);
		assertEquals(next.getId().longValue(), shadowOf(a).getNextStartedActivity().getLongExtra("rendez-vous", -1));
	}

	@Test
	public void rowsScrolledInAfterRow0KeepTheirOwnLayout() {
		Host.saveRdv("Acme", System.currentTimeMillis() + Host.DAY);
		MainActivity a = home();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// A list as high as row 0: scrolling it takes row 0 out before rows 2 and 3 come in.
		list.getLayoutParams().height = list.getChildAt(0).getHeight();
		// The layout pass has to run, through `requestLayout` and the idle, before the new height
		// applies and the scrolling below can push row 0 out.
		list.requestLayout();
		ShadowLooper.idleMainLooper();
		// Each step scrolls a third of the list's height, so row 0's view leaves the screen and
		// can be recycled before row 3 becomes visible.
		while (list.getLastVisiblePosition() < 3) {
			list.scrollListBy(list.getHeight() / 3);
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < list.getChildCount(); i++) {
				int position = list.getFirstVisiblePosition() + i;
				// Any row past 0 must not show the calendar part of row 0's layout. Its title must
				// also match a fresh adapter view, which catches a recycled row 0 view being
				// reused unchanged.
				if (position > 0) {
					assertNull(list.getChildAt(i).findViewById(R.id.calendarView));
					assertEquals(text(list.getAdapter().getView(position, null, list), R.id.titleTextView),
							text(list.getChildAt(i), R.id.titleTextView));
				}
			}
		}
	}

	@Test
	public void selectorOpensTheAgendaTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// Selector 2 opens the agenda tab. The other tests use 1 for training and 0 for coach.
		intent.putExtra("main-activity-selector", 2);
		MainActivity a = home(intent);
		assertTab(a, AgendaFragment.class, R.string.agenda);
		// On a tab the logo is hidden but still takes its space. On the agenda tab the add button
		// stays, since appointments are added from there.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.action_bar_logo).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar_addRdv).getVisibility());
	}

	@Test
	public void row3ShowsTheBnpPageAndBackLeavesIt() {
		MainActivity a = home();
		clickRow(a, 3);
		View bnp = a.findViewById(R.id.bnp_content);
		assertEquals(View.VISIBLE, bnp.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.listView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.action_bar_addRdv).getVisibility());
		for (int id : new int[] { R.id.topLinkTextView, R.id.bottomLinkTextView }) {
			TextView link = (TextView) bnp.findViewById(id);
			// Each link must hold exactly one URL span with an http address. It also needs
			// `LinkMovementMethod`, because without it the span would not respond to taps.
			URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
			assertEquals(1, spans.length);
			assertTrue(spans[0].getURL().startsWith("http://"));
			assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
		}

		// Back is sent as a down and then an up key event, the same as a hardware key press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		// After back the activity keeps running and the BNP view keeps its visibility.
		assertFalse(a.isFinishing());
		assertEquals(View.VISIBLE, bnp.getVisibility());
	}

	@Test
	public void rowsAndTabsOpenCoachTrainingMoreAndHomeComesBack() {
		MainActivity a = home();
		clickRow(a, 1);
		assertTab(a, CoachMeFragment.class, R.string.coachMeTitle);
		// The add button is gone on the coach tab, unlike the agenda tab.
		assertEquals(View.GONE, a.findViewById(R.id.action_bar_addRdv).getVisibility());

		clickHome(a);
		// Home hides the coach fragment without removing it, which is why it can still be found by
		// tag.
		assertFalse(a.getSupportFragmentManager().findFragmentByTag(CoachMeFragment.class.getName()).isVisible());
		clickRow(a, 2);
		assertTab(a, TrainingFragment.class, R.string.training_card_title_bar);
		// The "more" tab leads to the same BNP fragment that row 3's title names.
		a.findViewById(R.id.main_tab_more).performClick();
		ShadowLooper.idleMainLooper();
		assertTab(a, BNPParibasFragment.class, R.string.chezBnpTitle);

		clickHome(a);
		// Going home again restores the screen from the first test: list shown, tab area gone,
		// logo and add button visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.listView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.real_tab_content).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar_logo).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar_addRdv).getVisibility());
	}
}
