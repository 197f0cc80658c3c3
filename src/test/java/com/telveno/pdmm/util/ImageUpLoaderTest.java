/*
 * Tests ImageUpLoader against the test HTTP server. upload collects one line per callback and
 * idles until every picture has reported, and the lists are compared in order, so callbacks must
 * arrive in picture order. A small file in the cache directory is uploaded three times with
 * different outcomes, one success and two failures. The stored file is then read back from the
 * server, and an upload to a missing page must fail with the HTTP error.
 */
package com.telveno.pdmm.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.model.UploadVoucherImageVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** ImageUpLoader: one callback a picture, on the main thread, telling success or why it failed. */
public class ImageUpLoaderTest extends AppTestBase {
	private static final String ROOT = "http://api.shop.example:9090";

	private static UploadVoucherImageVo vo(File local, String server) {
		UploadVoucherImageVo vo = new UploadVoucherImageVo();
		vo.picLocalPath = local.getPath();
		vo.picServerFileName = server;
		return vo;
	}

	private static List<String> upload(List<UploadVoucherImageVo> pictures, String url) {
		final List<String> results = new ArrayList<String>();
		new ImageUpLoader().upLoadPictures(pictures, url, new ImageUpLoader.ImageUpLoaderCallback() {
			public void imageUpLoadSuccess(String localPath, String serverFile) {
				// Result lines are "ok", file name and server name for a success, or error code,
				// file name and message for a failure.
				results.add("ok " + new File(localPath).getName() + " " + serverFile);
			}

			public void imageUplaodFaied(String localPath, int errorCode, String errorMsg) {
				results.add(errorCode + " " + new File(localPath).getName() + " " + errorMsg);
			}
		});
		// A picture that reports twice or never would keep the count from matching and the wait
		// would not end properly.
		idleUntil("every picture reported", () -> results.size() == pictures.size());
		return results;
	}

	@Test
	public void eachPictureReportsSuccessOrWhyItFailed() throws IOException {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File photo = new File(dir, "photo.jpg");
		// The content need not be a real image; only the bytes are compared afterwards.
		byte[] bytes = "not really a jpeg".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(bytes);
		out.close();

		// gone.jpg was never written, so it fails with -9001 before any request. The server name
		// "no-root.jpg" has no leading slash and ends in -9005.
		assertEquals(asList("ok photo.jpg /images/product/up1.jpg", "-9001 gone.jpg 本地文件不存在", "-9005 photo.jpg 系统错误"),
				upload(asList(vo(photo, "/images/product/up1.jpg"), vo(new File(dir, "gone.jpg"), "/images/product/up2.jpg"),
						vo(photo, "no-root.jpg")), ROOT + "/upload"));
		// The uploaded file is served again under /resource plus its server name, byte for byte.
		InputStream in = new URL(ROOT + "/resource/images/product/up1.jpg").openStream();
		byte[] served = new byte[bytes.length];
		assertEquals(bytes.length, in.read(served));
		in.close();
		assertArrayEquals(bytes, served);

		// Posting to a page that does not exist fails every picture with -888.
		assertEquals(asList("-888 photo.jpg http请求错误"), upload(asList(vo(photo, "/images/product/up3.jpg")), ROOT + "/no-such-page"));
	}
}
