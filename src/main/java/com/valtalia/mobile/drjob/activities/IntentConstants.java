/*
 * Shared intent extra keys, plus the integer codes that choose a main-activity section.
 */
package com.valtalia.mobile.drjob.activities;

public interface IntentConstants {

    String MAIN_ACTIVITY_SELECTOR = "main-activity-selector";

    int MAIN_ACTIVITY_COACHME = 0;

    int MAIN_ACTIVITY_TRAINING = 1;

    int MAIN_ACTIVITY_AGENDA = 2;

    int MAIN_ACTIVITY_MORE = 3;

    String AGENDA_ACTIVITY_RDV_EXTRA = "rendez-vous";
}
