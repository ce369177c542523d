/*
 * Parses a user-level string into an integer code and tests it against fixed codes: 4, 1 and 5 are
 * the three member levels, and 2 is checked on its own by isOutBehinder. getLevelImage maps each
 * member level plus a pixel size to a badge drawable.
 */
package com.quarora.commons.tools;

import android.util.Log;

import com.quarora.R;

/**
 * @Description 等级辅助类
 */
public class LevelUtils {

	public static int levelIntValue(String level) {
		int result = 0;
		// Null or empty becomes 0, which matches no level. Non-integer text throws
		// NumberFormatException.
		if(level != null && !"".equals(level))
		result = Integer.parseInt("" + level);
		return result;
	}

	public static boolean isOutBehinder(int level) {
		return level == 2;
	}
	
	public static boolean isOutBehinder(String level) {
		return isOutBehinder(levelIntValue(level));
	}

	// 是否是中级脑残
	public static boolean isNextLevel(int level) {
		return 4 == level;
	}

	public static boolean isNextLevel(String level) {
		return isNextLevel(levelIntValue(level));
	}

	// 是否是专业脑残
	public static boolean isProLevel(int level) {
		return 1 == level;
	}

	public static boolean isProLevel(String level) {
		return isProLevel(levelIntValue(level));
	}

	// 是否是终极脑残
	public static boolean isMasterLevel(int level) {
		return 5 == level;
	}

	public static boolean isMasterLevel(String level) {
		return isMasterLevel(levelIntValue(level));
	}

	// 是否是脑残团member level
	public static boolean isBehinderLevel(int level) {
		// True only for codes 4, 1 and 5; code 2 is not included.
		return isNextLevel(level) || isProLevel(level) || isMasterLevel(level);
	}

	public static boolean isBehinderLevel(String level) {
		return isBehinderLevel(levelIntValue(level));
	}

	public static int getLevelImage(String level, int size) {
		int id = android.R.color.transparent;

		// A wrong size is only logged. The switches below then match nothing, and the transparent
		// color is returned.
		if (size != 32
				&& size != 48
				&& size != 64) {
			Log.e("\n\n>>>>> ",
					"\n\nLevelUtils.getLevelImage(): 图片尺寸传错了\n\n");
		}

		// Each String check parses the level again. A level other than 4, 1 or 5 also falls
		// through to transparent. For example, level "1" with size 48 gives pro_48.
		if (isNextLevel(level)) {
			switch (size) {
			case 32:
				id = R.drawable.next_32;
				break;
			case 48:
				id = R.drawable.next_48;
				break;
			case 64:
				id = R.drawable.next_64;
				break;
			}
		} else if (isProLevel(level)) {
			switch (size) {
			case 32:
				id = R.drawable.pro_32;
				break;
			case 48:
				id = R.drawable.pro_48;
				break;
			case 64:
				id = R.drawable.pro_64;
				break;
			}
		} else if (isMasterLevel(level)) {
			switch (size) {
			case 32:
				id = R.drawable.master_32;
				break;
			case 48:
				id = R.drawable.master_48;
				break;
			case 64:
				id = R.drawable.master_64;
				break;
			}
		}

		return id;
	}
}
