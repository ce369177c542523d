/*
 * Holds one work entry: its name, icon address and linked song id.
 */
package com.quarora.bean;

import java.io.Serializable;

public class Worklist implements Serializable {
	private static final long serialVersionUID = 1L;
        public String name;
        public String icon;
        public String song_id;
}
