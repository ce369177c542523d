/*
 * Serializable holder of sp_name and sp_uid strings plus a list of LyricSongInfo entries.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LyricSongListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String sp_name;//发起人
	public String sp_uid;
	public ArrayList<LyricSongInfo> list;
}
