package kankan.wheel.widget;

/**
 * Replacement for the wheel widget library's change listener: told when a wheel's current item
 * changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
