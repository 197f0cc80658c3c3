/*
 * Collects a form for creating a store and posts it to one of two server calls. A user without
 * stores also fills in a company section: a name, an area chosen through AddressActivity (request
 * 1) and a street address. That form goes to createCompany. Otherwise the company section is
 * hidden, the contact phone is prefilled with the account, and the form goes to createStore with
 * the stored company id. checkForm validates the fields in order and fills the shared paramsMap
 * that submit sends, so it must run first. Categories are fetched on first demand, cached, and
 * offered in a ListDialog whose pick is stored for the form.
 */
package com.telveno.pdmm.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.ListDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.MallLatn;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.model.PtProductCategory;
import com.telveno.pdmm.model.ext.PtProductCategoryList;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.ValidateUtils;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 创建店铺 的Activity
 * 
 */
public class CreateStoreActivity extends BaseActivity  {
	
	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	
	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	
	@ViewInject(id = R.id.companyLayout)
	LinearLayout companyLayout;
	
	@ViewInject(id = R.id.companyNameEdit)
	EditText companyNameEdit;
	
	@ViewInject(click = "btnClick", id = R.id.companyAddressText)
	TextView companyAddressText;
	/**
	 * Filled from the request 1 result. Only the county's id is sent, as area_code, but all three
	 * are passed back to AddressActivity so the picker reopens at county level.
	 */
	private MallLatn provinceMallLatn;
	private MallLatn cityMallLatn;
	private MallLatn countyMallLatn;
	
	@ViewInject(id = R.id.companyDetailAddressEdit)
	EditText companyDetailAddressEdit;
	
	@ViewInject(id = R.id.storeNameEdit)
	EditText storeNameEdit;
	
	@ViewInject(click = "btnClick", id = R.id.storeAddressText)
	TextView storeAddressText;
	/**
	 * Only the store's county is kept; its province and city are used only for the label.
	 */
	private MallLatn storeCountyMallLatn;
	
	@ViewInject(id = R.id.storeDetailAddressEdit)
	EditText storeDetailAddressEdit;
	
	@ViewInject(click = "btnClick", id = R.id.mainCategoryText)
	TextView mainCategoryText;
	/**
	 * Built once in showCategoryDialog and reused on later taps.
	 */
	private ListDialog listDialog; 
	private PtProductCategory ptProductCategory;
	/**
	 * A cache of the categories; while it is null or empty, a tap on the category field fetches
	 * them again.
	 */
	private List<PtProductCategory> ptProductCategoryList;
	
	
	@ViewInject(id = R.id.nameEdit)
	EditText nameEdit;
	@ViewInject(id = R.id.contactPhoneLayout)
	LinearLayout contactPhoneLayout;
	@ViewInject(id = R.id.contactPhoneEdit)
	EditText contactPhoneEdit;
	
	@ViewInject(click = "btnClick", id = R.id.submitBtn)
	Button submitBtn;
	
	/**
	 * 请求互斥
	 */
	private boolean repeatFlag=false;
	
