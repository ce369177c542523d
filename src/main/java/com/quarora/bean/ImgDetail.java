/*
 * Gson-mapped response combining a status message, a block message, a user and two string arrays.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 具体用户参与的项目详情
 * 
 */
public class ImgDetail extends BaseBean {
	@SerializedName("status")
	public Status status;
	/**
	 * Typed with the inner Block below, which shadows the package-level Block inside this class.
	 */
	@SerializedName("block")
	public Block block;
	@SerializedName("user")
	public UserInfo user;
	@SerializedName("myProject")
	public String[] myProject;
	/**
	 * The JSON key is hisProjec, the same as the field name, while ChatInfo maps hisProject.
	 */
	@SerializedName("hisProjec")
	public String[] hisProjec;

	/**
	 * Non-static inner class, so code outside Gson needs an enclosing ImgDetail to create one.
	 */
	public class Status {
		@SerializedName("status")
		public String status;
		@SerializedName("msg")
		public String msg;
	}

	/**
	 * EnjorProject's interested list also uses this type, so key changes here affect both beans.
	 */
	public class User {
		@SerializedName("quaroraID")
		public String quaroraID;
		@SerializedName("uid")
		public String uid;
		@SerializedName("city")
		public String city;
		@SerializedName("province")
		public String province;
		@SerializedName("name")
		public String name;
		@SerializedName("headimg")
		public String headimg;
		@SerializedName("realname")
		public String realname;
		@SerializedName("description")
		public String description;
		@SerializedName("level")
		public String level;
		@SerializedName("displayname")
		public String displayname;
		@SerializedName("cover")
		public String cover;
		@SerializedName("social_status")
		public String social_status;
		@SerializedName("signature")
		public String signature;
		@SerializedName("invite_type")
		public String invite_type;
		@SerializedName("modify_count")
		public String modify_count;
	}

	public class Block {
		@SerializedName("status")
		public String status;
		@SerializedName("msg")
		public String msg;

	}

}
