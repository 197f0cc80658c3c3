/*
 * Builds and shows a dialog that offers a product's URL either as a QR image or as copyable text,
 * switched by a radio group. Each call replaces any dialog still showing and wires its own
 * listeners. The copy button copies the link, and cancelling the dialog is reported through the
 * listener's onCancel.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.ToastUtil;

public class TgDialog {
	/**
	 * Context used to inflate the layout, read screen metrics, create the dialog and copy and show
	 * toasts.
	 */
	private Context activity;
	private TgDialogListener listener;
	/**
	 * Kept between calls so a later showTgDialog can dismiss the dialog still on screen.
	 */
	private Dialog dialog;
	
	public TgDialog(Context activity,TgDialogListener listener){
		this.activity=activity;
		this.listener=listener;
	}
	
	@SuppressLint("ServiceCast")
	public void showTgDialog(ProductPo product){
		// Dismisses a visible previous dialog first, so repeated calls leave only one open;
		// dismiss() does not fire the cancel listener, so onCancel is not reported for it.
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			dialog=null;
		}
		View view=LayoutInflater.from(activity).inflate(R.layout.tg_dialog, null);
		RadioGroup radioGroup=(RadioGroup)view.findViewById(R.id.radioGroup);
		
		 ((RadioButton) view.findViewById(R.id.productLinkCheck)).setChecked(true);
		final ImageView ewmImg=(ImageView)view.findViewById(R.id.ewmImg);
		// The QR side is two thirds of the screen width, multiplied before dividing in int
		// arithmetic: 1080 px gives 1080*2/3 = 720, a 720x720 bitmap.
		int ewmTotalLength = activity.getResources().getDisplayMetrics().widthPixels* 2 / 3;
		ewmImg.setImageBitmap(SystemUtil.createQRImage(SystemUtil.createProductUrl(product.product_id), ewmTotalLength,ewmTotalLength));
		
		final LinearLayout productLinkLayout=(LinearLayout)view.findViewById(R.id.productLinkLayout);
		final TextView productLinkText=(TextView)view.findViewById(R.id.productLinkText);
		productLinkText.setText(SystemUtil.createProductUrl(product.product_id));
		
		TextView copyText=(TextView)view.findViewById(R.id.copyText);
		
		dialog=new Dialog(activity,R.style.dialog);
		dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		          ViewGroup.LayoutParams.WRAP_CONTENT));
		 Window dialogWindow = dialog.getWindow();
	     WindowManager.LayoutParams p = dialogWindow.getAttributes();
	     dialogWindow.setAttributes(p);
	     // A touch outside cancels the dialog, which reaches the cancel listener set at 90.
	     dialog.setCanceledOnTouchOutside(true);
	     dialog.show();
	     
	     // Shows exactly one of the QR image and the link row for the checked button; other ids
	     // change nothing.
	     radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.ewmCheck:
						ewmImg.setVisibility(View.VISIBLE);
						productLinkLayout.setVisibility(View.GONE);
						break;
					case R.id.productLinkCheck:
						ewmImg.setVisibility(View.GONE);
						productLinkLayout.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			});
	     
	     copyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the text shown in the view, which is the same product URL set at 51.
				CommUtil.copy(productLinkText.getText().toString(), activity);
				ToastUtil.showShort(activity, "复制商品链接成功");
			}
		});
	     
	     dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs on back press or outside touch, because both cancel the dialog.
				listener.onCancel();
			}
		});
	}
	
	/**
	 * Callback for the caller; only onCancel is invoked from this class.
	 */
	public interface TgDialogListener{
		void onSelect(String data);
		void onCancel();
	}
}
