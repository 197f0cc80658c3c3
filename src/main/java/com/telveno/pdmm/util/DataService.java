/*
 * Starts or stops an SmsCodeTimer according to the flag carried by each start intent, and passes
 * it the handler that was stored through setHandler.
 */
package com.telveno.pdmm.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class DataService extends Service {
	
	private SmsCodeTimer smsCodeTimer; // 短信验证码定时
	private static Handler handler;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any other flag, including the default 0, leaves the current timer as it is.
		int flag = intent.getIntExtra("flag", 0);
		
		// 如果是 -1,则停止继续计时
		if (flag == -1) {
			if(smsCodeTimer != null){
				smsCodeTimer.cancel();
				smsCodeTimer = null;
			}
			if(handler != null){
				handler = null;
			}
		} else if (flag == 1 || flag == 2) {
			// 如果是短信验证码，则开启全局定时器
			if(smsCodeTimer != null){
				smsCodeTimer.cancel();
			}
			// The handler is passed in at this moment, so a later setHandler call does not reach a
			// timer that is already running.
			smsCodeTimer = new SmsCodeTimer(60000, 1000, handler);
			smsCodeTimer.start();
		}

		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}
	
	public static void setHandler(Handler mHandler){
		handler = mHandler;
	}

}
