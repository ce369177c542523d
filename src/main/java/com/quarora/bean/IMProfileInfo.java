/*
 * Serializable holder of four public strings: name, headimg, is_level and roles; no methods.
 */
package com.quarora.bean;

import java.io.Serializable;

public class IMProfileInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public String headimg;
	public String is_level;// "1"
	public String roles;//"唱"
}
