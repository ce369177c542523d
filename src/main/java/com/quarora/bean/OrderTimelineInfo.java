/*
 * Serializable holder of one timeline entry: from, text, timestamp and type strings, an array of
 * image URLs and a SongInfo list.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderTimelineInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String from;
    public String text;
    public String timestamp; // 10位时间戳
    public String type; // [message, songs, auditions, images, briefing, notes]
    public String[] imgURLs;
    public ArrayList<SongInfo> song;

}
