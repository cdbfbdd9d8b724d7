/*
 * Shows a dialog with a date wheel and a time wheel, and keeps the chosen moment in _date. The
 * host activity is cast to DateTimePickerDialogListener in onAttach. The Save and Cancel buttons
 * call back into the host with this fragment, so the host can read getCurrentDate afterwards.
 * setCurrentDate may run before or after onCreateDialog; if it runs before, it only stores the
 * date, and onCreateDialog then pushes that date to both wheels. Each wheel's change listener
 * merges its part into _date and refreshes both text labels.
 */
package com.valtalia.mobile.drjob.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtalia.mobile.drjob.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import wheel.calendar.DateWheel;
import wheel.calendar.OnDateWheelChangedListener;
import wheel.calendar.TimeWheel;

public class DateTimePickerDialogFragment extends DialogFragment {
	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. */
	public interface DateTimePickerDialogListener {
		public void onDialogPositiveClick(DialogFragment dialog);
		public void onDialogNegativeClick(DialogFragment dialog);
	}
	
	private TextView _commentTextView;
	private TextView _titleTextView;
	private TextView _selectedDateTextView;
	private TextView _selectedTimeTextView;
	
	private TimeWheel _timeWheel;
	private DateWheel _dateWheel;
	/**
	 * Set once onCreateDialog has looked up the wheels; until then setCurrentDate must not touch
	 * them.
	 */
	private boolean _created = false;
	
	/**
	 * Moment shown by the wheels; the date listener replaces only its calendar day, and the time
	 * listener only its hour and minute.
	 */
	private Date _date;
	
	// Use this instance of the interface to deliver action events
	DateTimePickerDialogListener _dateTimePickerDialogListener;
	
	/**
	 * Shared by every instance; with the French locale, weekday and month names are printed in
	 * French.
	 */
	private static SimpleDateFormat _dateSdf = new SimpleDateFormat("EEE dd MMM yyyy", Locale.FRENCH);
	private static SimpleDateFormat _timeSdf = new SimpleDateFormat("HH:mm", Locale.FRENCH);


	public String getTitle() {
		return this._titleTextView.getText().toString(); 
	}
	
	public String getComment() {
		return this._commentTextView.getText().toString(); 
	}
	
	/**
	 * Stores the date and, if the dialog already exists, moves both wheels to it; otherwise
	 * onCreateDialog applies it later.
	 */
	public void setCurrentDate(Date date) {
		_date = date;
		
		if (_created) {
			_dateWheel.setCurrentDate(date);
			_timeWheel.setCurrentDate(date);
		}
	}
	
	public Date getCurrentDate() {
		return _date;
	}
	
	/* Override the Fragment.onAttach() method to instantiate the DateTimePickerDialogListener */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the listener so we can send events to the host
			_dateTimePickerDialogListener = (DateTimePickerDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement DateTimePickerDialogListener");
		}
	} 
	
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		 // Use the Builder class for convenient dialog construction
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		 View alertDialogView = layoutInflater.inflate(R.layout.date_time_picker_dialog, null);
		 
		 _timeWheel = (TimeWheel) alertDialogView.findViewById(R.id.calendar_edit_date_timewheel);
		 _dateWheel = (DateWheel) alertDialogView.findViewById(R.id.calendar_edit_date_datewheel);
		 
		 // The listener fields are set by field initializers during construction, so they already
		 // exist here even though they are declared further down.
		 _dateWheel.addOnWheelChangedListener(_dateChangedListener);
		 _timeWheel.addOnWheelChangedListener(_timeChangedListener);
		 
		 _selectedDateTextView = (TextView) alertDialogView.findViewById(R.id.selectedDateTextView);
		 _selectedTimeTextView = (TextView) alertDialogView.findViewById(R.id.selectedTimeTextView);
		 
		 // Must be set before the call below, so that setCurrentDate forwards the stored date to
		 // the wheels instead of only storing it again.
		 _created = true;
		 
		 if (this._date != null) {
			 setCurrentDate(this._date);
		 }
		 
		 builder.setView(alertDialogView);
		 
		 // Add action buttons
		 builder.setTitle(R.string.dateTime)
		           .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   // Passes the fragment itself so the host can call getCurrentDate to
		            	   // read the picked value.
		            	   _dateTimePickerDialogListener.onDialogPositiveClick(DateTimePickerDialogFragment.this);
		               }
		           })
		           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   _dateTimePickerDialogListener.onDialogNegativeClick(DateTimePickerDialogFragment.this);
		               }
		           });      
		 Dialog dialog = builder.create();
		 // Show the soft keyboard when the dialog opens
		 dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		 return dialog;
	}
	 
	 OnDateWheelChangedListener _dateChangedListener = new OnDateWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, Date oldDate, Date date) {
				// Starts from _date to keep its time of day and takes only year, month and day
				// from the wheel; Calendar.set(year, month, day) leaves hour, minute and second
				// untouched, so a stored 14:30 moved to another day stays at 14:30.
				Calendar cal = GregorianCalendar.getInstance();
				Calendar cal2 = GregorianCalendar.getInstance();
				
				cal.setTime(_date);
				cal2.setTime(date);
				cal.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DATE));
				_date = cal.getTime();
				_selectedDateTextView.setText(_dateSdf.format(_date));
				_selectedTimeTextView.setText(_timeSdf.format(_date));
			}
	 };
	 
	 OnDateWheelChangedListener _timeChangedListener = new OnDateWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, Date oldDate, Date date) {
				Calendar cal = GregorianCalendar.getInstance();
				Calendar cal2 = GregorianCalendar.getInstance();
				
				// Keeps the calendar day of _date and copies only hour and minute from the time
				// wheel; the seconds and milliseconds of _date carry over.
				cal.setTime(_date);
				cal2.setTime(date);
				cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
				_date = cal.getTime();
				_selectedTimeTextView.setText(_timeSdf.format(_date));
				_selectedDateTextView.setText(_dateSdf.format(_date));
			}
	 };
}
