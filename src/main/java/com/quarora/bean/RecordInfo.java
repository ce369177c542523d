/*
 * Holds one withdrawal record row: customer name, title, and creation and expiry times, all kept
 * as strings.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 提现明细
 */
public class RecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String customer_name;
	public String record_title;
	public String created_at;
	public String expired_at;
}
