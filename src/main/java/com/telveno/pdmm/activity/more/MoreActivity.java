/*
 * The "More" tab screen. It shows the signed-in account, portrait and nickname, and each settings
 * row starts its own activity. The right top button starts SelectStoreActivity to switch store.
 * The account text is set once in initView from MainApplication's user data. The portrait and
 * nickname are reloaded on every onResume.
 */
package com.telveno.pdmm.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.user.SelectStoreActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class MoreActivity extends BaseActivity {

    @ViewInject(id = R.id.btnTopLeftTextOption)
    Button btnTopLeftTextOption;
    @ViewInject(id = R.id.btnTopRightTextOption, click = "btnClick")
    Button btnTopRightTextOption;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;

    @ViewInject(id = R.id.personalImg)
    ImageView personalImg;
    @ViewInject(id = R.id.accountText)
    TextView accountText;
    @ViewInject(id = R.id.nickNameText)
    TextView nickNameText;

    @ViewInject(id = R.id.personalSettingLayout, click = "btnClick")
    LinearLayout personalSettingLayout;
    @ViewInject(id = R.id.storeSettingLayout, click = "btnClick")
    LinearLayout storeSettingLayout;
    @ViewInject(id = R.id.withdrawalLayout, click = "btnClick")
    LinearLayout withdrawalLayout;
    @ViewInject(id = R.id.dataSurveyLayout, click = "btnClick")
    LinearLayout dataSurveyLayout;
    @ViewInject(id = R.id.couponLayout, click = "btnClick")
    LinearLayout couponLayout;
    @ViewInject(id = R.id.settingLayout, click = "btnClick")
    LinearLayout settingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        setKeyBackValidate(false);
        initView();
    }

    private void initView() {
        btnTopLeftTextOption.setText("    更多");
        btnTopLeftTextOption.setVisibility(View.VISIBLE);
        btnTopRightTextOption.setText("切换店铺");
        btnTopRightTextOption.setVisibility(View.VISIBLE);

        // Unlike the portrait and nickname, this read has no try and runs only once in onCreate,
        // so it needs the user data to be present at that point.
        accountText.setText(MainApplication.getInstance().getMallUserData().user.account);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception along the chain, such as a missing user detail, is swallowed, and the
        // previous image and nickname stay on screen.
        try {
            ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(MainApplication.getInstance().getMallUserData().user.userDetail.head_portrait), personalImg);
            nickNameText.setText(MainApplication.getInstance().getMallUserData().user.userDetail.nick_name);
        } catch (Exception e) {
        }
    }

    public void btnClick(View v) {
        if (CommUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.personalSettingLayout:
                Intent intent1 = new Intent(activity, PersonalSettingActivity.class);
                // Uses request code 1, the same code that the store switch uses below.
                activity.startActivityForResult(intent1, 1);
                break;
            case R.id.storeSettingLayout:
                Intent intent2 = new Intent(activity, StoreSettingActivity.class);
                activity.startActivity(intent2);
                break;
            case R.id.withdrawalLayout:
                Intent intent3 = new Intent(activity, WithdrawalActivity.class);
                activity.startActivity(intent3);
                break;
            case R.id.dataSurveyLayout:
                Intent intent4 = new Intent(activity, DataSurveyActivity.class);
                activity.startActivity(intent4);
                break;
            case R.id.couponLayout:
                Intent intent5 = new Intent(activity, CouponListActivity.class);
                activity.startActivity(intent5);
                break;
            case R.id.settingLayout:
                Intent intent6 = new Intent(activity, SettingActivity.class);
                activity.startActivity(intent6);
                break;
            case R.id.btnTopRightTextOption://切换店铺
                Intent intent7 = new Intent(activity, SelectStoreActivity.class);
                // Tells SelectStoreActivity which screen started it.
                intent7.putExtra("srcActivity", "MoreActivity");
                activity.startActivityForResult(intent7, 1);
                break;
            default:
                break;
        }
    }

    private void loadData() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("order_id","");
        AppRestClient.post("orderServer!editPrice", paramsMap, new AppResponseHandler<Object>(activity) {
            @Override
            public void onSuccess(Object result) {

                ToastUtil.showShort(activity, "改价成功");
            }
            @Override
            public void onFailure(final int errorCode, final String errorMsg) {
                ToastUtil.showShort(activity, errorMsg);
            }
        });
    }
}
