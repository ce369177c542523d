/*
 * Holds one role as its id, name and a count, all strings. SearchVipInfo and SingerInfo carry
 * collections of these.
 */
package com.quarora.bean;

import java.io.Serializable;

public class RoleInfo implements Serializable {
	private static final long serialVersionUID = 1L;


	
	public String role_id;	//	角色id
	public String name;	//	角色名
	public String count;
	
}
