/*
 * Gson- and Java-serializable bean for a project post with its author, text, images and counters,
 * mostly as strings. It uses EnjorProject's keys except interested, keeps thumbImages public, and
 * adds viewType for in-memory use.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Project extends BaseBean implements Serializable {
	@SerializedName("id")
	public String id;
	@SerializedName("uid")
	public String uid;
	@SerializedName("mtime")
	public String mtime;
	@SerializedName("message")
	public String message;
	@SerializedName("status")
	public String status;
	@SerializedName("del")
	public String del;
	/**
	 * Java serialization writes this object too, so UserInfo must be Serializable whenever user is
	 * set.
	 */
	@SerializedName("user")
	public UserInfo user;
	@SerializedName("images")
	public String[] images;
	@SerializedName("Text")
	public String Text;
	@SerializedName("Time")
	public String Time;
	@SerializedName("stateMsg")
	public String stateMsg;
	@SerializedName("close")
	public String close;
	@SerializedName("PhotoCount")
	public String PhotoCount;
	@SerializedName("Position")
	public String Position;
	@SerializedName("EnjoyCount")
	public String EnjoyCount;
	@SerializedName("thumbImages")
	public String[] thumbImages;
	@SerializedName("enjoy")
	public String enjoy;
	/**
	 * transient keeps viewType out of Java serialization and, by Gson's default, out of JSON, so
	 * it is set in memory after parsing and reads 0 on a fresh or deserialized object.
	 */
	public transient int viewType;

	@Override
	public String toString() {
		return "Project [id=" + id + ", uid=" + uid + ", mtime=" + mtime
				+ ", message=" + message + ", status=" + status + ", del=" + del
				+ ", user=" + user + ", images=" + Arrays.toString(images)
				+ ", Text=" + Text + ", Time=" + Time + ", stateMsg="
				+ stateMsg + ", close=" + close + ", PhotoCount=" + PhotoCount
				+ ", Position=" + Position + ", EnjoyCount=" + EnjoyCount
				+ ", thumbImages=" + Arrays.toString(thumbImages) + ", enjoy="
				+ enjoy + "]";
	}

	/**
	 * A fixed id lets saved instances load after compatible field changes; change it only when old
	 * data must be rejected.
	 */
	private static final long serialVersionUID = -2639493256882682198L;

}
