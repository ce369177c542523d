package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

public class UserCustom extends BaseBean {
	@SerializedName("user")
	public UserInfo userinfo;
	/**
	 * The JSON key "quarora_time_line" fills the field named beihnders.
	 */
	@SerializedName("quarora_time_line")
	public String[] beihnders;
	@SerializedName("unpaid")
	public String unpaid;

}
