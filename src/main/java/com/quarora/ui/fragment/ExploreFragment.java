package com.quarora.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.Producer;
import com.quarora.bean.Trend;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.MoreFilmProducerActivity;
import com.quarora.ui.MoreLocatedSinger;
import com.quarora.ui.MoreTrendsActivity;
import com.quarora.ui.SearchActivity;
import com.quarora.ui.SingerDetailActivity;
import com.quarora.ui.SongDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页第二个 tab「发现」：搜索框（提示词为 MainActivity 存下的 config_search_place_holder，点击进入 SearchActivity），
 * /found 给出最新动态、歌手、制作人三个短列表，各自的「更多」进入 MoreTrendsActivity / MoreLocatedSinger / MoreFilmProducerActivity。
 */
public class ExploreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	/** How many trend rows the short list shows. */
	private static final int TREND_COUNT = 5;

	private SwipeRefreshLayout app_srl_explore;
	private LinearLayout app_ll_explore_trends;
	private LinearLayout app_ll_explore_singers;
	private LinearLayout app_ll_explore_producers;
	private View app_ll_explore_trend_section;
	private View app_ll_explore_singer_section;
	private View app_ll_explore_producer_section;
	private TextView app_tv_explore_empty;
	private TextView app_tv_explore_search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_explore_fragment_layout, container, false);
		app_srl_explore = (SwipeRefreshLayout) view.findViewById(R.id.app_srl_explore);
		app_srl_explore.setOnRefreshListener(this);
		app_srl_explore.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		app_ll_explore_trends = (LinearLayout) view.findViewById(R.id.app_ll_explore_trends);
		app_ll_explore_singers = (LinearLayout) view.findViewById(R.id.app_ll_explore_singers);
		app_ll_explore_producers = (LinearLayout) view.findViewById(R.id.app_ll_explore_producers);
		app_ll_explore_trend_section = view.findViewById(R.id.app_ll_explore_trend_section);
		app_ll_explore_singer_section = view.findViewById(R.id.app_ll_explore_singer_section);
		app_ll_explore_producer_section = view.findViewById(R.id.app_ll_explore_producer_section);
		app_tv_explore_empty = (TextView) view.findViewById(R.id.app_tv_explore_empty);
		app_tv_explore_search = (TextView) view.findViewById(R.id.app_tv_explore_search);
		app_tv_explore_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, SearchActivity.class));
			}
		});

		view.findViewById(R.id.app_tv_explore_trend_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, MoreTrendsActivity.class));
			}
		});
		view.findViewById(R.id.app_tv_explore_singer_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, MoreLocatedSinger.class));
			}
		});
		view.findViewById(R.id.app_tv_explore_producer_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, MoreFilmProducerActivity.class));
			}
		});
		requestFound(true);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(Configuration.getString("config_search_place_holder"))) {
			app_tv_explore_search.setHint(Configuration.getString("config_search_place_holder"));
		}
		ZhugeSDK.getInstance().track(mActivity, "发现界面");
	}

	@Override
	public void onRefresh() {
		requestFound(false);
	}

	private void requestFound(boolean showDialog) {
		final KyLoadingBuilder builder = new KyLoadingBuilder(mActivity);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (showDialog) {
			builder.show();
		}
		ApiRequest request = new ApiRequest("/found", null, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				app_srl_explore.setRefreshing(false);
				if (!isAdded()) {
					return;
				}
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(mActivity, msg, 0).show();
				} else {
					JSONObject data = object.optJSONObject("data");
					Gson gson = new Gson();
					ArrayList<Trend> trends = null;
					ArrayList<Producer> singers = null;
					ArrayList<Producer> producers = null;
					if (data != null) {
						trends = gson.fromJson(data.optString("trend"), new TypeToken<ArrayList<Trend>>() {
						}.getType());
						singers = gson.fromJson(data.optString("singerlist"), new TypeToken<ArrayList<Producer>>() {
						}.getType());
						producers = gson.fromJson(data.optString("producerlist"), new TypeToken<ArrayList<Producer>>() {
						}.getType());
					}
					setTrends(trends);
					setPeople(app_ll_explore_singer_section, app_ll_explore_singers, singers);
					setPeople(app_ll_explore_producer_section, app_ll_explore_producers, producers);
					boolean empty = (trends == null || trends.size() == 0) && (singers == null || singers.size() == 0)
							&& (producers == null || producers.size() == 0);
					app_tv_explore_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				builder.dismiss();
				app_srl_explore.setRefreshing(false);
				if (isAdded()) {
					AppMsg.makeText(mActivity, getString(R.string.app_error_login), 0).show();
				}
			}
		});
		ApiManager.add(request);
	}

	private void setTrends(ArrayList<Trend> trends) {
		app_ll_explore_trends.removeAllViews();
		if (trends == null || trends.size() == 0) {
			app_ll_explore_trend_section.setVisibility(View.GONE);
			return;
		}
		app_ll_explore_trend_section.setVisibility(View.VISIBLE);
		for (int i = 0; i < trends.size() && i < TREND_COUNT; i++) {
			final Trend trend = trends.get(i);
			if (trend == null) {
				continue;
			}
			View row = View.inflate(mActivity, R.layout.app_explore_trend_item, null);
			SimpleDraweeView head = (SimpleDraweeView) row.findViewById(R.id.app_iv_trend_head);
			TextView msgtv = (TextView) row.findViewById(R.id.app_tv_trend_msg);
			SimpleDraweeView cover = (SimpleDraweeView) row.findViewById(R.id.app_iv_trend_cover);
			TextView songtv = (TextView) row.findViewById(R.id.app_tv_trend_song);
			TextView singertv = (TextView) row.findViewById(R.id.app_tv_trend_singer);
			if (trend.person != null) {
				if (!TextUtils.isEmpty(trend.person.headimg)) {
					head.setImageURI(Uri.parse(trend.person.headimg));
				}
				head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, SingerDetailActivity.class);
						intent.putExtra("userId", trend.person.uid);
						intent.putExtra("displayname", trend.person.displayname);
						startActivity(intent);
					}
				});
			}
			msgtv.setText(getTrendText(trend));
			if (trend.song != null) {
				if (!TextUtils.isEmpty(trend.song.album_img)) {
					cover.setImageURI(Uri.parse(trend.song.album_img));
				}
				songtv.setText(trend.song.songName);
				singertv.setText(trend.song.singerGroup);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, SongDetailActivity.class);
						intent.putExtra("input_param_id", trend.song.songID);
						startActivity(intent);
					}
				});
			}
			app_ll_explore_trends.addView(row);
		}
	}

	/**
	 * "name" + msg ("担任了<role>"), the role in its colour as on MoreTrendsActivity.
	 */
	private CharSequence getTrendText(Trend trend) {
		String name = "";
		if (trend.person != null) {
			name = !TextUtils.isEmpty(trend.person.name) ? trend.person.name
					: (trend.person.displayname == null ? "" : trend.person.displayname);
		}
		String msg = trend.msg == null ? "" : trend.msg;
		SpannableString text = new SpannableString(name + msg);
		int start = text.toString().indexOf("担任了");
		if (start >= 0 && start + 3 < text.length()) {
			String role = text.toString().substring(start + 3);
			Integer color = QuaroraApplication.roleColor.containsKey(role) ? QuaroraApplication.roleColor.get(role)
					: QuaroraApplication.roleColor.get("其他");
			if (color != null) {
				text.setSpan(new ForegroundColorSpan(color), start + 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return text;
	}

	private void setPeople(View section, LinearLayout container, ArrayList<Producer> people) {
		container.removeAllViews();
		if (people == null || people.size() == 0) {
			section.setVisibility(View.GONE);
			return;
		}
		section.setVisibility(View.VISIBLE);
		for (final Producer person : people) {
			if (person == null) {
				continue;
			}
			View item = View.inflate(mActivity, R.layout.app_explore_people_item, null);
			SimpleDraweeView head = (SimpleDraweeView) item.findViewById(R.id.app_iv_people_head);
			TextView name = (TextView) item.findViewById(R.id.app_tv_people_name);
			if (!TextUtils.isEmpty(person.headimg)) {
				head.setImageURI(Uri.parse(person.headimg));
			}
			name.setText(person.displayname);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, SingerDetailActivity.class);
					intent.putExtra("userId", person.uid);
					intent.putExtra("displayname", person.displayname);
					startActivity(intent);
				}
			});
			container.addView(item);
		}
	}
}
