/*
 * Lets the signed-in user pick one of the stores held in the application's shared user data. The
 * chosen store becomes the default, and the main screen is restarted for it. The list is refilled
 * from that shared data on every resume. A tap either switches store or, when the store is already
 * the default, just closes the screen. Leaving by the back button or the back key logs the user
 * out and returns to login, unless the screen was opened from "MoreActivity".
 */
package com.telveno.pdmm.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.MainActivity;
import com.telveno.pdmm.activity.qd.QdDetailActivity;
import com.telveno.pdmm.adapter.SelectStoreAdapter;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 选择店铺
 */
public class SelectStoreActivity extends BaseActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    @ViewInject(click = "btnClick", id = R.id.btnTopBack)
    ImageButton btnTopBack;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;
    @ViewInject(id = R.id.btnTopLeftTextOption)
    Button btnTopLeftTextOption;
    @ViewInject(click = "btnClick", id = R.id.btnTopRightImageOption)
    ImageButton btnTopRightImageOption;

    @ViewInject(id = R.id.companyText)
    TextView companyText;

    @ViewInject(id = R.id.xListView)
    XListView xListView;

    @ViewInject(id = R.id.img)
    ImageView img;

    private SelectStoreAdapter adapter;

    /**
     * Name of the source screen from the launching intent's extras. It stays empty when no extras
     * are passed, and then leaving this screen logs the user out.
     */
    private String srcActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_store);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            srcActivity = bundle.getString("srcActivity");
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not once in onCreate, shows changes made to the shared store list while
        // another screen such as store creation was on top. The adapter already exists because
        // onCreate runs initView before the first resume.
        adapter.setData(MainApplication.getInstance().getMallUserData().stores);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        btnTopBack.setVisibility(View.VISIBLE);
        btnTopLeftTextOption.setText("选择店铺");
        btnTopLeftTextOption.setVisibility(View.VISIBLE);
        btnTopRightImageOption.setBackgroundResource(R.drawable.new_btn_normal);
        btnTopRightImageOption.setVisibility(View.VISIBLE);
        companyText.setText(MainApplication.getInstance().getMallUserData().company.company_name);
        //init xlistview
        xListView.setOnItemClickListener(this);
        // Pull-to-refresh, load-more and auto-load are all switched off, so the rows come from
        // what onResume copies in.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setAutoLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
        adapter = new SelectStoreAdapter(activity);
        xListView.setAdapter(adapter);
    }

    @Override
    @SuppressLint("NewApi")
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is an extra row, not a store, so it is ignored and the other positions shift
        // down by one: tapping position 3 reads adapter item 2.
        if (position != 0) {
            MallStore store = (MallStore) adapter.getItem(position - 1);
            MallStore defalutStore = MainApplication.getInstance().getMallUserData().defaultMallStore;
            // The store is switched only when there is no default yet or the store ids differ.
            // Picking the current default skips straight to finish.
            if (defalutStore == null || !store.store_id.equals(defalutStore.store_id)) {
                // The old main screen is torn down before the new default is stored, so the
                // MainActivity started next opens under the newly chosen store.
                SystemUtil.destroyMainActivity();
                MainApplication.getInstance().setDefaultMallStore(store);
                Intent intent = new Intent(activity, MainActivity.class);
                // With a pending order id, the main screen and the order detail screen start
                // together. The detail is on top, and going back from it lands on the main screen.
                if (!"".equals(SystemUtil.order_id)) {
                    Intent intent2 = new Intent(activity, QdDetailActivity.class);
                    Intent[] intentarray = new Intent[]{intent, intent2};
                    this.startActivities(intentarray);
                } else {
                    startActivity(intent);
                }
            }
            // Runs for every store row tapped, so the picker closes whether or not the store
            // changed.
            activity.finish();
        }
    }

    /**
     * 页面上各个按钮的处理
     *
     * @param v 视图控件
     */
    public void btnClick(View v) {
        if (!CommUtil.isFastDoubleClick()) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btnTopBack:
                    finishActivity();
                    break;
                case R.id.btnTopRightImageOption:
                    intent = new Intent(activity, CreateStoreActivity.class);
                    activity.startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        AppRestClient.post("TTP_PHONE2_LOGIN", paramsMap, new AppResponseHandler() {

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.showShort(activity, errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whatever the server result: the list's loading state ends and is stamped
                // with the current time.
                xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
            }
        });
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same exit path as the top back button, including the
        // logout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出
     */
    private void finishActivity() {
        // Unless opened from "MoreActivity", leaving signs the user out and starts LoginActivity.
        // FLAG_ACTIVITY_CLEAR_TOP removes any screens above an existing LoginActivity in the task.
        // From "MoreActivity", only this screen closes.
        if (!srcActivity.equals("MoreActivity")) {
            MainApplication.getInstance().logout();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        activity.finish();
    }
}
