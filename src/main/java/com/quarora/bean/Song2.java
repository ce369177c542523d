/*
 * Holds the same song fields as Song, but keyed as id and name and without a cover image.
 * SongDetail nests it.
 */
package com.quarora.bean;

import java.io.Serializable;

public class Song2 implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;	//	歌名ID
	public String name;	//	歌名
	public String singerGroup;	//	歌手组名
	public String like; //是否喜爱
	public String like_count;//喜爱的数量

	public String is_alone; //1是单曲，0是非单曲

	/**
	 * Returns true only for exactly "1". A null flag returns false instead of throwing.
	 */
	public boolean isAlone(){
		return is_alone != null && is_alone.equals("1");
	}
}
