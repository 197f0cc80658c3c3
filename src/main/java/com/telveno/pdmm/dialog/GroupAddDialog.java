/*
 * Shows an input dialog for naming a product group, used both to add and to edit. A group that
 * already has an id gets its current name filled in and the label "编辑"; otherwise the label is
 * "添加". On confirm, the entered text is written into that same group object's name and the object
 * is passed to onSelect. An empty entry shows a toast and keeps the dialog open. The cancel button
 * and cancel events report onCancel.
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
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.widget.ToastUtil;

/**
 * 分组添加
 * 
 * 
 */
public class GroupAddDialog {

	private Activity activity;
	private Dialog dialog;
	private GroupAddDialogListener listener;
	// 提示文字
	private String title;
	private String confirmStr;
	private String cancelStr;
	/**
	 * Passed straight to setGravity. With the two-argument constructor it stays 0, which is
	 * Gravity.NO_GRAVITY.
	 */
	private int titleGravity;

	public GroupAddDialog(Activity activity,GroupAddDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	public GroupAddDialog(Activity activity, String title, int titleGravity,GroupAddDialogListener listener) {
		this.activity = activity;
		this.title = title;
		this.titleGravity = titleGravity;
		this.listener = listener;
	}
	
	public GroupAddDialog(Activity activity, String title, int titleGravity,String cancelStr,String confirmStr,GroupAddDialogListener listener) {
		this.activity = activity;
		this.title = title;
		this.titleGravity = titleGravity;
		this.cancelStr = cancelStr;
		this.confirmStr = confirmStr;
		this.listener = listener;
	}
	
	public void showGroupAddDialog(final PtProductGroup ptProductGroup) {
		// A null group shows nothing and calls no listener.
		if(ptProductGroup != null){
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			View dialogV = activity.getLayoutInflater().inflate(R.layout.group_add_dialog, null);
			TextView titleText = (TextView) dialogV.findViewById(R.id.titleText);
			// A null or empty title keeps the layout's text. The gravity is applied in either
			// case.
			if(title != null && title.length()>0){
				titleText.setText(title);
			}
			titleText.setGravity(titleGravity);
			
			final EditText groupEdit = (EditText) dialogV.findViewById(R.id.groupEdit);
			dialog = new Dialog(activity, R.style.dialog);
			dialog.setContentView(dialogV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Window mWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			mWindow.setAttributes(lp);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
	
			Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
			if(cancelStr != null && cancelStr.length()>0){
				cancelBtn.setText(cancelStr);
			}
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss does not fire the cancel listener, so onCancel is reported only once
					// here.
					dialog.dismiss();
					listener.onCancel();
				}
			});
			
			final Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
			// A confirmStr given to the constructor replaces the label set here.
			if(ptProductGroup.product_group_id != null && !"".equals(ptProductGroup.product_group_id)){
				// Reached only when the group has a non-empty id, meaning it is being edited. A
				// null or "" id takes the add branch.
				groupEdit.setText(ptProductGroup.name);
				confirmBtn.setText("编辑");
			}else{
				confirmBtn.setText("添加");
			}
			if(confirmStr != null && confirmStr.length()>0){
				confirmBtn.setText(confirmStr);
			}
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check looks at the raw text, so input made only of spaces counts as a
					// name.
					if (TextUtils.isEmpty(groupEdit.getText().toString())) {
						ToastUtil.showShort(activity, "请输入商品分组名称");
					}else{
						// Changes the caller's object in place, so the caller sees the new name
						// even if it ignores the argument.
						ptProductGroup.name = groupEdit.getText().toString();
						listener.onSelect(ptProductGroup);
						// Dismissed after onSelect, so the listener's code runs while the dialog
						// is still showing.
						dialog.dismiss();
					}
				}
			});
	
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onCancel();
				}
			});
		}
	}

	public interface GroupAddDialogListener {
		void onSelect(PtProductGroup ptProductGroup);

		void onCancel();
	}

}
