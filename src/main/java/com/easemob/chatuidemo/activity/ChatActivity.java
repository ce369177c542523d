/*
 * Runs a one-to-one chat with the partner named in the chatUserInfo extra. onCreate wires the
 * views, then reads the extras. loadMessages is the one path that refills the list, from the
 * stored conversation plus the optional support auto-reply; it runs on create, on resume, on each
 * incoming message from the partner, after each send and when the auto-reply arrives. Two server
 * requests run alongside: one caches the partner's profile and retitles the screen, one fetches
 * the support answer. The resumed flag decides read-marking and whether isChattingWith suppresses
 * notifications.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.utils.DateUtils;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.google.gson.Gson;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.bean.LyricSongInfo;
import com.quarora.bean.SingerInfo;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.config.ConfigurationIM;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.quarora.ui.BaseActivity;
import com.quarora.ui.ChooseSongListActivity;
import com.quarora.ui.IMMoreDetailActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one chat. Extra "chatUserInfo" (ChatUserInfo) names the partner (toChatUserId); a
 * support chat also has sourceType, and then the server's fixed answer is shown as an incoming
 * message. Extras "isSongLyricLink" and "lyricSongList" (from the submitted songs screen) offer
 * to send songs of that list.
 */
public class ChatActivity extends BaseActivity {

    /**
     * This request code ties the song picker's result back to onActivityResult.
     */
    private static final int REQUEST_CHOOSE_SONG = 1;

    private RelativeLayout app_rl_back;
    private TextView app_tv_chat_title;
    private TextView app_tv_chat_more;
    private ListView app_lv_chat_messages;
    private TextView app_tv_chat_songs;
    private EditText app_et_chat_input;
    private Button app_btn_chat_send;

