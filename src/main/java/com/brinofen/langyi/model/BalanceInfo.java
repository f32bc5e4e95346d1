/*
 * Holds the three balance figures as the strings they arrive as; nothing here parses, formats or
 * checks them.
 */
package com.brinofen.langyi.model;

/**
 * The account balance (301000): balance, gift balance and days left.
 */
public class BalanceInfo extends Document {

	private String balance;
	private String giftBalance;
	/**
	 * Stays as text, so it must be converted before any arithmetic.
	 */
	private String leftdays;

	public String getBalance() { return balance; }
	public void setBalance(String balance) { this.balance = balance; }
	public String getGiftBalance() { return giftBalance; }
	public void setGiftBalance(String giftBalance) { this.giftBalance = giftBalance; }
	public String getLeftdays() { return leftdays; }
	public void setLeftdays(String leftdays) { this.leftdays = leftdays; }
}
