/*
 * Gathers string keys, int codes and fixed labels in one class of static fields. All fields but
 * IDENTIFI_MUSIC_ID are final. INPUT_PARAM_SONG_ID and INPUT_PARAM_SELECT_ROLE_LIST are built with
 * toLowerCase when the class initializes, so unlike the literals they are not compile-time
 * constants and cannot serve as switch case labels.
 */
package com.quarora.commons.config;

public class CustomConstants {

	/**
	 * Not final, so any code can reassign it at runtime, and every later reader sees the new
	 * value.
	 */
	public static String IDENTIFI_MUSIC_ID = "ID";

	// 启动activity 接口
	public static final String INPUT_PARAM_START_MAIN_ACTIVITY = "input_param_start_main_activity";

	// 启动activity 接口
	public static final String INPUT_PARAM_SELECT_PAGE = "input_param_select_page";

	public static final String LOGIN_INTERFACE = "login_interface";
	public static final String LOGIN_OTHER = "login_other";
	public static final String LOGIN_WELCOME = "login_welcome";

	// 入口参数 歌 id
	public static final String INPUT_PARAM_SONG_ID = "INPUT_PARAM_SONG_ID".toLowerCase();
	public static final String IS_RELAME_STATUS = "authentication";

	// 入口参数 角色ID
	public static final String INPUT_PARAM_SELECT_ROLE_LIST = "INPUT_PARAM_SELECT_ROLE_LIST".toLowerCase();

	/**
	 * START_MAIN_ACTIVITY_ON is 0 and START_MAIN_ACTIVITY_OFF is 1, so code comparing against them
	 * must not treat 0 as off.
	 */
	public static final int START_MAIN_ACTIVITY_ON = 0;
	public static final int START_MAIN_ACTIVITY_OFF = 1;

	/**
	 * The three page codes run 0 to 2: forget is 0, login is 1 and regist is 2.
	 */
	public static final int SELECT_PAGE_FORGET = 0;
	public static final int SELECT_PAGE_LOGIN = 1;
	public static final int SELECT_PAGE_REGIST = 2;

	public static final String APPLICATION_NAME = "myApp";

	/**
	 * circle_id
	 */
	public static final String CIRCLE_ID = "circle";
	public static final String COM_QUARORA_MUSICSTATE = "com.quarora.musicstate";
	public static final String COM_BEHINDER_REFRESHUNREADMSGSTATE = "com.behinder.refreshunreadmsgstate";
	/**
	 * Has the value 900, the same as REQUEST_COUNTRY_CITY_CODE, so a comparison on the int alone
	 * cannot tell them apart.
	 */
	public static final int CONTRIES_CODE = 900;
	/**
	 * EDITOR_ROLE and NO_EDITOR_ROLE are the strings "1" and "0", so they must be compared as text
	 * with equals, not as numbers.
	 */
	public static final String EDITOR_ROLE = "1";
	public static final String LYRICES_ROLE = "lyricesrole";
	public static final String NO_EDITOR_ROLE = "0";
	// "我的"圈id
	public static final String MECIRCLE_ID = "mecircle";
	/**
	 * MY_ENJORN is 0 and MY_ENJORY is 1.
	 */
	public static final int MY_ENJORN = 0;
	public static final int MY_ENJORY = 1;
	public static final String PROJECT_ID = "projectid";

	public static final int REQUEST_COUNTRY_CITY_CODE = 900; // 区域选择的请求码
	/**
	 * The int code 100.
	 */
	public static final int REQUEST_DELETE_CODE = 100;

	public static final String IDENTIFI_MUSIC_NAME = "认证";

	public static final String EXIT_APP = "ExitApp";
	public static final String PLEASE_LOGIN_AT_FIRST = "please login at first";
	public static final String INPUT_ALBUM = "album";

	public static final int GOTOLOGIN = 601;

	public static final int MAX_IMAGE_SIZE = 9;

	public static final String PROVICE_ID = "proviceid";
	public static final String PROVICE_NAME = "provicename";
	public static final String CITY_NAME = "cityname";
	public static final String CITY_ID = "cityid";
	public static final String COUNTTY_ID = "countyid";
	public static final String COUNTTY_NAME = "countyname";

	public static final String PRO_CURRENT_PAPER = "currentpaper";
	public static final String IS_TYPE = "isType";

	public static final String EXTRA_IMAGE_LIST = "image_list";
	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size";

	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";// 删除的索引key

	/**
	 * Hex 0X2D is decimal 45.
	 */
	public static final int DELETE_RELEASE_PHOTO = 0X2D;

	/** 圈临时保存 key */
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";

}
