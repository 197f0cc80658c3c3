/*
 * Searches orders by keyword and a date range, and shows the results in a paged pull-to-refresh
 * list. The search button copies the keyword and both date texts into fields. onRefresh or
 * onLoadMore then sends those fields, with the current page number, through searchOrder. The
 * response handler either replaces the adapter's rows (refresh) or appends to them (load more).
 * The loadFlag field lets only one request run at a time and is cleared in onFinish. Tapping a row
 * opens the order detail screen, and a RESULT_OK from that screen closes this one with RESULT_OK
 * too.
 */
package com.telveno.pdmm.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.adapter.OrderSearchAdapter;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.OrderPo;
import com.telveno.pdmm.model.ext.OrderPoPage;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;
import com.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 订单查询
 */
public class OrderSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{

	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	@ViewInject(id = R.id.xListView)
	XListView xListView;
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(click = "btnClick", id = R.id.btnTopRightTextOption)
	Button btnTopRightTextOption;
	
	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	
	@ViewInject(id = R.id.keywordEdit)
	EditText keywordEdit;
	@ViewInject(click = "btnClick", id = R.id.searchImgBtn)
	ImageButton searchImgBtn;
	
	@ViewInject(click = "btnClick", id = R.id.fqDateImg)
	ImageView fqDateImg;
	@ViewInject(id = R.id.fqDateStartText)
	TextView fqDateStartText;

	@ViewInject(click = "btnClick", id = R.id.fqDateEndImg)
	ImageView fqDateEndImg;
	@ViewInject(id = R.id.fqDateEndText)
	TextView fqDateEndText;
	
	/**
	 * One date picker serves both the start and end fields; clickId records which field the next
	 * chosen date goes to.
	 */
	private TimePopupWindow pwTime;
	
	OrderSearchAdapter adapter;
	
	/**
	 * refresh tells the response handler whether to replace or append rows; currentPage is
	 * zero-based and is sent with each request.
	 */
	private volatile boolean refresh = true;
    private volatile int currentPage = 0;
    /**
     * Set while a request is in flight, so a second pull or tap does not start another one;
     * onFinish clears it.
     */
    private boolean loadFlag = false;
    
    private int clickId;
    
    /**
     * keyword, kssj and jssj hold the criteria captured at the last search tap, so later load-more
     * pages reuse them even if the inputs have been edited since.
     */
    private String keyword;
    
    private String kssj;
    
