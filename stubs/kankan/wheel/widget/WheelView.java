package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.R;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Replacement for the wheel widget library's WheelView: shows its adapter's items with the
 * current one in the middle band; a vertical drag of one item height moves one item (dragging
 * down brings the previous item, up the next). Changing listeners are told of every change of
 * the current item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter _adapter;
	private int _currentItem = 0;
	private boolean _cyclic = false;
	private final List<OnWheelChangedListener> _changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable _centerDrawable;
	private int _itemHeight;
	private float _lastY;
	/** Pixels dragged and not yet turned into an item move. */
	private float _dragOffset;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().scaledDensity;
		_paint.setTextSize(18 * density);
		_paint.setColor(Color.BLACK);
		_paint.setTextAlign(Paint.Align.CENTER);
		_itemHeight = (int) (36 * density);
		setBackgroundResource(R.drawable.wheel_bg);
		_centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		_adapter = adapter;
		int count = getItemsCount();
		if (_currentItem >= count) {
			_currentItem = Math.max(0, count - 1);
		}
		_dragOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return _currentItem;
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are clamped on the others.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes on a non-cyclic wheel are clamped here; the library's WheelView
		// ignores them and keeps the current item.
		index = _cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != _currentItem) {
			int old = _currentItem;
			_currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(_changingListeners)) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		_cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		_changingListeners.add(listener);
	}

	private int getItemsCount() {
		return _adapter != null ? _adapter.getItemsCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			textWidth = Math.max(textWidth, _paint.measureText(_adapter.getItemText(i).toString()));
		}
		int width = (int) textWidth + _itemHeight / 2 + getPaddingLeft() + getPaddingRight();
		int height = _itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int centerY = getHeight() / 2;
		_centerDrawable.setBounds(0, centerY - _itemHeight / 2, getWidth(), centerY + _itemHeight / 2);
		_centerDrawable.draw(canvas);
		if (count == 0) {
			return;
		}
		float x = getWidth() / 2f;
		float baseline = centerY + _dragOffset - (_paint.descent() + _paint.ascent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = _currentItem + i;
			if (_cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			canvas.drawText(_adapter.getItemText(index).toString(), x, baseline + i * _itemHeight, _paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_lastY = event.getY();
			_dragOffset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			_dragOffset += event.getY() - _lastY;
			_lastY = event.getY();
			while (_dragOffset >= _itemHeight) {
				_dragOffset -= _itemHeight;
				setCurrentItem(_currentItem - 1);
			}
			while (_dragOffset <= -_itemHeight) {
				_dragOffset += _itemHeight;
				setCurrentItem(_currentItem + 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps back with no fling or scroll-to-item animation, unlike the library's
			// WheelView.
			_dragOffset = 0;
			invalidate();
			return true;
		}
		return true;
	}
}
