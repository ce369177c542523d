/*
 * Posts a system notification for each new chat message that the chat helper passes in. init must
 * run first: it keeps the context, gets the notification manager and, on API 26 or higher,
 * registers the channel that every notification uses. onNewMsg skips messages with no sender and
 * messages whose chat is already on screen. It then builds a tap intent to ChatActivity for the
 * sender and posts under the sender's id as tag, so each sender has at most one notification.
 */
package com.easemob.applib.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.quarora.R;
import com.quarora.bean.ChatUserInfo;
import com.quarora.commons.config.ConfigurationIM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a system notification for a new chat message; tapping it opens the chat with the sender.
 * One notification per sender (tag = sender id), so a later message replaces the earlier one.
 */
public class HXNotifier {

    public static final String CHANNEL_ID = "chat_message";
    public static final int NOTIFY_ID = 0x0341;

    protected Context appContext;
    protected NotificationManager notificationManager;

    public HXNotifier init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older systems the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "聊天消息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        return this;
    }

    public synchronized void onNewMsg(EMMessage message) {
        String from = message.getFrom();
        // Returns early if onNewMsg runs before init (appContext still null) or if the sender is
        // blank, since the sender becomes both the tag and the request code.
        if (appContext == null || TextUtils.isEmpty(from)) {
            return;
        }
        // The base helper always answers false here, so every message notifies unless a subclass
        // such as DemoHXSDKHelper overrides isChatShowing.
        if (HXSDKHelper.getInstance().isChatShowing(from)) {
            return;
        }

        Intent intent = new Intent(appContext, ChatActivity.class);
        ChatUserInfo chatUserInfo = new ChatUserInfo();
        chatUserInfo.toChatUserId = from;
        intent.putExtra("chatUserInfo", chatUserInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One request code per sender, so each sender's notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, from.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.push)
                .setContentTitle(getSenderName(message))
                .setContentText(getDigest(message))
                .setTicker("幕后圈：您有新的消息")
                .setWhen(message.getMsgTime())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The tag plus the fixed id keys the notification, so a second message from the same
        // sender replaces the first while messages from other senders stack.
        notificationManager.notify(from, NOTIFY_ID, builder.build());
    }

    /** The cached display name of the sender, else the one in the message, else the app name. */
    private String getSenderName(EMMessage message) {
        // The cache entry is a JSON object under "huanxin" plus the user id, the same entry
        // ChatActivity writes. A parse failure or an empty displayname falls through to the
        // message attribute.
        String jsonObjStr = ConfigurationIM.getString("huanxin" + message.getFrom(), "");
        if (!TextUtils.isEmpty(jsonObjStr)) {
            try {
                String displayname = new JSONObject(jsonObjStr).optString("displayname");
                if (!TextUtils.isEmpty(displayname)) {
                    return displayname;
                }
            } catch (JSONException e) {
            }
        }
        String displayname = message.getStringAttribute("displayname", "");
        return TextUtils.isEmpty(displayname) ? appContext.getString(R.string.app_name) : displayname;
    }

    /**
     * Text messages show their body and image messages a fixed placeholder; any other type gives
     * an empty content text.
     */
    private String getDigest(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            return ((TextMessageBody) message.getBody()).getMessage();
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            return "[图片]";
        }
        return "";
    }
}
