/*
 * Checks the cold start as a launcher performs it. The launcher activity is the splash, which
 * extracts each cheat archive to a folder holding index.html. The splash then finishes itself and
 * starts MainActivity, whose list must be shown.
 */
package com.valtalia.mobile.drjob;

import android.app.Activity;
import android.content.Intent;

import com.valtalia.mobile.drjob.activities.MainActivity;
import com.valtalia.mobile.drjob.activities.SplashScreenActivity;
import com.valtalia.mobile.drjob.model.Cheat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherSplashExtractsTheCheatsThenOpensMainActivity() throws Exception {
		Host.registerStandIns();
		Activity splash = Host.launch();
		assertTrue(splash instanceof SplashScreenActivity);

		Intent next = Host.waitForNextActivity(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Back from the main screen does not come back to the splash.
		assertTrue(splash.isFinishing());

		// The folder is fixed when the class loads, from the external storage of that moment.
		Field rootFolder = SplashScreenActivity.class.getDeclaredField("ROOT_FOLDER");
		rootFolder.setAccessible(true);
		for (Cheat cheat : SplashScreenActivity.getAll()) {
			// The folder name is the archive's file name up to its first dot; an archive avant.zip
			// gives the folder avant.
			String name = new File(cheat.getArchive()).getName().split("\\.")[0];
			assertTrue(name, new File((String) rootFolder.get(null), name + "/index.html").isFile());
		}
		assertTrue(Host.open(next).findViewById(R.id.listView).isShown());
	}
}
