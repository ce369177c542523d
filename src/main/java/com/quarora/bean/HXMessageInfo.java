/*
 * Serializable wrapper around an EMMessage whose getType maps it to a type label string.
 */
package com.quarora.bean;

import com.easemob.chat.EMMessage;

import java.io.Serializable;

public class HXMessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public EMMessage message;

    public String getType() {
        String type = "";
        // A present message that is neither text nor image yields an empty string, so callers see
        // three labels or nothing.
        if (message != null) {
            if (EMMessage.Type.TXT.equals(message.getType())) {
                type = "TXT";
            } else if (EMMessage.Type.IMAGE.equals(message.getType())) {
                type = "IMAGE";
            }
        } else {
            // 没有环信消息时视为链接消息
            type = "LINK";
        }
        return type;
    }
}
