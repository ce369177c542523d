/*
 * Holds one member entry: uid, display name, level, role name and avatar address, all strings.
 * Team groups these in its data array.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 分成
 */
public class Role  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String uid;
	public String displayname;
	public String level;
	public String rolename;
	public String headimg;
}
