// Stands in for the Easemob chat SDK 2.x (not served here): one chat message with its body and its
// extra attributes.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The SDK's EMMessage.Type also has VOICE, VIDEO, LOCATION, FILE and CMD, while this stub only
     * knows text and image messages, so fromJson gives null for any other type name.
     */
    public enum Type {
        TXT,
        IMAGE
    }

    private Type type;
    private MessageBody body;
    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private boolean unread;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    private EMMessage(Type type) {
        this.type = type;
        this.msgId = UUID.randomUUID().toString();
        this.msgTime = System.currentTimeMillis();
    }

    /**
     * A message from the logged-in user; the receiver is set with setReceipt.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    /**
     * A message to the logged-in user; the sender is set with setFrom.
     */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.to = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return value.toString();
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String && ("true".equals(value) || "false".equals(value))) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /** A copy of this message (same id), for the receiver's store. */
    EMMessage copy() {
        EMMessage copy = new EMMessage(type);
        copy.body = body;
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.unread = unread;
        copy.attributes.putAll(attributes);
        return copy;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", msgId);
        json.put("type", type.name());
        json.put("from", from);
        json.put("to", to);
        json.put("time", msgTime);
        json.put("unread", unread);
        JSONObject jsonBody = new JSONObject();
        if (body instanceof TextMessageBody) {
            jsonBody.put("msg", ((TextMessageBody) body).getMessage());
        } else if (body instanceof ImageMessageBody) {
            ImageMessageBody image = (ImageMessageBody) body;
            jsonBody.put("filename", image.getFileName());
            jsonBody.put("url", image.getRemoteUrl());
            jsonBody.put("thumb", image.getThumbnailUrl());
        }
        json.put("body", jsonBody);
        JSONObject ext = new JSONObject();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            ext.put(entry.getKey(), entry.getValue());
        }
        json.put("ext", ext);
        return json;
    }

    static EMMessage fromJson(JSONObject json) {
        Type type;
        try {
            type = Type.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        EMMessage message = new EMMessage(type);
        message.msgId = json.optString("id", message.msgId);
        message.from = json.optString("from", null);
        message.to = json.optString("to", null);
        message.msgTime = json.optLong("time", message.msgTime);
        message.unread = json.optBoolean("unread", false);
        JSONObject jsonBody = json.optJSONObject("body");
        if (jsonBody == null) {
            jsonBody = new JSONObject();
        }
        if (type == Type.TXT) {
            message.body = new TextMessageBody(jsonBody.optString("msg", ""));
        } else {
            message.body = new ImageMessageBody(jsonBody.optString("filename", null),
                    jsonBody.optString("url", null), jsonBody.optString("thumb", null));
        }
        JSONObject ext = json.optJSONObject("ext");
        if (ext != null) {
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = ext.opt(key);
                if (value instanceof Boolean) {
                    message.attributes.put(key, value);
                } else if (value != null && value != JSONObject.NULL) {
                    message.attributes.put(key, value.toString());
                }
            }
        }
        return message;
    }
}
