package wheel.calendar;

import java.util.Date;

import kankan.wheel.widget.WheelView;

/**
 * Receives the dates before and after a wheel moves, from both DateWheel and TimeWheel.
 */
public interface OnDateWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel    the wheel view whose state has changed
     * @param oldDate  the old date
     * @param newValue the new date
     */
    void onChanged(WheelView wheel, Date oldDate, Date newValue);
}
