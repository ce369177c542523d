/*
 * Gson-mapped record with a count, a name and a role id, all kept as strings.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerInfo extends BaseBean implements Serializable {
	@SerializedName("count")
	public String count;
	@SerializedName("name")
	public String name;
	@SerializedName("role_id")
	public String role_id;
}
