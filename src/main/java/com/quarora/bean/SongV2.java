/*
 * Holds one song row with album data, singer and team arrays, and claim, verify and single flags,
 * all as strings.
 */
package com.quarora.bean;

import java.io.Serializable;

public class SongV2 implements Serializable {

	/**
	 * This fixed id versions the serialized form. If it changes, Java deserialization of older
	 * copies fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1212L;

	public String album_id;
	public String album_img;
	public String album_name;
	public String song_name;
	public String song_id;
	public String[] singer;
	public String[] team_list;
	public String is_claimed;  //非1可以申领 1已经申领
	public String is_verify;
	public String is_alone; //1是单曲，0是非单曲

	/**
	 * Builds a one-line text of every field in declaration order, each value wrapped in single
	 * quotes.
	 */
	@Override
	public String toString() {
		return "SongV2{" +
				"album_id='" + album_id + '\'' +
				", album_img='" + album_img + '\'' +
				", album_name='" + album_name + '\'' +
				", song_name='" + song_name + '\'' +
				", song_id='" + song_id + '\'' +
				", singer='" + singer + '\'' +
				", team_list='" + team_list + '\'' +
				", is_claimed='" + is_claimed + '\'' +
				", is_verify='" + is_verify + '\'' +
				", is_alone='" + is_alone + '\'' +
				'}';
	}
}
