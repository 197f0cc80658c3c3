/*
 * One dated row holding store uv and pv counts as longs.
 */
package com.telveno.pdmm.model;

public class VisitReportPo   extends BaseVo{
	private static final long serialVersionUID = -7993183274888660688L;
	public String s_date;//订单日期
	public long store_uv;
	public long store_pv;
}
