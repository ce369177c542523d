/*
 * Lists cooperating users fetched page by page, 20 at a time, from "/user/showcooperates".
 * onCreateView starts with a refresh. After that, the scroll listener asks for the next page
 * whenever the footer is visible, the last row is shown and no load-more is pending. Responses
 * append to coopItemInfos, which the inner adapter reads directly. currentPage and isLoadingMore
 * are shared by the listener and the callbacks. In each row, tapping the avatar opens
 * SingerDetailActivity, and tapping elsewhere opens ChatActivity with the user's id.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.CoopItemInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.SingerDetailActivity;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 合作用户列表
 * 
 */
@SuppressLint("ResourceAsColor")
public class CoopFragment extends BaseFragment {
	private ListView app_lv_coop;
	private LinearLayout app_ll_empty_view;
	private LinearLayout app_ll_footer;
	private MyAdapter myAdapter;
	private ArrayList<CoopItemInfo> coopItemInfos = new ArrayList<CoopItemInfo>();
	/**
	 * Page number sent as "start". It stays 1 until a non-empty page arrives, and requestCoopList
	 * refuses a load-more while it is 1.
	 */
	private int currentPage = 1;
	/**
	 * Set only for load-more requests and cleared in both callbacks. The scroll listener checks it
	 * before asking for another page.
	 */
	private boolean isLoadingMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getContext(), R.layout.app_coop_layout, null);
		app_lv_coop = (ListView) view.findViewById(R.id.app_lv_coop);
		View app_listview_footer = View.inflate(mActivity, R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) app_listview_footer.findViewById(R.id.app_ll_footer);
		app_lv_coop.addFooterView(app_listview_footer);
		app_lv_coop.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A visible footer means the previous page was full, and !isLoadingMore keeps
				// repeated idle events from sending duplicate requests.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && app_ll_footer.getVisibility() == View.VISIBLE && !isLoadingMore) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Loads the next page without the dialog and without clearing existing
						// rows.
						requestCoopList(false, false);

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		app_ll_empty_view = (LinearLayout) view.findViewById(R.id.app_ll_empty_view);
		app_ll_empty_view.setClickable(false);
		// ListView shows this layout instead of the list whenever the adapter has no rows.
		app_lv_coop.setEmptyView(app_ll_empty_view);
		RelativeLayout app_rl_back = (RelativeLayout) view.findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		// The adapter and coopItemInfos outlive a recreated view. The refresh below still reloads
		// from page 1.
		if (myAdapter == null) {
			myAdapter = new MyAdapter();
		}
		app_lv_coop.setAdapter(myAdapter);
		requestCoopList(true, true);
		return view;
	}

	/**
	 * @desc 请求合作用户列表
	 * @param isfirst
	 *            isfirst = true 展示dialog
	 * @param isrefrensh
	 *            isrefrensh = true 从第一页重新加载
	 */
	private void requestCoopList(final boolean isfirst, final boolean isrefrensh) {
		// isrefrensh resets paging to page 1 with no in-flight flag. Otherwise this is a
		// load-more, which needs at least one page already loaded.
		if (currentPage == 1 && !isrefrensh)
			return;
		if (isrefrensh) {
			currentPage = 1;
		} else {
			isLoadingMore = true;
		}
		final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (isfirst) {
			builder.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", currentPage + "");
		params.put("limit", 20 + "");
		ApiRequest request = new ApiRequest("/user/showcooperates", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String response, JSONObject object) {
				builder.dismiss();
				if (!isrefrensh) {
					isLoadingMore = false;
				}
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(mActivity, msg, 0).show();
				} else {
					// On a refresh, old rows are dropped only after a non-error response, so they
					// stay on screen while the request is pending.
					if (isrefrensh) {
						coopItemInfos.clear();
					}
					Gson gson = new Gson();
					// If "data" is absent, optString gives "" and Gson returns null, which the
					// size check below treats as an empty page.
					ArrayList<CoopItemInfo> newcoopItemInfo = gson.fromJson(object.optString("data"), new TypeToken<ArrayList<CoopItemInfo>>() {
					}.getType());
					if (newcoopItemInfo != null && newcoopItemInfo.size() > 0) {
						// Example with 25 users: the first page of 20 shows the footer and moves
						// currentPage to 2. The second page returns 5, which hides the footer and
						// ends paging at currentPage 3.
						if (newcoopItemInfo.size() == 20) {
							app_ll_footer.setVisibility(View.VISIBLE);
						} else {
							app_ll_footer.setVisibility(View.GONE);
							if (!isrefrensh) {
								AppMsg.makeText(mActivity, "没有更多数据了", 0).show();
							}
						}
						currentPage++;
						coopItemInfos.addAll(newcoopItemInfo);
					} else {
						app_ll_footer.setVisibility(View.GONE);
						if (!isrefrensh) {
							AppMsg.makeText(mActivity, "没有更多数据", 0).show();
						}
					}
					myAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void OnError(String response, VolleyError error) {
				builder.dismiss();
				if (!isrefrensh) {
					isLoadingMore = false;
				}
				AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	class MyAdapter extends SimpleBaseAdapter<CoopItemInfo> {
		@Override
		public CoopItemInfo getItem(int position) {
			return coopItemInfos.get(position);
		}

		@Override
		public int getCount() {
			return coopItemInfos.size();
		}

		/**
		 * Ignores its argument and only notifies, because rows always come from the fragment's
		 * coopItemInfos.
		 */
		public void onDateChange(ArrayList<CoopItemInfo> coopItemInfos) {
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = View.inflate(mActivity, R.layout.app_coop_item_layout, null);
				viewholder.app_civ_head = (SimpleDraweeView) convertView.findViewById(R.id.app_civ_head);
				viewholder.app_tv_name = (TextView) convertView.findViewById(R.id.app_tv_name);
				viewholder.app_iv_level = (ImageView) convertView.findViewById(R.id.app_iv_level);
				convertView.setTag(viewholder);
			}
			// The holder is read back from the tag on both the new-view and recycled-view paths.
			viewholder = (ViewHolder) convertView.getTag();
			final CoopItemInfo coopItemInfo = coopItemInfos.get(position);
			if (!TextUtils.isEmpty(coopItemInfo.displayname)) {
				viewholder.app_tv_name.setText(coopItemInfo.displayname);
			}
			Uri headuri = Uri.parse(coopItemInfo.headimg);
			viewholder.app_civ_head.setImageURI(headuri);
			if (LevelUtils.isBehinderLevel(coopItemInfo.level)) {
				viewholder.app_iv_level.setVisibility(View.VISIBLE);
				// The level badge is drawn at size 32 and hidden for levels that fail
				// isBehinderLevel.
				viewholder.app_iv_level.setBackgroundResource(LevelUtils.getLevelImage(coopItemInfo.level, 32));
			} else {
				viewholder.app_iv_level.setVisibility(View.GONE);
			}
			// Listeners are reattached on every bind so each one captures the item now at this
			// position, not one from a recycled row.
			viewholder.app_civ_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, SingerDetailActivity.class);
					intent.putExtra("userId", coopItemInfo.uid);
					startActivity(intent);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only toChatUserId is filled in before ChatUserInfo is passed to the chat
					// screen.
					Intent intent = new Intent(mActivity, ChatActivity.class);
					ChatUserInfo chatUserInfo = new ChatUserInfo();
					chatUserInfo.toChatUserId = coopItemInfo.uid;
					intent.putExtra("chatUserInfo", chatUserInfo);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		SimpleDraweeView app_civ_head;
		TextView app_tv_name;
		ImageView app_iv_level;
	}
}
