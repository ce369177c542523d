/*
 * Gson-mapped song entry, the element type of AlbumSongList.data, with id, sort and name as
 * strings plus a roleList array.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Song3 extends BaseBean  implements Serializable {
	@SerializedName("id")
	public String id;
	@SerializedName("sort")
	public String sort;
	@SerializedName("name")
	public String name;
	@SerializedName("roleList")
	public String[] roleList;
}
