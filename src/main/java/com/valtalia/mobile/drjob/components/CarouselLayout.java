/*
 * Lays out adapter views as a horizontal carousel: one child sits in the centered slot, the others
 * rest at a left or right bound, and each is scaled, lowered and tilted by how far its left edge
 * lies from center. setAdapter builds the children, onMeasure derives the sizes and bounds that
 * childrenLayout and the touch listener both use, and a drag past 150 px hands the center to a
 * ring neighbour, animated on API 11 and later. mCenterView is the state that layout, drawing
 * order and touch handling all read.
 */
package com.valtalia.mobile.drjob.components;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class CarouselLayout extends ViewGroup {

	private static final String TAG = "CarouselLayout";

	/**
	 * Fraction a child shrinks by when its offset from center equals half the view width; at 250
	 * px off with a 500 px half width the scale is 0.8.
	 */
	private static final float SCALE_RATIO = 0.4f;
	/**
	 * The negative radius gives the angle the opposite sign of the offset and makes the vertical
	 * shift never positive.
	 */
	private static final int ROTATOR_RADIUS = -1000;
	/**
	 * Snap animation length in milliseconds.
	 */
	private static final int DURATION = 50;

	/**
	 * Left and top of the centered slot, set in onMeasure.
	 */
	private int _leftCenterView;
	private int _topCenterView;

	/**
	 * Clamp range for every dragged child's left edge; resting side children sit exactly on these
	 * bounds.
	 */
	private int _maxLeftValue;
	private int _minLeftValue;

	/**
	 * Number of children setAdapter builds; setHowManyViews keeps it even.
	 */
	private int mHowManyViews = 4;
	/**
	 * Child width and height as a fraction of the measured view size.
	 */
	private float mChildSizeRatio = .8f;

	private int mHeightCenter;
	private int mWidthCenter;

	private int mChildrenHeight;
	private int mChildrenWidth;

	private int mMaxChildUnderCenter;

	private BaseAdapter mAdapter = null;

	/**
	 * Index of the child in the centered slot; mItemtoReach is the index that becomes centered
	 * when a snap ends.
	 */
	private int mCenterView = 0;
	private int mItemtoReach = 0;

	private AdapterView.OnItemClickListener _onItemClickListener = null;

	public CarouselLayout(Context context) {
		super(context);
		initSlidingAnimation();
	}

	public CarouselLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSlidingAnimation();
	}

	public CarouselLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSlidingAnimation();
	}

	/**
	 * Before Honeycomb the child is laid out at xpos at once and the ring is relaid out around
	 * mItemtoReach; later versions animate translationX instead, leaving the layout position
	 * unchanged until a listener relays out.
	 */
	private void moveItemToXpos(final int itemId, final int xpos,
			Animator.AnimatorListener listener) {

		final View child = getChildAt(itemId);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			childLayout(child, xpos, _topCenterView, xpos + mChildrenWidth,
					_topCenterView + mChildrenHeight);
			// With no animation end to wait for, the new center is committed on every call.
			mCenterView = mItemtoReach;
			childrenLayout(0);
			invalidate();

		} else {

			// Example: a child laid out at left 260 snapping to 100 is translated by -160 px.
			float dxFromChild = xpos - child.getLeft();

			final ObjectAnimator itemTranslate = ObjectAnimator.ofFloat(child,
					"translationX", 0, dxFromChild);

			final AnimatorSet itemAnim = new AnimatorSet();
			itemAnim.playTogether(itemTranslate);
			if (listener != null)
				itemAnim.addListener(listener);

			itemAnim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// A zero-length rerun clears the translation so the child is drawn only where
					// layout puts it; listeners go first so the rerun fires no end handler again.
					itemTranslate.setFloatValues(0.0f, 0.0f);
					itemAnim.removeAllListeners();
					itemAnim.setDuration(0).start();

				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
			itemAnim.setDuration(DURATION).start();
		}

	}

	public boolean setHowManyViews(int howMany) {

		boolean ret = true;

		// Odd counts are rejected with false and the old count kept; a new count takes effect at
		// the next setAdapter.
		if (howMany % 2 != 0) // carousel layout need even number of view
			ret = false;
		else
			mHowManyViews = howMany;

		return ret;

	}

	/**
	 * Accepts 0 to 1 inclusive, else returns false; the ratio is read at the next measure.
	 */
	public boolean setChildSizeRation(float parentPerCent) {

		boolean ret = true;

		// value between 0 and 1

		if (parentPerCent > 1 || parentPerCent < 0)
			ret = false;
		else
			mChildSizeRatio = parentPerCent;

		return ret;

	}

	public void setAdapter(BaseAdapter adapter) {

		if (adapter != null) {

			// Old children are dropped so each adapter builds the ring from scratch.
			removeAllViews();
			mAdapter = adapter;
			// Child 2 starts centered, or the last child when there are fewer. At most
			// mHowManyViews children are added, fewer if the adapter runs out.
			mCenterView = Math.min(2, adapter.getCount() - 1);
			mMaxChildUnderCenter = mHowManyViews - 1;
			// Example: with four views and six items, children 0 to 3 are built and child 2 is
			// centered; with two items both are built and child 1 is centered.
			for (int i = 0; i <= mMaxChildUnderCenter; i++) {

				if (i <= adapter.getCount() - 1) {

					View v = adapter.getView(i, null, this);
					addView(v);
				} else
					break;
			}
			childrenLayout(0);
			invalidate();

		}

	}

	public void setOnItemClickListener(
			final AdapterView.OnItemClickListener aListener) {
		this._onItemClickListener = aListener;
	}

	/**
	 * MATCH_PARENT makes measureChildren give each child the full child-size spec from onMeasure.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new LayoutParams(p);
	}

	private void initSlidingAnimation() {

		// Custom drawing order puts the centered child on top, and static transformations let
		// getChildStaticTransformation scale and tilt each child as it is drawn.
		setChildrenDrawingOrderEnabled(true);
		setStaticTransformationsEnabled(true);

		// State here spans one gesture: DOWN resets it, MOVE drags the centered child and maybe
		// one neighbour, UP either returns a tap unconsumed or snaps.
		setOnTouchListener(new OnTouchListener() {

			private float _startScrollX;
			private float _startY;
			private float _startX;
			private boolean _isSingleTap;

			private boolean moveLeftChild = false;
			private boolean moveRightChild = false;

			private int aggDLeft;
			// Offset of the centered child from its slot beyond which a neighbour starts following
			// and, on release, takes the center.
			final int nextCurrentChildMovedXCenterThreshold = 150; // px

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					moveLeftChild = false;
					moveRightChild = false;
					_startScrollX = event.getX();
					_startX = 0;
					// A gesture begun with more than one pointer is never a tap, and _startX stays
					// 0.
					_isSingleTap = event.getPointerCount() == 1;

					if (_isSingleTap) {
						_startX = event.getX();
						_startY = event.getY();
					}
					break;
				case MotionEvent.ACTION_MOVE:

					// xOffset is drift from the press and scrollOffset the shift since the last
					// MOVE; once drift reaches 20 px the gesture is no longer a tap.
					int xOffset = (int) Math.abs(event.getX() - _startX);
					int scrollOffset = (int) (event.getX() - _startScrollX);
					_startScrollX = event.getX();
					_isSingleTap = _isSingleTap && (xOffset < 20);

					if (!_isSingleTap) {
						Log.d(TAG, "ACTION_MOVE....");

						View currentChild = getChildAt(mCenterView);

						View leftCurrentChild = getChildAt(getLeftItemId(mCenterView));
						View rightCurrentChild = getChildAt(getRightItemId(mCenterView));

						int dLeft;

						// Example: with bounds -120 and 320, a child at 300 moved by +50 is
						// clamped to 320, so dLeft is 20 and a following neighbour also moves only
						// 20.
						int newLeft = Math.min(currentChild.getLeft()
								+ scrollOffset, _maxLeftValue);
						int left = Math.max(newLeft, _minLeftValue);
						dLeft = left - currentChild.getLeft();

						aggDLeft += dLeft;
						Log.d(TAG, "MOVE agg DLEFT=" + aggDLeft);
						Log.d(TAG, "MOVE cur dLEFT=" + dLeft);

						// distance of the current child from the center
						int dLeftFromCenter = left - _leftCenterView;

						// once far enough from the center, the neighbour child follows
						if (Math.abs(dLeftFromCenter) >= nextCurrentChildMovedXCenterThreshold) {

							// Example: a center child dragged from 100 to 260 is 160 px off, so
							// its left neighbour starts sliding in; dragged left, the right
							// neighbour follows instead.
							if (dLeftFromCenter > 0) {
								moveLeftChild = true;
							} else {
								moveRightChild = true;
							}
						}

						// move the current child
						childLayout(currentChild, left, _topCenterView, left
								+ mChildrenWidth, _topCenterView
								+ mChildrenHeight);

						// move the other children
						if (leftCurrentChild != null && moveLeftChild) {
							// move the layout positon
							int nextCLeft = Math.max((leftCurrentChild.getLeft()
									+ dLeft ), _minLeftValue);
							
							// Pushed back to its rest bound, the neighbour stops following until
							// the threshold is crossed again.
							if(nextCLeft == _minLeftValue)
								moveLeftChild = false;
							
							Log.d(TAG, "MOVE nectCLeft=" + nextCLeft);
							childLayout(leftCurrentChild, nextCLeft,
									_topCenterView, nextCLeft + mChildrenWidth,
									_topCenterView + mChildrenHeight);

						} // moved left

						if (rightCurrentChild != null && moveRightChild) {
							// move the layout positon
							int nextCLeft = Math.min((rightCurrentChild
									.getLeft() + dLeft), _maxLeftValue);
							

							if(nextCLeft == _maxLeftValue)
								moveRightChild = false;
							
							Log.d(TAG, "MOVE nectCLeft=" + nextCLeft);
							childLayout(rightCurrentChild, nextCLeft,
									_topCenterView, nextCLeft + mChildrenWidth,
									_topCenterView + mChildrenHeight);

						} // moved right
						invalidate();
					} // moved
					break;
				case MotionEvent.ACTION_UP:

					int xOffset2 = (int) Math.abs(event.getX() - _startX);
					int yOffset2 = (int) Math.abs(event.getY() - _startY);

					// Under 20 px on both axes the event is returned unconsumed and nothing snaps.
					if (xOffset2 < 20 && yOffset2 < 20) { // TODO:manage the
															// click touch
						return false;
					} else {

						// When the snap ends, mItemtoReach becomes the center and every child is
						// laid out at its rest position.
						Animator.AnimatorListener moveCurrentListener = new Animator.AnimatorListener() {
							public void onAnimationStart(Animator animator) {
							}

							public void onAnimationRepeat(Animator animator) {
							}

							public void onAnimationEnd(Animator animator) {
								mCenterView = mItemtoReach;
								childrenLayout(0);
								invalidate();
							}

							public void onAnimationCancel(Animator animator) {
							}
						};

						final View currentChild = getChildAt(mCenterView);

						// check if the child must be centered
						int currentLeft = currentChild.getLeft();

						int dxFromCenter = currentLeft - _leftCenterView;

						// Example: released at left 300 with the slot at 100, the 200 px offset
						// exceeds 150, so the child is pushed to the right bound and its left
						// neighbour animates to the slot.
						if (Math.abs(dxFromCenter) > nextCurrentChildMovedXCenterThreshold) {

							// move the other child
							if (dxFromCenter > 0) { // current child is moved
													// right

								// set the left child to center
								mItemtoReach = getLeftItemId(mCenterView);
								moveItemToXpos(mCenterView, _maxLeftValue, null);

							} else {

								// set the right child to center
								mItemtoReach = getRightItemId(mCenterView);
								moveItemToXpos(mCenterView, _minLeftValue, null);
							}

							// Only the incoming child carries the listener, so the ring is relaid
							// out once, on its arrival.
							moveItemToXpos(mItemtoReach, _leftCenterView,
									moveCurrentListener);

						}
						else {

							// do nothing but center the current item
							mItemtoReach = mCenterView;
							moveItemToXpos(mCenterView, _leftCenterView,
									moveCurrentListener);

						}
					}
					break;
				}

				// The remaining events are consumed, so this view keeps receiving the gesture.
				return true;
			}
		});

	}

	/**
	 * Neighbours wrap in a ring of the children: with four, left of 0 is 3, and right of 3 is 0.
	 */
	private int getLeftItemId(int currentId) {
		return ((currentId + getChildCount() - 1) % getChildCount());

	}

	private int getRightItemId(int currentId) {
		return ((currentId + 1) % getChildCount());
	}

	/**
	 * Example: 1000 by 800 with ratio 0.8 gives 800 by 640 children, a slot at left 100 and top
	 * 80, and bounds -120 to 320, so resting side children overhang each edge by 120 px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int specWidthSize, specHeightSize;
		int specWidthMode, specHeightMode;

		specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

		specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		specHeightMode = MeasureSpec.getMode(heightMeasureSpec);

		mWidthCenter = specWidthSize / 2;
		mHeightCenter = specHeightSize / 2;

		mChildrenWidth = (int) (specWidthSize * mChildSizeRatio);
		mChildrenHeight = (int) (specHeightSize * mChildSizeRatio);

		// position for the main child
		_leftCenterView = mWidthCenter - mChildrenWidth / 2;
		_topCenterView = mHeightCenter - mChildrenHeight / 2;

		int shiftToVisible = 120;
		_minLeftValue = -shiftToVisible;
		_maxLeftValue = mWidthCenter * 2 - mChildrenWidth + shiftToVisible;

		// measure children
		measureChildren(MeasureSpec.makeMeasureSpec(mChildrenWidth,
				specWidthMode), MeasureSpec.makeMeasureSpec(mChildrenHeight,
				specHeightMode));

		setMeasuredDimension(specWidthSize, specHeightSize);
	}

	/**
	 * Positions come only from the values onMeasure stored, not from the bounds passed in.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		Log.d(TAG, "Entry in onLayout");

		// center child at center of the view, the others on the sides
		childrenLayout(0);

	}

	/**
	 * Example with four children and center 2: child 1 goes to the left bound, children 3 and 0 to
	 * the right; with center 0, child 3 goes left and children 1 and 2 right.
	 */
	private void childrenLayout(float gap) {

		int count = getChildCount();

		for (int i = 0; i < count; i++) {

			View child = getChildAt(i);

			int left, top, right, bottom;

			if (mCenterView == i) {
				left = _leftCenterView;
			}

			else {
				if ((i > mCenterView + 2)
						|| ((i < mCenterView) && ((i + 4) > mCenterView + 2))) {
					left = _minLeftValue;

				} else {
					left = _maxLeftValue;
				}
			}

			top = _topCenterView;
			right = left + mChildrenWidth;
			bottom = _topCenterView + mChildrenHeight;
			childLayout(child, left, top, right, bottom);
		}

	}

	private void childLayout(View child, int l, int t, int r, int b) {
		child.layout(l, t, r, b);

	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {

		// The centered child is drawn last so it covers the others. Before it come the opposite
		// item, then the left and right neighbours, in the ring of the children; any other
		// position falls back to 0.
		int res = 0;

		// Example with four children and center 2: children are drawn 0, 1, 3, then 2.
		if (i == 0) {
			res = (mCenterView + childCount / 2) % childCount;
		}
		if (i == 1) {
			res = (mCenterView + childCount - 1) % childCount;

		}
		if (i == 2) {
			res = (mCenterView + 1) % childCount;

		}
		if (i == childCount - 1) {
			res = mCenterView;

		}

		return res;
	}

	/**
	 * Angle in degrees whose sine is the offset over the radius; an offset of 220 px gives about
	 * -12.7.
	 */
	private float calculateAngleFromXcenter(float dXtoCenter) {
		return (float) (Math.asin(dXtoCenter / ROTATOR_RADIUS) * 180 / Math.PI);
	}

	/**
	 * Offset of the child's center from the view's center; in the 1000 px example a child at left
	 * 100 gives 100 - 500 + 400 = 0, so it is drawn unscaled and flat.
	 */
	private float calculateDxToCenter(float pos) {
		return (pos - mWidthCenter + mChildrenWidth / 2);

	}

	/**
	 * At 220 px off in the 1000 px example the scale is 1 - 0.4 * 220 / 500 = 0.824.
	 */
	private float calculateScaleFromXcenter(float dXtoCenter) {
		return (float) (1 - SCALE_RATIO * Math.abs(dXtoCenter) / mWidthCenter);

	}

	/**
	 * At -12.7 degrees the shift is -1000 * (1 - 0.9755), about -24.5 px.
	 */
	private float calculateDyTranslation(float degree) {

		return (float) (ROTATOR_RADIUS * (1 - Math.cos(degree * Math.PI / 180)));
	}

	/**
	 * Computed from the child's layout left, so dragged children reshape as they move; animated
	 * translationX is not part of getLeft.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		float dXtoCenter = calculateDxToCenter(child.getLeft());
		float angle = calculateAngleFromXcenter(dXtoCenter);
		float dYtranslate = calculateDyTranslation(angle);
		float scale = calculateScaleFromXcenter(dXtoCenter);

		// On a point the shift applies first, then the scale about the child's middle, then the
		// rotation, since preTranslate goes before and postRotate after the scale.
		t.getMatrix().setScale(scale, scale, child.getWidth() / 2,
				child.getHeight() / 2);

		t.getMatrix().preTranslate(0, dYtranslate);

		t.getMatrix()
				.postRotate(angle, child.getWidth() / 2, child.getHeight() / 2);

		child.invalidate();

		return true;
	}

}
