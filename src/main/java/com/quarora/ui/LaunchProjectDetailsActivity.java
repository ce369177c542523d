/*
 * Shows the details of one project the user launched or joined. It loads the project by id from
 * "/project/show" and lets the user delete it through "/project/del". onCreate binds the views in
 * initView, then starts the load only when the intent carries a non-empty "projectid". The
 * response is parsed with Gson into a ProjectInfo and handed to setView, which fills the header,
 * level badges and image strip, then either the interested-users list or the submissions entry
 * depending on the project type. The projectid field is set once in onCreate and is read by both
 * the submissions click handler and the delete request.
 */
package com.quarora.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.ProjectInfo;
import com.quarora.bean.UserInfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DialogUtils;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.ListViewForScrollView;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的(我参与的/我发起的)项目详情
 * 
 */
public class LaunchProjectDetailsActivity extends BaseActivity {
	/**
	 * Container inside the horizontal scroll view; setImageData rebuilds its children, one
	 * thumbnail per image URL.
	 */
	private LinearLayout app_mylaunch_images;
	private SimpleDraweeView app_my_launchproject_details_head;
	private ImageView app_launchproject_level;
	private TextView app_my_project_details_name;
	private TextView app_my_launchproject_details_content;
	private TextView app_my_launchproject_details_favorites;
	private ImageView app_launchproject_delete;
	private TextView app_launchproject_details_interstercount;
	/**
	 * setView appends each project image URL here, and the same list is passed whole to the
	 * full-screen viewer on every thumbnail tap.
	 */
	private ArrayList<String> launchimages = new ArrayList<>();// 普通项目创建者图片
	private HorizontalScrollView app_show_mylauchimages_ScrollView;
	private ListViewForScrollView app_interestercount_result;
	private RelativeLayout app_rl_back;
	private View app_interester_view; // 感兴趣人数标签
	private TextView app_bto_received_role;// 收到的投稿作品
	private RelativeLayout app_ll_launch_contrubute;
	/**
	 * Set from the launching intent; it stays null when the extra is missing or empty, and then no
	 * load runs.
	 */
	private String projectid;
	private ImageView app_type_image;
	private TextView app_tv_price;
	private ImageView app_imageview_best;
	private ImageView app_iv_enter; // 投稿进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_launch_project_details);
		initView();
		Intent intent = getIntent();
		// When the extra is absent or empty, nothing is requested and the screen keeps its layout
		// defaults.
		if (!TextUtils.isEmpty(intent.getStringExtra("projectid"))) {
			projectid = intent.getStringExtra("projectid");
			requestProjcetById(projectid);
		}
	}

	/**
	 * Must run after setContentView, because every lookup searches the inflated layout; it also
	 * wires back and submissions navigation, which need no project data.
	 */
	private void initView() {
		app_mylaunch_images = (LinearLayout) findViewById(R.id.app_mylaunch_images);
		app_my_launchproject_details_head = (SimpleDraweeView) findViewById(R.id.app_my_launchproject_details_head);
		app_launchproject_level = (ImageView) findViewById(R.id.app_launchproject_level);
		app_my_project_details_name = (TextView) findViewById(R.id.app_my_project_details_name);
		app_imageview_best = (ImageView) findViewById(R.id.app_imageview_best);
		app_my_launchproject_details_content = (TextView) findViewById(R.id.app_my_launchproject_details_content);
		app_my_launchproject_details_favorites = (TextView) findViewById(R.id.app_my_launchproject_details_favorites);
		app_launchproject_delete = (ImageView) findViewById(R.id.app_launchproject_delete);
		app_launchproject_details_interstercount = (TextView) findViewById(R.id.app_launchproject_details_interstercount);
		app_show_mylauchimages_ScrollView = (HorizontalScrollView) findViewById(R.id.app_show_mylauchimages_ScrollView);
		app_interestercount_result = (ListViewForScrollView) findViewById(R.id.app_interestercount_result);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_interester_view = findViewById(R.id.app_interester_view);
		app_bto_received_role = (TextView) findViewById(R.id.app_bto_received_role);
		app_ll_launch_contrubute = (RelativeLayout) findViewById(R.id.app_ll_launch_contrubute);
		app_type_image = (ImageView) findViewById(R.id.app_type_image);
		app_tv_price = (TextView) findViewById(R.id.app_tv_price);
		app_iv_enter = (ImageView) findViewById(R.id.app_iv_enter);

		app_rl_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LaunchProjectDetailsActivity.this.finish();
			}
		});

		// Opens the submissions list for this project; for type "1" projects, setView disables
		// this row when the submission count is empty or zero.
		app_ll_launch_contrubute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LaunchProjectDetailsActivity.this,
						SubmitLyricSongListActivity.class);
				intent.putExtra("projectid", projectid);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Records a screen-view analytics event each time the screen comes to the foreground.
		ZhugeSDK.getInstance().track(LaunchProjectDetailsActivity.this,"我的项目详情界面");
	}

	/**
	 * 认证界面
	 */
	private void updateLevelView(ProjectInfo project) {
		// All three badges start hidden, and each entry in level_need can turn on the next, pro or
		// master badge according to LevelUtils.
		if (project != null) {
			// When the server sends no levels, the defaults "4", "1" and "5" are written into the
			// project object itself, and each then goes through the same checks below.
			if (project.level_need == null || project.level_need.length == 0) {
				project.level_need = new String[3];
				project.level_need[0] = "4";
				project.level_need[1] = "1";
				project.level_need[2] = "5";
			}
			ImageView nextImageView = (ImageView) findViewById(R.id.nextImageView);
			ImageView proImageView = (ImageView) findViewById(R.id.proImageView);
			ImageView masterImageView = (ImageView) findViewById(R.id.masterImageView);
			nextImageView.setVisibility(View.GONE);
			proImageView.setVisibility(View.GONE);
			masterImageView.setVisibility(View.GONE);

			for (int i = 0; i < project.level_need.length; i++) {
				// Concatenating with an empty string always yields a non-null string, so the empty
				// check below does not throw on a null entry.
				String levelData = "" + project.level_need[i];
				if (!"".equals(levelData)) {
					int level = Integer.parseInt(levelData);
					// Because of the else-if order, an entry that matches several checks lights
					// only the first badge in the order next, pro, master; separate entries can
					// still light several badges.
					if (LevelUtils.isNextLevel(level)) {
						nextImageView.setVisibility(View.VISIBLE);
					} else if (LevelUtils.isProLevel(level)) {
						proImageView.setVisibility(View.VISIBLE);
					} else if (LevelUtils.isMasterLevel(level)) {
						masterImageView.setVisibility(View.VISIBLE);
					}
				}

			}
		}
	}

	/**
	 * Fills every view from a loaded project; project.user and project.images are read without
	 * null checks, so both must be present.
	 */
	public void setView(final ProjectInfo project) {
		if (project != null) {
			updateLevelView(project);

			// An empty best flag leaves the badge at its layout visibility; "1" shows it and any
			// other value hides it.
			if (!TextUtils.isEmpty(project.best)) {
				if (project.best.equals("1")) {
					app_imageview_best.setVisibility(View.VISIBLE);
				} else {
					app_imageview_best.setVisibility(View.GONE);
				}
			}

			if (!TextUtils.isEmpty(project.user.name)) {
				app_my_project_details_name.setText(project.user.name);
			}

			if (!TextUtils.isEmpty(project.Text)) {
				app_my_launchproject_details_content.setText(project.Text);
			}
			// Tapping the avatar opens the creator's profile, passing the project's uid and the
			// user's display name.
			app_my_launchproject_details_head
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									LaunchProjectDetailsActivity.this,
									SingerDetailActivity.class);
							intent.putExtra("userId", project.uid);
							intent.putExtra("displayname",
									project.user.displayname);
							startActivity(intent);
						}
					});
			if (!TextUtils.isEmpty(project.user.headimg)) {
				Uri parse = Uri.parse(project.user.headimg);
				app_my_launchproject_details_head.setImageURI(parse);
			}
			// The creator's level badge appears only for levels LevelUtils accepts, using its
			// size-32 image.
			if (LevelUtils.isBehinderLevel(project.user.level)) {
				app_launchproject_level.setVisibility(View.VISIBLE);
				app_launchproject_level.setBackgroundResource(LevelUtils
						.getLevelImage(project.user.level, 32));
			} else {
				app_launchproject_level.setVisibility(View.GONE);
			}

			// Copies the project images into launchimages; the strip is hidden if the list ends up
			// empty, and otherwise setImageData builds it.
			if (project.images.length != 0) {
				for (int i = 0; i < project.images.length; i++) {
					launchimages.add(project.images[i]);
				}
			}
			if (launchimages.size() == 0) {
				app_show_mylauchimages_ScrollView.setVisibility(View.GONE);
			} else {
				app_show_mylauchimages_ScrollView.setVisibility(View.VISIBLE);
				setImageData();
			}
			// The delete icon goes through the confirmation dialog in clickOne before any request
			// is sent.
			app_launchproject_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickOne();
				}
			});

			// Type "0" shows EnjoyCount with a like icon and hides the submissions row. Any type
			// other than "0" or "1" leaves these views as laid out.
			if ("0".equals(project.type)) {
				app_tv_price.setVisibility(View.GONE);
				app_my_launchproject_details_favorites
						.setText(project.EnjoyCount);
				app_type_image.setImageResource(R.drawable.icon_like_small);
				app_ll_launch_contrubute.setVisibility(View.GONE);
				// For a count of "0", only the label is set, and the list and its header keep
				// their layout visibility. Any other count, for example "3", shows the header and
				// binds project.interested to the list.
				if ("0".equals(project.EnjoyCount)) {
					app_launchproject_details_interstercount.setText(project.EnjoyCount + "个感兴趣的人");
				} else {
					app_interester_view.setVisibility(View.VISIBLE);
					app_launchproject_details_interstercount
							.setText(project.EnjoyCount + "个感兴趣的人");
					app_interestercount_result.setVisibility(View.VISIBLE);
					InterestAdapter adapter = new InterestAdapter(
							project.interested);
					app_interestercount_result.setAdapter(adapter);
				}
			} else if ("1".equals(project.type)) {
				// Type "1" shows tougao_total as the counter and price as the budget line, and
				// swaps the interest label and list for the submissions row.
				app_tv_price.setVisibility(View.VISIBLE);
				app_my_launchproject_details_favorites
						.setText(project.tougao_total);
				app_tv_price.setText("项目预算:￥" + project.price);
				app_type_image.setImageResource(R.drawable.icon_tougao);
				app_launchproject_details_interstercount
						.setVisibility(View.GONE);
				app_interestercount_result.setVisibility(View.GONE);
				app_ll_launch_contrubute.setVisibility(View.VISIBLE);
				// Both branches write the same label, for example "收到的投稿作品 (2)". Only the arrow
				// differs: it is shown when the count is non-empty and parses to more than zero.
				if(!TextUtils.isEmpty(project.tougao_total)&&Integer.parseInt(project.tougao_total)>0){
					app_bto_received_role.setText("收到的投稿作品 ("
						+ project.tougao_total + ")");
					app_iv_enter.setVisibility(View.VISIBLE);
				}else{
					app_bto_received_role.setText("收到的投稿作品 ("
							+ project.tougao_total + ")");
					app_iv_enter.setVisibility(View.GONE);
				}
				
				// The row is enabled on the same condition as the arrow, so a count of "0" or an
				// empty count makes it unclickable.
				if(!TextUtils.isEmpty(project.tougao_total)&&Integer.parseInt(project.tougao_total)>0){
					app_ll_launch_contrubute.setEnabled(true);
				}else{
					app_ll_launch_contrubute.setEnabled(false);
				}
			}

		}
	}

	// 设置图片
	private void setImageData() {
		// Each thumbnail is square at 90% of the screen width; on a 1080-pixel-wide screen that is
		// 972 by 972.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		LayoutInflater mInflater = LayoutInflater.from(this);
		// A single image also gets 5% side margins (54 px each at 1080 wide), which centres it
		// across the screen. Several images sit side by side in the horizontal scroll view without
		// those margins.
		if (launchimages.size() == 1) {
			// Existing thumbnails are removed first, so rebuilding does not stack new views on old
			// ones.
			app_mylaunch_images.removeAllViews();
			View view = mInflater.inflate(R.layout.activity_index_gallery_item,
					app_mylaunch_images, false);
			final SimpleDraweeView img = (SimpleDraweeView) view
					.findViewById(R.id.app_simple_item_image);
			Uri parse = Uri.parse(launchimages.get(0));
			img.setImageURI(parse);
			LayoutParams params = (LayoutParams) img.getLayoutParams();
			params.width = (int) (screenWidth * 0.9);
			params.height = (int) (screenWidth * 0.9);
			params.gravity = Gravity.CENTER;
			params.setMargins((int) (screenWidth * 0.05), 0,
					(int) (screenWidth * 0.05), 0);
			img.setLayoutParams(params);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LaunchProjectDetailsActivity.this,
							BIgimageActivity.class);
					intent.putStringArrayListExtra("currentimgs", launchimages);
					// The viewer gets the whole list plus the start index as a string, which is
					// always "0" here.
					intent.putExtra("postion", "0");
					startActivity(intent);
				}
			});
			app_mylaunch_images.addView(view);
		} else {
			app_mylaunch_images.removeAllViews();
			for (int i = 0; i < launchimages.size(); i++) {
				View view = mInflater.inflate(
						R.layout.activity_index_gallery_item,
						app_mylaunch_images, false);
				final SimpleDraweeView img = (SimpleDraweeView) view
						.findViewById(R.id.app_simple_item_image);
				Uri parse = Uri.parse(launchimages.get(i));
				img.setImageURI(parse);
				LayoutParams params = (LayoutParams) img.getLayoutParams();
				params.width = (int) (screenWidth * 0.9);
				params.height = (int) (screenWidth * 0.9);
				params.gravity = Gravity.CENTER;
				img.setLayoutParams(params);
				// The click handler needs a final copy of the loop index; tapping the third image
				// sends "2".
				final int j = i;
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								LaunchProjectDetailsActivity.this,
								BIgimageActivity.class);
						intent.putStringArrayListExtra("currentimgs",
								launchimages);
						intent.putExtra("postion", j + "");
						startActivity(intent);
					}
				});
				app_mylaunch_images.addView(view);
			}
		}
	}

	/**
	 * 删除项目弹出框
	 */
	public void clickOne() {
		// Cancel only closes the dialog. Delete closes it first and then sends the delete request,
		// so nothing is removed without confirmation.
		DialogUtils.showDialog(LaunchProjectDetailsActivity.this,
				R.layout.app_delete_project_details,
				new DialogUtils.DialogBack() {
					public void setInitDataAndListener(View view,
							final Dialog dialog) {
						Button cancelbtu = (Button) view
								.findViewById(R.id.app_project_cancel);
						// 取消
						cancelbtu.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						Button deletebtu = (Button) view
								.findViewById(R.id.app_delete_project);
						// 删除
						deletebtu.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								requestDeleteProjcet();

							}
						});

					}
				});

	}

	/**
	 * 根据ID获取项目详情
	 */
	public void requestProjcetById(String id) {
		// The loading dialog can be closed by an outside touch or the back key, and both response
		// paths also dismiss it.
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		builder.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		ApiRequest request = new ApiRequest("/project/show",
				map, new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						builder.dismiss();

						// A code of "-1" means failure and msg holds the reason. Any other code
						// counts as success, and the "data" field is parsed into a ProjectInfo.
						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(
									LaunchProjectDetailsActivity.this, msg,
									0).show();
						} else {
							Gson gson = new Gson();
							ProjectInfo project = gson.fromJson(object.optString("data"),
									ProjectInfo.class);
							// A null parse result, such as when "data" is absent, leaves the
							// screen unfilled.
							if (project != null) {
								setView(project);
							}
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						// On a network error, the loader is closed and a generic string resource
						// is shown instead of a server message.
						builder.dismiss();
						AppMsg.makeText(
								LaunchProjectDetailsActivity.this,
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);

	}

	/**
	 * 根据ID删除项目
	 */
	public void requestDeleteProjcet() {

		// Sends the projectid field captured in onCreate rather than taking a parameter.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", projectid);
		ApiRequest request = new ApiRequest("/project/del", map,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(
									LaunchProjectDetailsActivity.this, msg,
									0).show();
						} else {
							// On success, the screen leaves only when msg is non-empty. It opens
							// the project list with CLEAR_TOP, which drops activities above an
							// existing instance of it, finishes itself and shows msg.
							if (!TextUtils.isEmpty(msg)) {
								Intent intent = new Intent(
										LaunchProjectDetailsActivity.this,
										MyCircleProjectActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
								AppMsg.makeText(
										LaunchProjectDetailsActivity.this, msg,
										1).show();
							}
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						// A network failure shows the generic error text and leaves this screen
						// open.
						AppMsg.makeText(
								LaunchProjectDetailsActivity.this,
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(request);

	}

	/**
	 * 感兴趣的人列表
	 * 
	 */
	class InterestAdapter extends SimpleBaseAdapter<UserInfo> {
		/**
		 * Keeps the caller's list without copying; getCount and getItem read it directly, so it
		 * must be non-null.
		 */
		private ArrayList<UserInfo> interesteds;

		public InterestAdapter(ArrayList<UserInfo> interesteds) {
			this.interesteds = interesteds;
		}

		@Override
		public int getCount() {
			return interesteds.size();
		}

		@Override
		public UserInfo getItem(int position) {
			return interesteds.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is inflated only when no recycled view is supplied; the holder stored in the
			// tag lets reused rows skip the view lookups.
			if (convertView == null) {
				convertView = View.inflate(LaunchProjectDetailsActivity.this,
						R.layout.app_interester_listview, null);
				ViewHolder viewholder = new ViewHolder();
				viewholder.headimg = (SimpleDraweeView) convertView
						.findViewById(R.id.app_interested_img);
				viewholder.name = (TextView) convertView
						.findViewById(R.id.app_interested_name);
				viewholder.desc = (TextView) convertView
						.findViewById(R.id.app_interested_description);
				viewholder.level = (ImageView) convertView
						.findViewById(R.id.app_interested_level);
				viewholder.app_iv_im = (ImageView) convertView
						.findViewById(R.id.app_iv_im);
				convertView.setTag(viewholder);
			}
			ViewHolder viewholder = (ViewHolder) convertView.getTag();
			final UserInfo user = interesteds.get(position);
			if (!TextUtils.isEmpty(user.headimg)) {
				Uri parse = Uri.parse(user.headimg);
				viewholder.headimg.setImageURI(parse);
			}
			// Listeners are set again on every bind, so a recycled row always opens the user now
			// shown at this position.
			viewholder.headimg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LaunchProjectDetailsActivity.this,
							SingerDetailActivity.class);
					intent.putExtra("userId", user.uid);
					intent.putExtra("displayname", user.displayname);
					startActivity(intent);
				}
			});
			if (!TextUtils.isEmpty(user.name)) {
				viewholder.name.setText(user.name);
			}
			if (!TextUtils.isEmpty(user.description)) {
				viewholder.desc.setText(user.description);
			}
			// Like the header, the row badge appears only for levels LevelUtils accepts, here
			// using its size-48 image.
			if (LevelUtils.isBehinderLevel(user.level)) {
				viewholder.level.setVisibility(View.VISIBLE);
				viewholder.level.setBackgroundResource(LevelUtils.getLevelImage(
						user.level, 48));
			} else {
				viewholder.level.setVisibility(View.GONE);
			}
			// The message icon opens a chat with this user, passing only the target uid inside a
			// ChatUserInfo.
			viewholder.app_iv_im.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							LaunchProjectDetailsActivity.this,
							ChatActivity.class);
					ChatUserInfo chatUserInfo = new ChatUserInfo();
					chatUserInfo.toChatUserId = user.uid;
					intent.putExtra("chatUserInfo", chatUserInfo);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Per-row view cache that InterestAdapter.getView stores in each list row's tag.
	 */
	class ViewHolder {
		SimpleDraweeView headimg;
		TextView name;
		ImageView level;
		TextView desc;
		ImageView app_iv_im;
	}
}
