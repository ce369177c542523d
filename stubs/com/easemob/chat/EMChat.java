// Stands in for the Easemob chat SDK 2.x (not served here): the SDK start-up, which gives it the app context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    /**
     * Gives the chat manager the context it keeps its files under, and restores the user that was
     * logged in (with that user's conversations).
     */
    public void init(Context context) {
        EMChatManager.getInstance().init(context.getApplicationContext());
    }
}
