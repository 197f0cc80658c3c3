/*
 * Shows one order passed in as the "orderPo" extra, listing the recipient, payment, pickup, price
 * and item details, and offers actions chosen by config_id and orderstatus. button1 opens a price
 * dialog and posts the edited prices, button2 asks for confirmation and posts a cancel, and
 * button3 opens OrderDeliverActivity with request code 2. Each successful action, including a
 * delivery reported back through onActivityResult, sets RESULT_OK and closes the screen so the
 * caller receives that result. Failed requests only show the server's message and leave the screen
 * open.
 */
package com.telveno.pdmm.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.adapter.OrderDetailAdapter;
import com.telveno.pdmm.dialog.ModifyPriceDialog;
import com.telveno.pdmm.dialog.PromptDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.OrderPo;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ListViewForScrollView;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(id = R.id.receiveNameText)
	TextView receiveNameText;
	@ViewInject(id = R.id.receiveAddressText)
	TextView receiveAddressText;
	@ViewInject(id = R.id.listView)
	ListViewForScrollView listView;
	@ViewInject(id = R.id.paymentConfigNameText)
	TextView paymentConfigNameText;
	@ViewInject(id = R.id.receiveContactWayText)
	TextView receiveContactWayText;
	@ViewInject(id = R.id.buyerMsgText)
	TextView buyerMsgText;
	@ViewInject(id = R.id.productTotalPriceText)
	TextView productTotalPriceText;
	@ViewInject(id = R.id.remitFeeText)
	TextView remitFeeText;
	@ViewInject(id = R.id.totalMountText)
	TextView totalMountText;
	@ViewInject(id = R.id.orderNoText)
	TextView orderNoText;
	@ViewInject(id = R.id.deliverytypenameText)
	TextView deliverytypenameText;
	@ViewInject(id = R.id.seleGetNameLayout)
	LinearLayout seleGetNameLayout;
	@ViewInject(id = R.id.orderStateNameText)
	TextView orderStateNameText;
	@ViewInject(id = R.id.selfTimeText)
	TextView selfTimeText;
	@ViewInject(id = R.id.seleGetNameText)
	TextView seleGetNameText;
	@ViewInject(id = R.id.yfText)
	TextView yfText;
	@ViewInject(id = R.id.storeNameText)
	TextView storeNameText;
	@ViewInject(id = R.id.orderMenu)
	View orderMenu;
	@ViewInject(id = R.id.button1Layout)
	LinearLayout button1Layout;
	@ViewInject(id = R.id.button2Layout)
	LinearLayout button2Layout;
	@ViewInject(id = R.id.button3Layout)
	LinearLayout button3Layout;

	@ViewInject(click = "btnClick", id = R.id.button1)
	Button button1;
	@ViewInject(click = "btnClick", id = R.id.button2)
	Button button2;
	@ViewInject(click = "btnClick", id = R.id.button3)
	Button button3;

	/**
	 * Order shown here; initView assumes it is non-null, so the caller must supply the "orderPo"
	 * extra.
	 */
	private OrderPo orderPo;
	private OrderDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		orderPo = (OrderPo) this.getIntent().getExtras().get("orderPo");
		initView();
	}

	private void initView() {
		btnTopLeftTextOption.setText("订单详情");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
		receiveNameText.setText(orderPo.ship_name);
		paymentConfigNameText.setText(orderPo.payment_config_name);
		deliverytypenameText.setText(orderPo.deliverytypename);
		receiveContactWayText.setText(orderPo.ship_phone);
		receiveAddressText.setText(orderPo.ship_address);
		// Pickup name and time apply only to orders where isToShop() is true; for any other order
		// the whole pickup row is hidden.
		if (orderPo.isToShop()) {
			seleGetNameText.setText(orderPo.sele_get_name);
			selfTimeText.setText(orderPo.self_time);
		} else {
			seleGetNameLayout.setVisibility(View.GONE);
		}
		storeNameText.setText(orderPo.store_name);
		orderNoText.setText(orderPo.ordersn);
		buyerMsgText.setText(orderPo.memo);
		// Each amount is appended to the currency sign as its plain string form, with no number
		// formatting.
		productTotalPriceText.setText("￥" + orderPo.product_total_price);
		remitFeeText.setText("￥" + orderPo.remit_fee);
		yfText.setText("￥" + orderPo.deliveryfee);
		totalMountText.setText("￥" + orderPo.total_mount);
		orderStateNameText.setText(orderPo.orderStateName);
		// Item rows come from orderPo.items, shown through an adapter inside a
		// ListViewForScrollView.
		adapter = new OrderDetailAdapter(activity);
		adapter.setData(orderPo.items);
		listView.setAdapter(adapter);

		// 按订单类型和状态显示操作按钮
		button1Layout.setVisibility(View.GONE);
		// All three buttons start hidden, so a combination not matched below shows no buttons at
		// all.
		button2Layout.setVisibility(View.GONE);
		button3Layout.setVisibility(View.GONE);
		// Visibility table: config_id "1" with status 0 shows edit price and cancel, and config_id
		// "1", "2" or "3" with status 2 shows cancel and deliver. Example: config_id "2" with
		// status 0 matches no branch, so no buttons are shown.
		if ("1".equals(orderPo.config_id)) {
			if (orderPo.orderstatus == 0) {
				button1Layout.setVisibility(View.VISIBLE);
				button2Layout.setVisibility(View.VISIBLE);
				button3Layout.setVisibility(View.GONE);
			} else if (orderPo.orderstatus == 2) {
				button1Layout.setVisibility(View.GONE);
				button2Layout.setVisibility(View.VISIBLE);
				button3Layout.setVisibility(View.VISIBLE);
			}
		} else if ("2".equals(orderPo.config_id)) {
			if (orderPo.orderstatus == 2) {
				button1Layout.setVisibility(View.GONE);
				button2Layout.setVisibility(View.VISIBLE);
				button3Layout.setVisibility(View.VISIBLE);
			}
		} else if ("3".equals(orderPo.config_id)) {
			if (orderPo.orderstatus == 2) {
				button1Layout.setVisibility(View.GONE);
				button2Layout.setVisibility(View.VISIBLE);
				button3Layout.setVisibility(View.VISIBLE);
			}
		}

	}

	public void btnClick(View v) {
		// Fast repeated taps are ignored before any action starts.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnTopBack:
			activity.finish();
			break;
		case R.id.button1:
			ModifyPriceDialog dialog = new ModifyPriceDialog(activity,
					new ModifyPriceDialog.ModifyPriceDialogListener() {

						@Override
						public void onSelect(OrderPo orderPo) {
							// The OrderPo the dialog passes back goes to editPrice, which reads
							// its price fields.
							editPrice(orderPo);
						}

						@Override
						public void onCancel() {

						}
					});
			// Shows the dialog for this screen's order; nothing is posted until the dialog calls
			// onSelect.
			dialog.showModifyPriceDialogDialog(orderPo);
			break;
		case R.id.button2:
			new PromptDialog(activity, "取消", "确定", new PromptDialog.PromptDialogListener() {

				@Override
				public void onSelect() {
					// Cancellation is posted only after the user confirms in the prompt;
					// dismissing it does nothing.
					cancelOrder();
				}

				@Override
				public void onCancel() {

				}
			}).showPromptDialog("确定关闭订单?");
			break;
		case R.id.button3:
			Intent intent = new Intent(activity, OrderDeliverActivity.class);
			intent.putExtra("orderPo", orderPo);
			// Request code 2 lets onActivityResult recognise a return from the delivery screen.
			activity.startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2 is handled: when delivery succeeds, this screen also passes
		// RESULT_OK up and closes, so both screens close in one step.
		switch (requestCode) {
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				activity.finish();
			}
			break;
		}
	}

	/**
	 * Its parameter shadows the field and holds the OrderPo returned by the price dialog, whose
	 * id, product total and delivery fee are posted.
	 */
	private void editPrice(OrderPo orderPo) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("order_id", orderPo.order_id);
		paramsMap.put("product_total_price", orderPo.product_total_price);
		paramsMap.put("deliveryfee", orderPo.deliveryfee);
		AppRestClient.post("orderServer!editPrice", paramsMap,
				new AppResponseHandler(activity) {

					@Override
					public void onSuccess(Object result) {
						ToastUtil.showShort(activity, "改价成功");
						setResult(Activity.RESULT_OK);
						activity.finish();
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
					}
				});
	}

	/**
	 * On success no toast is shown; the screen just returns RESULT_OK and closes.
	 */
	private void cancelOrder() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("order_id", orderPo.order_id);
		AppRestClient.post("orderServer!cancelOrder", paramsMap,
				new AppResponseHandler(activity) {

					@Override
					public void onSuccess(Object result) {
						setResult(Activity.RESULT_OK);
						activity.finish();
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
					}
				});
	}

}
