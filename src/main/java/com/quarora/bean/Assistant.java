/*
 * Serializable holder carrying a single public uid string and nothing else.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 助理
 */
public class Assistant implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uid;
}
