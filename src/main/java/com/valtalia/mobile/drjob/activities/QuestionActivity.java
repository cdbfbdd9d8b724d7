/*
 * Shows a random training question, draws a new one when the question is tapped or the phone is
 * shaken, and slides up the training's comment in a bottom panel when the advice control is
 * tapped. onCreate sets up the action bar and shake listener, creates the reader and layout, then
 * calls resetQuestion. resetQuestion picks a training, hides the panel instantly, sets the text
 * and restarts the bubble, owl/button and blinking question-mark animations. The inner helper
 * classes look up views in the content layout, so they must be created after setContentView.
 * Shakes are only listened for between onResume and onPause.
 */
package com.valtalia.mobile.drjob.activities;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.model.Training;
import com.valtalia.mobile.drjob.util.ShakeEventListener;
import com.valtalia.mobile.drjob.util.TrainingReader;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class QuestionActivity extends SherlockActivity {
	/**
	 * Slide-in duration in milliseconds for the comment panel, used by onAdviceClick.
	 */
	private static final int NOTIF_DURATION = 500;
	private Training _currentTraining;
	private TrainingReader _reader;
	private AnimateHibou _animateHibou;
	private AnimateQuestion _animateQuestion;
	private AnimateNotif _animateNotif;
	private SensorManager _sensorManager;
	private ShakeEventListener _sensorListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		initShakerListener();
		_reader = new TrainingReader();
		setContentView(R.layout.activity_question);
		// AnimateNotif and resetQuestion both call findViewById, so they must run after
		// setContentView or they would get null views.
		_animateNotif = new AnimateNotif();
		resetQuestion();
	}

	// Détection du gesture de secouer pour la génération de nouvelle question
	private void initShakerListener() {
		_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		_sensorListener = new ShakeEventListener();
		// The shake callback takes the same path as tapping the question, so each shake draws a
		// new training.
		_sensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				resetQuestion();
			}
		});
	}
	
	private void initActionBar() {
	    ActionBar bar = getSupportActionBar();
	    bar.setDisplayShowCustomEnabled(true);
	    bar.setDisplayShowHomeEnabled(false);
	    bar.setDisplayShowTitleEnabled(false);
	    bar.setCustomView(R.layout.actionbar_question);
	}
	
	// enregistrement du listener dès que l'activité est affichée
	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means shakes are only handled while the
		// activity is in the foreground; SENSOR_DELAY_UI sets the sampling rate.
		_sensorManager.registerListener(_sensorListener, _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
	}
	
	// désenregistrement du listener dès que l'activité est cachée
	@Override
	protected void onPause() {
		_sensorManager.unregisterListener(_sensorListener);
		super.onPause();
	}

	private void resetQuestion() {
		_currentTraining = _reader.getRandomTraining();
		// A duration of 0 makes a comment left from the previous question vanish at once. Before
		// the first layout pass the panel animators are still null, so this does nothing and the
		// layout listener hides the panel instead.
		_animateNotif.hideNotif(0);
		TextView questionText = (TextView) findViewById(R.id.question_text);
		questionText.setText(_currentTraining.getQuestion());

		// The helpers are built once, on the first reset, and reused on each later one.
		if(_animateQuestion==null) {
			_animateQuestion = new AnimateQuestion();
		}
		_animateQuestion.start();
		
		if(_animateHibou==null) {
			_animateHibou = new AnimateHibou();
		}
		_animateHibou.showHibou();
		animateQuestionMarks();
	}

	// animation des ? "clignotants"
	private void animateQuestionMarks() {
		ImageView q1 = (ImageView) findViewById(R.id.question_qone);
		ImageView q2 = (ImageView) findViewById(R.id.question_qtwo);
		ImageView q3 = (ImageView) findViewById(R.id.question_qthree);

		// TODO utiliser 1 seul animator facilement (PathDrawable ??, framealpha, etc ...)
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(q1, "alpha", 1,0f,1);
		ObjectAnimator oa2 = ObjectAnimator.ofFloat(q2, "alpha", 1,0f,1);
		ObjectAnimator oa3 = ObjectAnimator.ofFloat(q3, "alpha", 1,0f,1);

		// The delays stagger the marks: q3 starts at 0 ms, q2 at 500 ms and q1 at 1500 ms. Each
		// fades 1→0→1 over 1500 ms and repeats forever, so the marks blink in turn.
		oa1.setStartDelay(1500);
		oa1.setDuration(1500);
		oa1.setRepeatCount(ObjectAnimator.INFINITE);
		oa1.start();

		oa2.setStartDelay(500);
		oa2.setDuration(1500);
		oa2.setRepeatCount(ObjectAnimator.INFINITE);
		oa2.start();

		oa3.setDuration(1500);
		oa3.setRepeatCount(ObjectAnimator.INFINITE);
		oa3.start();
	}
	
	// méthode générique
	public void onAdviceClick(View v) {
		// The comment may be null or empty; showNotif then hides the message text but still slides
		// the panel up.
		String comment = _currentTraining.getComment();
		_animateNotif.showNotif(comment,NOTIF_DURATION);
		_animateHibou.hideHibou();
	}

	// méthode générique
	public void onQuestionClick(View v) {
		resetQuestion();
	}

	/**
	 * Fades the owl image and the button together: _animReset forces both to alpha 0, and _animSet
	 * fades both from 0 to 1.
	 */
	class AnimateHibou {
		private AnimatorSet _animReset;
		private AnimatorSet _animSet;
		
		AnimateHibou() {
			ImageView hibou = (ImageView) findViewById(R.id.question_hibou);
			Button but = (Button) findViewById(R.id.question_button);

			ObjectAnimator resetBut = ObjectAnimator.ofFloat(but, "alpha",0.0f);
			ObjectAnimator resetHibou = ObjectAnimator.ofFloat(hibou, "alpha",0.0f);

			_animReset = new AnimatorSet();
			_animReset.playTogether(resetBut, resetHibou);

			ObjectAnimator showBut = ObjectAnimator.ofFloat(but, "alpha",0.0f, 1.0f);
			ObjectAnimator showHibou = ObjectAnimator.ofFloat(hibou, "alpha",0.0f, 1.0f);

			_animSet = new AnimatorSet();
			_animSet.playTogether(showBut, showHibou);
		}
		
		void showHibou() {
			// Cancels any fade-in still running, snaps both views to transparent, then fades them
			// in over 500 ms after a 2000 ms delay. For example, after a shake the owl appears
			// between 2.0 and 2.5 seconds later.
			_animSet.cancel();
			_animReset.setDuration(0).start();
			_animSet.setStartDelay(2000);
			_animSet.setDuration(500).start();
		}

		void hideHibou() {
			// Cancelling the pending fade-in first keeps it from bringing the owl back after this
			// 200 ms fade-out.
			_animSet.cancel();
			_animReset.setDuration(200).start();
		}
	}

	// animation de l'apparition/disparition du commentaire (bas de page)
	class AnimateNotif {
		/**
		 * Measured panel height; used as a translationY that pushes the panel fully below its
		 * laid-out position.
		 */
		int _notifBoxHeight;

		/**
		 * Read by the layout listener, so a panel marked hidden before it was measured is hidden
		 * once its height is known.
		 */
		protected boolean _notifBoxHidden = true;

		ObjectAnimator _hideNotif;
		ObjectAnimator _showNotif;
		
		public AnimateNotif() {
			initNotifBox();
		}

		private void initNotifBox() {
			final RelativeLayout notifBox = (RelativeLayout) findViewById(R.id.question_notif);
			ViewTreeObserver notifBoxVto = notifBox.getViewTreeObserver();
			notifBoxVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself, so the animators are built once, from the first
					// measurement. Until this runs, showNotif and hideNotif do nothing.
					notifBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					_notifBoxHeight = notifBox.getMeasuredHeight();
					_showNotif = ObjectAnimator.ofFloat(notifBox, "translationY", 0);
					// For a panel 120 px high, showing animates translationY to 0 and hiding
					// animates it to 120.
					_hideNotif = ObjectAnimator.ofFloat(notifBox, "translationY",_notifBoxHeight);
					if(_notifBoxHidden) {
						hideNotif(0);
					}
				}
			});			
		}

		void showNotif(String message, int duration) {
			if(_hideNotif!=null && _showNotif!=null) {
				final TextView notifMsg = (TextView) findViewById(R.id.question_notif_text);
				if(message==null || message.equals("")) {
					notifMsg.setVisibility(View.GONE);
				} else {
					notifMsg.setVisibility(View.VISIBLE);
					notifMsg.setText(message);
				}
	
				// Cancelling the opposing animator stops both from driving translationY at the
				// same time.
				_hideNotif.cancel();
				_showNotif.setDuration(duration).start();
				_notifBoxHidden = false;
			}
		}

		void hideNotif(int duration) {
			if(_hideNotif!=null && _showNotif!=null) {
				_showNotif.cancel();
				_hideNotif.setDuration(duration).start();
				_notifBoxHidden = true;
			}
		}
	}

	// petite animation propre à la bulle de fond
	class AnimateQuestion {
		private AnimatorSet _animSet;
		
		public AnimateQuestion() {
			final RelativeLayout question = (RelativeLayout) findViewById(R.id.question_bulle_frame);
			final TextView text = (TextView) findViewById(R.id.question_text);
			ObjectAnimator oa1 = ObjectAnimator.ofFloat(text, "alpha", 0f, 1f);
			oa1.setInterpolator(new AccelerateInterpolator());
			// The bubble starts rotated 10 degrees at 110% scale and settles to 0 degrees and
			// 100%, while the text fades in along an accelerating curve.
			ObjectAnimator oa2 = ObjectAnimator.ofFloat(question, "rotation", 10, 0);
			ObjectAnimator oa3 = ObjectAnimator.ofFloat(question, "scaleX", 1.1f, 1);
			ObjectAnimator oa4 = ObjectAnimator.ofFloat(question, "scaleY", 1.1f, 1);

			_animSet = new AnimatorSet();
			_animSet.playTogether(oa1, oa2, oa3, oa4);
		}
		
		void start() {
			// All four animations run together over 2000 ms, and the same set is restarted on each
			// reset.
			_animSet.setDuration(2000).start();
		}
	}
}
