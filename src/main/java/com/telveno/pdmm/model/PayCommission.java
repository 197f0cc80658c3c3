/*
 * Commission record for one order, with a formatter that turns commission_time into text accurate
 * to the minute.
 */
package com.telveno.pdmm.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayCommission extends BaseVo{
	public String commission_id;
	public String store_id;
	public String order_id;
	public double order_amount;
	public double proportion;
	public double commission_amount;
	public int day;
	public Long commission_time;
	
	public String getCommissionTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String result="";
		try {
			// The value is read as epoch milliseconds. A null value throws on unboxing; the catch
			// logs it and the method returns empty text.
			result=sdf.format(new Date(commission_time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
