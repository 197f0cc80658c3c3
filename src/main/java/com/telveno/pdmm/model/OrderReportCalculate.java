/*
 * Order counts for 7-, 30- and 90-day windows, with a list of dated rows and one summary per
 * window. Each is created at construction, so a new instance has no null fields.
 */
package com.telveno.pdmm.model;

import java.util.ArrayList;
import java.util.List;

public class OrderReportCalculate extends BaseVo{
	private static final long serialVersionUID = 3852875416576424921L;
	public List<OrderReportPo> str_7 =new ArrayList<OrderReportPo>();
	public List<OrderReportPo> str_30 =new ArrayList<OrderReportPo>();
	public List<OrderReportPo> str_90 =new ArrayList<OrderReportPo>();
	public OrderReportPo sum_7 =new OrderReportPo();
	public OrderReportPo sum_30 =new OrderReportPo();
	public OrderReportPo sum_90 =new OrderReportPo();
}
