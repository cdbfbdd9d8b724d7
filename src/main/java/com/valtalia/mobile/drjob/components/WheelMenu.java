/*
 * Draws a circular menu of _nbSections slices that the user turns by dragging, then snaps to the
 * nearest slice. A GestureDetector tracks the drag: onDown records the starting angle, and
 * onScroll turns the finger position into a rotation stored in _angleDifference. On ACTION_UP, the
 * offset returned by getCurrentSector is subtracted so the selected slice sits centred. The Sector
 * list built in init maps an angle in radians to a slice index. _origSector and _currentSector
 * together decide which icon goes in which slot and which slot is highlighted. Listeners hear
 * about slot changes while dragging and about taps.
 */
package com.valtalia.mobile.drjob.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valtalia.mobile.drjob.R;

import java.util.ArrayList;
import java.util.List;

public class WheelMenu extends View {
	protected static final String TAG = "WheelMenu";

	private int _nbSections = 7;
	/**
	 * Angle in radians of the touch point at the start of a drag, measured from the view centre by
	 * atan2.
	 */
	private double _deltaAngle;
	/**
	 * Rotation of the current drag in radians, kept within -π..π and reset to zero at each onDown.
	 */
	private double _angleDifference;

	/**
	 * onDraw draws only while this is 0.
	 */
	private int _state = 0;

	/**
	 * Menu index shown in slot 0; advanced by the last drag's _currentSector at each onDown.
	 */
	private int _origSector;
	/**
	 * Highlighted slot, 0.._nbSections-1, computed as (_nbSections - sector) % _nbSections.
	 */
	private int _currentSector;

	Matrix _matrix;
	Bitmap _bitmapOff;
	Bitmap _bitmapOn;

	List<Bitmap> _menuOnList;
	List<Bitmap> _menuOffList;

	private GestureDetector _gestureDetector;
	private boolean _move;

	private List<WheelMenuListener> _listeners = new ArrayList<WheelMenu.WheelMenuListener>();

	/**
	 * Angle ranges in radians, one per slice, built once in init; order matters because lookups
	 * stop at the first match.
	 */
	private List<Sector> _sectors;

	public WheelMenu(Context context) {
		super(context);
		init(context);
	}

	public WheelMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void addWheelMenuListener(WheelMenuListener listener) {
		_listeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			System.out.println("Up");
			// Snaps only after a drag: subtracting the offset from the slice middle centres that
			// slice, then one redraw shows it.
			if (_move) {
				_angleDifference -= getCurrentSector();
				invalidate();
				_move = false;
			}
			break;
		}

