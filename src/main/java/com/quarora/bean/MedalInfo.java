/*
 * Serializable medal record with a name and an optional colour string.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 团队服务的勋章
 */
public class MedalInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    /** "#RRGGBB"，可能为空 */
    public String color;
}
