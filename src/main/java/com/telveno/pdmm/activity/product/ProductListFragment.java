/*
 * Shows one tab of products for the group held by MainApplication, paging them from the server
 * into an XListView. newInstance picks the tab, and loadData maps its content code to a server
 * state filter. Pull-to-refresh, auto-load, the product broadcast and onActivityCreated all go
 * through onRefresh or onLoadMore, which share currentPage, refresh and loadFlag with the async
 * callbacks of loadData. The view and adapter are created in onCreateView before onActivityCreated
 * wires them up. The receiver is registered there and unregistered in onDestroy.
 */
package com.telveno.pdmm.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.adapter.ProductListAdapter;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.model.ext.ProductPoPage;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品列表Fragment
 *
 */
public final class ProductListFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String KEY_CONTENT = "ProductListFragment:Content";

	private ProductListAdapter adapter;
	private XListView xListView;

	/**
	 * True while the next successful page should replace the adapter data instead of being
	 * appended; cleared once a non-empty page is applied.
	 */
	private volatile boolean refresh = true;
	/**
	 * Zero-based page index sent to the server; onFailure rolls it back so a failed load-more asks
	 * for the same page next time.
	 */
	private volatile int currentPage = 0;
	/**
	 * Blocks overlapping requests: it is set when a load starts and cleared only in onFinish, so
	 * refresh or load-more calls in between are dropped.
	 */
	private boolean loadFlag = false;
	private PtProductGroup ptProductGroup;
	private ProductListActivity.ProductOperateListener productOperateListener;

	/**
	 * Tab code set by newInstance and restored in onCreate; defaults to "0" when none is given.
	 */
	private String mContent = "0";

	public static ProductListFragment newInstance(String content) {
		ProductListFragment fragment = new ProductListFragment();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		outState.putSerializable("ptProductGroup", ptProductGroup);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
			ptProductGroup=(PtProductGroup) savedInstanceState.getSerializable("ptProductGroup");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.product_listview, null);
		xListView = (XListView) v.findViewById(R.id.xListView);
		adapter = new ProductListAdapter(getActivity());
		adapter.setProductOperateListener(productOperateListener);
		return v;
	}

	/**
	 * Any broadcast with the product action triggers a pull-style refresh of the list.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			xListView.autoRefresh();
		}
	};

	// 注册广播
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telveno.o2o.broadcast.product");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerReceiver();
		xListView.setOnItemClickListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setAutoLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
		xListView.setAdapter(adapter);
		// Runs the first load through the refresh path, which requests page 0 in replace mode.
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
			currentPage++;
			refresh = false;
			loadData();
		}
	}

	private void loadData() {
		// The group is read from the application on every load, so a group changed elsewhere is
		// picked up on the next request.
		ptProductGroup = MainApplication.getInstance().getPtProductGroup();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("group_ids", ptProductGroup.product_group_id);
		// Maps the tab code to a state value: "0" gives "1", "1" gives "4", "2" gives "2", and any
		// other code falls back to "1".
		String state = "1";
		if ("0".equals(mContent)) {
			state = "1";
		} else if ("1".equals(mContent)) {
			state = "4";
		} else if ("2".equals(mContent)) {
			state = "2";
		}
		paramsMap.put("state", state);
		paramsMap.put("limit", Constants.LIMIT);

		paramsMap.put("currentPage", currentPage);
		
		AppRestClient.post("productServer!productList", paramsMap, new AppResponseHandler<ProductPoPage>(ProductPoPage.class) {
			@Override
			public void onSuccess(ProductPoPage result) {

				if (null != result && result.rows != null && result.rows.size() > 0) {
					if (refresh) {
						refresh = false;
						adapter.setData(result.rows);
						xListView.setAdapter(adapter);
					} else {
						adapter.addData(result.rows);
					}
					// This local variable, not the field, decides whether pull-load stays on; with
					// totalPage 3, currentPage 1 keeps it on and currentPage 2 turns it off.
					boolean loadFlag = true;
					if (result.currentPage >= result.totalPage - 1) {
						loadFlag = false;
					}
					xListView.setPullLoadEnable(loadFlag);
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
				// Undoes the increment from onLoadMore; page 0 is never decremented.
				if (currentPage > 0) {
					currentPage--;
				}
				ToastUtil.showShort(getActivity(), errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
				// Reopens the request guard after success and failure alike.
				loadFlag = false;
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
		// Position 0 is not a product row, so products are read from the adapter one index lower.
		if (postion != 0) {
			Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
			intent.putExtra("productPo", (ProductPo) adapter.getItem(postion - 1));
			getActivity().startActivityForResult(intent, 10);
		}
	}


	/**
	 * Must be called before onCreateView, because the listener reaches the adapter only when the
	 * adapter is created there.
	 */
	public void setProductOperateListener(ProductListActivity.ProductOperateListener productOperateListener) {
		this.productOperateListener = productOperateListener;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
}
