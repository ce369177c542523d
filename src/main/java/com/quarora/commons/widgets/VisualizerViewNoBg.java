/*
 * Draws four bars that bounce up and down for as long as the view is drawn, sized from the view's
 * measured width and height. Each onDraw moves the bars and asks for the next frame, and each
 * measure pass resets the bar heights and picks up the bar colour from a colour background.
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
import android.view.View;

import com.quarora.R;

/**
 * to display the music animation
 */
@SuppressLint("ResourceAsColor")
public class VisualizerViewNoBg extends View {
	private Paint mPaint;
	private Paint mPaint1;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mLineWidth = 0;
	private int[] range = new int[4];
	private boolean[] direct = new boolean[4];

	@SuppressLint("ResourceAsColor")
	public VisualizerViewNoBg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false);
		setDrawingCacheEnabled(true);
		setDrawingCacheQuality(android.view.View.DRAWING_CACHE_QUALITY_HIGH);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mPaint1 = new Paint();
		mPaint1.setAntiAlias(true);
		mPaint1.setStyle(Paint.Style.FILL);
		mPaint1.setColor(R.color.top_bar_bg_quarora);
	}

	public VisualizerViewNoBg(Context context) {
		this(context, null, 0);
	}

	public VisualizerViewNoBg(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Bar width and starting heights follow the measured size. At 160 by 80 px, bars are 10 px
		// wide and start at 30, 10, 40 and 20 px.
		this.mWidth = getMeasuredWidth();
		this.mHeight = getMeasuredHeight();
		mLineWidth = mWidth / 16;
		range[0] = mHeight * 3 / 8;
		range[1] = mHeight * 1 / 8;
		range[2] = mHeight * 4 / 8;
		range[3] = mHeight * 2 / 8;
		// 背景色用作线条颜色，并清除背景
		Drawable mDrawable = getBackground();
		// Once the background is cleared it no longer passes this check, so later measure passes
		// keep the first bar colour.
		if (mDrawable instanceof ColorDrawable
				&& (((ColorDrawable) mDrawable).getColor() != Color.TRANSPARENT)) {
			mPaint.setColor(((ColorDrawable) mDrawable).getColor());
			setBackgroundColor(Color.TRANSPARENT);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x = 0, y = 0;

		// With 10 px bars on an 80 px height, the bars sit at x = 50, 70, 90 and 110 with their
		// bottoms at y = 60.
		x += mLineWidth * 5;
		y = (mHeight * 3) / 4;

		for (int i = 0; i < 4; i++) {
			drawLine(canvas, mPaint, x, y, range[i]);
			x += mLineWidth * 2;
			// A bar moves 3 px per frame and turns round at half the height or at 0.
			if (range[i] >= mHeight / 2)
				direct[i] = false;
			else if (range[i] <= 0)
				direct[i] = true;

			if (direct[i])
				range[i] += 3;
			else
				range[i] -= 3;
		}

		// Each draw schedules the next one, so the bars animate without any outside timer.
		postInvalidate();
	}

	protected void drawLine(Canvas canvas, Paint p, int x, int y, int height) {
		canvas.drawCircle(mLineWidth / 2 + x, y - height + mLineWidth / 2,
				mLineWidth / 2, p);
		canvas.drawRect(x, y - height + mLineWidth / 2, mLineWidth + x, y, p);

	}
}
