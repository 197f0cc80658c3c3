/*
 * Links one product id to one voucher action id; the empty constructor leaves both null.
 */
package com.telveno.pdmm.model;

public class VoucherGoods extends BaseVo{
	private static final long serialVersionUID = 8300162566675437969L;
	public String product_id;
	public String action_id;
	public VoucherGoods(){
		
	}
	public VoucherGoods(String pid,String aid){
		this.product_id=pid;
		this.action_id=aid;
	}
}
