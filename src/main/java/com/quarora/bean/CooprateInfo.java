/*
 * Serializable holder of four public strings: uid, displayname, headimg and level, with no
 * behavior.
 */
package com.quarora.bean;

import java.io.Serializable;

public class CooprateInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String uid;
    public String displayname;
    public String headimg;
    public String level;// 0 普通用户 1一级VIP  2二级VIP 3:3级VIP
}
