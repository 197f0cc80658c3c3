/*
 * Shows the withdrawal history as two swipeable tabs: a ViewPager fed by a FragmentPagerAdapter,
 * with a TabPageIndicator drawing the tab titles. Each tab is a WithdrawalRecordFragment whose
 * position is sent to the server as the record type, so tab order and CONTENT order must match.
 */
package com.telveno.pdmm.activity.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.FragmentBaseActivity;
import com.telveno.pdmm.util.CommUtil;
import com.viewpagerindicator.TabPageIndicator;

import net.tsz.afinal.annotation.view.ViewInject;

public class WithdrawalRecordActivity extends FragmentBaseActivity {

    /**
     * Tab titles; its length sets the tab count, and each index, 0 or 1, becomes the type filter
     * of that tab's fragment.
     */
    private static final String[] CONTENT = new String[]{"提取中", "提取失败"};

    @ViewInject(click = "btnClick",
            id = R.id.btnTopBack)
    ImageButton btnTopBack;

    //右边的按钮
    @ViewInject(click = "btnClick",
            id = R.id.btnTopRightTextOption)
    Button btnTopRightTextOption;

    @ViewInject(id = R.id.btnTopLeftTextOption)
    Button btnTopLeftTextOption;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_record);

        btnTopBack.setVisibility(View.VISIBLE);
        btnTopLeftTextOption.setText("提现记录");
        btnTopLeftTextOption.setVisibility(View.VISIBLE);
        initViewPager();
    }

    /**
     * Only the back button is handled; the right-hand text button reaches here but matches no
     * case.
     */
    public void btnClick(View v) {
        if (!CommUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btnTopBack: {
                    activity.finish();
                    break;
                }
            }
        }
    }

    private void initViewPager() {
        FragmentPagerAdapter adapter = new WithdrawalRecordFragmentAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Must follow pager.setAdapter, since the indicator builds its tabs from the pager's
        // adapter titles and count.
        indicator.setViewPager(pager);

    }

    class WithdrawalRecordFragmentAdapter extends FragmentPagerAdapter {
        public WithdrawalRecordFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called when the fragment manager does not already hold this tab's fragment; the
            // position becomes its selectPosition.
            return WithdrawalRecordFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT for any position.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }


}
