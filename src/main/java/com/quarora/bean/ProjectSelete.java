/*
 * Holds one selectable project option: id, name, input placeholder text and an is_ciqu flag, all
 * as strings.
 */
package com.quarora.bean;

import java.io.Serializable;

public class ProjectSelete implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
        public String placeholder;
	public String is_ciqu;

}
