/*
 * Drives the coach tab of MainActivity under Robolectric: setup opens it with the extra
 * main-activity-selector set to 0, and the touch helper turns or taps the wheel with synthetic
 * gestures. The tests then check which theme title the tab shows, which CoachMeActivity intent a
 * tap starts, and how the sheet counter steps through a theme's pages, using the order from
 * CoachMeFragment.getAll.
 */
package com.valtalia.mobile.drjob;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalia.mobile.drjob.activities.CoachMeActivity;
import com.valtalia.mobile.drjob.activities.MainActivity;
import com.valtalia.mobile.drjob.components.WheelMenu;
import com.valtalia.mobile.drjob.fragments.CoachMeFragment;
import com.valtalia.mobile.drjob.model.Guidance;
import com.valtalia.mobile.drjob.model.Guidances;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoachMeTest {
	private Activity _main;
	private View _tab;
	private View _wheel;
	private final List<Guidances> _themes = CoachMeFragment.getAll();

	@Before
	public void openCoachTab() throws Exception {
		Host.registerStandIns();
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("main-activity-selector", 0);
		// setup runs the activity through create, start, resume and visible, so the views exist
		// and are attached; idling the main looper then runs any work they posted.
		_main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		_tab = _main.findViewById(R.id.real_tab_content);
		_wheel = _tab.findViewById(R.id.wheel);
	}

	/** Sends a touch gesture to the wheel through points at the given angles (radians, screen axes). */
	private void touch(double... angles) {
		long down = SystemClock.uptimeMillis();
		// Both axes use the width, so the centre is right only for a square wheel, which the
		// xxhdpi test asserts. A radius of a third of the width keeps every point inside the
		// wheel.
		float r = _wheel.getWidth() / 3f, c = _wheel.getWidth() / 2f;
		for (int i = 0; i < angles.length; i++) {
			// The first point is DOWN, the last UP and the rest MOVE, 10 ms apart. A single angle
			// would send only DOWN, so callers pass at least two and repeat the last angle to lift
			// without moving.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == angles.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			_wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action,
					c + r * (float) Math.cos(angles[i]), c + r * (float) Math.sin(angles[i]), 0));
		}
	}

	private String text(int id) {
		return ((TextView) _tab.findViewById(id)).getText().toString();
	}

	@Test
	public void turningTheWheelShowsTheThemeAndTheOwlOpensItsSheets() throws Exception {
		assertEquals(_themes.get(0).getTitle(), text(R.id.titleTextView));
		// Three sectors (2π/7 each) anticlockwise on screen, past the ±π side.
		touch(0, -0.9, -1.8, -2.7, -2.7);
		// A sector is 2π/7 ≈ 0.898 rad, so the turn of 2.7 rad is about 3.01 sectors, hence index
		// 3.
		Guidances theme = _themes.get(3);
		assertEquals(theme.getTitle(), text(R.id.titleTextView));
		assertEquals(theme.getText(), text(R.id.descriptionTextView));

		_tab.findViewById(R.id.hibouImageView).performClick();
		Intent sheets = shadowOf(_main).getNextStartedActivity();
		assertEquals(CoachMeActivity.class.getName(), sheets.getComponent().getClassName());
		Activity coach = Host.open(sheets);
		List<Guidance> pages = CoachMeActivity.getAll(coach, theme.getIdentifier());
		TextView counter = (TextView) coach.getWindow().getDecorView().findViewById(R.id.coachmeStickerIdTextView);
		assertEquals("1/" + pages.size(), counter.getText().toString());
		assertTrue(counter.getLeft() > ((ViewGroup) counter.getParent()).getChildAt(0).getRight());
		ViewPager pager = (ViewPager) coach.findViewById(R.id.coachMeViewPager);
		View first = page(pager, 0);
		assertEquals(theme.getTitle(), ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(pages.get(1).getText(), ((TextView) first.findViewById(R.id.nextAdviceContentTextView)).getText().toString());

		for (int i = 1; i < pages.size(); i++) {
			// Each click is on the page just reached, which the pager still holds; idling runs any
			// posted work before the counter is read.
			page(pager, i - 1).findViewById(R.id.nextAdviceWrapperView).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals((i + 1) + "/" + pages.size(), counter.getText().toString());
		}
		View last = page(pager, pages.size() - 1);
		assertEquals(View.VISIBLE, last.findViewById(R.id.returnFirstAdviceTitleTextView).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.nextAdviceContentTextView).getVisibility());
		last.findViewById(R.id.nextAdviceWrapperView).performClick();
		assertEquals("1/" + pages.size(), counter.getText().toString());
	}

	@Test
	public void turnsAddUpAndATapOnTheTopSectorOpensTheSelectedTheme() {
		// Each gesture turns 0.9 rad, just over one sector, and the two add up to index 2 rather
		// than restarting from 0.
		touch(0, -0.45, -0.9, -0.9);
		touch(0, -0.45, -0.9, -0.9);
		assertEquals(_themes.get(2).getTitle(), text(R.id.titleTextView));
		// A tap on the right side, off the top sector, starts nothing.
		touch(0, 0);
		assertNull(shadowOf(_main).getNextStartedActivity());
		// A tap at -π/2, straight up on screen, starts the sheets for the selected theme, with its
		// id and title as extras.
		touch(-Math.PI / 2, -Math.PI / 2);
		Intent sheets = shadowOf(_main).getNextStartedActivity();
		assertEquals(_themes.get(2).getIdentifier(), sheets.getIntExtra("GUIDANCES_ID", -1));
		assertEquals(_themes.get(2).getTitle(), sheets.getStringExtra("GUIDANCES_TITLE"));
	}

	@Test
	public void aTapOnASliceReportsItsPositionOnTheWheel() {
		final List<Integer> clicked = new ArrayList<Integer>();
		((WheelMenu) _wheel).addWheelMenuListener(new WheelMenu.WheelMenuListener() {
			public void menuClicked(int index) { clicked.add(index); }
			public void selectedWheelMenuItemChanged(int index) {}
		});
		// Slice i lies i sevenths of a turn clockwise from the top.
		for (int slice : new int[] { 4, 6 }) {
			// Slice 4 lies below and left of centre at about 2.02 rad; slice 6 lies above and left
			// at about 3.82 rad.
			touch(-Math.PI / 2 + slice * 2 * Math.PI / 7, -Math.PI / 2 + slice * 2 * Math.PI / 7);
		}
		// Expects one menuClicked per tap, in tap order.
		assertEquals(List.of(4, 6), clicked);
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void onAnXxhdpiScreenTheWheelHasASizeAndTurns() {
		assertTrue(_wheel.getWidth() > 0);
		assertEquals(_wheel.getWidth(), _wheel.getHeight());
		touch(0, -0.45, -0.9, -0.9);
		assertEquals(_themes.get(1).getTitle(), text(R.id.titleTextView));
	}

	private static View page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages are matched by the Integer tag on their next wrapper; a page the pager has not
			// built throws AssertionError.
			if (Integer.valueOf(position).equals(page.findViewById(R.id.nextAdviceWrapperView).getTag())) {
				return page;
			}
		}
		throw new AssertionError("no page " + position);
	}
}
