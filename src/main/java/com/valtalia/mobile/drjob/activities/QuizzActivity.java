package com.valtalia.mobile.drjob.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.model.Quizz;
import com.valtalia.mobile.drjob.util.QuizzReader;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class QuizzActivity extends SherlockActivity {
	private static final int MAX_QUESTIONS = 5;
	private static final String RIGHT_ANSWER_TAG = "right-answer";
	
	/**
	 * 30 000 ms, counted in 100 ms ticks, so the progress bar max is 300.
	 */
	int _maxTime = 30 * 1000;
	boolean _notifBoxHidden = true;
	boolean _commentBoxHidden = true;
	
	ViewGroup _mainView;
	
	// timeslices -> dixieme de seconds
	private Timer _timer;
	
	int _notifBoxHeight;
	
	int _commentBoxHeight;
	
	private QuizzReader _quizzReader;
	private Quizz _currentQuizz;
	
	protected Rect _answerBoxRect;
	private ImageView _ribbon;

	// compteur de question répondue
	private int _nbQuestion = 0;
	private int _score = 0;
	
	private View _answerBLayout;
	private View _answerALayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizz);
		// Récupération de la MainView (celle de type viewgroup)
		_mainView = (ViewGroup) findViewById(R.id.quizz_main_view);
		_quizzReader = new QuizzReader();
		initNotifBox();
		initAnswerBox();
		initActionBar();
		// resetQuizz uses _ribbon from initActionBar and the answer views found by initAnswerBox,
		// so it must stay last.
		resetQuizz();
	}
	
	// Personnalisation de la barre de navigation : barre comprenant l'avancement.
	private void initActionBar() {
	    ActionBar bar = getSupportActionBar();
	    bar.setDisplayShowCustomEnabled(true);
	    bar.setDisplayShowHomeEnabled(false);
	    bar.setDisplayShowTitleEnabled(false);
	    bar.setCustomView(R.layout.actionbar_quizz);
	    _ribbon = (ImageView)bar.getCustomView().findViewById(R.id.action_bar_ribbon);
	}
	
	// Avertissement quand le temps imparti pour répondre est bientôt écoulé
	protected void callWarningEndTimer() {
		View view = findViewById(R.id.quizz_timer_notif);
		// Timer ticks run on the Timer thread, so the notification is built and animated through
		// post on the UI thread.
		view.post( new Runnable() {
			@Override
			public void run() {
				ObjectAnimator anim = getShowTimerNotif(R.drawable.quiz_notif_sablier, R.color.quizz_wrong_red, getString(R.string.quizz_fivesec_left_notif_msg), null);
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {}
					@Override
					public void onAnimationRepeat(Animator animation) { }
					@Override
					public void onAnimationEnd(Animator animation) {		
						// cacher la notif deux secondes plus tard, sans bloquer l'écran entre-temps,
						// sauf si une réponse a été donnée : son commentaire reste affiché
						_mainView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (_answerALayout.isClickable()) {
									getHideTimerNotif().setDuration(1000).start();
									_notifBoxHidden = true;
								}
							}
						}, 2000);
					}
					@Override
					public void onAnimationCancel(Animator animation) {	}
				});
				anim.setDuration(1000).start();
				_notifBoxHidden = false;
			}
		});	
	}
	
	// Quand le temps imparti pour répondre est écoulé (=30sec)
	protected void callEndTimer() {
		View view = findViewById(R.id.quizz_timer_notif);
		view.post( new Runnable() {
			@Override
			public void run() {
				// On expiry the notification slides in over 1000 ms. Only once it has ended are
				// the answers dimmed to 35% and disabled, and a tap on the main view moves on
				// without changing the score.
				ObjectAnimator anim = getShowTimerNotif(R.drawable.quiz_notif_sablier, R.color.quizz_wrong_red, getString(R.string.quizz_time_expired_notif_msg), null);
				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {}
					@Override
					public void onAnimationRepeat(Animator animation) { }
					@Override
					public void onAnimationEnd(Animator animation) {						
						// désactiver les réponses et griser l'interface
						_answerALayout.setClickable(false);
						_answerBLayout.setClickable(false);
						getAlphaAnimator(_answerALayout, 0.35f).start();
						getAlphaAnimator(_answerBLayout, 0.35f).start();
						
						// Ajout d'un listener au clic sur réponse pour annuler l'affichage du commentaire actuel
						_mainView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								_mainView.setOnClickListener(null);
								_answerALayout.setClickable(true);
								_answerBLayout.setClickable(true);
								resetQuizz();
							}
						});
					}
					@Override
					public void onAnimationCancel(Animator animation) {	}
				});
				anim.setDuration(1000).start();
				_notifBoxHidden = false;
			}
		});
	}

	// récupération de la hauteur du panneau de notification
	private void initNotifBox() {
		final RelativeLayout notifBox = (RelativeLayout) findViewById(R.id.quizz_timer_notif);
		ViewTreeObserver notifBoxVto = notifBox.getViewTreeObserver();
		notifBoxVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Runs once, on the first layout, when the measured height is known.
				notifBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// Récupération de la taille de la notification pour cacher l'élement lors de l'initialisation
				_notifBoxHeight = notifBox.getMeasuredHeight();
				// Moves the box down by its own height so it starts off screen.
				if (_notifBoxHidden) {
					ObjectAnimator.ofFloat(notifBox, "translationY", _notifBoxHeight).setDuration(0).start();
				}
			}
		});
	}

	// Initialisation des réponses (tailles, listener ...)
	private void initAnswerBox() {
		_answerBLayout = findViewById(R.id.quizz_answer_b_layout);	
		_answerALayout = findViewById(R.id.quizz_answer_a_layout);
		final ViewTreeObserver answerBoxVto = _answerALayout.getViewTreeObserver();
		answerBoxVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				_answerALayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// The rect is relative to the answer box itself, from (0,0) to its measured width
				// and height.
				_answerBoxRect = new Rect(0, 0, _answerALayout.getMeasuredWidth(), _answerALayout.getMeasuredHeight());
			}
		});
		_answerALayout.setOnClickListener(_answerBoxClickListener);
		_answerBLayout.setOnClickListener(_answerBoxClickListener);
	}

	// listener d'une réponse
	private View.OnClickListener _answerBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Stoppe le timer de la question pour qu'il ne se déclenche pas inutilement
			_timer.cancel();

			// Récupère la réponse sélectionnée
			int answerId = v.getId();
			int backgroundRes;
			
			//Récupère le commentaire associée à la réponse sélectionnée
			String comment = _currentQuizz.getComment();

			String title;
			int hibouRes;
			boolean answer;
			int colorId;

			// Relies on resetAnswerBox having tagged both boxes: the right one holds
			// RIGHT_ANSWER_TAG and the other an empty tag.
			if(v.getTag().equals(RIGHT_ANSWER_TAG)) {
				title = getString(R.string.quizz_right_answer_notif_title);
				backgroundRes = R.drawable.quizz_answer_green_bg;
				hibouRes = R.drawable.quiz_notif_resultat_hibou_right;
				colorId = R.color.quizz_right_green;
				answer = true;
				_score++;
			} else {
				title = getString(R.string.quizz_wrong_answer_notif_title);
				backgroundRes = R.drawable.quizz_answer_red_bg;
				hibouRes = R.drawable.quiz_notif_resultat_hibou_wrong;
				colorId = R.color.quizz_wrong_red;
				answer = false;
			}

			// Suppression des éléments non sélectionné (disparition)
			switch(answerId) {
			case R.id.quizz_answer_a_layout:
				getAlphaAnimator(_answerBLayout, 0.0f).setDuration(1000).start();

				ImageView answerAIcon = (ImageView)findViewById(R.id.quizz_answer_a_icon);

				// Code métier : changement de l'icone en fonction du fait qu'on ait sélectionné ou non la bonne proposition
				if(answer)
				{
					answerAIcon.setImageResource(R.drawable.quiz_a_vert);
				}
				else
				{
					answerAIcon.setImageResource(R.drawable.quiz_a_rouge);
				}
				break;
			// A is not faded here. B slides up onto A's position and covers it.
			case R.id.quizz_answer_b_layout:
				//Si le numéro sélectionné est la réponse B on doit faire "slider" le contenu de B vers A.
				getSlideAnswerBtoABox()
				.setDuration(1000)
				.start();

				ImageView answerBIcon = (ImageView)findViewById(R.id.quizz_answer_b_icon);

				// Code métier
				if(answer)
				{
					answerBIcon.setImageResource(R.drawable.quiz_b_vert);
				}
				else
				{
					answerBIcon.setImageResource(R.drawable.quiz_b_rouge);
				}
				break;
			}

			// changement du background de l'élement sélectionné ( vert = bon, rouge = mauvais)
			v.setBackgroundResource(backgroundRes);

			// Affiche le commentaire
			getShowTimerNotif(hibouRes, colorId, title, comment)
			.setDuration(1000).start();
			_notifBoxHidden = false;
			
			// Désactive les listeners de réponses
			_answerALayout.setClickable(false);
			_answerBLayout.setClickable(false);	

			// One tap anywhere on the main view clears this listener, re-enables both answers and
			// loads the next question or the results.
			_mainView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_mainView.setOnClickListener(null);

					_answerALayout.setClickable(true);
					_answerBLayout.setClickable(true);

					resetQuizz();
				}
			});
		}
	};

	// Remet a zéro le questionnaire ( compte le nombre de question répondu,
	// récupère une nouvelle question, améliore la ribben de progression de la barre de navigation ...)
	private void resetQuizz() {
		// _nbQuestion is incremented after each question is shown, so questions 1 to 5 appear and
		// the sixth call saves the score and opens QuizzResultActivity.
		if(_nbQuestion < MAX_QUESTIONS) {
			// Builds names quiz_ribbon_01 to quiz_ribbon_05. The fixed "0" prefix only fits while
			// MAX_QUESTIONS stays below 10.
			_ribbon.setImageResource(getResources().getIdentifier("quiz_ribbon_0" + (_nbQuestion + 1), "drawable",this.getPackageName())); 
			
			if(!_notifBoxHidden) {
				// hide commentary
				getHideTimerNotif().setDuration(0).start();
				_notifBoxHidden = true;
			}

			_currentQuizz = _quizzReader.getRandomQuizz();
			// Mets à jour la question
			resetQuestionBox();
			// Mets à jour les Réponses
			resetAnswerBox();
			// Relance la minuterie
			startTimer();
			_nbQuestion++;
		}
		else
		{
			_quizzReader.saveScore(_score);
			startActivity(new Intent(this,QuizzResultActivity.class));
			finish();
		}
	}
	
	// Lance la minuterie de la question
	private void startTimer() {
		// A fresh Timer is needed for each question, because a cancelled Timer cannot be scheduled
		// again.
		_timer = new Timer();
		TimerTask timerTask = getTimerTask(_timer);
		// The first tick comes at once, then one every 100 ms.
		_timer.scheduleAtFixedRate(timerTask, 0, 100);
	}

	// Remets à jour les AnswerBoxes (réorganisation des réponses)
	private void resetAnswerBox() {
		getAlphaAnimator(_answerALayout, 1.0f).start();
		getAlphaAnimator(_answerBLayout, 1.0f).start();

		// Undoes the B-to-A slide from the previous answer.
		getResetPosAnswerBBox().start();

		TextView answerAText = (TextView)findViewById(R.id.quizz_answer_a_text);
		TextView answerBText = (TextView)findViewById(R.id.quizz_answer_b_text);

		ImageView answerAIcon = (ImageView)findViewById(R.id.quizz_answer_a_icon);
		ImageView answerBIcon = (ImageView)findViewById(R.id.quizz_answer_b_icon);

		answerAIcon.setImageResource(R.drawable.quiz_a_orange);
		answerBIcon.setImageResource(R.drawable.quiz_b_orange);

		_answerALayout.setBackgroundResource(R.drawable.quizz_answer_bg);
		_answerBLayout.setBackgroundResource(R.drawable.quizz_answer_bg);
		
		// random pour savoir quel bouton est le 'bon'
		int rightAnswerIndex = new Random().nextInt(2);
		switch (rightAnswerIndex) {
		case 0:
			_answerALayout.setTag(RIGHT_ANSWER_TAG);
			_answerBLayout.setTag("");

			answerAText.setText(_currentQuizz.getAnswerTrue());
			answerBText.setText(_currentQuizz.getAnswerFalse());
			break;
		case 1:
			_answerBLayout.setTag(RIGHT_ANSWER_TAG);
			_answerALayout.setTag("");

			answerBText.setText(_currentQuizz.getAnswerTrue());
			answerAText.setText(_currentQuizz.getAnswerFalse());
			break;
		}
	}
	
	// Remets à jour les QuestionBoxes
	private void resetQuestionBox() {
		TextView questionText = (TextView)findViewById(R.id.quizz_question);	
		questionText.setText(_currentQuizz.getQuestion());
	}

	private TimerTask getTimerTask(final Timer t) {
		final ProgressBar timerBar = (ProgressBar)findViewById(R.id.quizz_timer_bar);
		final TextView timerText = (TextView)findViewById(R.id.quizz_timer_text);
		timerBar.setProgress(0);
		// 30000 / 100 = 300 steps, one per tick.
		timerBar.setMax(_maxTime/100);

		return new TimerTask() {
			int progress = 0;
			@Override
			public void run() {
				++progress;
				timerBar.post(new Runnable() {
					@Override
					public void run() {
						timerBar.setProgress(progress);
					}
				});
				
				timerText.post(new Runnable() {
					@Override
					public void run() {
						// Integer division on tenths: at tick 240 it shows (300 - 240) / 10 = 6
						// sec, and from tick 291 on it shows 0 sec.
						timerText.setText((_maxTime/100 - progress)/10 + " sec");
					}
				});
				
				// Tick 300 is the 30 s mark. Cancelling t stops further ticks, so this fires once.
				if(progress == _maxTime/100)
				{
					callEndTimer();
					t.cancel();
				}
				// Tick 240 is 24 s elapsed, with 6 s left on the bar.
				if(progress == 240)
				{
					callWarningEndTimer();
				}
			}
		};
	}

	/*ANIMATION*/
	
	private ObjectAnimator getShowTimerNotif(int iconId, int colorId, String title, String message) {
		TextView notif = (TextView) findViewById(R.id.quizz_timer_notif_title);
		final TextView notifMsg = (TextView) findViewById(R.id.quizz_timer_notif_text);
		ImageView hibou = (ImageView) findViewById(R.id.quizz_timer_notif_hibou);
		
		if(message==null || message.equals("")) {
			notifMsg.setVisibility(View.GONE);
		} else {
			notifMsg.setVisibility(View.VISIBLE);
			notifMsg.setText(message);
		}
		
		// A colorId of 0 keeps the title colour from the previous notification.
		if(colorId!=0) {
			int colorTitle = getResources().getColor(colorId);
			notif.setTextColor(colorTitle);
		}
		
		notif.setText(title);
		hibou.setImageResource(iconId);
		
		// show notification
		RelativeLayout notifBox = (RelativeLayout) findViewById(R.id.quizz_timer_notif);
		// translationY 0 is the laid-out, fully visible position. Hidden is translationY =
		// _notifBoxHeight.
		return ObjectAnimator.ofFloat(notifBox, "translationY", 0);
	}
	
	private ObjectAnimator getHideTimerNotif() {
		RelativeLayout notifBox = (RelativeLayout) findViewById(R.id.quizz_timer_notif);
		return ObjectAnimator.ofFloat(notifBox, "translationY", _notifBoxHeight);
	}
	
	private ObjectAnimator getSlideAnswerBtoABox() {
		int a = _answerALayout.getTop();
		int b = _answerBLayout.getTop();
		
		// The offset is negative when B lies below A, e.g. A top 100 and B top 260 give -160,
		// which brings B onto A.
		return ObjectAnimator.ofFloat(_answerBLayout, "translationY", a - b);
	}
	
	private ObjectAnimator getResetPosAnswerBBox() {
		return ObjectAnimator.ofFloat(_answerBLayout, "translationY", 0);
	}
	
	private ObjectAnimator getAlphaAnimator(View view, float alpha) {
		return ObjectAnimator.ofFloat(view, "alpha", alpha);
	}
	
	@Override
	public void onBackPressed() {
		// The quiz is finished rather than kept, so opening it again starts a new one.
		Intent intent = new Intent(this,MainActivity.class);
		// filtre pour affichage de l'écran de profil
		intent.putExtra(IntentConstants.MAIN_ACTIVITY_SELECTOR, IntentConstants.MAIN_ACTIVITY_TRAINING);
		startActivity(intent);
		// The question's timer stops with the quiz.
		_timer.cancel();
		finish();
	}
}
