/*
 * Withdrawal record holding amounts, fee, timestamps and a numeric state. It has two display
 * helpers: one gives the withdrawal time as text and the other gives the state as a label.
 */
package com.telveno.pdmm.model;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class PayWithdrawRecord extends BaseVo{
	private static final long serialVersionUID = -204622743768380456L;
	public String withdraw_id;
	public String store_id;
	public String withdraw_order;
	public double withdraw_cmount;
	public double poundage;
	public double real_cmount;
	public Long withdraw_time;
	public Long check_time;
	public String check_userid;
	public String check_username;
	public String op_userid;
	public Long tobank_time;
	public Long complete_time;
	public Long state;
	public String getWithdrawTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String result="";
		try {
			// Epoch milliseconds, formatted in the default time zone. A null withdraw_time throws
			// on unboxing; the catch logs it and the method returns the empty string.
			result=sdf.format(new Date(withdraw_time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/*
state 状态（1 申请提现 2 审核通过 3 银行处理中 4 提现完成 5 审核失败 6 提现失败）
	 */
	public String getStateName(){
		String result="";
		// Null returns empty text before any unboxed comparison. Codes 1 to 6 map to the labels
		// listed above, and any other code stays empty.
		if(state==null){
			return result;
		}
		if(state==1){
			result ="申请提现";
		}else if(state==2){
			result ="审核通过 ";
		}else if(state==3){
			result ="银行处理中";
		}else if(state==4){
			result ="提现完成";
		}else if(state==5){
			result ="审核失败";
		}else if(state==6){
			result ="提现失败";
		}
		return result;
	}
}
