/*
 * Rolling advert carousel that builds one image page per advert and advances on its own every 4000
 * ms. The caller supplies the adverts through setImageUrlList and then calls startRoll. startRoll
 * posts the rolling task, the task picks the next index and sends a message, and the handler shows
 * that page and calls startRoll again, which keeps the loop going. Touching a page pauses the
 * loop, and releasing the page restarts it. Detaching from the window clears anything still
 * pending.
 */
package com.quarora.commons.widgets;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quarora.R;
import com.quarora.bean.Advert;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class RollViewPager extends ViewPager {
	/**
	 * Index of the page to show next. The rolling task advances it and the handler applies it.
	 */
	public int currentPostion;
	private List<View> dotList;
	private ArrayList<Advert> incircle_list;
	private MyPageAdapter myPageAdapter;
	private TaskRunnable runnable;
	private Context context;
	private OnPageClick pageClick;
	
	public RollViewPager(Context context) {
		super(context);
	}

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor stores the dot views and the click callback and creates the rolling
	 * task that startRoll posts.
	 */
	public RollViewPager(Context context, List<View> dotList,
			OnPageClick pageClick) {
		super(context);
		
		this.dotList = dotList;
		this.context = context;
		this.pageClick = pageClick;
		runnable = new TaskRunnable();
		
		// 切换页面时更新指示点
		setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Dot i is highlighted only when i equals the selected page. For example, with
				// page 2 selected out of three, dots 0 and 1 get the normal drawable.
				for (int i = 0; i < dotList.size(); i++) {
					if (i == position) {
						dotList.get(i).setBackgroundResource(
								R.drawable.dot_focus);
					} else {
						dotList.get(i).setBackgroundResource(
								R.drawable.dot_normal);
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	// 截断事件分发，防治手势冲突 
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// The pager intercepts only once a drag starts, so taps still reach the page.
		return super.onInterceptTouchEvent(arg0);
	}

	private int downX;
	private int downY;

	// 修改触摸事件的分发机制，防治下拉刷新和轮播图的滑动冲突
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// 父容器不拦截事件，必须写在按下事件的时候
		case MotionEvent.ACTION_DOWN:
			this.getParent().requestDisallowInterceptTouchEvent(true);// true表示不拦截
			
			break;
		case MotionEvent.ACTION_UP:
			
			break;
		case MotionEvent.ACTION_MOVE:
			this.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_CANCEL:// 事件被拦截
			// 设置为拦截
			this.getParent().requestDisallowInterceptTouchEvent(false);// false表示拦截
			break;

		default:
			break;
		}
		// Normal ViewPager dispatch still runs; only the parent's permission to intercept changes
		// above.
		return super.dispatchTouchEvent(ev);
	}

	public void setImageUrlList(ArrayList<Advert> incircle_list) {

		this.incircle_list = incircle_list;
	}

	@Override
	protected void onDetachedFromWindow() {
		
		// Removing every pending callback and message ends the rolling loop, so nothing is posted
		// after the view leaves the window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * Each message shows currentPostion and then schedules the next step, so handleMessage and
	 * startRoll call each other in a loop.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// 修改图片的显示
			setCurrentItem(currentPostion);
			// 再次延时
			startRoll();
		}
	};

	/**
	 * The first call creates and sets the adapter, and later calls only refresh it. Every call
	 * adds another delayed post, which is why the touch handler clears the queue before it
	 * restarts rolling.
	 */
	public void startRoll() {
		if (myPageAdapter == null) {
			myPageAdapter = new MyPageAdapter();
			setAdapter(myPageAdapter);

		} else {
			myPageAdapter.notifyDataSetChanged();

		}
		// 每隔一段时间发消息，让图片加1
		handler.postDelayed(runnable, 4000);
	}

	
	// 将轮播中的焦点绑定到handler
	class TaskRunnable implements Runnable {

		@Override
		public void run() {
			
			// 修改图片位置
			int count = incircle_list == null ? 0 : incircle_list.size();
			// With no adverts the index stays unchanged, which avoids a modulo by zero. With 3
			// adverts the index runs 0, 1, 2, 0.
			if (count > 0) {
				currentPostion = (currentPostion + 1) % count;
			}
			// The step goes through a message so that setCurrentItem runs inside handleMessage.
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Each page is a fresh inflated item whose image view loads the advert's img string as a URI.
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// 构造View
			View view = View.inflate(context, R.layout.viewpager_item, null);

			SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image); 

			// 设置图片
			Uri uri = Uri.parse(incircle_list.get(position).img);

			imageView.setImageURI(uri);

			view.setOnTouchListener(new View.OnTouchListener() {
				private int startX;
				private int endX;
				private long startTime;
				private long endTime;
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 停止轮播
						handler.removeCallbacksAndMessages(null);

						startTime =  System.currentTimeMillis();
						startX = (int) event.getX();
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						endTime = System.currentTimeMillis();
						endX = (int) event.getX();
						
						// 位移小且时间短视为点击
						if(Math.abs(startX-endX)<100&&(endTime - startTime)<500){
							pageClick.onPageClick(position);
						}
						// Rolling restarts on both up and cancel, so a gesture taken over by a
						// parent does not leave the carousel stopped.
						startRoll();
						break;
					case MotionEvent.ACTION_CANCEL:
						startRoll();
						break;
					default:
						break;
					}

					// Consuming every event on the page is what lets the up event reach this
					// listener.
					return true;
				}
			});

			((RollViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((RollViewPager) container).removeView((View) object);

		}

		@Override
		public int getCount() {

			return incircle_list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page object is the inflated view itself, as returned by instantiateItem.
			return arg0 == arg1;
		}

	}

	public   interface OnPageClick {
		
		void onPageClick(int position);
	}
}
