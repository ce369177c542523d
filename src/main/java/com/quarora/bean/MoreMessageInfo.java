/*
 * Serializable holder of two public strings, title and content, with no methods.
 */
package com.quarora.bean;

import java.io.Serializable;

public class MoreMessageInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String title;
    public String content;
}
