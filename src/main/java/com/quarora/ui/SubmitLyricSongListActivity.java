/*
 * Shows the works submitted for one project, given by a project id in the launching Intent, and
 * lets the user play each one or open a chat with the sender. initData sends one request and the
 * response replaces the shared songlist field, which the inner adapter reads for every row. A
 * parsed response is kept in lyricSongListInfo, and the ask button uses it to open the chat
 * screen. Music state comes through the BaseActivity hooks getMusicService and musicStateChange:
 * they show or hide the bottom player bar and refresh the list so each row's play/stop icon
 * follows the current track.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.LyricSongInfo;
import com.quarora.bean.LyricSongListInfo;
import com.quarora.bean.PlayerAudio;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.VisualizerView;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName: SubmitLyricSongListActivity
 * @Description: 查看对方提交的歌词作品列表
 */
public class SubmitLyricSongListActivity extends BaseActivity{


    /** 项目id */
    public static final String PROJECT_ID = "projectid";

	/**
	 * Bottom player bar. It starts in the layout's visibility and is then shown or hidden only by
	 * getMusicService and musicStateChange.
	 */
	private VisualizerView app_music_player;

	private TextView app_submit_list_tv_ask;

	private ListView app_submitsong_lv_songs;


    private RelativeLayout app_rl_back;

