/*
 * Holds one region entry. Its children field is a single string, not a nested list.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 地区信息
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String children;
}
