/*
 * Voucher image to upload, with a local path, the file name on the server after upload, and a
 * name.
 */
package com.telveno.pdmm.model;

public class UploadVoucherImageVo  extends BaseVo {

	private static final long serialVersionUID = 2042078709922460550L;
	public String picLocalPath;			//图片本地路径
	public String picServerFileName;	//图片上传服务器后的名称
	public String picDesc; 	//图片名
}
