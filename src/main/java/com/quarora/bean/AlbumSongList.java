/*
 * Gson-mapped response holding an album's songs as Song3 entries plus an order string.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlbumSongList extends BaseBean implements Serializable {
	@SerializedName("data")
	public Song3[] data;
	@SerializedName("order")
	public String order;	 
}
