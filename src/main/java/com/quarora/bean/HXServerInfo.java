/*
 * Serializable holder of msg_id, timestamp and to strings plus a nested HXServerPayload.
 */
package com.quarora.bean;

import java.io.Serializable;

public class HXServerInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String msg_id;
    public String timestamp;
    public String to;
    public HXServerPayload payload;
}
