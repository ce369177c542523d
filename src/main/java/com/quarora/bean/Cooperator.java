/*
 * Serializable holder of uid, displayname, headimg, is_cooperate and level strings plus lists of
 * CooperateRoleInfo and CooperateWorklist entries, with a toString that prints every field.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Cooperator implements Serializable{
    private static final long serialVersionUID = 1L;
    public String uid;
    public String displayname;
    public String headimg;
    public String is_cooperate;//是否跟当前用户合作过
    public String level;
    public ArrayList<CooperateRoleInfo> rolelist;
    public ArrayList<CooperateWorklist> worklist;

    @Override
    public String toString() {
        // Null fields print as the text null; the lists print through ArrayList's toString, and
        // since their element classes override nothing, each element shows as class name and hash.
        return "Cooperator{" +
                "uid='" + uid + '\'' +
                ", is_cooperate='" + is_cooperate + '\'' +
                ", level='" + level + '\'' +
                ", displayname='" + displayname + '\'' +
                ", headimg='" + headimg + '\'' +
                ", rolelist=" + rolelist +
                ", worklist=" + worklist +
                '}';
    }
}
