/*
 * Shows a list of adverts as pages, with a row of dots over the bottom of the pager that marks the
 * selected page. setUrls replaces the list, rebuilds the pages and dots and restarts the cycle.
 * The cycle runnable steps the pager and posts itself again every CYCLE_DELAY ms on the handler,
 * and onPageSelected keeps the dots in step with both automatic and swiped moves. The cycle is
 * scheduled only while attached with at least two adverts; it stops on touch down and on detach,
 * and restarts on touch up or cancel and on attach.
 */
package com.quarora.commons.widgets.customeviewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarora.R;
import com.quarora.bean.Advert;
import com.quarora.commons.customeviewpager.CycleViewPagerHandler;
import com.quarora.ui.WebViewActivity;

import java.util.ArrayList;

/**
 * Banner: one page per Advert showing its img, with a dot per page, moving on to the next page
 * every few seconds (back to the first after the last) while attached and not touched. Tapping a
 * page opens its href in WebViewActivity.
 */
public class SlideViewPager extends FrameLayout {

	/**
	 * Milliseconds between automatic page moves; it is also the first delay after each start or
	 * restart.
	 */
	private static final int CYCLE_DELAY = 4000;

	private ViewPager mViewPager;
	private LinearLayout mDotLayout;
	/**
	 * The adapter, the dots and the runnable all read this list, which only setUrls refills, so
	 * later changes to the caller's list do not reach the banner.
	 */
	private final ArrayList<Advert> mAdverts = new ArrayList<Advert>();
	private BannerAdapter mAdapter;
	private CycleViewPagerHandler mHandler;
	/**
	 * Set by the attach and detach callbacks; startCycle schedules only while it is true, so a
	 * detached banner posts nothing.
	 */
	private boolean mAttached;

	private final Runnable mCycleRunnable = new Runnable() {
		@Override
		public void run() {
			int count = mAdverts.size();
			if (count > 1) {
				// Wraps to the first page after the last, with a smooth scroll: with 3 adverts,
				// current page 2 gives (2+1)%3 = 0.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
			}
			// The runnable posts itself again every time; only removeCallbacks in startCycle or
			// stopCycle ends the loop.
			mHandler.postDelayed(this, CYCLE_DELAY);
		}
	};

	public SlideViewPager(Context context) {
		super(context);
		init(context);
	}

	public SlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHandler = new CycleViewPagerHandler(context);
		mViewPager = new ViewPager(context);
		// A ViewPager needs an id of its own to save and restore its state, and a generated id
		// does not clash with other views.
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mDotLayout = new LinearLayout(context);
		mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
		mDotLayout.setGravity(Gravity.CENTER);
		LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		// The dots sit 8 dp above the bottom edge and are drawn over the pager, because both are
		// FrameLayout children added in this order.
		dotParams.bottomMargin = dp(8);
		addView(mDotLayout, dotParams);

		mAdapter = new BannerAdapter();
		mViewPager.setAdapter(mAdapter);
		// This fires for swipes and for the automatic moves made by mCycleRunnable alike.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	/**
	 * Shows these adverts from the first one on, replacing any shown before.
	 */
	public void setUrls(ArrayList<Advert> adverts) {
		mAdverts.clear();
		if (adverts != null) {
			mAdverts.addAll(adverts);
		}
		// Because getItemPosition returns POSITION_NONE, this drops every existing page and builds
		// each one again from the new list.
		mAdapter.notifyDataSetChanged();
		// Jumps without animation, so the page and the dots agree before the first automatic move.
		mViewPager.setCurrentItem(0, false);
		buildDots();
		// Sets the first dot directly, since onPageSelected may not fire when the pager is already
		// on page 0.
		updateDots(0);
		startCycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时停止轮播，并不让外层（下拉刷新/列表）抢走横向滑动
			stopCycle();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lets the parent intercept again once the gesture ends; the cycle then restarts with
			// a full CYCLE_DELAY.
			getParent().requestDisallowInterceptTouchEvent(false);
			startCycle();
			break;
		default:
			break;
		}
		// The touch is still passed on, so the pager can swipe and the pages receive clicks.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared before stopping, so no later startCycle call posts while the banner is detached.
		mAttached = false;
		stopCycle();
		super.onDetachedFromWindow();
	}

	private void startCycle() {
		// Removing first means repeated starts never stack several runnables, and each start
		// resets the full delay.
		mHandler.removeCallbacks(mCycleRunnable);
		if (mAttached && mAdverts.size() > 1) {
			mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
		}
	}

	private void stopCycle() {
		mHandler.removeCallbacks(mCycleRunnable);
	}

	private void buildDots() {
		mDotLayout.removeAllViews();
		// One advert or none shows no dots at all.
		if (mAdverts.size() < 2) {
			return;
		}
		for (int i = 0; i < mAdverts.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
			params.leftMargin = dp(3);
			params.rightMargin = dp(3);
			mDotLayout.addView(dot, params);
		}
	}

	private void updateDots(int position) {
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			// The selected index gets dot_focus and the others dot_normal; when no dots were
			// built, the loop does nothing.
			mDotLayout.getChildAt(i).setBackgroundResource(
					i == position ? R.drawable.dot_focus : R.drawable.dot_normal);
		}
	}

	private void openAdvert(Advert advert) {
		// An advert without an href opens nothing.
		if (advert == null || TextUtils.isEmpty(advert.href)) {
			return;
		}
		Intent intent = new Intent(getContext(), WebViewActivity.class);
		intent.putExtra("url", advert.href);
		if (!(getContext() instanceof Activity)) {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 6 dp at density 1.5 gives 9.0 + 0.5 = 9.5, cast to 9, and 3
		// dp gives 4.5 + 0.5 = 5.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Builds one page per advert from R.layout.viewpager_item; the page key is the view itself,
	 * which is why isViewFromObject compares identity.
	 */
	class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAdverts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt whenever the adverts change.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Advert advert = mAdverts.get(position);
			// Each page is inflated fresh, and an advert with an empty img leaves the image unset.
			View view = View.inflate(getContext(), R.layout.viewpager_item, null);
			SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
			if (!TextUtils.isEmpty(advert.img)) {
				imageView.setImageURI(Uri.parse(advert.img));
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the advert captured when the page was built, so a tap always acts on
					// that page's own advert.
					openAdvert(advert);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
