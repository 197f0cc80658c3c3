/*
 * Shows a message with a cancel and a confirm button and reports the choice to
 * PromptDialogListener. Button labels come from the layout unless non-empty cancelStr or
 * confirmStr were passed to the four-argument constructor. Touching outside does not close it, but
 * Back still cancels and reaches onCancel.
 */
package com.telveno.pdmm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telveno.pdmm.R;

/**
 * 描述:提示框
 */
public class PromptDialog {

	private Activity activity;
	private PromptDialogListener listener;
	/**
	 * A null or empty value keeps the layout's own label; the same holds for confirmStr.
	 */
	private String cancelStr;
	private String confirmStr;
	
	private Dialog dialog;
	
	public PromptDialog(Activity activity, PromptDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	public PromptDialog(Activity activity, String cancelStr, String confirmStr, PromptDialogListener listener) {
		this.activity = activity;
		this.cancelStr = cancelStr;
		this.confirmStr = confirmStr;
		this.listener = listener;
	}

	/**
	 * Each call replaces a prompt still showing, so one object can be reused for successive
	 * messages.
	 */
	public void showPromptDialog(String content) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		View view = activity.getLayoutInflater().inflate(
				R.layout.prompt_dialog, null);

		TextView contentText = (TextView) view.findViewById(R.id.contentText);
		contentText.setText(content);

		// 对话框
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// The buttons are found through the dialog after setContentView, which searches the same
		// inflated view.
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		if (cancelStr != null && cancelStr.length() > 0) {
			cancelBtn.setText(cancelStr);
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the OnCancelListener, so this call is the only onCancel
				// for a button press.
				dialog.dismiss();
				listener.onCancel();
			}
		});

		Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
		if (confirmStr != null && confirmStr.length() > 0) {
			confirmBtn.setText(confirmStr);
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike cancel, confirm calls the listener before dismissing, so the dialog is
				// still showing while onSelect runs.
				listener.onSelect();
				dialog.dismiss();
			}
		});
		
		// With outside taps disabled, this fires only for Back or a cancel() call.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onCancel();
			}
		});
	}

	/**
	 * 描述:提示框回调
	 */
	public interface PromptDialogListener{

		void onSelect();

		void onCancel();
		
	}

}
