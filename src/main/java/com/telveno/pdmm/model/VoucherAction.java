/*
 * Voucher campaign record with amounts as doubles, begin and end times as strings, and state
 * flags. It also holds the product scope along with the voucher_total and surplus_num counts.
 */
package com.telveno.pdmm.model;

public class VoucherAction   extends BaseVo {
	private static final long serialVersionUID = 2038486357866088707L;
	public String action_id; 
	public String action_name; 
	public String store_id; 
	public double amount; 
	public String begin_time; 
	public String end_time; 
	public double order_amount; 
	public String state; 
	public String is_use; 
	public String goodsId; 
	public int all_good; 
	public String user_id; 
	public Long voucher_total; 
	public Long surplus_num; 
	public Long create_time; 
}
