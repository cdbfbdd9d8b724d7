/*
 * Static helpers that tests call in a set order: registerStandIns before any activity is built,
 * then launch or open to build activities, then waitForNextActivity or await to pump the main
 * looper while the app's background work runs. The reflection in registerStandIns clears a static
 * instance, so each test's fresh application gets its own calendar manager. The helpers keep no
 * state of their own; all state lives in Robolectric's environment, the calendar provider and the
 * news server.
 */
package com.valtalia.mobile.drjob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.android.providers.calendar.CalendarProvider;
import com.valtalia.mobile.drjob.api.DrJobAgendaService;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.providers.CalendarContentProviderManager;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the start and the tests: the stand-ins that the phone and the network
 * give the app, and the launcher's start.
 */
public final class Host {

	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, computed as a long because of the L
	 * suffix.
	 */
	public static final long DAY = 24 * 3600 * 1000L;

	/** Saves an appointment in Lyon as the new-appointment screen does: row and calendar event. */
	public static RendezVous saveRdv(String company, long date) {
		RendezVous rdv = new RendezVous(company, "Développeur");
		rdv.setDateTimestamp(date);
		rdv.setPlace("Lyon");
		rdv.setNotes("");
		new DrJobAgendaService().saveRendezVous(rdv);
		return rdv;
	}

	/** Registers the calendar provider and starts the news server (the JVM's HTTP proxy). */
	public static void registerStandIns() throws Exception {
		// The provider is registered under the authority the app queries, and this must happen
		// before any activity reads the calendar.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		NewsServer.start();
		// The manager keeps one instance per process; each new application gets a new one.
		Field instance = CalendarContentProviderManager.class.getDeclaredField("_calendarService");
		instance.setAccessible(true);
		// Field.set reaches a static field with a null target, and the null value drops the
		// instance from an earlier test.
		instance.set(null, null);
	}

	/** Launches the manifest's launcher activity as the launcher does. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent is resolved from the manifest, so the test follows whatever activity
		// the manifest marks as the launcher entry instead of naming a class.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// already on screen.
		return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Lets the looper and the app's threads run until the activity starts another one. */
	public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		Intent next = null;
		// Runs at most 600 rounds of 100 ms of looper time plus 20 ms of real sleep, which is 60 s
		// of looper time and 12 s of real time. It returns null if nothing was started in that
		// span.
		for (int i = 0; i < 600 && next == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// The real sleep gives the app's worker threads time to post their results back to the
			// main looper.
			Thread.sleep(20);
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/** Runs the looper while the app's background tasks work, until done holds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Runs at most 1000 rounds of 10 ms, about 10 s of real time. The final assertTrue fails
		// the test if done still does not hold by then.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Builds and shows the activity that the intent names. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}
}
