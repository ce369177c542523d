/*
 * Serializable holder of five public strings: type, filename, thumb, msg and url; no behavior of
 * its own.
 */
package com.quarora.bean;

import java.io.Serializable;

public class MsgBodies implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type;
    public String filename;
    public String thumb;//type = img
    public String msg;//type = action
    public String url;
}
