/*
 * Serializable holder of three public strings: album_img, singer_name and song_name; no methods.
 */
package com.quarora.bean;

import java.io.Serializable;

public class IMSongInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String album_img;
	public String singer_name;
	public String song_name;
}
