package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 常用角色（/user/topusedrole 的 data）：用户自己用过的和系统推荐的角色名
 */
public class Clamiproduction implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<String> user;
    private ArrayList<String> system;

    /**
     * Never null: a missing list gives an empty one.
     */
    public ArrayList<String> getUser() {
        return user == null ? new ArrayList<String>() : user;
    }

    public ArrayList<String> getSystem() {
        return system == null ? new ArrayList<String>() : system;
    }
}
