/*
 * One order line holding order, product and sku ids, the name, quantity, snapshot, unit key, image
 * path and a double price.
 */
package com.telveno.pdmm.model;

public class OrderItemPo extends BaseVo{
	public String order_item_id;
	public String order_id; 
	public String product_id; 
	public String sku_id; 
	public String product_name; 
	public Long product_quantity; 
	public String snapshot; 
	public String unit_key;
	public String img_path;
	
	public double product_price;
	
}
