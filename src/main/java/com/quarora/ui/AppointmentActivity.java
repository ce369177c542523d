package com.quarora.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.TeamServcieInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 预约界面
 */
@SuppressLint("SimpleDateFormat")
public class AppointmentActivity extends BaseActivity implements View.OnClickListener {

	/** 返回 */
	private RelativeLayout app_rl_back;

	/** 服务 */
	private RelativeLayout app_rl_service;

	/** 封面 */
	private SimpleDraweeView app_iv_appoint_cover;

	/** 服务团队名称 */
	private TextView app_tv_appoint_service_name;

	/** 选择日期时间 */
	private LinearLayout app_ll_date;

	/** 版权协议 */
	private TextView app_tv_copyright;

	/** 下一步 */
	private Button app_btn_next;

	/** 时间 */
	private TextView app_tv_time;

	/** 出让录音版权 */
	private TextView app_tv_savecopyright;

	/** 版权流动的圆点 */
	private LinearLayout app_ll_copyright;

	/** 版权金额 */
	private TextView app_tv_copyright_money;

	/** 版权百分比 */
	private TextView app_tv_copyright_percent;

	/** 版权拖动条 */
	private SeekBar app_seek_copyright;

	// 小圆圈的宽度
	private int thumbwidth;

	private int screenWidth;

	/** 当前团队服务的对象 */
	private TeamServcieInfo teamServcieInfo;

	/**
	 * Full price parsed from the service; it is the amount shown at 0% transfer and stays 0 if the
	 * service carries no prices.
	 */
	private int price = 0;

	/**
	 * Amount shown at 100% transfer; with price 1000 and base_price 600, 30% shows 1000 - 400 * 30
	 * / 100 = 880.
	 */
	private int base_price = 0;

	/**
	 * Current transfer percent (0 to 100) shared by the seek bar handlers and sent as
	 * transfer_percent when the order is created.
	 */
	private int newProcess = 0;

	// 期望时间
	private String time_str;
	// 临时 拖动条 页面缩放的时候 将拖动条归位
	private int tempPro = 50;

