/*
 * Gathers a singer's page data: the user, their album timeline, assistant, roles, and cooperation
 * entries together with an is_cooperate flag.
 */
package com.quarora.bean;

import java.io.Serializable;

public class SingerInfo implements Serializable {
	private static final long serialVersionUID = 1L;


	
	public UserInfo userinfo;	//	用户信息
	public TimelineInfo[] timeline;	//	时间轴
	public Assistant assistant;
	public RoleInfo[] rolelist;
	public String is_cooperate;
	public CooprateInfo[] cooprate;
	
}
