package com.easemob.chatuidemo;

import android.app.Activity;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat helper: keeps the contact list in memory and the activity last brought to the
 * front.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

    private Map<String, User> contactList = new HashMap<String, User>();

    private WeakReference<Activity> topActivity;

    /** Called by every screen when it comes to the front. */
    public void pushActivity(Activity activity) {
        topActivity = new WeakReference<Activity>(activity);
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    @Override
    public boolean isChatShowing(String username) {
        Activity activity = topActivity == null ? null : topActivity.get();
        return activity instanceof ChatActivity && ((ChatActivity) activity).isChattingWith(username);
    }

    /** The app has no robot accounts, so no message is a robot menu. */
    public boolean isRobotMenuMessage(EMMessage message) {
        return false;
    }

    public String getRobotMenuMessageDigest(EMMessage message) {
        if (message.getBody() instanceof TextMessageBody) {
            return ((TextMessageBody) message.getBody()).getMessage();
        }
        return "";
    }
}