	/**
	 * initView must run before initData, because initData writes into the views that initView
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_appointment_layout);
		initView();
		initData();
	}

	private void initData() {
		// Without this extra the service stays null and every view keeps its layout default.
		teamServcieInfo = (TeamServcieInfo) getIntent().getSerializableExtra("teamServcieInfo");

		if (teamServcieInfo != null) {
			if (!TextUtils.isEmpty(teamServcieInfo.detail_image)) {
				Uri uri = Uri.parse(teamServcieInfo.detail_image);
				app_iv_appoint_cover.setImageURI(uri);
			}
			if (!TextUtils.isEmpty(teamServcieInfo.team_name)) {
				// 设置服务的名称
				app_tv_appoint_service_name.setText(teamServcieInfo.team_name);
			}
			// dead_line holds seconds since the epoch, so it is multiplied by 1000 to get the
			// milliseconds Date expects.
			if (!TextUtils.isEmpty(teamServcieInfo.dead_line)) {

				// 显示创作时间
				Date d = new Date(Long.parseLong(teamServcieInfo.dead_line) * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Both formatters use the same fixed GMT+8 zone as the parser in onClick, so the
				// shown date, the kept time of day and the parsed result agree whatever the device
				// zone is.
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+8")); // 设置北京时区
																// 解决时区问题
				String date_str = sdf.format(d);

				// time_str keeps the full timestamp so the next button can reuse its HH:mm:ss part
				// after the user changes only the date.
				SimpleDateFormat timesdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timesdf.setTimeZone(TimeZone.getTimeZone("GMT+8")); // 设置北京时区
																	// 解决时区问题
				time_str = timesdf.format(d);

				if (!TextUtils.isEmpty(date_str)) {
					app_tv_time.setText(date_str);
				}
			}
			// Prices are read only when both are present; Integer.parseInt throws
			// NumberFormatException if either is not a whole number.
			if (!TextUtils.isEmpty(teamServcieInfo.base_price) && !TextUtils.isEmpty(teamServcieInfo.price)) {
				app_tv_copyright_money.setText(teamServcieInfo.price);
				price = Integer.parseInt(teamServcieInfo.price);
				base_price = Integer.parseInt(teamServcieInfo.base_price);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens TeamServiceDetail for the same service id and closes this screen, rather
		// than simply returning to whatever was below it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intentback = new Intent(this, TeamServiceDetail.class);
			intentback.putExtra("id", teamServcieInfo.id);
			startActivity(intentback);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics page view each time the screen comes to the front.
		ZhugeSDK.getInstance().track(this, "预约界面");
	}

	private void initView() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		// 返回
		app_rl_back = (RelativeLayout) this.findViewById(R.id.app_rl_back);
		// 服务
		app_rl_service = (RelativeLayout) this.findViewById(R.id.app_rl_service);
		// 封面
		app_iv_appoint_cover = (SimpleDraweeView) this.findViewById(R.id.app_iv_appoint_cover);
		// 服务团队名称
		app_tv_appoint_service_name = (TextView) this.findViewById(R.id.app_tv_appoint_service_name);
		// 选择日期时间
		app_ll_date = (LinearLayout) this.findViewById(R.id.app_ll_date);
		// 版权协议
		app_tv_copyright = (TextView) this.findViewById(R.id.app_tv_copyright);
		// 下一步
		app_btn_next = (Button) this.findViewById(R.id.app_btn_next);
		// 时间
		app_tv_time = (TextView) this.findViewById(R.id.app_tv_time);
		// 出让录音版权
		app_tv_savecopyright = (TextView) this.findViewById(R.id.app_tv_savecopyright);
		// 版权流动的圆点
		app_ll_copyright = (LinearLayout) this.findViewById(R.id.app_ll_copyright);
		// 版权金额
		app_tv_copyright_money = (TextView) this.findViewById(R.id.app_tv_copyright_money);
		// 版权百分比
		app_tv_copyright_percent = (TextView) this.findViewById(R.id.app_tv_copyright_percent);
		// 版权拖动条
		app_seek_copyright = (SeekBar) this.findViewById(R.id.app_seek_copyright);
		// 设置seekBar的最大刻度
		app_seek_copyright.setMax(100);
		// With a maximum of 100, the progress value is the transfer percent itself.
		app_seek_copyright.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		// 设置点击事件
		app_rl_back.setOnClickListener(this);
		app_rl_service.setOnClickListener(this);
		app_ll_date.setOnClickListener(this);
		app_tv_copyright.setOnClickListener(this);
		app_btn_next.setOnClickListener(this);

	}

	// seekBar的拖动状态改变时响应类
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		public SeekBarChangeEvent() {
			super();
		}

		// 进度改变时响应
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// This also fires for setProgress calls made in code, so the label and amount follow
			// programmatic changes; tempPro remembers the last value so onWindowFocusChanged can
			// restore it.
			seekChange(progress);
			tempPro = progress;
		}

		// 开始拖动时调用
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// 拖动结束后调用
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 获取滑块进行到的位置
			int toatlWidth = screenWidth - app_ll_copyright.getWidth() - DimensionUtil.dip2px(32f);
			// Snaps to the nearest multiple of ten: progress 34 gives round(3.4) = 3, so 30, while
			// 35 gives round(3.5) = 4, so 40.
			newProcess = (int) (Math.round(app_seek_copyright.getProgress() / 10.0) * 10);
			app_seek_copyright.setProgress(newProcess);
			// 设置左边距
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) app_ll_copyright.getLayoutParams();
			// The left margin is 16dp plus the given percent of the track width, which is the
			// screen width minus the label width minus 32dp; with a 600px track and 30%, the label
			// sits 180px past the 16dp start.
			params.setMargins(((int) (DimensionUtil.dip2px(16f) + toatlWidth * 0.01 * newProcess)), 0, 0, 0);
			app_ll_copyright.setLayoutParams(params);
			// The amount falls linearly from price at 0% to base_price at 100%, and the int cast
			// drops any fraction.
			app_tv_copyright_money.setText((int) (price - (price - base_price) * newProcess / 100.0) + "");
			app_tv_copyright_percent.setText(newProcess + "%");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// The label layout is reapplied when focus arrives because app_ll_copyright.getWidth()
			// returns 0 until the view has been laid out, which would put the label in the wrong
			// place.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_triangle_circle);
			thumbwidth = bmp.getWidth();
			seekChange(tempPro);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 监听进度变化
	 * 
	 * @param progress
	 */
	private void seekChange(int progress) {
		// Unlike onStopTrackingTouch, this path does not snap to tens, so while dragging the label
		// follows every step.
		newProcess = progress;
		app_seek_copyright.setProgress(newProcess);
		// 获取滑块当前位置
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) app_ll_copyright.getLayoutParams();
		int toatlWidth = screenWidth - app_ll_copyright.getWidth() - DimensionUtil.dip2px(32f);
		params.setMargins(((int) (DimensionUtil.dip2px(16f) + toatlWidth * 0.01 * newProcess)), 0, 0, 0);
		app_ll_copyright.setLayoutParams(params);
		app_tv_copyright_money.setText((int) (price - (price - base_price) * newProcess / 100.0) + "");
		app_tv_copyright_percent.setText(newProcess + "%");

