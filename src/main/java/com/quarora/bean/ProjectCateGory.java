/*
 * Serializable holder of count, id and name, all three kept as strings.
 */
package com.quarora.bean;

import java.io.Serializable;

public class ProjectCateGory implements Serializable{
	private static final long serialVersionUID = 1L;
	public String count;
	public String id;
	public String name;
}
