/*
 * Shows the withdrawable, unsettled and commission amounts from the server, and opens the
 * withdrawal apply, commission list and withdrawal record screens. findAccount runs on create and
 * again whenever the apply screen returns RESULT_OK, so the balances refresh after a withdrawal.
 * The withdraw button is enabled only when the withdrawable amount is positive; a null reply or a
 * failure disables it and dims it.
 */
package com.telveno.pdmm.activity.more;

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
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.AccountVo;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class WithdrawalActivity extends BaseActivity{
	
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	
	@ViewInject(click="btnClick",id=R.id.btnTopBack)
	ImageButton btnTopBack;
	
	@ViewInject(click = "btnClick",id=R.id.withdrawBtn)
	Button withdrawBtn;
	
	@ViewInject(click="btnClick",id=R.id.commissionLayout)
	LinearLayout commissionLayout;
	
	@ViewInject(click="btnClick",id=R.id.withdrawalRecordLayout)
	LinearLayout withdrawalRecordLayout;

	@ViewInject(id=R.id.withdrawalAmountText)
	TextView withdrawalAmountText;
	
	@ViewInject(id=R.id.commissionText)
	TextView commissionText;
	
	@ViewInject(id=R.id.forTheAccountText)
	TextView forTheAccountText;
	
	/**
	 * Stays null until the first successful load; until then a tap on withdrawBtn does nothing. It
	 * is passed to the apply screen as the "accountVo" extra.
	 */
	private AccountVo accountVo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal);
		initView();
		findAccount();
	}
	
	private void findAccount(){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		AppRestClient.post("withdrawServer!findAccount", paramsMap, new AppResponseHandler<AccountVo>(activity,AccountVo.class) {
			
			@Override
			public void onSuccess(AccountVo result) {
				if (result != null) {
					accountVo = result;
					// A zero or negative amount disables the button and sets its background alpha
					// to 100 of 255 to dim it.
					if (accountVo.withdraw_cmount > 0) {
						withdrawBtn.setEnabled(true);
					} else {
						withdrawBtn.setEnabled(false);
						withdrawBtn.getBackground().setAlpha(100);
					}
					// The amounts are shown as "￥" plus the raw value, with no formatting; for
					// example 12.5 shows as "￥12.5".
					withdrawalAmountText.setText("￥" + result.withdraw_cmount);
					forTheAccountText.setText("￥" + result.nosettlement);
					commissionText.setText("￥" + result.commission_amount);
				} else {
					ToastUtil.showShort(activity, "数据加载失败");
					withdrawBtn.getBackground().setAlpha(100);
					withdrawBtn.setEnabled(false);
				}
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
				withdrawBtn.getBackground().setAlpha(100);
				withdrawBtn.setEnabled(false);
			}
		});
	}

	private void initView(){
		btnTopLeftTextOption.setText("收入提现");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
	}
	
	public void btnClick(View v) {
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.withdrawBtn:
			if(accountVo != null){
				intent = new Intent(activity,WithdrawalApplyActivity.class);
				intent.putExtra("accountVo", accountVo);
				// The request code 1 is not checked on return; any RESULT_OK reloads the account.
				activity.startActivityForResult(intent, 1);
			}
			break;
		case R.id.commissionLayout:
			intent = new Intent(activity,CommissionListActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.withdrawalRecordLayout:
			intent = new Intent(activity,WithdrawalRecordActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.btnTopBack:
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK, whatever the request code, refetches the balances so they reflect the
		// completed withdrawal.
		if(resultCode == Activity.RESULT_OK){
			findAccount();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
