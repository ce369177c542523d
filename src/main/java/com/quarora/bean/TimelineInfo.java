/*
 * Holds one album on a singer's timeline, with its songs as SingerSongInfo entries and an array of
 * singer names.
 */
package com.quarora.bean;

import java.io.Serializable;

public class TimelineInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String album_title;	//	专辑标题
	public String album_id;	//		专辑id
	public String issutime;	//	发行时间
	public SingerSongInfo[] songs;
	public String[] singers;
	public String album_icon;	//	专辑封面图	
	
}
