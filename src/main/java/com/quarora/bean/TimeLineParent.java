/*
 * Holds one timeline album header: title, issue time, icon, singers as one string, album id and
 * single flag.
 */
package com.quarora.bean;

import java.io.Serializable;

public class TimeLineParent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String album_title;
    public String issutime;
    public String album_icon;
    public String singers;
    public String album_id;
    public String is_alone;

    /**
     * Null-safe check: only "1" counts as a single.
     */
    public boolean isAlone(){
        return is_alone != null && is_alone.equals("1");
    }

}
