/*
 * Shows a summary of report figures and links to detailed statistics. loadData posts
 * "dataStatisticsServer!reportData" with no parameters and writes the cash, v1 and store_uv values
 * into three text views; a null result or a failure shows a toast. Each of the three tiles opens
 * DataStatisticsActivity with a "type" extra naming the fragment to show first.
 */
package com.telveno.pdmm.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.DataReportPo;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class DataSurveyActivity extends BaseActivity {

    @ViewInject(id = R.id.btnTopBack, click = "btnClick")
    ImageButton btnTopBack;
    @ViewInject(id = R.id.btnTopLeftTextOption)
    Button btnTopLeftTextOption;

    @ViewInject(id = R.id.cashText)
    TextView cashText;
    @ViewInject(id = R.id.v1Text)
    TextView v1Text;
    @ViewInject(id = R.id.storeUvText)
    TextView storeUvText;

    @ViewInject(id = R.id.sevenDaysRevenueLayout, click = "btnClick")
    LinearLayout sevenDaysRevenueLayout;
    @ViewInject(id = R.id.yesterdayOrderLayout, click = "btnClick")
    LinearLayout yesterdayOrderLayout;
    @ViewInject(id = R.id.todayVisitorsLayout, click = "btnClick")
    LinearLayout todayVisitorsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_survey);

        initView();
        loadData();
    }

    private void initView() {
        btnTopBack.setVisibility(View.VISIBLE);
        btnTopLeftTextOption.setText("收据统计");
        btnTopLeftTextOption.setVisibility(View.VISIBLE);
    }

    private void loadData(){
        // The request sends an empty parameter map.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        AppRestClient.post("dataStatisticsServer!reportData", paramMap, new AppResponseHandler<DataReportPo>(DataReportPo.class) {
            @Override
            public void onSuccess(DataReportPo result) {
                if(result != null){
                    // Appending "" turns each value into its string form for setText.
                    cashText.setText(result.cash + "");
                    v1Text.setText(result.v1 + "");
                    storeUvText.setText(result.store_uv + "");
                }else{
                    ToastUtil.showShort(activity, "数据加载失败");
                }
            }
            @Override
            public void onFailure(final int errorCode, final String errorMsg) {
                ToastUtil.showShort(activity, errorMsg);
            }
        });
    }

    public void btnClick(View v) {
        if (CommUtil.isFastDoubleClick())
        {
            return;
        }
        // intent stays null for Back and unknown views, so only the three tiles start an activity.
        Intent intent = null;
        switch (v.getId())
        {
            case R.id.sevenDaysRevenueLayout:
                intent = new Intent(activity, DataStatisticsActivity.class);
                // These type strings must match the keys checked in
                // DataStatisticsActivity.switchLayout, or that screen opens with an empty
                // container.
                intent.putExtra("type", "sevenDaysRevenueLayout");
                break;
            case R.id.yesterdayOrderLayout:
                intent = new Intent(activity, DataStatisticsActivity.class);
                intent.putExtra("type", "yesterdayOrderLayout");
                break;
            case R.id.todayVisitorsLayout:
                intent = new Intent(activity, DataStatisticsActivity.class);
                intent.putExtra("type", "todayVisitorsLayout");
                break;
            case R.id.btnTopBack:
                activity.finish();
                break;
            default:
                break;
        }
        if (intent != null)
        {
            activity.startActivity(intent);
        }
    }
}
