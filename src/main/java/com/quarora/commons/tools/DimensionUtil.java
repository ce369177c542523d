/*
 * Converts between dip and pixels using the application's display density, and scales sizes
 * designed for a 320-wide layout to a given width.
 */
package com.quarora.commons.tools;

import com.quarora.app.QuaroraApplication;

public class DimensionUtil {

	public static int dip2px(float dipValue) {
		final float scale = QuaroraApplication.application.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 11 dip at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dipValue * scale + 0.5f);
	}
	
	public static int px2dip(float pxValue) {
		final float scale = QuaroraApplication.application.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	// 按320宽度的基准尺寸缩放到给定宽度
	public static int getmatchSize(int currentSize,int width) {
		int size = 0;
		size = (int) ((float) currentSize*(width/320f));
		return size;
	}
	
}
