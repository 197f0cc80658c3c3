/*
 * Describes one chart series by its name, its line colour and its y-axis values as strings; yData
 * starts as an empty list, not null.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.BaseVo;

import java.util.ArrayList;
import java.util.List;

public class OrderReportExt extends BaseVo {
	private static final long serialVersionUID = 6890534713263822139L;
	public List<String> yData = new ArrayList<String>();
	public String lineStyleColor;
	public String name;
}
