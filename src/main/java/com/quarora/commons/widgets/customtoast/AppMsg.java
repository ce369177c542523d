package com.quarora.commons.widgets.customtoast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quarora.app.QuaroraApplication;

/**
 * Short message shown to the user over the current screen. duration: 0 or Toast.LENGTH_SHORT
 * shows it briefly, any other value (1, Toast.LENGTH_LONG) longer. show() may be called from any
 * thread.
 */
public class AppMsg {

    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final CharSequence mText;
    private final int mDuration;

    private AppMsg(Context context, CharSequence text, int duration) {
        // Callbacks of a detached fragment pass a null activity; the application still shows it.
        mContext = context != null ? context.getApplicationContext() != null
                ? context.getApplicationContext() : context : QuaroraApplication.application;
        mText = text == null ? "" : text;
        mDuration = duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
    }

    public static AppMsg makeText(Context context, CharSequence text, int duration) {
        return new AppMsg(context, text, duration);
    }

    public void show() {
        if (mContext == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, mText, mDuration).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mText, mDuration).show();
                }
            });
        }
    }
}
