/*
 * Serializable holder pairing a nested Cert object with a cert_status string; no logic.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 认证
 */
public class Certificate implements Serializable {
    private static final long serialVersionUID = 1L;
    public Cert cert;
    public String cert_status;//0:未认证,1:认证中,2:认证不通过,3:已认证
}
