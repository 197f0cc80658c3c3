/*
 * Summary for a period: its date text plus the total, average and maximum cash.
 */
package com.telveno.pdmm.model;

public class IncomeReportPo extends BaseVo{
	private static final long serialVersionUID = -924013359262143855L;
	public String s_date;//订单日期
	public double sum_cash; //总销售额
	public double avg_cash; //平均交易
	public double max_cash; //最大订单
}
