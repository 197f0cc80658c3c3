/*
 * Shows products in three tabs, each a ProductListFragment in a ViewPager with a TabPageIndicator,
 * and lets the user pick a group, add products, run batch operations and act on single products.
 * The chosen group lives in ptProductGroup and is mirrored into MainApplication. It is saved with
 * the selected tab index across recreation and removed from MainApplication in onDestroy.
 * Fragments report item actions through productOperateListener. Confirmed state changes go to the
 * server, and most successful results from child screens send the product broadcast action.
 */
package com.telveno.pdmm.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.FragmentBaseActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.PhotoDialog;
import com.telveno.pdmm.dialog.PromptDialog;
import com.telveno.pdmm.dialog.TgDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.util.ChoosePicturesUtils;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/** 商品列表 */
public class ProductListActivity extends FragmentBaseActivity {
	@ViewInject(id = R.id.groupText, click = "btnClick") TextView groupText;//分组
	@ViewInject(id = R.id.addImgBtn, click = "btnClick") ImageButton addImgBtn;//添加
	@ViewInject(id = R.id.batchImgBtn, click = "btnClick") ImageButton batchImgBtn;//批量
	/**
	 * The tab titles; getCount returns their length of 3, and getPageTitle indexes them by
	 * position modulo that length.
	 */
	private static final String[] CONTENT = new String[]{"出售","售罄","仓库"};
	private TgDialog tgDialog;
	private PhotoDialog photoDialog;
	private PtProductGroup ptProductGroup;
	/**
	 * Updated by onPageSelected; it is passed to the batch screen and saved in the instance state.
	 */
	private int selectPosition;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("ptProductGroup", ptProductGroup);
		outState.putInt("selectPosition", selectPosition);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		setKeyBackValidate(false);
		// Restored before initViewPager because initViewPager reads ptProductGroup's name for the
		// label. It is pushed back into MainApplication as well, since onDestroy removed it there.
		if(savedInstanceState!=null && savedInstanceState.containsKey("ptProductGroup")){
			ptProductGroup = (PtProductGroup) savedInstanceState.getSerializable("ptProductGroup");
			selectPosition=savedInstanceState.getInt("selectPosition");
			MainApplication.getInstance().setPtProductGroup(ptProductGroup);
		}
		// On a fresh start, or when the saved value was null, a default group is built with an
		// empty id.
		if(ptProductGroup==null){
			ptProductGroup=new PtProductGroup();
			ptProductGroup.product_group_id="";
			ptProductGroup.name="全部";
		}
		initViewPager();
	}
	
	public void btnClick(View v){
		if(CommUtil.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.addImgBtn://添加
			// Adding is allowed only when the company state is "1"; otherwise a toast shows the
			// audit tip. isLanLan chooses which add screen opens, under request code 8.
			if(!"1".equals(MainApplication.getInstance().getMallUserData().company.state)){
				ToastUtil.showShort(activity, activity.getResources().getString(R.string.audit_state_tip));
				return;
			}
			Intent intent = new Intent(activity, MainApplication.getInstance().getMallUserData().company.isLanLan ? ProductAddActivityLanlan.class : ProductAddActivity.class);
			activity.startActivityForResult(intent, 8);
			break;
		case R.id.groupText://选择分组
			Intent intent1 = new Intent(activity, GroupListActivity.class);
			startActivityForResult(intent1, 7);
			break;
		case R.id.batchImgBtn://批量
			Intent intent2 = new Intent(activity, ProductBatchActivity.class);
			intent2.putExtra("selectPosition", selectPosition);
			startActivityForResult(intent2, 9);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			// Request codes 1, 8, 9 and 10 only send the broadcast, and 7 also applies the picked
			// group. Codes 2 to 5 are ignored. All other codes reach the picture branch, and only
			// when an SD card is present.
			if(requestCode==1){
				sendProductBroadcast();
			}else if(requestCode==2){
			}else if(requestCode==3){
			}else if(requestCode==4){
			}else if(requestCode==5){
			}else if(requestCode==7){//选择分组
				// The group picker must return extras holding "ptProductGroup". Otherwise
				// getExtras() or the cast fails.
				ptProductGroup = (PtProductGroup)data.getExtras().get("ptProductGroup");
				setPtProductGroup();
				sendProductBroadcast();
			}else if(requestCode==8){//添加商品
				sendProductBroadcast();
			}else if(requestCode==9){//批量操作返回
				sendProductBroadcast();
			}else if(requestCode==10){
				sendProductBroadcast();
			}else if(ChoosePicturesUtils.isHasSdcard()){
				// Camera result: the photo at the shared imagePathString is sent to cropping,
				// unless that path is empty.
				if(requestCode==ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE){
					if(!TextUtils.isEmpty(ChoosePicturesUtils.imagePathString)){
						File file = new File(ChoosePicturesUtils.imagePathString);
						Uri uri = Uri.fromFile(file);
						ChoosePicturesUtils.cropPictures(activity, uri,null);
					}
				}else if(ChoosePicturesUtils.PHOTOZOOM==requestCode){
					// Gallery result: the picked URI is resolved to an absolute file path and then
					// cropped. An empty path shows a failure toast, and any exception is printed
					// and swallowed.
					try{
						Uri uri0=data.getData();
						if(uri0!=null){
							String path=CommUtil.getImageAbsolutePath(activity,uri0);
							if(!TextUtils.isEmpty(path)){
								File file = new File(path);
								uri0 = Uri.fromFile(file);
								ChoosePicturesUtils.cropPictures(activity, uri0,null);
							}else{
								ToastUtil.showShort(activity, "从相册中选取照片失败");
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(requestCode==ChoosePicturesUtils.REQUEST_CROP_ICON){//上传商品图片裁剪完成后返回
					Intent intent = new Intent(activity, ProductAddActivity.class);
					intent.putExtra("productImgUrl", ChoosePicturesUtils.imagePathString);
					activity.startActivityForResult(intent, 8);
				}
			}
		}
	}
	
	/**
	 * Keeps the on-screen label and the application-wide copy of the group in step.
	 */
	private void setPtProductGroup(){
		groupText.setText(ptProductGroup.name);
		MainApplication.getInstance().setPtProductGroup(ptProductGroup);
	}
	
	private void initViewPager(){
		setPtProductGroup();
		ProductListAdapter mAdapter = new ProductListAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(mAdapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Page changes are observed through the indicator because it owns the pager's change
		// listener once setViewPager has been called.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				selectPosition=arg0;
			}});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also runs when the activity is recreated; onCreate then restores the group into
		// MainApplication from the saved state.
		MainApplication.getInstance().deletePtProductGroup();
	}
	
	class ProductListAdapter extends FragmentPagerAdapter {
		public ProductListAdapter(FragmentManager fm) {
			super(fm);
		}
	
		@Override
		public Fragment getItem(int position) {
			// The fragment receives its position as a string, "0" to "2", and is given the shared
			// operation listener.
			ProductListFragment fr = ProductListFragment.newInstance(position+"");
			fr.setProductOperateListener(productOperateListener);
			return fr;
		}
	
		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
		
		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
	
	/**
	 * operateType 1 opens the edit screen (request 1) and 2 opens the group screen (request 2,
	 * whose result is ignored). 3, 4 and 5 confirm in a dialog and then send state 1, 2 or 3. 6
	 * shows a TgDialog whose callbacks do nothing.
	 */
	private ProductOperateListener productOperateListener=new ProductOperateListener() {//商品操作回调
		@Override
		public void onSelect(int operateType,final ProductPo obj) {
			if(operateType==1){//1.编辑
				Intent intent = new Intent(activity, ProductEditActivity.class);
				intent.putExtra("productPo", obj);
				activity.startActivityForResult(intent, 1);
			}else if(operateType==2){//2.分组
				Intent intent1 = new Intent(activity, ProductToGroupActivity.class);
				activity.startActivityForResult(intent1, 2);
			}else if(operateType==3){//3.上架
				PromptDialog pdPt1 = new PromptDialog(activity,"取消","上架",new PromptDialog.PromptDialogListener() {
					@Override
					public void onSelect() {
						changeProductState(obj,1);
					}
					@Override
					public void onCancel() {
						
					}
				});
				pdPt1.showPromptDialog("确定上架该商品?");
			}else if(operateType==4){//4.下架
				PromptDialog pdPt = new PromptDialog(activity,"取消","下架",new PromptDialog.PromptDialogListener() {
					@Override
					public void onSelect() {
						changeProductState(obj,2);
					}
					@Override
					public void onCancel() {
						
					}
				});
				pdPt.showPromptDialog("确定下架该商品?");
			}else if(operateType==5){//5.删除
				PromptDialog pd = new PromptDialog(activity,"取消","删除",new PromptDialog.PromptDialogListener() {
					@Override
					public void onSelect() {
						changeProductState(obj,3);
					}
					@Override
					public void onCancel() {
						
					}
				});
				pd.showPromptDialog("确定删除该商品?");
				
			}else if(operateType==6){
				tgDialog = new TgDialog(activity, new TgDialog.TgDialogListener(){
					@Override
					public void onSelect(String value) {
						
					}
					@Override
					public void onCancel() {
					}});
				tgDialog.showTgDialog(obj);
			}
		}
		
	};
	
	/**
	 * Same request as on the detail screen, but on success this screen stays open and sends the
	 * broadcast before the toast. On failure only the server message is shown.
	 */
	private void changeProductState(final ProductPo obj,final int state){
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("product_id", obj.product_id);
		paramsMap.put("state", state);
		AppRestClient.post("productServer!changeProductState", paramsMap, new AppResponseHandler(activity) {
			@Override
			public void onSuccess(Object result) {
				String operateName="";
				if(state==1){
					operateName="上架";
				}else if(state==2){
					operateName="下架";
				}else if(state==3){
					operateName="删除";
				}
				sendProductBroadcast();
				ToastUtil.showShort(activity, operateName+"成功");
			}
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
			}
		});
	}
	
	private void sendProductBroadcast(){
		Intent intent = new Intent();
		// The single action this screen sends, after a successful state change and after the child
		// results handled in onActivityResult.
		intent.setAction("com.telveno.o2o.broadcast.product");   
		sendBroadcast(intent);  
	}
	
	/**
	 * Implemented by productOperateListener and handed to each fragment in getItem.
	 */
	public interface ProductOperateListener{
		void onSelect(int operateType,ProductPo obj);
	}
}