    private ChatUserInfo chatUserInfo;
    private String toChatUserId;
    private ArrayList<LyricSongInfo> lyricSongList;
    /**
     * Backing list for MessageAdapter. loadMessages clears and refills it in place, so the adapter
     * keeps the same reference.
     */
    private ArrayList<EMMessage> messages = new ArrayList<EMMessage>();
    /** The support chat's fixed answer; shown after the stored messages, not stored. */
    private EMMessage autoReply;
    private MessageAdapter adapter;
    /**
     * True only between onResume and onPause. Read by isChattingWith and by loadMessages before it
     * clears the unread count.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_chat_activity_layout);
        // Views and the adapter must exist before initData, which sets the title and the song
        // button and calls loadMessages on the adapter.
        initView();
        initData();
    }

    private void initView() {
        app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
        app_tv_chat_title = (TextView) findViewById(R.id.app_tv_chat_title);
        app_tv_chat_more = (TextView) findViewById(R.id.app_tv_chat_more);
        app_lv_chat_messages = (ListView) findViewById(R.id.app_lv_chat_messages);
        app_tv_chat_songs = (TextView) findViewById(R.id.app_tv_chat_songs);
        app_et_chat_input = (EditText) findViewById(R.id.app_et_chat_input);
        app_btn_chat_send = (Button) findViewById(R.id.app_btn_chat_send);

        adapter = new MessageAdapter();
        app_lv_chat_messages.setAdapter(adapter);

        app_rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        app_tv_chat_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, IMMoreDetailActivity.class);
                intent.putExtra("toChatUserId", toChatUserId);
                startActivity(intent);
            }
        });
        // Input is trimmed, so blank or whitespace-only text shows a prompt and is not sent. The
        // field is cleared only when a message actually goes out.
        app_btn_chat_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = app_et_chat_input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    AppMsg.makeText(ChatActivity.this, "请输入内容", 0).show();
                    return;
                }
                app_et_chat_input.setText("");
                sendTextMessage(text, null);
            }
        });
        // Passes the whole song list to the picker; the chosen songs come back in onActivityResult
        // under the choosesong extra.
        app_tv_chat_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, ChooseSongListActivity.class);
                intent.putExtra("lyricSongList", lyricSongList);
                startActivityForResult(intent, REQUEST_CHOOSE_SONG);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        Intent intent = getIntent();
        chatUserInfo = (ChatUserInfo) intent.getSerializableExtra("chatUserInfo");
        // Without a partner id nothing can load, so the screen closes at once. toChatUserId then
        // stays null, which onResume checks before loading.
        if (chatUserInfo == null || TextUtils.isEmpty(chatUserInfo.toChatUserId)) {
            finish();
            return;
        }
        toChatUserId = chatUserInfo.toChatUserId;

        // 标题：先用缓存的昵称，再向服务器取
        String displayname = getCachedDisplayname(toChatUserId);
        // Title fallback order is the cached profile name, then the name passed in the extra, then
        // empty text. requestPartnerInfo may replace it later.
        if (TextUtils.isEmpty(displayname)) {
            displayname = chatUserInfo.toChatDisplayname;
        }
        app_tv_chat_title.setText(displayname == null ? "" : displayname);
        requestPartnerInfo(toChatUserId);

        // The song list is read only when isSongLyricLink is true. Otherwise lyricSongList stays
        // null and the song button is hidden.
        if (intent.getBooleanExtra("isSongLyricLink", false)) {
            lyricSongList = (ArrayList<LyricSongInfo>) intent.getSerializableExtra("lyricSongList");
        }
        if (lyricSongList != null && lyricSongList.size() > 0) {
            app_tv_chat_songs.setVisibility(View.VISIBLE);
        } else {
            app_tv_chat_songs.setVisibility(View.GONE);
        }

        // This first load runs before onResume, so resumed is still false and the unread count is
        // not reset yet. The load in onResume does that.
        loadMessages();

        // 客服会话：取固定回复语
        if (!TextUtils.isEmpty(chatUserInfo.sourceType)) {
            // A non-empty sourceType marks a support chat. The answer arrives asynchronously and
            // loadMessages then appends it.
            requestAutoReply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Reloads to pick up messages that arrived while paused. Because resumed is now true, the
        // reload also marks them read.
        if (toChatUserId != null) {
            loadMessages();
        }
        ZhugeSDK.getInstance().track(this, "聊天界面");
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /** Whether this screen is in front chatting with the user. */
    public boolean isChattingWith(String username) {
        // Needs both conditions, screen in front and matching partner; DemoHXSDKHelper relies on
        // this to skip notifying.
        return resumed && username != null && username.equals(toChatUserId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data from this screen's own request sends anything; a
        // cancel leaves the chat unchanged.
        if (requestCode == REQUEST_CHOOSE_SONG && resultCode == RESULT_OK && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<LyricSongInfo> choosesong = (ArrayList<LyricSongInfo>) data
                    .getSerializableExtra("choosesong");
            if (choosesong != null) {
                // Each chosen song goes out as its own text message, so three songs give three
                // messages and three reloads.
                for (LyricSongInfo song : choosesong) {
                    sendSongMessage(song);
                }
            }
        }
    }

    /**
     * Messages from the partner are shown here (and so marked read); others go to BaseActivity,
     * which notifies.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Handles only a new message whose sender is the partner. Other event kinds and messages
        // from anyone else go to the base class. The reload is posted to the UI thread because it
        // touches the adapter and the list view.
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
                && toChatUserId != null
                && toChatUserId.equals(((EMMessage) event.getData()).getFrom())) {
            runOnUiThread(new Runnable() {
                public void run() {
                    loadMessages();
                }
            });
        } else {
            super.onEvent(event);
        }
    }

    /** Reloads the conversation; while in front its messages are marked read. */
    private void loadMessages() {
        EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUserId);
        // Clearing before addAll rebuilds the list from storage each time, so nothing is appended
        // twice. The auto-reply is added last on every reload because it is never stored.
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        if (autoReply != null) {
            messages.add(autoReply);
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the newest row; with 5 messages the selection goes to index 4. An empty list
        // is skipped so index -1 is never selected.
        if (messages.size() > 0) {
            app_lv_chat_messages.setSelection(messages.size() - 1);
        }
        // Marks messages read only while this screen is in front. The broadcast lets receivers of
        // this action refresh their unread state.
        if (resumed && conversation.getUnreadMsgCount() > 0) {
            conversation.resetUnreadMsgCount();
            Intent intent = new Intent();
            intent.setAction("com.behinder.refreshunreadmsgstate");
            sendBroadcast(intent);
        }
    }

    private void sendSongMessage(LyricSongInfo song) {
        // Song messages carry isSongLyricLink, song_id and song_mp3 as attributes. A null id or
        // mp3 becomes an empty string, so every attribute is set.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("isSongLyricLink", "true");
        attributes.put("song_id", song.id == null ? "" : song.id);
        attributes.put("song_mp3", song.mp3 == null ? "" : song.mp3);
        // The visible text is the song name in title marks, followed by a space and the mp3 URL
        // when one is set.
        String text = "歌曲《" + song.name + "》";
        if (!TextUtils.isEmpty(song.mp3)) {
            text = text + " " + song.mp3;
        }
        sendTextMessage(text, attributes);
    }

    /**
     * Sends a text message with my head image, level and display name as attributes (the
     * receiver caches them for its lists).
     */
    private void sendTextMessage(String text, Map<String, String> attributes) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setReceipt(toChatUserId);
        // My profile comes from local configuration and is empty when unset. When the receiver has
        // no cached name, HXNotifier reads displayname from here.
        message.setAttribute("headimg", Configuration.getString("config_user_head_img", ""));
        message.setAttribute("level", Configuration.getString("config_user_level", ""));
        message.setAttribute("displayname", Configuration.getString("config_user_display_name", ""));
        // Extra attributes are applied after the profile ones, so a key such as displayname passed
        // here would overwrite the profile value.
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                message.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                // The failure toast is posted to the UI thread; nothing else about the message
                // changes on error.
                runOnUiThread(new Runnable() {
                    public void run() {
                        AppMsg.makeText(ChatActivity.this, "消息发送失败", 0).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The stand-in stores a sent message at once, so it shows now.
        loadMessages();
    }

    /**
     * Returns empty when nothing is cached or the JSON fails to parse; optString also gives empty
     * for a missing key.
     */
    private String getCachedDisplayname(String userid) {
        String jsonObjStr = ConfigurationIM.getString("huanxin" + userid, "");
        if (!TextUtils.isEmpty(jsonObjStr)) {
            try {
                return new JSONObject(jsonObjStr).optString("displayname");
            } catch (JSONException e) {
            }
        }
        return "";
    }

    /** 聊天对象的信息：标题显示昵称，并缓存头像、等级、昵称 **/
    private void requestPartnerInfo(final String userid) {
        HashMap<String, String> parmars = new HashMap<String, String>();
        parmars.put("uid", userid);
        ApiRequest request = new ApiRequest("/user/show", parmars,
                new OnResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(String url, JSONObject object) {
                        try {
                            String code = object.optString("code");
                            JSONObject data = object.optJSONObject("data");
                            // A code of -1 or missing data leaves both the cache and the title
                            // untouched.
                            if (!"-1".equals(code) && data != null) {
                                SingerInfo singerInfo = new Gson().fromJson(data.toString(),
                                        SingerInfo.class);
                                UserInfo userInfo = singerInfo.userinfo;
                                if (userInfo == null) {
                                    return;
                                }
                                // Caches headimg, level and displayname under "huanxin" plus the
                                // user id. getCachedDisplayname and HXNotifier read this same
                                // entry.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("headimg", userInfo.headimg);
                                jsonObject.put("level", userInfo.level);
                                jsonObject.put("displayname", userInfo.displayname);
                                ConfigurationIM.putString("huanxin" + userid,
                                        jsonObject.toString());
                                // An empty name from the server keeps the current title.
                                if (!TextUtils.isEmpty(userInfo.displayname)) {
                                    app_tv_chat_title.setText(userInfo.displayname);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnError(String url, VolleyError error) {
                    }
                });
        ApiManager.add(request);
    }

    /** 客服固定回复语 **/
    private void requestAutoReply() {
        Map<String, String> params = new HashMap<String, String>();
        // A null teamserviceid or quarora_uid is sent as an empty string. initData calls this only
        // when sourceType is non-empty.
        params.put("sourceType", chatUserInfo.sourceType);
        params.put("teamserviceid", chatUserInfo.teamserviceid == null ? "" : chatUserInfo.teamserviceid);
        params.put("uid", toChatUserId);
        params.put("quarora_uid", chatUserInfo.quarora_uid == null ? "" : chatUserInfo.quarora_uid);
        ApiRequest request = new ApiRequest("/app/autoreplay", params,
                new OnResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(String url, JSONObject object) {
                        String code = object.optString("code");
                        String msg = object.optString("msg");
                        // A -1 code shows the server's msg. Otherwise, empty or missing content
                        // leaves autoReply null and nothing is shown.
                        if ("-1".equals(code)) {
                            AppMsg.makeText(ChatActivity.this, msg, 0).show();
                            return;
                        }
                        JSONObject data = object.optJSONObject("data");
                        String content = data == null ? "" : data.optString("content");
                        if (!TextUtils.isEmpty(content)) {
                            // Built as a received message from the partner so getView puts it on
                            // the left. It lives only in memory and is re-added on every reload.
                            autoReply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                            autoReply.setFrom(toChatUserId);
                            autoReply.addBody(new TextMessageBody(content));
                            loadMessages();
                        }
                    }

                    @Override
                    public void OnError(String url, VolleyError error) {
                        AppMsg.makeText(ChatActivity.this, getString(R.string.app_error_login), 0).show();
                    }
                });
        ApiManager.add(request);
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView app_tv_chat_time;
            TextView app_tv_chat_left;
            TextView app_tv_chat_right;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = View.inflate(ChatActivity.this, R.layout.app_chat_message_item, null);
                holder = new ViewHolder();
                holder.app_tv_chat_time = (TextView) convertView.findViewById(R.id.app_tv_chat_time);
                holder.app_tv_chat_left = (TextView) convertView.findViewById(R.id.app_tv_chat_left);
                holder.app_tv_chat_right = (TextView) convertView.findViewById(R.id.app_tv_chat_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EMMessage message = messages.get(position);

            // 时间：与上一条相近时不再显示
            if (position > 0 && DateUtils.isCloseEnough(message.getMsgTime(),
                    messages.get(position - 1).getMsgTime())) {
                // The time label is hidden when this message is strictly under 60000 ms after the
                // previous one; 10:00:00 and 10:00:59 share one label. The first row always shows
                // its time.
                holder.app_tv_chat_time.setVisibility(View.GONE);
            } else {
                holder.app_tv_chat_time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                holder.app_tv_chat_time.setVisibility(View.VISIBLE);
            }

            CharSequence text;
            // Any non-text message shows the image placeholder, whatever its type.
            if (message.getType() == EMMessage.Type.TXT) {
                text = SmileUtils.getSmiledText(ChatActivity.this,
                        ((TextMessageBody) message.getBody()).getMessage());
            } else {
                text = "[图片]";
            }
            // The partner's messages, the auto-reply included, go left and all others go right.
            // Both views are set each time because rows are recycled.
            if (toChatUserId.equals(message.getFrom())) {
                holder.app_tv_chat_left.setText(text);
                holder.app_tv_chat_left.setVisibility(View.VISIBLE);
                holder.app_tv_chat_right.setVisibility(View.GONE);
            } else {
                holder.app_tv_chat_right.setText(text);
                holder.app_tv_chat_right.setVisibility(View.VISIBLE);
                holder.app_tv_chat_left.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
