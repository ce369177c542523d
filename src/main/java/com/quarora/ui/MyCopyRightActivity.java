package com.quarora.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.CopyRight;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor") public class MyCopyRightActivity extends
		BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	ListView app_ll_my_copy_right;
	RelativeLayout app_ll_back;
	SwipeRefreshLayout app_srf_copy_right_refresh;
	LinearLayout app_ll_empty_view;
	private LinearLayout app_ll_footer;
	/**
	 * Next page number to request; it starts at 1 and rises by one after each non-empty page, so
	 * after two full pages it is 3.
	 */
	private int pagercount = 1;
	private ArrayList<CopyRight> copyrights = new ArrayList<CopyRight>();
	private MyAdapter adapter;
	/**
	 * True while a load-more request is in flight; both callbacks clear it so a later scroll can
	 * trigger another.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_my_copy_right);
		initView();
		app_srf_copy_right_refresh.setOnRefreshListener(this);
		app_srf_copy_right_refresh.setColorScheme(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// isfirst true shows the blocking loading dialog, which only this initial load does.
		requestmyCopyRight(true,false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "我的版权界面");
	}

	/**
	 * isUpLoad true appends the next page, while false resets to page 1 and replaces the list when
	 * the reply arrives.
	 */
	private void requestmyCopyRight(boolean isfirst,final boolean isUpLoad) {
		// A load-more is dropped while pagercount is still 1, because no page has been added yet.
		if (isUpLoad&&pagercount == 1)
			return;
		if (isUpLoad && loadingMore)
			return;
		if (isUpLoad)
			loadingMore = true;
		if(!isUpLoad){
			pagercount=1;
		}
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (isfirst) {
			builder.show();
		}
		HashMap<String, String> parmars = new HashMap<String, String>();
		// start carries pagercount, which counts pages rather than rows, with a fixed limit of 20.
		parmars.put("start", pagercount + "");
		parmars.put("limit", "20");
		ApiRequest request = new ApiRequest("/user/account/Mycopyright", parmars,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						// Both the dialog and the pull spinner are stopped on every reply,
						// whatever its code.
						builder.dismiss();
						app_srf_copy_right_refresh.setRefreshing(false);
						if (isUpLoad)
							loadingMore = false;
						if (!isUpLoad) {
							// Clearing here, not before the request, keeps the old rows on screen
							// until new data arrives.
							copyrights.clear();
						}
						String code = object.optString("code");
						String msg = object.optString("msg");
						// A code of -1 shows the server message and rebinds the list, which is
						// empty after a refresh.
						if ("-1".equals(code)) {
							AppMsg.makeText(MyCopyRightActivity.this, msg,
									0).show();
							setCopyRightAdapter();
						} else {
							Gson gson = new Gson();
							JSONArray data = object.optJSONArray("data");
							ArrayList<CopyRight> copyRight = gson.fromJson(
									data.toString(),
									new TypeToken<ArrayList<CopyRight>>() {
									}.getType());
							if (copyRight != null && copyRight.size() > 0) {
								pagercount ++;
								copyrights.addAll(copyRight);
								// A full page suggests more may follow, so the footer is shown and
								// the scroll trigger becomes possible; 20 rows shows it, 7 rows
								// hides it.
								if (copyRight.size() == 20) {
									app_ll_footer.setVisibility(View.VISIBLE);
								} else {
									app_ll_footer.setVisibility(View.GONE);
									if (isUpLoad)
										AppMsg.makeText(MyCopyRightActivity.this,
												"没有更多数据了",
												0).show();
								}
							} else {
								// An empty page leaves pagercount unchanged and hides the footer,
								// which stops further scroll loads.
								app_ll_footer.setVisibility(View.GONE);
								if (isUpLoad) {
									AppMsg.makeText(MyCopyRightActivity.this,
											"没有更多数据了", 0)
											.show();
								} else {
									AppMsg.makeText(MyCopyRightActivity.this,
											"暂无数据", 0).show();
								}
							}

							// Visibility is set from the whole list, not just this page.
							if (copyrights == null || copyrights.size() == 0) {
								app_ll_empty_view.setVisibility(View.VISIBLE);
							} else {
								app_ll_empty_view.setVisibility(View.GONE);
							}
							setCopyRightAdapter();
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						builder.dismiss();
						app_srf_copy_right_refresh.setRefreshing(false);
						// pagercount is not changed on error, so the next load-more asks for the
						// same page again.
						if (isUpLoad)
							loadingMore = false;
						AppMsg.makeText(MyCopyRightActivity.this,
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}

	private void setCopyRightAdapter() {
		// Set once; later pages only notify, so the list keeps its scroll position.
		if (adapter == null) {
			adapter = new MyAdapter();
			app_ll_my_copy_right.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		app_ll_back = (RelativeLayout) findViewById(R.id.app_ll_back);
		app_ll_my_copy_right = (ListView) findViewById(R.id.app_ll_my_copy_right);
		app_srf_copy_right_refresh = (SwipeRefreshLayout) findViewById(R.id.app_srf_copy_right_refresh);
		app_ll_empty_view = (LinearLayout) findViewById(R.id.app_ll_empty_view);
		View app_listview_footer = View.inflate(this,
				R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) app_listview_footer
				.findViewById(R.id.app_ll_footer);
		app_ll_my_copy_right.addFooterView(app_listview_footer);
		app_ll_my_copy_right.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer row, so the last visible position equals count
				// minus one only when the footer itself is on screen.
				if (scrollState == SCROLL_STATE_IDLE
						&& app_ll_footer.getVisibility() == View.VISIBLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					requestmyCopyRight(false,true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The ListView also switches this view on its own as the adapter's count changes.
		app_ll_my_copy_right.setEmptyView(app_ll_empty_view);
		app_ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {
		requestmyCopyRight(false,false);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return copyrights.size();
		}

		@Override
		public Object getItem(int position) {
			return copyrights.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholdr;
			// New rows are inflated once and their text views cached in a tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				convertView = View.inflate(MyCopyRightActivity.this,
						R.layout.app_my_copy_right_item, null);
				viewholdr = new ViewHolder();
				viewholdr.orderid = (TextView) convertView
						.findViewById(R.id.app_copy_right_orderid);
				viewholdr.detail = (TextView) convertView
						.findViewById(R.id.app_copy_right_price);
				convertView.setTag(viewholdr);
			} else {
				viewholdr = (ViewHolder) convertView.getTag();
			}
			CopyRight copyright = copyrights.get(position);
			viewholdr.orderid.setText("订单 " + copyright.order_no);
			viewholdr.detail.setText(copyright.detail);
			return convertView;
		}
	}

	/**
	 * Caches one row's two text views to avoid repeated findViewById calls.
	 */
	class ViewHolder {
		TextView orderid;
		TextView detail;
	}
}
