/*
 * Wraps a single content view and lets the user drag it down when the content sits at its top
 * edge. onInterceptTouchEvent follows each gesture from ACTION_DOWN, and once the finger passes
 * the touch slop at a scroll edge it fixes a direction and takes over the events. onTouchEvent
 * then moves the content by half the finger travel through setTargetOffsetTop, which shifts the
 * views and records the new top. Measure and layout stretch the content over the padded area and
 * find it lazily through ensureTargetView.
 */
package com.quarora.commons.widgets;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class MRefreshLayout extends ViewGroup {

	public static final int DIRECTION_NONE = 0;
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_DOWN = 2;

	private boolean isRefreshing;
	private View mTargetView;
	/**
	 * Absolute top of the target after the last setTargetOffsetTop, not a delta; onTouchEvent
	 * subtracts it to turn a wanted top into a relative shift.
	 */
	private int mCurrentOffsetTop;
	private int mTouchSlop;
	private float mStartY;
	private boolean mIsBeingDragged;
	/**
	 * Fixed once per gesture in onInterceptTouchEvent and cleared on ACTION_DOWN; only
	 * DIRECTION_DOWN moves the target in onTouchEvent.
	 */
	private int mDirection;
	private float mLastY;

	public MRefreshLayout(Context context) {
		this(context, null);
	}

	public MRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mPullDownView = new View(getContext());
		mPullUpView = new View(getContext());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isRefreshing) {
			// A swipe is ruled out only when the target can scroll both ways, so at an edge, or
			// with content that cannot scroll, a drag may begin; both checks need mTargetView
			// already found by measure or layout.
			final boolean canSwipe = !(canChildScrollDown() & canChildScrollUp());

			if (!isEnabled() || !canSwipe) {
				// Fail fast if we're not in a state where a swipe is possible
				return false;
			}

			final int action = MotionEventCompat.getActionMasked(ev);

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					Log.e("", "onInterceptTouchEvent ACTION_DOWN " + ev.getY() + " " + mCurrentOffsetTop);
					// An offset of 0 moves nothing but refreshes mCurrentOffsetTop to the target's
					// current top before the gesture.
					setTargetOffsetTop(0);
					mIsBeingDragged = false;
					mDirection = DIRECTION_NONE;
					mStartY = ev.getY();

					break;

				case MotionEvent.ACTION_MOVE:
					Log.e("", "onInterceptTouchEvent ACTION_MOVE " + ev.getY() + " " + mCurrentOffsetTop);
					final float yDiff = ev.getY() - mStartY;
					// Dragging begins only once travel passes the touch slop in either direction,
					// e.g. a slop of 24 needs more than 24 px, and only once per gesture.
					if (Math.abs(yDiff) > mTouchSlop && !mIsBeingDragged) {
						// Direction follows the target's edge, not the finger: at the top, pull
						// down is chosen even for upward travel, and content that cannot scroll at
						// all always counts as pull down.
						if (!canChildScrollUp()) {
							// pull down
							mDirection = DIRECTION_DOWN;
							mIsBeingDragged = true;
						} else if (!canChildScrollDown()) {
							// pull up
							mDirection = DIRECTION_UP;
							mIsBeingDragged = true;
						}
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mIsBeingDragged = false;
					break;

			}

			// True hands the remaining events of the gesture to onTouchEvent instead of the child.
			return  mIsBeingDragged;

		} else {
			// While refreshing, every event is captured, so the child receives none.
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return super.onTouchEvent(event);
		}

		final int action = MotionEventCompat.getActionMasked(event);
		float yDiff = 0;
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// Finger travel is halved to give drag resistance, e.g. a start of 100 and a
				// current y of 300 give yDiff 100.
				yDiff = (event.getY() - mStartY) * 0.5f;
				if (mDirection == DIRECTION_DOWN) {
					if (yDiff > 0) {
						//pull down
						Log.e("", "pull down start " + yDiff +" "+mCurrentOffsetTop);
						// The shift is the wanted top minus the current top, so the target's top
						// lands at yDiff: top 20 with yDiff 100 shifts by 80 to top 100.
						setTargetOffsetTop((int) (yDiff-mCurrentOffsetTop));
						Log.e("", "pull down   end " + yDiff +" "+mCurrentOffsetTop);

					} else {
						//pull up
						Log.e("", "pull up start " + yDiff +" "+mCurrentOffsetTop);
						// Clamped at 0, so this branch never moves the target upward: yDiff -20
						// with top 50 gives max(-70, 0), which means no shift.
						setTargetOffsetTop(Math.max((int)(yDiff-mCurrentOffsetTop), 0));
						Log.e("", "pull up end   " + yDiff +" "+mCurrentOffsetTop);

					}
				}
				break;
		}
		// All events are consumed while dragging, including ACTION_UP, which leaves the offset
		// where it is.
		return true;
	}

	private boolean canChildScrollUp() {
		return ViewCompat.canScrollVertically(mTargetView, -1);
	}

	private boolean canChildScrollDown() {
		return ViewCompat.canScrollVertically(mTargetView, 0);
	}

	private View mPullDownView;
	private View mPullUpView;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ensureTargetView();
		if (mTargetView != null) {
			int horizontalPadding = getPaddingLeft() + getPaddingRight();
			int verticalPadding = getPaddingTop() + getPaddingBottom();

			MarginLayoutParams params = new MarginLayoutParams(mTargetView.getLayoutParams());
			int targetHMargin = params.leftMargin + params.rightMargin;
			int targetVMargin = params.topMargin + params.bottomMargin;
			// The target is measured EXACTLY to the layout's size less padding and the margins
			// read from params, e.g. 1080 wide with 16 padding per side and zero margins gives
			// 1048.
			int width = getMeasuredWidth() - horizontalPadding - targetHMargin;
			int height = getMeasuredHeight() - verticalPadding - targetVMargin;
			int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			mTargetView.measure(widthSpec, heightSpec);

		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ensureTargetView();
		if (mTargetView != null) {
			int childLeft = getPaddingLeft();
			int childRight = getPaddingRight();
			int childTop = getPaddingTop();
			int childBottom = getPaddingBottom();

			MarginLayoutParams params = new MarginLayoutParams(mTargetView.getLayoutParams());
			int targetHMargin = params.leftMargin;
			int targetVMargin = params.topMargin;
			int targetHLeftMargin = params.rightMargin;
			int targetVBottomMargin = params.bottomMargin;
			childLeft += targetHMargin;
			// childRight and childBottom start as padding and become edges: width 1080 with right
			// padding 16 and zero margin puts the right edge at 1064; a layout pass also resets
			// any drag offset, because the top is recomputed here.
			childRight = (r - l) - childRight - targetHLeftMargin;
			childTop += targetVMargin;
			childBottom = (b - t) - childBottom - targetVBottomMargin;

			mTargetView.layout(childLeft, childTop, childRight, childBottom);
		}
	}

	/**
	 * Found once and then cached; since the loop has no break, the last child other than the two
	 * pull views wins.
	 */
	void ensureTargetView() {
		if (mTargetView == null) {
			if (getChildCount() > 0) {
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					if (child != mPullDownView && child != mPullUpView) {
						mTargetView = child;
					}
				}
			}
		}
	}

	void setTargetOffsetTop(int disTance) {
		// Moves by a relative distance, so callers pass the wanted top minus mCurrentOffsetTop;
		// mTargetView must already be set.
		mPullDownView.bringToFront();
		mPullDownView.offsetTopAndBottom(disTance);
		mTargetView.offsetTopAndBottom(disTance);
		mCurrentOffsetTop = mTargetView.getTop();
		invalidate();
	}
}
