package com.quarora.bean;

import java.io.Serializable;

public class CopyRightProfileInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * data holds "true" or "false" as text, not a boolean, so compare it as a string.
     */
    public String data;
    /**
     * code 200
     * data true 已认证 false未认证
     */
}
