/*
 * Serializable holder of two public strings, name and no, without methods.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 证书
 */
public class Cert implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String no;
}
