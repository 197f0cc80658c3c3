/*
 * Lets the user bind a new bank account for withdrawals, or edit an existing one. A PayWithdraw
 * passed in the intent extras prefills the form and switches the request from bind to edit. The
 * bank list is fetched on first tap and then cached. The region comes back from AddressActivity
 * through request code 1, and the SMS countdown reaches sendBtn through mHandler from DataService.
 * checkForm validates the fields and builds paramsMap, which submit posts after the confirm
 * dialog; on success the saved PayWithdraw is returned with RESULT_OK.
 */
package com.telveno.pdmm.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.user.AddressActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.ListDialog;
import com.telveno.pdmm.dialog.PromptDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.DataCode;
import com.telveno.pdmm.model.MallLatn;
import com.telveno.pdmm.model.PayWithdraw;
import com.telveno.pdmm.model.ext.DataCodeList;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.DataService;
import com.telveno.pdmm.util.SmsCodeTimer;
import com.telveno.pdmm.util.ValidateUtils;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class WithdrawAccountActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	
	@ViewInject(click="btnClick",id=R.id.btnTopBack)
	ImageButton btnTopBack;

	@ViewInject(click="btnClick",id=R.id.depositBankText)
	TextView depositBankText;
	
	@ViewInject(id = R.id.usernameEdit)
	EditText usernameEdit;
	
	@ViewInject(id=R.id.radioGroup)
	RadioGroup radioGroup;
	
	@ViewInject(id=R.id.radio_button1)
	RadioButton radio_button1;
	@ViewInject(id=R.id.radio_button2)
	RadioButton radio_button2;
	
	@ViewInject(id=R.id.bankCardNoEdit)
	EditText bankCardNoEdit;
	
	@ViewInject(click="btnClick",id=R.id.areaText)
	TextView areaText;
	
	@ViewInject(id=R.id.bankBranchEdit)
	EditText bankBranchEdit;
	
	@ViewInject(click="btnClick",id=R.id.submitBtn)
	Button submitBtn;
	
	@ViewInject(id=R.id.phoneText)
	TextView phoneText;
	
	@ViewInject(click="btnClick",id=R.id.sendBtn)
	Button sendBtn;
	
	@ViewInject(id=R.id.smsEdit)
	EditText smsEdit;
	
	/**
	 * Non-null only when editing; it decides both the prefill in initData and the service code and
	 * withdraw_id in submit.
	 */
	private PayWithdraw payWithdraw;
	
	/**
	 * datavalue carries the bank id and datacode the display name; they are sent as bank_id and
	 * bank_name.
	 */
	private DataCode selectedBank;
	
	private List<DataCode> bankList;
	
	private ListDialog<String> depositBankDialog;
	
	private PromptDialog promptDialog;
	
	/**
	 * Rebuilt only by a checkForm call that passes, so submit must always run after a successful
	 * checkForm.
	 */
	private Map<String, Object> paramsMap;
	
	/**
	 * All three levels are handed to AddressActivity to preselect the region, but only
	 * countyMallLatn's id is sent, as area_id.
	 */
	private MallLatn provinceMallLatn;
	private MallLatn cityMallLatn;
	private MallLatn countyMallLatn;

	/**
	 * Guards against double submission; it is set when submit is pressed and cleared by a failed
	 * check, a dialog cancel, a server failure or a null result. A successful submit finishes the
	 * screen with it still set.
	 */
	private boolean repeatFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_account);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			payWithdraw = (PayWithdraw) bundle.get("payWithdraw");
		}
		initView();
		initData();
	}
	

	private void initView(){
		btnTopLeftTextOption.setText("账号设置");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
		
		phoneText.setText(MainApplication.getInstance().getMallUserData().defaultMallStore.contact_phone);
		
		radioGroup.setOnCheckedChangeListener(this);
	}
	
	private void initData(){
		if(payWithdraw != null){
			selectedBank = new DataCode();
			selectedBank.datavalue = payWithdraw.bank_id;
			selectedBank.datacode = payWithdraw.bank_name;
			depositBankText.setText(payWithdraw.bank_name);
			usernameEdit.setText(payWithdraw.username);
			// account_type 1 maps to radio_button2 and 2 to radio_button1, the reverse of the
			// mapping in checkForm; any other value leaves no button checked.
			if(payWithdraw.account_type == 1){
				radio_button2.setChecked(true);
			}else if(payWithdraw.account_type == 2){
				radio_button1.setChecked(true);
			}
			bankCardNoEdit.setText(payWithdraw.bank_card);
			areaText.setText(payWithdraw.province_name + payWithdraw.city_name +payWithdraw.area_name);
			
			provinceMallLatn = new MallLatn();
			// The ids arrive as strings in PayWithdraw and are parsed into the long latn_id that
			// MallLatn holds.
			provinceMallLatn.latn_id = Long.parseLong(payWithdraw.province_id);
			provinceMallLatn.name = payWithdraw.province_name;
			
			cityMallLatn = new MallLatn();
			cityMallLatn.latn_id = Long.parseLong(payWithdraw.city_id);
			cityMallLatn.name = payWithdraw.city_name;
			
			countyMallLatn = new MallLatn();
			countyMallLatn.latn_id = Long.parseLong(payWithdraw.area_id);
			countyMallLatn.name = payWithdraw.area_name;
			
			bankBranchEdit.setText(payWithdraw.subbranch_name);
		}else{
			// A new account starts on radio_button1, which checkForm turns into account_type 2.
			radio_button1.setChecked(true);
		}
	}
	
	public void btnClick(View v) {
		// Drops taps that CommUtil.isFastDoubleClick reports as too close to the previous one,
		// before any case runs.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnTopBack:
			activity.finish();
			break;
		case R.id.depositBankText:
			// The bank list is requested only while it is missing. An empty server reply leaves
			// bankList null, so the next tap requests it again.
			if(bankList != null && bankList.size() > 0){
				showDepositBankDialog();
			}else{
				loadDepositBankList();
			}
			break;
		case R.id.submitBtn:
			if (!repeatFlag) {
				repeatFlag = true;
				if (checkForm()) {// 校验合法性
					promptDialog = new PromptDialog(activity,"取消", "确定",new PromptDialog.PromptDialogListener() {
						@Override
						public void onSelect() {
							submit();
						}
						@Override
						public void onCancel() {
							repeatFlag = false;
						}
					});
					promptDialog.showPromptDialog("确定要绑定提现账号到这个账户上?");
				} else {
					repeatFlag = false;
				}
			}
			break;
		case R.id.areaText:
			intent = new Intent(activity,AddressActivity.class);
			intent.putExtra("provinceMallLatn", provinceMallLatn);
			intent.putExtra("cityMallLatn", cityMallLatn);
			intent.putExtra("countyMallLatn", countyMallLatn);
			// Request code 1 is the one onActivityResult matches to read the chosen region.
			startActivityForResult(intent, 1);
			break;
		case R.id.sendBtn:
			sendSmsCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the fields in a fixed order and shows a toast for the first one that fails. Lengths
	 * are counted in chars: name at most 10, card at most 19, branch at most 100. The SMS code is
	 * only checked for non-empty. If neither radio button is checked, account_type stays 0 and is
	 * still sent.
	 */
	private boolean checkForm(){
		boolean result = false;
		if(selectedBank == null){
			ToastUtil.showShort(activity, "请选择开户银行");	
		}else{
			String username = usernameEdit.getText().toString();
			if(TextUtils.isEmpty(username)){
				ToastUtil.showShort(activity, "请输入开户人姓名");		
			}else if(username.length() > 10){
				ToastUtil.showShort(activity, "开户人姓名不能超过10个字");
			}else{
				long account_type = 0;
				if(radioGroup.getCheckedRadioButtonId() == radio_button1.getId()){
					account_type = 2;
				}else if(radioGroup.getCheckedRadioButtonId() == radio_button2.getId()){
					account_type = 1;
				}
				String bank_card = bankCardNoEdit.getText().toString();
				if(TextUtils.isEmpty(bank_card)){
					ToastUtil.showShort(activity, "请输入银行卡卡号");
				}else if(bank_card.length() > 19){
					ToastUtil.showShort(activity, "银行卡卡号过长");
				}else if(countyMallLatn == null){
					ToastUtil.showShort(activity, "请选择开户地区");
				}else{
					String subbranch_name = bankBranchEdit.getText().toString();
					if(TextUtils.isEmpty(subbranch_name)){
						ToastUtil.showShort(activity, "请输入支行名称");
					}else if(subbranch_name.length() > 100){
						ToastUtil.showShort(activity, "支行名称不能超过100个字");
					}else{
						String smsCode = smsEdit.getText().toString();
						if(TextUtils.isEmpty(smsCode)){
							ToastUtil.showShort(activity, "请输入短信验证码");
						}else{
							paramsMap = new HashMap<String, Object>();
							paramsMap.put("bank_id", selectedBank.datavalue);
							paramsMap.put("bank_name", selectedBank.datacode);
							paramsMap.put("username", username);
							paramsMap.put("account_type", account_type);
							paramsMap.put("bank_card", bank_card);
							paramsMap.put("area_id", countyMallLatn.latn_id);
							paramsMap.put("subbranch_name", subbranch_name);
							paramsMap.put("smsCode", smsCode);
							result = true;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The bind service is the default; an edit also sends withdraw_id so the server can tell which
	 * record to change.
	 */
	private void submit() {
		String serviceCode = "withdrawServer!bindBankCard";
		if(payWithdraw != null){
			serviceCode = "withdrawServer!editBankCard";
			paramsMap.put("withdraw_id", payWithdraw.withdraw_id);
		}
		
		AppRestClient.post(serviceCode, paramsMap, new AppResponseHandler<PayWithdraw>(activity, PayWithdraw.class) {

			@Override
			public void onSuccess(PayWithdraw result) {
				// A null body counts as a failure, so repeatFlag is cleared and the user can
				// submit again.
				if(result != null){
					Intent intent = new Intent();
					intent.putExtra("payWithdraw", result);
					setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}else{
					ToastUtil.showShort(activity, "绑定失败");
					repeatFlag = false;
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
				repeatFlag = false;
			}
			
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button1:
			
			break;
		case R.id.radio_button2:
			
			break;
		default:
			break;
		}		
	}

	private void loadDepositBankList() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		AppRestClient.post("withdrawServer!findBanks", paramsMap, new AppResponseHandler<DataCodeList>(activity, DataCodeList.class) {

			@Override
			public void onSuccess(DataCodeList result) {
				if(result != null && result.entities.size() > 0){
					bankList = result.entities;
					showDepositBankDialog();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
			}

		});
	}
	
	private void showDepositBankDialog(){

		// The items shown are the DataCode entries of bankList, so the picked object is cast back
		// to DataCode. Cancelling keeps the previous choice.
		depositBankDialog = new ListDialog<String>(activity, "选择开户银行",Gravity.LEFT, new ListDialog.ListDialogListener() {
			
			@Override
			public void onSelect(Object obj) {
				selectedBank = (DataCode)obj;
				depositBankText.setText(selectedBank.datacode);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		depositBankDialog.showListDialog(bankList);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from request code 1 is read; it expects all three region levels in the
		// extras.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 1){
				provinceMallLatn = (MallLatn)data.getExtras().get("provinceMallLatn");
				cityMallLatn = (MallLatn)data.getExtras().get("cityMallLatn");
				countyMallLatn = (MallLatn)data.getExtras().get("countyMallLatn");
				areaText.setText(provinceMallLatn.name + cityMallLatn.name + countyMallLatn.name);
			}
		}
	}
	
	/**
	 * It is created during construction on the main thread, so messages from DataService update
	 * sendBtn on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// IN_RUNNING carries the countdown text. END_RUNNING carries the final label and enables the
			// button again.
			if(msg.what == SmsCodeTimer.IN_RUNNING){
				sendBtn.setText(msg.obj.toString());
			}else if(msg.what == SmsCodeTimer.END_RUNNING){
				sendBtn.setEnabled(true);
				sendBtn.setText(msg.obj.toString());
			}
		}
	};
	
	/**
	 * The phone comes from phoneText, which initView fills with the store's contact phone. sendBtn
	 * is disabled before the request so repeated taps cannot send twice. It is enabled again on
	 * failure or by END_RUNNING at the end of the countdown.
	 */
	private void sendSmsCode() {
		String phone = phoneText.getText().toString();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showShort(activity, "请输入手机号");
		}else if(!ValidateUtils.isMobile(phone)){
			ToastUtil.showShort(activity, "请输入正确手机号");
		}else{
			sendBtn.setEnabled(false);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sendType", "bindBank");
			params.put("account", phone);
			AppRestClient.post("merchantUserServer!sendSms", params,new AppResponseHandler(activity) {
				@Override
				public void onSuccess(Object result) {
					ToastUtil.showShort(
							activity,
							activity.getResources().getString(
									R.string.send_sms_code_tip));
					// The handler must be registered before the service starts, otherwise the
					// first countdown messages would have no target.
					DataService.setHandler(mHandler);
					startService(new Intent(activity,DataService.class).putExtra("flag", 2));
				}
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					ToastUtil.showShort(activity, errorMsg);
					sendBtn.setEnabled(true);
				}
			});
		}
	}
}
