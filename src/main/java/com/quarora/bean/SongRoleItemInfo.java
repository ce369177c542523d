/*
 * Holds one role's name and price within a signing, both strings.
 */
package com.quarora.bean;

import java.io.Serializable;

// 在线签约中role模块数据
public class SongRoleItemInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    public String name;
    public String price;

    /**
     * Both fields start as empty strings rather than null.
     */
    public SongRoleItemInfo() {
        name = "";
        price = "";
    }
}
