/*
 * Shows a date as three text fields (day number, day and month) inflated from one layout into this
 * LinearLayout; callers fill them through the setters with preformatted strings.
 */
package com.valtalia.mobile.drjob.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtalia.mobile.drjob.R;

public class CalendarView extends LinearLayout {

	private TextView _dayNumTextView;
	private TextView _dayTextView;
	private TextView _monthTextView;

	public CalendarView(Context context) {
		super(context);
		// Inflation must come before loadViews, which finds the text views among the newly added
		// children.
		LayoutInflater.from(context).inflate(R.layout.calendar_view, this);
		loadViews();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.calendar_view, this);
		loadViews();
	}

	private void loadViews() {
		_dayNumTextView = (TextView) findViewById(R.id.dayNumTextView);
		_dayTextView = (TextView) findViewById(R.id.dayTextView);
		_monthTextView = (TextView) findViewById(R.id.monthTextView);
	}

	public void setDayNum(String dayNum) {
		_dayNumTextView.setText(dayNum);
	}

	public void setDay(String day) {
		_dayTextView.setText(day);
	}

	public void setMonth(String month) {
		_monthTextView.setText(month);
	}

}
