/*
 * Lets the user ship an order passed in as the "orderPo" extra, either with a tracking number and
 * a carrier chosen from a server-loaded list, or (second radio option) with no shipping details.
 * Clicks go through btnClick: the scan button opens a barcode scanner whose result fills the
 * tracking field, the carrier text loads the carrier list once and then reuses it for the picker
 * dialog, and the right header button checks the form and posts it. checkForm fills paramsMap,
 * which submit then sends. On success the screen returns RESULT_OK and closes.
 */
package com.telveno.pdmm.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.dialog.ListDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.OdDeliveryCorp;
import com.telveno.pdmm.model.OrderPo;
import com.telveno.pdmm.model.ext.OdDeliveryCorpList;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.google.zxing.client.android.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发货
 */
public class OrderDeliverActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(click = "btnClick", id = R.id.btnTopRightTextOption)
	Button btnTopRightTextOption;
	@ViewInject(id = R.id.radioGroup)
	RadioGroup radioGroup;
	@ViewInject(id = R.id.radio_button1)
	RadioButton radio_button1;
	@ViewInject(id = R.id.wlLayout)
	LinearLayout wlLayout;
	@ViewInject(id = R.id.kdEdit)
	EditText kdEdit;
	@ViewInject(click = "btnClick", id = R.id.scanImgBtn)
	ImageButton scanImgBtn;
	@ViewInject(click = "btnClick", id = R.id.wlText)
	TextView wlText;

	/**
	 * Order being shipped, read from the "orderPo" intent extra; its order_id is always sent.
	 */
	private OrderPo orderPo;

	/**
	 * Carriers fetched by findAllCorp; while null or empty, tapping wlText fetches again instead
	 * of opening the picker.
	 */
	private List<OdDeliveryCorp> deliveryList;
	/**
	 * Carrier picked in the dialog; checkForm refuses the tracking-number option until this is
	 * set.
	 */
	private OdDeliveryCorp odDeliveryCorp;
	/**
	 * Request body rebuilt by each checkForm call and read by submit, so checkForm must run first.
	 */
	private Map<String, Object> paramsMap;
	private ListDialog<String> listDialog;

	/**
	 * Blocks a second submit while a request is in flight; cleared when the form is invalid or the
	 * request fails, left set on success because the screen closes.
	 */
	private boolean repeatFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deliver);
		orderPo = (OrderPo) this.getIntent().getExtras().get("orderPo");
		initView();
	}

	private void initView() {
		btnTopLeftTextOption.setText("请填写物流信息");
		btnTopRightTextOption.setText("发货");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
		btnTopRightTextOption.setVisibility(View.VISIBLE);
		// The listener is registered before the first option is checked, so any resulting change
		// reaches onCheckedChanged and sets wlLayout's visibility.
		radioGroup.setOnCheckedChangeListener(this);
		radio_button1.setChecked(true);
	}

	private void submit() {
		AppRestClient.post("orderServer!deliverGoods", paramsMap,
				new AppResponseHandler(activity) {

					@Override
					public void onSuccess(Object result) {
						ToastUtil.showShort(activity, "发货成功");
						setResult(Activity.RESULT_OK);
						activity.finish();
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
						repeatFlag = false;
					}
				});
	}

	/**
	 * Returns false after a toast when the tracking-number option lacks a number or a carrier;
	 * with the other option only order_id is sent.
	 */
	private boolean checkForm() {
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("order_id", orderPo.order_id);
		if (radioGroup.getCheckedRadioButtonId() == R.id.radio_button1) {
			String kd = kdEdit.getText().toString();
			if (TextUtils.isEmpty(kd)) {
				ToastUtil.showShort(activity, "请输入快递单号");
				return false;
			}
			if (odDeliveryCorp == null) {
				ToastUtil.showShort(activity, "请选择物流公司");
				return false;
			}
			paramsMap.put("delivery_sn", kd);
			paramsMap.put("corp_id", odDeliveryCorp.corp_id);
			paramsMap.put("delivery_corp_name", odDeliveryCorp.name);
			paramsMap.put("bm", odDeliveryCorp.bm);
		}
		return true;
	}

	public void btnClick(View v) {
		// Drops taps that CommUtil treats as a fast double click before any case runs.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnTopBack:
			activity.finish();
			break;
		case R.id.scanImgBtn:
			Intent intent = new Intent(activity, CaptureActivity.class);
			// Request code 1 goes to the scanner; onActivityResult reads its "result_data".
			activity.startActivityForResult(intent, 1);
			break;
		case R.id.wlText:
			if (deliveryList == null || deliveryList.size() <= 0) {
				findAllCorp();
			} else {
				showDeliveryDialog();
			}
			break;
		case R.id.btnTopRightTextOption:
			// Set before checkForm so repeated taps cannot start a second post while this one is
			// pending.
			if (!repeatFlag) {
				repeatFlag = true;
				if (checkForm()) {
					submit();
				} else {
					repeatFlag = false;
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code alone, so any RESULT_OK return copies its "result_data"
		// string into the tracking field.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();
			String result_data = bundle.getString("result_data");
			kdEdit.setText(result_data);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button1:
			wlLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.radio_button2:
			wlLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void findAllCorp() {
		// Local map with no entries; it shadows the paramsMap field, which is left unchanged.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		AppRestClient.post("orderServer!findAllCorp", paramsMap,
				new AppResponseHandler<OdDeliveryCorpList>(activity,
						OdDeliveryCorpList.class) {

					@Override
					public void onSuccess(OdDeliveryCorpList result) {
						// An empty carrier list shows neither a dialog nor a message, and
						// deliveryList stays as it was.
						if (result != null && result.entities.size() > 0) {
							deliveryList = result.entities;
							showDeliveryDialog();
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
					}
				});
	}

	private void showDeliveryDialog() {
		// A fresh dialog is built on each call; the chosen item is cast to OdDeliveryCorp and its
		// name is shown in wlText.
		listDialog = new ListDialog<String>(activity, "选择物流",
				Gravity.LEFT, new ListDialog.ListDialogListener() {

					@Override
					public void onSelect(Object obj) {
						odDeliveryCorp = (OdDeliveryCorp) obj;
						wlText.setText(odDeliveryCorp.name);
					}

					@Override
					public void onCancel() {

					}
				});
		listDialog.showListDialog(deliveryList);
	}
}
