/*
 * Shows the first-run guide: a swipeable image pager with a page indicator, plus buttons that lead
 * to login or registration. The images come from the FirstLoginList passed in the launching
 * intent. The pager is set up only when that list has more than one entry, because its first entry
 * is dropped before display.
 */
package com.telveno.pdmm.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.FragmentBaseActivity;
import com.telveno.pdmm.adapter.ImageFragmentAdapter;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.model.DataCode;
import com.telveno.pdmm.model.ext.FirstLoginList;
import com.telveno.pdmm.util.CommUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 第一次打开软件的引导页
 */
public class WelcomeActivity extends FragmentBaseActivity {

    @ViewInject(click = "btnClick", id = R.id.loginBtn)
    Button loginBtn;
    @ViewInject(click = "btnClick", id = R.id.registerBtn)
    Button registerBtn;

    @ViewInject(id = R.id.pager)
    ViewPager pager;
    @ViewInject(id = R.id.indicator)
    CirclePageIndicator indicator;

    private ImageFragmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Registers this screen with the application object.
        MainApplication.getInstance().addActivity(this);
        // The launching intent must carry extras holding a FirstLoginList under "firstLoginList";
        // the cast and field reads depend on it being there.
        FirstLoginList firstLoginList = (FirstLoginList) getIntent().getExtras().get("firstLoginList");
        // With a single image, dropping the first would leave no pages, so the pager is left
        // without an adapter.
        if (firstLoginList.imgs != null && firstLoginList.imgs.size() > 1) {
            initViewPager(firstLoginList.imgs);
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
                case R.id.loginBtn:
                    intent = new Intent(activity, LoginActivity.class);
                    break;
                case R.id.registerBtn:
                    intent = new Intent(activity, RegisterActivity.class);
                    break;
            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 根据接口返回的数据设置页面显示的图片（不显示第一张）
     *
     * @param mUrls 图片数据
     */
    private void initViewPager(List<DataCode> mUrls) {
        mAdapter = new ImageFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        // Removes the entry from the list that was passed in, which is the one held by
        // firstLoginList. With four images, the pager shows the last three.
        mUrls.remove(0);
        mAdapter.setData(mUrls);
        indicator.setViewPager(pager);
    }
}