    private String jssj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_search);
		initView();
	}
	
	private void initView() {
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setText("订单查询");
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
		
		btnTopRightTextOption.setText("清除筛选");
		btnTopRightTextOption.setVisibility(View.VISIBLE);
		// The adapter starts with no data; searchOrder fills it.
		adapter = new OrderSearchAdapter(activity, null);
		xListView.setOnItemClickListener(this);
		xListView.setPullRefreshEnable(true);
	    // Load-more stays off until a response shows that further pages exist.
	    xListView.setPullLoadEnable(false);
	    xListView.setAutoLoadEnable(false);
	    xListView.setXListViewListener(this);
	    xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
		xListView.setAdapter(adapter);
		
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				if(clickId == R.id.fqDateImg){
					fqDateStartText.setText(getTime(date));
				}else if(clickId == R.id.fqDateEndImg){
					fqDateEndText.setText(getTime(date));
				}
			}
		});
	}
	
	public void btnClick(View v){
		if (!CommUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.searchImgBtn:
					keyword = keywordEdit.getText().toString();
					kssj = fqDateStartText.getText().toString();
					jssj = fqDateEndText.getText().toString();
					// A search needs either a keyword or both dates: with an empty keyword, a
					// start date and no end date, the toast is shown and nothing is sent.
					if(TextUtils.isEmpty(keyword) && (TextUtils.isEmpty(kssj) || TextUtils.isEmpty(jssj))){
			    		ToastUtil.showShort(activity, "请输入订单号、收货人或选择时间查询");
			    	} else {
			    		onRefresh();
			    	}
			        break;
				case R.id.fqDateImg:
					clickId = R.id.fqDateImg;
					pwTime.showAtLocation(fqDateImg, Gravity.BOTTOM, 0, 0, new Date());
					break;
				case R.id.fqDateEndImg:
					clickId = R.id.fqDateEndImg;
					pwTime.showAtLocation(fqDateEndImg, Gravity.BOTTOM, 0, 0, new Date());
					break;
				case R.id.btnTopBack:
					activity.finish();
					break;
				// Clearing only empties the inputs; the stored criteria and the listed rows stay
				// until the next search.
				case R.id.btnTopRightTextOption:
					keywordEdit.setText("");
					fqDateStartText.setText("");
					fqDateEndText.setText("");
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Formats as zero-padded yyyy-MM-dd, which is the form put in the date fields and later sent
	 * as kssj and jssj.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	@Override
	public void onRefresh() {
		// Ignored while a request is running; otherwise it restarts from page 0 and marks the
		// result to replace the list.
		if (!loadFlag) {
	        loadFlag = true;
	        currentPage = 0;
	        refresh = true;
	        searchOrder();
		}
	}

	@Override
	public void onLoadMore() {
		if (!loadFlag) {
	        loadFlag = true;
	        // Advances the page before the request; onFailure steps it back if the request fails.
	        currentPage ++;
	        refresh = false;
	        searchOrder();
		}
	}
	
	/**
     * 搜索订单
     */
    private void searchOrder(){
    	Map<String,Object> paramsMap = new HashMap<String, Object>();
    	paramsMap.put("limit", Constants.LIMIT);
        paramsMap.put("currentPage", currentPage);
        paramsMap.put("keyword", keyword);
        paramsMap.put("kssj", kssj);
        paramsMap.put("jssj", jssj);
    	String serviceCode = "orderServer!findOrderList";
    	AppRestClient.post(serviceCode, paramsMap, new AppResponseHandler<OrderPoPage>(activity, OrderPoPage.class) {
    		@Override
            public void onSuccess(OrderPoPage result) {
    			if (result != null && result.rows != null && result.rows.size() > 0) {
    				if (refresh) {
    					refresh = false;
			        	adapter.setData(result.rows);
			        	xListView.setAdapter(adapter);
			        } 
    				else {
    					adapter.addData(result.rows);
                    }
			        // Pages are zero-based: with totalPage 3, page 1 still allows loading more (1
			        // < 2) but page 2 does not.
			        boolean hasMoreData = result.currentPage < result.totalPage - 1;
			        xListView.setPullLoadEnable(hasMoreData);
        		} else {
        			// An empty page ends the list; only a refresh clears it.
        			xListView.setPullLoadEnable(false);
        			if (refresh) {
        				adapter.clearData();
        				ToastUtil.showShort(OrderSearchActivity.this.activity, "未查询到订单");
        			}
        		} 
            }
    		@Override
    		public void onFailure(int errorCode, String errorMsg) {
    			// Undoes the increment from onLoadMore so the same page is asked for again next
    			// time; a failed refresh stays at 0.
    			if(currentPage > 0){
					currentPage --;
				}
    			ToastUtil.showShort(OrderSearchActivity.this.activity, errorMsg);
    		}
    		
    		@Override
            public void onFinish() {
    			super.onFinish();
    			// Stops the list's pull indicator and stamps it with the current time, then
    			// releases loadFlag so another search can start.
    			xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
    			loadFlag = false;
            }
    	});
    }

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Position 0 is not a data row; rows start at 1, so position 3 maps to adapter item 2.
		if (position != 0) {
			OrderPo orderPo = (OrderPo) adapter.getItem(position - 1);
            Intent intent = new Intent(activity, OrderDetailActivity.class);
            intent.putExtra("orderPo", orderPo);
            activity.startActivityForResult(intent, 3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from the detail screen is passed on to this screen's caller and this
		// screen closes; the request code is not checked.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			activity.finish();
		}
	}
}
