/*
 * Holds one song entry with its like state and count, cover image and single flag.
 */
package com.quarora.bean;

import java.io.Serializable;

public class Song implements Serializable {
	private static final long serialVersionUID = 1L;

	public String songID;	//	歌名ID
	public String songName;	//	歌名
	public String singerGroup;	//	歌手组名
	public String like; //是否喜爱
	public String like_count;//喜爱的数量
	public String album_img; //专辑图片
	public String is_alone; //1是单曲，0是非单曲

	/**
	 * Null-safe check: returns true only when is_alone is exactly "1". Null or "0" gives false.
	 */
	public boolean isAlone(){
		return is_alone != null && is_alone.equals("1");
	}
}
