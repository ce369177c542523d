/*
 * Serializable holder of two public strings, id and name; no methods.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 导航信息
 */
public class NavInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
}
