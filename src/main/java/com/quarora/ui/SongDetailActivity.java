/*
 * Loads one song's detail from /work/show using the id in extra "input_param_id", keeps the parsed
 * SongDetail in songDetail and renders cover, texts, like state, play icon and team rows from it.
 * Every action handler checks songDetail first, so only back and the mini player work until that
 * request has succeeded. A play tap either toggles the audio already held in
 * QuaroraApplication.mCurrentPlayerAudio through musicPlayService, or asks /work/play for a url
 * and hands a new PlayerAudio to the service. Likes go to /work/like, and the local count changes
 * only after the reply. The play icon and the visualizer bar follow the player-state callbacks at
 * the end.
 */
package com.quarora.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.PlayerAudio;
import com.quarora.bean.Role;
import com.quarora.bean.SongDetail;
import com.quarora.bean.Team;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.tools.ConfigUtils;
import com.quarora.commons.config.CustomConstants;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.widgets.VisualizerView;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 歌曲（作品）详情：extra "input_param_id" 为歌曲id。
 * 显示歌曲/专辑/参与人员，可试听（MusicPlayService）、点赞、认领自己在这首歌里的角色。
 */
public class SongDetailActivity extends BaseActivity {

	/**
	 * Requests are sent only when this is non-empty, so once songDetail is set this is non-empty
	 * too; the play handler relies on that when it calls songId.equals.
	 */
	private String songId;
	/**
	 * Set only from a successful /work/show reply that parses to non-null data; it stays null
	 * after an error, which keeps like, claim and play inert.
	 */
	private SongDetail songDetail;