		// Every event, the up included, still reaches the detector so taps and drags are
		// recognised; returning true keeps the rest of the gesture coming to this view.
		_gestureDetector.onTouchEvent(event);
		return true;
	}

	/*
	 * This is the component animation timer
	 */
	Handler mHandler = new Handler();
	/**
	 * Redraws every 20 ms by re-posting itself until stopAnimation removes it.
	 */
	Runnable mTick = new Runnable() {
		public void run() {
			invalidate();
			mHandler.postDelayed(this, 20);
		}
	};

	void startAnimation() {
		// Clears any pending tick first, so repeated calls never run two chains at once.
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
	}

	void stopAnimation() {
		mHandler.removeCallbacks(mTick);
	}

	/**
	 * One slice's range in radians; a slice with minValue above zero and maxValue below zero wraps
	 * across ±π and holds angles above minValue or below maxValue.
	 */
	private static class Sector {
		float minValue;
		float maxValue;
		float midValue;
		int sector;

		@Override
		public String toString() {
			return "Sector: " + sector + " minValue: " + minValue
					+ " maxValue: " + maxValue + " midValue: " + midValue;

		}
	}

	/**
	 * Maps a raw tap angle to a slice with the same wrap rule as getCurrentSector; an angle that
	 * matches no range falls back to slice 0.
	 */
	public int getCurrentSectorFromAngle(float angleRadian) {

		int selSector = 0;
		for (Sector sector : _sectors) {
			System.out.println(angleRadian + " " + sector);
			if (sector.minValue > 0 && sector.maxValue < 0) {
				if (sector.maxValue > angleRadian || sector.minValue < angleRadian) {
					selSector = sector.sector;
					break;
				}
			} else {
				if (angleRadian > sector.minValue && angleRadian < sector.maxValue) {
					selSector = sector.sector;
					break;
				}
			}
		}
		
		// Turns the sector index into a menu position wrapped into 0.._nbSections-1. With 7
		// sections, sector 5 gives 2 - 5 + 7 = 4. Listeners receive the wrapped value.
		int newSector = 2 - selSector;
		if (newSector < 0 ) {
			newSector+=_nbSections;
		}
		
		for (WheelMenuListener listener : _listeners) {
			listener.menuClicked(newSector);
		}
		
		return newSector;
	}

	/**
	 * Finds the slice holding _angleDifference, updates _currentSector, notifies listeners on a
	 * change, and returns how far the angle is past that slice's middle. With seven slices, 0.3
	 * rad lies in slice 0 (-0.449..0.449) and returns 0.3. For the slice wrapping ±π the middle is
	 * ±π, so the result is the angle minus or plus π. Returns 0 when no slice matches.
	 */
	public float getCurrentSector() {
		float angleRadian = (float) _angleDifference;
		float newVal = 0;

		for (Sector sector : _sectors) {
			if (sector.minValue > 0 && sector.maxValue < 0) {
				if (sector.maxValue > angleRadian
						|| sector.minValue < angleRadian) {
					if (angleRadian > 0) {
						newVal = (float) (angleRadian - Math.PI);
					} else {
						newVal = (float) (angleRadian + Math.PI);
					}
					// Runs before _currentSector is updated, so checkListeners compares against
					// the previous slot.
					checkListeners(sector.sector);
					_currentSector = (_nbSections - sector.sector)% _nbSections;
					break;
				}
			} else {
				if (angleRadian > sector.minValue
						&& angleRadian < sector.maxValue) {
					newVal = angleRadian - sector.midValue;
					checkListeners((_nbSections - sector.sector)% _nbSections);
					_currentSector = (_nbSections - sector.sector)% _nbSections;
					break;
				}
			}

		}

		return newVal;
	}

	private int getDisplayWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int displayWidth = metrics.widthPixels;
		return displayWidth;
	}

	/**
	 * Fires only when slot i differs from the current one, and reports menu index (_origSector +
	 * i) % _nbSections; origin 2 and slot 6 with seven slices give 1.
	 */
	private void checkListeners(int i) {
		if (i != _currentSector) {
			for (WheelMenuListener listener : _listeners) {
				listener.selectedWheelMenuItemChanged((_origSector + i)
						% _nbSections);
			}
		}
	}

	/**
	 * Decodes the resource and scales it to a square of (display width - 62) / 2 px, e.g. 329 px
	 * on a 720 px wide display.
	 */
	private Bitmap getScaledBitmap(int resourceIdentifier) {
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				resourceIdentifier);

		int displayWidth = getDisplayWidth();

		int newWidth = (displayWidth - 62) / 2;
		Bitmap scaledImage = Bitmap.createScaledBitmap(image, newWidth,
				newWidth, false);
		return scaledImage;
	}

	private void init(Context context) {
		_bitmapOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_bkg_off);
		_bitmapOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_bkg_on);

		_menuOnList = new ArrayList<Bitmap>();
		_menuOnList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu1_on));
		_menuOnList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu2_on));
		_menuOnList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu3_on));
		_menuOnList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu4_on));
		_menuOnList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu5_on));
		_menuOnList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu6_on));
		_menuOnList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu7_on));

		_menuOffList = new ArrayList<Bitmap>();
		_menuOffList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu1_off));
		_menuOffList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu2_off));
		_menuOffList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu3_off));
		_menuOffList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu4_off));
		_menuOffList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu5_off));
		_menuOffList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu6_off));
		_menuOffList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_menu7_off));

		_origSector = 0;

		_matrix = new Matrix();

		_sectors = new ArrayList<WheelMenu.Sector>();
		// Even and odd counts need different layouts for the range that wraps across ±π.
		if (_nbSections % 2 == 0) {
			buildSectorsEven();
		} else {
			buildSectorsOdd();
		}

		_gestureDetector = new GestureDetector(context,
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						_move = false;

						float mx = e.getX();
						float my = e.getY();

						// Offsets are taken from the view centre; screen y grows downward, so
						// atan2 angles increase clockwise.
						float mcx = mx - (WheelMenu.this.getWidth() / 2);
						float mcy = my - (WheelMenu.this.getHeight() / 2);
						_deltaAngle = Math.atan2(mcy, mcx);

						// Folds the finished drag into the origin and resets the drag, so each
						// drag rotates from zero against the new origin; origin 2 with slot 6
						// becomes (2 + 6) % 7 = 1.
						_origSector = (_origSector + _currentSector)
								% _nbSections;
						_currentSector = 0;
						_angleDifference = 0;

						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						_move = true;

						float mx = e2.getX();
						float my = e2.getY();

						float mcx = mx - (WheelMenu.this.getWidth() / 2);
						float mcy = my - (WheelMenu.this.getHeight() / 2);
						double angle = Math.atan2(mcy, mcx);

						// Start angle minus current angle, wrapped back into -π..π so that
						// crossing the left side of the circle does not jump by a full turn.
						_angleDifference = _deltaAngle - angle;

						if (_angleDifference < -Math.PI) {
							_angleDifference += 2 * Math.PI;
						}
						if (_angleDifference > Math.PI) {
							_angleDifference -= 2 * Math.PI;
						}

						float distance = distanceFromCenter(e2.getX(),
								e2.getY());

						// Runs on every move so slot changes reach listeners even when the redraw
						// is skipped for touches nearer than 40 px or farther than 400 px from the
						// centre.
						getCurrentSector();
						if (distance < 40 || distance > 400) {
						} else {
							invalidate();
						}

						return true;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						System.out.println("SingleTap");
						// Only a tap with no scroll in the gesture selects an item;
						// getCurrentSectorFromAngle notifies the listeners.
						if (!_move) {
							float x = e.getX();
							float y = e.getY();

							float mcx = x - (WheelMenu.this.getWidth() / 2);
							float mcy = y - (WheelMenu.this.getHeight() / 2);
							double deltaAngle = Math.atan2(mcy, mcx);
							int currentSector = getCurrentSectorFromAngle((float) deltaAngle);
							System.out.println("-------->Clicked: " + currentSector);

						}
						return true;
					}
				});
	}

	/**
	 * Lays slices clockwise from 0 in steps of 2π/_nbSections. When the next step would pass -π,
	 * the current slice is centred on π and its minValue is made positive, which forms the
	 * wrapping slice. With six slices, slice 3 gets midValue π and holds angles above 2.618 or
	 * below -2.618; the next slices continue from 2.094.
	 */
	private void buildSectorsEven() {
		// nbSections Pair
		float fanWidth = (float) (Math.PI * 2 / _nbSections);

		float currentAngle = 0;

		for (int i = 0; i < _nbSections; i++) {
			Sector newSector = new Sector();
			newSector.midValue = currentAngle;
			newSector.minValue = currentAngle - (fanWidth / 2);
			newSector.maxValue = currentAngle + (fanWidth / 2);
			newSector.sector = i;

			if (newSector.maxValue - fanWidth < -Math.PI) {
				currentAngle = (float) Math.PI;
				newSector.midValue = currentAngle;
				newSector.minValue = Math.abs(newSector.maxValue);
			}
			currentAngle -= fanWidth;
			_sectors.add(newSector);
		}
	}

	/**
	 * Uses the same stepping for an odd count; slice 0 spans -π/_nbSections..π/_nbSections, i.e.
	 * -0.449..0.449 with seven. Once a slice's minValue drops below -π, the running angle is
	 * mirrored to the positive side and reduced by one step, so the remaining slices continue
	 * downward from near +π.
	 */
	private void buildSectorsOdd() {
		// nbSections Impair
		float fanWidth = (float) (Math.PI * 2 / _nbSections);

		float currentAngle = 0;

		for (int i = 0; i < _nbSections; i++) {
			Sector newSector = new Sector();
			newSector.midValue = currentAngle;
			newSector.minValue = currentAngle - (fanWidth / 2);
			newSector.maxValue = currentAngle + (fanWidth / 2);
			newSector.sector = i;

			currentAngle -= fanWidth;
			if (newSector.minValue < -Math.PI) {
				currentAngle = -currentAngle - fanWidth;
			}
			_sectors.add(newSector);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int fullWidth = 0;
		// These three densities get their own size, and any other one 278 px per density unit. The
		// view is always measured square.
		if (density == 1.0) {
			// mdpi
			fullWidth = 220;
		} else if (density == 1.5) {
			// hdpi
			fullWidth = 418;
		} else if (density == 2) {
			// xhdpi
			fullWidth = 556;
		} else {
			// Density 3.0, for instance, gives 834 px.
			fullWidth = (int) (278 * density);
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(fullWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fullWidth,
				MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (_state == 0) {

			float width = _bitmapOff.getWidth();
			float height = _bitmapOff.getHeight();

			// Integer division: 360 / 7 gives 51, and the 0.4 added below places slots 51.4
			// degrees apart.
			double deltaDegres = 360 / _nbSections;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			
			Paint paint2 = new Paint();
			paint2.setStrokeWidth(10);
			paint2.setStyle(Paint.Style.FILL);

			// Disc behind the slices, with radius equal to the slice bitmap height.
			canvas.drawCircle(getWidth()/2, getHeight()/2, height, paint2); 
			
			// Drag rotation converted from radians to degrees; subtracting it below turns every
			// slot together.
			float deltaSlideDegrees = (float) (_angleDifference * 360 / (Math.PI * 2));

			for (int i = 0; i < _nbSections; i++) {

				// Rotates each slice around the bottom middle of its bitmap, then moves that point
				// onto the view centre, so the slices fan out around the centre.
				_matrix.setRotate((float) (i * (deltaDegres + 0.4))
						- deltaSlideDegrees, width / 2, height);
				_matrix.postTranslate(getWidth() / 2 - width / 2, getHeight()
						/ 2 - height);
				if (i == _currentSector) {
					canvas.drawBitmap(_bitmapOn, _matrix, paint);
				} else {
					canvas.drawBitmap(_bitmapOff, _matrix, paint);
				}
			}
			// Second pass draws the icons over all backgrounds with the same transforms; slot i
			// shows menu (_origSector + i) % _nbSections, with the on-image if highlighted.
			for (int i = 0; i < _nbSections; i++) {
				_matrix.setRotate((float) (i * (deltaDegres + 0.4))
						- deltaSlideDegrees, width / 2, height);
				_matrix.postTranslate(getWidth() / 2 - width / 2, getHeight()
						/ 2 - height);
				int menuIndex = (_origSector + i) % _nbSections;
				if (i == _currentSector) {
					canvas.drawBitmap(_menuOnList.get(menuIndex), _matrix, paint);
				} else {
					canvas.drawBitmap(_menuOffList.get(menuIndex), _matrix, paint);
				}
			}
		}
	}

	/**
	 * Euclidean distance in pixels from the view centre.
	 */
	public float distanceFromCenter(float x, float y) {
		float mcx = x - this.getWidth() / 2;
		float mcy = y - this.getHeight() / 2;
		return (float) Math.sqrt(mcx * mcx + mcy * mcy);
	}

	/**
	 * menuClicked receives the wrapped tap position; selectedWheelMenuItemChanged receives the
	 * menu index under the newly highlighted slot during drags.
	 */
	public interface WheelMenuListener {
		void menuClicked(int selectedMenu);

		void selectedWheelMenuItemChanged(int selectedMenu);
	}
}
