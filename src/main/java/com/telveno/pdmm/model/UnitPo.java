/*
 * Named unit holding a list of sku values, which starts out null.
 */
package com.telveno.pdmm.model;

import java.util.ArrayList;

public class UnitPo extends BaseVo{
	public String name;
	public ArrayList<ValuePo> vpos;
}
