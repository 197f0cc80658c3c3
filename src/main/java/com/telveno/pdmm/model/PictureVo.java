/*
 * Picture for upload or editing, with ids, names and paths. The Bitmap is transient, so it is null
 * after deserialization.
 */
package com.telveno.pdmm.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PictureVo implements Serializable {
	public String picId;		//商品图片的本地id
	public String picName;		//图片名称
	public String picSuffix; 	//图片后缀
	public String picLocalPath; //本地图片路径
	public String picNetworkPath; //网络图片路径
	public transient Bitmap picBitmap; 	//本地图片临时对象
	public String KEY;			//判断修改图片时，此值为"add"表示新增，值为"ed"表示修改
}
