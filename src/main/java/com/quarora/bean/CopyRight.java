/*
 * Serializable holder of two public strings, order_no and detail; the trailing block comment shows
 * a sample.
 */
package com.quarora.bean;

import java.io.Serializable;

public class CopyRight implements Serializable{
	private static final long serialVersionUID = 1L;
	public String order_no;
	public String detail;
	/*
	 * {
        "order_no": "251-47",
        "detail": "共332元 | 已完成"
    },
	 */
}
