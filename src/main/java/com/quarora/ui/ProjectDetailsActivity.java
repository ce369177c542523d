/*
 * Shows one project fetched by id from /project/show and lets the viewer act on it. onCreate loads
 * with a loading dialog, onRestart reloads without one, and each reply replaces project and
 * redraws through setView, with the image pages built only on the first load. The action button's
 * text comes from setCountAndAction and its click from onAction; both branch on owner, song
 * project (type "1") and submission state the same way. For other projects a tap toggles interest
 * through requestInterested, which updates the shown count locally once the server accepts. Saved
 * fragment state is dropped so the pages are rebuilt from the reply.
 */
package com.quarora.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ProjectInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.DimensionUtil;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.fragment.ProjectDetailsFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 项目详情（别人看到的项目）：extra "projectid"。
 * 图片为 ProjectDetailsFragment 页；普通项目可标记感兴趣（/project/interested/modify），
 * 词曲项目（type "1"）可投稿（LyricsRoleActivity）或查看我的投稿（MyContributeActivity）。
 */
public class ProjectDetailsActivity extends BaseActivity {

	/**
	 * Project id from the intent; every request and every screen started from here uses it.
	 */
	private String projectid;
	/**
	 * Last parsed reply; null until one succeeds, which setView's first flag and onAction rely on.
	 */
	private ProjectInfo project;

