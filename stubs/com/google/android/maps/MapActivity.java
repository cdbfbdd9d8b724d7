package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for Google Maps v1 MapActivity: a plain Activity whose subclasses say whether they
 * show a route.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
