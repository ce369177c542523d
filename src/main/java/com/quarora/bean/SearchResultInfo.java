/*
 * Gson-mapped search response splitting results into a list of vip entries and a list of songs.
 */
package com.quarora.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultInfo extends BaseBean implements Serializable {
	@SerializedName("vip")
	public ArrayList<SearchVipInfo> vip;
	@SerializedName("song")
	public ArrayList<SearchSongInfo> song;
}
