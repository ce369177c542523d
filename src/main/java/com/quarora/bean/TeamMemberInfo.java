/*
 * Gson-mapped record tying a uid to a team_id with a role, level and price, plus its own id, s_id,
 * and creation and update times. Every value is a raw string, so callers parse any number or date
 * themselves.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeamMemberInfo extends BaseBean implements Serializable{
	@SerializedName("id")
	public String id;
	@SerializedName("s_id")
	public String s_id;
	@SerializedName("team_id")
	public String team_id;
	@SerializedName("uid")
	public String uid;
	@SerializedName("role")
	public String role;
	@SerializedName("level")
	public String level;
	@SerializedName("price")
	public String price;
	@SerializedName("created_at")
	public String created_at;
	@SerializedName("updated_at")
	public String updated_at;
}
