/*
 * Holds an order's thumbnail address and its service uid, both strings.
 */
package com.quarora.bean;

import java.io.Serializable;

public class TeamOrder implements Serializable {

	private static final long serialVersionUID = 1L;


	public String list_image;	//	服务缩略图
	public String custom_service_uid;
	
}
