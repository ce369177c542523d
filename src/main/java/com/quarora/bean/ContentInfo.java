/*
 * Serializable holder of title, img and url strings plus a body list of NotifyBodyInfo entries.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 内容段落
 */
public class ContentInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String img;
    public String url;
    public ArrayList<NotifyBodyInfo> body;
}
