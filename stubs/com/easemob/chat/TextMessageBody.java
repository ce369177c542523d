// Stands in for the Easemob chat SDK 2.x (not served here): a text body.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
    private static final long serialVersionUID = 1L;

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
