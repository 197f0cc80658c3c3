/*
 * Counts down and posts each tick's remaining seconds, then a finish message, to a Handler so a UI
 * can show resend text. With a null Handler the timer runs silently.
 */
package com.telveno.pdmm.util;

import android.os.CountDownTimer;
import android.os.Handler;

/** 
 * 验证码计时器
 */
public class SmsCodeTimer extends CountDownTimer {
	private Handler mHandler;
	public static final int IN_RUNNING = 0X3E9;//执行中
	public static int END_RUNNING = 0X3EA;//执行结束

	public SmsCodeTimer(long millisInFuture, long countDownInterval,Handler handler) {
		super(millisInFuture, countDownInterval);
		mHandler = handler;
	}

	/**
	 * 间隔执行
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		if (mHandler != null) {
			// Integer division truncates, so 59999 ms left is shown as 59 seconds.
			mHandler.obtainMessage(IN_RUNNING,
					millisUntilFinished / 1000+"秒,可重发")
					.sendToTarget();
		}
	}

	/**
	 * 执行结束
	 */
	@Override
	public void onFinish() {
		if (mHandler != null) {
			mHandler.obtainMessage(END_RUNNING, "发送验证码")
					.sendToTarget();
		}
	}



}
