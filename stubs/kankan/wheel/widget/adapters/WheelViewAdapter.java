package kankan.wheel.widget.adapters;

/**
 * Replacement for the wheel widget library's adapter: the items a WheelView shows, as text.
 */
public interface WheelViewAdapter {
	/**
	 * Text only; the library's adapter hands out item views.
	 */
	int getItemsCount();

	CharSequence getItemText(int index);
}
