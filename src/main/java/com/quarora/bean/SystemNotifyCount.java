/*
 * Holds a notice count, a notice text and a timestamp, all as unparsed strings.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 系统通知列表
 */
public class SystemNotifyCount implements Serializable {

    private static final long serialVersionUID = 1L;

    public String notice_count;
    public String notice_content;
    public String timestatmp;
}
