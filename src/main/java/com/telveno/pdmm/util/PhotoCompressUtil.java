/*
 * Shrinks a photo to a target width in two steps: a power-of-two subsampled decode, then an exact
 * scale. The result is written as a quality-90 JPEG into a directory built from
 * ChoosePicturesUtils paths.
 */
package com.telveno.pdmm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩
 */
public class PhotoCompressUtil {

	/**
	 * 按宽度压缩图片，另存为JPEG（SD卡O2O/Pictures目录下），原图不动
	 * @param srcPath 原图路径
	 * @param width 目标宽度，原图比它窄时保持原宽
	 * @return 新图片路径，失败返回""
	 */
	public static String compressImage(String srcPath, int width) {
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			// 先只读尺寸，按2的倍数缩小采样，避免大图占满内存
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return "";
			}
			int sampleSize = 1;
			// The sample size doubles while the decoded width stays at least the target. For
			// outWidth 4000 and width 720, the widths tried are 2000 and 1000, and it stops at 4
			// because 500 would be too narrow.
			while (options.outWidth / (sampleSize * 2) >= width) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(srcPath, options);
			if (bitmap == null) {
				return "";
			}
			// 再按比例缩放到目标宽度
			if (bitmap.getWidth() > width) {
				// Integer math keeps the aspect ratio: a 1000×750 decode scaled to width 720 gets
				// height 750*720/1000 = 540.
				int height = bitmap.getHeight() * width / bitmap.getWidth();
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
				if (scaled != bitmap) {
					bitmap.recycle();
					bitmap = scaled;
				}
			}

			File dir = new File(ChoosePicturesUtils.SDCARD_ROOT_PATH, ChoosePicturesUtils.SAVE_PATH_CROP_SDCARD);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, ChoosePicturesUtils.getImageName() + "_compress.jpg");
			fos = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
				return "";
			}
			fos.flush();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The bitmap is recycled on every path once the file is written, so only the saved
			// path leaves this method.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
}
