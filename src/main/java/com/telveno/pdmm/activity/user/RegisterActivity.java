/*
 * Registers a merchant account from a phone number, password, nickname, optional recommend code
 * and SMS code, then signs the user in and routes like the login screen. sendSmsCode requests a
 * code and gives mHandler to DataService, whose countdown messages drive the send button. btnClick
 * guards submission with repeatFlag and runs checkForm, which fills paramsMap only when every
 * field passes. submit posts that map, and on success login uses the same account and password;
 * any login failure falls back to LoginActivity.
 */
package com.telveno.pdmm.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.activity.qd.QdDetailActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.CreateStoreDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.model.ext.MallUserData;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.DataService;
import com.telveno.pdmm.util.SharedPreferencesUtil;
import com.telveno.pdmm.util.SmsCodeTimer;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.util.ValidateUtils;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/****
 * 用户注册
 */
public class RegisterActivity extends BaseActivity {

    @ViewInject(id = R.id.userNameEdit)
    EditText userNameEdit;
    @ViewInject(id = R.id.pwdEdit)
    EditText pwdEdit;
    @ViewInject(id = R.id.confirmPwdEdit)
    EditText confirmPwdEdit;
    @ViewInject(id = R.id.nickNmeEdit)
    EditText nickNmeEdit;
    @ViewInject(id = R.id.tjmEdit)
    EditText tjmEdit;
    @ViewInject(id = R.id.smsEdit)
    EditText smsEdit;

    @ViewInject(id = R.id.aggreeCheck)
    CheckBox aggreeCheck;

    @ViewInject(id = R.id.submitBtn, click = "btnClick")
    Button submitBtn;
    @ViewInject(id = R.id.sendBtn, click = "btnClick")
    Button sendBtn;
    @ViewInject(id = R.id.btnTopBack, click = "btnClick")
    ImageButton btnTopBack;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;

    private CreateStoreDialog createStoreDialog;

    /**
     * aggreeCheckFlag mirrors the checkbox through its listener. repeatFlag stays true from a
     * submit tap until validation or the registration request fails.
     */
    private boolean aggreeCheckFlag = false;
    private boolean repeatFlag = false;

    /**
     * Messages come through the handler given to DataService.setHandler. IN_RUNNING carries the
     * countdown text for the send button. END_RUNNING carries the final text and re-enables the
     * button that sendSmsCode disabled.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SmsCodeTimer.IN_RUNNING) {
                sendBtn.setText(msg.obj.toString());
            } else if (msg.what == SmsCodeTimer.END_RUNNING) {
                sendBtn.setEnabled(true);
                sendBtn.setText(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initView();
    }

    private void initView() {
        tvTopTitle.setText("用户注册");
        btnTopBack.setVisibility(View.VISIBLE);
        // The first seven characters get light_black_color and the rest blue_color. This string
        // has 13 characters, so the spans cover 0 to 7 and 7 to 13, and the split falls just
        // before the opening bracket of the agreement title; changing the text means changing the
        // index 7.
        String agreeText = "我已阅读并同意《用户协议》";
        SpannableStringBuilder style = new SpannableStringBuilder(agreeText);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_black_color)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_color)), 7, agreeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        aggreeCheck.setText(style);
        aggreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                aggreeCheckFlag = isCheck;
            }
        });
    }

    public void btnClick(View v) {
        if (!CommUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.submitBtn:
                    // repeatFlag is set before validation so a second tap cannot start another
                    // submit. It is cleared at once when checkForm fails, otherwise only when
                    // registration fails, so after a successful registration further taps do
                    // nothing.
                    if (!repeatFlag) {
                        repeatFlag = true;
                        if (checkForm()) {
                            submit();
                        } else {
                            repeatFlag = false;
                        }
                    }
                    break;
                case R.id.sendBtn:
                    sendSmsCode();
                    break;
                case R.id.btnTopBack:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On teardown DataService is started with flag -1, whereas sendSmsCode starts it with flag
        // 1 after a successful send; the service decides what each value means.
        startService(new Intent(RegisterActivity.this, DataService.class).putExtra("flag", -1));

    }

    /**
     * Checks the phone number with the same empty and isMobile rules as checkForm before asking
     * the server for a register-type SMS code.
     */
    private void sendSmsCode() {
        final String account = userNameEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShort(activity, "请输入手机号");
            return;
        }
        if (!ValidateUtils.isMobile(account)) {
            ToastUtil.showShort(activity, "请输入正确手机号");
            return;
        }

