/*
 * Shows and edits the current store's profile. loadData fetches the latest store record from the
 * server, stores it in the application-wide cache, and then initView fills the form from that
 * cache. The user can change fields directly or through other screens: the address screen (request
 * code 2), the map screen (request code 1), a category list dialog, and a camera or gallery pick
 * that is cropped and uploaded as the new logo. On submit, checkForm validates the fields and
 * builds paramsMap, and submit posts that map. The repeatFlag field blocks a second submission
 * while one is still in flight.
 */
package com.telveno.pdmm.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.user.AddressActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.ListDialog;
import com.telveno.pdmm.dialog.PhotoDialog;
import com.telveno.pdmm.dialog.StoreEwmDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.MallLatn;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.model.PtProductCategory;
import com.telveno.pdmm.model.UploadVoucherImageVo;
import com.telveno.pdmm.model.ext.PtProductCategoryList;
import com.telveno.pdmm.util.ChoosePicturesUtils;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.ImageUpLoader;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.util.ValidateUtils;
import com.telveno.pdmm.widget.CustomLoading;
import com.telveno.pdmm.widget.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class StoreInfoActivity extends BaseActivity {

	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;

	@ViewInject(click = "btnClick", id = R.id.storeLogoImg)
	ImageView storeLogoImg;
	
	@ViewInject(id = R.id.storeNameText)
	TextView storeNameText;
	
	@ViewInject(id = R.id.companyNameText)
	TextView companyNameText;
	
	@ViewInject(id = R.id.nameEdit)
	EditText nameEdit;
	
	@ViewInject(id = R.id.contactPhoneEdit)
	EditText contactPhoneEdit;
	
	@ViewInject(click = "btnClick", id = R.id.categoryText)
	TextView categoryText;
	
	@ViewInject(click = "btnClick", id = R.id.companyAddressText)
	TextView companyAddressText;
	
	@ViewInject(click = "btnClick", id = R.id.storeLocationText)
	TextView storeLocationText;
	
	@ViewInject(id = R.id.deliveryEdit)
	EditText deliveryEdit;
	
	@ViewInject(id = R.id.descriptionEdit)
	EditText descriptionEdit;
	
	@ViewInject(click = "btnClick", id = R.id.storeEwmImg)
	ImageView storeEwmImg;

	@ViewInject(click = "btnClick", id = R.id.submitBtn)
	Button submitBtn;

	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;

	private PhotoDialog photoDialog;
	private CustomLoading customLoading;
	private StoreEwmDialog storeEwmDialog;
	/**
	 * Rebuilt on every upload call, and it holds at most one item: the cropped logo image.
	 */
	List<UploadVoucherImageVo> uploadList;
	private MallStore defaultMallStore;
	/**
	 * Server-side file name of the logo. It starts as the value from the store record, an upload
	 * success replaces it, and it is sent unchanged as store_logo on submit.
	 */
	private String store_logo = "";
	/**
	 * These three MallLatn fields come either from the store's area codes in initView or from the
	 * address screen's result. Only countyMallLatn's latn_id is submitted, as area_id, and a null
	 * county makes checkForm reject the form.
	 */
	private MallLatn provinceMallLatn;
	private MallLatn cityMallLatn;
	private MallLatn countyMallLatn;
	/**
	 * Starts as the store's category and is replaced when the user picks an entry in the category
	 * dialog. It must be non-empty for checkForm to pass.
	 */
	private String category_id = "";
	/**
	 * store_address and store_lb start from the store record and are replaced by the map screen's
	 * result. Both must be non-empty for checkForm to pass.
	 */
	private String store_address = "";
	private String store_lb = "";

	/**
	 * Set to true when submit starts. It is cleared when validation fails, when the server returns
	 * null, or when the request fails. After a successful submit it stays true because the
	 * activity finishes.
	 */
	private boolean repeatFlag = false;

	/**
	 * Built only by a successful checkForm and read by submit, so submit must run right after
	 * checkForm returns true.
	 */
	Map<String, Object> paramsMap = null;
	
	/**
	 * Stays null until the first non-empty findCategory reply. Later taps reuse it without another
	 * request.
	 */
	private List<PtProductCategory> ptProductCategoryList;
	private ListDialog<String> categoryDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_info);
		btnTopLeftTextOption.setText("店铺信息");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
		// The form stays unfilled until the server replies. On failure only a toast is shown and
		// the fields keep their layout defaults.
		loadData();
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The store id comes from the cached user data, so getMallUserData must already hold a
		// default store when this screen opens.
		params.put("store_id", MainApplication.getInstance()
				.getMallUserData().defaultMallStore.store_id);

		// 查询最新的店铺信息
		AppRestClient.post("merchantUserServer!findStore",
				params, new AppResponseHandler<MallStore>(this.activity,
						MallStore.class) {

					@Override
					public void onSuccess(MallStore result) {
						// The store record is written into the application cache first because
						// initView reads from that cache, not from this result.
						if (result != null) {
							// 更新并保存
							MainApplication.getInstance().updateMallStore(
									result);
							initView();
						} else {
							ToastUtil.showShort(activity, "店铺信息加载失败");
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
					}
				});
	}

	private void initView() {
		// Reads the store from the application cache, which onSuccess has just updated through
		// updateMallStore.
		defaultMallStore = MainApplication.getInstance()
				.getMallUserData().defaultMallStore;
		
		
		// 保存logo id
		store_logo = defaultMallStore.store_logo;
		category_id = defaultMallStore.category_id;
		store_address = defaultMallStore.store_address;
		store_lb = defaultMallStore.store_lb;
		// The three MallLatn objects are rebuilt only when all three area codes are non-null and
		// non-empty. Otherwise they stay null on a first load, and checkForm then asks the user to
		// choose the area before submitting.
		if (defaultMallStore.area != null
				&& defaultMallStore.area.province_code != null
				&& !"".equals(defaultMallStore.area.province_code)
				&& defaultMallStore.area.city_code != null
				&& !"".equals(defaultMallStore.area.city_code)
				&& defaultMallStore.area.county_code != null
				&& !"".equals(defaultMallStore.area.county_code)) {
			provinceMallLatn = new MallLatn();
			provinceMallLatn.latn_id = defaultMallStore.area.province_code;
			provinceMallLatn.name = defaultMallStore.area.province;

			cityMallLatn = new MallLatn();
			cityMallLatn.latn_id = defaultMallStore.area.city_code;
			cityMallLatn.name = defaultMallStore.area.city;

			countyMallLatn = new MallLatn();
			countyMallLatn.latn_id = defaultMallStore.area.county_code;
			countyMallLatn.name = defaultMallStore.area.county;
			
			// The names are joined with no separator. For example, province "A", city "B" and
			// county "C" display as "ABC".
			companyAddressText
						.setText(defaultMallStore.area.province
								+ defaultMallStore.area.city
								+ defaultMallStore.area.county);
			
		}

		ImageLoader.getInstance().displayImage(
				SystemUtil.getFullImgPath(store_logo), storeLogoImg);
		storeNameText.setText(defaultMallStore.store_name);
		companyNameText.setText(MainApplication.getInstance()
				.getMallUserData().company.company_name);
		nameEdit.setText(defaultMallStore.contact_name);
		contactPhoneEdit.setText(defaultMallStore.contact_phone);
		categoryText.setText(defaultMallStore.category_name);
		
		storeLocationText.setText(defaultMallStore.store_address);
		deliveryEdit.setText(defaultMallStore.scope);
		descriptionEdit.setText(defaultMallStore.store_desc);
		// The QR code encodes the store URL built from the store id and is rendered as a 100 by
		// 100 bitmap.
		String store_url = SystemUtil.createStoreUrl(MainApplication
				.getInstance().getMallUserData().defaultMallStore.store_id);
		Bitmap qrCode = SystemUtil.createQRImage(store_url, 100, 100);
		storeEwmImg.setImageBitmap(qrCode);
	}

	public void btnClick(View v) {
		// A rapid second tap is ignored for every clickable view routed here.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.submitBtn:
			// 再次检查表单数据
			if (!repeatFlag) {
				repeatFlag = true;
				if (checkForm()) {
					submit();
				} else {
					repeatFlag = false;
				}
			}
			break;
		case R.id.companyAddressText:
			Intent addressIntent = new Intent(activity, AddressActivity.class);
			// The current selections, which may be null, are passed so the address screen can
			// start from them.
			addressIntent.putExtra("provinceMallLatn", provinceMallLatn);
			addressIntent.putExtra("cityMallLatn", cityMallLatn);
			addressIntent.putExtra("countyMallLatn", countyMallLatn);
			// Request code 2 is matched in onActivityResult to read the chosen province, city and
			// county.
			startActivityForResult(addressIntent, 2);
			break;
		case R.id.categoryText:
			// On the first tap the list is fetched and the dialog opens when the reply arrives.
			// Later taps open the dialog straight from the cached list.
			if(ptProductCategoryList != null && ptProductCategoryList.size()>0){
				showCategoryDialog();
			}else{
				loadCategoryList();
			}
			break;
		case R.id.storeLogoImg:
			photoDialog = new PhotoDialog(activity,
					new PhotoDialog.PhotoDialogListener() {
						@Override
						public void onSelect(int position) {
							// Position 0 starts the camera and any other position opens the
							// gallery. Both results return through onActivityResult under
							// ChoosePicturesUtils request codes.
							if (position == 0) {
								ChoosePicturesUtils
										.photographic(activity);
							} else {
								ChoosePicturesUtils
										.pickPhonoImage(activity);
							}
						}

						@Override
						public void onCancel() {
						}
					});
			photoDialog.showPhotoDialog();
			break;
		case R.id.storeEwmImg:
			// The QR dialog is created on the first tap and reused afterwards.
			if(storeEwmDialog == null){
				storeEwmDialog = new StoreEwmDialog(activity,new StoreEwmDialog.StoreEwmDialogListener() {
		                   
					@Override
					public void onSelect(String text) {
					}
					@Override
					public void onCancel() {
					}
				});
				
			  }
			 storeEwmDialog.showStoreEwmDialog();
			break;
		case R.id.storeLocationText:
			Intent mapIntent = new Intent(activity, SelectLocationMapActivity.class);
			// The current coordinates are passed in, and the result comes back under request code
			// 1 with store_address and store_lb.
			mapIntent.putExtra("store_lb", store_lb);
			activity.startActivityForResult(mapIntent,1);
			break;
		case R.id.btnTopBack:
			activity.finish();
			break;
		default:
			break;
		}
	}

	// 表单验证
	private boolean checkForm() {
		// The checks run in order: name, phone, category, area, location, then description. The
		// first failing check shows a toast and returns false without rebuilding paramsMap.
		boolean valid = false;
		// 姓名
		String contact_name = this.nameEdit.getText().toString();
		if (TextUtils.isEmpty(contact_name)) {
			ToastUtil.showShort(activity, "请填写您的真实姓名");
			return valid;
		}
		// The limit is ten characters. A name of eleven characters is rejected, and one of exactly
		// ten passes.
		if (contact_name.length() > 10) {
			ToastUtil.showShort(activity, "姓名长度不能超过10个字");
			return valid;
		}
		// 电话
		String contact_phone = this.contactPhoneEdit.getText().toString();
		if (TextUtils.isEmpty(contact_phone)) {
			ToastUtil.showShort(activity, "请填写您的联系电话(手机号)");
			return valid;
		}
		if (!ValidateUtils.isMobile(contact_phone)) {
			ToastUtil.showShort(activity, "您的联系电话(手机号)不合法");
			return valid;
		}
		if (category_id == null ||
				"".equals(category_id)) {
			ToastUtil.showShort(activity, "请选择主营类目");
			return valid;
		}
		// 公司地址
		if (countyMallLatn == null) {
			ToastUtil.showShort(activity, "请选择门店地区");
			return valid;
		}
		// 店铺位置
		if (store_address == null || "".equals(store_address)
				|| store_lb == null || "".equals(store_lb)
				) {
			ToastUtil.showShort(activity, "请选择门店位置");
			return valid;
		}
		// 配送范围
		String scope = this.deliveryEdit.getText().toString();
		// 简介
		String store_desc = this.descriptionEdit.getText().toString();
		// The description may be empty. Anything longer than 100 characters is rejected.
		if (store_desc.length() > 100) {
			ToastUtil.showShort(activity, "简介长度不能超过100个字");
			return valid;
		}
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("store_logo",store_logo);
		paramsMap.put("contact_name",contact_name);/* 必填 */
		paramsMap.put("contact_phone",contact_phone);/* 必填 */
		paramsMap.put("category_id",category_id);/* 必填 */
		paramsMap.put("store_lb",store_lb);/* 必填 */
		// Only the county-level id is sent; the province and city ids are not.
		paramsMap.put("area_id",countyMallLatn.latn_id);/* 必填 */
		paramsMap.put("store_address",store_address);/* 必填 */
		paramsMap.put("scope",scope);
		paramsMap.put("store_desc",store_desc);
		valid = true;
		return valid;
	}

	// 提交表单
	private void submit() {
		// A non-null reply refreshes the cached store and closes the screen. A null reply or a
		// failure clears repeatFlag so the user can submit again.
		AppRestClient.post("merchantUserServer!editStore",
				paramsMap, new AppResponseHandler<MallStore>(this.activity,
						MallStore.class) {

					@Override
					public void onSuccess(MallStore result) {
						if (result != null) {
				            MainApplication.getInstance().updateMallStore(result);
							ToastUtil.showShort(activity, "店铺信息修改成功");
							activity.finish();
						} else {
							ToastUtil.showShort(activity, "店铺信息修改失败");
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
	
	private void loadCategoryList(){
		// No parameters are sent, so the category list does not depend on the store.
		Map<String, Object> categoryParamsMap = new HashMap<String, Object>();
	    AppRestClient.post("merchantUserServer!findCategory", categoryParamsMap, new AppResponseHandler<PtProductCategoryList>(activity,
	              PtProductCategoryList.class) {

	            @Override
	            public void onSuccess(PtProductCategoryList result) {
			   	  // When the reply is empty or null, no dialog or message appears and the cache
			   	  // stays null, so the next tap requests the list again.
			   	  if (result != null && result.entities != null && result.entities.size()>0) {
			   		  ptProductCategoryList = result.entities;
				         showCategoryDialog();
			         }
			   }	   
	            @Override
	            public void onFailure(int errorCode, String errorMsg) {
					ToastUtil.showShort(activity, errorMsg);
	            }
	            @Override
	            public void onFinish() {
	                super.onFinish();
	            }
	        });
	  }
	
	private void showCategoryDialog(){
		 // A new dialog is built on each call, listing the cached categories.
		 categoryDialog = new ListDialog<String>(activity, "类目选择", Gravity.LEFT,new ListDialog.ListDialogListener() {
              @Override
              public void onSelect(Object obj) {
            	  
            	  // The selected item is cast to PtProductCategory, and the label shown is that
            	  // object's toString.
            	  PtProductCategory ptProductCategory = (PtProductCategory)obj;
            	  category_id = ptProductCategory.category_id;
            	  categoryText.setText(obj.toString());
              }
              @Override
              public void onCancel() {
             }
          });
         categoryDialog.showListDialog(ptProductCategoryList);
	}
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   // Only successful results are handled. A cancelled pick leaves every field as it was.
	   if (resultCode == Activity.RESULT_OK) {
		   if(requestCode == 2){
			   //选择地址的返回值
			   provinceMallLatn = (MallLatn)data.getExtras().get("provinceMallLatn");
			   cityMallLatn = (MallLatn)data.getExtras().get("cityMallLatn");
			   countyMallLatn = (MallLatn)data.getExtras().get("countyMallLatn");
			   companyAddressText
				.setText(provinceMallLatn.name + cityMallLatn.name + countyMallLatn.name);
		   }else if(requestCode == 1){
			   //选择地址的返回值
			   store_address = data.getExtras().getString("store_address");
			   store_lb = data.getExtras().getString("store_lb");
			   storeLocationText.setText(store_address);
		   }else if (ChoosePicturesUtils.isHasSdcard()) {
		    if (ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE == requestCode) {// 用户拍照获取图片
		     // The camera wrote its photo to imagePathString, and that file is handed to the
		     // cropper.
		     if (!TextUtils
		       .isEmpty(ChoosePicturesUtils.imagePathString)) {
		      File file = new File(
		        ChoosePicturesUtils.imagePathString);
		      Uri uri = Uri.fromFile(file);
		      ChoosePicturesUtils.cropPictures(activity, uri, null);
		     }
		    } else if (ChoosePicturesUtils.PHOTOZOOM == requestCode) {// 用户从相册中获取图片
		     try {
		      // The gallery returns a content Uri. It is resolved to a file path and then cropped.
		      // Any exception is printed, not shown to the user.
		      Uri uri = data.getData();
		      if (null != uri) {
		       String path = CommUtil.getImageAbsolutePath(
		         activity, uri);
		       if (!TextUtils.isEmpty(path)) {
		        File file = new File(path);
		        uri = Uri.fromFile(file);
		        ChoosePicturesUtils.cropPictures(activity, uri,
		          null);
		       } else {
		        ToastUtil.showShort(activity,
		          "从相册中选取照片失败");
		       }
		      }
		     } catch (Exception e) {
		      e.printStackTrace();
		     }
		    } else if (ChoosePicturesUtils.REQUEST_CROP_ICON == requestCode) {// 用户剪切完成后的返回
		     // After cropping, imagePathString is uploaded, so the crop is expected to leave its
		     // output at that path.
		     upload(ChoosePicturesUtils.imagePathString);// 上传图片
		    }

		   }
	   }
	  }
	  
	  private boolean uploadFlag = false;
	  
	  /**
	   * Shows a loading dialog and wraps the path in a single upload item, with a server file name
	   * derived by createPicServerPath. Both callbacks close the dialog. On success store_logo is
	   * replaced and the logo is redisplayed from its server path. The store record itself changes
	   * only when the form is submitted. A null or empty path just closes the dialog.
	   */
	  private void upload(String picLocalPath) {
			customLoading = new CustomLoading(activity);
			customLoading.showDialog();
			// 开始上传图片了
			uploadList = new ArrayList<UploadVoucherImageVo>();
			if (picLocalPath != null && picLocalPath.length() > 0) {
				UploadVoucherImageVo uploadVoucherImage = new UploadVoucherImageVo();
				uploadVoucherImage.picLocalPath = picLocalPath;
				uploadVoucherImage.picServerFileName = SystemUtil.createPicServerPath(picLocalPath);
				uploadList.add(uploadVoucherImage);
				
				ImageUpLoader imageUpLoader = new ImageUpLoader();
				imageUpLoader.upLoadPictures(uploadList, MainApplication
						.getInstance().getUpload_url(),
						new ImageUpLoader.ImageUpLoaderCallback() {

							@Override
							public void imageUplaodFaied(String localName, int errorCode,
									String errorMsg) {
								// 上传失败
								uploadFlag = true;
								customLoading.closeDialog();
								ToastUtil.showShort(activity,
										"店铺头像上传失败");
							}

							@Override
							public void imageUpLoadSuccess(String localName,
									String serviceName) {
								store_logo = serviceName;
								customLoading.closeDialog();
								ToastUtil.showShort(activity,
										"店铺头像上传成功");
								ImageLoader.getInstance().displayImage(
										SystemUtil.getFullImgPath(store_logo),
										storeLogoImg);
							}
						});
			} else {
				customLoading.closeDialog();
			}
		}
}
