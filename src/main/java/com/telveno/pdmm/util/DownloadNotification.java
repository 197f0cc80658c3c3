/*
 * Shows and updates a single status-bar notification with a custom progress layout for an APK
 * download. The constructor builds the notification, its RemoteViews and a content intent.
 * startDownloadProgress, updateDownloadProgress and finishDownload then rewrite the shared
 * RemoteViews and re-post under the same id, so each call replaces the one before it.
 * finishDownload swaps in an auto-cancelling notification whose tap opens the downloaded APK for
 * installation.
 */
package com.telveno.pdmm.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.telveno.pdmm.R;

import java.io.File;

public class DownloadNotification implements PendingIntent.OnFinished {
	private Context context;
	/**
	 * Every post uses this id, so updates replace the previous notification instead of stacking.
	 * onSendFinished cancels by the same id.
	 */
	private int DOWNLOAD_NOTIFICATION_ID = 23;
	private PendingIntent pendingIntent;
	private RemoteViews remoteViews;
	private NotificationManager notificationManager;
	private Notification notification;
	private final String DOWNLOAD_START_APK_TITLE = "开始下载最新版本";
	private final String DOWNLOAD_FINISH_APK_TITLE = "下载完成";
	
	private final String tag = "DownloadNotification";

	public DownloadNotification(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = initNotification();
		pendingIntent = initPendingIntent();

		remoteViews = initRemoteViews();
		// The custom view and content intent are attached once here. finishDownload builds a new
		// Notification, so it has to reattach the view itself.
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
	}
	
	public void startDownloadProgress(){
		setProgress(0);
		startNotification();
	}
	
	public void updateDownloadProgress(int progress){
		setProgress(progress);
		startNotification();
	}
	
	public void finishDownload(File apkFile){
		// Reuses remoteViews, so the same layout carries over from the progress phase. Only the
		// title switches to the finish title and the bar fills to 100.
		notification=initFinishNotification();
		notification.contentView = remoteViews;
		notification.contentIntent=initInstallPendingIntent(apkFile);
		setDownloadProgressFinish();
		startNotification();
	}

	private Notification initNotification() {
		return initNotificationWithTitle(DOWNLOAD_START_APK_TITLE);
	}

	private Notification initFinishNotification() {
		Notification notification = initNotificationWithTitle(DOWNLOAD_FINISH_APK_TITLE);
		// FLAG_AUTO_CANCEL removes the finished notification when the user taps it.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL; 
		return notification;
	}

	private Notification initNotificationWithTitle(String title) {
		int icon = R.drawable.logo;        
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, title, when);
        return notification;
	}

	private PendingIntent initPendingIntent() {
		Intent notificationIntent = new Intent();
		// The intent has no action, component or data set, only SINGLE_TOP, and it becomes the
		// in-progress notification's content intent.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		return pendingIntent;
	}

	private RemoteViews initRemoteViews() {
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_download);
		contentView.setTextViewText(R.id.notificationTitle, DOWNLOAD_START_APK_TITLE);
		return contentView;
	}

	/**
	 * Expects a value in 0..100 because the bar's max is 100. For example, 37 shows "37%" and a
	 * bar 37 of 100 full.
	 */
	private void setProgress(int progress) {
		remoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
		remoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);
	}

	private void setDownloadProgressFinish() {
		remoteViews.setTextViewText(R.id.notificationTitle, DOWNLOAD_FINISH_APK_TITLE);
		setProgress(100);
	}

	private PendingIntent initInstallPendingIntent(File apkFile){
		Intent installPendingIntent = new Intent();
		installPendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installPendingIntent.setAction(Intent.ACTION_VIEW);
		String type = CommUtil.getMIMEType(apkFile);
		installPendingIntent.setDataAndType(Uri.fromFile(apkFile), type);
		
		// Uses the same request code 0 and flags 0 as initPendingIntent. The intents differ in
		// action and data, so the system treats them as separate PendingIntents.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, installPendingIntent, 0);
		return pendingIntent;
	}

	private void startNotification() {
		notificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
	}
	
	/**
	 * When invoked as a PendingIntent send callback, logs the result code and removes the download
	 * notification.
	 */
	@Override
	public void onSendFinished(PendingIntent pendingIntent, Intent intent,
			int resultCode, String resultData, Bundle resultExtras) {
		Log.d(tag, "resultCode:"+resultCode);
		notificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
	}
}
