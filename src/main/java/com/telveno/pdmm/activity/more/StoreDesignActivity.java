/*
 * Lets the user replace the default store's logo or cover image. A tap on a layout records the
 * target in operateFlag and opens a photo dialog. The camera or gallery result goes to a crop
 * step, and the crop result starts an upload of the file at ChoosePicturesUtils.imagePathString.
 * Both upload callbacks call submit, which posts the new server file name, refreshes the matching
 * ImageView and updates the cached store. The loading dialog opened in upload is closed by submit
 * when the upload fails, or by the request's onFinish.
 */
package com.telveno.pdmm.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.PhotoDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.model.UploadVoucherImageVo;
import com.telveno.pdmm.util.ChoosePicturesUtils;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.ImageUpLoader;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.CustomLoading;
import com.telveno.pdmm.widget.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 店铺装修
 */
public class StoreDesignActivity extends BaseActivity {

	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;

	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	
	@ViewInject(click = "btnClick", id = R.id.storeImgLayout)
	LinearLayout storeImgLayout;

	@ViewInject(click = "btnClick", id = R.id.storeCoverImgLayout)
	LinearLayout storeCoverImgLayout;

	@ViewInject(id = R.id.storeImg)
	ImageView storeImg;

	@ViewInject(id = R.id.storeLogoImg)
	ImageView storeLogoImg;

