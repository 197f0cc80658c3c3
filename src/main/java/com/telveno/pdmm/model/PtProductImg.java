package com.telveno.pdmm.model;

/**
 * 产品组详情图
 */
public class PtProductImg   extends BaseVo  {
	public String product_id; //产品组

	public String img_path;   //图片路径
	
	/**
	 * sn is an int, so an unset value reads as 0, not null.
	 */
	public int sn;        //序列
}
