/*
 * Serializable holder of from, to, timestamp and messageId strings plus an MsgimgBody and an
 * MsgExt.
 */
package com.quarora.bean;

import java.io.Serializable;

public class HXMsgimgInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String from;
    public String to;
    public String timestamp;
    public String messageId;
    public MsgimgBody bodies;
    public MsgExt ext;
}
