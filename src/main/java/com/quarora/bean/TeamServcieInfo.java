/*
 * Holds one team service version: base and sale prices, support and skill text, a detail page
 * address, banner and thumbnail images, a deadline and a service uid. Prices stay as strings.
 */
package com.quarora.bean;

import java.io.Serializable;

public class TeamServcieInfo implements Serializable {
	private static final long serialVersionUID = 1L;


	
	public String id;	//	版本id
	public String team_name;	//	项目号
	public String base_price;	//	底价
	public String price;	//	售价
	public String support;	//	板材支持
	public String skill_group;	//	技能支持
	public String detail_url;	//	跳转到认证版详情url
	public String detail_image;	//		详情banner
	public String list_image;	//	 缩略图
	public String dead_line;
	public String custom_service_uid;
	
}
