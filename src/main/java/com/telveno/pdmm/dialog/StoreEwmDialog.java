/*
 * Shows a QR code for the current user's default store URL in a dialog with no buttons. The image
 * is generated each time the dialog opens, sized from the screen width. Closing it by an outside
 * tap or Back is reported through onCancel.
 */
package com.telveno.pdmm.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.util.SystemUtil;

/**
 * 描述:店铺二维码
 */
public class StoreEwmDialog {

	private Context activity;
	private StoreEwmDialogListener listener;
	
	private Dialog dialog;
	
	public StoreEwmDialog(Context activity, StoreEwmDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@SuppressLint("ServiceCast")
	public void showStoreEwmDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		View view = LayoutInflater.from(activity).inflate(
				R.layout.store_ewm_dialog, null);

		ImageView storeEwmImg = (ImageView) view.findViewById(R.id.storeEwmImg);
		
		// The square QR image is two thirds of the screen width: 1080 * 2 / 3 gives 720 by 720 on
		// a screen 1080 pixels wide, and integer division drops any remainder.
		int width = activity.getResources().getDisplayMetrics().widthPixels*2/3;
		// Reads the default store from the application's user data, so a default store must be set
		// when the dialog opens.
		String store_url = SystemUtil.createStoreUrl(MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);
		storeEwmImg.setImageBitmap(SystemUtil.createQRImage(store_url, width, width));

		// 对话框
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// This is the only callback this class calls; onSelect is declared on the listener
				// but not invoked here.
				listener.onCancel();
			}
		});
	}

	/**
	 * 描述:店铺二维码提示框回调
	 */
	public interface StoreEwmDialogListener{

		void onSelect(String url);

		void onCancel();
		
	}

}
