/*
 * Shows the signed-in user's profile from the application's cached user data and lets the user
 * edit and save it. Tapping the avatar opens a dialog for the camera or the gallery. The chosen
 * image comes back through onActivityResult, is cropped, and is then uploaded; the returned server
 * name is kept in head_portrait until the next submit. Submitting runs checkForm to build
 * paramsMap, and submit then posts that map. On success the cached user detail is replaced and the
 * screen closes.
 */
package com.telveno.pdmm.activity.more;

import android.content.Intent;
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
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.ListDialog;
import com.telveno.pdmm.dialog.PhotoDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.UploadVoucherImageVo;
import com.telveno.pdmm.model.UserDetail;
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
 * <p>
 * 功能描述：个人设置
 * </p>
 */
public class PersonalSettingActivity extends BaseActivity {

	/**
	 * Fields whose annotation has a click attribute send their taps to btnClick by that method
	 * name.
	 */
	@ViewInject(id = R.id.btnTopBack, click = "btnClick")
	ImageButton btnTopBack;
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(id = R.id.personalImg, click = "btnClick")
	ImageView personalImg;
	@ViewInject(id = R.id.accountText)
	TextView accountText;
	@ViewInject(id = R.id.nickNameEdit)
	EditText nickNameEdit;
	@ViewInject(id = R.id.qqEdit)
	EditText qqEdit;
	@ViewInject(id = R.id.genderText, click = "btnClick")
	TextView genderText;
	@ViewInject(id = R.id.signEdit)
	EditText signEdit;
	@ViewInject(id = R.id.submitBtn, click = "btnClick")
	Button submitBtn;

	/**
	 * Created on the first avatar tap and reused after that.
	 */
	private PhotoDialog photoDialog;
	private ListDialog<String> genderDialog;
	private UserDetail userDetail;
	private CustomLoading customLoading;
	/**
	 * Set while a submission is pending. It is cleared only when validation fails or the server
	 * reports a failure, because success closes the screen.
	 */
	private boolean repeatFlag = false;
	/**
	 * Holds the server-side avatar path. It starts from the stored profile, is replaced only after
	 * a successful upload, and is always sent on submit.
	 */
	private String head_portrait = "";

