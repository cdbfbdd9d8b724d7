/*
 * Builds the callout in code as one horizontal row: an accessory frame, a title-and-subtitle
 * column, then a hidden arrow, which the setters fill or show.
 */
package com.cyrilmottier.polaris;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Polaris' MapCalloutView: the bubble over a selected pin, with a title, a
 * subtitle, an optional left accessory view and an optional disclosure arrow.
 */
public class MapCalloutView extends LinearLayout {

	private final FrameLayout _leftAccessory;
	private final TextView _title;
	private final TextView _subtitle;
	private final TextView _disclosure;

	public MapCalloutView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xEE303030);
		setPadding(12, 8, 12, 8);

		_leftAccessory = new FrameLayout(context);
		addView(_leftAccessory);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		_title = new TextView(context);
		_title.setTextColor(Color.WHITE);
		_subtitle = new TextView(context);
		_subtitle.setTextColor(0xFFCCCCCC);
		texts.addView(_title);
		texts.addView(_subtitle);
		addView(texts);

		_disclosure = new TextView(context);
		_disclosure.setText(" \u203A");
		_disclosure.setTextColor(Color.WHITE);
		_disclosure.setTextSize(22);
		_disclosure.setVisibility(GONE);
		addView(_disclosure);
	}

	public void setTitle(CharSequence title) {
		_title.setText(title);
	}

	public void setSubtitle(CharSequence subtitle) {
		_subtitle.setText(subtitle);
		_subtitle.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
	}

	public void setDisclosureEnabled(boolean enabled) {
		_disclosure.setVisibility(enabled ? VISIBLE : GONE);
	}

	public void setLeftAccessoryView(View view) {
		_leftAccessory.removeAllViews();
		if (view != null) {
			_leftAccessory.addView(view);
		}
	}
}
