/*
 * Fetches one team service by the "id" extra from /v2/team_service_info, parses the data object
 * into teamServcieInfo and renders banner, price, deadline, medals and members. The medal array is
 * parsed separately into MedalInfo objects, while the team array is passed on raw so each row can
 * read displayname and headimg from JSON beside a parsed TeamMemberInfo. Consult opens a chat with
 * the service's customer-service user, carrying its routing fields. Book first calls
 * /v2/check_team_service and, only on success, starts AppointmentActivity with teamServcieInfo and
 * closes this screen. Consult and book both need a loaded teamServcieInfo and a signed-in user.
 */
package com.quarora.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.MedalInfo;
import com.quarora.bean.TeamMemberInfo;
import com.quarora.bean.TeamServcieInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.tools.ConfigUtils;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务（班底）详情：extra "id"（putExtra 或 Bundle.putSerializable 的字符串）。
 * /v2/team_service_info 给出服务、勋章和团队成员；可咨询客服（ChatActivity，带上服务id与 support/skill_group），
 * 预约前经 /v2/check_team_service 检查，通过后进入 AppointmentActivity（"teamServcieInfo"）。
 */
public class TeamServiceDetail extends BaseActivity {

	private String id;
	/**
	 * Null until a reply arrives with a data object; while it is null, the consult, book and
	 * detail buttons do nothing.
	 */
	private TeamServcieInfo teamServcieInfo;

