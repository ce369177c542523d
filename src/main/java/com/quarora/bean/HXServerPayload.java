/*
 * Serializable holder pairing an MsgBodies object with an MsgExt object.
 */
package com.quarora.bean;

import java.io.Serializable;

public class HXServerPayload implements Serializable{
    private static final long serialVersionUID = 1L;
    public MsgBodies bodies;
    public MsgExt ext;
}
