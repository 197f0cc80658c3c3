/*
 * Pages through DataCode entries. Each page is an ImageFragment built from the entry's datavalue,
 * and its title is the entry's datakey.
 */
package com.telveno.pdmm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telveno.pdmm.model.DataCode;

import java.util.ArrayList;
import java.util.List;

public class ImageFragmentAdapter extends FragmentPagerAdapter {

    protected List<DataCode> urls = new ArrayList<DataCode>();

    public ImageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo maps the position onto the list. Since getCount equals the list size,
        // positions are already in range.
        return ImageFragment.newInstance(urls.get(position % urls.size()).datavalue);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return urls.get(position % urls.size()).datakey;
    }

    /**
     * Keeps the given list itself, not a copy, and ignores null so the old pages stay.
     */
    public void setData(List<DataCode> mUrls) {
        if (mUrls != null) {
            this.urls = mUrls;
            notifyDataSetChanged();
        }
    }
}
