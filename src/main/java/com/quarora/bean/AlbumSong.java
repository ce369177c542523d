/*
 * Read-only song record from a search result: the song's id and name, its album name and cover,
 * and the names of its singers.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索到的歌曲（/search 的 data 数组元素）
 */
public class AlbumSong implements Serializable {

    private static final long serialVersionUID = 1L;

    private String song_id;
    private String song_name;
    private String album_img;
    private String album_name;
    private ArrayList<String> singer;

    public String getSong_id() {
        return song_id;
    }

    public String getSong_name() {
        return song_name;
    }

    public String getAlbum_img() {
        return album_img;
    }

    public String getAlbum_name() {
        return album_name;
    }

    /**
     * Never null: a song without singers gives an empty list.
     */
    public ArrayList<String> getSinger() {
        // When singer is null, each call returns a fresh empty list, so adding to that list stores
        // nothing on this song.
        return singer == null ? new ArrayList<String>() : singer;
    }
}