	private TextView app_tv_title;
	private SimpleDraweeView app_iv_service_banner;
	private TextView app_tv_service_name;
	private LinearLayout app_ll_service_medals;
	private TextView app_tv_service_price;
	private TextView app_tv_service_base_price;
	private TextView app_tv_service_deadline;
	private LinearLayout app_ll_service_team;
	private LinearLayout app_ll_service_team_list;
	private TextView app_tv_service_detail;
	/**
	 * Enabled only when the service has a dead_line, and also disabled while the booking check is
	 * in flight.
	 */
	private TextView app_tv_service_book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_team_service_detail_layout);
		initView();
		// Without an id nothing is requested and every action button stays inert.
		id = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(id)) {
			requestServiceInfo();
		}
	}

	private void initView() {
		RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_tv_title = (TextView) findViewById(R.id.app_tv_title);
		app_iv_service_banner = (SimpleDraweeView) findViewById(R.id.app_iv_service_banner);
		app_tv_service_name = (TextView) findViewById(R.id.app_tv_service_name);
		app_ll_service_medals = (LinearLayout) findViewById(R.id.app_ll_service_medals);
		app_tv_service_price = (TextView) findViewById(R.id.app_tv_service_price);
		app_tv_service_base_price = (TextView) findViewById(R.id.app_tv_service_base_price);
		app_tv_service_deadline = (TextView) findViewById(R.id.app_tv_service_deadline);
		app_ll_service_team = (LinearLayout) findViewById(R.id.app_ll_service_team);
		app_ll_service_team_list = (LinearLayout) findViewById(R.id.app_ll_service_team_list);
		app_tv_service_detail = (TextView) findViewById(R.id.app_tv_service_detail);
		TextView app_tv_service_consult = (TextView) findViewById(R.id.app_tv_service_consult);
		app_tv_service_book = (TextView) findViewById(R.id.app_tv_service_book);

		app_tv_service_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail link opens only with a url; setView also hides the button when there
				// is none.
				if (teamServcieInfo != null && !TextUtils.isEmpty(teamServcieInfo.detail_url)) {
					Intent intent = new Intent(TeamServiceDetail.this, WebViewActivity.class);
					intent.putExtra("url", teamServcieInfo.detail_url);
					startActivity(intent);
				}
			}
		});
		app_tv_service_consult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkLogin runs last, so the login screen opens only when the service could
				// actually be consulted.
				if (teamServcieInfo == null || TextUtils.isEmpty(teamServcieInfo.custom_service_uid) || !checkLogin()) {
					return;
				}
				Intent intent = new Intent(TeamServiceDetail.this, ChatActivity.class);
				ChatUserInfo chatUserInfo = new ChatUserInfo();
				chatUserInfo.toChatUserId = teamServcieInfo.custom_service_uid;
				// Customer-service routing of this service goes along with the chat.
				chatUserInfo.teamserviceid = teamServcieInfo.id;
				chatUserInfo.support = teamServcieInfo.support;
				chatUserInfo.skill_group = teamServcieInfo.skill_group;
				intent.putExtra("chatUserInfo", chatUserInfo);
				startActivity(intent);
			}
		});
		app_tv_service_book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The booking check is sent only once the service is loaded and the user is signed
				// in.
				if (teamServcieInfo == null || !checkLogin()) {
					return;
				}
				requestCheckService();
			}
		});
	}

	/**
	 * Returns true for a signed-in user; otherwise it starts the login screen and returns false so
	 * the caller stops.
	 */
	private boolean checkLogin() {
		if (!ConfigUtils.isLogin()) {
			Intent intent = new Intent(this, AccountActivity.class);
			intent.putExtra("login_interface", "login_other");
			startActivity(intent);
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records a page-view event with the analytics SDK each time the screen comes to the
		// front.
		ZhugeSDK.getInstance().track(this, "服务详情界面");
	}

	private void requestServiceInfo() {
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		// The dialog can be dismissed by touch or back; nothing cancels the request, so the
		// callback still dismisses it and renders.
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		builder.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		ApiV2Request request = new ApiV2Request("/v2/team_service_info", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				String code = object.optString("code");
				String msg = object.optString("msg");
				// Code "-1" is the failure signal with msg as its text; any other code counts as
				// success.
				if ("-1".equals(code)) {
					AppMsg.makeText(TeamServiceDetail.this, msg, 0).show();
				} else {
					JSONObject data = object.optJSONObject("data");
					// A success reply without a data object leaves the screen unrendered and
					// teamServcieInfo unchanged.
					if (data == null) {
						return;
					}
					Gson gson = new Gson();
					teamServcieInfo = gson.fromJson(data.toString(), TeamServcieInfo.class);
					// Falls back to the requested id, which is never empty here, so the consult
					// chat carries a non-empty service id.
					if (TextUtils.isEmpty(teamServcieInfo.id)) {
						teamServcieInfo.id = id;
					}
					ArrayList<MedalInfo> medals = null;
					// medal is optional; without it medals stays null and the medal row is hidden.
					JSONArray medalArray = data.optJSONArray("medal");
					if (medalArray != null) {
						medals = gson.fromJson(medalArray.toString(), new TypeToken<ArrayList<MedalInfo>>() {
						}.getType());
					}
					// The team array stays raw because the rows read displayname and headimg
					// directly from each item.
					setView(medals, data.optJSONArray("team"));
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				builder.dismiss();
				AppMsg.makeText(TeamServiceDetail.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	private void setView(ArrayList<MedalInfo> medals, JSONArray team) {
		// The team name fills both the title bar and the name row; when it is empty, both keep
		// their layout text.
		if (!TextUtils.isEmpty(teamServcieInfo.team_name)) {
			app_tv_title.setText(teamServcieInfo.team_name);
			app_tv_service_name.setText(teamServcieInfo.team_name);
		}
		// The banner prefers detail_image and falls back to list_image; if both are empty, the
		// image is left untouched.
		String banner = !TextUtils.isEmpty(teamServcieInfo.detail_image) ? teamServcieInfo.detail_image : teamServcieInfo.list_image;
		if (!TextUtils.isEmpty(banner)) {
			app_iv_service_banner.setImageURI(Uri.parse(banner));
		}
		if (!TextUtils.isEmpty(teamServcieInfo.price)) {
			// For example, price "2000" shows "￥2000"; an empty price leaves the layout text.
			app_tv_service_price.setText("￥" + teamServcieInfo.price);
		}
		// The price drops towards base_price as more recording copyright is handed over (see
		// AppointmentActivity).
		if (!TextUtils.isEmpty(teamServcieInfo.base_price)) {
			app_tv_service_base_price.setVisibility(View.VISIBLE);
			app_tv_service_base_price.setText("出让录音版权最低 ￥" + teamServcieInfo.base_price);
		} else {
			app_tv_service_base_price.setVisibility(View.GONE);
		}
		String deadline = null;
		if (!TextUtils.isEmpty(teamServcieInfo.dead_line)) {
			try {
				// dead_line is in seconds, shown in Beijing time like AppointmentActivity does.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				// Seconds times 1000 gives the milliseconds Date expects; a non-numeric value is
				// caught and the row is hidden, yet the book button below still depends only on
				// the string being non-empty.
				deadline = sdf.format(new Date(Long.parseLong(teamServcieInfo.dead_line) * 1000));
			} catch (NumberFormatException e) {
				deadline = null;
			}
		}
		// With a null deadline, setTextRow hides the row instead of showing a bare label.
		setTextRow(app_tv_service_deadline, "最早交付：", deadline);
		app_tv_service_detail.setVisibility(TextUtils.isEmpty(teamServcieInfo.detail_url) ? View.GONE : View.VISIBLE);
		// Booking needs a deadline for AppointmentActivity's date picker.
		app_tv_service_book.setEnabled(!TextUtils.isEmpty(teamServcieInfo.dead_line));
		setMedalView(medals);
		setTeamView(team);
	}

	/**
	 * Shows label plus value, such as "最早交付：" followed by the formatted date, or hides the view
	 * when the value is empty.
	 */
	private void setTextRow(TextView tv, String label, String value) {
		if (TextUtils.isEmpty(value)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(label + value);
		}
	}

	/**
	 * Medals as rounded labels filled with their colour, as on the service list.
	 */
	private void setMedalView(ArrayList<MedalInfo> medals) {
		app_ll_service_medals.removeAllViews();
		if (medals == null || medals.size() == 0) {
			app_ll_service_medals.setVisibility(View.GONE);
			return;
		}
		app_ll_service_medals.setVisibility(View.VISIBLE);
		for (MedalInfo medal : medals) {
			if (medal == null) {
				continue;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 6 dp gap after each label, and 10 dp by 4 dp inner padding.
			params.rightMargin = DimensionUtil.dip2px(6);
			TextView tv = new TextView(this);
			tv.setTextSize(11);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(DimensionUtil.dip2px(10), DimensionUtil.dip2px(4), DimensionUtil.dip2px(10), DimensionUtil.dip2px(4));
			// Eight radii, one x/y pair per corner, given in pixels, not dp.
			float[] outerR = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
			ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			try {
				// An empty colour skips parsing, and an unparsable one is caught; in both cases
				// the fill keeps the paint's default colour.
				if (!TextUtils.isEmpty(medal.color)) {
					drawable.getPaint().setColor(Color.parseColor(medal.color));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			drawable.getPaint().setStyle(Paint.Style.FILL);
			tv.setBackgroundDrawable(drawable);
			tv.setTextColor(Color.WHITE);
			tv.setText(medal.name);
			app_ll_service_medals.addView(tv, params);
		}
	}

	/**
	 * Team members: role (and name/avatar when the reply has them) with level; a tap opens the
	 * member's profile.
	 */
	private void setTeamView(JSONArray team) {
		// The old rows are cleared, and the whole section is hidden when the array is missing or
		// empty.
		app_ll_service_team_list.removeAllViews();
		if (team == null || team.length() == 0) {
			app_ll_service_team.setVisibility(View.GONE);
			return;
		}
		app_ll_service_team.setVisibility(View.VISIBLE);
		Gson gson = new Gson();
		for (int i = 0; i < team.length(); i++) {
			JSONObject item = team.optJSONObject(i);
			if (item == null) {
				continue;
			}
			// Gson supplies role, level and uid; displayname and headimg come from the raw item,
			// where optString yields "" for a missing key.
			final TeamMemberInfo member = gson.fromJson(item.toString(), TeamMemberInfo.class);
			final String displayname = item.optString("displayname");
			String headimg = item.optString("headimg");
			View row = View.inflate(this, R.layout.app_coop_item_layout, null);
			SimpleDraweeView head = (SimpleDraweeView) row.findViewById(R.id.app_civ_head);
			TextView name = (TextView) row.findViewById(R.id.app_tv_name);
			ImageView level = (ImageView) row.findViewById(R.id.app_iv_level);
			if (!TextUtils.isEmpty(headimg)) {
				head.setImageURI(Uri.parse(headimg));
			}
			// For example, role "混音" with displayname "B" gives "混音  B"; a null role gives "B"; no
			// displayname gives "混音".
			String text = member.role == null ? "" : member.role;
			if (!TextUtils.isEmpty(displayname)) {
				text = TextUtils.isEmpty(text) ? displayname : text + "  " + displayname;
			}
			name.setText(text);
			if (LevelUtils.isBehinderLevel(member.level)) {
				level.setVisibility(View.VISIBLE);
				level.setBackgroundResource(LevelUtils.getLevelImage(member.level, 32));
			} else {
				level.setVisibility(View.GONE);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A member without a uid gives a row that does nothing when tapped.
					if (TextUtils.isEmpty(member.uid)) {
						return;
					}
					Intent intent = new Intent(TeamServiceDetail.this, SingerDetailActivity.class);
					intent.putExtra("userId", member.uid);
					intent.putExtra("displayname", displayname);
					startActivity(intent);
				}
			});
			app_ll_service_team_list.addView(row);
		}
	}

	/**
	 * Asks whether this user may book now; only then opens the booking screen. This screen closes,
	 * as the booking screen's back button opens it again.
	 */
	private void requestCheckService() {
		// Disabled while the check runs so repeated taps do not send parallel checks; both
		// callbacks enable it again.
		app_tv_service_book.setEnabled(false);
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the signed-in user's uid is sent, not the service id.
		params.put("uid", Configuration.getString("config_user_uid"));
		ApiV2Request request = new ApiV2Request("/v2/check_team_service", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				app_tv_service_book.setEnabled(true);
				String code = object.optString("code");
				String msg = object.optString("msg");
				// On failure the server message is shown and the user stays on this screen.
				if ("-1".equals(code)) {
					AppMsg.makeText(TeamServiceDetail.this, msg, 0).show();
				} else {
					Intent intent = new Intent(TeamServiceDetail.this, AppointmentActivity.class);
					// The whole parsed service goes along as the "teamServcieInfo" extra, and then
					// this screen finishes.
					intent.putExtra("teamServcieInfo", teamServcieInfo);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				app_tv_service_book.setEnabled(true);
				AppMsg.makeText(TeamServiceDetail.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}
}
