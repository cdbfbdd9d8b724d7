/*
 * Shows an hour wheel from 0 to 23 and a cyclic minute wheel in steps of minuteStep, and keeps
 * _currentDate in line with them. onFinishInflate looks up both wheels, sets their adapters and
 * attaches one shared listener that rebuilds _currentDate from the two selected items, then passes
 * the previous and new dates to every registered OnDateWheelChangedListener. setCurrentDate moves
 * the wheels the other way, but only once _initialized has been set at the end of onFinishInflate;
 * before that it just stores the date.
 */
package wheel.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.R;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimeWheel extends FrameLayout {
    private WheelView _hours;
    private WheelView _mins;
    private int textSize;
    /**
     * Minutes per minute-wheel item; item i stands for minute i * minuteStep.
     */
    private int minuteStep;
    private Date _currentDate;
    /**
     * Guards setDateToWheel, since _hours and _mins stay null until onFinishInflate looks them up.
     */
    private boolean _initialized = false;
    private List<OnDateWheelChangedListener> _onWheelChangedListener = new ArrayList<OnDateWheelChangedListener>();

    public TimeWheel(Context context) {
        super(context);
        initView(context, null, -1);
    }

    public TimeWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, -1);
    }

    public TimeWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // The attributes are obtained and recycled without being read; minuteStep and textSize are
        // fixed at 5 and 16 instead.
        context.obtainStyledAttributes(attrs, R.styleable.WheelView).recycle();
        this.minuteStep = 5;
        textSize = 16;

        LayoutInflater.from(context).inflate(R.layout.time_layout, this, true);
    }

    public Date getCurrentDate() {
        return _currentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this._currentDate = currentDate;
        setDateToWheel(currentDate, _hours, _mins);
    }

    public void addOnWheelChangedListener(OnDateWheelChangedListener listener) {
        _onWheelChangedListener.add(listener);
    }

    public void removeOnWheelChangedListener(OnDateWheelChangedListener listener) {
        _onWheelChangedListener.remove(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _initialized = false;

        _hours = (WheelView) findViewById(R.id.hour);
        // Hours 0 to 23 map one to one onto items, so the item index is the hour itself.
        NumericWheelAdapter hoursWheelAdapter = new NumericWheelAdapter(getContext(), 0, 23);
        _hours.setViewAdapter(hoursWheelAdapter);

        _mins = (WheelView) findViewById(R.id.mins);
        // The listener reads item i as minute i * minuteStep; %02d pads each value to two digits,
        // so 5 shows as 05.
        NumericWheelAdapter minutesWheelAdapter = new NumericWheelAdapter(getContext(), 0, 59, minuteStep, "%02d");
        _mins.setViewAdapter(minutesWheelAdapter);
        _mins.setCyclic(true);

        // Runs while _initialized is still false, so this call does not move the wheels.
        setDateToWheel(_currentDate != null ? _currentDate : new Date(), _hours, _mins);

        addChangingListener(_mins, "min");
        addChangingListener(_hours, "hour");


        // set current time
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // May be null if no date was ever set, and listeners then receive null as the old
                // date.
                Date oldDate = _currentDate;
                // The day, seconds and milliseconds come from _currentDate, or from the clock
                // while it is null. Only the hour and minute come from the wheels.
                Calendar calendar = Calendar.getInstance();
                if (oldDate != null) {
                    calendar.setTime(oldDate);
                }
                calendar.set(Calendar.HOUR_OF_DAY, _hours.getCurrentItem());
                // Item to minute: item 7 with a step of 5 sets minute 35.
                calendar.set(Calendar.MINUTE, _mins.getCurrentItem() * minuteStep);
                // Updated before the listeners run, so a listener calling getCurrentDate sees the
                // new time.
                _currentDate = calendar.getTime();

                for (OnDateWheelChangedListener listener : _onWheelChangedListener) {
                    listener.onChanged(wheel, oldDate, _currentDate);
                }
            }
        };

        _hours.addChangingListener(wheelListener);
        _mins.addChangingListener(wheelListener);

        // From here on, setCurrentDate also moves the wheels.
        _initialized = true;

    }

    void setDateToWheel(final Date date, WheelView hours, WheelView mins) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            int curHour = calendar.get(Calendar.HOUR_OF_DAY);
            int curMin = calendar.get(Calendar.MINUTE);

            if (_initialized) {
                hours.setCurrentItem(curHour);
                // Integer division rounds down to a step: 37 minutes with a step of 5 selects item
                // 7, which is 35 minutes, while _currentDate itself keeps 37.
                mins.setCurrentItem(curMin / minuteStep);
            }
        }
    }

    private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
    }
}
