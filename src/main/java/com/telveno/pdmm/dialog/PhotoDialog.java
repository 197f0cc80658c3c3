/*
 * Shows a two-choice dialog and reports the pick to PhotoDialogListener as a code: 0 for the
 * camera row and 1 for the album row. Closing it by an outside touch or Back is reported through
 * onCancel. Each call replaces a dialog that is still showing.
 */
package com.telveno.pdmm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telveno.pdmm.R;

/**
 * 描述:拍照提示框
 */
public class PhotoDialog {

	private Activity activity;
	private PhotoDialogListener listener;
	
	private Dialog dialog;
	
	public PhotoDialog(Activity activity, PhotoDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void showPhotoDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		View view = activity.getLayoutInflater().inflate(
				R.layout.photo_dialog, null);

		TextView cameraText = (TextView) view.findViewById(R.id.cameraText);
		TextView chooseAlbumText = (TextView) view.findViewById(R.id.chooseAlbumText);

		// 对话框
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// 拍摄
		cameraText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told before the dismiss; dismiss() does not trigger the cancel
				// listener, so a choice never also produces onCancel.
				listener.onSelect(0);
				dialog.dismiss();
			}
		});

		// 选择本地图片
		chooseAlbumText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSelect(1);
				dialog.dismiss();
			}
		});
		
		// Only real cancels (outside tap or Back) reach here, since both choice rows close the
		// dialog with dismiss().
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onCancel();
			}
		});
	}

	/**
	 * 描述:拍照提示框回调
	 */
	public interface PhotoDialogListener{

		/**
		 * selected is 0 for the camera row and 1 for the album row.
		 */
		void onSelect(int selected);

		void onCancel();
		
	}

}
