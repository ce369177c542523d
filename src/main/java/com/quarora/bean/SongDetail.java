/*
 * Gathers the data for one song page: the song, its album, team groups, album styles and role
 * names.
 */
package com.quarora.bean;

import java.io.Serializable;

public class SongDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	public Song2 song;	//		歌曲信息
	public Album album;	//		专辑信息
	public Team[] team;
	public String[] album_style;
	public String[] roleList;
	
}
