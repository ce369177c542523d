/*
 * Bean that Gson fills from JSON: one userinfo and assistant object, plus arrays under the
 * rolelist, cooprate and timeline keys.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

public class UserShow extends BaseBean {

	@SerializedName("userinfo")
	public UserInfo userinfo;
	@SerializedName("assistant")
	public Assistant assistant;
	@SerializedName("rolelist")
	public RoleInfo[] rolelist;
	@SerializedName("cooprate")
	public CooprateInfo[] cooprate;

	@SerializedName("timeline")
	public TimelineInfo[] timeline;

}
