package com.valtalia.mobile.drjob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.model.QuizzScore;
import com.valtalia.mobile.drjob.util.QuizzReader;

/**
 * Shows the result of the last quiz: an image and a comment picked by the last score, plus the
 * mean score. Every exit path finishes this activity.
 */
public class QuizzResultActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizz_result);
		// Init ActionBar
		initActionBar();
		// Update layout
		updateViews();
	}

	/***
	 * Initializing ActionBar
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setCustomView(R.layout.actionbar_quizz);
		// hide ribbon
		ImageView ribbon = (ImageView) actionBar.getCustomView().findViewById(R.id.action_bar_ribbon);
		ribbon.setVisibility(View.GONE);
	}

	private void updateViews() {
		QuizzReader reader = new QuizzReader();
		QuizzScore lastScore = reader.getLastScore();
		int meanScore = reader.getMeanScore();

		// update layout
		ImageView hibou = (ImageView) findViewById(R.id.quizz_result_hibou);
		// The drawable name is built from the score, e.g. score 3 gives "quiz_result_hibou_3", so
		// a drawable must exist for every score value.
		String imgIdentifier = "quiz_result_hibou_" + lastScore.getScore();
		int drawableResourceId = getResources().getIdentifier(imgIdentifier, "drawable",
				this.getPackageName());
		hibou.setImageResource(drawableResourceId);
		// update comment
		TextView valueTV = (TextView) findViewById(R.id.quizz_result_comment_text);
		// The string prefix is "quizz_", not "quiz_" like the drawable. Score 3 looks up
		// "quizz_result_comment_3". A missing name makes getString throw.
		String commentIdentifier = "quizz_result_comment_" + lastScore.getScore();
		int commentResourceId = getResources().getIdentifier(commentIdentifier, "string",
				this.getPackageName());
		valueTV.setText(getString(commentResourceId));
		// update mean score
		TextView meanScoreTV = (TextView) findViewById(R.id.quizz_result_mean_value);
		// The mean is shown out of 5, e.g. 4 gives "4/5".
		meanScoreTV.setText(meanScore + "/5");
	}

	public void onNewChallengeClick(View v) {
		Intent newChallengeIntent = new Intent(this, QuizzActivity.class);
		startActivity(newChallengeIntent);
		// finish this activity, no way to get back to it
		finish();
	}

	public void onCoachClick(View v) {
		Intent backToCoachIntent = new Intent(this, MainActivity.class);
		backToCoachIntent.putExtra(IntentConstants.MAIN_ACTIVITY_SELECTOR, IntentConstants.MAIN_ACTIVITY_COACHME);
		startActivity(backToCoachIntent);
		// finish this activity, no way to get back to it
		finish();
	}

	@Override
	public void onBackPressed() {
		// when back button is pressed, we always redirect to the main activity
		Intent backToQuizzHomePageIntent = new Intent(this, MainActivity.class);
		// Back passes selector 1, while the coach button passes 0.
		backToQuizzHomePageIntent.putExtra(IntentConstants.MAIN_ACTIVITY_SELECTOR, IntentConstants.MAIN_ACTIVITY_TRAINING);
		startActivity(backToQuizzHomePageIntent);
		// finish this activity, no way to get back to it
		finish();
	}
}
