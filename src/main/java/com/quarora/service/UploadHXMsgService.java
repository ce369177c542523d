/*
 * Each start runs a one-shot sync. It collects the time of each partner's last local message from
 * the chat SDK's conversations, asks the server for recent messages of all those partners in one
 * request, turns each server record into a chat message and imports it. The service stops itself
 * when there is no user, no conversation with messages, an error response, or once the response
 * has been handled. lastTimes is filled when the request is built and read again when the response
 * arrives, to decide which imported messages count as unread. When at least one unread message was
 * stored, a broadcast is sent.
 */
package com.quarora.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarora.bean.HXServerInfo;
import com.quarora.bean.MsgBodies;
import com.quarora.bean.MsgExt;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同步环信漫游消息：取我的会话对象在服务器上的消息，把本地还没有的存进本地会话，然后停止。
 */
public class UploadHXMsgService extends Service {

    /** Messages per partner asked for. */
    private static final String LIMIT = "20";

    /** Time of the last message held locally, per partner. */
    private HashMap<String, Long> lastTimes = new HashMap<String, Long>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start issues a new request; START_NOT_STICKY means the system does not restart the
        // service after killing it.
        requestRoamingMsg();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Asks for the messages, newer than the oldest of the partners' last local messages, of every
     * partner I have a conversation with.
     */
    private void requestRoamingMsg() {
        // A new start reuses the same instance, so entries from an earlier run are dropped.
        lastTimes.clear();
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            stopSelf();
            return;
        }
        // Starts at Long.MAX_VALUE so the first message time always replaces it; the request then
        // carries the oldest of the partners' last times.
        long timestamp = Long.MAX_VALUE;
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // The conversation table belongs to the chat SDK, so it is locked while it is iterated.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                EMMessage lastMessage = conversation.getLastMessage();
                // Conversations without messages get no entry and are left out of the request.
                if (lastMessage != null) {
                    lastTimes.put(conversation.getUserName(), lastMessage.getMsgTime());
                    timestamp = Math.min(timestamp, lastMessage.getMsgTime());
                }
            }
        }
        if (lastTimes.isEmpty()) {
            stopSelf();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        int i = 0;
        for (String uid : lastTimes.keySet()) {
            // Partners are sent as indexed form keys uids[0], uids[1] and so on; the order follows
            // the HashMap and carries no meaning.
            params.put("uids[" + i + "]", uid);
            i++;
        }
        params.put("limit", LIMIT);
        params.put("timestamp", "" + timestamp);
        ApiV2Request request = new ApiV2Request("/v2/get_roaming_msg", params,
                new OnResponseListener<JSONObject>() {

                    @Override
                    public void onResponse(String url, JSONObject object) {
                        String code = object.optString("code");
                        // Only a code of "-1" skips the import; any other value lets the data be
                        // parsed.
                        if (!"-1".equals(code)) {
                            ArrayList<HXServerInfo> infos = null;
                            try {
                                // data holds a JSON array of server message records; a parse
                                // failure leaves infos null, so nothing is imported.
                                infos = new Gson().fromJson(object.optString("data"),
                                        new TypeToken<ArrayList<HXServerInfo>>() {
                                        }.getType());
                            } catch (Exception e) {
                            }
                            if (infos != null) {
                                importMessages(infos);
                            }
                        }
                        // The service stops after the import and after a "-1" code alike.
                        stopSelf();
                    }

                    @Override
                    public void OnError(String url, VolleyError error) {
                        stopSelf();
                    }
                });
        ApiManager.add(request);
    }

    /**
     * Stores the messages not yet held. A message from the partner newer than the last one held
     * is stored unread.
     */
    private void importMessages(ArrayList<HXServerInfo> infos) {
        // Read once; if there is no current user by the time the response arrives, every message
        // is skipped.
        String me = EMChatManager.getInstance().getCurrentUser();
        boolean newUnread = false;
        for (HXServerInfo info : infos) {
            EMMessage message = toMessage(info);
            if (message == null || me == null) {
                continue;
            }
            // A message not sent by me is incoming, and its partner is the sender; for my own
            // messages the partner is the receiver.
            boolean incoming = !me.equals(message.getFrom());
            Long lastTime = lastTimes.get(incoming ? message.getFrom() : message.getTo());
            // Only an incoming message newer than the last one held locally is unread: with a
            // local last time of 1000, an incoming message at 1500 is unread and one at 900 is
            // read. Messages from partners with no entry count as read.
            boolean unread = incoming && lastTime != null && message.getMsgTime() > lastTime;
            // newUnread is set only when importMessage returns true for an unread message.
            if (EMChatManager.getInstance().importMessage(message, unread) && unread) {
                newUnread = true;
            }
        }
        if (newUnread) {
            Intent intent = new Intent();
            // Sent once per sync, however many unread messages were stored.
            intent.setAction("com.behinder.refreshunreadmsgstate");
            sendBroadcast(intent);
        }
    }

    /**
     * Server message → chat message: the sender is payload.ext.uid; body type "txt" (msg) or
     * "img" (filename, url, thumb); timestamp in ms. Others give null.
     */
    private EMMessage toMessage(HXServerInfo info) {
        // Records missing the payload, bodies, ext, sender uid, message id or receiver are dropped
        // instead of being stored incomplete.
        if (info == null || info.payload == null || info.payload.bodies == null
                || info.payload.ext == null || TextUtils.isEmpty(info.payload.ext.uid)
                || TextUtils.isEmpty(info.msg_id) || TextUtils.isEmpty(info.to)) {
            return null;
        }
        MsgBodies bodies = info.payload.bodies;
        MsgExt ext = info.payload.ext;
        EMMessage message;
        if ("txt".equals(bodies.type)) {
            // Created as a received message whatever the sender; importMessages works out the
            // direction from the sender field alone.
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.addBody(new TextMessageBody(bodies.msg == null ? "" : bodies.msg));
        } else if ("img".equals(bodies.type)) {
            message = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
            message.addBody(new ImageMessageBody(bodies.filename, bodies.url, bodies.thumb));
        } else {
            return null;
        }
        try {
            // A missing or non-numeric timestamp drops the record, since Long.parseLong throws
            // NumberFormatException for null as well.
            message.setMsgTime(Long.parseLong(info.timestamp));
        } catch (NumberFormatException e) {
            return null;
        }
        message.setMsgId(info.msg_id);
        message.setFrom(ext.uid);
        message.setReceipt(info.to);
        // The profile attributes are copied only when they are present.
        if (ext.headimg != null) {
            message.setAttribute("headimg", ext.headimg);
        }
        if (ext.level != null) {
            message.setAttribute("level", ext.level);
        }
        if (ext.displayname != null) {
            message.setAttribute("displayname", ext.displayname);
        }
        return message;
    }
}
