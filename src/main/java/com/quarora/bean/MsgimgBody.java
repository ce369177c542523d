/*
 * Serializable holder of seven strings including url, secret, thumb and file_length, plus a nested
 * MsgimgThumbSize.
 */
package com.quarora.bean;

import java.io.Serializable;

public class MsgimgBody implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type;
    public String url;
    public String filename;
    public String secret;
    public String thumb;
    public String thumb_secret;
    public MsgimgThumbSize thumb_size;
    public String file_length;
}