	/**
	 * Only the value "NoStroeActivity" makes a successful company creation go to MainActivity.
	 */
	private String srcActivity = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_store);
		Bundle b = getIntent().getExtras();
		if(b != null){
			srcActivity = b.getString("srcActivity");
		}
		initView();
	}
	
	private void initView() {
		btnTopBack.setVisibility(View.VISIBLE);
		tvTopTitle.setText("创建店铺");
		
		// Whether the user already has stores decides the layout: the company section is hidden
		// and the phone row is shown, or the reverse.
		if(MainApplication.getInstance().getMallUserData().stores!=null && MainApplication.getInstance().getMallUserData().stores.size()>0){
			companyLayout.setVisibility(View.GONE);
			contactPhoneEdit.setText(MainApplication.getInstance().getMallUserData().user.account);
		}else{
			contactPhoneLayout.setVisibility(View.GONE);
		}
	}
	
	public void btnClick(View v) {
		// Taps that come too close together are dropped before any branch runs.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
			case R.id.submitBtn:
				// The flag stays set while the request runs, and each submit failure callback
				// clears it. A form that fails checks releases it at once.
				if (repeatFlag == false) {
					repeatFlag=true;
					if (checkForm()) {
						submit();
					} else {
						repeatFlag=false;
					}
				}
				break;
			case R.id.companyAddressText:
				intent = new Intent(activity,AddressActivity.class);
				intent.putExtra("provinceMallLatn", provinceMallLatn);
				intent.putExtra("cityMallLatn", cityMallLatn);
				intent.putExtra("countyMallLatn", countyMallLatn);
				startActivityForResult(intent, 1);
				break;
			case R.id.storeAddressText:
				// No earlier pick is passed, so the store picker always starts at province level.
				intent = new Intent(activity,AddressActivity.class);
				startActivityForResult(intent, 2);
				break;
			case R.id.mainCategoryText:
				if(ptProductCategoryList==null || ptProductCategoryList.size()<=0){
					loadCategoryList();
				}else{
					showCategoryDialog();
				}
				break;
			case R.id.btnTopBack:
				activity.finish();
				break;
			default:
				break;
		}
	}
	
    /**
     * Created anew by each checkForm call and then read by submit; a request sends whatever the
     * last passing check put here.
     */
    Map<String, Object> paramsMap = null;
	/** 
	 * 检验表单信息
	 * @return
	 */
	private boolean checkForm() {
		// Each early exit returns false after showing a toast for the first field that fails, so
		// only one message shows at a time.
		boolean flag=false;
		
		paramsMap = new HashMap<String, Object>();
		
		// Company fields are checked only for a user with no stores. Lengths are String lengths,
		// so a 51-character name fails the 50 limit.
		if(MainApplication.getInstance().getMallUserData().stores==null || MainApplication.getInstance().getMallUserData().stores.size()==0){
			String company_name = companyNameEdit.getText().toString();
			if(TextUtils.isEmpty(company_name)){
				ToastUtil.showShort(activity, "请填写公司名称");
				return flag;
			}else if(company_name.length()>50){
				ToastUtil.showShort(activity, "公司名称长度不能超过50个字");
				return flag;
			}
			
			if(countyMallLatn==null){
				ToastUtil.showShort(activity, "请选择公司地址");
				return flag;
			}
			
			final String company_address = companyDetailAddressEdit.getText().toString();
			if(TextUtils.isEmpty(company_address)){
				ToastUtil.showShort(activity, "请填写详细地址");
				return false;
			}else if(company_address.length()>100){
				ToastUtil.showShort(activity, "详细地址长度不能超过100个字");
				return flag;
			}
			paramsMap.put("company_name", company_name);
			paramsMap.put("area_code", countyMallLatn.latn_id);//选县
			paramsMap.put("company_address", company_address);
			
		}
		
		/**
		 * 验证 店铺信息
		 */
		final String store_name = storeNameEdit.getText().toString();
		if(TextUtils.isEmpty(store_name)){
			ToastUtil.showShort(activity, "请填写店铺名称");
			return false;
		}else if(store_name.length()>50){
			ToastUtil.showShort(activity, "店铺名称长度不能超过50个字");
			return flag;
		}
		
		
		
		if(ptProductCategory==null){
			ToastUtil.showShort(activity, "请填选择主营类目");
			return false;
		}
		
		/**
		 * 我的信息
		 */
		final String contact_name = nameEdit.getText().toString();
		if(TextUtils.isEmpty(contact_name)){
			ToastUtil.showShort(activity, "请填写您的真实姓名");
			return false;
		}else if(contact_name.length()>10){
			ToastUtil.showShort(activity, "姓名长度不能超过10个字");
			return flag;
		}
		// With existing stores, a phone number is required and must pass ValidateUtils.isMobile.
		// The company id is then taken from the stored user data.
		if(MainApplication.getInstance().getMallUserData().stores!=null && MainApplication.getInstance().getMallUserData().stores.size()>0){
			String contact_phone = contactPhoneEdit.getText().toString();
			if(TextUtils.isEmpty(contact_phone)){
				ToastUtil.showShort(activity, "请填写您的联系电话(手机号)");
				return flag;
			}else if(!ValidateUtils.isMobile(contact_phone)){
				ToastUtil.showShort(activity, "您的联系电话(手机号)不合法");
				return flag;
			}else{
				paramsMap.put("contact_phone", contact_phone);
				paramsMap.put("company_id", MainApplication.getInstance().getMallUserData().company.company_id);
			}
		}
		
		
		
		
		paramsMap.put("store_name", store_name);
		paramsMap.put("category_id", ptProductCategory.category_id);//主营类目ID
		// The store's own area, when one was picked, goes as its county id.
		if(storeCountyMallLatn!=null){
			paramsMap.put("area_id", storeCountyMallLatn.latn_id);
		}
		
		
		
		paramsMap.put("contact_name", contact_name);
		
		
		// 验证通过返回true
		flag=true;
		return flag;
	}
		
	/**
	 * 提交保存操作
	 */
	private void submit() {
		// The same store check as checkForm picks the endpoint, so the keys checkForm added match
		// this call.
		if((MainApplication.getInstance().getMallUserData().stores==null || MainApplication.getInstance().getMallUserData().stores.size()==0)){
			AppRestClient.post("merchantUserServer!createCompany", paramsMap,
					new AppResponseHandler<MallStore>(activity, MallStore.class) {
						@Override
						public void onSuccess(MallStore result) {
							if (result != null) {
								// On success, the new store is recorded and the app goes to
								// MainActivity only when this screen was opened from that source;
								// otherwise the screen stays open.
								if(srcActivity != null && !"".equals(srcActivity)){
									if("NoStroeActivity".equals(srcActivity)){
										MainApplication.getInstance().addMallStore(result, true);
										//跳转去首页
										Intent intent = new Intent(activity, MainActivity.class);
										startActivity(intent);
										activity.finish();
									}
								}
							}
						}
						@Override
						public void onFailure(int errorCode, String errorMsg) {
							ToastUtil.showShort(activity, errorMsg);
							repeatFlag=false;
						}
			});
		}else{
			AppRestClient.post("merchantUserServer!createStore", paramsMap,
					new AppResponseHandler<MallStore>(activity, MallStore.class) {
						@Override
						public void onSuccess(MallStore result) {
							// Copies the category name chosen in the dialog onto the returned
							// store before it is recorded.
							result.category_name = ptProductCategory.name;
							MainApplication.getInstance().addMallStore(result, false);
							
							activity.finish();
						}
						@Override
						public void onFailure(int errorCode, String errorMsg) {
							ToastUtil.showShort(activity, errorMsg);
							repeatFlag=false;
						}
			});
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// 1 is the company address picker, 2 the store's.
			if(requestCode==1){
				provinceMallLatn = (MallLatn) data.getExtras().get("provinceMallLatn");
				cityMallLatn = (MallLatn) data.getExtras().get("cityMallLatn");
				countyMallLatn = (MallLatn) data.getExtras().get("countyMallLatn");

				// The three names are joined with no separator. String.valueOf turns a null
				// province name into the text "null".
				companyAddressText.setText(new StringBuilder(String.valueOf(provinceMallLatn.name)).append(cityMallLatn.name).append(countyMallLatn.name).toString());
			}else if(requestCode==2){
				storeCountyMallLatn = (MallLatn) data.getExtras().get("countyMallLatn");
				// The province and city are read straight from the result Intent for display and
				// are not stored.
				storeAddressText.setText(new StringBuilder(String.valueOf(((MallLatn) data.getExtras().get("provinceMallLatn")).name)).append(((MallLatn) data.getExtras().get("cityMallLatn")).name).append(storeCountyMallLatn.name).toString());
			}
		}
	}
	
	/**
	 * 加载 类目
	 */
	private void loadCategoryList(){
		/**
		 * 设置参数
		 */
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		
		AppRestClient.post("merchantUserServer!findCategory", paramsMap,
				new AppResponseHandler<PtProductCategoryList>(activity, PtProductCategoryList.class) {
					@Override
					public void onSuccess(final PtProductCategoryList result) {
						if (result != null) {
							if (result.entities != null && result.entities.size() > 0) {
								// Caches the list and shows the dialog at once. An empty or null
								// result leaves the cache unfilled, so the next tap asks again.
								ptProductCategoryList = result.entities;
								showCategoryDialog();
							} 
						}
					}
					@Override
					public void onFailure(int errorCode,
							String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
		});
	}
	
	private void showCategoryDialog() {
		if(listDialog==null){
			// The listener stores the chosen category and uses its toString as the field label.
			// Cancelling leaves the earlier choice in place.
			listDialog = new ListDialog<PtProductCategory>(activity, "类目",Gravity.LEFT, new ListDialog.ListDialogListener() {

				@Override
				public void onSelect(Object obj) {
					ptProductCategory = (PtProductCategory) obj;
					
					mainCategoryText.setText(obj.toString());
				}

				@Override
				public void onCancel() {
				}
			});
		}
		// Passes the current cache each time, so a reloaded list replaces the earlier one in the
		// dialog.
		listDialog.showListDialog(ptProductCategoryList, Gravity.LEFT);
	}
	
}
