package com.quarora.bean;

import java.io.Serializable;

public class ChatUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String toChatUserId;
    public String toChatDisplayname;
    public String sourceType;//from
    public String support;//加入群组时使用
    public String teamserviceid;// from order gainTeamWork id;submit work id;
    public String skill_group;//加入群组时使用
    public String quarora_uid;// is order user id;submit works come from creatorId
}
