/*
 * Lets a map sit inside swipeable pages: the pager asks canScroll before it takes a horizontal
 * drag, and a MapView under the touch always answers yes.
 */
package com.valtalia.mobile.drjob.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.maps.MapView;

/**
 * A ViewPager that leaves horizontal drags over a MapView to the map, so the map page pans
 * instead of turning the page.
 */
public class ViewPagerMap extends ViewPager {

	public ViewPagerMap(Context context) {
		super(context);
	}

	public ViewPagerMap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Any MapView counts as scrollable for every dx, so a drag that starts over one stays with
		// the map.
		if (v instanceof MapView) {
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
