/*
 * Serializable pair of public strings, name and id, with no logic.
 */
package com.quarora.bean;

import java.io.Serializable;

public class BankName implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;//key：英文名称
	public String id;//key：中文名称
}
