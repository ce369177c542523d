/*
 * Holds a contact's username and nick, the two columns UserDao writes for each row.
 */
package com.easemob.chatuidemo.domain;

/**
 * A chat contact.
 */
public class User {

    private String username;
    private String nick;

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }
}
