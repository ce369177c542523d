/*
 * Holds one system notice: its detailed content and its creation time string.
 */
package com.quarora.bean;

import java.io.Serializable;

public class SystemNofityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public SystemNotifyDetailInfo notice;
    public String created_at;
}