	private SimpleDraweeView app_iv_project_head;
	private TextView app_tv_project_name;
	private ImageView app_iv_project_level;
	private TextView app_tv_project_best;
	private TextView app_tv_project_time;
	private FrameLayout app_fl_project_images;
	private ViewPager app_vp_project_images;
	private TextView app_tv_project_image_index;
	private TextView app_tv_project_content;
	private TextView app_tv_project_price;
	private LinearLayout app_ll_project_levels;
	private TextView app_tv_project_count;
	private TextView app_tv_project_state;
	private TextView app_tv_project_action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_project_details_layout);
		initView();
		// Without an id nothing is requested, and onAction then does nothing because project stays
		// null.
		projectid = getIntent().getStringExtra("projectid");
		if (!TextUtils.isEmpty(projectid)) {
			requestProject(true);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from the submit / my-submission screens: the submitted state may have changed.
		if (!TextUtils.isEmpty(projectid)) {
			// false keeps the dialog hidden, and setView leaves the image pager where it is.
			requestProject(false);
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
		app_iv_project_head = (SimpleDraweeView) findViewById(R.id.app_iv_project_head);
		app_tv_project_name = (TextView) findViewById(R.id.app_tv_project_name);
		app_iv_project_level = (ImageView) findViewById(R.id.app_iv_project_level);
		app_tv_project_best = (TextView) findViewById(R.id.app_tv_project_best);
		app_tv_project_time = (TextView) findViewById(R.id.app_tv_project_time);
		app_fl_project_images = (FrameLayout) findViewById(R.id.app_fl_project_images);
		app_vp_project_images = (ViewPager) findViewById(R.id.app_vp_project_images);
		app_tv_project_image_index = (TextView) findViewById(R.id.app_tv_project_image_index);
		app_tv_project_content = (TextView) findViewById(R.id.app_tv_project_content);
		app_tv_project_price = (TextView) findViewById(R.id.app_tv_project_price);
		app_ll_project_levels = (LinearLayout) findViewById(R.id.app_ll_project_levels);
		app_tv_project_count = (TextView) findViewById(R.id.app_tv_project_count);
		app_tv_project_state = (TextView) findViewById(R.id.app_tv_project_state);
		app_tv_project_action = (TextView) findViewById(R.id.app_tv_project_action);
		app_tv_project_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction();
			}
		});
		// Keeps the position label in step with the page the user swipes to.
		app_vp_project_images.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showImageIndex(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "项目详情界面");
	}

	private boolean isMine() {
		// Own project when its uid equals the stored uid of the signed-in user; an empty uid never
		// matches.
		return project != null && !TextUtils.isEmpty(project.uid)
				&& project.uid.equals(Configuration.getString("config_user_uid"));
	}

	private boolean isSongProject() {
		// Type "1" marks a song project; any other value, or none, is an ordinary project.
		return project != null && "1".equals(project.type);
	}

	private void requestProject(boolean showDialog) {
		// A builder is made per request so its reply can dismiss it; dismiss runs on success and
		// error alike, also when the dialog was never shown.
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (showDialog) {
			builder.show();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", projectid);
		ApiRequest request = new ApiRequest("/project/show", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				// Code "-1" is a failure whose msg is shown; any other code is taken as success
				// and data is parsed.
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(ProjectDetailsActivity.this, msg, 0).show();
				} else {
					ProjectInfo info = new Gson().fromJson(object.optString("data"), ProjectInfo.class);
					// A null parse leaves the previous project on screen.
					if (info != null) {
						// first is true only when nothing was shown yet, so a reload swaps the
						// data without rebuilding pages.
						boolean first = project == null;
						project = info;
						setView(first);
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				builder.dismiss();
				AppMsg.makeText(ProjectDetailsActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	private void setView(boolean first) {
		if (project.user != null) {
			// Shows displayname, falling back to name when it is empty.
			String name = !TextUtils.isEmpty(project.user.displayname) ? project.user.displayname : project.user.name;
			app_tv_project_name.setText(name);
			if (!TextUtils.isEmpty(project.user.headimg)) {
				app_iv_project_head.setImageURI(Uri.parse(project.user.headimg));
			}
			// The level badge shows only for levels LevelUtils.isBehinderLevel accepts.
			if (LevelUtils.isBehinderLevel(project.user.level)) {
				app_iv_project_level.setVisibility(View.VISIBLE);
				app_iv_project_level.setBackgroundResource(LevelUtils.getLevelImage(project.user.level, 32));
			} else {
				app_iv_project_level.setVisibility(View.GONE);
			}
		}
		// Set again on each redraw; it reads project at click time, so it always uses the newest
		// reply.
		app_iv_project_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProjectDetailsActivity.this, SingerDetailActivity.class);
				intent.putExtra("userId", project.uid);
				if (project.user != null) {
					intent.putExtra("displayname", project.user.displayname);
				}
				startActivity(intent);
			}
		});
		app_tv_project_best.setVisibility("1".equals(project.best) ? View.VISIBLE : View.GONE);
		app_tv_project_time.setText(formatTime(project.Time));
		app_tv_project_content.setText(project.Text);
		if (!TextUtils.isEmpty(project.stateMsg)) {
			app_tv_project_state.setVisibility(View.VISIBLE);
			app_tv_project_state.setText(project.stateMsg);
		} else {
			app_tv_project_state.setVisibility(View.GONE);
		}
		// Pages are built once; a silent reload keeps the pager where it is.
		if (first) {
			setImages();
		}
		setLevelView();
		setCountAndAction();
	}

	/**
	 * Time comes either as display text or as unix seconds; seconds are shown as a date.
	 */
	private String formatTime(String time) {
		// Only an all-digit string is read as seconds, e.g. "1500000000" becomes a yyyy-MM-dd
		// HH:mm date in the device time zone; any other text is shown unchanged.
		if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
			try {
				// Seconds are multiplied by 1000 because Date takes milliseconds; digits too long
				// for a long throw and are shown as they are.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000));
			} catch (NumberFormatException e) {
				return time;
			}
		}
		return time;
	}

	private void setImages() {
		final String[] images = project.images;
		// No images hides the whole image area, pager and label together.
		if (images == null || images.length == 0) {
			app_fl_project_images.setVisibility(View.GONE);
			return;
		}
		app_fl_project_images.setVisibility(View.VISIBLE);
		app_vp_project_images.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each page gets the whole array and then its own image through setImgs.
				ProjectDetailsFragment fragment = new ProjectDetailsFragment(images);
				fragment.setImgs(images[position]);
				return fragment;
			}

			@Override
			public int getCount() {
				return images.length;
			}
		});
		// The label starts at the first page, e.g. "1/3" for three images.
		showImageIndex(0);
	}

	private void showImageIndex(int position) {
		// With one image or none the label hides, since there is nothing to page through.
		if (project == null || project.images == null || project.images.length <= 1) {
			app_tv_project_image_index.setVisibility(View.GONE);
		} else {
			app_tv_project_image_index.setVisibility(View.VISIBLE);
			app_tv_project_image_index.setText((position + 1) + "/" + project.images.length);
		}
	}

	/**
	 * Song projects can require a level to submit; one icon per required level.
	 */
	private void setLevelView() {
		// Old icons are removed first because setView runs again on every reload.
		app_ll_project_levels.removeAllViews();
		if (!isSongProject() || project.level_need == null || project.level_need.length == 0) {
			app_ll_project_levels.setVisibility(View.GONE);
			return;
		}
		app_ll_project_levels.setVisibility(View.VISIBLE);
		TextView label = new TextView(this);
		label.setText("投稿要求：");
		label.setTextSize(13);
		label.setTextColor(0xFF888888);
		app_ll_project_levels.addView(label);
		for (String level : project.level_need) {
			// Levels LevelUtils does not accept get no icon, so the row can end up showing only
			// the label.
			if (!LevelUtils.isBehinderLevel(level)) {
				continue;
			}
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(LevelUtils.getLevelImage(level, 32));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DimensionUtil.dip2px(6);
			app_ll_project_levels.addView(iv, params);
		}
	}

	private void setCountAndAction() {
		// Re-enabled on every redraw; only the closed song project branch disables it again.
		app_tv_project_action.setEnabled(true);
		if (isSongProject()) {
			app_tv_project_price.setVisibility(TextUtils.isEmpty(project.price) ? View.GONE : View.VISIBLE);
			app_tv_project_price.setText("项目预算:￥" + project.price);
			// The count falls back to 0 when tougao_total is empty.
			app_tv_project_count.setText("已收到 " + (TextUtils.isEmpty(project.tougao_total) ? "0" : project.tougao_total) + " 个投稿");
			// Order matters: the owner first, then a viewer who already submitted (tougao_enjoy
			// set and not "0"), who still reaches their submissions after the project closed, then
			// closed, then open for submitting.
			if (isMine()) {
				app_tv_project_action.setText("查看收到的投稿");
			} else if (!TextUtils.isEmpty(project.tougao_enjoy) && !"0".equals(project.tougao_enjoy)) {
				app_tv_project_action.setText("我的投稿");
			} else if ("1".equals(project.close)) {
				app_tv_project_action.setText("已停止投稿");
				app_tv_project_action.setEnabled(false);
			} else {
				app_tv_project_action.setText("给他投稿");
			}
		} else {
			app_tv_project_price.setVisibility(View.GONE);
			// An empty EnjoyCount shows as 0, e.g. "0个感兴趣的人".
			app_tv_project_count.setText((TextUtils.isEmpty(project.EnjoyCount) ? "0" : project.EnjoyCount) + "个感兴趣的人");
			if (isMine()) {
				app_tv_project_action.setText("查看感兴趣的人");
			} else {
				// enjoy "1" means the viewer already marked interest, so the button offers to take
				// it back.
				app_tv_project_action.setText("1".equals(project.enjoy) ? "取消感兴趣" : "感兴趣");
			}
		}
	}

	private void onAction() {
		if (project == null) {
			return;
		}
		// The owner manages the project on the "my project" screen.
		if (isMine()) {
			Intent intent = new Intent(this, LaunchProjectDetailsActivity.class);
			intent.putExtra("projectid", projectid);
			startActivity(intent);
			return;
		}
		// Everything past the owner check needs a session id; without one the login screen opens
		// with login_other.
		if (TextUtils.isEmpty(Configuration.getString("config_user_sid"))) {
			Intent intent = new Intent(this, AccountActivity.class);
			intent.putExtra("login_interface", "login_other");
			startActivity(intent);
			return;
		}
		if (isSongProject()) {
			// Same test as in setCountAndAction, so the click goes where the button text said.
			if (!TextUtils.isEmpty(project.tougao_enjoy) && !"0".equals(project.tougao_enjoy)) {
				Intent intent = new Intent(this, MyContributeActivity.class);
				intent.putExtra("projectid", projectid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LyricsRoleActivity.class);
				intent.putExtra("isType", "0");
				intent.putExtra("projectid", projectid);
				startActivity(intent);
			}
		} else {
			// Ordinary projects toggle: "1" when not yet interested, "0" to withdraw.
			requestInterested("1".equals(project.enjoy) ? "0" : "1");
		}
	}

	/**
	 * enjoy "1" marks interest, "0" takes it back; the count changes once the server accepts.
	 */
	private void requestInterested(final String enjoy) {
		// Disabled while the request runs so repeated taps cannot send overlapping toggles.
		app_tv_project_action.setEnabled(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", projectid);
		params.put("enjoy", enjoy);
		ApiRequest request = new ApiRequest("/project/interested/modify", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				app_tv_project_action.setEnabled(true);
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(ProjectDetailsActivity.this, msg, 0).show();
				} else {
					// The count is recomputed locally instead of reloading: unparsable text counts
					// as 0 and the result never drops below 0, e.g. "5" with enjoy "0" gives "4",
					// and "0" stays "0".
					int count = 0;
					try {
						count = Integer.parseInt(project.EnjoyCount);
					} catch (Exception e) {
						count = 0;
					}
					count += "1".equals(enjoy) ? 1 : -1;
					if (count < 0) {
						count = 0;
					}
					project.EnjoyCount = count + "";
					project.enjoy = enjoy;
					setCountAndAction();
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				// On error the old state stays and the button becomes usable again.
				app_tv_project_action.setEnabled(true);
				AppMsg.makeText(ProjectDetailsActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// ProjectDetailsFragment has no no-arg constructor, so its pages must not be restored by
		// the fragment manager; they are built again from the reply.
		outState.remove("android:support:fragments");
	}
}
