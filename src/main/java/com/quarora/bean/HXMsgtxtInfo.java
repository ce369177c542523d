/*
 * Serializable holder of from, to, timestamp and messageId strings plus an MsgtxtBody and an
 * MsgExt.
 */
package com.quarora.bean;

import java.io.Serializable;

public class HXMsgtxtInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String from;
    public String to;
    public String timestamp;
    public String messageId;
    public MsgtxtBody bodies;
    public MsgExt ext;
}
