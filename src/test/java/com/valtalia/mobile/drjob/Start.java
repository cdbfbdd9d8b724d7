/*
 * Launches the app through the launcher intent and follows the splash to the activity it starts.
 * It then renders that window into a bitmap saved as a PNG and prints the visible texts of each
 * row in the home list. Native graphics mode gives real drawing, and GeocoderStandIn answers
 * geocoding lookups made during the start.
 */
package com.valtalia.mobile.drjob;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start, on Robolectric as the Android host: launches the app as a phone's launcher does,
 * lets the splash open the home screen, saves a screenshot and prints the home list.
 * Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GeocoderStandIn.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.registerStandIns();
		Activity splash = Host.launch();
		Activity home = Host.open(Host.waitForNextActivity(splash));
		// Drains work the home activity posted while starting, so its views are filled before they
		// are drawn.
		ShadowLooper.idleMainLooper();

		View decor = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screenshot));
		try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		ListView list = (ListView) home.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		System.out.println("Home screen of " + home.getClass().getSimpleName() + " (target/home-screen.png):");
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder texts = new StringBuilder();
			// Each row is inflated afresh with a null convertView, whatever the ListView currently
			// shows on screen.
			collectTexts(adapter.getView(i, null, list), texts);
			System.out.println("  row " + i + ":" + texts);
		}
	}

	/**
	 * Depth-first walk that appends each visible, non-empty TextView as " [text]"; a row with a
	 * title and a date gives " [title] [date]". Hidden or empty TextViews add nothing.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
