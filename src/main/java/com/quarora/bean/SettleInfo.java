/*
 * Holds one settlement row with party, amount, type code, time and remark, all kept as unparsed
 * strings.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 结算明细
 */
public class SettleInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String settle_auth;
	public String settle_amount;
	public String settle_type; //1:收入  2:支出
	public String created_at;
	public String remark;  //备注
}
