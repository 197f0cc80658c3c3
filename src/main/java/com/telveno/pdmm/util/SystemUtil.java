/*
 * Static helpers that build web and image URLs from the roots held by MainApplication, generate
 * server image names, compare app versions, and render QR codes into bitmaps. Others close the
 * main activity and create padded, centered radio buttons. The methods share no state apart from
 * the public order_id field.
 */
package com.telveno.pdmm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.constants.Constants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;
import java.util.UUID;

/** 
 * 系统辅助类
 * @description 与系统相关的静态工具类
 */
public class SystemUtil {
	public static String order_id = "";
	
	/**
	 * 获取图片的全路径
	 * @param picServerFileName
	 * @return
	 */
	public static String getFullImgPath(String picServerFileName){
		// The name is appended to the resource root with no separator added between them.
		return MainApplication.getInstance().getResource_url() + picServerFileName;
	}
	/**
	 * 创建商圈的url，需要用webView 加载
	 * @param store_id
	 * @return
	 */
	public static String createStoreUrl(String store_id){
		return MainApplication.getInstance().getRoot_url()+"/wx/store/queryDetail.do?store_id="+store_id;
	}
	
	/**
	 * 创建商品的url，需要用webView 加载
	 * @param product_id
	 * @return
	 */
	public static String createProductUrl(String product_id){
		return MainApplication.getInstance().getRoot_url()+"/wx/product/queryById.do?" +
				"type=1&product_id="+product_id;
	}
	/**
	 * 创建图片服务器放置的路径
	 */
	public static String createPicServerPath(String picLocalPath){
		// For example, "/x/a.jpg" gives "/images/product/" plus 32 hex characters plus ".jpg". The
		// extension is everything from the last dot, and a path without a dot throws
		// StringIndexOutOfBoundsException.
		return ImageUpLoader.RootFolder + UUID.randomUUID().toString().replace("-", "")
		+ picLocalPath.substring(picLocalPath.lastIndexOf("."),picLocalPath.length());
	}

	/**
	 * 是否为服务器的路径地址
	 * @param a_url
	 * @return
	 */
	public static boolean isServerPath(String a_url){
		// Any path that does not start with the SD card root counts as a server path.
		return  !a_url.startsWith(ChoosePicturesUtils.SDCARD_ROOT_PATH);
	}
	/**
	 * 比较本地和服务器端的版本
	 * @param localVersion
	 * @param minVersion
	 * @param maxVersion
	 * @return
	 */
	public static int compareVersion(int localVersion,int minVersion,int maxVersion){
		// minVersion is inclusive and maxVersion is exclusive. With min 3 and max 8, a local
		// version of 5 gives UPGRADE_HINT, 2 gives UPGRADE_FORCE, and 8 or more gives
		// UPGRADE_NONEED.
		if(localVersion>=minVersion&&localVersion<maxVersion){
			return Constants.UPGRADE_HINT;
		}else if(localVersion<minVersion){
			return Constants.UPGRADE_FORCE;
		}

		return Constants.UPGRADE_NONEED;
	}

	/**
	 * 销毁MainActivity
	 */
	public static void destroyMainActivity(){
		if(MainActivity.mainActivity != null){
			MainActivity.mainActivity.finish();
		}
	}
	/**
	 * 生成二维码bitmap对象
	 * @param content
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap createQRImage(String content,int width,int height) {
		try {
			// Null or empty content returns null without encoding anything.
			if(content==null||"".equals(content)||content.length()<1){
				return null;
			}
			
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(content,
					BarcodeFormat.QR_CODE, width, height, hints);
			
			// Pixels are stored row by row: pixel (x, y) goes at y * width + x, black where the
			// matrix bit is set and white elsewhere.
			int[] pixels = new int[width * height];
			
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * width + x] = Color.BLACK;
					}
					else {
						pixels[y * width + x] = Color.WHITE;
					}
					
				}
			}
			
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 创建RadioButton
	 * @param context
	 * @param id
	 * @param text
	 * @return
	 */
	public static RadioButton createRadioButton(Context context, int id, String text){
		RadioButton btn = new RadioButton(context);
		btn.setId(id);

		RadioGroup.LayoutParams btnLayParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		// A 10 px right margin spaces buttons placed side by side in a RadioGroup.
		btnLayParams.rightMargin = 10;
		btn.setLayoutParams(btnLayParams);

		btn.setButtonDrawable(R.color.transparent);
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(10,10,10,10);
		btn.setText(text);
		return btn;
	}


}
