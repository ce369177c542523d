/*
 * Gson-mapped bean with an icon and three field groups keyed by the suffixes original, rearrange
 * and original_work, each with a name, a text and a has_ flag. The original and rearrange groups
 * also carry a value and a schedule. Every field stays a String, so callers must parse any number
 * or flag themselves.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

public class ComboGradeInfo extends BaseBean {
	@SerializedName("icon")
	public String icon;
	@SerializedName("name_original")
	public String name_original;
	@SerializedName("txt_original")
	public String txt_original;
	@SerializedName("original")
	public String original;
	@SerializedName("has_original")
	public String has_original;
	@SerializedName("original_schedule")
	public String original_schedule;
	@SerializedName("name_rearrange")
	public String name_rearrange;
	@SerializedName("txt_rearrange")
	public String txt_rearrange;	
	@SerializedName("rearrange")
	public String rearrange;
	@SerializedName("has_rearrange")
	public String has_rearrange;
	@SerializedName("rearrange_schedule")
	public String rearrange_schedule;
	@SerializedName("name_original_work")
	public String name_original_work;
	@SerializedName("txt_original_work")
	public String txt_original_work;
	/**
	 * The original_work group stops here, with no value or schedule key.
	 */
	@SerializedName("has_original_work")	
	public String has_original_work;
	
}
