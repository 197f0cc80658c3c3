/*
 * Screen that either creates a coupon or shows an existing one read-only and lets it be voided.
 * Launched with an "action_id" extra, it fetches the coupon through findvoucher, whose success
 * callback fills and locks the form through initData; launched with no extras, initData leaves an
 * empty form for creating. The receiving and use settings are edited in two child screens, and
 * onActivityResult copies their results into limitAmount, is_use, all_good and productIdList.
 * checkForm validates the form and those fields and builds paramsMap, which submit then posts;
 * repeatFlag blocks a second submit until validation or the request fails.
 */
package com.telveno.pdmm.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.dialog.PromptDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.VoucherAction;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.pickerview.TimePopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/** 
 * 优惠券赠送  
 * 
 */
///代金券增加
@SuppressLint("SimpleDateFormat")
public class CouponAddActivity extends BaseActivity { 
	/** 标题 **/
	@ViewInject(id=R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	/** 返回按钮 **/
	@ViewInject(id=R.id.btnTopBack,click="btnClick")
	ImageButton btnTopBack;
	
	/** 提交按钮 **/
	@ViewInject(id=R.id.submitBtn,click="btnClick")
	Button submitBtn;
	/** 失效按钮 **/
	@ViewInject(id=R.id.invalidBtn,click="btnClick")
	Button invalidBtn;
	/** 名称 **/
	@ViewInject(id=R.id.couponNameEdit)
	EditText couponNameEdit;
	/** 面值 **/
	@ViewInject(id=R.id.moneyEdit)
	EditText moneyEdit;
	/** 发送总量 **/
	@ViewInject(id=R.id.couponNumEdit)
	EditText couponNumEdit;
	/** 生效时间 **/
	@ViewInject(id=R.id.startTimeText,click="btnClick")
	TextView startTimeText;
	/** 过期时间 **/
	@ViewInject(id=R.id.endTimeText,click="btnClick")
	TextView endTimeText;

	/** 领用设置 **/
	@ViewInject(id=R.id.getSetText,click="btnClick")
	TextView getSetText;
	/** 使用设置 **/
	@ViewInject(id=R.id.useSetText,click="btnClick")
	TextView useSetText;
	/** 时间选择器**/
	private TimePopupWindow pwTime;
	/** 点击的是哪个文本框 **/
	private int clickId;
	
	/** 防重复提交标志 **/
	private boolean repeatFlag=false;
	/** 提交的参数 **/
	private Map<String, Object> paramsMap=null;
	
	/**
	 * Server id of the coupon being viewed; null or empty means create mode, which every click
	 * branch that differs by mode checks.
	 */
	private String action_id;
	/**
	 * Set only from a non-null findvoucher response, so it is null throughout create mode.
	 */
	private VoucherAction voucherAction;
	
	/**
	 * Order amount limit from the receiving settings screen (request code 1); starts at "0", so
	 * checkForm's emptiness check passes even if that screen is never opened.
	 */
	private String limitAmount = "0";
	/**
	 * Empty until the receiving settings screen returns a value, and checkForm rejects the form
	 * while it stays empty.
	 */
	private String is_use = "";
	/**
	 * Product scope from the use settings screen (request code 2): 0 means not set and is rejected
	 * by checkForm, 2 means the ids in productIdList apply.
	 */
	private int all_good = 0 ;
	private ArrayList<String> productIdList = new ArrayList<String>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_add);
		
		initView();
		
