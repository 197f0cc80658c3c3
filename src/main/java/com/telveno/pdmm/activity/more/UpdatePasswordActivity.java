/*
 * Lets the signed-in user change their password. The submit button validates the old password, new
 * password and confirmation fields, builds the request parameters, and posts them to the server.
 * btnClick ignores fast double taps and uses repeatFlag so that only one request runs at a time.
 * checkForm must run before submit because it is what fills paramsMap. On success a toast is shown
 * and the screen closes; on failure the server message is shown and repeatFlag is cleared so the
 * user can try again.
 */
package com.telveno.pdmm.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.ValidateUtils;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class UpdatePasswordActivity extends BaseActivity {

	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;

	@ViewInject(id = R.id.oldPwdEdit)
	EditText oldPwdEdit;

	@ViewInject(id = R.id.pwdEdit)
	EditText pwdEdit;

	@ViewInject(id = R.id.userNameEdit)
	EditText userNameEdit;

	@ViewInject(id = R.id.confirmPwdEdit)
	EditText confirmPwdEdit;

	@ViewInject(id = R.id.submitBtn, click = "btnClick")
	Button submitBtn;

	@ViewInject(id = R.id.btnTopBack, click = "btnClick")
	ImageButton btnTopBack;

	/**
	 * Set when a submit starts. It is cleared when validation fails or the request fails, but not
	 * on success, because the activity then finishes.
	 */
	private boolean repeatFlag = false;
	/**
	 * Stays null until a form first passes checkForm, which replaces it with a new map on each
	 * successful check.
	 */
	Map<String, Object> paramsMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		initView();
	}

	private void initView() {
		tvTopTitle.setText("修改密码");
		btnTopBack.setVisibility(View.VISIBLE);

	}

	/**
	 * Handles clicks for both the submit and back buttons, as wired through the click attribute of
	 * ViewInject.
	 */
	public void btnClick(View v) {
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.submitBtn:
			// A second press while a request is pending does nothing.
			if (!repeatFlag) {
				repeatFlag = true;
				if (checkForm()) {
					submit();
				} else {
					// Reset so that a corrected form can be submitted again.
					repeatFlag = false;
				}
			}
			break;
		case R.id.btnTopBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Sends only the account, the old password and the new password; the confirmation field is
		// checked locally and never sent.
		AppRestClient.post("merchantUserServer!updatePassword", paramsMap, new AppResponseHandler(activity) {

			@Override
			public void onSuccess(Object data) {
				ToastUtil.showShort(activity, "密码修改成功");
				activity.finish();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
				repeatFlag = false;
			}
		});
	}

	// 提交检查
	private boolean checkForm() {
		// Checks run in order and stop at the first failure, each showing a single toast and
		// returning false.
		String oldPwd = oldPwdEdit.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtil.showShort(activity, "请输入原密码");
			return false;
		}
		// The new password must pass the 6 to 20 range check, must fail isNumOnly and isAzOnly,
		// and must pass isAzazNum, all with the same message.
		String password = pwdEdit.getText().toString();
		if (!ValidateUtils.isBetweenMinAndMax(password, 6, 20)) {
			ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
			return false;
		}
		if (ValidateUtils.isNumOnly(password)) {
			ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
			return false;
		}
		if (ValidateUtils.isAzOnly(password)) {
			ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
			return false;
		}
		if (!ValidateUtils.isAzazNum(password)) {
			ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
			return false;
		}
		// The confirmation gets the same four checks with its own message, so a mismatch is
		// reported only when both fields pass them.
		String confirmPassword = confirmPwdEdit.getText().toString();
		if (!ValidateUtils.isBetweenMinAndMax(confirmPassword, 6, 20)) {
			ToastUtil.showShort(activity, "确认密码请输入6-20位字母和数字组合的密码");
			return false;
		}
		if (ValidateUtils.isNumOnly(confirmPassword)) {
			ToastUtil.showShort(activity, "确认密码请输入6-20位字母和数字组合的密码");
			return false;
		}
		if (ValidateUtils.isAzOnly(confirmPassword)) {
			ToastUtil.showShort(activity, "确认密码请输入6-20位字母和数字组合的密码");
			return false;
		}
		if (!ValidateUtils.isAzazNum(confirmPassword)) {
			ToastUtil.showShort(activity, "确认密码请输入6-20位字母和数字组合的密码");
			return false;
		}
		if (!password.equals(confirmPassword)) {
			ToastUtil.showShort(activity, "两次密码输入不一致");
			return false;
		}
		// Built only after every check passes; the account comes from the user data stored in
		// MainApplication.
		paramsMap = new HashMap<String, Object>();
		paramsMap.put("account", MainApplication.getInstance().getMallUserData().user.account);
		paramsMap.put("oldPwd", oldPwd);
		paramsMap.put("password", password);
		return true;
	}
}
