/*
 * Product specification record in which every value is held as a string.
 */
package com.telveno.pdmm.model;

public class ProductSpec extends BaseVo{
	private static final long serialVersionUID = 5899229377328600102L;
	public String id;
	public String specifications;
	public String brand_name; 
	public String catagory_name; 
	public String unit_name; 
	public  String net_weight; 
	public String description; 
	public String sales_price; 
	public String mall_category_id; 
	public String title_img; 
	public String remark;
	
	@Override
	public String toString() {
		// Joins brand, category and specifications with no separator, and any null part appears as
		// the text null.
		return brand_name+catagory_name+specifications;
	}
	
}
