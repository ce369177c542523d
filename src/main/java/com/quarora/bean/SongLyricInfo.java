/*
 * Holds the lyric and signing state of one song, plus audio file, tempo, beat and length values
 * kept as text.
 */
package com.quarora.bean;

import java.io.Serializable;

public class SongLyricInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String is_show_signature_direct;  	//是否可以发起歌词转直接续签 1 是，0否
        public String my_song_signature_status;//1为待审核，2为待续签,3为续签中,4为待作者确认歌词,5为作者未通过,6为签约完成,7为无权限
        public String signature_direct_path;
        public String is_register; //是否已经签约
        
        /**
         * These audio values are raw strings, so any numeric use needs parsing first.
         */
        public String mp3;
        public String bpm;
        public String beat;
        public String time_long;
        public String name;
        public String signature_name;
        public String signature_status;

	
}
