/*
 * Serializable holder whose only data is a single public string, role_name.
 */
package com.quarora.bean;

import java.io.Serializable;

public class CooperateRoleInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public String role_name;//创作行为
}
