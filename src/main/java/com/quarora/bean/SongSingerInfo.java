/*
 * Gson-mapped pair of song_sort and cd_sort strings, left unparsed for callers.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SongSingerInfo extends BaseBean implements Serializable {
	@SerializedName("song_sort")
	public String song_sort;
	@SerializedName("cd_sort")
	public String cd_sort;
}
