/*
 * Holds one service showcase item: its image address, title and service uid.
 */
package com.quarora.bean;

import java.io.Serializable;

public class TeamServiceGoodInfo implements Serializable {

	private static final long serialVersionUID = 1L;


	
	public String imgURL;	//	图片地址
	public String title;	//	标题
	public String custom_service_uid;

	
}
