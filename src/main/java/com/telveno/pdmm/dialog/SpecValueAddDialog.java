/*
 * Collects a single spec value and passes it to SpecValueAddDialogListener after checking it is
 * non-empty and has no '#'. A failed check shows a toast and keeps the dialog open. A repeated
 * call replaces an instance still showing, outside taps are ignored, and Back or the cancel button
 * end in onCancel.
 */
package com.telveno.pdmm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.telveno.pdmm.R;
import com.telveno.pdmm.widget.ToastUtil;

/**
 * 描述:添加属性值提示框
 */
public class SpecValueAddDialog {

	private Activity activity;
	private SpecValueAddDialogListener listener;
	/**
	 * A null or empty value leaves the layout's label on the matching button.
	 */
	private String cancelStr;
	private String confirmStr;
	
	private Dialog dialog;
	
	public SpecValueAddDialog(Activity activity, SpecValueAddDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void showSpecValueAddDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		View view = activity.getLayoutInflater().inflate(
				R.layout.spec_value_add_dialog, null);

		final EditText specValEdit = (EditText) view.findViewById(R.id.specValEdit);

		// 对话框
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		if (cancelStr != null && cancelStr.length() > 0) {
			cancelBtn.setText(cancelStr);
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the OnCancelListener below, so the button reports
				// onCancel itself.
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
				// A value of only spaces passes, since isEmpty tests length only.
				if (TextUtils.isEmpty(specValEdit.getText().toString())) {
					ToastUtil.showShort(activity, "请输入规格属性值");
					return;
				}
				
				// For example "red#blue" is rejected, while "red blue" is passed through.
				if (specValEdit.getText().toString().contains("#")) {
					ToastUtil.showShort(activity, "规格属性值不能含有#特殊字符");
					return;
				}
				
				// The listener runs before dismiss, so the dialog is still showing during
				// onSelect.
				listener.onSelect(specValEdit.getText().toString());
				dialog.dismiss();
			}
		});
		
		// Only Back reaches here, because outside touches are disabled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onCancel();
			}
		});
	}

	/**
	 * 描述:添加属性值提示框回调
	 */
	public interface SpecValueAddDialogListener{

		void onSelect(String specValVal);

		void onCancel();
		
	}

}
