/*
 * Holds just an audio file address and a title, both strings.
 */
package com.quarora.bean;

import java.io.Serializable;

public class SongInfo implements Serializable {
	private static final long serialVersionUID = 1L;


	
	public String mp3URL;	//	音乐文件URL
	public String title;	//	标题
	
}
