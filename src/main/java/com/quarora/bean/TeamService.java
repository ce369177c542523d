/*
 * Holds one team service list entry: market and base prices, thumbnail, summary, support, team
 * name, a picture-name flag and a list of MedalInfo medals.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamService implements Serializable {
	private static final long serialVersionUID = 1L;


	public String id;	//		服务id
	public String market_price;	//	市场价
	public String base_price;	//		底价
	public String list_image;	//		缩略图
	public String list_content;	//		简介
	public String team_service;	//	 板材支持
	public String team_name;	//	项目号
	public String is_picture_has_name;
	public ArrayList<MedalInfo> medal;
	
}
