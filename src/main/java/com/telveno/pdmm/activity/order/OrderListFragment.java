/*
 * Holds one tab of the order pager: a pull-to-refresh list of orders, fetched a page at a time,
 * for the status tied to the tab's position and the filter held in MainApplication. onRefresh
 * restarts at page 0 and onLoadMore appends the next page, both through loadData. loadFlag keeps
 * only one request running at a time. Row buttons go through OrderBtnClickListener: price edits
 * and return approvals are handed to the activity's listener, and shipping opens a delivery
 * screen. A receiver registered in onActivityCreated reloads the list whenever the order broadcast
 * arrives.
 */
package com.telveno.pdmm.activity.order;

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
import com.telveno.pdmm.adapter.OrderListAdapter;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.dialog.ModifyPriceDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.OrderPo;
import com.telveno.pdmm.model.ext.OrderPoPage;
import com.telveno.pdmm.model.ext.SubmitOrder;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.HashMap;
import java.util.Map;

public final class OrderListFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String KEY_SELECT_POSITION = "OrderListFragment:selectPosition";
	private XListView xListView;
	private OrderListAdapter adapter;
	/**
	 * While true, the next non-empty page replaces the list instead of being appended; it is reset
	 * once used.
	 */
	private volatile boolean refresh = true;
	private volatile int currentPage = 0;
	/**
	 * Set when a request starts and cleared in onFinish; pulls made while it is set are ignored.
	 */
	private boolean loadFlag = false;
	/**
	 * Stays -1 until newInstance or restored state sets it; -1 matches no case in loadData, so
	 * orderstatus is sent empty.
	 */
	private int selectPosition = -1;
	private SubmitOrder submitOrder;

	private OrderListActivity.OrderOperateListener orderOperateListener;

	public void setOrderOperateListener(OrderListActivity.OrderOperateListener orderOperateListener) {
		this.orderOperateListener = orderOperateListener;
	}

	/**
	 * The position goes into a field rather than arguments, so onSaveInstanceState must save it
	 * for a restored fragment to keep its tab.
	 */
	public static OrderListFragment newInstance(int selectPosition) {
		OrderListFragment fragment = new OrderListFragment();
		fragment.selectPosition = selectPosition;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_SELECT_POSITION, selectPosition);
		outState.putSerializable("submitOrder", submitOrder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECT_POSITION)) {
			selectPosition = savedInstanceState.getInt(KEY_SELECT_POSITION);
			submitOrder = (SubmitOrder) savedInstanceState.getSerializable("submitOrder");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.order_listview, null);
		xListView = (XListView) layout.findViewById(R.id.xListView);
		// The adapter is created here but attached to the list only in onActivityCreated.
		adapter = new OrderListAdapter(getActivity(), orderBtnClickListener);
		return layout;
	}

	private OrderBtnClickListener orderBtnClickListener = new OrderBtnClickListener() {
		@Override
		public void click(final OrderPo orderPo, int type) {
			// Type codes come from the row adapter. For 1, the dialog's edited order is passed on
			// with code 1. For 2, the delivery screen is started on the activity with request code
			// 2, so its result reaches the activity. For 6, the return is handed straight to the
			// activity.
			if (type == 1) {
				ModifyPriceDialog modifyPriceDialog = new ModifyPriceDialog(getActivity(), new ModifyPriceDialog.ModifyPriceDialogListener() {
					@Override
					public void onSelect(OrderPo orderPo) {
						orderOperateListener.onSelect(1, orderPo);
					}

					@Override
					public void onCancel() {

					}
				});
				modifyPriceDialog.showModifyPriceDialogDialog(orderPo);
			} else if (type == 2) {
				//发货
				Intent intent = new Intent(getActivity(), OrderDeliverActivity.class);
				intent.putExtra("orderPo", orderPo);
				getActivity().startActivityForResult(intent, 2);
			} else if (type == 6) {
				orderOperateListener.onSelect(6, orderPo);
			}
		}
	};

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telveno.o2o.broadcast.order");
		getActivity().registerReceiver(receiver, intentFilter);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			xListView.autoRefresh();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy, so each fragment instance holds one
		// registration.
		registerReceiver();
		xListView.setOnItemClickListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until a loaded page shows that more pages exist.
		xListView.setPullLoadEnable(false);
		xListView.setAutoLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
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
			currentPage++;
			refresh = false;
			loadData();
		}
	}

	private void loadData() {
		// Tabs map to statuses as positions 0 to 6 becoming "0", "2", "3", "4", "5", "6" and "7";
		// no tab sends "1".
		String orderstatus = "";
		if (selectPosition == 0) {
			orderstatus = "0";
		} else if (selectPosition == 1) {
			orderstatus = "2";
		} else if (selectPosition == 2) {
			orderstatus = "3";
		} else if (selectPosition == 3) {
			orderstatus = "4";
		} else if (selectPosition == 4) {
			orderstatus = "5";
		} else if (selectPosition == 5) {
			orderstatus = "6";
		} else if (selectPosition == 6) {
			orderstatus = "7";
		}
		// The filter is read again on each load, so a change made in the activity menu applies on
		// the next refresh.
		submitOrder = MainApplication.getInstance().getSubmitOrder();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("orderstatus", orderstatus);
		paramsMap.put("config_id", submitOrder.config_id);
		paramsMap.put("limit", Constants.LIMIT);
		paramsMap.put("currentPage", currentPage);
		AppRestClient.post("orderServer!findOrderList", paramsMap, new AppResponseHandler<OrderPoPage>(OrderPoPage.class) {
			@Override
			public void onSuccess(OrderPoPage orderPoPage) {
				if (orderPoPage != null && orderPoPage.rows != null && orderPoPage.rows.size() > 0) {
					if (refresh) {
						refresh = false;
						adapter.setData(orderPoPage.rows);
						xListView.setAdapter(adapter);
					} else {
						adapter.addData(orderPoPage.rows);
					}
					boolean flag = true;
					// Pages count from zero. With totalPage 3, page 1 leaves load-more on because
					// 1 is less than 2; page 2 turns it off.
					if (orderPoPage.currentPage >= (orderPoPage.totalPage - 1)) {
						flag = false;
					}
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
				// This undoes the increment made by onLoadMore, so the next attempt asks for the
				// same page again; page 0 is left as is.
				if (currentPage > 0) {
					currentPage--;
				}
				ToastUtil.showShort(getActivity(), errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
				// Clearing the flag here lets the next pull start a new request.
				loadFlag = false;
			}
		});
	}

	public interface OrderBtnClickListener {
		void click(OrderPo orderPo, int type);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list puts a row ahead of the adapter's items, so position 0 is skipped and the rest
		// are shifted down by one.
		if (position == 0) {
			return;
		}
		OrderPo orderPo = (OrderPo) adapter.getItem(position - 1);
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		intent.putExtra("orderPo", orderPo);
		// Request code 3; the activity reloads all tabs when the detail screen returns RESULT_OK.
		getActivity().startActivityForResult(intent, 3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
}
