/*
 * Hides the soft keyboard for the window that holds the given view, and returns quietly when the
 * context, view or input manager is null.
 */
package com.quarora.commons.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

	/**
	 * 隐藏软键盘（view 为当前窗口中的任一视图）
	 */
	public static void hideSoftInput(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flag 0 sets no extra condition on the hide request.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
