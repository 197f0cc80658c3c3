/*
 * Compresses one local image to Constants.PRODUCT_DESC_IMAGE_WIDTH on whatever thread runs it and
 * reports the result to a Handler. A message with what 1 carries the compressed file's path. A
 * message with what 0 and an empty string means compression threw or returned nothing.
 */
package com.telveno.pdmm.util;

import android.os.Handler;
import android.os.Message;

import com.telveno.pdmm.constants.Constants;

import java.io.File;

public class ImageRunnable implements Runnable {

	public static int DELETE_FLAG = 0;
	public static int UN_DELETE_FLAG = 1;
	private String srcImagePath; // 需要压缩的图片所在本地路径
	private Handler handler = null;
	private int type = DELETE_FLAG;

	public ImageRunnable(String srcImagePath, int type, Handler handler) {
		this.srcImagePath = srcImagePath;
		this.type = type;
		this.handler = handler;
	}

	@Override
	public void run() {
		// A null or empty path returns without sending any message, so the handler is never
		// notified.
		if (srcImagePath != null && srcImagePath.length() > 0) {
			dealSingleTask();
		}
	}

	private void dealSingleTask() {
		Message msg = null;
		try {
			msg = new Message();
			String destImagePaht = PhotoCompressUtil.compressImage(
					srcImagePath, Constants.PRODUCT_DESC_IMAGE_WIDTH);
			if (destImagePaht != null && destImagePaht.length() > 0) {
				msg.what = 1;
				msg.obj = destImagePaht;
			} else {
				msg.what = 0;
				msg.obj = "";
			}

		} catch (Exception e) {
			msg.what = 0;
			msg.obj = "";
		} finally {
			// With DELETE_FLAG the source file is deleted even when compression failed, and before
			// the handler receives the message.
			if (type == DELETE_FLAG) {
				File file = new File(srcImagePath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
		handler.sendMessage(msg);
	}

}
