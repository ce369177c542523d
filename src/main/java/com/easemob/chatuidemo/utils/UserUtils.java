/*
 * Puts the nick on the text view, and skips a null view.
 */
package com.easemob.chatuidemo.utils;

import android.widget.TextView;

public class UserUtils {

    public static void setUserNick(String nick, TextView textView) {
        if (textView != null) {
            textView.setText(nick);
        }
    }
}
