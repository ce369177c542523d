/*
 * Gson-mapped bean for a published work linking a publishing user and a receiving user, with their
 * uids and roles, a song URL, lyrics, and play and like counts kept as strings. isPlaying holds
 * playback state for the app. It has no SerializedName, starts false and is left out of toString.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

public class QuaroraWork extends BaseBean {
	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	@SerializedName("icon")
	public String icon;
	@SerializedName("lrc")
	public String lrc;
	@SerializedName("play_num")
	public String play_num;
	@SerializedName("team")
	public String team;
	@SerializedName("create_at")
	public String create_at;
	@SerializedName("update_at")
	public String update_at;
	@SerializedName("publish_uid")
	public String publish_uid;
	@SerializedName("receiving_uid")
	public String receiving_uid;
	@SerializedName("order_id")
	public String order_id;
	@SerializedName("publish_role")
	public String publish_role;
	@SerializedName("receiving_role")
	public String receiving_role;
	@SerializedName("song_url")
	public String song_url;
	@SerializedName("like_count")
	public String like_count;
	@SerializedName("like")
	public String like;
	/**
	 * Full user objects for the same two parties whose ids sit in publish_uid and receiving_uid.
	 */
	@SerializedName("receiving_user")
	public UserInfo receiving_user;
	@SerializedName("publish_user")
	public UserInfo publish_user;
	/**
	 * Not transient, so Gson still maps this field under its own name, isPlaying.
	 */
	public boolean isPlaying=false;	
	@Override
	public String toString() {
		return "QuaroraWork [id=" + id + ", name=" + name + ", icon=" + icon
				+ ", lrc=" + lrc + ", play_num=" + play_num + ", team=" + team
				+ ", create_at=" + create_at + ", update_at=" + update_at
				+ ", publish_uid=" + publish_uid + ", receiving_uid="
				+ receiving_uid + ", order_id=" + order_id + ", publish_role="
				+ publish_role + ", receiving_role=" + receiving_role
				+ ", song_url=" + song_url + ", like_count=" + like_count
				+ ", like=" + like + ", receiving_user=" + receiving_user
				+ ", publish_user=" + publish_user + "]";
	}	
}
