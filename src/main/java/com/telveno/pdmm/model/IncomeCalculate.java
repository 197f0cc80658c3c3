/*
 * Groups income rows and summary figures for 7-, 30- and 90-day windows. Each list and each
 * summary is created empty at construction, so a fresh instance can be read without null checks.
 */
package com.telveno.pdmm.model;

import java.util.ArrayList;
import java.util.List;

public class IncomeCalculate  extends BaseVo{
	private static final long serialVersionUID = -540007432614025385L;
	public List<IncomePo> str_7 =new ArrayList<IncomePo>();
	public List<IncomePo> str_30 =new ArrayList<IncomePo>();
	public List<IncomePo> str_90 =new ArrayList<IncomePo>();
	public IncomeReportPo sum_7 =new IncomeReportPo();
	public IncomeReportPo sum_30 =new IncomeReportPo();
	public IncomeReportPo sum_90 =new IncomeReportPo();
}
