package com.quarora.bean;

import java.io.Serializable;

/**
 * "f" => "push" 推送消息
 * "p" => 消息内容（url、inner、message）
 */
public class GetuiInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String f;
    public GetuiMsgInfo p;
}
