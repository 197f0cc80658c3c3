package com.telveno.pdmm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Paging state: the row range, page and row totals, current page, an untyped list of rows, and a
 * page size that defaults to 10.
 */
public class Page implements Serializable {
	
	private static final long serialVersionUID = -2524104451546214295L;
	public long start; //开始行
	public long end; //结束行
	public long totalPage;//总页数
	public long total;//总行数
	public List rows; //内容
	public long currentPage; //当前页
	public long limit = 10; //每页行数
	
}
