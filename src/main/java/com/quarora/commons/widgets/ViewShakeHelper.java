/*
 * Makes a view shake sideways while vibrating the device once. The constructor builds one 300 ms
 * horizontal translate of up to 10 px, driven by an 8-cycle interpolator, and every call to shake
 * reuses that animation.
 */
package com.quarora.commons.widgets;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 视图抖动
 */
public class ViewShakeHelper {
	
    private Vibrator shakeVibrator;
    private Animation shakeAnimation;
    private CycleInterpolator cycleInterpolator;

    public ViewShakeHelper(Context context) {
        shakeVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
        shakeAnimation.setDuration(300L);
        cycleInterpolator = new CycleInterpolator(8);
        shakeAnimation.setInterpolator(cycleInterpolator);
    }

    public void shake(View view) {
        view.startAnimation(shakeAnimation);
        // The pattern waits 0 ms and then vibrates for 500 ms. A repeat index of -1 plays it only
        // once.
        shakeVibrator.vibrate(new long[]{0, 500}, -1);
    }
}
