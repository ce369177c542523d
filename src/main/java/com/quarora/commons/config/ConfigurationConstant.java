/*
 * Holds string constants whose values serve as storage keys for user profile, login, search and
 * account data. As interface fields they are implicitly public static final, and classes that
 * implement the interface can use them without qualification.
 */
package com.quarora.commons.config;

public interface ConfigurationConstant {

	/**
	 * The string value is the stored key: renaming a field keeps saved data reachable, but editing
	 * its text leaves earlier values under the old key.
	 */
	public static final String CONFIG_USER_TOKEN = "config_user_token";// 用户token
	public static final String CONFIG_USER_HEAD_IMG = "config_user_head_img";// 用户头像地址
	public static final String CONFIG_SEARCH_PLACE_HOLDER = "config_search_place_holder";// 综合搜索提示词
	public static final String CONFIG_SEARCH_HISTORY = "config_search_history";// 搜索历史记录
	/**
	 * 登陆
	 */
	public static final String CONFIG_USER_SID = "config_user_sid";// 用户sid
	public static final String CONFIG_USER_UID = "config_user_uid";// 用户uid
	public static final String CONFIG_USER_SIGNATURE = "config_user_signature";// 用户签名
	public static final String CONFIG_USER_NAME = "config_user_name";// 用户昵称
	public static final String CONFIG_USER_REAL_NAME = "config_user_real_name";// 用户真实名
	public static final String CONFIG_USER_DISPLAY_NAME = "config_user_display_name";// 用户显示名
	public static final String CONFIG_USER_ROLE_COUNT = "config_user_role_count";// 申请角色数
	public static final String CONFIG_USER_MODIFY_COUNT = "config_user_modify_count";// 修改角色数
	public static final String CONFIG_USER_LEVEL = "config_user_level";// 用户等级
	public static final String CONFIG_USER_PROVINCE = "config_user_province";// 所在省
	public static final String CONFIG_USER_CITY = "config_user_city";// 所在市
	public static final String CONFIG_USER_APPLY_STATUS = "config_user_apply_status";// 申请状态
	public static final String CONFIG_USER_INVITE_TYPE = "config_user_invite_type";// 邀请类型
	public static final String CONFIG_USER_SOCIAL_STATUS = "config_user_social_status";// 社会化类型
	public static final String CONFIG_USER_DESCRIPTION = "config_user_description";// 用户描述
	public static final String CONFIG_USER_PREFIX  = "config_user_prefix";// 用户前缀

	/**
	 * The text keeps its inner spaces, and lookups match the key character for character.
	 */
	public static final String CONFIG_USER_QUARORA_ID = "config_user_quarora_  id";// 平台id
	/**
	 * The value does not follow the field name; the text config_song_cover is the key actually
	 * used.
	 */
	public static final String CONFIG_USER_COVER = "config_song_cover";// 歌曲封面
    /**
     * Unlike the prefixed keys, this one and CONFIG_USER_SUGGEST are bare words, so anything
     * stored under the same word in the same file shares the entry.
     */
    public static final String CONFIG_USER_PHONE  = "phone";//电话号码

	public static final String CONFIG_USER_SUGGEST = "suggest";// 建议
	
	
	public static final String CONFIG_USER_SONG_ID = "config_user_song_id";// 我的歌曲id

	/**
	 * Uses the config_song_ prefix, as CONFIG_USER_COVER does, rather than config_user_.
	 */
	public static final String CONFIG_USER_SONG_NAME = "config_song_name";// 歌曲名字
	 
	
	/**
	 * 账号安全
	 */
	public static final String CONFIG_USER_ACCOUNT = "config_user_account";// 用户账号
	

}
