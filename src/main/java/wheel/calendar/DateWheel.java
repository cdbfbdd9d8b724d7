/*
 * Shows one wheel of days centred on a chosen date and reports each scroll as a pair of dates.
 * setCurrentDate or onFinishInflate builds a DayArrayAdapter from the date and parks the wheel on
 * its middle item, so each wheel index stands for a day offset from _currentDate. The listener
 * added in onFinishInflate turns the old and new indices into dates and passes them to every
 * registered OnDateWheelChangedListener. Scrolling does not change _currentDate; only
 * setCurrentDate moves it.
 */
package wheel.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kankan.wheel.R;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.DayArrayAdapter;

public class DateWheel extends FrameLayout {
    private WheelView _dayWheel;
    private Date _currentDate;
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice,
     * and remove drops one occurrence.
     */
    private List<OnDateWheelChangedListener> _onWheelChangedListener = new ArrayList<OnDateWheelChangedListener>();
    private int textSize;
    /**
     * Item count of the current day adapter; the listener treats half of it as the index of
     * _currentDate.
     */
    private int _daysCount;

    public DateWheel(Context context) {
        super(context);
        initView(context, null, -1);
    }

    public DateWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, -1);
    }

    public DateWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    void initView(Context context, AttributeSet attrs, int defStyle) {

        // Reads textSize from the WheelView styleable, defaulting to 25; the TypedArray must be
        // recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        textSize = (int) a.getDimension(R.styleable.WheelView_textSize, 25);
        a.recycle();

        // Attaches date_layout to this view, so the day wheel can be looked up as soon as the
        // constructor runs.
        LayoutInflater.from(getContext()).inflate(R.layout.date_layout, this, true);
        _dayWheel = (WheelView) findViewById(R.id.day);
    }

    public Date getCurrentDate() {
        return _currentDate;
    }

    /**
     * Rebuilding the adapter also recentres the wheel, and later scrolls are measured from this
     * date.
     */
    public void setCurrentDate(Date currentDate) {
        this._currentDate = currentDate;
        setDateToWheel(currentDate, _dayWheel);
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
        // Falls back to the clock when no date was set, so the wheel has an adapter before the
        // listener is attached.
        if (_currentDate == null) {
            _currentDate = new Date();
        }
        setDateToWheel(_currentDate, _dayWheel);

        final OnWheelChangedListener wlistener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar cal = GregorianCalendar.getInstance();

                // Index minus half the count gives a day offset: with 61 items the wheel starts at
                // 30, so index 32 gives -30 + 32 = 2 days after _currentDate, and index 30 gives
                // the date itself.
                int oday = -_daysCount / 2 + oldValue;
                int nday = -_daysCount / 2 + newValue;
                cal.setTime(getCurrentDate());
                cal.add(Calendar.DAY_OF_YEAR, nday);
                Date newDate = cal.getTime();
                // Reset before the second add, since the first add changed cal.
                cal.setTime(getCurrentDate());
                cal.add(Calendar.DAY_OF_YEAR, oday);

                Date oldDate = cal.getTime();
                for (OnDateWheelChangedListener listener : _onWheelChangedListener) {
                    listener.onChanged(wheel, oldDate, newDate);
                }
            }
        };

        _dayWheel.addChangingListener(wlistener);

    }


    void setDateToWheel(final Date date, WheelView wheel) {
        // A null date leaves the adapter, the count and the wheel position unchanged.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            DayArrayAdapter adapter = new DayArrayAdapter(getContext(), calendar);

            wheel.setViewAdapter(adapter);
            // Must change together with the adapter, or the listener's offsets would be measured
            // from the wrong middle.
            this._daysCount = adapter.getItemsCount();
            // Centres the wheel, so the middle item is the given date.
            wheel.setCurrentItem(adapter.getItemsCount() / 2);

        }
    }
}
