/*
 * ScrollView that passes each change of its scroll position to one optional listener, after the
 * base class has handled it. The listener gets the view itself plus the new and old offsets.
 */
package com.quarora.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to a listener.
 */
public class ScrollViewX extends ScrollView {

	public interface OnScrollViewListener {
		/**
		 * l and t are the new horizontal and vertical offsets; oldl and oldt are the previous
		 * ones.
		 */
		void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt);
	}

	private OnScrollViewListener mOnScrollViewListener;

	public ScrollViewX(Context context) {
		super(context);
	}

	public ScrollViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds only one listener, so a new one replaces the old, and null stops the reports.
	 */
	public void setOnScrollViewListener(OnScrollViewListener listener) {
		mOnScrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollViewListener != null) {
			mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
