/*
 * Shows the audio that QuaroraApplication marks as current, and controls it through the inherited
 * music service. getMusicService and musicStateChange copy the current audio's position in the
 * queue, its labels, like state, loop icon, and lyrics or cover into the views. A
 * self-rescheduling 100 ms handler task, posted in onStart and cleared in onStop, copies the
 * MediaPlayer's position into the seek bar and time labels. Buttons either forward to the service,
 * open other screens, or post a like toggle to the server, and hasZan changes only after the
 * server responds.
 */
package com.quarora.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleOnSeekBarChangeListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayerActivity extends BaseActivity {

	private TextView app_player_title;
	private TextView app_player_name;
	private TextView app_player_singer;
	private ImageView app_player_like;
	private SeekBar app_player_seek;
	private TextView app_player_position;
	private TextView app_player_duration;
	
	private ImageView app_player_prev;
	private ImageView app_player_next;
	private ImageView app_player_button;
	private ImageView app_player_loop;
	private ImageView app_player_list;
	private ImageView app_player_cover;
	
	private RelativeLayout app_rl_back,app_rl_like;
	private ScrollView app_sv_lyric;
	private TextView app_tv_lyric_content;
	
	private MediaPlayer mediaPlayer;
	/**
	 * True only while a finger is on the seek bar, so updatePlayTime stops moving the thumb and
	 * the timer cannot pull it back mid-drag.
	 */
	private boolean isUserDragged;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Zero-based index of the current audio in the shared queue. If no queue entry equals the
	 * current audio, the previous value stays.
	 */
	private int currentIndex;
	/**
	 * Whether the current audio is liked. It decides the status that the next tap on the like area
	 * sends.
	 */
	private boolean hasZan=false;
	/**
	 * Reschedules itself even when the queue is empty, so the loop runs until onStop removes every
	 * callback from mHandler.
	 */
	Runnable update=new Runnable() {
		@Override
		public void run() {
			if(QuaroraApplication.mAudiosQueue.size()>0){
				updatePlayTime();
			}
			mHandler.postDelayed(update, 100);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_player);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Started on every return to the screen, since onStop ends the loop.
		mHandler.postDelayed(update,100);
	}
	
	@Override
	public void getMusicService() {
		super.getMusicService();
		mediaPlayer = musicPlayService.getMediaPlayer();
		// The seek bar's range is the duration in milliseconds, so progress values can go straight
		// to seekTo.
		app_player_seek.setMax(mediaPlayer.getDuration());
		if(mediaPlayer.isPlaying()){
			app_player_button.setBackgroundResource(R.drawable.btn_pause);
			// Progress is set here only while playing. When paused, the next timer tick sets it.
			app_player_seek.setProgress(mediaPlayer.getCurrentPosition());
		}else{
			app_player_button.setBackgroundResource(R.drawable.btn_play);
		}
		// The loop does not break, so if the current audio appears twice, the later index wins.
		for (int i = 0; i < QuaroraApplication.mAudiosQueue.size(); i++) {
			if(QuaroraApplication.mCurrentPlayerAudio.equals(QuaroraApplication.mAudiosQueue.get(i))){
				currentIndex=i;
			}
		}
		// The index is shown one-based, so the third of five songs reads "3 / 5".
		app_player_title.setText((currentIndex+1)+" / "+QuaroraApplication.mAudiosQueue.size());
		app_player_name.setText(QuaroraApplication.mCurrentPlayerAudio.name);
		app_player_singer.setText(QuaroraApplication.mCurrentPlayerAudio.singer);
		// Only the exact string "1" counts as liked. Null or any other value means not liked.
		if("1".equals(QuaroraApplication.mCurrentPlayerAudio.like)){
			hasZan=true;
		}else{
			hasZan=false;
		}
		app_player_like.setSelected(hasZan);
		app_player_loop.setBackgroundResource(getLoopIcon(QuaroraApplication.musicorder));
		
		String albumURL = QuaroraApplication.mCurrentPlayerAudio.cover;
		String lyric_content = QuaroraApplication.mCurrentPlayerAudio.lyric_content;
		// Lyrics take precedence over the cover. Without lyrics the cover view shows; a cover that
		// is not on the image host leaves it empty, so no earlier song's lyrics or cover stay.
		if(!TextUtils.isEmpty(lyric_content)){
			app_player_cover.setVisibility(View.GONE);
			app_sv_lyric.setVisibility(View.VISIBLE);
			app_tv_lyric_content.setText(lyric_content);
		}else if (!TextUtils.isEmpty(albumURL) && albumURL.startsWith("http://7u2lvg")) {
			app_sv_lyric.setVisibility(View.GONE);
			app_player_cover.setVisibility(View.VISIBLE);
			// Swaps the size segment to request a larger image. A URL without that segment passes
			// through unchanged.
			albumURL = albumURL.replace("/w/100/h/100", "/w/720/h/720");
			if (!TextUtils.isEmpty(albumURL)) {
				Uri parse = Uri.parse(albumURL);
				app_player_cover.setImageURI(parse);
			}
		}else {
			app_sv_lyric.setVisibility(View.GONE);
			app_player_cover.setVisibility(View.VISIBLE);
			// A null URI clears the image left by an earlier song.
			app_player_cover.setImageURI(null);
		}
	}
	
	private void initView() {
		app_player_title = (TextView) findViewById(R.id.app_player_title);
		app_player_name = (TextView) findViewById(R.id.app_player_name);
		app_player_singer = (TextView) findViewById(R.id.app_player_singer);
		app_player_like = (ImageView) findViewById(R.id.app_player_like);
		app_player_seek = (SeekBar) findViewById(R.id.app_player_seek);
		app_player_position = (TextView) findViewById(R.id.app_player_position);
		app_player_duration = (TextView) findViewById(R.id.app_player_duration);
		
		app_player_prev = (ImageView) findViewById(R.id.app_player_prev);
		app_player_next = (ImageView) findViewById(R.id.app_player_next);
		app_player_button = (ImageView) findViewById(R.id.app_player_button);
		app_player_loop = (ImageView) findViewById(R.id.app_player_loop);
		app_player_list = (ImageView) findViewById(R.id.app_player_list);
		app_player_cover = (ImageView) findViewById(R.id.app_player_cover);
		
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_rl_like = (RelativeLayout) findViewById(R.id.app_rl_like);
		app_tv_lyric_content = (TextView) findViewById(R.id.app_tv_lyric_content);
		app_sv_lyric = (ScrollView) findViewById(R.id.app_sv_lyric);
		
		app_player_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayerActivity.this, AudioListActivity.class);
				startActivity(intent);
			}
		});
		
		app_player_loop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(musicPlayService!=null) {
					// The loop icon is not changed here. It is redrawn when getMusicService or
					// musicStateChange runs.
					musicPlayService.changeLoopMode();
				}
			}
		});
		
		app_player_prev.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(musicPlayService!=null) {
							musicPlayService.prevSong();
						}
					}
		});
		
		app_player_next.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(musicPlayService!=null) {
							musicPlayService.nextSong();
						}
					}
		});
		
		app_rl_like.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The animation plays on every tap, whatever the request's outcome.
						Animation mAnimation = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.zan_anim);
						app_player_like.setAnimation(mAnimation);
		        		// Sends the opposite of the current like state. hasZan itself only changes
		        		// in the response handler.
		        		if (!hasZan) {
							requestWorkLike(QuaroraApplication.mCurrentPlayerAudio.id,"1","1");
						}else{
							requestWorkLike(QuaroraApplication.mCurrentPlayerAudio.id,"1","0");
						}
					}
		});
		
		app_player_seek.setOnSeekBarChangeListener(new SimpleOnSeekBarChangeListener() {
			
			// Holds the latest progress from any change, including the timer's own setProgress
			// calls. The release handler seeks to it.
			int originalProgress;
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isUserDragged = true;
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The player seeks once, on release, rather than on every move during the drag.
				mediaPlayer.seekTo(originalProgress);
				isUserDragged = false;
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				originalProgress = progress;
				// While dragging, the labels refresh only near the real position. At position
				// 60000, dragging to 61000 refreshes them, but dragging to 90000 does not. The
				// labels still show the player's own position, not the dragged value.
				if (isUserDragged 
						&& Math.abs(mediaPlayer.getCurrentPosition() - progress) < 1500) {
					updatePlayTime();
				}
			}
		});
		
		app_player_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if(musicPlayService!=null) {
							musicPlayService.playOrStopMusic(QuaroraApplication.mCurrentPlayerAudio);
						}
					}
				});
		
		app_player_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(PlayerActivity.this, SongDetailActivity.class);
				// The song detail screen receives the audio id under the key "input_param_id".
				intent.putExtra("input_param_id", QuaroraApplication.mCurrentPlayerAudio.id);
				startActivity(intent);
			}
		});

		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records a screen-view event with the analytics SDK on each resume.
		ZhugeSDK.getInstance().track(this,"歌曲详情界面");
	}

	@Override
	public void musicStateChange() {
		// The song may have changed (next, previous, the queue, the end of a song).
		if(musicPlayService!=null){
			getMusicService();
		}
		
		// State 1 shows the pause icon and state 2 the play icon. Any other value leaves the
		// button as it is.
		if(1==QuaroraApplication.musicstate){
			app_player_button.setBackgroundResource(R.drawable.btn_pause);
		}else if(2==QuaroraApplication.musicstate){
			app_player_button.setBackgroundResource(R.drawable.btn_play);
		}
		
		// Uses the same mapping as getLoopIcon. An unknown order leaves the current icon.
		switch (QuaroraApplication.musicorder) {
		case 0:// 列表循环
			app_player_loop.setBackgroundResource(R.drawable.icon_repeat_all);
			break;
		case 1:// 单曲循环
			app_player_loop.setBackgroundResource(R.drawable.icon_repeat_one);
			break;
		case 2:// 随机播放
			app_player_loop.setBackgroundResource(R.drawable.icon_shuffle);
			break;
		}
		
	}

	/**
	 * 更新播放
	 */
	private void updatePlayTime() {
		// mediaPlayer stays null until getMusicService has run, so ticks before then do nothing.
		if(mediaPlayer!=null){
			if(!isUserDragged){
				app_player_seek.setProgress(mediaPlayer.getCurrentPosition());
			}
			app_player_position.setText(formatTime(mediaPlayer.getCurrentPosition()));
			app_player_duration.setText(formatTime(mediaPlayer.getDuration()));
		}
	}
	
	public void  requestWorkLike(String songID,String type,final String like){

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", songID);
		params.put("type", type);
		params.put("status", like);
		
	    // A code of "-1" shows the server's message. Any other code, including a missing one
	    // (optString gives ""), is treated as success.
	    ApiRequest request = new ApiRequest("/work/like", params,new OnResponseListener<JSONObject>() {

			@Override
			public void onResponse(String url, JSONObject object) {

				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(PlayerActivity.this, msg, 0).show();
				} else {
					
					// Sets the state from the status that was sent rather than flipping it. If
					// several taps overlap, the last response to arrive decides.
					if (like.equals("0")) {
						hasZan = false;
						app_player_like.setSelected(hasZan);
					} else if (like.equals("1")) {
						hasZan = true;
						app_player_like.setSelected(hasZan);
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				// Every network failure shows the same string resource, whatever the cause.
				AppMsg.makeText(PlayerActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}
	
	protected int getLoopIcon(int musicorder) {
		// Stays 0 for an unknown order, and setBackgroundResource(0) removes the background.
		int loopIcon = 0;
		switch (musicorder) {
		case 0:// 列表循环
			loopIcon = R.drawable.icon_repeat_all;
			break;
		case 1:// 单曲循环
			loopIcon = R.drawable.icon_repeat_one;
			break;
		case 2:// 随机播放
			loopIcon = R.drawable.icon_shuffle;
			break;
		}
		return loopIcon;
	}
	
	/**
	 * Converts milliseconds to mm:ss with truncating division. 125400 gives 125 s, shown as
	 * "02:05". Minutes are not capped, so 3725000 gives "62:05".
	 */
	public String formatTime(int time) {
		String min = time / 1000 / 60 + "";
		String sec = time / 1000 % 60 + "";
		if (time / 1000 / 60 < 10) {
			 min = "0" + time / 1000 / 60;
		}
		if (time / 1000 % 60 < 10) {
			 sec = "0" + time / 1000 % 60;
		}
		return min + ":" + sec;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Passing null removes every pending callback on mHandler, which stops the update loop
		// until onStart posts it again.
		mHandler.removeCallbacksAndMessages(null);
	}
}
