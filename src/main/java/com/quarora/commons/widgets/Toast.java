/*
 * Shows a colored text banner as a toast-type overlay window at the top of the screen and removes
 * it after a delay on the main thread. Almost all state is static, so every instance shares one
 * content view, text, duration, window manager and layout params. As a result only one banner
 * exists at a time, and setters affect whichever toast shows next. Typical use is make followed by
 * showMessage or showWarning, and show removes the previous banner and cancels its pending removal
 * before adding the new one.
 */
package com.quarora.commons.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.app.QuaroraApplication;

import java.util.ArrayList;

public class Toast {

    public static final int    DURATION_LONG       = 5 * 1000;
    public static final int    DURATION_SHORT      = 2 * 1000;
    /**
     * Integer.MAX_VALUE ms is about 24.8 days, so the banner stays until removeView or the next
     * show.
     */
    public static final int    DURATION_HOLD       = Integer.MAX_VALUE;
    public static final String STYLE_RED           = "#F74343";
    public static final String STYLE_BLUE          = "#29CDF5";

    private static View        mContentView;
    private static Context     mContext;
    private static String      mText;
    private static int         mDuration           = DURATION_SHORT;
    /**
     * Read only when generateLayoutParams runs in the constructor, so setAnimation affects only
     * Toasts created afterwards.
     */
    private static int         mAnimation          = R.style.Toast;
    private static WindowManager          mWindowManager;
    private static WindowManager.LayoutParams mLayoutParams;
    /**
     * Cleared and refilled by each constructor, so it only ever holds the newest instance.
     */
    private static final ArrayList<Toast> mToasts             = new ArrayList<Toast>();
    private static final Handler          mHandler            = new Handler(Looper.getMainLooper());

    /**
     * Each instance posts its own runnable, but removeView clears every callback on the shared
     * handler.
     */
    private Runnable           runnable            = new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           removeView();
                                                       }
                                                   };

    public Toast(Context context) {
        // The static field keeps the application context when there is one and falls back to the
        // given context otherwise.
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = generateLayoutParams();
        mToasts.clear();
        mToasts.add(this);
    }

    protected WindowManager.LayoutParams generateLayoutParams() {
        WindowManager.LayoutParams params   = new WindowManager.LayoutParams();
        // Not focusable or touchable, so input passes to the windows beneath; the screen stays on
        // while the banner is shown.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.alpha = 1.0f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.format = PixelFormat.TRANSPARENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.windowAnimations = mAnimation;
        return params;
    }

    protected View generateContentView(String color) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_toast, null, false);
        // The inflated app_toast layout must hold a TextView with id android.R.id.message.
        TextView textView = (TextView) view.findViewById(android.R.id.message);
        textView.setText(mText);
        // Color.parseColor throws IllegalArgumentException on a malformed string; the STYLE
        // constants use #RRGGBB.
        textView.setBackgroundColor(Color.parseColor(color));
        return view;
    }

    public static Toast make(String text, int duration) {
        Toast toast = new Toast(QuaroraApplication.application);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public void show(String color) {
        // Removing first drops the old banner and cancels its pending removal before the new one
        // is added.
        removeView();
        mContentView = generateContentView(color);
        mWindowManager.addView(mContentView, mLayoutParams);
        // After mDuration ms, e.g. 2000 for DURATION_SHORT, the runnable removes the banner.
        mHandler.postDelayed(runnable, mDuration);
    }

    public void showMessage() {
        show(STYLE_BLUE);
    }

    public void showWarning() {
        show(STYLE_RED);
    }

    public void removeView() {
        try {
            mHandler.removeCallbacksAndMessages(null);
            // Any exception, such as when no banner is attached yet, is ignored.
            mWindowManager.removeView(mContentView);
        } catch (Exception e) {

        }

    }

    /**
     * Writes static state, so the text applies to whichever Toast shows next.
     */
    public void setText(String text) {
        mText = text;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setAnimation(int animation) {
        mAnimation = animation;
    }
}
