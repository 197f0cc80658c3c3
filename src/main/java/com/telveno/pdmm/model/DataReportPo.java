/*
 * Serializable record of a report's cash amount, store visitor count and order count.
 */
package com.telveno.pdmm.model;

public class DataReportPo  extends BaseVo{
	private static final long serialVersionUID = 2653074517873502282L;
	public double cash; //金额
	public long store_uv; //访客
	public long v1;//订单数
}
