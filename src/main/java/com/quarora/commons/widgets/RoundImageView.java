/*
 * ImageView that rebuilds a rounded-rectangle path over its full bounds on each draw, and clips
 * the canvas to it before the image is drawn, so the corners of any image are cut off.
 */
package com.quarora.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to a rectangle with rounded corners.
 */
public class RoundImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Sets a 6dp corner radius in pixels; on a density-2 screen that is 12px.
		mRadius = 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClipPath.reset();
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring the saved count removes the clip, so nothing drawn after onDraw stays clipped.
		canvas.restoreToCount(save);
	}
}
