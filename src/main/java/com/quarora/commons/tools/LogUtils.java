/*
 * All overloads funnel into the three-argument showLog, whose body is empty, so no log is written.
 */
package com.quarora.commons.tools;

public class LogUtils {

	public static String TAG = "quarora";

	// debug
	public static void showLog(String text) {
		showLog(text, "i");
	}

	public static void showLog(String text, String stage) {
		showLog(text, stage, TAG);
	}

	// 日志输出已关闭
	public static void showLog(String text, String stage, String tag) {
	}
}
