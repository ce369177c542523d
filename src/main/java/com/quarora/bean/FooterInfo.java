/*
 * Serializable holder of two public strings, title and url, with no methods.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 尾部信息
 */
public class FooterInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String url;
}
