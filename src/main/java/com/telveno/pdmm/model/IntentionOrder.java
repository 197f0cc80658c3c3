/*
 * Order-intention record of store, user, address and state fields, with two derived display
 * strings: a distance label in kilometres and a state name.
 */
package com.telveno.pdmm.model;

import java.math.BigDecimal;

public class IntentionOrder extends BaseVo {
	private static final long serialVersionUID = 4181965180737591064L;
	public String receive_store_id;
   	public String receive_store_name;
   	public String order_id;
   	public String distance;
   	public String receive_time;
   	public Long  order_state;
   	public String create_time;
   	public String create_user_phone;
   	public String order_content;
   	public String order_no;
   	public String create_user_id;
	public String create_user_name;
	public String order_state_name;
	public String send_lbs;
	public String send_address;
	public String receive_user_id;
	public int query_type;
	public int store_num;
	public String store_id;
	public Long version;
	
	// distance is in meters; shown in kilometers
	public String getOrderDistance(){
		String result="-";
		// Null or empty distance keeps the dash, while non-numeric text makes the BigDecimal
		// constructor throw NumberFormatException.
		if(distance!=null&&!"".equals(distance)){
			BigDecimal km = new BigDecimal(distance);
			// Converts metres to kilometres, rounded half-up to two places, before the comparison.
			// For example, "400" gives 0.40 and the fixed below-0.5 label, and "499" gives 0.50,
			// which becomes "0.50" plus the kilometre suffix.
			km=km.divide(new BigDecimal(1000),2,BigDecimal.ROUND_HALF_UP);;
			if(km.compareTo(new BigDecimal("0.5"))<0){
				result="小于0.5公里";
			}else{
				result = km.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "公里";
			}
		}
		return result;
	}
	
	public String getOrder_state_name(){
		// order_state is unboxed here, so it must be non-null. Codes 0 to 3 overwrite
		// order_state_name, and any other code returns the field's current value unchanged.
		if (order_state == 0) {
			order_state_name = "待接单";
		}
		if (order_state == 1) {
			order_state_name = "已接单";
		}
		if (order_state == 2) {
			order_state_name = "已取消";
		}
		if (order_state == 3) {
			order_state_name = "已完成";
		}
		
	
		return order_state_name;
	}
}
