/*
 * Downloads an APK from a URL in a background AsyncTask and shows progress through a
 * DownloadNotification. When CommUtil.checkSDCard() passes, the file goes to the
 * Constants.CACHE_APK directory; otherwise it goes to the app's internal files directory. Nothing
 * happens until start() is called. The task records either a failure in mException or the finished
 * file in downApkFile. onPostExecute then reads those on the main thread and either shows an error
 * toast or finishes the notification and launches the installer.
 */
package com.telveno.pdmm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telveno.pdmm.R;
import com.telveno.pdmm.constants.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAPK {
	private Context context;
	private final String downloadUrl;
	private DownloadNewAPKTask task;

	public DownloadAPK(Context context, String downloadUrl) {
		this.context = context;
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Takes the text between the last slash and the last dot, so a URL ending in
	 * "files/client.apk" yields "client". Both download paths append ".apk" to this name again.
	 */
	public String getDownloadApkFileName(String url) {
		String downApkFileName = url.substring(url.lastIndexOf("/") + 1,
				url.lastIndexOf("."));
		return downApkFileName;
	}

	public void start() {
		// Prevents a second concurrent download from the same instance. A finished or
		// never-started task is replaced with a new one because an AsyncTask can execute only
		// once.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new DownloadNewAPKTask();
			task.execute();
		}
	}

	private class DownloadNewAPKTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set by either download method on failure. onPostExecute checks it first, so a failure
		 * decides the outcome before any file is considered.
		 */
		private Exception mException;
		/**
		 * Assigned only after the read loop completes, so it stays null when the download throws.
		 */
		private File downApkFile = null;
		/**
		 * Created along with each task, so every download gets its own notification state.
		 */
		private DownloadNotification downloadNotification = new DownloadNotification(
				context);

		@Override
		protected Void doInBackground(Void... params) {
			if (CommUtil.checkSDCard()) {
				download2Sdcard();
			} else {
				download2Memory();
			}
			return null;
		}

		private void download2Memory() {
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL myURL = new URL(downloadUrl);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				if (is == null) {
					throw new RuntimeException("stream is null");
				}

				int downLoadFileSize = 0;
				int downloadCount = 0;
				byte[] buf = new byte[4096];
				int len = 0;
				String downApkName = getDownloadApkFileName(downloadUrl);
				String apkname = downApkName + ".apk";

				String filepath = context.getFilesDir().getPath();
				File myTempFile = new File(filepath, apkname);

				fos = new FileOutputStream(myTempFile);
				downloadNotification.startDownloadProgress();

				while ((len = is.read(buf)) > 0) {
					downLoadFileSize = downLoadFileSize + len;
					fos.write(buf, 0, len);

					if (downloadCount == 0) {
						downloadNotification.updateDownloadProgress(1);
					}
					// The multiply is done in long before dividing so that large byte counts do
					// not overflow int. For example, 60000 of 1000000 bytes gives 6.
					int result = (int) (downLoadFileSize * 100L / fileSize);

					// Posts progress in roughly 5-point steps. While downloadCount is 0, every
					// chunk re-posts 1. At 6% the check 6-5>0 passes, so downloadCount becomes 5
					// and 6 is posted. The next post comes above 10%. If progress jumps, each
					// chunk advances the count by only 5, so posts continue until the count
					// catches up.
					if ((result - 5) > downloadCount) {
						downloadCount += 5;
						downloadNotification.updateDownloadProgress(result);
					}
				}

				downApkFile = myTempFile;

			} catch (Exception ex) {
				ex.printStackTrace();
				mException = ex;
			} finally {
				// Closes both streams on success and on failure. Close errors are swallowed so
				// they cannot replace the recorded exception.
				try {
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				} catch (Exception ex) {
				}
			}
		}

		private void download2Sdcard() {
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL myURL = new URL(downloadUrl);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();

				int fileSize = conn.getContentLength();

				if (is == null) {
					throw new RuntimeException("stream is null");
				}

				int downLoadFileSize = 0;
				int downloadCount = 0;
				byte buf[] = new byte[4096];
				int len = 0;
				String downApkName = getDownloadApkFileName(downloadUrl);

				// Creates the cache directory tree if it is missing, before opening the APK file
				// inside it.
				File myTempFile = new File(Constants.CACHE_APK);

				if (!myTempFile.exists()) {
					myTempFile.mkdirs();
				}
				myTempFile = new File(myTempFile, downApkName + ".apk");
				fos = new FileOutputStream(myTempFile);

				downloadNotification.startDownloadProgress();

				while ((len = is.read(buf)) > 0) {
					downLoadFileSize = downLoadFileSize + len;
					fos.write(buf, 0, len);

					if (downloadCount == 0) {
						downloadNotification.updateDownloadProgress(1);
					}

					int result = (int) (downLoadFileSize * 100L / fileSize);
					if ((result - 5) > downloadCount) {
						downloadCount += 5;
						downloadNotification.updateDownloadProgress(result);
					}
				}
				

				downApkFile = myTempFile;
			} catch (Exception ex) {
				mException = ex;
			} finally {
				try {
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				} catch (Exception ex) {
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// This runs on the main thread, which is why the toast, the notification finish and
			// the installer launch happen here rather than in doInBackground.
			if(mException != null){
				Toast.makeText(context, R.string.soft_load_error, Toast.LENGTH_LONG).show();
				if (downApkFile != null && downApkFile.exists()) {
					downApkFile.delete();
				}
			}else if (downApkFile != null) {
				downloadNotification.finishDownload(downApkFile);
				installApk();
			}
		}

		/**
		 * Opens the APK with ACTION_VIEW and the MIME type from CommUtil.getMIMEType. NEW_TASK is
		 * required because startActivity is called on a plain Context.
		 */
		private void installApk() {
			Intent installPendingIntent = new Intent();
			installPendingIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installPendingIntent.setAction(Intent.ACTION_VIEW);
			String type = CommUtil.getMIMEType(downApkFile);
			installPendingIntent.setDataAndType(Uri.fromFile(downApkFile), type);
			context.startActivity(installPendingIntent);
		}
	}
}
