/*
 * Per-store switch values for logistics and payment, held as strings.
 */
package com.telveno.pdmm.model;

public class StoreSwitch extends BaseVo{

	private static final long serialVersionUID = -2562787817664995231L;
	public String store_id;
	public String logistic_switch;
	public String pay_switch;
}
