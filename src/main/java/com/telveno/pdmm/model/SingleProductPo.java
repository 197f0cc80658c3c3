/*
 * One SKU: its id, plus quantity, price and unit key, all held as strings.
 */
package com.telveno.pdmm.model;

public class SingleProductPo extends BaseVo {
	private static final long serialVersionUID = -4906829816310858791L;

	public String single_product_id;

	public String quantity; 

	public String price; 

	public String unit_key; 
}
