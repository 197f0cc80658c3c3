/*
 * Logs crashes for the whole process. init records the previously installed default handler and
 * installs this singleton in its place. Every uncaught exception is then written to a timestamped
 * log file and passed on to that earlier handler; if there is none, the process is killed. init
 * must run before any crash, because the log reads the package name from mContext.
 */
package com.telveno.pdmm.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.util.CommUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获
 * @description 程序崩溃时把异常信息写到SD卡的Crash目录（Constants.CACHE_CRASH），再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly; the private constructor keeps it the only instance.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	/** 系统默认的异常处理 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 设为当前进程的默认异常处理
	 */
	public void init(Context context) {
		mContext = context;
		// 重复init时不能把自己当成默认处理，否则会循环调用
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Logging failures are caught so they can't stop the exception from reaching the
			// handler below.
			saveCrashInfo(ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Passing the exception on keeps the earlier handler's crash behaviour; without one,
		// killProcess and exit end the process here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 保存异常信息到文件（没有SD卡时不保存）
	 */
	@SuppressLint("SimpleDateFormat")
	private void saveCrashInfo(Throwable ex) throws Exception {
		if (!CommUtil.checkSDCard()) {
			return;
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		printWriter.println("time=" + time);
		printWriter.println("package=" + mContext.getPackageName());
		printWriter.println("versionCode=" + CommUtil.getVersionCode());
		printWriter.println("model=" + Build.MODEL);
		printWriter.println("sdk=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(printWriter);
		printWriter.close();

		File dir = new File(Constants.CACHE_CRASH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names have one-second resolution, so two crashes in the same second write to the same
		// file name.
		String fileName = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".log";
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		try {
			fos.write(writer.toString().getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}
}
