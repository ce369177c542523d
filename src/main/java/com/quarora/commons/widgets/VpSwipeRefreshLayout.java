/*
 * Pull-to-refresh layout that leaves horizontal drags to its children, such as a ViewPager, and
 * lets the base class decide everything else. Once a move goes past the touch slop horizontally
 * and is longer horizontally than vertically, a flag stops interception for the rest of that
 * gesture. Down, up and cancel clear the flag.
 */
package com.quarora.commons.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 为了防止在SwipeRefreshLayout也滑动
 * 
 *         该类的作用：截断事件分发，防治手势冲突
 *
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
	private float startY;
	private float startX;
	private int mTouchSlop;
	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Scaled touch slop is how far a finger may travel before the movement counts as a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	private boolean mIsVpDragger;// 记录ViewPager是否拖拽的标记
	/*
	 * 左右滑动交给子控件(如ViewPager)处理，不拦截；
	 * 上下滑动交给SwipeRefreshLayout处理。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// true:拦截事件的传递,false:不拦截
		boolean isIntercepted = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			startX = ev.getX();
			mIsVpDragger = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsVpDragger = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsVpDragger) {// 如果有了ViewPager的拖拽标记就不拦截事件
				return isIntercepted; // isIntercepted = false
			}
			float endY = ev.getY();
			float endX = ev.getX();
			float distanceX = Math.abs(endX - startX);
			float distanceY = Math.abs(endY - startY);
			/*
			 * x的偏移量超过触摸阈值且大于y的偏移量认为是左右滑动，否则交给SwipeRefreshLayout判断
			 * 左右滑动时将mIsVpDragger作为ViewPager拖拽的标志位
			 */
			if (distanceX > mTouchSlop && distanceX > distanceY) {
				// With a slop of 16, a move of 30 px across and 10 px down sets the flag, while 10
				// across and 30 down goes to the base class.
				mIsVpDragger = true;
				isIntercepted = false;// 不拦截，把事件交给子控件
				return isIntercepted;
			}
			break;
		default:
			break;
		}
		// 其余情况交给SwipeRefreshLayout默认处理
		isIntercepted = super.onInterceptTouchEvent(ev);
		return isIntercepted;
	}
}
