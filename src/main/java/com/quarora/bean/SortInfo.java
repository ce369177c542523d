/*
 * Holds one category with its id, full and short names and a logo address, all strings.
 */
package com.quarora.bean;

import java.io.Serializable;

public class SortInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String sort_name;
	public String sort_logo;
	public String sort_short_name;
}
