// Stands in for the Easemob chat SDK 2.x (not served here): thrown when a message has no such attribute.
package com.easemob.chat;

public class EaseMobException extends Exception {
    private static final long serialVersionUID = 1L;

    public EaseMobException(String message) {
        super(message);
    }
}
