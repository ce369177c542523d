/*
 * Custom View that draws a grey ring, a coloured arc over the share of the ring that matches the
 * progress, and the percentage text centred inside. setProgress clamps and stores the value under
 * the view's lock and then asks for a redraw. onDraw reads the value under the same lock, so
 * progress can be fed from a worker thread.
 */
package com.quarora.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress (0..100) and shows the percentage in
 * its centre.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public RoundProgressBar(Context context) {
		super(context);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(4 * density);
		mRingPaint.setColor(0xFFDDDDDD);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(4 * density);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(Color.parseColor("#29CDF5"));
		mTextPaint.setColor(Color.parseColor("#29CDF5"));
		mTextPaint.setTextSize(14 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Values outside 0..100 are clamped. May be called from any thread.
	 */
	public synchronized void setProgress(int progress) {
		// Clamps the value, so 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(MAX, progress));
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mRingPaint.getStrokeWidth();
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// Draws nothing when the stroke is as wide as the space left after padding, since no ring
		// fits.
		if (size <= stroke) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Half the stroke lies outside the radius, so taking off the full stroke keeps the ring
		// inside the padded box: size 100 with stroke 8 gives radius 46.
		float radius = (size - stroke) / 2f;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, mRingPaint);
		int progress;
		synchronized (this) {
			progress = mProgress;
		}
		// Starts at -90 degrees, the top of the ring; progress 25 sweeps 90 degrees clockwise.
		canvas.drawArc(mOval, -90, 360f * progress / MAX, false, mProgressPaint);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
		canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
	}
}
