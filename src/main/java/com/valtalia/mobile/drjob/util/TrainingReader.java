/*
 * Picks training questions from the database and counts each pick on the chosen row.
 */
package com.valtalia.mobile.drjob.util;

import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.model.Training;

import java.util.List;
import java.util.Random;

/**
 * Reads the training questions.
 */
public class TrainingReader {

	private final Random _random = new Random();

	/**
	 * A random question; its view counter goes up by one and is saved.
	 */
	public Training getRandomTraining() {
		List<Training> all = new Select().from(Training.class).execute();
		// Needs at least one stored question; an empty table makes nextInt(0) throw
		// IllegalArgumentException.
		Training training = all.get(_random.nextInt(all.size()));
		training.setNbView(training.getNbView() + 1);
		training.save();
		return training;
	}
}
