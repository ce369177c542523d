/*
 * Serializable holder of four public strings: name, work_id, song_beat and song_rhythms, with no
 * behavior.
 */
package com.quarora.bean;

import java.io.Serializable;

public class ContriButeRole implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public String work_id;//非空表示已有数据
	public String song_beat;
	public String song_rhythms;
}
