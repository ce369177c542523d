/*
 * Holds one role category as id, parent_id and role_name strings, with no logic.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 角色列表
 */
public class RoleCategory  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String parent_id;
	public String role_name;
}
