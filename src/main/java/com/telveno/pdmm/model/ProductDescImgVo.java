/*
 * Product description image with a local path, a network URL and a name.
 */
package com.telveno.pdmm.model;

public class ProductDescImgVo  extends BaseVo {

	private static final long serialVersionUID = 2042078709922460550L;
	public String picLocalPath;		//图片本地路径
	public String picUrl;		//图片网络路径
	public String picDesc; 	//图片名
}
