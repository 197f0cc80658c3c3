/*
 * Visit figures for 7-, 30- and 90-day windows, with a list of dated rows and a summary per
 * window. All of them are created at construction, so a new instance holds no nulls.
 */
package com.telveno.pdmm.model;

import java.util.ArrayList;
import java.util.List;

public class VisitReportCalculate  extends BaseVo{
	private static final long serialVersionUID = -6514279468118715517L;
	public List<VisitReportPo> str_7 =new ArrayList<VisitReportPo>();
	public List<VisitReportPo> str_30 =new ArrayList<VisitReportPo>();
	public List<VisitReportPo> str_90 =new ArrayList<VisitReportPo>();
	public VisitReportPo sum_7 =new VisitReportPo();
	public VisitReportPo sum_30 =new VisitReportPo();
	public VisitReportPo sum_90 =new VisitReportPo();
}