        // The button is disabled before the request to stop repeat sends. Failure re-enables it at
        // once; success leaves it disabled until the END_RUNNING message arrives.
        sendBtn.setEnabled(false);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sendType", "register");
        params.put("account", account);

        AppRestClient.post("merchantUserServer!sendSms", params, new AppResponseHandler<Object>(activity) {
            @Override
            public void onSuccess(Object result) {
                ToastUtil.showShort(activity, activity.getResources().getString(
                        R.string.send_sms_code_tip));
                DataService.setHandler(mHandler);
                startService(new Intent(activity,
                        DataService.class).putExtra("flag",
                        1));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.showShort(activity, errorMsg);
                sendBtn.setEnabled(true);
            }
        });
    }

    /**
     * Must follow a true checkForm, because the posted map is paramsMap, which is null until a
     * form first passes. Success moves straight to login; failure shows the message and clears
     * repeatFlag so the form can be submitted again.
     */
    private void submit() {

        AppRestClient.post("merchantUserServer!registerUser", paramsMap, new AppResponseHandler<Object>(activity) {
            @Override
            public void onSuccess(Object result) {
                login();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.showShort(activity, errorMsg);
                repeatFlag = false;
            }
        });

    }

    @SuppressLint("NewApi")
    private void login() {
        //登录
        Map<String, Object> params = new HashMap<String, Object>();
        // Reuses the account and password just registered. No channelId is sent here, and the
        // credentials are not saved through SharedPreferencesUtil.
        params.put("account", String.valueOf(paramsMap.get("account")));
        params.put("password", String.valueOf(paramsMap.get("password")));

        AppRestClient.post("merchantUserServer!login", params, new AppResponseHandler<MallUserData>(activity, MallUserData.class) {
            @Override
            public void onSuccess(MallUserData result) {
                // Routing has the same rules as LoginActivity. noStore equal to 1 opens
                // NoStroeActivity. With several stores, the saved default store id must match one
                // of them, or SelectStoreActivity opens. One store or none opens MainActivity,
                // with QdDetailActivity stacked on top when SystemUtil.order_id is non-empty; no
                // CLEAR_TOP flag is added here.
                if (result != null) {
                    MainApplication.getInstance().setMallUserData(result);
                    Intent intent;
                    if (result.noStore == 1) {
                        intent = new Intent(activity, NoStroeActivity.class);
                    } else {
                        if (result.stores.size() > 1) {
                            String store_id = new SharedPreferencesUtil(activity).getDefaultMallStoreId();
                            boolean isExistFlag = false;
                            for (MallStore mallStore : result.stores) {
                                if (store_id.equals(mallStore.store_id)) {
                                    isExistFlag = true;
                                    MainApplication.getInstance().setDefaultMallStore(mallStore);
                                    break;
                                }
                            }
                            if (isExistFlag) {
                                intent = new Intent(activity, MainActivity.class);
                                if (!"".equals(SystemUtil.order_id)) {
                                    Intent intent2 = new Intent(activity, QdDetailActivity.class);
                                    Intent[] intents = {intent, intent2};
                                    startActivities(intents);
                                    activity.finish();
                                    return;
                                }
                            } else {
                                intent = new Intent(activity, SelectStoreActivity.class);
                            }
                        } else {
                            intent = new Intent(activity, MainActivity.class);
                            if (!"".equals(SystemUtil.order_id)) {
                                Intent intent2 = new Intent(activity, QdDetailActivity.class);
                                Intent[] intents = {intent, intent2};
                                startActivities(intents);
                                activity.finish();
                                return;
                            }
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    activity.finish();

                } else {
                    // A null user is sent to LoginActivity; the account was already registered, so
                    // it can be signed in there.
                    goToLoginActivity();
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // The long toast is shown and the screen then moves to LoginActivity, since
                // registration itself already succeeded.
                ToastUtil.showLong(activity, errorMsg);
                goToLoginActivity();
            }
        });
    }

    /**
     * Starts LoginActivity without flags and finishes this screen, so back from login does not
     * return to the filled-in form.
     */
    private void goToLoginActivity() {
        Intent intent = new Intent(activity, LoginActivity.class);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Filled only by a fully successful checkForm, and read by submit and login. A later failed
     * check leaves the previous map in place.
     */
    Map<String, Object> paramsMap = null;

    /**
     * Runs the checks in on-screen order and stops at the first failure with a toast and false.
     * The agreement checkbox is checked last, and paramsMap is rebuilt only after everything
     * passes.
     */
    private boolean checkForm() {
        boolean valid = false;
        final String account = userNameEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShort(activity, "请输入手机号");
            return valid;
        }
        if (!ValidateUtils.isMobile(account)) {
            ToastUtil.showShort(activity, "请输入正确手机号");
            return valid;
        }
        String password = pwdEdit.getText().toString();
        // The password must pass isBetweenMinAndMax with bounds 6 and 20. It is then rejected when
        // isNumOnly or isAzOnly holds, and isAzazNum must hold. Every failure shows the same
        // letters-and-digits message.
        if (!ValidateUtils.isBetweenMinAndMax(password, 6, 20)) {
            ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
            return valid;
        } else {
            if (ValidateUtils.isNumOnly(password)) {
                ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
                return valid;
            }
            if (ValidateUtils.isAzOnly(password)) {
                ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
                return valid;
            }
            if (!ValidateUtils.isAzazNum(password)) {
                ToastUtil.showShort(activity, "请输入6-20位字母和数字组合的密码");
                return valid;
            }
        }
        // The confirmation goes through the same four checks, with its own message, before the
        // equality test. So a confirmation that is both mismatched and malformed is reported as
        // malformed.
        String confirmPassword = confirmPwdEdit.getText().toString();
        if (!ValidateUtils.isBetweenMinAndMax(confirmPassword, 6, 20)) {
            ToastUtil.showShort(activity, "确认密码请输入6-20位字母和数字组合的密码");
            return valid;
        } else {
            if (ValidateUtils.isNumOnly(confirmPassword)) {
                ToastUtil.showShort(activity, "确认密码请输入6-20位字母和数字组合的密码");
                return valid;
            }
            if (ValidateUtils.isAzOnly(confirmPassword)) {
                ToastUtil.showShort(activity, "确认密码请输入6-20位字母和数字组合的密码");
                return valid;
            }
            if (!ValidateUtils.isAzazNum(confirmPassword)) {
                ToastUtil.showShort(activity, "确认密码请输入6-20位字母和数字组合的密码");
                return valid;
            }
        }
        if (!password.equals(confirmPassword)) {
            ToastUtil.showShort(activity, "两次密码输入不一致");
            return valid;
        }

        String nick_name = nickNmeEdit.getText().toString();
        if (TextUtils.isEmpty(nick_name)) {
            ToastUtil.showShort(activity, "请输入个人昵称");
            return valid;
        }

        // An 11-character nickname is rejected and a 10-character one passes. length() counts
        // UTF-16 units, so each common Chinese character counts as one.
        if (nick_name.length() > 10) {
            ToastUtil.showShort(activity, "个人昵称长度不能超过10个字");
            return valid;
        }

        // The recommend code is optional: empty passes, and only a length above 10 is rejected.
        String recommend_code = tjmEdit.getText().toString();
        if (recommend_code.length() > 10) {
            ToastUtil.showShort(activity, "推荐码长度不能超过10个字");
            return valid;
        }

        // Only the presence of the SMS code is checked locally.
        String smsCode = smsEdit.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showShort(activity, "请输入短信验证码");
            return valid;
        }
        if (!aggreeCheckFlag) {
            ToastUtil.showShort(activity, "请选择同意用户协议");
            return valid;
        }

        paramsMap = new HashMap<String, Object>();
        paramsMap.put("account", account);
        paramsMap.put("password", password);
        paramsMap.put("nick_name", nick_name);
        paramsMap.put("recommend_code", recommend_code);
        paramsMap.put("smsCode", smsCode);
        valid = true;

        return valid;
    }

}
