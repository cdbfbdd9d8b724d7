/*
 * Wraps the database queries for quiz questions and scores. Each call runs its own query, and the
 * reader keeps only a random generator between calls.
 */
package com.valtalia.mobile.drjob.util;

import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.model.Quizz;
import com.valtalia.mobile.drjob.model.QuizzScore;

import java.util.List;
import java.util.Random;

/**
 * Reads the quiz questions and keeps the quiz scores.
 */
public class QuizzReader {

	private final Random _random = new Random();

	/**
	 * A random question; its view counter goes up by one and is saved.
	 */
	public Quizz getRandomQuizz() {
		List<Quizz> all = new Select().from(Quizz.class).execute();
		// Needs at least one stored question: with an empty table, nextInt(0) throws
		// IllegalArgumentException.
		Quizz quizz = all.get(_random.nextInt(all.size()));
		quizz.setNbView(quizz.getNbView() + 1);
		quizz.save();
		return quizz;
	}

	public void saveScore(int score) {
		new QuizzScore(score, System.currentTimeMillis()).save();
	}

	/**
	 * The newest score, or null when none is saved.
	 */
	public QuizzScore getLastScore() {
		List<QuizzScore> scores = new Select().from(QuizzScore.class)
				.orderBy("ZDATE_REALIZE DESC, Id DESC").execute();
		return scores.isEmpty() ? null : scores.get(0);
	}

	/**
	 * The mean of all scores rounded to a whole number, 0 when none is saved.
	 */
	public int getMeanScore() {
		List<QuizzScore> scores = new Select().from(QuizzScore.class).execute();
		if (scores.isEmpty()) {
			return 0;
		}
		int sum = 0;
		for (QuizzScore score : scores) {
			sum += score.getScore();
		}
		// Float division keeps the fraction before rounding: scores 7 and 8 give 7.5, which rounds
		// to 8.
		return Math.round((float) sum / scores.size());
	}
}
