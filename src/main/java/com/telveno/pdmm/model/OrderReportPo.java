/*
 * One dated row of three order counts, held as primitive longs.
 */
package com.telveno.pdmm.model;

public class OrderReportPo extends BaseVo{
	private static final long serialVersionUID = 8266512134906879677L;
	public String s_date;//订单日期
	public long v1; //线上可处理订单
	public long v2; //线下可处理订单
	public long v3; //无效订单
}
