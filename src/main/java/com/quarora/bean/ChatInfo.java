/*
 * Gson-mapped response with a user, two string arrays and two status/msg blocks.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

public class ChatInfo extends BaseBean {
	/**
	 * Package-private, unlike block, so only com.quarora.bean reads it.
	 */
	@SerializedName("status")
	Block status;
	@SerializedName("block")
	public Block block;
	@SerializedName("hisProject")
	public String[] hisProject;
	@SerializedName("user")
	public UserInfo userinfo;
	@SerializedName("myProject")
	public String[] myProject;
}
