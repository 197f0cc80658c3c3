/*
 * Serializable product record holding ids, name, a double price and freight, and sales_num and
 * store as ints. Groups, detail images and SKUs are carried as strings.
 */
package com.telveno.pdmm.model;

public class ProductPo extends BaseVo{
	private static final long serialVersionUID = 1721206501341589085L;
	public String product_id;

	public String seller_id; 

	public String category_id; 

	public String category_name; 

	public String name; 

	public double price; 

	public int sales_num ;

	public double freight; 

	public String store_id; 

	public String state; 

	public String spec_id; 

	public String spec_name;

	public String description; 

	public String img_path; 

	public int store; 

	public String unit; 

	//产品组Id
	public String group_ids;
	//产品组
	public String groups;
	//详情图片集
	public String productImgs;
	//商品SKU
	public String singleProducts;
}
