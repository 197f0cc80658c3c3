/*
 * Lets the user choose between usage mode 1 and mode 2 (mode 2 carries a product id list) and
 * returns that choice to the caller. The caller's extras set the starting mode and id list, and a
 * "VIEW" flag hides the submit button. Checking the second radio button opens
 * UseSetProductListActivity, and its returned id list replaces productIdList. Submit returns
 * all_good and, for mode 2, the id list with RESULT_OK.
 */
package com.telveno.pdmm.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class UseSetActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;

	@ViewInject(id = R.id.submitBtn, click = "btnClick")
	Button submitBtn;

	@ViewInject(id = R.id.btnTopBack, click = "btnClick")
	ImageButton btnTopBack;

	@ViewInject(id = R.id.radioGroup)
	RadioGroup radioGroup;

	@ViewInject(id = R.id.radio_button1)
	RadioButton radio_button1;

	@ViewInject(id = R.id.radio_button2)
	RadioButton radio_button2;

	private ArrayList<String> productIdList;

	/**
	 * Holds 1 or 2 from the caller, or stays 0 when there are no extras, in which case no radio
	 * button is checked at start.
	 */
	private int all_good;
	/**
	 * Forwarded to the product list screen so it can apply the same "VIEW" behaviour.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_set);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			all_good = b.getInt("all_good");
			if (all_good == 2) {
				// The list is read only in mode 2, so other modes start with null.
				productIdList = b.getStringArrayList("productIdList");
			}
			flag = getIntent().getExtras().getString("flag");
			if ("VIEW".equals(flag)) {
				submitBtn.setVisibility(View.GONE);
			}
		}
		initView();

		// Runs after initView registers the listener, so checking radio_button2 here at once opens
		// the product list screen.
		if (all_good == 1) {
			radio_button1.setChecked(true);
		} else if (all_good == 2) {
			radio_button2.setChecked(true);
		}
	}

	private void initView() {
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setText("使用设置");
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void btnClick(View v) {
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.submitBtn:
			Intent intent = new Intent();
			int checkId = radioGroup.getCheckedRadioButtonId();
			if (checkId == radio_button1.getId()) {
				intent.putExtra("all_good", 1);
			} else if (checkId == radio_button2.getId()) {
				// Mode 2 needs at least one product id; otherwise it shows a toast, switches back
				// to the first radio button and does not finish.
				if (productIdList == null || productIdList.size() == 0) {
					ToastUtil.showShort(activity, "未选择商品");
					radio_button1.setChecked(true);
					return;
				}
				intent.putExtra("all_good", 2);
				intent.putStringArrayListExtra("productIdList", productIdList);
			} else {
				ToastUtil.showShort(activity, "请选择使用类型");
				return;
			}

			setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.btnTopBack:
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button2:
			Intent intent = new Intent(activity, UseSetProductListActivity.class);
			// The id list is forwarded only when the screen opened in mode 2; otherwise the list
			// screen receives no id list.
			if (all_good == 2) {
				intent.putStringArrayListExtra("productIdList", productIdList);
			}
			intent.putExtra("flag", flag);
			this.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Any OK result replaces the list, whatever the requestCode. A cancelled result leaves
			// both the list and the checked radio button unchanged.
			productIdList = data.getExtras().getStringArrayList("productIdList");
			return;
		}
	}
}
