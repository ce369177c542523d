/*
 * Holds user profile strings that Gson fills from JSON, each field matched to the identically
 * named key given in its SerializedName annotation.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

public class SingerUserInfo extends BaseBean {

	@SerializedName("uid")
	public String uid ;
	
	@SerializedName("displayname")
	public String displayname ;
	
	@SerializedName("headimg")
	public String headimg ;
	
	@SerializedName("level")
	public String level ;
	
	@SerializedName("description")
	public String description ;
	
	@SerializedName("cover")
	public String cover ;
	
	@SerializedName("quaroraID")
	public String quaroraID ;
	

}
