/*
 * Holds the provider id and the last update time of one snapshot, both as plain strings.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 抓拍详细信息
 */
public class SnapDetailInfo implements Serializable
{
	private static final long serialVersionUID = 1L;


	public String service_uid;	//	出品商ID
	public String snap_update_time;	//		更新时间

	
}