		if (newProcess == 0) {
			app_tv_savecopyright.setText("保留录音版权");
			app_tv_copyright_percent.setVisibility(View.GONE);
		} else {
			app_tv_savecopyright.setText("出让录音版权:");
			app_tv_copyright_percent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_rl_back:
			// 返回服务详情
			Intent intentback = new Intent(this, TeamServiceDetail.class);
			intentback.putExtra("id", teamServcieInfo.id);
			startActivity(intentback);
			finish();
			break;
		case R.id.app_rl_service:
			// Opens a chat with the service's customer-service user id.
			Intent intent = new Intent(this, ChatActivity.class);
			ChatUserInfo chatUserInfo = new ChatUserInfo();
			chatUserInfo.toChatUserId = teamServcieInfo.custom_service_uid;
			intent.putExtra("chatUserInfo", chatUserInfo);
			startActivity(intent);
			break;
		case R.id.app_ll_date:
			// 选择日期
			String timeStr = app_tv_time.getText().toString().trim();
			// The date text is in yyyy-MM-dd form, so splitting on '-' gives year, month and day;
			// showDatePicker turns the 1-based month into the picker's 0-based one.
			String[] times = timeStr.split("-");
			showDatePicker(Integer.parseInt(times[0]), Integer.parseInt(times[1]), Integer.parseInt(times[2]));
			break;
		case R.id.app_tv_copyright: {
			// 版权协议
			Intent webintent = new Intent(this, WebViewActivity.class);
			String url = "http://www.studio-site.example/m/pages/help/be_good_at_playing_copyright";
			webintent.putExtra("url", url);
			startActivity(webintent);
		}
			break;
		// The date is rebuilt from the picked yyyy-MM-dd text plus the part of time_str from its
		// space onward (for example " 18:30:00"), which gives a string in the parser's pattern.
		case R.id.app_btn_next:
			// 点击下一步请求数据
			String date = app_tv_time.getText().toString().trim() + time_str.substring(time_str.indexOf(" "), time_str.length());

			if (!TextUtils.isEmpty(date)) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sdf.setTimeZone(TimeZone.getTimeZone("GMT+8")); // 设置北京时区
																	// 解决时区问题
					Date newDate = sdf.parse(date);
					// A time earlier than now shows a message and returns without a request;
					// otherwise dead_line is replaced by the new time in seconds.
					if (newDate.getTime() < new Date().getTime()) {
						
						// 当前的时间大于期望交付时间
						AppMsg.makeText(this, "交付日期要大于当前日期", 0).show();
						return;
					} else {
						teamServcieInfo.dead_line = (newDate.getTime() / 1000) + "";
					}
				} catch (ParseException e1) {
					// After a ParseException, requestPayInfo still runs with the previous
					// dead_line.
					e1.printStackTrace();
				}

				requestPayInfo();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Posts the stored user uid, team id, deadline seconds and transfer percent to the
	 * order-create endpoint; ApiManager queues the request, and the listener runs on reply.
	 */
	private void requestPayInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Configuration.getString("config_user_uid"));
		params.put("team_id", teamServcieInfo.id);
		params.put("deadline", teamServcieInfo.dead_line);
		params.put("transfer_percent", newProcess + "");
		ApiV2Request request = new ApiV2Request("/v2/team_service_order_create", params, new OnResponseListener<JSONObject>() {

			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				// Code "-1" shows the server's message. Any other code looks for data.order_no,
				// and if that is empty nothing further happens.
				if ("-1".equals(code)) {
					AppMsg.makeText(AppointmentActivity.this, msg, 0).show();
				}  else {
					Gson gson = new Gson();
					String order_no = object.optJSONObject("data").optString("order_no");
					if (!TextUtils.isEmpty(order_no)) {
						// 请求成功进入支付界面
						Intent payIntent = new Intent(AppointmentActivity.this, PayOrederActivity.class);
						payIntent.putExtra("order_no", order_no);
						payIntent.putExtra("custom_service_uid", teamServcieInfo.custom_service_uid);
						// CLEAR_TOP removes activities above an existing PayOrederActivity in the
						// task before it is shown.
						payIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(payIntent);
						finish();
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				// Any network error shows the same string resource, whatever the cause.
				AppMsg.makeText(AppointmentActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	/**
	 * 显示日期选择器
	 */
	private void showDatePicker(int year, int month, int day) {

		// onDateSet adds 1 to the 0-based month and zero-pads month and day, so month index 2 and
		// day 5 become "03" and "05"; this keeps the text in the yyyy-MM-dd form that the split
		// and parse in onClick expect.
		new DatePickerDialog(this, R.style.AppThemeDialog, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String monthStr = "";
				if ((monthOfYear + 1) < 10) {
					monthStr = "0" + (monthOfYear + 1);
				} else {
					monthStr = "" + (monthOfYear + 1);
				}
				String dayStr = "";
				if (dayOfMonth < 10) {
					dayStr = "0" + dayOfMonth;
				} else {
					dayStr = "" + dayOfMonth;
				}
				app_tv_time.setText(year + "-" + monthStr + "-" + dayStr);
			}
		}, // 设置初始日期
				year, month - 1, day).show();
	}

}
