/*
 * Serializable holder of four public strings: price, info, expired_at and phone, with no methods.
 */
package com.quarora.bean;

import java.io.Serializable;

public class PayInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String price;
	/**
	 * 智能引擎价格.
	 */
	public String info;
	public String expired_at;
	public String phone;
}
