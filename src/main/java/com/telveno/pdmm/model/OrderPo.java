/*
 * Order record with payment, shipping, amount and pickup fields, the order's items, and a pickup
 * check that is driven by the private type_id field.
 */
package com.telveno.pdmm.model;

import java.util.ArrayList;
import java.util.List;

public class OrderPo extends BaseVo{
	private static final long serialVersionUID = 8599159228023941750L;
	public String order_id;

	public String config_id; 

	public String member_id; 
	
	public String store_id; 

	public String ordersn; 

	public Long orderstatus; 

	public Long payment_status; 

	public String payment_config_name; 

	public Long shipping_status; 

	public String ship_name; 

	public String ship_area; 

	public String ship_address; 

	public String ship_zip_code; 

	public String ship_phone; 

	public double product_weight; 

	public Long product_total_quantity;

	public double product_total_price; 

	public double payment_fee; 

	public double remit_fee; 

	public String memo; 

	public double total_mount; 

	public double paid_amount; 
	
	public Long create_time; 

	public double deliveryfee; 

	//配送方式
	public String deliverytypename; 


	public String store_name; 

	
	/**
	 * Starts as an empty list, so callers can add items without first checking for null.
	 */
	public List<OrderItemPo> items =new ArrayList<OrderItemPo>();
	
	public String orderStateName;
	
	private String type_id;
	//自提时间
	public String self_time; 
	//自提点名称
	public String sele_get_name; 
	
	public boolean isToShop(){
		// True only when type_id is exactly the string "2"; null or any other value gives false.
		return "2".equals(type_id);
	}
}
