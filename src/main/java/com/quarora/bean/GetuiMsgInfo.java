/*
 * Serializable holder of three public strings: url, inner and message, with no behavior.
 */
package com.quarora.bean;

import java.io.Serializable;

public class GetuiMsgInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String url;
    public String inner;
    public String message;
}
