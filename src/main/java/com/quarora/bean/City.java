/*
 * Serializable holder of three public strings: id, name and children.
 */
package com.quarora.bean;

import java.io.Serializable;

public class City implements Serializable{
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String children;
}
