/*
 * Holds a wallet's card number, bank name and amount as strings.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 钱包
 */
public class Wallet implements Serializable {
	private static final long serialVersionUID = 1L;
	public String card_no;
	public String bank;
	public String amount;
}
