package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.applib.model.HXNotifier;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * Chat SDK helper. The application makes the one instance at start with
 * {@code new DemoHXSDKHelper().onInit(this)}; getInstance() returns it.
 */
public class HXSDKHelper {

    private static HXSDKHelper me;

    protected Context appContext;

    private HXNotifier notifier;

    private boolean sdkInited = false;

    public HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    /**
     * Starts the chat SDK (which restores the last logged-in user) and the notifier. Only the
     * first call does the work.
     */
    public synchronized boolean onInit(Context context) {
        if (sdkInited) {
            return true;
        }
        appContext = context.getApplicationContext();
        EMChat.getInstance().init(appContext);
        notifier = createNotifier();
        notifier.init(appContext);
        sdkInited = true;
        return true;
    }

    protected HXNotifier createNotifier() {
        return new HXNotifier();
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    /**
     * Whether a chat with this user is on screen now (then a new message from the user needs no
     * notification).
     */
    public boolean isChatShowing(String username) {
        return false;
    }
}
