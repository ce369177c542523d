/*
 * Reads the signed-in user's level, id, display name and level-application status from
 * Configuration as strings. It answers level and application questions by handing those strings to
 * LevelUtils and LevelApplyStatusUtils, which parse them as integers. Every call reads
 * Configuration again, so results follow whatever was last stored there.
 */
package com.quarora.commons.tools;

import com.quarora.commons.config.Configuration;

/**
 * @Description 配置辅助类
 */
public class ConfigUtils {

	public static String getUserLevel(){
		// Prefixing "" always yields a non-null String. A null from Configuration would become the
		// text "null", which the level parsers reject with NumberFormatException.
		return "" + Configuration.getString("config_user_level");
	}
	
	public static String getUserId(){
		return "" + Configuration.getString("config_user_sid");
	}
	
	public static String getDisplayname(){
		return "" + Configuration.getString("config_user_display_name");
	}
	
	public static String getApplyStatus(){
		return "" + Configuration.getString("config_user_apply_status");
	}
	
	public static boolean isLogin(){
		return !getUserId().equals("");
	}
	
	public static boolean isBehinderLevel(){
		return LevelUtils.isBehinderLevel(getUserLevel());
	}
	
	public static boolean isOutBehinder(){
		return LevelUtils.isOutBehinder(getUserLevel());
	}
	
	public static boolean isNextLevel(){
		return LevelUtils.isNextLevel(getUserLevel());
	}
	
	public static boolean isProLevel(){
		return LevelUtils.isProLevel(getUserLevel());
	}
	
	public static boolean isMasterLevel(){
		return LevelUtils.isMasterLevel(getUserLevel());
	}
	
	public static boolean isApplying(){
		return LevelApplyStatusUtils.isApplying(getApplyStatus());
	}
	
	public static boolean isApplyingNext(){
		return LevelApplyStatusUtils.isApplyingNext(getApplyStatus());
	}
	
	public static boolean isApplyingPro(){
		return LevelApplyStatusUtils.isApplyingPro(getApplyStatus());
	}
}
