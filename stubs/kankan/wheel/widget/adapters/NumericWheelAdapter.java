package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Replacement for the wheel widget library's numeric adapter: item i is min + i * step, up to max,
 * written with the given format (e.g. "%02d") or as a plain number.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final int _min;
	private final int _max;
	private final int _step;
	private final String _format;

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, 1, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, int step, String format) {
		_min = min;
		_max = max;
		_step = step;
		_format = format;
	}

	@Override
	public int getItemsCount() {
		return (_max - _min) / _step + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes still give a number; the library's adapter returns null.
		int value = _min + index * _step;
		return _format != null ? String.format(_format, value) : Integer.toString(value);
	}
}
