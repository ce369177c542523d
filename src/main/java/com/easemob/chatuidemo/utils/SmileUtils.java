package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class SmileUtils {

    /**
     * The text as a Spannable. No emoticon images are kept, so the text stays as written.
     */
    public static Spannable getSmiledText(Context context, String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
