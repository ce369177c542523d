/*
 * Holds one user found by search: level, display name, avatar, and the roles they hold as RoleInfo
 * entries.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchVipInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid;	//		用户id
	public String level;	//	用户等级
	public String displayname;	//	用户对外呈现的名字
	public String headimg;	//	头像
	public ArrayList<RoleInfo> roleList;	


	
}
