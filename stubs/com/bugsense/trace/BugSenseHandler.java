package com.bugsense.trace;

import android.content.Context;

/**
 * Stand-in for the BugSense crash-report service: sends nothing and does nothing.
 */
public class BugSenseHandler {
	/**
	 * Does nothing here, unlike BugSense, which starts crash reporting.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
