/*
 * Holds a single sku value string; UnitPo keeps a list of these.
 */
package com.telveno.pdmm.model;

public class ValuePo extends BaseVo {

	public String sku_value;
}
