/*
 * Serializable holder of an account's money figures, each a double: balance, commission, unsettled
 * and withdrawal amounts.
 */
package com.telveno.pdmm.model;

public class AccountVo extends BaseVo{
	private static final long serialVersionUID = 8278107060929846009L;
	public double balance;
	public double commission_amount;
	public double nosettlement;
	public double withdraw_cmount;
}
