/*
 * Serializable holder of two counts, doingOrderCount and workCount, both stored as strings.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 未买的歌词句数
 */
public class NotPaidOrderCount implements Serializable {
    private static final long serialVersionUID = 1L;
    public String doingOrderCount;
    public String workCount;
}