	List<UploadVoucherImageVo> uploadList;
	/**
	 * Filled only by checkForm and read by submit, so checkForm must succeed before submit is
	 * called.
	 */
	Map<String, Object> paramsMap = null;
	private boolean uploadFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_setting);
		initView();
	}

	private void initView() {

		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setText("个人设置");
		btnTopLeftTextOption.setVisibility(View.VISIBLE);

		// Reads the nested cached login data, so it assumes the user is already logged in.
		userDetail = MainApplication.getInstance().getMallUserData().user.userDetail;
		head_portrait = userDetail.head_portrait;
		ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(head_portrait), personalImg);

		accountText.setText(MainApplication.getInstance().getMallUserData().user.account);
		nickNameEdit.setText(userDetail.nick_name);
		qqEdit.setText(userDetail.qq);
		// Sex code "1" shows as male and "2" as female. Any other value shows as secret, which
		// checkForm later sends back as "3".
		if ("1".equals(userDetail.sex)) {
			genderText.setText("男");
		} else if ("2".equals(userDetail.sex)) {
			genderText.setText("女");
		} else {
			genderText.setText("保密");
		}
		signEdit.setText(userDetail.signature);

	}

	public void btnClick(View v) {

		// Ignores taps that arrive too quickly after the previous one.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}

		switch (v.getId()) {
		// 顶部返回
		case R.id.btnTopBack:
			activity.finish();
			break;
		// 点击个人头像
		case R.id.personalImg:
			if (photoDialog == null) {
				photoDialog = new PhotoDialog(activity, new PhotoDialog.PhotoDialogListener() {

					@Override
					public void onSelect(int position) {
						// Dialog position 0 launches the camera; any other position opens the
						// gallery picker.
						if (position == 0) {
							ChoosePicturesUtils.photographic(activity);
						} else {
							ChoosePicturesUtils.pickPhonoImage(activity);
						}
					}
					@Override
					public void onCancel() {
					}
				});
			}
			photoDialog.showPhotoDialog();
			break;
		// 点击性别
		case R.id.genderText:
			showGenderDialog();
			break;
		// 提交按钮
		case R.id.submitBtn:
			// Stops a second post while one is in flight; a failed validation resets the flag so
			// the user can retry.
			if (!repeatFlag) {
				repeatFlag = true;
				if(checkForm()) {
					submit();
				} else {
					repeatFlag = false;
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 检验输入框是否合法
	 */
	private boolean checkForm() {
		String nick_name = nickNameEdit.getText().toString();
		// Lengths are counted in characters, so an 11-character nickname is rejected here.
		if(nick_name.length() > 10) {
			ToastUtil.showShort(activity, "昵称长度不能超过50个字");
			return false;
		}
		
		String qq = qqEdit.getText().toString();
		if(qq.length() > 20) {
			ToastUtil.showShort(activity, "QQ号码长度不能超过20个字");
			return false;
		}
		
		// Gender is read back from the label text; for example, "女" becomes "2" and "保密" becomes
		// "3".
		String sex = genderText.getText().toString();
		if("男".equals(sex)) {
			sex = "1";
		} else if("女".equals(sex)) {
			sex = "2";
		} else {
			sex = "3";
		}
		
		String signature =signEdit.getText().toString();
		if(signature.length() > 100) {
			ToastUtil.showShort(activity, "个人签名长度不能超过100个字");
			return false;
		}
		
		// A fresh map is built on each successful validation, taking the latest head_portrait.
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("head_portrait", head_portrait);
		paramsMap.put("nick_name", nick_name);
		paramsMap.put("qq", qq);
		paramsMap.put("sex", sex);
		paramsMap.put("signature", signature);
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are ignored unless the activity returned OK and external storage is available.
		if (resultCode == RESULT_OK && ChoosePicturesUtils.isHasSdcard()) {
			Uri photouri = null;
			if (requestCode == ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE) { // 调用Android系统自带的相机照相完成回调
				// The camera writes to the path stored in ChoosePicturesUtils.imagePathString, and
				// cropping starts from that file.
				if (!TextUtils.isEmpty(ChoosePicturesUtils.imagePathString)) {
					File image = new File(ChoosePicturesUtils.imagePathString);
					photouri = Uri.fromFile(image);
					ChoosePicturesUtils.cropPictures(activity, photouri, null);
				}
			} else if (ChoosePicturesUtils.PHOTOZOOM == requestCode) { // 从相册列表中选一张图片作为头像
				try {
					// The gallery returns a content Uri, which is resolved to a file path before
					// cropping. Any exception is only printed, so the avatar stays unchanged.
					photouri = data.getData();
					if (photouri != null) {
						String picPath = CommUtil.getImageAbsolutePath(activity, photouri);
						if (!TextUtils.isEmpty(picPath)) {
							File image = new File(picPath);
							photouri = Uri.fromFile(image);
							ChoosePicturesUtils.cropPictures(activity, photouri, null);
						} else {
							ToastUtil.showShort(activity, "从相册中选取照片失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == ChoosePicturesUtils.REQUEST_CROP_ICON) { // 裁剪完成后回调
				// The cropped image is read from the same shared path that the camera step uses.
				upload(ChoosePicturesUtils.imagePathString);
			}

		}
	}

	/**
	 * 上传自定义头像
	 */
	private void upload(String picLocalPath) {

		// The loading dialog is shown before the path is checked.
		customLoading = new CustomLoading(activity);
		customLoading.showDialog();

		uploadList = new ArrayList<UploadVoucherImageVo>();
		if (picLocalPath != null && picLocalPath.length() > 0) {
			UploadVoucherImageVo upoadImgItemVO = new UploadVoucherImageVo();
			upoadImgItemVO.picLocalPath = picLocalPath;
			// The server file name is derived from the local path.
			upoadImgItemVO.picServerFileName = SystemUtil.createPicServerPath(picLocalPath);
			uploadList.add(upoadImgItemVO);

			// 上传图片
			ImageUpLoader imageUpLoader = new ImageUpLoader();
			String url = MainApplication.getInstance().getUpload_url();
			imageUpLoader.upLoadPictures(uploadList, url, new ImageUpLoader.ImageUpLoaderCallback() {

				@Override
				public void imageUplaodFaied(String localName, int errorCode, String errorMsg) {
					// On failure head_portrait keeps its earlier value, so a later submit sends
					// the old avatar.
					uploadFlag = true;
					customLoading.closeDialog();
					ToastUtil.showShort(activity, "个人头像上传失败");
				}

				@Override
				public void imageUpLoadSuccess(String localName, String serviceName) {
					// The new avatar takes effect only in the local field and preview; it reaches
					// the profile only when the user submits.
					head_portrait = serviceName;
					customLoading.closeDialog();
					ToastUtil.showShort(activity, "个人头像上传成功");
					ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(head_portrait), personalImg);
				}
			});

		}
	}

	/**
	 * 提交个人信息
	 */
	private void submit() {
		// Posts the form fields and parses the response into a UserDetail.
		AppRestClient.post("merchantUserServer!editUser", paramsMap, new AppResponseHandler<UserDetail>(activity, UserDetail.class) {

			@Override
			public void onSuccess(UserDetail result) {
				// Replaces the cached detail so other screens read the updated profile.
				MainApplication.getInstance().getMallUserData().user.userDetail = result;
				ToastUtil.showShort(activity, "个人信息修改成功");
				activity.finish();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// 允许失败后再次提交
				repeatFlag = false;
				ToastUtil.showShort(activity, errorMsg);
			}
		});
	}
	
	private void showGenderDialog() {
		// A new dialog is built on every tap. The chosen label becomes the gender text, so these
		// labels must match the strings that checkForm compares against.
		genderDialog = new ListDialog<String>(activity, "性别选择", Gravity.LEFT, new ListDialog.ListDialogListener() {

			@Override
			public void onSelect(Object obj) {
				genderText.setText(obj.toString());
			}

			@Override
			public void onCancel() {
			}
		});
		List<String> genderList = new ArrayList<String>();
		genderList.add("男");
		genderList.add("女");
		genderList.add("保密");
		genderDialog.showListDialog(genderList);
	}
}
