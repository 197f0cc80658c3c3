/*
 * Shows and edits the current merchant's store profile. onCreate puts a detail layout inside a
 * pull-to-refresh scroll view, and onRefresh, the scroll view's refresh callback, calls loadData.
 * loadData fetches the store, stores it in the app-wide cache, and then initView copies the cached
 * values into the widgets and into the working fields store_logo, category_id, store_address,
 * store_lb and the three MallLatn areas. Taps on the category, area, location and logo widgets
 * change those working fields through a list dialog, child activities handled in onActivityResult,
 * and a crop-then-upload flow. The submit button validates everything into paramsMap and posts it,
 * with repeatFlag blocking a second submission while one is pending.
 */
package com.telveno.pdmm.activity.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.telveno.pdmm.widget.xListView.XScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 店铺信息
 */
public class StoreInfo2Activity extends BaseActivity implements
		View.OnClickListener, XScrollView.IXScrollViewListener {
	@ViewInject(click = "onClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(click = "onClick", id = R.id.submitBtn)
	Button submitBtn;

	@ViewInject(id = R.id.xScrollView)
	XScrollView xScrollView;

	/**
	 * Set by initView from the cached user data on each successful load, so it stays null until
	 * the first load has finished.
	 */
	private MallStore defaultMallStore;

	private TextView storeNameText, companyNameText, categoryText,
			companyAddressText, storeLocationText;
	private EditText nameEdit, contactPhoneEdit, deliveryEdit, descriptionEdit;
	private ImageView storeLogoImg, storeEwmImg;

	/**
	 * Server-side name of the logo image: loaded from the store, replaced after a successful
	 * upload, and sent as-is on submit.
	 */
	private String store_logo = "";
	private String category_id = "";// 主要类目ID
	private String store_address = "";// 店铺位置
	/**
	 * Location value returned by SelectLocationMapActivity; it is passed back to the map on the
	 * next pick, and checkForm requires it along with store_address.
	 */
	private String store_lb = "";// 店铺位置

	/**
	 * True while a submission is in flight, from the moment checkForm is entered until a rejected
	 * form or a failed save clears it.
	 */
	private boolean repeatFlag = false;
	/**
	 * Built only by a passing checkForm and read by submit, so submit must not run without a
	 * successful checkForm first.
	 */
	Map<String, Object> paramsMap = null;

	private boolean uploadFlag = false;
	private CustomLoading customLoading;
	List<UploadVoucherImageVo> uploadList;
	private PhotoDialog photoDialog;

	private StoreEwmDialog storeEwmDialog;

	private ListDialog<String> categoryDialog;

	// 省
	private MallLatn provinceMallLatn;
	// 市
	private MallLatn cityMallLatn;
	//区县
	private MallLatn countyMallLatn;
	
	/**
	 * Filled by the first non-empty category response and reused on later taps, so the list is
	 * fetched at most once per activity.
	 */
	private List<PtProductCategory> ptProductCategoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_info2);

		btnTopLeftTextOption.setText("店铺信息");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);

		// Only pull-to-refresh is active; load-more is off, which is why onLoadMore does nothing.
		xScrollView.setPullRefreshEnable(true);
		xScrollView.setPullLoadEnable(false);
		xScrollView.setAutoLoadEnable(true);
		xScrollView.setIXScrollViewListener(this);
		xScrollView
				.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));

		// Inflated without a parent and handed to the scroll view by setView below, so its
		// children must be looked up on this view rather than through the activity.
		View storeInfo2Detail = LayoutInflater.from(this).inflate(
				R.layout.store_info2_detail, null);

		storeLogoImg = (ImageView) storeInfo2Detail
				.findViewById(R.id.storeLogoImg);
		storeNameText = (TextView) storeInfo2Detail
				.findViewById(R.id.storeNameText);
		companyNameText = (TextView) storeInfo2Detail
				.findViewById(R.id.companyNameText);
		storeEwmImg = (ImageView) storeInfo2Detail
				.findViewById(R.id.storeEwmImg);
		nameEdit = (EditText) storeInfo2Detail.findViewById(R.id.nameEdit);
		contactPhoneEdit = (EditText) storeInfo2Detail
				.findViewById(R.id.contactPhoneEdit);
		categoryText = (TextView) storeInfo2Detail
				.findViewById(R.id.categoryText);
		companyAddressText = (TextView) storeInfo2Detail
				.findViewById(R.id.companyAddressText);
		storeLocationText = (TextView) storeInfo2Detail
				.findViewById(R.id.storeLocationText);
		deliveryEdit = (EditText) storeInfo2Detail
				.findViewById(R.id.deliveryEdit);
		descriptionEdit = (EditText) storeInfo2Detail
				.findViewById(R.id.descriptionEdit);

		storeLogoImg.setOnClickListener(this);
		storeEwmImg.setOnClickListener(this);
		categoryText.setOnClickListener(this);
		companyAddressText.setOnClickListener(this);
		storeLocationText.setOnClickListener(this);

		xScrollView.setView(storeInfo2Detail);
		// Starts the first load so the form is filled without the user having to pull down.
		xScrollView.autoRefresh();

	}

	/**
	 * Looks up the store by the id already held in the cached user data, not by anything stored in
	 * this activity.
	 */
	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("store_id",
				MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);

		AppRestClient.post("merchantUserServer!findStore", params,
				new AppResponseHandler<MallStore>(activity, MallStore.class) {

					@Override
					public void onSuccess(MallStore result) {
						if (result != null) {
							// 更新缓存里用户信息
							MainApplication.getInstance().updateMallStore(result);

							// initView reads the store back from the cache rather than from
							// result, so it depends on updateMallStore having stored it first.
							initView();

						} else {
							ToastUtil.showShort(activity, "店铺信息加载失败");
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
					}

					@Override
					public void onFinish() {
						// onFinish is overridden so that the refresh indicator is stopped after
						// both success and failure.
						super.onFinish();
						xScrollView.loadComplete(CommUtil
								.formatDate(System.currentTimeMillis()));
					}
				});
	}

	/**
	 * Overwrites every working field with the server values, so any picks the user made but had
	 * not saved are lost when the page is refreshed.
	 */
	private void initView() {
		
		defaultMallStore =MainApplication.getInstance().getMallUserData().defaultMallStore;
		
		store_logo = defaultMallStore.store_logo;
		category_id = defaultMallStore.category_id;
		store_address = defaultMallStore.store_address;
		store_lb = defaultMallStore.store_lb;
		
		// The three areas are only rebuilt when all three codes are non-empty; otherwise they keep
		// their previous values (null at first), and checkForm will then ask for a region.
		if(defaultMallStore.area!=null&&defaultMallStore.area.province_code!=null&&!"".equals(defaultMallStore.area.province_code)&&defaultMallStore.area.city_code!=null&&!"".equals(defaultMallStore.area.city_code)&&defaultMallStore.area.county_code!=null&&!"".equals(defaultMallStore.area.county_code)){
			
			provinceMallLatn = new MallLatn();
			provinceMallLatn.latn_id = defaultMallStore.area.province_code;
			provinceMallLatn.name = defaultMallStore.area.province;
			
			cityMallLatn = new MallLatn();
			cityMallLatn.latn_id = defaultMallStore.area.city_code;
			cityMallLatn.name = defaultMallStore.area.city;
			
			
			countyMallLatn = new MallLatn();
			countyMallLatn.latn_id = defaultMallStore.area.county_code;
			countyMallLatn.name = defaultMallStore.area.county;
			
			// The names are joined with no separator, for example province "A", city "B" and
			// county "C" show as "ABC".
			companyAddressText.setText(defaultMallStore.area.province
					+ defaultMallStore.area.city + defaultMallStore.area.county);
		}

		ImageLoader.getInstance().displayImage(
				SystemUtil.getFullImgPath(store_logo), storeLogoImg);
		storeNameText.setText(defaultMallStore.store_name);
		companyNameText.setText(MainApplication.getInstance().getMallUserData().company.company_name);
		nameEdit.setText(defaultMallStore.contact_name);
		contactPhoneEdit.setText(defaultMallStore.contact_phone);
		categoryText.setText(defaultMallStore.category_name);
		storeLocationText.setText(defaultMallStore.store_address);
		deliveryEdit.setText(defaultMallStore.scope);
		descriptionEdit.setText(defaultMallStore.store_desc);
		
		// The QR code is drawn as a 100 by 100 bitmap from a URL built from the store id.
		String store_url = SystemUtil.createStoreUrl(MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);
		Bitmap bm = SystemUtil.createQRImage(store_url, 100, 100);
		storeEwmImg.setImageBitmap(bm);

	}

	@Override
	public void onClick(View v) {
		// The fast-double-click filter guards every branch, including the back button.
		if (!CommUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.btnTopBack: {
				activity.finish();
			}
				break;
			case R.id.submitBtn:
				// The flag is set before validation so that a second tap is ignored; it is cleared
				// only when validation fails here or when submit reports failure.
				if (!repeatFlag) {
					repeatFlag = true;
					if (checkForm()) {
						submit();

					} else {
						repeatFlag = false;
					}
				}

				break;
			case R.id.storeLogoImg:
					// A new dialog is built on every tap; choice 0 opens the camera and any other
					// choice opens the gallery, and the picture comes back through
					// onActivityResult.
					photoDialog = new PhotoDialog(activity,new PhotoDialog.PhotoDialogListener() {
						@Override
						public void onSelect(int position) {
							if (position == 0) {// 拍照
								ChoosePicturesUtils.photographic(activity);
							} else {// 从相册中选择
								ChoosePicturesUtils.pickPhonoImage(activity);
							}
						}

						@Override
						public void onCancel() {
						}
					});
					photoDialog.showPhotoDialog();

				break;

			case R.id.storeEwmImg:

				// Built lazily on the first tap and reused afterwards.
				if (storeEwmDialog == null) {
					storeEwmDialog = new StoreEwmDialog(activity,
							new StoreEwmDialog.StoreEwmDialogListener() {
								@Override
								public void onSelect(String str) {
								
								}

								@Override
								public void onCancel() {
								}
							});
				}
				storeEwmDialog.showStoreEwmDialog();

				break;
				
			// Request code 1 routes the result to the store_address and store_lb branch of
			// onActivityResult.
			case R.id.storeLocationText: {
				Intent intent = new Intent(activity, SelectLocationMapActivity.class);
				intent.putExtra("store_lb", store_lb);
				activity.startActivityForResult(intent, 1);
			}
				break;
				
			case R.id.categoryText:
				// When the categories are not cached yet, loadCategoryList opens the dialog itself
				// once they arrive.
				if(ptProductCategoryList!=null&&ptProductCategoryList.size()>0){
					showCategoryDialog();
				}else{
					loadCategoryList();
				}
			
				break;
			case R.id.companyAddressText:
				// Request code 2; the current areas, which may still be null, are passed so the
				// picker can start from them.
				Intent intent = new Intent(activity,AddressActivity.class);
				
				intent.putExtra("provinceMallLatn", provinceMallLatn);
				intent.putExtra("cityMallLatn", cityMallLatn);
				intent.putExtra("countyMallLatn", countyMallLatn);
				
				startActivityForResult(intent,2);
				
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 验证表单
	 * 
	 * @return
	 */
	private boolean checkForm() {
		// Checks run in a fixed order, and the first failure shows a toast and returns false. For
		// example, an 11-character name stops at the length check, so paramsMap is left untouched.
		boolean checkFlag = false;
		String contact_name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(contact_name)) {
			ToastUtil.showShort(activity, "请填写您的真实姓名");
		} else {
			if (contact_name.length() > 10) {
				ToastUtil.showShort(activity, "姓名长度不能超过10个字");
			} else {
				String contact_phone = contactPhoneEdit.getText().toString();
				if (TextUtils.isEmpty(contact_phone)) {
					ToastUtil.showShort(activity, "请填写您的联系电话(手机号)");
				} else {
					if (!ValidateUtils.isMobile(contact_phone)) {
						ToastUtil
								.showShort(activity, "您的联系电话(手机号)不合法");
					} else {
						
						// The category is checked through category_id, which is set only by
						// initView or by the category dialog, and not through the text shown.
						if(category_id==null||"".equals(category_id)){
							ToastUtil
							.showShort(activity, "请选择主营类目");
						}else{
							// The county stands for the whole region, since only its latn_id is
							// sent as area_id.
							if (countyMallLatn == null) {
								// need to be select province and city
								ToastUtil.showShort(activity, "请选择门店地区");
							} else {
								if (store_address == null
										|| "".equals(store_address)||store_lb == null
										|| "".equals(store_lb)) {
									ToastUtil.showShort(activity, "请选择门店位置");
								} else {

									// The delivery scope is sent without any check; only the
									// description is limited to 100 characters.
									String scope = deliveryEdit.getText()
											.toString();
									String store_desc = descriptionEdit
											.getText().toString();

									if (store_desc.length() > 100) {
										ToastUtil.showShort(activity, "简介长度不能超过100个字");
									} else {

										paramsMap = new HashMap<String, Object>();
										paramsMap.put("store_logo", store_logo);
										paramsMap.put("contact_name",
												contact_name);
										paramsMap.put("contact_phone",
												contact_phone);
										paramsMap.put("category_id",
												category_id);
										paramsMap.put("store_lb",
												store_lb);
										paramsMap.put("area_id",
												countyMallLatn.latn_id);
										paramsMap.put("store_address",
												store_address);
										paramsMap.put("scope", scope);
										paramsMap.put("store_desc", store_desc);

										checkFlag = true;
									}
								}
							}
						}
						
					}
				}
			}
		}
		return checkFlag;

	}

	/**
	 * call interface to submit form
	 */
	private void submit() {
		// On success the cache is updated and the page closes; a null result or a failure clears
		// repeatFlag so the user can submit again.
		AppRestClient.post("merchantUserServer!editStore", paramsMap,
				new AppResponseHandler<MallStore>(activity, MallStore.class) {

					@Override
					public void onSuccess(MallStore result) {
						if (result != null) {
							// 更新缓存里用户信息
							MainApplication.getInstance().updateMallStore(result);
							
							ToastUtil.showShort(activity, "店铺信息修改成功");
							activity.finish();
						} else {
							repeatFlag = false;
							ToastUtil.showShort(activity, "店铺信息修改失败");
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						repeatFlag = false;
						ToastUtil.showShort(activity, errorMsg);
						
					}
				});

	}
	
	private void loadCategoryList() {

		// This local map shadows the field of the same name and is sent empty.
		Map<String, Object> paramsMap = new HashMap<String, Object>();

		AppRestClient.post("merchantUserServer!findCategory", paramsMap,
				new AppResponseHandler<PtProductCategoryList>(activity,
						PtProductCategoryList.class) {
					@Override
					public void onSuccess(PtProductCategoryList result) {
						// An empty or null result shows nothing and leaves the list null, so the
						// next tap on the category tries the request again.
						if (result != null && result.entities != null
								&& result.entities.size() > 0) {
							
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
		// A new dialog is built on every call; its items are PtProductCategory objects even though
		// it is typed as String, and each row is labelled by toString.
		categoryDialog = new ListDialog<String>(activity,"类目选择",Gravity.LEFT,new ListDialog.ListDialogListener() {
			@Override
			public void onSelect(Object obj) {
				// The cast relies on every item in ptProductCategoryList being a
				// PtProductCategory.
				PtProductCategory ptProductCategory = (PtProductCategory)obj;
				category_id =ptProductCategory.category_id;
				
				categoryText.setText(obj.toString());
			}
			@Override
			public void onCancel() {
			}
		});
		categoryDialog.showListDialog(ptProductCategoryList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only confirmed results are handled; a cancelled pick leaves every working field as it
		// was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// The extras are read without null checks, so the picker must return all three
				// areas whenever it returns RESULT_OK.
				provinceMallLatn = (MallLatn) data.getExtras().get(
						"provinceMallLatn");
				cityMallLatn = (MallLatn) data.getExtras().get(
						"cityMallLatn");
				countyMallLatn = (MallLatn) data.getExtras().get(
						"countyMallLatn");
				companyAddressText.setText(provinceMallLatn.name
						+ cityMallLatn.name + countyMallLatn.name);
				
				
			} else if (requestCode == 1) {
				store_address = data.getExtras().getString(
						"store_address");
				store_lb = data.getExtras().getString(
						"store_lb");
				
				storeLocationText.setText(store_address);
				
			} else {
				// Picture flow: a camera shot is cropped from the path saved in
				// ChoosePicturesUtils, a gallery pick is first turned into an absolute file path
				// and then cropped, and the crop result is uploaded.
				if (ChoosePicturesUtils.isHasSdcard()) {
					if (requestCode == ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE) {
						if (!TextUtils.isEmpty(ChoosePicturesUtils.imagePathString)) {
							File f = new File(ChoosePicturesUtils.imagePathString);
							Uri contentUri = Uri.fromFile(f);
							ChoosePicturesUtils.cropPictures(activity, contentUri, null);
						}
					} else if (ChoosePicturesUtils.PHOTOZOOM == requestCode) {
						// Any failure while resolving the gallery image shows the same toast as an
						// unresolved path.
						try {
							Uri contentUri = data.getData();
							if( contentUri != null ){
								String imagePath =CommUtil.getImageAbsolutePath(activity,  contentUri );
								if(!TextUtils.isEmpty( imagePath )){	
									File f = new File(imagePath);
									contentUri = Uri.fromFile(f);
									ChoosePicturesUtils.cropPictures(activity, contentUri, null);
								}else{
									ToastUtil.showShort(activity, "从相册中选取照片失败");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showShort(activity, "从相册中选取照片失败");
						}
					} else if (requestCode == ChoosePicturesUtils.REQUEST_CROP_ICON) {
						// Uploads from the shared static path, on the assumption that cropping
						// wrote its output there.
						upload(ChoosePicturesUtils.imagePathString);
					}
				}
			}
		}
	}

	/**
	 * 图片上传
	 * 
	 * @param picLocalPath
	 */
	private void upload(String picLocalPath) {

		// The loading dialog is shown before the path is checked, so the empty-path branch has to
		// close it again.
		customLoading = new CustomLoading(activity);
		customLoading.showDialog();
		uploadList = new ArrayList<UploadVoucherImageVo>();

		if (picLocalPath != null && picLocalPath.length() > 0) {// 需要上传到服务器上的图片
			UploadVoucherImageVo uploadVoucherImage = new UploadVoucherImageVo();
			uploadVoucherImage.picLocalPath = picLocalPath;
			// Each upload is a single-item list; the server file name is derived from the local
			// path.
			uploadVoucherImage.picServerFileName = SystemUtil
					.createPicServerPath(picLocalPath);
			uploadList.add(uploadVoucherImage);

			ImageUpLoader imageUpLoader = new ImageUpLoader();
			imageUpLoader.upLoadPictures(uploadList, MainApplication
					.getInstance().getUpload_url(),
					new ImageUpLoader.ImageUpLoaderCallback() {

						@Override
						public void imageUplaodFaied(String localName,
								int errorCode, String errorMsg) {
							// Records the failure and keeps the previous store_logo, so the old
							// logo is still sent on submit.
							uploadFlag = true;
							customLoading.closeDialog();
							ToastUtil.showShort(activity, "店铺头像上传失败");
						}

						@Override
						public void imageUpLoadSuccess(String localName,
								String serviceName) {
							// 上传成功
							store_logo = serviceName;
							
							customLoading.closeDialog();
							ToastUtil.showShort(activity, "店铺头像上传成功");
							
							ImageLoader.getInstance().displayImage(
									SystemUtil.getFullImgPath(store_logo), storeLogoImg);

						}
					});
		} else {
			customLoading.closeDialog();
		}
	}
	
	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onLoadMore() {
		
	}
}
