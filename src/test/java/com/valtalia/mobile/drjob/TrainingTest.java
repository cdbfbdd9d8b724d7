/*
 * Exercises the training tab and the screens it opens: the card carousel and its adapter, and the
 * quiz card's score. It also covers the tips web pages, the swipe-to-check checklist with its tip
 * banner, and the question screen driven by shakes and taps. Tests either build MainActivity with
 * the selector extra at 1 to reach the carousel, or build one screen alone, or build a bare
 * CarouselLayout measured to a fixed size. Helpers feed touch and sensor events and look rows up
 * in the ActiveAndroid tables, to tie what is shown to what is stored.
 */
package com.valtalia.mobile.drjob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.nineoldandroids.animation.ValueAnimator;
import com.valtalia.mobile.drjob.activities.CheckListActivity;
import com.valtalia.mobile.drjob.activities.MainActivity;
import com.valtalia.mobile.drjob.activities.QuestionActivity;
import com.valtalia.mobile.drjob.activities.QuizzActivity;
import com.valtalia.mobile.drjob.activities.TrickActivity;
import com.valtalia.mobile.drjob.components.CarouselLayout;
import com.valtalia.mobile.drjob.fragments.TrainingFragment;
import com.valtalia.mobile.drjob.model.Check;
import com.valtalia.mobile.drjob.model.Training;
import com.valtalia.mobile.drjob.model.TrainingCard;
import com.valtalia.mobile.drjob.util.QuizzReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

	/** nineoldandroids keeps its running animators in statics, while the looper is emptied between tests. */
	@Before
	@After
	public void clearAnimations() {
		// Running both before and after means a test neither inherits nor leaves animators that
		// would fire on another test's views.
		ValueAnimator.clearAllAnimations();
	}

	@Test
	public void carouselShowsFourCardsWhoseButtonsOpenTheirScreens() throws Exception {
		Host.registerStandIns();
		// These two saved scores give the mean that the owl assertion at the end checks.
		new QuizzReader().saveScore(2);
		new QuizzReader().saveScore(5);
		// Extra value 1 opens MainActivity on the tab that holds the training carousel, as in the
		// resume test below.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("main-activity-selector", 1);
		Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Lets the fragment's posted work run so the carousel holds its cards before they are
		// counted.
		ShadowLooper.idleMainLooper();

		ViewGroup carousel = (ViewGroup) main.findViewById(R.id.training_card_carousel);
		String[] titles = main.getResources().getStringArray(R.array.training_cards_title_strings);
		Class<?>[] screens = { TrickActivity.class, CheckListActivity.class, QuestionActivity.class, QuizzActivity.class };
		assertEquals(4, carousel.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) carousel.getChildAt(i).findViewById(R.id.training_card_item_title)).getText().toString());
			// Each click records one started activity and getNextStartedActivity pops it, so card
			// i is paired with screens[i] in order.
			carousel.getChildAt(i).findViewById(R.id.training_card_item_button).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The quiz card's owl follows the mean score: (2 + 5) / 2 rounds to 4.
		ImageView owl = (ImageView) carousel.getChildAt(3).findViewById(R.id.training_card_item_hibou);
		assertEquals(R.drawable.quiz_result_hibou_4, shadowOf(owl.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void carouselsOfTwoThreeOrFiveCardsSwipeToTheRightNeighbourAndDrawEachCardOnce() {
		// Each count gets a fresh carousel, covering fewer cards than the four the app shows and
		// one more than that.
		for (int n : new int[] { 2, 3, 5 }) {
			CarouselLayout carousel = carousel(n);
			int center = centered(carousel);
			long t = SystemClock.uptimeMillis();
			// The finger goes down at x 500, moves left to 100 (a 400 px drag, half a card's 800
			// px width), then lifts in place; y stays at 400 throughout.
			float[] xs = { 500, 300, 100, 100 };
			int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
			for (int i = 0; i < 4; i++) {
				// All events share downTime t and their event times step 10 ms apart, so the four
				// read as one quick drag.
				carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 400, 0));
			}
			// One second of looper time lets the snap animation finish before the card positions
			// are read.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// A drag to the left brings the right neighbour to the center, wrapping around: with n
			// = 3 and card 2 centered, card 0 comes next.
			assertEquals((center + 1) % carousel.getChildCount(), centered(carousel));
			// One draw pass at 1000 x 800 px. Each card's onDraw bumps its tag, so a tag of 1 on
			// every card shows that none was skipped or drawn twice.
			carousel.draw(new Canvas(Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888)));
			for (int i = 0; i < carousel.getChildCount(); i++) {
				assertEquals("card " + i + " of " + n, 1, carousel.getChildAt(i).getTag());
			}
		}
	}

	@Test
	public void aSecondAdapterReplacesTheCarouselsCards() {
		CarouselLayout carousel = carousel(4);
		// A carousel built with four cards must hold only the new adapter's three after this, not
		// seven.
		carousel.setAdapter(cards(3));
		assertEquals(3, carousel.getChildCount());
	}

	/** A carousel 1000 x 800 px (cards 800 x 640, the centered one at left 100) of n cards. */
	private static CarouselLayout carousel(int n) {
		CarouselLayout carousel = new CarouselLayout(RuntimeEnvironment.getApplication());
		carousel.setAdapter(cards(n));
		// Exact specs fix the size, so the centered card's left edge falls at (1000 − 800) / 2 =
		// 100, which centered() looks for.
		carousel.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		carousel.layout(0, 0, 1000, 800);
		return carousel;
	}

	/** n plain cards, each counting in its tag how often it is drawn. */
	private static BaseAdapter cards(final int n) {
		return new BaseAdapter() {
			public int getCount() { return n; }
			public Object getItem(int i) { return i; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View convertView, ViewGroup parent) {
				// Builds a new view on each call and never reuses convertView, so every child
				// counts only its own draws.
				return new View(parent.getContext()) {
					@Override
					protected void onDraw(Canvas canvas) {
						// The first draw sets the tag to 1, and each later draw adds 1.
						setTag(getTag() == null ? 1 : (Integer) getTag() + 1);
					}
				};
			}
		};
	}

	/**
	 * Returns the index of the child whose left edge is at 100, the centered slot of a carousel
	 * built by carousel(). It returns -1 if no child sits there, for example mid-animation.
	 */
	private static int centered(ViewGroup carousel) {
		for (int i = 0; i < carousel.getChildCount(); i++) {
			if (carousel.getChildAt(i).getLeft() == 100) {
				return i;
			}
		}
		return -1;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theQuizCardTakesTheMeanScoreWhenTheTrainingTabResumes() throws Exception {
		Host.registerStandIns();
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("main-activity-selector", 1);
		// The score is saved only after setup, so only the pause and resume that follow can bring
		// it into the card.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		new QuizzReader().saveScore(3);
		main.pause().resume();
		// The fragment is looked up by a tag equal to its class name, which is the tag the
		// activity has to use when adding it.
		Fragment training = main.get().getSupportFragmentManager().findFragmentByTag(TrainingFragment.class.getName());
		// _items is private, so reflection reads the card models directly instead of their views.
		Field items = TrainingFragment.class.getDeclaredField("_items");
		items.setAccessible(true);
		// Index 3 is the quiz card, fourth in the carousel order that the first test checks.
		TrainingCard quiz = ((List<TrainingCard>) items.get(training)).get(3);
		assertEquals("3", quiz.getScore());
		assertEquals("5", quiz.getMaxScore());
		assertTrue(quiz.isRecorded());
	}

	@Test
	public void tipsShowTheChosenCheatsExtractedPage() {
		TrickActivity tips = Robolectric.buildActivity(TrickActivity.class).setup().get();
		WebView web = (WebView) tips.findViewById(R.id.webView);
		// The cheats by ZIDX: avant.zip, jour.zip, apres.zip, extracted to astuces/<name>/.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches("file:///.+/astuces/avant/index\\.html"));
		// The radio buttons sit in the first child of the scroll view's content layout, one per
		// cheat.
		ViewGroup radios = (ViewGroup) ((ViewGroup) tips.findViewById(R.id.horizontalScrollViewContentLayout)).getChildAt(0);
		assertEquals(3, radios.getChildCount());
		// Clicking the third button loads the third cheat's page into the same WebView.
		radios.getChildAt(2).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("file:///.+/astuces/apres/index\\.html"));
		// Each button shows its cheat's "on" picture when chosen and "off" otherwise.
		assertEquals(R.drawable.cheat_apres_on, picture(radios.getChildAt(2)));
		assertEquals(R.drawable.cheat_avant_off, picture(radios.getChildAt(0)));
	}

	private static int picture(View radio) {
		// The button drawable is a state list; getCurrent gives the picture for the button's
		// checked state, and the shadow keeps that picture's source resource id.
		return shadowOf(((RadioButton) radio).getButtonDrawable().getCurrent()).getCreatedFromResId();
	}

	@Test
	public void checklistTicksOffSwipedRowsUntilAllAreCheckedAndReinitBringsThemBack() {
		CheckListActivity checks = Robolectric.buildActivity(CheckListActivity.class).setup().get();
		ListView list = (ListView) checks.findViewById(android.R.id.list);
		View allChecked = checks.findViewById(R.id.check_list_allchecked);
		List<Check> all = CheckListActivity.getAll();
		// A swipe of 0.4 of the width leaves the row in place while 0.6 ticks it off, so the
		// threshold lies between the two.
		swipe(list, 1, 0.4f);
		assertEquals(all.size(), list.getAdapter().getCount());
		// A negative share swipes leftward, so both directions tick a row off.
		swipe(list, 1, -0.6f);
		assertEquals(all.size() - 1, list.getAdapter().getCount());
		// Once row 1 is gone, the former row 2 moves up to position 1.
		assertEquals(all.get(2).getTitle(), ((Check) list.getAdapter().getItem(1)).getTitle());
		// Ticks off row 0 once per remaining row. With five rows and one already gone, four more
		// swipes empty the list, and the all-checked view stays hidden before each of them.
		for (int left = all.size() - 1; left > 0; left--) {
			assertEquals(View.GONE, allChecked.getVisibility());
			swipe(list, 0, 0.6f);
		}
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, allChecked.getVisibility());

		// Tapping the all-checked view restores every row and hides that view again.
		allChecked.performClick();
		assertEquals(all.size(), list.getAdapter().getCount());
		assertEquals(View.GONE, allChecked.getVisibility());
		swipe(list, 0, 0.6f);
		// The action bar's right button restores the full list even when only some rows are ticked
		// off.
		checks.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_right_btn).performClick();
		assertEquals(all.size(), list.getAdapter().getCount());
	}

	@Test
	public void checklistTipSlidesInThenOutFiveSecondsLater() {
		CheckListActivity checks = Robolectric.buildActivity(CheckListActivity.class).setup().get();
		View tip = checks.findViewById(R.id.tipView);
		// After 2 s the tip rests fully in place at a translation of 0.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0f, tip.getTranslationY(), 0.5f);
		// Five seconds later it has slid by its own height.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Guards the next assertion, since a zero height would let a translation of 0 pass it as
		// well.
		assertTrue(tip.getHeight() > 0);
		assertEquals(tip.getHeight(), tip.getTranslationY(), 0.5f);
	}

	/** Swipes the row at the position sideways by the share of the list's width. */
	private static void swipe(ListView list, int position, float share) {
		// Lets pending layout finish so the row at the position exists as a child of the list.
		ShadowLooper.idleMainLooper();
		// getChildAt counts on-screen children, which match adapter positions here because the
		// list is never scrolled.
		View row = list.getChildAt(position);
		// The swipe starts at mid-width. On a 480 px list with share 0.6, dx is 288 px, reached in
		// two moves of 144 px each.
		float x = list.getWidth() / 2f, dx = list.getWidth() * share;
		long t = SystemClock.uptimeMillis();
		// Events go to the row rather than the list, so the row's own touch handling performs the
		// swipe; y stays at 10 to keep the motion horizontal.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, 10, 0));
	}

	@Test
	public void questionsShowAnotherOnShakeAndTheAdviceShowsItsComment() {
		// The accelerometer is added to the shadow sensor manager before the activity is built, so
		// the activity finds a sensor to listen to.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Activity questions = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		TextView question = (TextView) questions.findViewById(R.id.question_text);
		// shown looks the displayed text up in the Training table and asserts that exactly one row
		// has it.
		Training shown = shown(question);
		// Without the shown question in the table, the next draw is sure to be another one.
		shown.delete();
		// A reading of 0, 0, 9.8 is gravity at rest, not a shake, so the question stays the same.
		shake(sensors, accelerometer, 0, 0, 9.8f);
		assertEquals(shown.getQuestion(), question.getText().toString());
		// 2, 25, 9 carries a large y component and counts as a shake, which draws another
		// question.
		shake(sensors, accelerometer, 2, 25, 9);
		Training shaken = shown(question);
		assertNotEquals(shown.getQuestion(), shaken.getQuestion());
		shaken.delete();
		// A tap on the bubble also draws a new question, and shaken was deleted so it cannot come
		// back.
		questions.findViewById(R.id.question_bulle_frame).performClick();
		Training tapped = shown(question);
		assertNotEquals(shaken.getQuestion(), tapped.getQuestion());

		// The button reveals the advice text, which must be the shown question's comment.
		questions.findViewById(R.id.question_button).performClick();
		TextView advice = (TextView) questions.findViewById(R.id.question_notif_text);
		assertEquals(View.VISIBLE, advice.getVisibility());
		assertEquals(tapped.getComment(), advice.getText().toString());
	}

	private static void shake(SensorManager sensors, Sensor accelerometer, float... values) {
		// Every event has timestamp 1, and listeners receive the values as given.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(values).setTimestamp(1).build());
	}

	private static Training shown(TextView question) {
		// Matches the ZQUESTION column against the shown text; two rows with the same text would
		// fail the one-row assertion.
		List<Training> rows = new Select().from(Training.class).where("ZQUESTION = ?", question.getText().toString()).execute();
		assertEquals(1, rows.size());
		return rows.get(0);
	}
}
