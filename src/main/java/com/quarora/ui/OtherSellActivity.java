/*
 * Shows a grid-style list of service images for one user: the signed-in user's own services when
 * no "uid" extra is given, or that user's services otherwise. Exactly one of two near-identical
 * requests runs from onCreate. On a non-empty result it appends the parsed items to myservices and
 * attaches a fresh adapter; on an empty result it shows the empty view. Tapping a row opens the
 * service's detail screen with its id.
 */
package com.quarora.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.quarora.bean.TeamService;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherSellActivity extends BaseActivity {
	
	RelativeLayout app_ll_back;
	ListView app_lv_my_sell;
	private LinearLayout app_ll_im_free;
	private String status;
	private LinearLayout app_ll_im_not_free;
	TextView app_mycircle_title;// 标题

	LinearLayout app_ll_empty_view;

	private String title;
	private boolean showPop = false;
	/**
	 * Collects the services from every successful response. Nothing clears it, and the adapter
	 * reads it directly.
	 */
	private ArrayList<TeamService> myservices = new ArrayList<TeamService>();
	/**
	 * Owner whose services are listed. When it is null or empty, the signed-in user's own list is
	 * requested instead.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_other_sell);
		initView();
		Intent i = getIntent();
		// Both extras are optional; a missing or empty title keeps the layout's own text.
		if (i != null) {
			title = i.getStringExtra("title");
			if (!TextUtils.isEmpty(title)) {
				app_mycircle_title.setText(title);
			}
			uid = i.getStringExtra("uid");
		}
		setLister();
		if (TextUtils.isEmpty(uid)) {
			requestMySercice();
		} else {
			requestOtherSercice(uid);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(OtherSellActivity.this, "我的在售界面");
	}

	private void initView() {
		app_ll_back = (RelativeLayout) findViewById(R.id.app_ll_back);
		app_lv_my_sell = (ListView) findViewById(R.id.app_lv_my_sell);
		app_mycircle_title = (TextView) findViewById(R.id.app_mycircle_title);
		app_ll_empty_view = (LinearLayout) findViewById(R.id.app_ll_empty_view);
	}

	private void setLister() {

		app_ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/** 请求我的在售 */
	private void requestMySercice() {
		// Sends no parameters, unlike the per-user request below, which passes uid.
		ApiV2Request request = new ApiV2Request("/v2/my_services", null,
				new OnResponseListener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject response) {
						String code = response.optString("code");
						String msg = response.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(OtherSellActivity.this, msg,
									0).show();
						} else {
							Gson gson = new Gson();
							JSONArray data = response.optJSONArray("data");
							// Gson returns null for a null JSON string, so a missing "data" array
							// falls into the empty-view branch.
							ArrayList<TeamService> myservice = gson
									.fromJson(
											data == null ? null : data.toString(),
											new TypeToken<ArrayList<TeamService>>() {
											}.getType());

							// The empty view is toggled by hand rather than through
							// ListView.setEmptyView. A "-1" response or a network error leaves it
							// unchanged.
							if (myservice != null && myservice.size() > 0) {
								app_ll_empty_view.setVisibility(View.GONE);
								myservices.addAll(myservice);
								setMyservices();

							} else {
								app_ll_empty_view.setVisibility(View.VISIBLE);
							}

						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						AppMsg.makeText(OtherSellActivity.this,
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);

	}

	private void requestOtherSercice(String uid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// Response handling is the same as in the own-services request; only the endpoint and the
		// uid parameter differ.
		ApiV2Request request = new ApiV2Request("/v2/behinder_services",
				params, new OnResponseListener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject response) {
						String code = response.optString("code");
						String msg = response.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(OtherSellActivity.this, msg,
									0).show();
						} else {
							Gson gson = new Gson();
							JSONArray data = response.optJSONArray("data");
							ArrayList<TeamService> myservice = gson
									.fromJson(
											data == null ? null : data.toString(),
											new TypeToken<ArrayList<TeamService>>() {
											}.getType());

							if (myservice != null && myservice.size() > 0) {
								app_ll_empty_view.setVisibility(View.GONE);
								myservices.addAll(myservice);
								setMyservices();
							} else {
								app_ll_empty_view.setVisibility(View.VISIBLE);
							}

						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						AppMsg.makeText(OtherSellActivity.this,
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);
	}

	/**
	 * 填充数据
	 */
	protected void setMyservices() {
		// Each successful non-empty response builds and attaches a new adapter, which redraws the
		// whole list from myservices.
		MyServiceAdapter adapter = new MyServiceAdapter();
		app_lv_my_sell.setAdapter(adapter);

	}

	/**
	 * Holds the single image view per row so that recycled rows skip findViewById.
	 */
	private static class MyServiceHolder {
		SimpleDraweeView myserviceimage; // 图片
	}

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
			// The row position serves as the id, so ids shift if the list contents change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyServiceHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.app_fragment_main_teamservice_item, parent,
						false);
				holder = new MyServiceHolder();
				holder.myserviceimage = (SimpleDraweeView) convertView
						.findViewById(R.id.app_iv_teamservice);
				convertView.setTag(holder);
			} else {
				holder = (MyServiceHolder) convertView.getTag();
			}
			// Reads myservices directly, just as getItem does.
			final TeamService myservice = myservices.get(position);
			Uri parse = Uri.parse(myservice.list_image);
			holder.myserviceimage.setImageURI(parse);

			// The listener is rebound on every call so that a recycled row opens the service now
			// at its position. The id travels as a Serializable under "id" inside a Bundle.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(OtherSellActivity.this,
							TeamServiceDetail.class);
					Bundle data = new Bundle();
					data.putSerializable("id", myservice.id);
					i.putExtras(data);
					startActivity(i);
				}
			});
			return convertView;
		}

	}

}
