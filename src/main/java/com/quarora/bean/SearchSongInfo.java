/*
 * Holds one song search result with album and claim data, and its singers as a list of names.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchSongInfo implements Serializable {

    public String song_name;
    public String album_img;
    public String song_id;
    public String album_name;
    public String is_alone;
    public String is_claimed;
    public ArrayList<String> singer;

    /**
     * Returns true only for exactly "1". Because equals is called on the literal, null, "0" and
     * any other text all give false.
     */
    public boolean isAlone() {
        return "1".equals(is_alone);
    }
}
