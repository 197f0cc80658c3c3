/*
 * Shown to a signed-in user who has no store; it offers store creation or a return to login. Every
 * exit logs the user out first. The submit button opens CreateStoreActivity tagged with this
 * screen's name. The top back button, the logout text button and the hardware back key all go
 * through goToLoginActivity.
 */
package com.telveno.pdmm.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.util.CommUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class NoStroeActivity extends BaseActivity {

    @ViewInject(id = R.id.submitBtn, click = "btnClick")
    Button submitBtn;
    @ViewInject(id = R.id.btnTopBack, click = "btnClick")
    ImageButton btnTopBack;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;

    @ViewInject(id = R.id.btnTopLeftTextOption, click = "btnClick")
    Button btnTopLeftTextOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_stroe);
        MainApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        btnTopBack.setVisibility(View.VISIBLE);
        btnTopLeftTextOption.setText("登出");
        btnTopLeftTextOption.setVisibility(View.VISIBLE);
    }

    public void btnClick(View v) {
        if (!CommUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.submitBtn:
                    Intent intent = new Intent(activity, CreateStoreActivity.class);
                    // The srcActivity extra names this screen to CreateStoreActivity.
                    intent.putExtra("srcActivity","NoStroeActivity");
                    startActivity(intent);
                    break;
                case R.id.btnTopBack:
                case R.id.btnTopLeftTextOption:
                    goToLoginActivity();
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Returning true consumes the back key, so the default finish never runs and the logout
        // path takes its place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            goToLoginActivity();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void goToLoginActivity() {
        MainApplication.getInstance().logout();
        Intent i = new Intent(activity,
                LoginActivity.class);
        // logout runs before the login screen starts. CLEAR_TOP closes any activities above an
        // existing LoginActivity in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        activity.finish();
    }
}
