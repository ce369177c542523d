/*
 * Gson-mapped record with an id, an is_verify flag, a certificate_id and a name, all strings,
 * which toString prints in that order.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

public class NameVerfiy extends BaseBean {

	@SerializedName("id")
	public String id;
	@SerializedName("is_verify")
	public String is_verify;
	@SerializedName("certificate_id")
	public String certificate_id;
	@SerializedName("name")
	public String name;
	@Override
	public String toString() {
		return "NameVerfiy [id=" + id + ", is_verify=" + is_verify
				+ ", certificate_id=" + certificate_id + ", name=" + name + "]";
	}
}
