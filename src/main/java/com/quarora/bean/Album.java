/*
 * Serializable data holder with four public strings: name, icon, id and original_icon; no methods.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 专辑相关信息
 */
public class Album implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String icon;
    public String id;
    public String original_icon;
}