	private SimpleDraweeView app_iv_song_cover;
	private TextView app_tv_song_name;
	private TextView app_tv_song_singer;
	private TextView app_tv_song_album;
	private TextView app_tv_song_style;
	private ImageView app_iv_song_play;
	private ProgressBar app_pb_song_loading;
	private TextView app_tv_song_like;
	private TextView app_tv_song_claim;
	private TextView app_tv_song_my_roles;
	private LinearLayout app_ll_song_teams;
	/**
	 * Mini player bar: a tap opens PlayerActivity and its stop action pauses the service;
	 * getMusicService and musicStateChange show or hide it.
	 */
	private VisualizerView app_music_player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_song_detail_layout);
		initView();
		songId = getIntent().getStringExtra("input_param_id");
		// Without an id nothing is requested and the screen keeps its layout defaults.
		if (!TextUtils.isEmpty(songId)) {
			requestSongDetail();
		}
	}

	private void initView() {
		RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_iv_song_cover = (SimpleDraweeView) findViewById(R.id.app_iv_song_cover);
		app_tv_song_name = (TextView) findViewById(R.id.app_tv_song_name);
		app_tv_song_singer = (TextView) findViewById(R.id.app_tv_song_singer);
		app_tv_song_album = (TextView) findViewById(R.id.app_tv_song_album);
		app_tv_song_style = (TextView) findViewById(R.id.app_tv_song_style);
		app_iv_song_play = (ImageView) findViewById(R.id.app_iv_song_play);
		app_pb_song_loading = (ProgressBar) findViewById(R.id.app_pb_song_loading);
		app_tv_song_like = (TextView) findViewById(R.id.app_tv_song_like);
		app_tv_song_claim = (TextView) findViewById(R.id.app_tv_song_claim);
		app_tv_song_my_roles = (TextView) findViewById(R.id.app_tv_song_my_roles);
		app_ll_song_teams = (LinearLayout) findViewById(R.id.app_ll_song_teams);
		app_music_player = (VisualizerView) findViewById(R.id.app_music_player);

		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_iv_song_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the detail has loaded there is nothing to play; this check also
				// guarantees that songId is non-empty for the comparison below.
				if (songDetail == null || songDetail.song == null) {
					return;
				}
				// The song already loaded in the player is toggled without asking for its url again.
				if (QuaroraApplication.mCurrentPlayerAudio != null
						&& songId.equals(QuaroraApplication.mCurrentPlayerAudio.id)
						&& musicPlayService != null) {
					musicPlayService.playOrStopMusic(QuaroraApplication.mCurrentPlayerAudio);
				} else {
					// Another song or none is loaded, or the service is not bound yet, so a fresh
					// play url is fetched.
					requestPlaySong();
				}
			}
		});
		app_tv_song_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (songDetail == null || songDetail.song == null || !checkLogin()) {
					return;
				}
				// The animation plays at once, before the server has answered and whether or not
				// the request later fails.
				Animation mAnimation = AnimationUtils.loadAnimation(SongDetailActivity.this, R.anim.zan_anim);
				app_tv_song_like.startAnimation(mAnimation);
				// Sends the opposite of the current state: like "1" sends "0", and anything else,
				// including null, sends "1".
				requestWorkLike("1".equals(songDetail.song.like) ? "0" : "1");
			}
		});
		app_tv_song_claim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (songDetail == null || !checkLogin()) {
					return;
				}
				Intent intent = new Intent(SongDetailActivity.this, ClaimproductionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(CustomConstants.INPUT_PARAM_SONG_ID, songId);
				// The currently claimed roles go along so the claim screen can start from them; an
				// empty array stands for none instead of null.
				bundle.putStringArray(CustomConstants.INPUT_PARAM_SELECT_ROLE_LIST,
						songDetail.roleList == null ? new String[0] : songDetail.roleList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		app_music_player.setOnViewClickListener(new VisualizerView.OnViewClickListener() {
			@Override
			public void performViewClick() {
				Intent intent = new Intent(SongDetailActivity.this, PlayerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			@Override
			public void stopMusic() {
				// If the service is not bound, the stop action is ignored.
				if (musicPlayService != null) {
					musicPlayService.pauseMusic();
				}
			}
		});
	}

	/**
	 * Liking and claiming need a signed-in user; without one the login screen opens.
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
		ZhugeSDK.getInstance().track(this, "作品详情界面");
	}

	private void requestSongDetail() {
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		// The user may dismiss the dialog by touching outside or pressing back; nothing here
		// cancels the request, so the callback still runs and renders.
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		builder.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", songId);
		ApiRequest request = new ApiRequest("/work/show", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				String code = object.optString("code");
				String msg = object.optString("msg");
				// Code "-1" is the failure signal and msg is its text; any other code is treated
				// as success.
				if ("-1".equals(code)) {
					AppMsg.makeText(SongDetailActivity.this, msg, 0).show();
				} else {
					// The data field is read as a string and parsed by Gson; if parsing yields
					// null, the previous state and views are kept.
					SongDetail detail = new Gson().fromJson(object.optString("data"), SongDetail.class);
					if (detail != null) {
						songDetail = detail;
						setView();
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				builder.dismiss();
				// Network failures reuse this string resource as their message.
				AppMsg.makeText(SongDetailActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	/**
	 * Fills the views from songDetail, then the like, play and team parts; each block checks its
	 * own sub-object, so a partial reply leaves the other views as they were.
	 */
	private void setView() {
		if (songDetail.song != null) {
			app_tv_song_name.setText(songDetail.song.name);
			app_tv_song_singer.setText(songDetail.song.singerGroup);
		}
		if (songDetail.album != null) {
			// With an empty album name the label is set to "" instead of keeping a stale value.
			app_tv_song_album.setText(TextUtils.isEmpty(songDetail.album.name) ? "" : "专辑：" + songDetail.album.name);
			// The cover prefers icon and falls back to original_icon; if both are empty, the image
			// is left untouched.
			String cover = !TextUtils.isEmpty(songDetail.album.icon) ? songDetail.album.icon : songDetail.album.original_icon;
			if (!TextUtils.isEmpty(cover)) {
				app_iv_song_cover.setImageURI(Uri.parse(cover));
			}
		}
		if (songDetail.album_style != null && songDetail.album_style.length > 0) {
			app_tv_song_style.setVisibility(View.VISIBLE);
			// For example, album_style {"流行","摇滚"} gives "风格：流行 / 摇滚"; an empty or null array
			// hides the row.
			app_tv_song_style.setText("风格：" + TextUtils.join(" / ", songDetail.album_style));
		} else {
			app_tv_song_style.setVisibility(View.GONE);
		}
		// The roles the signed-in user has claimed on this song.
		if (songDetail.roleList != null && songDetail.roleList.length > 0) {
			app_tv_song_my_roles.setVisibility(View.VISIBLE);
			app_tv_song_my_roles.setText("我在这首歌里担任：" + TextUtils.join("、", songDetail.roleList));
			// The button text switches between editing roles and a first claim, depending on
			// whether any role is held.
			app_tv_song_claim.setText("修改我的角色");
		} else {
			app_tv_song_my_roles.setVisibility(View.GONE);
			app_tv_song_claim.setText("认领角色");
		}
		setLikeView();
		setPlayView();
		setTeamView();
	}

	private void setLikeView() {
		if (songDetail == null || songDetail.song == null) {
			return;
		}
		// A missing count reads as "0"; for example, like "1" with like_count null shows "已喜欢 0".
		String count = TextUtils.isEmpty(songDetail.song.like_count) ? "0" : songDetail.song.like_count;
		if ("1".equals(songDetail.song.like)) {
			app_tv_song_like.setText("已喜欢 " + count);
			// Opaque ARGB colours: red for liked, grey otherwise.
			app_tv_song_like.setTextColor(0xFFE84E40);
		} else {
			app_tv_song_like.setText("喜欢 " + count);
			app_tv_song_like.setTextColor(0xFF888888);
		}
	}

	/**
	 * The pause icon shows only while this song is the one playing.
	 */
	private void setPlayView() {
		// musicstate 1 is taken as playing, the same rule musicStateChange uses; songId can be
		// null here because the service callbacks also call this when no id was passed.
		if (QuaroraApplication.mCurrentPlayerAudio != null && QuaroraApplication.musicstate == 1
				&& songId != null && songId.equals(QuaroraApplication.mCurrentPlayerAudio.id)) {
			app_iv_song_play.setImageResource(R.drawable.pause_cover);
		} else {
			app_iv_song_play.setImageResource(R.drawable.play_cover);
		}
	}

	/**
	 * One block per team: its title, then a row for each member (avatar, name and role, level).
	 * Tapping a row opens that member's profile.
	 */
	private void setTeamView() {
		// Earlier rows are cleared first, so a repeated render does not stack duplicate blocks.
		app_ll_song_teams.removeAllViews();
		if (songDetail.team == null) {
			return;
		}
		for (Team team : songDetail.team) {
			if (team == null) {
				continue;
			}
			TextView title = (TextView) View.inflate(this, R.layout.app_song_detail_team_title, null);
			title.setText(team.title);
			app_ll_song_teams.addView(title);
			// A team without members still shows its title.
			if (team.data == null) {
				continue;
			}
			for (final Role role : team.data) {
				View row = View.inflate(this, R.layout.app_coop_item_layout, null);
				SimpleDraweeView head = (SimpleDraweeView) row.findViewById(R.id.app_civ_head);
				TextView name = (TextView) row.findViewById(R.id.app_tv_name);
				ImageView level = (ImageView) row.findViewById(R.id.app_iv_level);
				if (!TextUtils.isEmpty(role.headimg)) {
					head.setImageURI(Uri.parse(role.headimg));
				}
				// For example, displayname "A" with rolename "吉他" gives "A  吉他"; a null
				// displayname gives "  吉他".
				String text = role.displayname == null ? "" : role.displayname;
				if (!TextUtils.isEmpty(role.rolename)) {
					text = text + "  " + role.rolename;
				}
				name.setText(text);
				// The level badge appears only for levels that LevelUtils.isBehinderLevel accepts;
				// otherwise it is hidden so a row never shows a badge it does not have.
				if (LevelUtils.isBehinderLevel(role.level)) {
					level.setVisibility(View.VISIBLE);
					level.setBackgroundResource(LevelUtils.getLevelImage(role.level, 32));
				} else {
					level.setVisibility(View.GONE);
				}
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A member without a uid gives a row that does nothing when tapped.
						if (TextUtils.isEmpty(role.uid)) {
							return;
						}
						Intent intent = new Intent(SongDetailActivity.this, SingerDetailActivity.class);
						intent.putExtra("userId", role.uid);
						intent.putExtra("displayname", role.displayname);
						startActivity(intent);
					}
				});
				app_ll_song_teams.addView(row);
			}
		}
	}

	private void requestPlaySong() {
		// The play icon is swapped for a spinner until the reply arrives; both callbacks restore
		// it, so the icon cannot stay hidden.
		app_pb_song_loading.setVisibility(View.VISIBLE);
		app_iv_song_play.setVisibility(View.GONE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", songId);
		ApiRequest request = new ApiRequest("/work/play", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				app_pb_song_loading.setVisibility(View.GONE);
				app_iv_song_play.setVisibility(View.VISIBLE);
				String code = object.optString("code");
				JSONObject data = object.optJSONObject("data");
				String playUrl = data == null ? "" : data.optString("url", "");
				// A failure code, a missing data object or an empty url all count as unplayable.
				if ("-1".equals(code) || TextUtils.isEmpty(playUrl)) {
					AppMsg.makeText(SongDetailActivity.this, getResources().getString(R.string.music_cannot_play_error), 0).show();
					return;
				}
				// This id is what later play taps compare with mCurrentPlayerAudio.id to toggle
				// instead of fetching again.
				PlayerAudio playerAudio = new PlayerAudio();
				playerAudio.id = songId;
				playerAudio.type = "2";// 音频
				playerAudio.url = playUrl;
				if (songDetail.song != null) {
					playerAudio.name = songDetail.song.name;
					playerAudio.singer = songDetail.song.singerGroup;
					playerAudio.like = songDetail.song.like;
				}
				if (songDetail.album != null) {
					// Only icon is used for the player cover here, without the original_icon
					// fallback used in setView.
					playerAudio.cover = songDetail.album.icon;
				}
				// If the service is not bound, the url is fetched but nothing plays.
				if (musicPlayService != null) {
					musicPlayService.playOrStopMusic(playerAudio);
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				app_pb_song_loading.setVisibility(View.GONE);
				app_iv_song_play.setVisibility(View.VISIBLE);
				AppMsg.makeText(SongDetailActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	/**
	 * status "1" likes, "0" takes the like back; the count shown changes only after the server
	 * accepts.
	 */
	private void requestWorkLike(final String status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", songId);
		params.put("type", "1");
		params.put("status", status);
		ApiRequest request = new ApiRequest("/work/like", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(SongDetailActivity.this, msg, 0).show();
				} else {
					// The count is recomputed from the stored string: "12" with status "1" becomes
					// 13; "0" with status "0" would be -1 and is clamped to 0; a null or
					// non-numeric count is taken as 0 first.
					int likeCount = 0;
					try {
						likeCount = Integer.parseInt(songDetail.song.like_count);
					} catch (Exception e) {
						likeCount = 0;
					}
					likeCount += "1".equals(status) ? 1 : -1;
					if (likeCount < 0) {
						likeCount = 0;
					}
					// Storing the new state makes the next tap send the opposite, and setLikeView
					// shows it.
					songDetail.song.like = status;
					songDetail.song.like_count = likeCount + "";
					setLikeView();
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				// On failure nothing changes locally, so the shown like state stays as it was
				// before the tap.
				AppMsg.makeText(SongDetailActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	@Override
	public void getMusicService() {
		super.getMusicService();
		// musicPlayService is dereferenced without a null check, so it must be set before this
		// runs; the bar is only ever shown here, and hiding is left to musicStateChange.
		if (musicPlayService.getMediaPlayer().isPlaying()) {
			app_music_player.setVisibility(View.VISIBLE);
		}
		setPlayView();
	}

	@Override
	public void musicStateChange() {
		super.musicStateChange();
		// The bar is visible exactly while musicstate is 1, and the play icon is refreshed by the
		// same rule.
		app_music_player.setVisibility(1 == QuaroraApplication.musicstate ? View.VISIBLE : View.GONE);
		setPlayView();
	}
}
