/*
 * Hosts a two-tab pager of order lists. Each tab is a QdListFragment created with its page
 * position, and the fragment uses that position to choose which server list to load. A
 * TabPageIndicator bound to the pager shows the titles from CONTENT.
 */
package com.telveno.pdmm.activity.qd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.FragmentBaseActivity;
import com.viewpagerindicator.TabPageIndicator;

import net.tsz.afinal.annotation.view.ViewInject;

public class QdListActivity extends FragmentBaseActivity {
    /**
     * The tab titles. Their count sets the page count, and indices 0 and 1 are the positions
     * QdListFragment maps to its two service codes.
     */
    private static final String[] CONTENT = new String[] { "正在抢", "已抢到" };
    TabPageIndicator indicator;
    @ViewInject(id = R.id.tvTopTitle)
    TextView tvTopTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qd_list);
        setKeyBackValidate(false);

        tvTopTitle.setText("抢单服务");
        initViewPager();
    }

    private void initViewPager() {
        QdListPagerAdapter adapter = new QdListPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        // The adapter is set on the pager first because the indicator reads page titles and count
        // from it.
        indicator.setViewPager(pager);
    }

    class QdListPagerAdapter extends FragmentPagerAdapter {
        public QdListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int position) {
            return QdListFragment.newInstance(position);
        }

        @Override public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array. For example, position 3 would map to
            // title 1.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override public int getCount() {
            return CONTENT.length;
        }
    }

}
