// Stands in for the Easemob chat SDK 2.x (not served here): the body of a message.
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
    private static final long serialVersionUID = 1L;
}
