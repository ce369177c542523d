/*
 * Plain serializable record of a liked work, with id, name, singer and icon as public strings.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 我喜欢的作品（/work/like/my 的 data 数组元素）
 */
public class LikeSong implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String singer;
    public String icon;
}
