/*
 * Holds one song inside a timeline album, together with the names of the roles it contains.
 */
package com.quarora.bean;

import java.io.Serializable;

public class SingerSongInfo implements Serializable {
	private static final long serialVersionUID = 1L;


	
	public String song_id;	//	歌曲id
	public String song_name;// 	歌曲名
	public String song_sort;// 	包含某个角色歌曲的序号
	public String[] role_names;	//包含的角色名
	
}
