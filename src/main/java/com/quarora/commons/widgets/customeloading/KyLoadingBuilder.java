/*
 * Builds a loading dialog lazily: the icon, text and rotation animation are created on the first
 * setter or show call, and the Dialog itself only on the first show, when the content layout is
 * put together around those same views. The two touch flags live in fields, so they can be set
 * before the Dialog exists, and they are applied again on every show. Dismissing stops the spin
 * through the dismiss listener, and show starts it again only when an icon has been set. Both show
 * and dismiss catch the window exceptions raised when the host activity's window has gone.
 */
package com.quarora.commons.widgets.customeloading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Modal loading overlay: a spinning icon and a line of text in a small dark box. One builder may be
 * shown and dismissed any number of times; show while showing and dismiss while hidden do nothing,
 * and nothing is shown over an activity that is finishing.
 */
public class KyLoadingBuilder {

    /**
     * Kept for the builder's whole life; when it is an Activity, show checks that it is still
     * alive, and it also supplies the resources for dp conversion.
     */
    private final Context mContext;
    /**
     * Created on the first show that passes the host check and reused afterwards; it is null until
     * then, which is why the flag setters test it.
     */
    private Dialog mDialog;
    /**
     * The icon, text and animation are created together by ensureViews, so a non-null icon view
     * means all three exist.
     */
    private ImageView mIconView;
    private TextView mTextView;
    private RotateAnimation mAnimation;
    /**
     * Both flags default to false, so unless they are set the dialog closes only through dismiss.
     */
    private boolean mOutsideTouchable;
    private boolean mBackTouchable;

    public KyLoadingBuilder(Context context) {
        mContext = context;
    }

    public void setIcon(int resId) {
        ensureViews();
        mIconView.setImageResource(resId);
        // Making the icon visible is what lets show start the spin; without this call the icon
        // stays GONE and no animation runs.
        mIconView.setVisibility(View.VISIBLE);
    }

    public void setText(String text) {
        ensureViews();
        mTextView.setText(text);
        // Null or empty text hides the view, so the box keeps no empty line and no top margin
        // under the icon.
        mTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * true: a touch outside the box closes it.
     */
    public void setOutsideTouchable(boolean touchable) {
        mOutsideTouchable = touchable;
        // Before the first show there is no Dialog; the stored flag is applied when the Dialog is
        // created.
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(touchable);
        }
    }

    /**
     * true: the back key closes it.
     */
    public void setBackTouchable(boolean touchable) {
        mBackTouchable = touchable;
        if (mDialog != null) {
            mDialog.setCancelable(touchable);
        }
    }

    public void show() {
        // A finishing or destroyed activity cannot host a new window, so nothing is built or
        // shown.
        if (isHostGone()) {
            return;
        }
        // The views must exist before buildContent adds them to the layout.
        ensureViews();
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(buildContent());
            // Clears the animation on every dismiss, whether it comes from dismiss(), the back key
            // or an outside touch, so the endless rotation does not keep running on a hidden view.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIconView.clearAnimation();
                }
            });
            Window window = mDialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the rounded dark box from
                // buildContent visible, not the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // A newly created Dialog starts with the platform defaults, so the stored flags must be
        // applied here.
        mDialog.setCancelable(mBackTouchable);
        mDialog.setCanceledOnTouchOutside(mOutsideTouchable);
        // A second show while the dialog is visible returns here, so the running spin is not
        // restarted.
        if (mDialog.isShowing()) {
            return;
        }
        try {
            mDialog.show();
            // The spin starts only after the window is up, and only for an icon made visible by
            // setIcon.
            if (mIconView.getVisibility() == View.VISIBLE) {
                mIconView.startAnimation(mAnimation);
            }
        } catch (Exception e) {
            // The window of the activity is already gone.
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // There is nothing to do before the first show or while the dialog is hidden; the dismiss
        // listener handles the animation.
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            // The window was removed together with its activity.
            e.printStackTrace();
        }
    }

    private boolean isHostGone() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            return activity.isFinishing() || activity.isDestroyed();
        }
        // Any other Context, such as the application, is treated as alive.
        return false;
    }

    private void ensureViews() {
        if (mIconView != null) {
            return;
        }
        mIconView = new ImageView(mContext);
        mIconView.setVisibility(View.GONE);
        mTextView = new TextView(mContext);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setVisibility(View.GONE);
        // The pivot is at the centre of the icon (0.5 of its own width and height), so it turns in
        // place: one full turn every 1000 ms, repeated without end at constant speed.
        mAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(new LinearInterpolator());
    }

    private View buildContent() {
        // 20 dp of padding surrounds both children; at density 2.0 this is 40 px.
        int padding = dp(20);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(dp(120));
        GradientDrawable background = new GradientDrawable();
        // ARGB 0xCC000000 is black at alpha 0xCC, which is 204 of 255, about 80 percent opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(8));
        layout.setBackground(background);

        // The icon is a fixed 40 by 40 dp, whatever the drawable's own size.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        layout.addView(mIconView, iconParams);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 10 dp gap applies only while the text is visible, because a GONE view takes no
        // space.
        textParams.topMargin = dp(10);
        layout.addView(mTextView, textParams);
        return layout;
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density and truncates: 20 dp at density 1.5 gives
        // 30.0, while 7 dp gives 10.5 and becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
