/*
 * Serializable holder of four public strings: uid, level, headimg and displayname.
 */
package com.quarora.bean;

import java.io.Serializable;

public class CoopItemInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String uid;
	public String level;
	public String headimg;
	public String displayname;
}
