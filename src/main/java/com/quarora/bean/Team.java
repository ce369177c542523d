/*
 * Groups an array of Role members under a single title string.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 项目角色和经纪人
 */
public class Team  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public Role[] data;
}
