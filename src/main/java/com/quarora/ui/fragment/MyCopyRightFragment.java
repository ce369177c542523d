/*
 * Lists the user's song and lyric works, each with its status, buyout prices and summary, and
 * supports pull-to-refresh. onCreateView only builds views. Loading happens in onResume, on a
 * swipe refresh, and when the detail screen returns a delete, stop or continue result.
 * requestMycopyrightList fetches the whole list in one request, replaces mycopyrightDatas,
 * switches between the help link and the empty view, and creates or refreshes the adapter. The
 * adapter has no list of its own and reads mycopyrightDatas directly.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.SongWordInfo;
import com.quarora.bean.SongWordItemInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.LyricCopyRightActivity;
import com.quarora.ui.WebViewActivity;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * 我的创作
 *
 *
 */
public class MyCopyRightFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * 删除 stop continue gotodetail
	 */
	protected static final int GOTO_DETAIL = 601;
	/**
	 * Result codes the detail screen can return for GOTO_DETAIL. Each of them makes the list
	 * reload.
	 */
	protected static final int DELETE_OK = 602;
	protected static final int STOP_OK = 603;
	protected static final int CONTINUE_OK = 604;
	private RelativeLayout app_mycopyright_fragement;
	private ListView app_lv_mycopyright;
	private TextView app_tv_how;
	private SwipeRefreshLayout app_mycopyright_refresh;
	private LinearLayout app_ll_empty_view;

	private Handler handler;

	private MycopyrightAdapter mycopyrightadapter;

	/**
	 * Shared between the response callback, which rewrites it, and the adapter, which reads it.
	 */
	ArrayList<SongWordItemInfo> mycopyrightDatas = new ArrayList<SongWordItemInfo>();

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		handler = new Handler();
		try {
			app_mycopyright_fragement = (RelativeLayout) LayoutInflater.from(
					mActivity).inflate(R.layout.app_mycopyright_fragement,
					null, false);
			app_lv_mycopyright = (ListView) app_mycopyright_fragement
					.findViewById(R.id.app_lv_mycopyright);
			app_tv_how = (TextView) app_mycopyright_fragement
					.findViewById(R.id.app_tv_how);

			app_tv_how.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the help page in the in-app web view, passing the "anmi" extra with
					// the value "out".
					Intent intent = new Intent(mActivity, WebViewActivity.class);
					intent.putExtra("url",
							"http://blog.site.example/qa-how-to-sell-my-work");
					intent.putExtra("anmi", "out"); // 消失动画
					startActivity(intent);
				}
			});

			app_mycopyright_refresh = (SwipeRefreshLayout) app_mycopyright_fragement
					.findViewById(R.id.app_mycopyright_refresh);

			// A swipe calls onRefresh, which reloads the full list.
			app_mycopyright_refresh.setOnRefreshListener(this);

			// 进度条颜色
			app_mycopyright_refresh.setColorScheme(
					android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			app_ll_empty_view = (LinearLayout) app_mycopyright_fragement
					.findViewById(R.id.app_ll_empty_view);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return app_mycopyright_fragement;

	}

	class ViewHolder {
		TextView app_tv_name;
		TextView app_tv_status;
		TextView app_tv_money;
		TextView app_tv_summary;

	}

	/**
	 * Counts and binds straight from mycopyrightDatas, so notifyDataSetChanged is enough after
	 * that list changes.
	 */
	class MycopyrightAdapter extends SimpleBaseAdapter<SongWordItemInfo> {

		public MycopyrightAdapter() {
		}

		@Override
		public int getCount() {
			return mycopyrightDatas.size();
		}

		@Override
		public SongWordItemInfo getItem(int position) {
			return mycopyrightDatas.get(position);
		}

		public void onDateChange() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHolder viewholder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.app_mycopyright_item_layout, null);

				viewholder.app_tv_name = (TextView) convertView
						.findViewById(R.id.app_tv_name);
				viewholder.app_tv_status = (TextView) convertView
						.findViewById(R.id.app_tv_status);
				viewholder.app_tv_money = (TextView) convertView
						.findViewById(R.id.app_tv_money);
				viewholder.app_tv_summary = (TextView) convertView
						.findViewById(R.id.app_tv_summary);

				convertView.setTag(viewholder);
			}
			ViewHolder viewholder = (ViewHolder) convertView.getTag();

			final SongWordItemInfo songWordItemInfo = mycopyrightDatas
					.get(position);

			viewholder.app_tv_name.setText(songWordItemInfo.work_name);

			// Status text and colour come from the item's helpers. Color.parseColor throws
			// IllegalArgumentException on an unparsable colour string.
			if (!TextUtils.isEmpty(songWordItemInfo.status)) {
				viewholder.app_tv_status.setText(songWordItemInfo
						.getStatusText());
				viewholder.app_tv_status.setTextColor(Color
						.parseColor(songWordItemInfo.getStatusColor()));
			} else {
				viewholder.app_tv_status.setText("");
			}

			// have_lyric "1" shows both prices and "2" shows only the song price. For example,
			// song 500 and lyric 200 read "曲：500元 - 词：200元". Any other value leaves the text
			// unchanged.
			if ("1".equals(songWordItemInfo.have_lyric)) {
				viewholder.app_tv_money.setText("曲："
						+ songWordItemInfo.buyout_song_price + "元 - 词："
						+ songWordItemInfo.buyout_lyric_price + "元");
			} else if ("2".equals(songWordItemInfo.have_lyric)) {
				viewholder.app_tv_money.setText("曲："
						+ songWordItemInfo.buyout_song_price + "元");
			}

			viewholder.app_tv_summary.setText(songWordItemInfo.introduce);
			// 跳转
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mActivity,
							LyricCopyRightActivity.class);
					intent.putExtra("workid", songWordItemInfo.id);
					// Started for a result, so onActivityResult can reload the list after changes
					// made in the detail screen.
					startActivityForResult(intent, GOTO_DETAIL);
				}
			});

			return convertView;
		}

	}

	/**
	 * The first call creates the adapter and attaches it to the list. Later calls only notify,
	 * because the adapter reads the shared list.
	 */
	public void setMycopyrightAdapter() {
		if (mycopyrightadapter == null) {
			mycopyrightadapter = new MycopyrightAdapter();
			app_lv_mycopyright.setAdapter(mycopyrightadapter);
		} else {
			mycopyrightadapter.onDateChange();
		}
	}

	/**
	 * When isFrist is true, the dialog is dismissed right after being shown. Every caller here
	 * passes false, so the dialog stays until a reply arrives.
	 */
	private void requestMycopyrightList(boolean isFrist) {
		final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		builder.show();

		if (isFrist) {
			builder.dismiss();
		}

		// No parameters and no paging, so each reply carries the complete list.
		ApiV2Request request = new ApiV2Request("/v2/get_my_work_list", null,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						builder.dismiss();
						// Stops the swipe spinner on success; OnError does the same for failures.
						app_mycopyright_refresh.setRefreshing(false);
						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							builder.dismiss();
							AppMsg.makeText(mActivity, msg, 0).show();
						} else {
							// Cleared only on success, so an error reply keeps the rows already
							// shown.
							mycopyrightDatas.clear();

							Gson gson = new Gson();
							SongWordInfo songWordInfo = gson.fromJson(
									object.optString("data"),
									SongWordInfo.class);

							// Guards against a null object or a null nested list from Gson before
							// copying the items.
							if (songWordInfo != null
									&& songWordInfo.my_relate_work_list != null
									&& songWordInfo.my_relate_work_list.size() > 0) {

								ArrayList<SongWordItemInfo> mySongWordItemInfos = songWordInfo.my_relate_work_list;

								mycopyrightDatas.addAll(mySongWordItemInfos);

							}

							// An empty list hides the help link and shows the empty view. The
							// adapter is still refreshed so old rows disappear.
							if (mycopyrightDatas.size() == 0) {

								app_tv_how.setVisibility(View.GONE);
								app_ll_empty_view.setVisibility(View.VISIBLE);
								setMycopyrightAdapter();
							} else {
								app_tv_how.setVisibility(View.VISIBLE);
								app_ll_empty_view.setVisibility(View.GONE);
								setMycopyrightAdapter();
							}

						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						builder.dismiss();
						app_mycopyright_refresh.setRefreshing(false);
						AppMsg.makeText(mActivity,
								mActivity.getString(R.string.app_error_login), 0)
								.show();
					}
				});
		ApiManager.add(request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 在详情里面有变化后
		if (requestCode == GOTO_DETAIL) {
			// Only the three change results reload the list. Any other result, including a plain
			// back press, leaves it as it is.
			switch (resultCode) {
			case DELETE_OK:
			case STOP_OK:
			case CONTINUE_OK:

				requestMycopyrightList(false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, including the first display, because onCreateView does not load
		// anything itself.
		requestMycopyrightList(false);
		ZhugeSDK.getInstance().track(mActivity, "词曲列表的界面");
	}

	@Override
	public void onRefresh() {
		// Same reload as on resume. The response callback turns the refresh indicator off.
		requestMycopyrightList(false);
	}
}
