/*
 * Shows a modal loading dialog with a tip message over the current screen. initDialog fills the
 * dialog from the progressbar layout, makes its window half transparent and shows it. showDialog
 * first rebuilds the dialog if closeDialog has dropped it. Cancelling only dismisses, keeping the
 * dialog object.
 */
package com.telveno.pdmm.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telveno.pdmm.R;

public class CustomLoading {

	private Dialog dialog;
	private Context context;
	private TextView tipText;
	private String tip_msg="加载中,请稍候...";

	/**
	 * A back-key cancel dismisses but keeps the dialog, so isShowing then reports false through
	 * the dialog itself.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	};

	public CustomLoading(final Context context){
		this.context=context;
		dialog = new Dialog(context,R.style.cdialog);
		dialog.setOnCancelListener(onCancelListener);
	}

	public CustomLoading(final Context context,String message){
		this.context=context;
		this.tip_msg=message;
		dialog = new Dialog(context,R.style.cdialog);
		dialog.setOnCancelListener(onCancelListener);
	}

	@SuppressLint("NewApi")
	public void initDialog(){
		//得到加载view
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.progressbar, null);
		// Only the back key cancels; taps outside the dialog are ignored.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.setContentView(v);

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); 
		p.alpha = 0.5f; 
		dialog.getWindow().setAttributes(p);
		tipText=(TextView) dialog.findViewById(R.id.tipText);
		// An empty message keeps whatever text the layout defines.
		if (!tip_msg.isEmpty()) {
			tipText.setText(tip_msg);
		}
		dialog.show();
	}

	public void setProgress(long progressValue){

	}

	/**
	 * Call only after initDialog, which sets tipText; before that it is null.
	 */
	public void setText(String str){
		tipText.setText(str);
	}

	public void showDialog(){
		// closeDialog drops the dialog, so a later show builds a new one.
		if (dialog == null) {
			dialog = new Dialog(context,R.style.cdialog);
			dialog.setOnCancelListener(onCancelListener);
		}
		this.initDialog();
	}

	public void closeDialog(){
		if (dialog!=null) {
			dialog.dismiss();
			dialog=null;
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

}
