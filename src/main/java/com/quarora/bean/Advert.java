/*
 * Serializable holder of four public strings (type, title, img, href) with no behavior of its own.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 广告
 */
public class Advert implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type;
    public String title;
    public String img;
    public String href;
}
