/*
 * Serializable holder of uid, displayname and headimg strings, a rolename list of plain strings
 * and a work_list of Worklist items.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 制作人
 */
public class Producer implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uid;
    public String displayname;
    public String headimg;
    public ArrayList<String> rolename;// 角色
    public ArrayList<Worklist> work_list;
}
