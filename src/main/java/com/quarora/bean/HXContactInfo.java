/*
 * Serializable holder of contact strings plus unread and total message counts as ints, with
 * equality decided by uid alone.
 */
package com.quarora.bean;

import java.io.Serializable;

public class HXContactInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uid;
    public String displayname;
    public String headimg;
    public String level;
    public String lastmsg;
    public String lasttime;
    public int msgunreadCount;
    public int msgCount;

    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }else if(getClass() != o.getClass()){
            return false;
        }
        HXContactInfo chatInfo = (HXContactInfo)o;
        // Two contacts with the same uid are equal even when their counts or last message differ;
        // a null uid on this side throws NullPointerException.
        return (uid.equals(chatInfo.uid));
    }
}
