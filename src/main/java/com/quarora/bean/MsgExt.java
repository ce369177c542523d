/*
 * Serializable holder of four public strings: uid, level, headimg and displayname.
 */
package com.quarora.bean;

import java.io.Serializable;

public class MsgExt implements Serializable {
    public String uid;
    public String level;
    public String headimg;
    public String displayname;
}
