/*
 * Hosts one of three statistics fragments (revenue, orders, visitors) in the R.id.continer view.
 * The first one comes from the "type" extra, which DataSurveyActivity sets to the name of the tile
 * that was clicked. The title button opens a pop-up menu of the three labels. Its listener maps
 * each label back to the same type key and calls switchLayout. That method sets the title and
 * swaps the fragment in, tagged with the fragment's class simple name.
 */
package com.telveno.pdmm.activity.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.FragmentBaseActivity;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ListViewPopMenu;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class DataStatisticsActivity extends FragmentBaseActivity {

    @ViewInject(id = R.id.btnTopBack, click = "btnClick")
    ImageButton btnTopBack;
    @ViewInject(id = R.id.btnTopLeftText, click = "btnClick")
    TextView btnTopLeftText;
    ListViewPopMenu listViewPopMenu;
    /**
     * Tag and fragment of the most recent switchLayout call. They are overwritten on every switch.
     */
    private String tag = "";
    private Fragment fr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_statistics);

        // Requires the launching intent to carry extras. A type that matches none of the three
        // keys leaves the container empty and the title unchanged.
        String type = getIntent().getExtras().getString("type");
        switchLayout(type);
    }

    public void btnClick(View v) {
        if (CommUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnTopBack:
                activity.finish();
                break;
            case R.id.btnTopLeftText:
                // A new menu is built on each click and kept in the field so that
                // itemClickListener can dismiss it.
                listViewPopMenu = new ListViewPopMenu(activity);
                List<String> items = new ArrayList<String>();
                items.add("营收详情");
                items.add("订单统计");
                items.add("浏览统计");
                listViewPopMenu.addItems(items);
                listViewPopMenu.setOnItemClickListener(itemClickListener);
                listViewPopMenu.showAsDropDown(v);
                break;
            default:
                break;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The clicked item is its label string. The three labels map to the keys used by
            // switchLayout and by DataSurveyActivity.
            String name = (String)adapterView.getItemAtPosition(position);
            if("营收详情".equals(name)){
                switchLayout("sevenDaysRevenueLayout");
            }
            else if("订单统计".equals(name)){
                switchLayout("yesterdayOrderLayout");
            }
            else if("浏览统计".equals(name)){
                switchLayout("todayVisitorsLayout");
            }
            btnTopLeftText.setText(name);
            listViewPopMenu.dismiss();
        }
    };


    private void switchLayout(String type){
        if("sevenDaysRevenueLayout".equals(type)){
            btnTopLeftText.setText("营收详情");
            tag = RevenueDetailFragment.class.getSimpleName();
            // Reuses a fragment already registered under this tag, such as one restored by the
            // fragment manager after recreation. A new one is created only when none is found.
            fr = getSupportFragmentManager().findFragmentByTag(tag);
            if(fr == null){
                fr = new RevenueDetailFragment();
            }
            // replace removes whatever the container held. No back-stack entry is added, so Back
            // leaves the activity instead of returning to the previous fragment.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.continer, fr, tag)
                    .commit();
        }
        else if("yesterdayOrderLayout".equals(type)){
            btnTopLeftText.setText("订单统计");
            tag = OrderStatisticsFragment.class.getSimpleName();
            fr = getSupportFragmentManager().findFragmentByTag(tag);
            if(fr == null){
                fr = new OrderStatisticsFragment();
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.continer, fr, tag)
                    .commit();
        }
        else if("todayVisitorsLayout".equals(type)){
            btnTopLeftText.setText("浏览统计");
            tag = VisitorsStatisticsFragment.class.getSimpleName();
            fr = getSupportFragmentManager().findFragmentByTag(tag);
            if(fr == null){
                fr = new VisitorsStatisticsFragment();
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.continer, fr, tag)
                    .commit();
        }
    }
}
