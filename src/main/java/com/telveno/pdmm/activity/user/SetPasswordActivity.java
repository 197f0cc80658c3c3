/*
 * Resets a forgotten password in two steps. First an SMS code is requested for a mobile-number
 * account; then the account, new password and code are posted together. A code request disables
 * the send button and, on success, hands mHandler to DataService and starts it with flag 2. The
 * handler then relabels the button and re-enables it when the timer ends. Submission runs
 * checkForm first, which builds the paramsMap that submit posts, and repeatFlag blocks a second
 * submit while one is pending.
 */
package com.telveno.pdmm.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.DataService;
import com.telveno.pdmm.util.SmsCodeTimer;
import com.telveno.pdmm.util.ValidateUtils;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class SetPasswordActivity extends BaseActivity {

    @ViewInject(click = "btnClick", id = R.id.btnTopBack)
    ImageButton btnTopBack;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;

    @ViewInject(id = R.id.userNameEdit)
    EditText userNameEdit;
    @ViewInject(id = R.id.pwdEdit)
    EditText pwdEdit;
    @ViewInject(id = R.id.smsEdit)
    EditText smsEdit;

    @ViewInject(click = "btnClick", id = R.id.sendBtn)
    Button sendBtn;
    @ViewInject(click = "btnClick", id = R.id.submitBtn)
    Button submitBtn;

    /**
     * Set while a submit is being validated or is in flight. It is cleared when validation fails
     * or the server reports failure, and left set on success because the screen finishes then.
     */
    private boolean repeatFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);

        initView();
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        tvTopTitle.setText("设置新密码");
        btnTopBack.setVisibility(View.VISIBLE);
    }

    /**
     * 页面上各个按钮的处理
     *
     * @param v 视图控件
     */
    public void btnClick(View v) {
        if (!CommUtil.isFastDoubleClick()) {
            Intent intent = null;
            boolean canJump = false;
            switch (v.getId()) {
                case R.id.btnTopBack:
                    finish();
                    break;
                case R.id.sendBtn:
                    sendSmsCode();
                    break;
                case R.id.submitBtn:
                    // A second tap while a request is pending returns at once, so at most one
                    // forgetPassword call is active.
                    if (!repeatFlag) {
                        repeatFlag = true;
                        // checkForm has to run before submit because it is what fills paramsMap.
                        if (checkForm()) {
                            submit();
                        } else {
                            repeatFlag = false;
                        }
                    } else {
                        return;
                    }
                    break;
            }
            if (canJump) {
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whether or not a code was ever requested on this screen.
        startService(new Intent(this, DataService.class).putExtra("flag", -1));
    }

    /**
     * 发送短信码
     */
    private void sendSmsCode() {
        String account = userNameEdit.getText().toString();
        // Same account checks as checkForm, so a code is requested only for a non-empty value that
        // passes ValidateUtils.isMobile.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShort(activity, "请输入用户名/手机号");
        } else if (!ValidateUtils.isMobile(account)) {
            ToastUtil.showShort(activity, "请输入正确用户名/手机号");
        } else {
            // Disabled before the request. A failure re-enables it right away; on success it stays
            // disabled until mHandler receives END_RUNNING.
            sendBtn.setEnabled(false);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sendType", "findpwd");
            params.put("account", account);
            AppRestClient.post("merchantUserServer!sendSms", params,
                    new AppResponseHandler(activity) {
                        @Override
                        public void onSuccess(Object result) {
                            ToastUtil.showShort(activity, activity.getResources().getString(R.string.send_sms_code_tip));
                            // The handler is registered before the service starts, so mHandler is
                            // already in place when the service runs.
                            DataService.setHandler(mHandler);
                            startService(new Intent(activity, DataService.class).putExtra("flag", 2));
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            ToastUtil.showShort(activity, errorMsg);
                            sendBtn.setEnabled(true);
                        }
                    }
            );
        }
    }

    private void submit() {
        // Posts the map last built by checkForm. On success the screen closes; on failure the
        // error is shown and repeatFlag is cleared so the user can try again.
        AppRestClient.post("merchantUserServer!forgetPassword", paramsMap,
                new AppResponseHandler(activity) {
                    @Override
                    public void onSuccess(Object result) {
                        SetPasswordActivity.this.activity.finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ToastUtil.showShort(activity, errorMsg);
                        repeatFlag = false;
                    }
                }
        );
    }

    Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            // IN_RUNNING only changes the button label. END_RUNNING also enables the button
            // again.
            if (msg.what == SmsCodeTimer.IN_RUNNING) {
                sendBtn.setText(msg.obj.toString());
            } else if (msg.what == SmsCodeTimer.END_RUNNING) {
                sendBtn.setEnabled(true);
                sendBtn.setText(msg.obj.toString());
            }
        }
    };

    /**
     * Filled only by a successful checkForm and read by submit; it stays null until the form first
     * passes.
     */
    Map<String, Object> paramsMap = null;

    private boolean checkForm() {
        // Checks run in order and stop at the first failure, each with its own toast, so one tap
        // shows one message. paramsMap is rebuilt only when every check passes.
        boolean flag = false;
        String account = userNameEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShort(activity, "请输入用户名/手机号");
        } else if (!ValidateUtils.isMobile(account)) {
            ToastUtil.showShort(activity, "请输入正确用户名/手机号");
        } else {
            String password = pwdEdit.getText().toString();
            // The password must pass the 6 to 20 length check, must not be digits only or letters
            // only, and must pass isAzazNum. All four failures share one message.
            if (!ValidateUtils.isBetweenMinAndMax(password, 6, 20)) {
                ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
            } else if (ValidateUtils.isNumOnly(password)) {
                ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
            } else if (ValidateUtils.isAzOnly(password)) {
                ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
            } else if (!ValidateUtils.isAzazNum(password)) {
                ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
            } else {
                String smsCode = smsEdit.getText().toString();
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.showShort(activity, "请输入短信验证码");
                } else {
                    paramsMap = new HashMap<String, Object>();
                    paramsMap.put("account", account);
                    paramsMap.put("password", password);
                    paramsMap.put("smsCode", smsCode);
                    flag = true;
                }
            }
        }
        return flag;
    }

}
