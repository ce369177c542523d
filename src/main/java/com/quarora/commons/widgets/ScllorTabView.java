package com.quarora.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Tab indicator strip: a bar one tab wide drawn under the current tab. Fed from
 * ViewPager.onPageScrolled through setOffset, it slides with the page.
 */
public class ScllorTabView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTabNum = 1;
	private int mCurrentTab;
	private float mOffset;

	public ScllorTabView(Context context) {
		super(context);
		init();
	}

	public ScllorTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setColor(0xFFF74343);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Number of tabs sharing the width; values below 1 count as 1.
	 */
	public void setTabNum(int tabNum) {
		mTabNum = Math.max(1, tabNum);
		invalidate();
	}

	/**
	 * @param position the page shown at the left edge
	 * @param offset   how far (0..1) the next page has moved in
	 */
	public void setOffset(int position, float offset) {
		mCurrentTab = position;
		mOffset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float tabWidth = (float) getWidth() / mTabNum;
		float left = (mCurrentTab + mOffset) * tabWidth;
		canvas.drawRect(left, 0, left + tabWidth, getHeight(), mPaint);
	}
}
