/*
 * Gson- and Java-serializable bean for a project post with its author, message, image lists,
 * interested users and enjoy counters, mostly as strings. toString prints both arrays through
 * Arrays.toString, so their contents show rather than an identity hash, and it relies on the
 * nested objects' own toString.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class EnjorProject extends BaseBean implements Serializable {
	@SerializedName("uid")
	public String uid;
	@SerializedName("status")
	public String status;
	// enjoy count
	@SerializedName("EnjoyCount")
	public String EnjoyCount;
	@SerializedName("mtime")
	public String mtime;
	@SerializedName("enjoy")
	public String enjoy;
	@SerializedName("PhotoCount")
	public String PhotoCount;
	@SerializedName("interested")
	public ArrayList<ImgDetail.User> interesteds;
	/**
	 * Package-private, so only code in com.quarora.bean reads it directly; toString still prints
	 * it.
	 */
	@SerializedName("thumbImages")
	String[] thumbImages;
	@SerializedName("close")
	public String close;
	@SerializedName("message")
	public String message;
	@SerializedName("id")
	public String id;
	@SerializedName("Text")
	public String Text;
	@SerializedName("Time")
	public String Time;
	@SerializedName("Position")
	public String Position;
	@SerializedName("stateMsg")
	public String stateMsg;// 状态文案

	@SerializedName("images")
	public String[] images;// 上传原图片src

	@SerializedName("del")
	public String del;

	/**
	 * Java serialization of this bean writes this object too, so UserInfo must be Serializable
	 * whenever user is set.
	 */
	@SerializedName("user")
	public UserInfo user;

	@Override
	public String toString() {
		return "EnjorProject [uid=" + uid + ", status=" + status
				+ ", EnjoyCount=" + EnjoyCount + ", mtime=" + mtime + ", enjoy="
				+ enjoy + ", PhotoCount=" + PhotoCount + ", interesteds="
				+ interesteds + ", thumbImages=" + Arrays.toString(thumbImages)
				+ ", close=" + close + ", message=" + message + ", id=" + id
				+ ", Text=" + Text + ", Time=" + Time + ", Position="
				+ Position + ", stateMsg=" + stateMsg + ", images="
				+ Arrays.toString(images) + ", del=" + del + ", user=" + user
				+ "]";
	}

}
