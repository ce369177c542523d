/*
 * Draws progress as three pieces along the vertical centre: a thin reached bar, the whole-number
 * percent label and a thin unreached bar filling the rest. setProgress clamps the value into
 * 0..mMax, redraws and reports to the listener, and onMeasure sizes the height to the taller of
 * the text and the bar. The reached length is scaled from the width left after the label and its
 * two gaps, so at full progress the label ends exactly at the right edge.
 */
package com.quarora.commons.widgets.numberprocessbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written at the end of the reached part:
 * reached bar, "NN%", unreached bar.
 */
public class NumberProgressBar extends View {

    /**
     * The label is drawn in the reached colour as well.
     */
    private static final int REACHED_COLOR = 0xFF29CDF5;
    private static final int UNREACHED_COLOR = 0xFFCCCCCC;

    private int mMax = 100;
    private int mCurrentProgress;
    private OnProgressBarListener mListener;

    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mBarHeight;
    private float mTextOffset;

    public NumberProgressBar(Context context) {
        super(context);
        init();
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // The bar is 2 dp high, with a 3 dp gap on each side of the label, both converted to
        // pixels.
        mBarHeight = 2 * density;
        mTextOffset = 3 * density;
        mReachedPaint.setColor(REACHED_COLOR);
        mUnreachedPaint.setColor(UNREACHED_COLOR);
        mTextPaint.setColor(REACHED_COLOR);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Adds to the progress; the result is kept within 0..max.
     */
    public void incrementProgressBy(int by) {
        // Zero or negative steps are ignored, so this never lowers the progress.
        if (by > 0) {
            setProgress(mCurrentProgress + by);
        }
    }

    public void setProgress(int progress) {
        // Clamps the value: with mMax 100, 130 becomes 100 and -5 becomes 0. The listener receives
        // the clamped value even when it did not change.
        mCurrentProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
        if (mListener != null) {
            mListener.onProgressChange(mCurrentProgress, mMax);
        }
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The wanted height is the text height (descent minus the negative ascent), or the bar
        // height if that is larger, plus vertical padding; resolveSize then respects the parent's
        // limits.
        int wanted = (int) Math.ceil(Math.max(fm.descent - fm.ascent, mBarHeight))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float width = right - left;
        if (width <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // The percent is truncated to a whole number: 37 of 120 gives 3700/120 = 30%.
        String text = (mCurrentProgress * 100 / mMax) + "%";
        float textWidth = mTextPaint.measureText(text);

        // The space for the bar excludes the label and both gaps: with a width of 300, a label of
        // 30 and gaps of 6, it is 258 px, and at 50 of 100 the bar ends 129 px from the left.
        float reachedEnd = left + (width - textWidth - 2 * mTextOffset) * mCurrentProgress / mMax;
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2, mReachedPaint);
        }
        // At zero progress the label starts flush at the left, with no gap before it.
        float textStart = reachedEnd + (mCurrentProgress > 0 ? mTextOffset : 0);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres the text vertically on the
        // bars.
        canvas.drawText(text, textStart, centerY - (fm.ascent + fm.descent) / 2, mTextPaint);
        float unreachedStart = textStart + textWidth + mTextOffset;
        // At full progress unreachedStart lands exactly on right, so no grey bar is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2, mUnreachedPaint);
        }
    }
}
