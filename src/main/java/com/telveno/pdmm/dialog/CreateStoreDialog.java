/*
 * Shows a modal message with a single confirm button, built from the create_store_dialog layout.
 * Results come back through CreateStoreDialogListener: onSelect after the confirm button closes
 * the dialog, and onCancel when the dialog is cancelled. Touches outside the dialog are ignored,
 * so the back key is the other way to reach onCancel.
 */
package com.telveno.pdmm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telveno.pdmm.R;

/**
 * 生成小店提示
 *
 */
public class CreateStoreDialog {

	private Activity activity;
	private Dialog dialog;
	private CreateStoreDialogListener listener;
	/**
	 * Optional label. When it is null or empty, the button keeps the text from the layout.
	 */
	private String confirmStr;

	public CreateStoreDialog(Activity activity, CreateStoreDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	public CreateStoreDialog(Activity activity,String confirmStr, CreateStoreDialogListener listener) {
		this.activity = activity;
		this.confirmStr = confirmStr;
		this.listener = listener;
	}

	public void showDialog(String content) {
		// Content is left-aligned by default.
		showDialog(content, Gravity.LEFT);
	}

	public void showDialog(String content, int contentGravity) {
		// Showing again first dismisses this instance's dialog if it is still on screen, so one
		// instance never stacks two dialogs.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		View dialogV = activity.getLayoutInflater().inflate(R.layout.create_store_dialog, null);
		TextView contentText = (TextView) dialogV.findViewById(R.id.contentText);
		contentText.setText(content);
		contentText.setGravity(contentGravity);
		
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(dialogV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
		if(confirmStr != null && confirmStr.length()>0){
			confirmBtn.setText(confirmStr);
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not fire the cancel listener, so confirming reports only onSelect
				// and never onCancel.
				dialog.dismiss();
				listener.onSelect();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}

	public interface CreateStoreDialogListener {
		void onSelect();

		void onCancel();
	}

}
