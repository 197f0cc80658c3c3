/*
 * One dated income row with online, offline and total cash held as doubles.
 */
package com.telveno.pdmm.model;

public class IncomePo  extends BaseVo{
	private static final long serialVersionUID = -3739160500848345991L;
	public String date;
	public double cash_online;
	public double cash_offline;
	public double total;
}
