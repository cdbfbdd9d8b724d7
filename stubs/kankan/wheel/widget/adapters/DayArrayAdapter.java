package kankan.wheel.widget.adapters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Replacement for the wheel widget library's day adapter: the days from DAYS_AROUND days before
 * to DAYS_AROUND days after the given date, which is the middle item (getItemsCount() / 2).
 */
public class DayArrayAdapter implements WheelViewAdapter {
	private static final int DAYS_AROUND = 180;

	private final Calendar _calendar;
	private final SimpleDateFormat _format = new SimpleDateFormat("EEE dd MMM yyyy", Locale.FRENCH);

	public DayArrayAdapter(Context context, Calendar calendar) {
		_calendar = (Calendar) calendar.clone();
	}

	@Override
	public int getItemsCount() {
		return DAYS_AROUND * 2 + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		Calendar day = (Calendar) _calendar.clone();
		day.add(Calendar.DAY_OF_YEAR, index - DAYS_AROUND);
		return _format.format(day.getTime());
	}
}
