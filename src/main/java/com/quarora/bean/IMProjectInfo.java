/*
 * Serializable holder of two public strings, content and customer_name, with no behavior.
 */
package com.quarora.bean;

import java.io.Serializable;

public class IMProjectInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String content;//	任务3详情
	public String customer_name;//	主理人name	
}
