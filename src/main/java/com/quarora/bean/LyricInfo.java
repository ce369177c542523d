package com.quarora.bean;

import java.io.Serializable;

public class LyricInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * All flags here are strings, so compare them as text rather than as booleans.
     */
    public String is_register;
    public String signature_direct_path;
    public String is_show_signature_direct;
    public String signature_status;
    public String signature_name;
    public String content;
    public String my_lyric_signature_status;
}
