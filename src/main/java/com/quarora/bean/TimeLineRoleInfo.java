/*
 * Gson-mapped wrapper whose timeline key holds an array of TimelineInfo entries.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeLineRoleInfo extends BaseBean implements Serializable {
	@SerializedName("timeline")
	public TimelineInfo[] timeline;

}
