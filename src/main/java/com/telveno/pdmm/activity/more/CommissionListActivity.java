/*
 * Lists commission records page by page in a pull-to-refresh XListView. onRefresh restarts at page
 * 0 and onLoadMore moves to the next page; both go through loadData. The loadFlag guard allows one
 * request at a time and is cleared in onFinish. The refresh flag decides whether the returned rows
 * replace the list or are appended to it.
 */
package com.telveno.pdmm.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.adapter.CommissionListAdapter;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.ext.PayCommissionPage;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommissionListActivity extends BaseActivity
	implements XListView.IXListViewListener{

	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	@ViewInject(id = R.id.xListView)
	XListView xListView;

	private CommissionListAdapter adapter;

	/**
	 * Set by onRefresh and read in onSuccess to choose setData over addData.
	 */
	private volatile boolean refresh = true;// 刷新标识，true进行刷新并且在结束后将标识改为false
	private volatile int currentPage = 0;// 页号
	/**
	 * True while a request is in flight; further refresh or load-more events are ignored until
	 * onFinish.
	 */
	private boolean loadFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commission_list);
		initView();
	}
	

	private void initView() {
		btnTopLeftTextOption.setText("佣金记录");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);

		xListView.setPullRefreshEnable(true);// 是否可以下拉刷新
		// Load-more stays off until a returned page reports that more pages follow.
		xListView.setPullLoadEnable(false); // 是否可以上拉加载
		xListView.setAutoLoadEnable(false);// 滑动到底部自动加载
		xListView.setXListViewListener(this);// 设置刷新及加载监听器
		xListView.setRefreshTime(CommUtil.formatDate(System
				.currentTimeMillis()));

		adapter = new CommissionListAdapter(activity);
		xListView.setAdapter(adapter);
		xListView.autoRefresh();
	}

	@Override
	public void onRefresh() {
		if (!loadFlag) {
			loadFlag = true;
			currentPage = 0;
			refresh = true;
			loadData();
		}
	}

	@Override
	public void onLoadMore() {
		if (!loadFlag) {
			loadFlag = true;
			// The page is advanced before the request; onFailure steps it back so the next
			// load-more asks for the same page.
			currentPage++;
			refresh = false;
			loadData();
		}
	}

	/**
	 * 从服务器加载数据
	 */
	private void loadData() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("limit", Constants.LIMIT);
		paramsMap.put("currentPage", currentPage);

		AppRestClient.post("withdrawServer!findCommissionList", paramsMap,
				new AppResponseHandler<PayCommissionPage>(PayCommissionPage.class) {
					@Override
					public void onSuccess(PayCommissionPage result) {
						if (result != null && result.rows!=null && result.rows.size()>0) {
							if (refresh) {
								refresh = false;
								adapter.setData(result.rows);
								xListView.setAdapter(adapter);
							} else {
								adapter.addData(result.rows);
							}
							
							//判断是否还有下页
							boolean flag = (result.currentPage < (result.totalPage-1)) ? true : false;
							xListView.setPullLoadEnable(flag);
						} else {
							// An empty page ends the list; only a refresh clears it.
							xListView.setPullLoadEnable(false);
							if (refresh) {
								adapter.clearData();
							}
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						// The check keeps a failed refresh at page 0 instead of going negative.
						if(currentPage > 0){
							currentPage--;
						}
						ToastUtil.showShort(activity, errorMsg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						xListView.loadComplete(CommUtil.formatDate(System
								.currentTimeMillis()));
						// Runs after both success and failure, so a failed request never blocks
						// later refreshes.
						loadFlag = false;
					}
				});
	}

	public void btnClick(View v) {
		// Rapid repeated taps are ignored, so one tap finishes the activity only once.
		if(!CommUtil.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.btnTopBack:
				activity.finish();
				break;
			default:
				break;
			}
		}
	}
}
