/*
 * Holds one user's profile and account values. Each field carries two keys: @SerializedName gives
 * the JSON name Gson reads and writes, which here always equals the field name, and @ConfigBind
 * gives a separate config key. All values are strings, including counts and status codes, so they
 * are matched as text, for example "2" for a bound social account.
 */
package com.quarora.bean;

import com.quarora.commons.config.ConfigBind;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Extends BaseBean, whose members do not appear in toString.
 */
public class UserInfo extends BaseBean implements Serializable {

	@ConfigBind("config_user_sid")
	@SerializedName("sid")
	public String sid;	//	唯一标示
	@ConfigBind("config_user_role_count")
	@SerializedName("role_count")
	public String role_count;
	@ConfigBind("config_user_uid")
	@SerializedName("uid")
	public String uid;	//		用户id
	@ConfigBind("config_user_display_name")
	@SerializedName("displayname")
	public String displayname;	//	展示用户名
	@ConfigBind("config_user_name")
	@SerializedName("name")
	public String name;	//	用户名
	@ConfigBind("config_user_real_name")
	@SerializedName("realname")
	public String realname;	//	真实名
	@ConfigBind("config_user_level")
	@SerializedName("level")
	public String level;	//		用户等级
	@ConfigBind("config_user_social_status")
	@SerializedName("social_status")
	public String  social_status; //2 已绑定 其他没绑定
	@ConfigBind("config_user_city")
	@SerializedName("city")
	public String city;	//	城市名
	@ConfigBind("config_user_province")
	@SerializedName("province")
	public String province;	//	省份
	@ConfigBind("config_user_invite_type")
	@SerializedName("invite_type")
	public String invite_type;//用户是否是被邀请用户（1是 2不是 默认为2）
	@ConfigBind("config_user_head_img")
	@SerializedName("headimg")
	public String headimg;	//		用户头像
	@ConfigBind("config_user_quarora_  id")
	@SerializedName("quaroraID")
	public String quaroraID;
	/**
	 * The value arrives as text, so parse it before checking for 0.
	 */
	@ConfigBind("config_user_modify_count")
	@SerializedName("modify_count")
	public String modify_count;	//		可修改个人资料的次数，如果为0，就不能修改
	@ConfigBind("config_user_signature")
	@SerializedName("signature")
	public String signature;
	@ConfigBind("config_user_song_id")
	@SerializedName("song_id")
	public String song_id;
	@ConfigBind("config_song_name")
	@SerializedName("song_name")
	public String song_name;
	@ConfigBind("config_song_cover")
	@SerializedName("cover")
	public String cover;
	/**
	 * Because account is transient, Java serialization skips it. Gson also skips transient fields
	 * by default, so a JSON "account" value is not filled in here unless Gson is configured to
	 * include them.
	 */
	@ConfigBind(value = "config_user_account")
	@SerializedName("account")
	public transient String account;
	@ConfigBind("config_user_description")
	@SerializedName("description")
	public String description;
	@ConfigBind(value = "phone")
	@SerializedName("phone")
	public String phone;//手机号码
	@ConfigBind(value = "suggest")
	@SerializedName("suggest")
	public String suggest;//编辑资料的提示信息
	@ConfigBind("config_user_prefix")
	@SerializedName("prefix")
	public String prefix; //行业
	@ConfigBind("config_user_apply_status")
	@SerializedName("apply_status")
	public String apply_status;//0:未申请过;1:申请过,审核中;2:已审核通过;3:审核未通过,4:解绑审核中


	/**
	 * Lists every declared field, including phone and account. It reads the fields directly, so a
	 * transient account value set in memory still appears in the text.
	 */
	@Override
	public String toString() {
		return "UserInfo{" +
				"sid='" + sid + '\'' +
				", role_count='" + role_count + '\'' +
				", uid='" + uid + '\'' +
				", displayname='" + displayname + '\'' +
				", name='" + name + '\'' +
				", realname='" + realname + '\'' +
				", level='" + level + '\'' +
				", social_status='" + social_status + '\'' +
				", city='" + city + '\'' +
				", province='" + province + '\'' +
				", invite_type='" + invite_type + '\'' +
				", headimg='" + headimg + '\'' +
				", quaroraID='" + quaroraID + '\'' +
				", modify_count='" + modify_count + '\'' +
				", signature='" + signature + '\'' +
				", song_id='" + song_id + '\'' +
				", song_name='" + song_name + '\'' +
				", cover='" + cover + '\'' +
				", account='" + account + '\'' +
				", description='" + description + '\'' +
				", phone='" + phone + '\'' +
				", suggest='" + suggest + '\'' +
				", prefix='" + prefix + '\'' +
				", apply_status='" + apply_status + '\'' +
				'}';
	}
}
