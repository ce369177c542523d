/*
 * Shows the user's works for sale in a ViewPager whose page count depends on a server check.
 * onCreate binds the header and the pager, then requestIsPro asks the server for the user's
 * status. A status of "0" or "1" builds two pages under a visible two-tab header, and any other
 * status builds one page and hides the header. initViewPager fills the shared pages list, which
 * MyFragmentAdapter serves by position, and keeps the tab colours and the sliding indicator in
 * step with the pager.
 */
package com.quarora.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.ScllorTabView;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.fragment.BaseFragment;
import com.quarora.ui.fragment.MyCopyRightFragment;
import com.quarora.ui.fragment.MyPROMakeFragment;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**我的在售
 */
public class MySellActivity extends BaseActivity{
	private RelativeLayout app_back_light;
	private TextView app_tv_pro_make,app_tv_copyright;
	private ScllorTabView app_viewpager_point;
	private ViewPager app_vp_mysell;
	private TextView app_tv_title;
	private LinearLayout app_ll_sele;
	/**
	 * Fragments shown by the pager, in tab order; initViewPager fills it and MyFragmentAdapter
	 * reads it for its count and items.
	 */
	public ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_my_sell);
		initView();
		requestIsPro();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "我的在售界面");
	}
	
	private void initView() {
		app_back_light = (RelativeLayout) findViewById(R.id.app_back_light);
		app_tv_pro_make = (TextView) findViewById(R.id.app_tv_pro_make);
		app_tv_copyright = (TextView) findViewById(R.id.app_tv_copyright);
		app_viewpager_point=(ScllorTabView)findViewById(R.id.app_viewpager_point);
		// The indicator starts with two tabs; initViewPager resets it to the real page count once
		// the server answers.
		app_viewpager_point.setTabNum(2);
		app_vp_mysell = (ViewPager) findViewById(R.id.app_vp_mysell);
		app_tv_title = (TextView) findViewById(R.id.app_tv_title);
		app_ll_sele = (LinearLayout) findViewById(R.id.app_ll_sele);
		app_back_light.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		app_tv_pro_make.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a header tab jumps the pager to page 0 or 1; the header is visible only
				// when both pages exist.
				app_vp_mysell.setCurrentItem(0);
			}
		});
		
		app_tv_copyright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				app_vp_mysell.setCurrentItem(1);
			}
		});
	}
	
	private void initViewPager(int num) {
		app_viewpager_point.setTabNum(num);
		if(1==num){
			pages.add(new MyCopyRightFragment());
		}else if(2==num){
			pages.add(new MyPROMakeFragment());
			pages.add(new MyCopyRightFragment());
		}
		setAdapter();
		app_vp_mysell.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					app_tv_pro_make.setTextColor(getResources().getColor(R.color.write));
					app_tv_copyright.setTextColor(getResources().getColor(R.color.light_white));
				} else if (position == 1) {
					app_tv_pro_make.setTextColor(getResources().getColor(R.color.light_white));
					app_tv_copyright.setTextColor(getResources().getColor(R.color.write));
				}
			}		
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Passes the page index and the fractional offset on to the indicator so that it
				// slides along with the drag.
				app_viewpager_point.setOffset(position, positionOffset);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Runs only after pages has been filled, so the new adapter reports the final page count to
	 * the pager.
	 */
	private void setAdapter() {
		MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager());
		app_vp_mysell.setAdapter(adapter);
	}
	
	public class MyFragmentAdapter extends FragmentPagerAdapter{	
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}
		@Override
		public int getCount() {
			return pages.size();
		}		
	}
	
	private void requestIsPro() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Configuration.getString("config_user_uid"));
		ApiV2Request rq = new ApiV2Request("/v2/is_behinder_free", params,new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject result) {
				String code = result.optString("code");
				String msg = result.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(MySellActivity.this, msg, 0).show();
				} else {
					// If data is absent, optJSONObject returns null; the exception that follows is
					// caught and printed, and the pager is left without pages.
					try {
						Gson g = new Gson();
						JSONObject data_user=result.optJSONObject("data");
						String status=data_user.optString("status");
						if("0".equals(status)||"1".equals(status)){
							app_ll_sele.setVisibility(View.VISIBLE);
							app_tv_title.setText("我的在售");
							initViewPager(2);
						}else{
							app_ll_sele.setVisibility(View.GONE);
							app_tv_title.setText("词曲作品");
							initViewPager(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				// A network failure shows a generic error toast and builds no pages.
				AppMsg.makeText(MySellActivity.this,getString(R.string.app_error_login),0).show();
			}
		});
		ApiManager.add(rq);
	}
}