    private String projectid;
    /**
     * Data behind the adapter. It starts empty, so the list shows no rows before the response
     * arrives. A successful response swaps in the response's own list object rather than copying
     * items into this one.
     */
    private ArrayList<LyricSongInfo> songlist = new ArrayList<LyricSongInfo>();
    /**
     * Last parsed response. It stays null until a non-failure response parses, and while it is
     * null the ask button does nothing.
     */
    private LyricSongListInfo  lyricSongListInfo ;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because the response callback calls
        // myAdapter.notifyDataSetChanged and initView is where myAdapter is created.
        this.initView();
        initData();

    }

    private void initData() {
        projectid = getIntent().getStringExtra(PROJECT_ID);
        // With a missing or empty id no request is sent and the list stays empty.
        if (!TextUtils.isEmpty(projectid)) {
            requestSubmitSongList(projectid);
        }
    }

    public void requestSubmitSongList(String projectid) {
        // Loading dialog that outside touches and back can close. Both the success and error
        // callbacks dismiss it.
        final KyLoadingBuilder builder = new KyLoadingBuilder(this);
        builder.setIcon(R.drawable.loading02);
        builder.setText("正在加载中...");
        builder.setOutsideTouchable(true);
        builder.setBackTouchable(true);
        builder.show();

        HashMap<String, String> map = new HashMap();
        map.put("project_id",projectid);
        ApiV2Request request = new ApiV2Request("/v2/get_work_list_by_project_id", map, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject object) {
                builder.dismiss();
                String code = object.optString("code");
                String msg = object.optString("msg");
                // Only the exact code "-1" counts as failure and shows the server message. Any
                // other code, including a missing one, goes to the parse path.
                if("-1".equals(code)){
                    AppMsg.makeText(SubmitLyricSongListActivity.this, msg, 0).show();
                }else{
                    Gson gson = new Gson();
                    lyricSongListInfo = gson.fromJson(object.optString("data"),LyricSongListInfo.class);
                    // If parsing gives no object or no list, songlist keeps its previous contents,
                    // but the adapter is still refreshed.
                    if(lyricSongListInfo != null && lyricSongListInfo.list != null){
                        songlist = lyricSongListInfo.list;
                    }
                    myAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void OnError(String url, VolleyError error) {
                builder.dismiss();
                AppMsg.makeText(SubmitLyricSongListActivity.this,getString(R.string.app_error_login),0).show();
            }
        });
        // Queues the request. The listener above runs later, when the response or error comes
        // back.
        ApiManager.add(request);
    }

    private void initView() {
        setContentView(R.layout.app_submit_lyric_list_layout);

        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);

        app_submit_list_tv_ask = (TextView) findViewById(R.id.app_submit_list_tv_ask);
        app_submitsong_lv_songs = (ListView) findViewById(R.id.app_submitsong_lv_songs);


        // 返回
        app_rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        app_submit_list_tv_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a list has been parsed are ignored.
                if(lyricSongListInfo!=null){
                    // 转到聊聊界面
                    Intent intent = new Intent(SubmitLyricSongListActivity.this,
                            ChatActivity.class);
                    ChatUserInfo chatUserInfo = new ChatUserInfo();
                    chatUserInfo.toChatUserId = lyricSongListInfo.sp_uid;
                    intent.putExtra("chatUserInfo",chatUserInfo);
                    intent.putExtra("isSongLyricLink", true);
                    // Passes the response's list as-is. It can be null when the response had no
                    // list.
                    intent.putExtra("lyricSongList", lyricSongListInfo.list);
                    startActivity(intent);
                }
            }
        });
        myAdapter = new MyAdapter();
        app_submitsong_lv_songs.setAdapter(myAdapter);

        // 下方音乐播放view
        app_music_player = (VisualizerView)findViewById(R.id.app_music_player);
        app_music_player.setOnViewClickListener(new VisualizerView.OnViewClickListener() {
            @Override
            public void performViewClick() {
                // NEW_TASK is added to the player screen's Intent; stopMusic below only pauses
                // when the music service is already bound.
                Intent intent = new Intent(SubmitLyricSongListActivity.this, PlayerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            @Override
            public void stopMusic() {
                if(musicPlayService!=null)
                    musicPlayService.pauseMusic();
            }
        });
    }

    @Override
    public void getMusicService() {
        super.getMusicService();
        if(musicPlayService.getMediaPlayer().isPlaying()){
            app_music_player.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void musicStateChange(){
        // A musicstate of 1 is treated as playing and shows the bar; any other value hides it. The
        // refresh that follows redraws every row's icon against the new state.
        if(QuaroraApplication.musicstate == 1){
            app_music_player.setVisibility(View.VISIBLE);
        }else{
            app_music_player.setVisibility(View.GONE);
        }
        myAdapter.notifyDataSetChanged();
    }

    private class MyAdapter extends BaseAdapter {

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
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ViewHolder viewholder;
            // Rows are recycled: a new row is inflated only when there is no convertView, and its
            // views are cached in a ViewHolder stored as the tag.
            if (null == convertView) {
                viewholder = new ViewHolder();
                convertView = View.inflate(SubmitLyricSongListActivity.this,
                        R.layout.app_submit_song_itme_layout, null);

                viewholder.app_submitsong_tv_name = (TextView) convertView
                        .findViewById(R.id.app_submitsong_tv_name);
                viewholder.app_submitsong_tv_rhythms = (TextView) convertView
                        .findViewById(R.id.app_submitsong_tv_rhythms);
                viewholder.app_submitsong_tv_speed = (TextView) convertView
                        .findViewById(R.id.app_submitsong_tv_speed);
                viewholder.app_submitsong_iv_play = (ImageView) convertView
                        .findViewById(R.id.app_submitsong_iv_play);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            LyricSongInfo submitSongLyricInfo = songlist.get(position);
            viewholder.app_submitsong_tv_name.setText(submitSongLyricInfo.name);
            viewholder.app_submitsong_tv_rhythms
                    .setText(submitSongLyricInfo.song_rhythms);
            viewholder.app_submitsong_tv_speed.setText(" - "
                    + submitSongLyricInfo.song_beat);

            // A fresh PlayerAudio is built on every bind from the row's song. The click listener
            // captures it, so each button plays its own row's track.
            final PlayerAudio playerAudio = new PlayerAudio();
            playerAudio.url = submitSongLyricInfo.mp3;
            playerAudio.id = submitSongLyricInfo.id;
            playerAudio.name = submitSongLyricInfo.name;
            playerAudio.lyric_content = submitSongLyricInfo.lyric_content;
			//判断 显示何种图片
			if(QuaroraApplication.mCurrentPlayerAudio != null){
				// The stop icon is shown only when this row's id equals the current audio's id and
				// musicstate is 1. Example: row id "7", current id "7", state 1 gives icon_stop;
				// the same ids with state 0 give icon_play.
				viewholder.app_submitsong_iv_play.setBackgroundResource((playerAudio.id.equals(QuaroraApplication.mCurrentPlayerAudio.id) && 1 == QuaroraApplication.musicstate)?R.drawable.icon_stop:R.drawable.icon_play);
			}else{
				viewholder.app_submitsong_iv_play.setBackgroundResource(R.drawable.icon_play);
			}

            viewholder.app_submitsong_iv_play
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The icon is not changed here. It changes on the next adapter
                            // refresh, such as the one in musicStateChange. Nothing happens if the
                            // service is not bound yet.
                            if(musicPlayService!=null)
                                musicPlayService.playOrStopMusic(playerAudio);
                        }
                    });

            return convertView;
        }

        /**
         * Holds one row's views so getView does not search the row again when it is recycled.
         */
        private class ViewHolder {
            TextView app_submitsong_tv_name;
            TextView app_submitsong_tv_rhythms;
            TextView app_submitsong_tv_speed;
            ImageView app_submitsong_iv_play;


        }

    }

}
