/*
 * Serializable holder of two strings, thumbnail_size_height and thumbnail_size_width, kept as text
 * rather than numbers.
 */
package com.quarora.bean;

import java.io.Serializable;

public class MsgimgThumbSize implements Serializable {
    private static final long serialVersionUID = 1L;
    public String thumbnail_size_height;
    public String thumbnail_size_width;
}
