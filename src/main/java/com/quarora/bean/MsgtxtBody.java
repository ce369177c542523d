/*
 * Serializable holder of two public strings, type and msg, with no methods.
 */
package com.quarora.bean;

import java.io.Serializable;

public class MsgtxtBody implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type;
    public String msg;
}
