/*
 * Shows the signed-in user's own services as a list that loads from "/v2/my_services" twenty at a
 * time, with pull-to-refresh and load-more on scroll. onResume, onRefresh and the scroll listener
 * all call requestPROList, which either restarts at page 1 or fetches the next page. Each
 * successful response is parsed with Gson into the shared myservices list. currentPage,
 * isLoadingMore and the footer's visibility are the state that controls paging. setMyservices
 * attaches a single MyServiceAdapter that reads myservices directly, and tapping a row opens
 * TeamServiceDetail with that service's id.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.TeamService;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.TeamServiceDetail;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyPROMakeFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * The footer is made visible only after a page returns exactly 20 items, so while it is
	 * visible another page may exist.
	 */
	private LinearLayout app_ll_footer;
	private LinearLayout app_ll_empty_view;
	private SwipeRefreshLayout app_srl_refresh;
	private ListView app_lv_pro_make;
	/**
	 * Next page to request. It is reset to 1 by any request that is not a load-more, and
	 * incremented after each non-empty response; after a first page of 20 it is 2.
	 */
	private int currentPage = 1;
	/**
	 * True while a load-more request is in flight, so the scroll listener does not send the same
	 * page twice. Both callbacks clear it.
	 */
	private boolean isLoadingMore = false;
	private ArrayList<TeamService> myservices = new ArrayList<TeamService>();
	private MyServiceAdapter adapter;
	private Typeface typeface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The light font is applied to both price fields in every row.
		typeface = Typeface.createFromAsset(mActivity.getAssets(),
				"fonts/Roboto-Light.ttf");
		View view = View.inflate(mActivity, R.layout.app_pro_make_layout, null);
		app_srl_refresh = (SwipeRefreshLayout) view
				.findViewById(R.id.app_srl_refresh);
		app_srl_refresh.setOnRefreshListener(this);
		app_srl_refresh.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		app_lv_pro_make = (ListView) view.findViewById(R.id.app_lv_pro_make);
		app_ll_empty_view = (LinearLayout) view
				.findViewById(R.id.app_ll_empty_view);

		View app_listview_footer = View.inflate(mActivity,
				R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) app_listview_footer
				.findViewById(R.id.app_ll_footer);
		// The footer counts as a row of the ListView. When view.getCount() - 1 is the last visible
		// position, the footer itself is on screen.
		app_lv_pro_make.addFooterView(app_listview_footer);
		app_lv_pro_make.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A load-more starts only when scrolling has stopped, the footer is shown and no
				// load-more is pending.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& app_ll_footer.getVisibility() == View.VISIBLE && !isLoadingMore) {
					// 判断是否滚动到ListView底部了
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						requestPROList(false, true);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The list shows this view in place of rows while it has nothing to display.
		app_lv_pro_make.setEmptyView(app_ll_empty_view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads page 1 with the loading dialog, and a successful response replaces
		// the whole list.
		requestPROList(true, false);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh also reloads page 1 but shows no dialog; the swipe spinner is stopped in
		// either callback.
		requestPROList(false, false);
	}

	/**
	 * 请求数据
	 */
	public void requestPROList(final boolean firist, final boolean isrefrensh) {
		// firist shows the loading dialog and isrefrensh means load-more. A load-more is dropped
		// while currentPage is still 1, because no page has been loaded yet.
		if (isrefrensh && (currentPage == 1))
			return;
		if (isrefrensh)
			isLoadingMore = true;

		// The builder is created on every call but shown only for the first load; each callback
		// dismisses it anyway.
		final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (firist)
			builder.show();

		// Any request that is not a load-more restarts paging, so page 1 is sent with limit 20.
		if (!isrefrensh)
			currentPage = 1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", currentPage + "");
		params.put("limit", 20 + "");
		ApiV2Request request = new ApiV2Request("/v2/my_services", params,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject response) {
						builder.dismiss();
						if (isrefrensh)
							isLoadingMore = false;
						app_srl_refresh.setRefreshing(false);
						String code = response.optString("code");
						String msg = response.optString("msg");
						// A code of "-1" counts as a failure: the server's msg is shown and the
						// list, page and footer stay as they were.
						if ("-1".equals(code)) {
							AppMsg.makeText(mActivity, msg, 0)
									.show();
						} else {
							// Page 1 replaces the list, while a load-more appends to it.
							if (!isrefrensh)
								myservices.clear();

							Gson gson = new Gson();
							// The "data" string is read as a JSON array of TeamService; it can
							// yield null, which the next check handles.
							ArrayList<TeamService> teamservice = gson.fromJson(
									response.optString("data"),
									new TypeToken<ArrayList<TeamService>>() {
									}.getType());

							if (teamservice != null && teamservice.size() != 0) {
								myservices.addAll(teamservice);
								currentPage++;
								// A full page of 20 keeps the footer for another load-more. With 7
								// items, for example, the footer is hidden, and a load-more also
								// shows the no-more-data toast.
								if (teamservice.size() == 20)
									app_ll_footer.setVisibility(View.VISIBLE);
								else {
									app_ll_footer.setVisibility(View.GONE);
									if (isrefrensh)
										AppMsg.makeText(mActivity, "没有更多数据了",
												0).show();
								}
							} else {
								// An empty result leaves currentPage unchanged, and the toast
								// tells a load-more apart from an initial load.
								app_ll_footer.setVisibility(View.GONE);
								if (isrefrensh)
									AppMsg.makeText(mActivity, "没有更多数据了",
											0).show();
								else
									AppMsg.makeText(mActivity, "暂无数据",
											0).show();
							}

							// Each successful response refreshes the one adapter that reads
							// myservices directly.
							setMyservices();
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						// On a network error the list and currentPage are untouched, so the next
						// load-more asks for the same page again.
						builder.dismiss();
						if (isrefrensh)
							isLoadingMore = false;
						app_srl_refresh.setRefreshing(false);
						app_srl_refresh.setRefreshing(false);
						AppMsg.makeText(mActivity, mActivity.getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}

	/**
	 * Reuses one adapter so that later calls only notify it of the changed list.
	 */
	protected void setMyservices() {
		// Set on the list once, so a load-more keeps the scroll position.
		if (adapter == null) {
			adapter = new MyServiceAdapter();
		}
		adapter.notifyDataSetChanged();
		if (app_lv_pro_make.getAdapter() == null) {
			app_lv_pro_make.setAdapter(adapter);
		}
	}

	/**
	 * Counts and items come from myservices itself, so every change to that list must be followed
	 * by notifyDataSetChanged.
	 */
	class MyServiceAdapter extends SimpleBaseAdapter<TeamService> {

		@Override
		public int getCount() {
			return myservices.size();
		}

		@Override
		public TeamService getItem(int position) {
			return myservices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyServiceHolder holder = null;
			// A new row is inflated and its child views are cached in a holder only when no
			// recycled view is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.app_fragment_main_teamservice_item,
								parent, false);
				holder = new MyServiceHolder();
				holder.app_iv_teamservice = (SimpleDraweeView) convertView
						.findViewById(R.id.app_iv_teamservice);
				holder.app_ll_medals = (LinearLayout) convertView
						.findViewById(R.id.app_ll_medals);
				holder.app_tv_team_name = (TextView) convertView
						.findViewById(R.id.app_tv_team_name);
				holder.app_tv_list_content = (TextView) convertView
						.findViewById(R.id.app_tv_list_content);
				holder.app_tv_base_price = (TextView) convertView
						.findViewById(R.id.app_tv_base_price);
				holder.app_tv_market_price = (TextView) convertView
						.findViewById(R.id.app_tv_market_price);
				holder.app_tv_tags = (TextView) convertView
						.findViewById(R.id.app_tv_tags);

				convertView.setTag(holder);
			} else {
				holder = (MyServiceHolder) convertView.getTag();
			}
			final TeamService myservice = myservices.get(position);
			Uri parse = Uri.parse(myservice.list_image);
			holder.app_iv_teamservice.setImageURI(parse);

			// "1" hides the name and content text and "0" shows them; any other value leaves the
			// visibility the row already had.
			if ("1".equals(myservice.is_picture_has_name)) {
				holder.app_tv_team_name.setVisibility(View.GONE);
				holder.app_tv_list_content.setVisibility(View.GONE);
			} else if ("0".equals(myservice.is_picture_has_name)) {
				holder.app_tv_team_name.setVisibility(View.VISIBLE);
				holder.app_tv_list_content.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(myservice.team_name)) {
				holder.app_tv_team_name.setText(myservice.team_name);
			}
			if (!TextUtils.isEmpty(myservice.list_content)) {
				holder.app_tv_list_content.setText(myservice.list_content);
			}
			if (!TextUtils.isEmpty(myservice.team_service)) {
				holder.app_tv_tags.setText(myservice.team_service);
			}
			if (!TextUtils.isEmpty(myservice.base_price)) {
				// The price is shown with a leading yuan sign only when the field is non-empty.
				holder.app_tv_base_price.setText("￥" + myservice.base_price);
				holder.app_tv_base_price.setTypeface(typeface);
			}

			if (!TextUtils.isEmpty(myservice.market_price)) {
				holder.app_tv_market_price.setText("￥" + myservice.market_price);
				holder.app_tv_market_price.setTypeface(typeface);
			}

			// A recycled row still holds the medals of the service it showed before.
			holder.app_ll_medals.removeAllViews();
			if (myservice.medal != null && myservice.medal.size() > 0) {
				for (int i = 0; i < myservice.medal.size(); i++) {
					// Each medal becomes a small label with 5dp horizontal margins, built in code
					// rather than inflated.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = DimensionUtil.dip2px(5);
					params.rightMargin = DimensionUtil.dip2px(5);
					TextView columnTextView = new TextView(mActivity);
					columnTextView.setTextSize(10);
					columnTextView.setGravity(Gravity.CENTER);
					columnTextView.setPadding(DimensionUtil.dip2px(10),
							DimensionUtil.dip2px(4),
							DimensionUtil.dip2px(10),
							DimensionUtil.dip2px(4));

					// Eight radii give every corner 10 pixels in both x and y.
					float[] outerR = new float[] { 10, 10, 10, 10, 10, 10, 10,
							10 };
					RoundRectShape rr = new RoundRectShape(outerR, null, null);
					ShapeDrawable drawable = new ShapeDrawable(rr);
					// The fill colour is set only when the medal names one; otherwise the paint
					// keeps its default colour.
					if (!TextUtils.isEmpty(myservice.medal.get(i).color)) {
						drawable.getPaint().setColor(
								Color.parseColor(myservice.medal.get(i).color));
					}

					drawable.getPaint().setStyle(Paint.Style.FILL);
					columnTextView.setBackgroundDrawable(drawable);
					columnTextView.setTextColor(getResources().getColor(
							R.color.write));
					columnTextView.setText(myservice.medal.get(i).name);

					// Medals are added at index i, so they appear in the order the server sent
					// them.
					holder.app_ll_medals.addView(columnTextView, i, params);
				}
			}

			// The listener is replaced on every bind so that it captures the service now bound to
			// this row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							TeamServiceDetail.class);
					Bundle data = new Bundle();
					// TeamServiceDetail receives the service id under the extra key "id".
					data.putSerializable("id", myservice.id);
					intent.putExtras(data);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the row's child views; it is stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	private static class MyServiceHolder {
		SimpleDraweeView app_iv_teamservice;
		LinearLayout app_ll_medals;
		TextView app_tv_team_name;
		TextView app_tv_list_content;
		TextView app_tv_base_price;
		TextView app_tv_market_price;
		TextView app_tv_tags;
	}

}
