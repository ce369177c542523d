/*
 * Serializable wrapper whose only data is a public list of BankName entries held in bank_code.
 */
package com.quarora.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Bankinfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public ArrayList<BankName> bank_code;//bank_code：银行名称列表，key：英文名称（name），key：中文名称（id）
}
