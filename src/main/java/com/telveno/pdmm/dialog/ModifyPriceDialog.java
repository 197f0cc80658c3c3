/*
 * Shows a price-change dialog for one order and returns the edited values through
 * ModifyPriceDialogListener. The dialog is prefilled with the order's goods total, freight, fixed
 * remit fee and order total. Two text watchers keep the displayed total at goods plus freight
 * minus remit fee while both fields hold valid amounts. Confirm repeats the checks, rejects a
 * total that is not positive, and hands the listener a new OrderPo with only the order id and the
 * two edited amounts. Each call replaces any dialog still showing, kept in the dialog field so the
 * click handlers can dismiss it.
 */
package com.telveno.pdmm.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.OrderPo;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;

import java.math.BigDecimal;

/**
 * 描述:修改价格提示框
 */
public class ModifyPriceDialog {

	private Context activity;
	private ModifyPriceDialogListener listener;
	
	private Dialog dialog;
	
	public ModifyPriceDialog(Context activity, ModifyPriceDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@SuppressLint("ServiceCast")
	public void showModifyPriceDialogDialog(final OrderPo orderPo) {
		// Dismissing the previous instance first keeps at most one price dialog on screen for each
		// ModifyPriceDialog object.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		View view = LayoutInflater.from(activity).inflate(
				R.layout.modify_price_dialog, null);

		TextView titleText = (TextView) view.findViewById(R.id.titleText);
		final EditText priceEdit = (EditText) view.findViewById(R.id.priceEdit);//商品总价
		final EditText yfEdit = (EditText) view.findViewById(R.id.yfEdit);//运费
		TextView remitFeeText = (TextView) view.findViewById(R.id.remitFeeText);
		final TextView totalPriceText = (TextView) view.findViewById(R.id.totalPriceText);//总价
		
		// total_mount goes into the title as the unchanged reference value; totalPriceText starts
		// with the same value and is then rewritten by the watchers.
		titleText.setText("订单原价(含运费):￥" + orderPo.total_mount);
		priceEdit.setText(orderPo.product_total_price+"");
		yfEdit.setText(orderPo.deliveryfee+"");
		remitFeeText.setText("￥" + orderPo.remit_fee);
		totalPriceText.setText(orderPo.total_mount+"");
		
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);

		// 对话框
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// 取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the OnCancelListener set below, so this call is the only
				// onCancel for a button press; outside taps and Back reach onCancel through that
				// listener instead.
				listener.onCancel();
				dialog.dismiss();
			}
		});

		// 确认按钮
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Emptiness is checked before format, so an empty field shows the "enter" prompt
				// rather than the "invalid" one.
				if (TextUtils.isEmpty(priceEdit.getText().toString())) {
					ToastUtil.showShort(activity, "请输入商品总价");
					return;
				}
				
				if (!CommUtil.isMoney(priceEdit.getText().toString())) {
					ToastUtil.showShort(activity, "商品总价不合法");
					return;
				}
				
				if (TextUtils.isEmpty(yfEdit.getText().toString())) {
					ToastUtil.showShort(activity, "请输入商品运费");
					return;
				}
				
				if (!CommUtil.isMoney(yfEdit.getText().toString())) {
					ToastUtil.showShort(activity, "商品运费不合法");
					return;
				}
				
				// BigDecimal keeps the entered decimals exact: goods 100.00, freight 10 and remit
				// fee 5.0 give 105.00.
				String price = new BigDecimal(priceEdit.getText().toString()).add(new BigDecimal(yfEdit.getText().toString())).subtract(BigDecimal.valueOf(orderPo.remit_fee)).toString();
				// compareTo returns -1, 0 or 1, so "< 1" rejects both zero and negative totals;
				// goods 3 and freight 2 with a remit fee of 5 give 0 and are refused.
				if (new BigDecimal(price).compareTo(BigDecimal.ZERO) < 1) {
					ToastUtil.showShort(activity, "改价之后,总价必须大于0元");
					return;
				}
				
				// The listener gets a fresh OrderPo with only order_id, product_total_price and
				// deliveryfee set, not the original order; the recomputed total is not passed on.
				OrderPo order=new OrderPo();
				order.order_id = orderPo.order_id;
				// Parsing to double only happens after isMoney has accepted both strings.
				order.product_total_price = Double.parseDouble(priceEdit.getText().toString());
				order.deliveryfee = Double.parseDouble(yfEdit.getText().toString());
				listener.onSelect(order);
				dialog.dismiss();
			}
		});
		
		//给输入框价格绑定监听事件
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The total refreshes only when both fields pass isMoney, so while either field is
				// empty or half-typed the last valid total stays on screen.
				if (CommUtil.isMoney(priceEdit.getText().toString()) && CommUtil.isMoney(yfEdit.getText().toString())) {
					String price = new BigDecimal(priceEdit.getText().toString()).add(new BigDecimal(yfEdit.getText().toString())).subtract(BigDecimal.valueOf(orderPo.remit_fee)).toString();
					totalPriceText.setText(price);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		//给运费输入框绑定监听事件
		yfEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the goods-price watcher, so editing either field updates the total.
				if (CommUtil.isMoney(priceEdit.getText().toString()) && CommUtil.isMoney(yfEdit.getText().toString())) {
					String price = new BigDecimal(priceEdit.getText().toString()).add(new BigDecimal(yfEdit.getText().toString())).subtract(BigDecimal.valueOf(orderPo.remit_fee)).toString();
					totalPriceText.setText(price);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Fires for outside touches (enabled above) and Back, so the listener also hears about
		// those dismissals.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onCancel();
			}
		});
	}

	/**
	 * 描述:修改价格提示框回调
	 */
	public interface ModifyPriceDialogListener{

		/**
		 * Receives the order with the edited goods total and freight once every check on confirm
		 * has passed.
		 */
		void onSelect(OrderPo order);

		void onCancel();
		
	}

}
