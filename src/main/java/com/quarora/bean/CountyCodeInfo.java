/*
 * Serializable holder of five public strings: category, country, country_english, mobile_prefix
 * and country_flag, with no behavior.
 */
package com.quarora.bean;

import java.io.Serializable;

public class CountyCodeInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String category;//排序
	public String country;//国家中文名
	public String country_english;
	public String mobile_prefix;//国家代码  +86
	public String country_flag;//国旗
}
