/*
 * Holds one activity item: its message text, the acting user and a song.
 */
package com.quarora.bean;

import java.io.Serializable;

public class Trend implements Serializable {
	private static final long serialVersionUID = 1L;

	public String msg;
	public UserInfo person;
	public Song song;
}
