/*
 * Shows a song list handed in by the caller as a checkable list and sends back the songs the user
 * checks. The list arrives as the "lyricSongList" intent extra. The adapter draws each
 * LyricSongInfo with a check icon taken from its hasChoose flag. Tapping a row flips that flag,
 * recounts all flagged songs and updates the send button. Tapping send collects the flagged songs
 * into the result intent and finishes.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.bean.LyricSongInfo;

import java.util.ArrayList;

public class ChooseSongListActivity extends BaseActivity
		 {
	private ListView app_lv_songs;
	private TextView app_tv_send;
	private RelativeLayout app_rl_back;
	
	private MyAdapter myAdapter;
	/**
	 * Starts empty so the adapter has a list to count before any extra is read; initData swaps in
	 * a new reference, and the adapter reads this field on every call, so it sees the new list.
	 */
	private ArrayList<LyricSongInfo> songlist = new ArrayList<LyricSongInfo>(); 
	/**
	 * Cleared and rebuilt on every send tap, so it holds only the songs flagged at that moment.
	 */
	private ArrayList<LyricSongInfo> chooselist = new ArrayList<LyricSongInfo>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView has to run before initData, because it creates myAdapter, which initData
		// notifies.
		initView();
		initData();
	}

	private void initData() {
		// 获取传入的歌单
		if (getIntent().getSerializableExtra("lyricSongList")!=null) {
			// Without the extra, songlist stays empty and the list shows no rows.
			songlist = (ArrayList<LyricSongInfo>) getIntent().getSerializableExtra("lyricSongList");
			myAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		setContentView(R.layout.app_choose_song_layout);
		app_lv_songs = (ListView) findViewById(R.id.app_lv_songs);
		app_tv_send = (TextView) findViewById(R.id.app_tv_send);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);

		app_rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_tv_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				chooselist.clear();
				for (int i = 0; i < songlist.size(); i++) {
					if (songlist.get(i).hasChoose) {
						chooselist.add(songlist.get(i));
					}
				}
				// When nothing is flagged the tap does nothing: no result is set and the screen
				// stays open.
				if (chooselist.size()>0) {
					// 设置返回数据
					Intent intent = new Intent();
					intent.putExtra("choosesong", chooselist);
					ChooseSongListActivity.this.setResult(RESULT_OK,intent);
					finish();
				}
			}
		});
		myAdapter = new MyAdapter();
		app_lv_songs.setAdapter(myAdapter);

	}
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return songlist.size();
		}

		@Override
		public Object getItem(int position) {
			return songlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder {
			TextView app_choosesong_tv_name, app_choosesong_tv_rhythms,app_choosesong_tv_speed;
			ImageView app_choosesong_iv_choosestate;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view stores its ViewHolder as its tag and a reused view
			// reads it back, so the findViewById lookups run once per view.
			ViewHolder viewholder = null;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = View.inflate(ChooseSongListActivity.this, R.layout.app_choose_song_itme_layout, null);
				viewholder.app_choosesong_tv_name = (TextView) convertView.findViewById(R.id.app_choosesong_tv_name);
				viewholder.app_choosesong_tv_rhythms = (TextView) convertView.findViewById(R.id.app_choosesong_tv_rhythms);
				viewholder.app_choosesong_tv_speed = (TextView) convertView.findViewById(R.id.app_choosesong_tv_speed);
				viewholder.app_choosesong_iv_choosestate = (ImageView) convertView.findViewById(R.id.app_choosesong_iv_choosestate);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			final LyricSongInfo chooseSongLyricInfo = songlist.get(position);
				viewholder.app_choosesong_tv_name.setText(chooseSongLyricInfo.name);
				viewholder.app_choosesong_tv_rhythms.setText(chooseSongLyricInfo.song_rhythms);
				viewholder.app_choosesong_tv_speed.setText(" - "+chooseSongLyricInfo.song_beat);
				if (chooseSongLyricInfo.hasChoose) {
					viewholder.app_choosesong_iv_choosestate.setImageResource(R.drawable.icon_check_true);
				}else {
					viewholder.app_choosesong_iv_choosestate.setImageResource(R.drawable.icon_check_false);
				}
				// The listener is set again on every bind because a recycled view may now show
				// another position; the closure captures the song for this position.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Flips the flag on the song object held in songlist, so both the redraw
						// and the send handler see the change.
						chooseSongLyricInfo.hasChoose = !chooseSongLyricInfo.hasChoose;
						notifyDataSetChanged();
						// Counts flagged songs across the whole list, not just this row. Example:
						// with three songs and two flagged, the label gets "(2)", a light blue
						// background and becomes clickable; at zero it goes back to the plain
						// label, light gray and unclickable.
						int i =0;
						for (int j = 0; j < songlist.size(); j++) {
							if (songlist.get(j).hasChoose) {
								i++;
							}
						}
						if (i!=0) {
							app_tv_send.setText("发送("+i+")");
							app_tv_send.setBackgroundColor(getResources().getColor(R.color.light_blue));
							app_tv_send.setClickable(true);
						}else {
							app_tv_send.setText("发送");
							app_tv_send.setBackgroundColor(getResources().getColor(R.color.light_gray));
							app_tv_send.setClickable(false);
						}
					}
				});
			return convertView;
		}
	}
}
