/*
 * Holds the data of one online signing: contract name and number, a list of priced roles, and
 * status, contract and certificate fields.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 在线签约数据
 */
public class SongOnLineContrackInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String name;
    public String sign_no;
    public ArrayList<SongRoleItemInfo> role;
    public String authentication;
    public String contract;
    public String customer_uid;
    public String sign_status;
    public String certificate_id;

    /**
     * Starts every string as empty and role as an empty list. A fresh object can therefore be read
     * or appended to without null checks.
     */
    public SongOnLineContrackInfo() {
        name = "";
        sign_no = "";
        role = new ArrayList<SongRoleItemInfo>();
        authentication = "";
        contract = "";
        customer_uid = "";
        sign_status = "";
        certificate_id = "";
    }

}
