/*
 * Lists the audio queue held in QuaroraApplication.mAudiosQueue and lets the user play or pause an
 * entry through the inherited musicPlayService, clear the whole queue, or open PlayerActivity from
 * the mini player view. The adapter shows a visualizer on the row whose audio equals
 * QuaroraApplication.mCurrentPlayerAudio while musicstate is 1. musicStateChange updates the mini
 * player's visibility and redraws the rows whenever playback changes.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.PlayerAudio;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.widgets.VisualizerView;
import com.quarora.commons.widgets.VisualizerViewNoBg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.LinkedList;

/**
 * 音乐试听列表
 */
public class AudioListActivity extends BaseActivity {

	private VisualizerView app_music_player;

	private ListView app_audio_list_list;

	/**
	 * This empty list is replaced in onCreate by the application queue, so the screen, the adapter
	 * and the player all work on one list.
	 */
	private LinkedList<PlayerAudio> songList = new LinkedList<PlayerAudio>();

	private RelativeLayout app_audio_list_back;

	private RelativeLayout app_audio_list_clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.app_audio_list);
		app_music_player = (VisualizerView) this.findViewById(R.id.app_music_player);

		// Both callbacks act on the service only once it is non-null, since it may not be bound
		// yet.
		app_music_player.setOnViewClickListener(new VisualizerView.OnViewClickListener() {
			@Override
			public void performViewClick() {
				Intent intent = new Intent(AudioListActivity.this, PlayerActivity.class);
				// NEW_TASK is added to the PlayerActivity launch intent.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			@Override
			public void stopMusic() {
				if (musicPlayService != null) {
					musicPlayService.pauseMusic();
				}
			}
		});

		app_audio_list_list = (ListView) this.findViewById(R.id.app_audio_list_list);

		app_audio_list_back = (RelativeLayout) this.findViewById(R.id.app_audio_list_back);

		app_audio_list_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		app_audio_list_clear = (RelativeLayout) this.findViewById(R.id.app_audio_list_clear);

		app_audio_list_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// songList is the player's own queue (shared by reference), so it is emptied too.
				songList.clear();
				simpleBaseAdapter.clearNotify();

				if (musicPlayService != null) {
					musicPlayService.pauseMusic();
				}
			}
		});

		// simpleBaseAdapter is a field initializer, so it already exists here even though it is
		// declared further down.
		songList = QuaroraApplication.mAudiosQueue;
		simpleBaseAdapter.add(songList);
		app_audio_list_list.setAdapter(simpleBaseAdapter);

		app_audio_list_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row position is used directly as the index into the queue that the adapter
				// was filled from.
				PlayerAudio playerAudio = songList.get(arg2);
				if (musicPlayService != null) {
					musicPlayService.playOrStopMusic(playerAudio);
				}
			}
		});

	}

	/**
	 * Caches a row's views so that recycled rows skip findViewById; audio is set only when a row
	 * is first inflated, so getView reads the item again for each position.
	 */
	public static class Holder {
		TextView name;
		TextView singer;
		VisualizerViewNoBg visualizer;
		PlayerAudio audio;
	}

	SimpleBaseAdapter<PlayerAudio> simpleBaseAdapter = new SimpleBaseAdapter<PlayerAudio>() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused with its cached holder, and only new rows are inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_audio_list_item, parent, false);
				Holder holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.app_audio_list_item_name);
				holder.singer = (TextView) convertView.findViewById(R.id.app_audio_list_item_singer);
				holder.visualizer = (VisualizerViewNoBg) convertView.findViewById(R.id.app_audio_list_item_visualizer);
				holder.audio = (PlayerAudio) getItem(position);
				convertView.setTag(holder);
			}

			final Holder holder = (Holder) convertView.getTag();
			// The item is fetched fresh because a reused row's holder may still point at another
			// audio.
			PlayerAudio audio = (PlayerAudio) getItem(position);
			holder.name.setText(audio.name);
			holder.singer.setText(audio.singer);
			// 当前播放的歌曲显示音频动画
			holder.visualizer.setVisibility(audio.equals(QuaroraApplication.mCurrentPlayerAudio)
					&& 1 == QuaroraApplication.musicstate ? View.VISIBLE : View.GONE);
			return convertView;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "音乐试听列表界面");
	}

	@Override
	public void getMusicService() {
		super.getMusicService();
		// The mini player is made visible only if something is playing once the service is
		// available, and is never hidden here.
		if (musicPlayService.getMediaPlayer().isPlaying()) {
			app_music_player.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void musicStateChange() {
		// A musicstate of 1 is treated as playing; any other value hides the mini player.
		if (1 == QuaroraApplication.musicstate) {
			app_music_player.setVisibility(View.VISIBLE);
		} else {
			app_music_player.setVisibility(View.GONE);
		}
		// Redraws the rows so the visualizer moves to the audio that is now playing, or
		// disappears.
		simpleBaseAdapter.notifyDataSetChanged();
	}


}
