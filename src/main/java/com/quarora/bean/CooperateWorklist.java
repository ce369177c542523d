/*
 * Serializable holder of four public strings: song_id, song_name, album_name and album_icon,
 * without any methods.
 */
package com.quarora.bean;

import java.io.Serializable;

public class CooperateWorklist implements Serializable{
    private static final long serialVersionUID = 1L;
    public String song_id;
    public String song_name;
    public String album_name;
    public String album_icon;
}
