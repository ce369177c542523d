/*
 * Serializable holder of text, textcolor and textsize, all kept as strings, with no behavior.
 */
package com.quarora.bean;

import java.io.Serializable;

public class NotifyBodyInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String text;
    public String textcolor;
    public String textsize;
}
