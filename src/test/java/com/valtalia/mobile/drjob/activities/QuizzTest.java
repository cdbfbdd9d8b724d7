/*
 * Robolectric tests of the quiz and its result screen: scoring five answers, the countdown timer
 * and its five-second warning box, and where back and the result buttons lead. Answers are picked
 * by the "right-answer" view tag. Animations and posted work are driven by idling the main looper
 * for set amounts of time, and nineoldandroids animators are cleared around every test. Leaving
 * either screen is checked through the next started intent, mostly by its "main-activity-selector"
 * extra (0 for coach, 1 for training).
 */
package com.valtalia.mobile.drjob.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.valtalia.mobile.drjob.Host;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.util.QuizzReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizzTest {

	/** nineoldandroids keeps its running animators in statics, while the looper is emptied between tests. */
	@Before
	@After
	public void clearAnimations() {
		ValueAnimator.clearAllAnimations();
	}

	private static QuizzActivity openQuizz() {
		// Builds the quiz through `setup`, then idles the looper so the first question's posted
		// work has run.
		QuizzActivity quizz = Robolectric.buildActivity(QuizzActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return quizz;
	}

	/** Taps the right answer or the wrong one of the question shown. */
	private static void answer(Activity quizz, boolean right) {
		View a = quizz.findViewById(R.id.quizz_answer_a_layout);
		View b = quizz.findViewById(R.id.quizz_answer_b_layout);
		(("right-answer".equals(a.getTag())) == right ? a : b).performClick();
		// Two seconds of looper time let the feedback box animate in before its text is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void fiveAnswersSaveTheScoreAndTheResultShowsItsOwlCommentAndMean() throws Exception {
		// A previous score of 5 is saved first, so the result screen has two scores to average.
		new QuizzReader().saveScore(5);
		QuizzActivity quizz = openQuizz();
		for (int i = 0; i < 5; i++) {
			// The first two answers are right and the last three wrong, giving a score of 2.
			answer(quizz, i < 2);
			assertEquals(quizz.getString(i < 2 ? R.string.quizz_right_answer_notif_title
					: R.string.quizz_wrong_answer_notif_title), text(quizz, R.id.quizz_timer_notif_title));
			// Tapping the main view moves on to the next question. After the fifth question it
			// ends the quiz.
			quizz.findViewById(R.id.quizz_main_view).performClick();
		}
		assertEquals(2, new QuizzReader().getLastScore().getScore());
		Intent next = shadowOf(quizz).getNextStartedActivity();
		assertEquals(QuizzResultActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(quizz.isFinishing());

		Activity result = Host.open(next);
		ImageView owl = (ImageView) result.findViewById(R.id.quizz_result_hibou);
		// A score of 2 selects the owl image and the comment numbered 2.
		assertEquals(R.drawable.quiz_result_hibou_2, shadowOf(owl.getDrawable()).getCreatedFromResId());
		assertEquals(result.getString(R.string.quizz_result_comment_2), text(result, R.id.quizz_result_comment_text));
		// (5 + 2) / 2 rounds to 4.
		assertEquals("4/5", text(result, R.id.quizz_result_mean_value));
	}

	@Test
	public void theTimerRunToItsEndDisablesTheAnswers() throws Exception {
		ActivityController<QuizzActivity> controller = Robolectric.buildActivity(QuizzActivity.class);
		// A one-second timer (ten ticks of 100 ms) instead of thirty seconds.
		controller.get()._maxTime = 1000;
		QuizzActivity quizz = controller.setup().get();
		View a = quizz.findViewById(R.id.quizz_answer_a_layout);
		// Up to 400 steps, each advancing looper time by 100 ms and also sleeping 20 ms of
		// wall-clock time, until answer `a` is no longer clickable.
		for (int i = 0; i < 400 && a.isClickable(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertFalse(a.isClickable());
		assertFalse(quizz.findViewById(R.id.quizz_answer_b_layout).isClickable());
		assertEquals(quizz.getString(R.string.quizz_time_expired_notif_msg), text(quizz, R.id.quizz_timer_notif_title));
		// Once the timer runs out the answers are locked, the expired message shows, and the
		// counter reads 0 sec.
		assertEquals("0 sec", text(quizz, R.id.quizz_timer_text));

		quizz.findViewById(R.id.quizz_main_view).performClick();
		// Moving to the next question makes the answers clickable again.
		assertTrue(a.isClickable());
	}

	@Test
	public void theFiveSecondWarningLeavesTheScreenFreeAndGoesTwoSecondsLater() {
		QuizzActivity quizz = openQuizz();
		View box = quizz.findViewById(R.id.quizz_timer_notif);
		long start = System.currentTimeMillis();
		quizz.callWarningEndTimer();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// The main thread was not held while the warning showed.
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertEquals(quizz.getString(R.string.quizz_fivesec_left_notif_msg), text(quizz, R.id.quizz_timer_notif_title));
		// A translation of 0 means the warning box is fully shown.
		assertEquals(0f, box.getTranslationY(), 0);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(quizz._notifBoxHidden);
		// After the three further seconds the box is marked hidden and has slid down by its own
		// height, to within half a pixel.
		assertEquals(quizz._notifBoxHeight, box.getTranslationY(), 0.5f);

		// An answer given while the warning shows keeps its comment.
		quizz.callWarningEndTimer();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		answer(quizz, true);
		// The warning's own hide step would have run within these three seconds. The right-answer
		// title and the box at 0 show that it did not hide the answer's comment.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(quizz.getString(R.string.quizz_right_answer_notif_title), text(quizz, R.id.quizz_timer_notif_title));
		assertEquals(0f, box.getTranslationY(), 0);
	}

	@Test
	public void backFromTheQuizzOpensTheTrainingTab() throws Exception {
		Host.registerStandIns();
		QuizzActivity quizz = openQuizz();
		answer(quizz, true);
		quizz.onBackPressed();
		Intent next = shadowOf(quizz).getNextStartedActivity();
		// Back from the quiz asks for the training tab, selector 1.
		assertEquals(1, next.getIntExtra("main-activity-selector", -1));
		Activity main = Host.open(next);
		assertEquals(R.id.main_tab_training, ((RadioGroup) main.findViewById(R.id.main_tab_radio_group)).getCheckedRadioButtonId());
		// `isShown` also checks the carousel's ancestors, so the training tab must be the visible
		// one.
		assertTrue(main.findViewById(R.id.training_card_carousel).isShown());
		assertTrue(quizz.isFinishing());
	}

	@Test
	public void resultButtonsOpenANewQuizzTheCoachOrTheTraining() {
		// A saved score lets the result screen build without a quiz having just been played.
		new QuizzReader().saveScore(0);
		assertEquals(QuizzActivity.class.getName(), leaveResult(R.string.quizz_new_challenge).getComponent().getClassName());
		// The coach button sends selector 0, while back from the result screen sends selector 1,
		// the same tab as back from the quiz.
		assertEquals(0, leaveResult(R.string.coachMeTitle).getIntExtra("main-activity-selector", -1));
		assertEquals(1, leaveResult(0).getIntExtra("main-activity-selector", -1));
	}

	/** Leaves the result screen by the button with that label, or by back for 0. */
	private static Intent leaveResult(int label) {
		QuizzResultActivity result = Robolectric.buildActivity(QuizzResultActivity.class).setup().get();
		if (label == 0) {
			result.onBackPressed();
		} else {
			ArrayList<View> buttons = new ArrayList<View>();
			// Finds the button by its visible label text in the content view and taps the first
			// view that matches.
			result.findViewById(android.R.id.content).findViewsWithText(buttons, result.getString(label), View.FIND_VIEWS_WITH_TEXT);
			buttons.get(0).performClick();
		}
		assertTrue(result.isFinishing());
		return shadowOf(result).getNextStartedActivity();
	}
}
