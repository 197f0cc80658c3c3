/*
 * Shows orders in seven status tabs, with a drop-down filter for how each order is paid or
 * collected. The chosen filter is a SubmitOrder that is copied into MainApplication, and each
 * tab's fragment reads it from there whenever it loads a page. Fragments send row actions back
 * through OrderOperateListener, and this activity posts price edits and refund confirmations to
 * the server. Anything that should reload the lists sends one order broadcast that every tab
 * listens for: a filter choice, a successful server call, or an OK result from a child screen.
 */
package com.telveno.pdmm.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.FragmentBaseActivity;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.dialog.PromptDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.OrderPo;
import com.telveno.pdmm.model.ext.SubmitOrder;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ListViewPopMenu;
import com.telveno.pdmm.widget.ToastUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderListActivity extends FragmentBaseActivity {

	TabPageIndicator indicator;
	@ViewInject(id = R.id.searchBtn, click = "btnClick")
	ImageButton searchBtn;
	@ViewInject(id = R.id.orderText, click = "btnClick")
	TextView orderText;
	ListViewPopMenu listViewPopMenu;
	/**
	 * The current filter: config_id is "" for the first menu entry and "1" to "3" for the others;
	 * fragments never read this field directly, only the copy in MainApplication.
	 */
	private SubmitOrder submitOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		setKeyBackValidate(false);
		// After recreation the saved filter replaces the default, so the tabs keep the choice the
		// user made before.
		if (savedInstanceState != null && savedInstanceState.containsKey("submitOrder")) {
			submitOrder = (SubmitOrder) savedInstanceState.getSerializable("submitOrder");
			MainApplication.getInstance().setSubmitOrder(submitOrder);
		}
		// On a fresh start the filter defaults to the first menu entry, whose empty config_id is
		// sent to the server unchanged.
		if (submitOrder == null) {
			submitOrder = new SubmitOrder();
			submitOrder.config_id = "";
			submitOrder.name = "所有订单";
		}
		orderText.setText(submitOrder.name);
		initViewPager();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("submitOrder", submitOrder);
	}

	/**
	 * Tabs restored after a recreation are not made by getItem, so each gets the listener here.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof OrderListFragment) {
			((OrderListFragment) fragment).setOrderOperateListener(orderOperateListener);
		}
	}

	public void btnClick(View v) {
		// Rapid repeat taps are dropped so that two search screens or two menus are not opened.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.searchBtn:
				Intent intent = new Intent(activity, OrderSearchActivity.class);
				// Request code 4; onActivityResult reloads the tabs when the search screen returns
				// RESULT_OK.
				activity.startActivityForResult(intent, 4);
				break;
			case R.id.orderText:
				// The menu is rebuilt on each tap and kept in this field because the item listener
				// dismisses it through the field.
				listViewPopMenu = new ListViewPopMenu(activity);
				List<String> items = new ArrayList<>();
				items.add("所有订单");
				items.add("在线支付");
				items.add("货到付款");
				items.add("到店自提");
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
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Matching is by label text, so these labels must equal the ones added in btnClick; an
			// unmatched label keeps the previous filter but still re-stores it and reloads.
			String name = (String) parent.getItemAtPosition(position);
			if ("所有订单".equals(name)) {
				submitOrder = new SubmitOrder();
				submitOrder.config_id = "";
				submitOrder.name = "所有订单";
			} else if ("在线支付".equals(name)) {
				submitOrder = new SubmitOrder();
				submitOrder.config_id = "1";
				submitOrder.name = "在线支付";
			} else if ("货到付款".equals(name)) {
				submitOrder = new SubmitOrder();
				submitOrder.config_id = "2";
				submitOrder.name = "货到付款";
			} else if ("到店自提".equals(name)) {
				submitOrder = new SubmitOrder();
				submitOrder.config_id = "3";
				submitOrder.name = "到店自提";
			}
			// The filter must reach MainApplication before the broadcast, because each fragment's
			// loadData reads it from there.
			MainApplication.getInstance().setSubmitOrder(submitOrder);
			orderText.setText(submitOrder.name);
			listViewPopMenu.dismiss();
			//发送广播，刷新列表
			sendOrderBroadcast();
		}
	};

	/**
	 * operateType uses the fragment's button codes: 1 carries an order with its edited prices, and
	 * 6 asks to approve a return.
	 */
	public interface OrderOperateListener {
		void onSelect(int operateType, OrderPo orderPo);
	}

	private OrderOperateListener orderOperateListener = new OrderOperateListener() {
		@Override
		public void onSelect(int operateType, OrderPo orderPo) {
			//改价
			if (operateType == 1) {
				editPrice(orderPo);
			} else if (operateType == 2) {
				//发货
			} else if (operateType == 3) {
			} else if (operateType == 6) {
				//确认退货
				new PromptDialog(activity, "取消", "同意退货", new PromptDialog.PromptDialogListener() {
					@Override
					public void onSelect() {
						// The refund is only posted after the user confirms the prompt; cancelling
						// does nothing.
						confirmRefund(orderPo);
					}

					@Override
					public void onCancel() {

					}
				}).showPromptDialog("确定同意退货?");
			}
		}
	};

	/**
	 * 改价
	 */
	private void editPrice(OrderPo orderPo) {
		// The OrderPo already holds the values entered in the price dialog, so its totals are sent
		// as the new prices.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("order_id", orderPo.order_id);
		paramsMap.put("product_total_price", orderPo.product_total_price);
		paramsMap.put("deliveryfee", orderPo.deliveryfee);
		// On success every tab reloads through the broadcast; on failure the server message is
		// shown and the lists stay as they are.
		AppRestClient.post("orderServer!editPrice", paramsMap, new AppResponseHandler(activity) {
			@Override
			public void onSuccess(Object result) {
				ToastUtil.showShort(activity, "改价成功");
				//发送广播，刷新列表
				sendOrderBroadcast();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
			}
		});
	}

	/**
	 * 确认退货
	 */
	private void confirmRefund(OrderPo orderPo) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("order_id", orderPo.order_id);
		AppRestClient.post("orderServer!confirmRefund", paramsMap, new AppResponseHandler(activity) {
			@Override
			public void onSuccess(Object result) {
				ToastUtil.showShort(activity, "同意退货成功");
				//发送广播，刷新列表
				sendOrderBroadcast();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results reload the tabs. Code 2 comes from the delivery screen, 3 from order
		// detail and 4 from search; fragments start these screens on the activity, so results
		// arrive here.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2) {
				sendOrderBroadcast();
			} else if (requestCode == 3) {
				sendOrderBroadcast();
			} else if (requestCode == 4) {
				sendOrderBroadcast();
			}
		}
	}

	private void initViewPager() {
		// The filter is stored before the adapter exists, so the first page each fragment loads
		// already sees it.
		MainApplication.getInstance().setSubmitOrder(submitOrder);
		final OrderListAdapter adapter = new OrderListAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	/**
	 * 恢复指定页面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Another screen can leave a selectPosition in MainApplication to jump to a tab; the map
		// is deleted after use, so the jump happens once.
		Map<String, Object> paramMap = MainApplication.getInstance().getParamMap();
		if (paramMap != null && paramMap.containsKey("selectPosition")) {
			int selectPosition = (Integer) paramMap.get("selectPosition");
			indicator.setCurrentItem(selectPosition);
			MainApplication.getInstance().deleteParamMap();
		}
	}

	private void sendOrderBroadcast() {
		Intent intent = new Intent();
		// This action string must match the filter registered in OrderListFragment, or the tabs
		// never reload.
		intent.setAction("com.telveno.o2o.broadcast.order");
		sendBroadcast(intent);
	}

	class OrderListAdapter extends FragmentPagerAdapter {
		/**
		 * The index of each title becomes the fragment's selectPosition, which loadData maps to an
		 * orderstatus; the seven entries here must line up with the seven cases there.
		 */
		private final String[] CONTENT = new String[]{"待付款", "待发货", "已发货", "已完成", "已关闭", "待退货", "已退货"};

		public OrderListAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter only calls this when no fragment exists for the position.
			OrderListFragment fr = OrderListFragment.newInstance(position);
			fr.setOrderOperateListener(orderOperateListener);
			return fr;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT for any position.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
	}

}
