/*
 * Serializable holder of six song strings, a hasChoose boolean defaulting to false and a playState
 * string; callers read and set fields directly.
 */
package com.quarora.bean;

import java.io.Serializable;

public class LyricSongInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String mp3;
	public String song_beat;
	public String song_rhythms;
	public String lyric_content;
	public boolean hasChoose;
	public String playState;//1 -- play 2 -- stop 3 -- pause
}