	/**
	 * Read in submit and in its response callback, so it must still hold the value from the last
	 * tap when the upload completes; tapping the other layout meanwhile changes which field is
	 * sent.
	 */
	private int operateFlag = 0; // 0: 无操作 1：店铺头像操作 2：店铺封面头像操作
	/**
	 * Reset to false at the start of each upload and set to true only by the upload failure
	 * callback.
	 */
	private boolean uploadFlag = false; // 图片上传失败标示 true：上传失败 false：未失败
	private CustomLoading customLoading; // 加载框
	private PhotoDialog photoDialog;
	/**
	 * Holds a single entry per upload; submit and onSuccess read index 0 for the server file name.
	 */
	List<UploadVoucherImageVo> uploadList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_design);
		
		initView();
		
		// Initial images come from the cached default store: store_img is shown in storeImg and
		// store_logo in storeLogoImg.
		ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(MainApplication.getInstance().getMallUserData().defaultMallStore.store_img), storeImg);
		ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(MainApplication.getInstance().getMallUserData().defaultMallStore.store_logo), storeLogoImg);
	}

	private void initView() {
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setText("店铺装修");
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
	}

	public void btnClick(View view) {
		// Taps arriving in quick succession are dropped, so the dialog is not opened twice.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.storeImgLayout:
			// A tap here sets 1, which later submits the image as store_logo and shows it in
			// storeLogoImg.
			this.operateFlag = 1;
			// The dialog is built once and reused; both cases create the same listener, in which
			// choice 0 opens the camera and any other choice opens the gallery.
			if (photoDialog == null) {
				photoDialog = new PhotoDialog(activity,
						new PhotoDialog.PhotoDialogListener() {
							@Override
							public void onSelect(int which) {
								// 拍照
								if (which == 0) {
									ChoosePicturesUtils
											.photographic(activity);
								}
								// 从相册新选择
								else {
									ChoosePicturesUtils
											.pickPhonoImage(activity);
								}
							}

							@Override
							public void onCancel() {
							}
						});
			}
			photoDialog.showPhotoDialog();
			break;
		case R.id.storeCoverImgLayout:
			// A tap here sets 2, which later submits the image as store_img and shows it in
			// storeImg.
			this.operateFlag = 2;
			if (photoDialog == null) {
				photoDialog = new PhotoDialog(activity,
						new PhotoDialog.PhotoDialogListener() {
							@Override
							public void onSelect(int which) {
								// 拍照
								if (which == 0) {
									ChoosePicturesUtils
											.photographic(activity);
								}
								// 从相册新选择
								else {
									ChoosePicturesUtils
											.pickPhonoImage(activity);
								}
							}

							@Override
							public void onCancel() {
							}
						});
			}
			photoDialog.showPhotoDialog();
			break;
		case R.id.btnTopBack:// 返回
			activity.finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results, and any result without an SD card, are ignored, leaving operateFlag
		// at its last value.
		if ((resultCode == activity.RESULT_OK)
				&& (ChoosePicturesUtils.isHasSdcard())) {
			// 拍照回调
			if (requestCode == ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE) {
				// The camera result is read from the path stored in imagePathString rather than
				// from the intent.
				if (!TextUtils.isEmpty(ChoosePicturesUtils.imagePathString)) {
					File pictureFile = new File(
							ChoosePicturesUtils.imagePathString);
					Uri imageUrl = Uri.fromFile(pictureFile);
					ChoosePicturesUtils.cropPictures2b1(activity, imageUrl,
							null);
				}
			}
			// 相册回调
			else if (ChoosePicturesUtils.PHOTOZOOM == requestCode) {
				try {
					// If the gallery returns no URI, nothing happens and no toast is shown; any
					// exception while resolving the path is only printed.
					Uri imageUrl = data.getData();
					if (imageUrl != null) {
						String imagePath = CommUtil.getImageAbsolutePath(
								activity, imageUrl);
						if (!TextUtils.isEmpty(imagePath)) {
							File pictureFile = new File(imagePath);
							imageUrl = Uri.fromFile(pictureFile);
							ChoosePicturesUtils.cropPictures2b1(activity,
									imageUrl, null);
						}else{
							ToastUtil.showShort(activity, "从相册中选取照片失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 剪切回调
			else if (requestCode == ChoosePicturesUtils.REQUEST_CROP_ICON) {
				// The cropped file is taken from the shared imagePathString, not from data.
				upload(ChoosePicturesUtils.imagePathString);
			}
		}
	}
	
	/**
	 * 上传店铺头像或店铺封面
	 */
	private void upload(String picLocalPath) {
		customLoading = new CustomLoading(activity);
		customLoading.showDialog();
		uploadFlag = false;
		
		// A fresh list per upload keeps index 0 pointing at the current image.
		uploadList = new ArrayList<UploadVoucherImageVo>();
		// 上传店铺头像、店铺封面图片
		if ((picLocalPath != null) && (picLocalPath.length() > 0)) {
			UploadVoucherImageVo vo = new UploadVoucherImageVo();
			vo.picLocalPath = picLocalPath;
			// The server file name is derived from the local path before uploading and is later
			// sent to the server unchanged.
			vo.picServerFileName = SystemUtil.createPicServerPath(picLocalPath);

			uploadList.add(vo);

			ImageUpLoader imageUpLoader = new ImageUpLoader();
			imageUpLoader.upLoadPictures(uploadList, MainApplication
					.getInstance().getUpload_url(),
					new ImageUpLoader.ImageUpLoaderCallback() {
						@Override
						public void imageUplaodFaied(String localName,
								int errorCode, String errorMsg) {
							// Failure and success both continue to submit, and this flag selects
							// its branch.
							uploadFlag = true;
							submit();
						}

						@Override
						public void imageUpLoadSuccess(String localName,
								String serviceName) {
							submit();
						}
					});

		}
	}

	/**
	 * 提交店铺头像或店铺封面修改
	 */
	private void submit() {
		// On upload failure no request is made, so the loading dialog must be closed here.
		if (uploadFlag) {
			if (operateFlag == 1) {
				ToastUtil.showShort(activity, "店铺头像上传失败");
			} else if (operateFlag == 2) {
				ToastUtil.showShort(activity, "店铺封面上传失败");
			}
			if (customLoading != null) {
				customLoading.closeDialog();
			}
		} else {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			// For example, a logo tap (1) sends store_logo=<server name>, and a cover tap (2)
			// sends store_img; with 0 the map stays empty.
			if (operateFlag == 1) {
				paramsMap.put("store_logo", uploadList.get(0).picServerFileName);
			} else if (operateFlag == 2) {
				paramsMap.put("store_img", uploadList.get(0).picServerFileName);
			}
			AppRestClient.post("merchantUserServer!editStore", paramsMap,
					new AppResponseHandler<MallStore>(MallStore.class) {
						@Override
						public void onSuccess(MallStore result) {
							// A null result only shows a toast; otherwise the image is redisplayed
							// from the uploaded name and the cached store is replaced.
							if (result != null) {
								if (operateFlag == 1) {
									ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(uploadList.get(0).picServerFileName), storeLogoImg);
								} else if (operateFlag == 2) {
									ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(uploadList.get(0).picServerFileName), storeImg);
								}
								MainApplication.getInstance().updateMallStore(result);
							} else {
								ToastUtil.showShort(activity, "上传失败");
							}
						}

						@Override
						public void onFailure(int errorCode, String errorMsg) {
							// The server's error message is shown as it is.
							ToastUtil.showShort(activity, errorMsg);
						}

						@Override
						public void onFinish() {
							// This runs after both success and failure, so the loading dialog is
							// closed either way.
							super.onFinish();
							if (customLoading != null) {
								customLoading.closeDialog();
							}
						}
					});
		}
	}
}
