// Stands in for the Easemob chat SDK 2.x (not served here): the one-to-one conversation of the
// logged-in user with one other user, its messages oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String username) {
        this.username = username;
    }

    /** The other user of the conversation. */
    public String getUserName() {
        return username;
    }

    /** A copy of the messages, oldest first. */
    public List<EMMessage> getAllMessages() {
        synchronized (messages) {
            return new ArrayList<EMMessage>(messages);
        }
    }

    public EMMessage getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getUnreadMsgCount() {
        int count = 0;
        synchronized (messages) {
            for (EMMessage message : messages) {
                if (message.isUnread()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Marks every message read and saves the store. */
    public void resetUnreadMsgCount() {
        boolean changed = false;
        synchronized (messages) {
            for (EMMessage message : messages) {
                if (message.isUnread()) {
                    message.setUnread(false);
                    changed = true;
                }
            }
        }
        if (changed) {
            EMChatManager.getInstance().saveConversations();
        }
    }

    boolean hasMessage(String msgId) {
        synchronized (messages) {
            for (EMMessage message : messages) {
                if (message.getMsgId().equals(msgId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Keeps the list in time order. */
    void addMessage(EMMessage message) {
        synchronized (messages) {
            int i = messages.size();
            while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
                i--;
            }
            messages.add(i, message);
        }
    }
}