		// Any extras switch to view mode; the fetch is asynchronous, so initData runs later from
		// findvoucher's success callback.
		Bundle b = getIntent().getExtras() ;
		if(b != null){
			action_id = (String) b.get("action_id") ;
			findvoucher() ;
		}else{
			initData() ;
		}
	}
	/**
	 * 初始化页面
	 */
	private void initView() {
		
		btnTopBack.setVisibility(View.VISIBLE) ;
		btnTopLeftTextOption.setText("优惠券") ;
		btnTopLeftTextOption.setVisibility(View.VISIBLE) ;
		
		
		// One picker serves both time fields; btnClick stores the tapped field in clickId before
		// showing it, and the listener writes the chosen time to that field.
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);
		//时间选择后回调
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(Date date) {
				if (clickId==R.id.startTimeText) {
					startTimeText.setText(getTime(date));
				}else if (clickId==R.id.endTimeText) {
					endTimeText.setText(getTime(date));
				}
			}
		});
	}

	private void initData() {
		// View mode needs both an id and a loaded coupon; otherwise the form is prepared for
		// creating a new one.
		if(action_id != null && !"".equals(action_id) && voucherAction != null ){
			//设置使用设置的初始值
			all_good = voucherAction.all_good ;
			//设置领取设置的初始值
			limitAmount = String.valueOf(voucherAction.order_amount) ;
			if(all_good == 2){
				// goodsId is comma-separated, e.g. "12,34" adds "12" and "34"; ids are appended,
				// so the list is expected to be empty when this runs.
				productIdList.addAll(Arrays.asList(voucherAction.goodsId.split(","))) ;
				
			}
			
			couponNameEdit.setText(voucherAction.action_name) ;
			moneyEdit.setText(voucherAction.amount+"") ;
			couponNumEdit.setText(""+voucherAction.voucher_total) ;
			if(voucherAction.begin_time != null)
				startTimeText.setText(voucherAction.begin_time.substring(0, 16)) ;
			if(voucherAction.end_time != null)
				endTimeText.setText(voucherAction.end_time.substring(0, 16)) ;
			
			getSetText.setText("已设置") ;
			useSetText.setText("已设置") ;
			
			submitBtn.setVisibility(View.GONE) ;
			// A coupon whose state is "3" gets no invalidate button; any other state can be
			// invalidated.
			if ("3".equals(voucherAction.state)) {
				invalidBtn.setVisibility(View.GONE) ;
			}else{
				invalidBtn.setVisibility(View.VISIBLE) ;
			}
			
			// The text fields are locked here; the time fields stay enabled but btnClick only
			// opens the picker in create mode.
			couponNameEdit.setEnabled(false);
			moneyEdit.setEnabled(false);
			couponNumEdit.setEnabled(false);
			
		}else{
			invalidBtn.setVisibility(View.GONE) ;
			getSetText.setText("");
			useSetText.setText("");
			
		}
		
	}
	
	public void btnClick(View view){
		// Clicks that CommUtil reports as a fast double click are ignored entirely.
		if (!CommUtil.isFastDoubleClick()) {
			Intent intent = null ;
			switch (view.getId()) {
			case R.id.btnTopBack:
				activity.finish();
				break;
			case R.id.startTimeText:
				clickId = R.id.startTimeText ;
				if(action_id == null || "".equals(action_id))
					pwTime.showAtLocation(startTimeText, Gravity.BOTTOM, 0,0, new Date());
				break;
			case R.id.endTimeText:
				clickId = R.id.endTimeText ;
				if(action_id == null || "".equals(action_id))
					pwTime.showAtLocation(endTimeText, Gravity.BOTTOM, 0,0, new Date());
				break;
			case R.id.submitBtn:
				// repeatFlag is set before validation so a second tap while a request is pending
				// does nothing; it is cleared on a validation failure here or on a request failure
				// in submit.
				if((action_id == null  || "".equals(action_id) ) && !repeatFlag ){
					repeatFlag=true;
					if (checkForm()) {
						submit();
					}else{
						repeatFlag=false;
					}
				}
				break;
			case R.id.getSetText:
				// Request code 1; the returned limitAmount and is_use are read in
				// onActivityResult.
				intent = new Intent(activity, GetSetActivity.class) ;
				intent.putExtra("money", moneyEdit.getText().toString()) ;
				intent.putExtra("limitAmount", limitAmount) ;
				if(action_id == null || "".equals(action_id)){
					intent.putExtra("flag", "ADD") ;
					intent.putExtra("is_use", is_use) ;
				}else{
					intent.putExtra("flag", "VIEW") ;
					// In view mode the child screen shows the loaded coupon's value rather than
					// the local field.
					intent.putExtra("is_use", voucherAction.is_use) ;
				}
				activity.startActivityForResult(intent, 1);
				break;
			case R.id.useSetText:
				intent = new Intent(activity, UseSetActivity.class) ;
				intent.putExtra("all_good", all_good) ;
				if(all_good == 2){
					// The product list is only passed when the scope is 2.
					intent.putStringArrayListExtra("productIdList", productIdList) ;
				}
				if(action_id == null || "".equals(action_id))
					intent.putExtra("flag", "ADD") ;
				else
					intent.putExtra("flag", "VIEW") ;
				
				activity.startActivityForResult(intent, 2);
				
				break;
			case R.id.invalidBtn:
				// invalidVoucher runs only after the user confirms the prompt; cancelling does
				// nothing.
				new PromptDialog(activity, "取消", "确定", new PromptDialog.PromptDialogListener() {
					
					@Override
					public void onSelect() {
						invalidVoucher() ;
					}
					
					@Override
					public void onCancel() {
					}
				}).showPromptDialog("确定使该优惠券失效?") ;
				
				break;
			}
		}
	}
	
	/**
	 * Same pattern as getTime, so times written by the picker parse back in checkForm.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * 表单检查
	 */
	private boolean checkForm(){
		//优惠券名称
		String couponName = couponNameEdit.getText().toString();
		if (TextUtils.isEmpty(couponName)) {
			ToastUtil.showShort(activity, "请输入优惠券名称");
			return false;
		}
		// 名称长度
		if (couponName.length() > 20) {
			ToastUtil.showShort(activity, "优惠券名称不能超过20个字");
			return false;
		}
		//面值
		String money = moneyEdit.getText().toString();
		if (TextUtils.isEmpty(money)) {
			ToastUtil.showShort(activity, "请输入面值");
			return false;
		}
		//面值合法性检查
		if (!CommUtil.isMoney(money)) {
			ToastUtil.showShort(activity, "面值不合法");
			return false;
		}
		//发送总量
		String couponNum = couponNumEdit.getText().toString();
		if (TextUtils.isEmpty(couponNum)) {
			ToastUtil.showShort(activity, "请输入发送总量");
			return false;
		}
		
		//开始时间
		String startTime = startTimeText.getText().toString();
		if (TextUtils.isEmpty(startTime)) {
			ToastUtil.showShort(activity, "请选择生效时间");
			return false;
		}
		//结束时间
		String endTime = endTimeText.getText().toString();
		if (TextUtils.isEmpty(endTime)) {
			ToastUtil.showShort(activity, "请选择过期时间");
			return false;
		}
		// 开始时间必须小于结束时间
		try {
			// A parse failure returns false without showing a toast.
			long startTime_millis = sdf.parse(startTime).getTime() ;
			long endTime_millis = sdf.parse(endTime).getTime() ;
			// Equal times are rejected as well as an end time before the start.
			if(startTime_millis >= endTime_millis ){
				ToastUtil.showShort(activity, "过期时间必须大于生效时间");
				return false;
			}
		} catch (ParseException e) {
			return false ;
		}
		
		// The settings screen may return null here; TextUtils.isEmpty treats null as empty.
		if(TextUtils.isEmpty(limitAmount)){
			ToastUtil.showShort(activity, "领用设置,未设置订单限制金额");
			return false ;
		}
		if(!CommUtil.isMoney(limitAmount)){
			ToastUtil.showShort(activity, "领用设置,订单限制金额不合法");
			return false ;
		}
		
		if(TextUtils.isEmpty(is_use)){
			ToastUtil.showShort(activity, "领用设置,未设置领取设置");
			return false ;
		}
		
		if(all_good == 0){
			ToastUtil.showShort(activity, "使用设置未设置");
			return false ;
		}
		// Scope 2 with no products is rejected, e.g. when the use settings screen returned an
		// empty list.
		if(all_good == 2 && (productIdList == null || productIdList.size() == 0)){
			ToastUtil.showShort(activity, "使用设置，请选择全店通用或指定商品");
			return false ;
		}
		
		// A new map is built only after every check passes, so submit always posts the latest
		// validated values.
		paramsMap = new HashMap<String, Object>() ;
		paramsMap.put("action_name", couponName) ;
		paramsMap.put("amount", money) ;
		paramsMap.put("voucher_total", couponNum) ;
		paramsMap.put("begin_time", startTime) ;
		paramsMap.put("end_time", endTime) ;
		paramsMap.put("order_amount", limitAmount) ;
		paramsMap.put("is_use", is_use) ;
		paramsMap.put("all_good", all_good) ;	
		if(all_good == 2){
			// Joins the ids with commas and removes the trailing one, e.g. ["12","34"] becomes
			// "12,34"; the check above guarantees at least one id.
			StringBuffer goodsId = new StringBuffer() ;
			for(String s : productIdList)
				goodsId.append(s).append(",") ;
			goodsId.deleteCharAt(goodsId.length()-1) ;
			paramsMap.put("goodsId", goodsId.toString()) ;	
		}
		
		return true;
	}
	
	/** 提交数据 **/
	private void submit(){
		// On success the screen closes with RESULT_OK so the list screen can refresh; repeatFlag
		// stays set because the screen is closing.
		AppRestClient.post("voucherServer!grantVoucher", paramsMap, new AppResponseHandler(activity) {
			@Override
			public void onSuccess(Object t) {
				ToastUtil.showShort(activity, "优惠券发布成功");
				activity.setResult(RESULT_OK) ;
				activity.finish() ;
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showShort(activity, strMsg);
				repeatFlag = false ;
			}
		});
	}
	
	private void findvoucher(){
		// This local map shadows the field, so the submit parameters are left untouched.
		Map<String, Object> paramsMap = new HashMap<String, Object>() ;
		paramsMap.put("action_id", action_id) ;		
		AppRestClient.post("voucherServer!findVoucher", paramsMap, new AppResponseHandler<VoucherAction>(activity,VoucherAction.class) {
			@Override
			public void onSuccess(VoucherAction t) {
				if(t != null){
					voucherAction = t ;
					initData() ;
				}else{
					ToastUtil.showShort(activity, "加载失败");
					activity.finish() ;
				}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				// Any load failure closes the screen, since view mode has nothing to show without
				// the coupon.
				ToastUtil.showShort(activity, strMsg);
				activity.finish() ;
			}
		});
	}
	
	private void invalidVoucher(){
		Map<String, Object> paramsMap = new HashMap<String, Object>() ;
		paramsMap.put("action_id", action_id) ;		
		// Success closes with RESULT_OK; on failure the screen stays open with the button still
		// shown, so the user can retry.
		AppRestClient.post("voucherServer!invalidVoucher", paramsMap, new AppResponseHandler(activity) {
			@Override
			public void onSuccess(Object t) {
				ToastUtil.showShort(activity, "使优惠券失效成功");
				activity.setResult(RESULT_OK) ;
				activity.finish() ;
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showShort(activity, strMsg);
			}
		});
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied; a cancelled child screen keeps the previous
		// settings.
		if(resultCode == RESULT_OK ){
			if(requestCode == 1){
				limitAmount = data.getExtras().getString("limitAmount") ;
				is_use = data.getExtras().getString("is_use") ;
				getSetText.setText("已设置") ;
			}else if(requestCode == 2){
				all_good = data.getExtras().getInt("all_good") ;
				// Scope 1 is marked set at once; for other scopes the returned list replaces
				// productIdList, and the label changes only if the list has ids, otherwise
				// checkForm later rejects the form.
				if(all_good == 1){
					useSetText.setText("已设置") ;
				}else{
					productIdList = data.getExtras().getStringArrayList("productIdList") ;
					if(productIdList != null && productIdList.size()>0){
						useSetText.setText("已设置") ;
					}
				}
			}
		}
	}
	
	/**
	 * A new formatter is created on each call instead of using the shared sdf field.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}
}
