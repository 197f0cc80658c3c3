/*
 * Signs a merchant user in and picks the next screen from the server's reply. btnClick dispatches
 * the clickable views. login checks that both fields are non-empty and posts them with the
 * application's channel id to merchantUserServer!login. On a non-null MallUserData it saves the
 * credentials and stores the data in MainApplication. It then opens NoStroeActivity,
 * SelectStoreActivity or MainActivity, sometimes with QdDetailActivity stacked above, and finishes
 * itself.
 */
package com.telveno.pdmm.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.activity.qd.QdDetailActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.model.ext.MallUserData;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.SharedPreferencesUtil;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/****
 * 登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * ViewInject binds each field to the view with the given id; where a click attribute is
     * present, taps on that view are routed to btnClick.
     */
    @ViewInject(id = R.id.userNameEdit)
    EditText userNameEdit;
    @ViewInject(id = R.id.pwdEdit)
    EditText pwdEdit;

    @ViewInject(id = R.id.loginBtn, click = "btnClick")
    Button loginBtn;
    @ViewInject(id = R.id.forgetPwdText, click = "btnClick")
    TextView forgetPwdText;
    @ViewInject(id = R.id.btnTopBack, click = "btnClick")
    ImageButton btnTopBack;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initView();
    }

    private void initView() {
        btnTopBack.setVisibility(View.VISIBLE);
        tvTopTitle.setText("账号登录");
    }

    /**
     * A tap is ignored when CommUtil.isFastDoubleClick reports a rapid repeat. Login and back act
     * directly; only the forgot-password text sets an Intent, so the trailing null check starts
     * SetPasswordActivity for that case alone.
     */
    public void btnClick(View v) {
        if (!CommUtil.isFastDoubleClick()){
            Intent i = null;
            switch (v.getId()) {
                case R.id.loginBtn:
                    login();
                    break;
                case R.id.forgetPwdText:
                    i = new Intent(activity, SetPasswordActivity.class);
                    break;
                case R.id.btnTopBack:
                    finish();
                    break;
            }
            if (i != null) {
                activity.startActivity(i);
            }
        }

    }

    @SuppressLint("NewApi")
    private void login() {
        // Each empty field stops the request with a toast. The username is checked first, so it is
        // reported even when the password is also empty.
        final String username = userNameEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showShort(activity, "请输入用户名/手机号");
            return;
        }
        final String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showShort(activity, "请输入密码");
            return;
        }

        final Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("account", username);
        paramsMap.put("password", pwd);
        paramsMap.put("channelId", MainApplication.getInstance().getChannelId());

        AppRestClient.post("merchantUserServer!login", paramsMap, new AppResponseHandler<MallUserData>(activity, MallUserData.class) {
            @Override
            public void onSuccess(MallUserData result) {
                // A null result leaves the user on this screen with no message. Otherwise the
                // account and password are read back from paramsMap, the exact values posted, and
                // saved with the channel id before routing.
                if (result != null) {
                    //保存用户名密码
                    new SharedPreferencesUtil(activity).setUser(String.valueOf(paramsMap.get("account")), String.valueOf(paramsMap.get("password")), MainApplication.getInstance().getChannelId());
                    MainApplication.getInstance().setMallUserData(result);
                    Intent intent;
                    // noStore equal to 1 always goes to NoStroeActivity. Otherwise, more than one
                    // store needs a matching saved default, and one store or none goes straight to
                    // MainActivity.
                    if (result.noStore == 1) {
                        intent = new Intent(activity, NoStroeActivity.class);
                    } else {
                        if (result.stores.size() > 1) {
                            // The saved default id is matched against each store_id. For example,
                            // with stores a, b and c and a saved id b, the loop stops at b, makes
                            // it the application's default store and opens MainActivity; a saved
                            // id d matches none and opens SelectStoreActivity.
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
                                // CLEAR_TOP closes any activities above an existing MainActivity
                                // in the task instead of stacking a new one on top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // A non-empty SystemUtil.order_id makes startActivities launch
                                // both screens at once, QdDetailActivity on top with MainActivity
                                // beneath it for back navigation; the return skips the
                                // single-start path below.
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
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Failure only shows the server's message and keeps the entered fields for another
                // try.
                ToastUtil.showShort(activity, errorMsg);
            }
        });
    }
}
