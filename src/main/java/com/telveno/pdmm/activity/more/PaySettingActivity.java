/*
 * Lets a store switch two payment options (online payment and cash on delivery) and two delivery
 * options (courier and in-store pickup) on the server. onCreate sets the title and fetches the
 * current switches. initData checks the boxes from the two "x,y" strings, and submit sends the
 * boxes back in the same format. Views and the btnClick handler are bound through afinal's
 * @ViewInject, and a failed load closes the screen.
 */
package com.telveno.pdmm.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.StoreSwitch;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @ClassName: PaySettingActivity 
 * @Description: 支付设置页面
 */
public class PaySettingActivity extends BaseActivity {
	//标题
	@ViewInject(id=R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;

	//返回按钮
	@ViewInject(id=R.id.btnTopBack, click="btnClick")
	ImageButton btnTopBack;

	//在线支付
	@ViewInject(id=R.id.zxzfCheck)
	CheckBox zxzfCheck;

	//货到付款
	@ViewInject(id=R.id.hdfkCheck)
	CheckBox hdfkCheck;

	//快递运输
	@ViewInject(id=R.id.kdysCheck)
	CheckBox kdysCheck;

	//到店自提
	@ViewInject(id=R.id.ddztCheck)
	CheckBox ddztCheck;

	//提交按钮
	@ViewInject(id=R.id.submitBtn, click="btnClick")
	Button submitBtn;
	
	private StoreSwitch storeSwitch;
	
	/**
	 * Set while a submit is pending so further taps are ignored. It is cleared on a validation or
	 * server failure, while a successful submit finishes the activity.
	 */
	private boolean repeatFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_setting);
		
		initView();
		
		loadData();

	}
	
	private void initView(){
		btnTopLeftTextOption.setText("支付设置");

		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);

	}
	
	private void loadData(){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		AppRestClient.post(	"merchantUserServer!findStoreSwitch", 
				paramsMap, 
				new AppResponseHandler<StoreSwitch>(activity,StoreSwitch.class) {
			@Override
			public void onSuccess(StoreSwitch result) {
				// A null result or a failed request closes the screen, since there are no switches
				// to show.
				if(result != null){
					storeSwitch = result;
					initData();
				}else{
					ToastUtil.showShort(activity, "数据加载失败");
					activity.finish();
				}
			}
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
				activity.finish();
			}
		});
	}
	
	// 开关格式为 "x,y"，首位与末位分别对应两个选项
	private void initData(){
		String pay_switch = storeSwitch.pay_switch;
		String logistic_switch = storeSwitch.logistic_switch;
		// For example, pay_switch "1,0" checks online payment and leaves cash on delivery as the
		// layout set it. Boxes are only ever set to checked here.
		if(pay_switch.startsWith("1")){
			zxzfCheck.setChecked(true);
		}
		if(pay_switch.endsWith("1")){
			hdfkCheck.setChecked(true);
		}
		if(logistic_switch.startsWith("1")){
			kdysCheck.setChecked(true);
		}
		if(logistic_switch.endsWith("1")){
			ddztCheck.setChecked(true);
		}
	}

	public void btnClick(View v) { 
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnTopBack://返回按钮
			activity.finish();
			break;
		case R.id.submitBtn:
			if(repeatFlag){
				break;
			}
			repeatFlag = true;
			// At least one payment option and one delivery option must be checked. Each rejection
			// clears repeatFlag so the user can correct the choice and submit again.
			if(!zxzfCheck.isChecked() && !hdfkCheck.isChecked()){
				repeatFlag = false;
				ToastUtil.showShort(activity, "请选择支付方式");
				break;
			}
			if(!kdysCheck.isChecked() && !ddztCheck.isChecked()){
				repeatFlag = false;
				ToastUtil.showShort(activity, "请选择配送方式");
				break;
			}
			submit();
			
			break;
		default:
			break;
		}
	}
	
	private void submit(){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		StringBuffer sb0 = new StringBuffer();
		// Rebuilds the "x,y" form that initData parses; for example, online checked and cash on
		// delivery unchecked gives "1,0".
		if(zxzfCheck.isChecked()){
			sb0.append("1,");
		}else{
			sb0.append("0,");
		}
		if(hdfkCheck.isChecked()){
			sb0.append("1");
		}else{
			sb0.append("0");
		}
		paramsMap.put("pay_switch", sb0.toString());
		
		StringBuffer sb = new StringBuffer();
		if(kdysCheck.isChecked()){
			sb.append("1,");
		}else{
			sb.append("0,");
		}
		if(ddztCheck.isChecked()){
			sb.append("1");
		}else{
			sb.append("0");
		}
		paramsMap.put("logistic_switch", sb.toString());
		AppRestClient.post(	"merchantUserServer!store_switch", 
				paramsMap, 
				new AppResponseHandler(activity) {
			@Override
			public void onSuccess(Object result) {
				ToastUtil.showShort(activity, "设置成功");
				activity.finish();
			}
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// Only a failure clears repeatFlag, because on success the activity closes.
				repeatFlag = false;
				ToastUtil.showShort(activity, errorMsg);
			}
		});
	}

}
