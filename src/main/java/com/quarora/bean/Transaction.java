/*
 * Holds one transaction row: amount, description, income-or-spending code and creation time, all
 * strings.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 交易记录
 */
public class Transaction implements Serializable {
	private static final long serialVersionUID = 1L;
	public String amount;
	public String description;
	public String pay_type; //1:收入 2:支出
	public String create_at;
}
