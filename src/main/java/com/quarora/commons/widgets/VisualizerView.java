/*
 * Draggable music indicator that draws a white shadowed circle with four bouncing bars and redraws
 * itself without stopping. The bar colour is taken from a colour background, which is then
 * cleared. A drag moves the view but keeps it inside the screen. On release, a press under 100 ms
 * is reported as a click, travel over 200 px on either axis asks the listener to stop the music,
 * and anything else snaps back to the bounds recorded on the first draw.
 */
package com.quarora.commons.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.quarora.R;
import com.quarora.commons.tools.DimensionUtil;

import java.util.Date;

/**
 * to display the music animation
 */
@SuppressLint("ResourceAsColor")
public class VisualizerView extends View {
	private Paint mPaint;
	private Paint mPaint1;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mLineWidth = 0;
	/**
	 * Current height of each bar. Every draw changes it by 3 px.
	 */
	private int[] range = new int[4];
	private int lastX = 0;
	private int lastY = 0;
	/**
	 * Per bar, true while the bar grows and false while it shrinks.
	 */
	private boolean[] direct = new boolean[4];
	private int screenWidth, screenHeight;
	private int oriLeft = 0;
	private int oriTop = 0;
	private int oriRight = 0;
	private int oriBottom = 0;
	private boolean oriRecorded = false;
	private long startTime;
	private long endTime;
	private OnViewClickListener onViewClickListener;
	private int downX;
	private int downY;
	private int upX;
	private int upY;

	@SuppressWarnings("static-access")
	@SuppressLint("ResourceAsColor")
	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		setWillNotDraw(false);
		setDrawingCacheEnabled(true);
		setDrawingCacheQuality(android.view.View.DRAWING_CACHE_QUALITY_HIGH);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mPaint1 = new Paint();
		mPaint1.setAntiAlias(true);
		mPaint1.setStyle(Paint.Style.FILL);
		mPaint1.setShadowLayer(10f, 4f, 10f, 0x26000000);
		mPaint1.setColor(getResources().getColor(R.color.pure_white));
	}

	public VisualizerView(Context context) {
		this(context, null, 0);
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The size comes from DimensionUtil.dip2px(64), not from the measure specs. If that
		// returns 192, bars are 12 px wide and start at heights 72, 24, 96 and 48. Every measure
		// pass resets the bars to these heights.
		mWidth = DimensionUtil.dip2px(64);
		mHeight = mWidth;
		mLineWidth = mWidth / 16;
		range[0] = mHeight * 3 / 8;
		range[1] = mHeight * 1 / 8;
		range[2] = mHeight * 4 / 8;
		range[3] = mHeight * 2 / 8;
		// 背景色用作线条颜色，并清除背景
		Drawable mDrawable = getBackground();
		// Once cleared, the background no longer passes this check, so later measure passes keep
		// the bar colour taken the first time.
		if (mDrawable instanceof ColorDrawable
				&& (((ColorDrawable) mDrawable).getColor() != Color.TRANSPARENT)) {
			mPaint.setColor(((ColorDrawable) mDrawable).getColor());
			setBackgroundColor(Color.TRANSPARENT);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// draw the background

		canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, mPaint1);

		int x = 0, y = 0;

		// Bars start five bar widths from the left, step two widths apart and have their bottoms
		// at three quarters of the height. With 12 px bars that gives x = 60, 84, 108 and 132 on
		// baseline 144.
		x += mLineWidth * 5;
		y = (mHeight * 3) / 4;

		for (int i = 0; i < 4; i++) {
			drawLine(canvas, mPaint, x, y, range[i]);
			x += mLineWidth * 2;
			// Each bar turns round once it reaches half the height or drops to 0.
			if (range[i] >= mHeight / 2)
				direct[i] = false;
			else if (range[i] <= 0)
				direct[i] = true;

			if (direct[i])
				range[i] += 3;
			else
				range[i] -= 3;
		}

		// Original bounds are captured once, on the first draw.
		if (!oriRecorded) {
			oriLeft = getLeft();
			oriTop = getTop();
			oriRight = getRight();
			oriBottom = getBottom();
			oriRecorded = true;
		}

		// Asking for another draw from inside every onDraw keeps the animation running while the
		// view is shown.
		postInvalidate();
	}

	protected void drawLine(Canvas canvas, Paint p, int x, int y, int height) {
		// A circle caps the top of the bar, and a rectangle runs from the cap's centre down to the
		// baseline.
		canvas.drawCircle(mLineWidth / 2 + x, y - height + mLineWidth / 2,
				mLineWidth / 2, p);
		canvas.drawRect(x, y - height + mLineWidth / 2, mLineWidth + x, y, p);

	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			Date date1 = new Date();
			startTime = date1.getTime();
			break;
		case MotionEvent.ACTION_MOVE:

			// Deltas are in raw screen coordinates relative to the previous event. The new bounds
			// are then clamped to the screen, so l = -5 becomes 0 and r moves with it to keep the
			// width.
			int dx = (int) event.getRawX() - lastX; 
			int dy = (int) event.getRawY() - lastY; 

			int l = getLeft() + dx;
			int b = getBottom() + dy;
			int r = getRight() + dx;
			int t = getTop() + dy; 
			
			if (l < 0) { 
				l = 0;
				r = l + getWidth();
			} 
			
			if (r > screenWidth) { 
				r = screenWidth; 
				l = r - getWidth(); 
			} 
			
			if (t < 0) { 
				t = 0; 
				b = t + getHeight(); 
			} 
			
			if (b > screenHeight) { 
				b = screenHeight; 
				t = b - getHeight(); 
			} 
			layout(l, t, r, b); 
			 
			lastX = (int) event.getRawX(); 
			lastY = (int) event.getRawY(); 
			break; 
			
		case MotionEvent.ACTION_UP: 

			Date date2 = new Date(); 
			endTime = date2.getTime(); 
			// The listener must be set before a press is released, because it is called here
			// without a null check.
			if (endTime - startTime < 100) {
				onViewClickListener.performViewClick();
			}
			// Total travel from the press is tested against 200 px, vertical first. For example,
			// 250 px down stops the music, while 150 px on both axes snaps back.
			upX = (int) event.getRawX();
			upY = (int) event.getRawY();
			// 竖直或水平拖动距离大于200px则停止音乐，否则回到原位置。
			if (Math.abs(upY - downY) > 200) {
				// 执行暂停音乐操作
				onViewClickListener.stopMusic();
			} else if (Math.abs(upX - downX) > 200) {
				// 执行暂停音乐操作。
				onViewClickListener.stopMusic();
			} else {
				// 自动回到初始位置
				layout(oriLeft, oriTop, oriRight, oriBottom);
			}
			break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}

	public interface OnViewClickListener {
		void performViewClick();

		void stopMusic();
	}

	public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
		this.onViewClickListener = onViewClickListener;
	}

}
