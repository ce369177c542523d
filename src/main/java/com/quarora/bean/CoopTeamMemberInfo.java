/*
 * Serializable holder of six public strings: avatar_url, display_name, uid, phone_number, level
 * and introduction; no methods.
 */
package com.quarora.bean;

import java.io.Serializable;

public class CoopTeamMemberInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String avatar_url;
    public String display_name;// 昵称
    public String uid;
    public String phone_number;
    public String level;// 0 普通用户、1-3 VIP、4-5 官方
    public String introduction;
}
