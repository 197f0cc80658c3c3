/*
 * Collects a spec name and one spec value from two text fields and passes them to
 * SpecAddDialogListener once they pass validation. A failed check shows a short toast and leaves
 * the dialog open for correction. Back and the cancel button both end in onCancel; outside touches
 * are ignored.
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
 * 描述:添加属性提示框
 */
public class SpecAddDialog {

	private Activity activity;
	private SpecAddDialogListener listener;
	private String title;
	private String cancelStr;
	private String confirmStr;
	private int titleGravity;
	
	private Dialog dialog;
	
	public SpecAddDialog(Activity activity, SpecAddDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void showSpecAddDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		View view = activity.getLayoutInflater().inflate(
				R.layout.spec_add_dialog, null);

		final EditText specNameEdit = (EditText) view.findViewById(R.id.specNameEdit);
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
		// A non-empty cancelStr replaces the layout's label; null keeps it. confirmStr below works
		// the same way.
		if (cancelStr != null && cancelStr.length() > 0) {
			cancelBtn.setText(cancelStr);
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() skips the OnCancelListener, so onCancel is reported only once, here.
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
				
				// TextUtils.isEmpty only checks for null or zero length, so a name made of spaces
				// passes.
				if (TextUtils.isEmpty(specNameEdit.getText().toString())) {
					ToastUtil.showShort(activity, "请输入规格名称");
					return;
				}
				
				if (TextUtils.isEmpty(specValEdit.getText().toString())) {
					ToastUtil.showShort(activity, "请输入规格属性");
					return;
				}
				
				// Only the value is checked for '#'; a name containing '#' is accepted.
				if (specValEdit.getText().toString().contains("#")) {
					ToastUtil.showShort(activity, "规格属性不能含有#特殊字符");
					return;
				}
				
				// Both strings go to the listener exactly as typed, untrimmed, before the dialog
				// closes.
				listener.onSelect(specNameEdit.getText().toString(), specValEdit.getText().toString());
				dialog.dismiss();
			}
		});
		
		// Only Back reaches here, since outside touches are disabled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onCancel();
			}
		});
	}

	/**
	 * 描述:添加属性提示框回调
	 */
	public interface SpecAddDialogListener{

		/**
		 * Called only with a non-empty name and a non-empty value that has no '#'.
		 */
		void onSelect(String specName, String specVal);

		void onCancel();
		
	}

}
