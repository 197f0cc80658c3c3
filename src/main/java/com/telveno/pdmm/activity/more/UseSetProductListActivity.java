/*
 * Shows a paged, pull-to-refresh list of products with state 1, filtered by a product group, and
 * lets the user select products and return their ids. Incoming extras supply the preselected ids
 * and a "VIEW" flag that hides the selection bar. loadData posts the group, page and limit. The
 * refresh and currentPage fields, set by onRefresh and onLoadMore, decide whether a page replaces
 * or extends the adapter data. After each load and each item tap, selectedMoutionListener
 * recomputes the select-all state. Choosing a group through GroupListActivity reloads the list,
 * and selectBtn returns the adapter's selected id list with RESULT_OK.
 */
package com.telveno.pdmm.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.product.GroupListActivity;
import com.telveno.pdmm.adapter.UseSetProductListAdapter;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.ProductPo;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.model.ext.ProductPoPage;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 使用设置商品列表
 *
 */
public class UseSetProductListActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;

	@ViewInject(id = R.id.selectLayout)
	LinearLayout selectLayout;

	@ViewInject(id = R.id.allSelectText, click = "btnClick")
	TextView allSelectText;

	@ViewInject(id = R.id.allCheckBox)
	CheckBox allCheckBox;

	@ViewInject(id = R.id.selectBtn, click = "btnClick")
	Button selectBtn;

	@ViewInject(id = R.id.btnTopBack, click = "btnClick")
	ImageButton btnTopBack;

	@ViewInject(id = R.id.groupText, click = "btnClick")
	TextView groupText;

	@ViewInject(id = R.id.xListView)
	XListView xListView;

	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;

	/**
	 * Holds both the loaded products and the selected id list, and both are read back from it.
	 */
	private UseSetProductListAdapter adapter;

	// 是否刷新
	private volatile boolean refresh = true;

	/**
	 * Zero-based page index sent to the server. It is reset to 0 by a refresh, raised by a
	 * load-more, and stepped back after a failed load.
	 */
	private volatile int currentPage = 0;

	/**
	 * The current filter. It starts as an empty group id named 全部 and is replaced by the group
	 * returned from GroupListActivity.
	 */
	private PtProductGroup ptProductGroup;

	private ArrayList<String> selectedProductIdList;

	// 全选标
	private boolean allSelectFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_set_product_list);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			selectedProductIdList = b.getStringArrayList("productIdList");
			String flag = b.getString("flag");
			if ("VIEW".equals(flag)) {
				selectLayout.setVisibility(View.GONE);
			}
		}
		initView();
	}

	private void initView() {
		btnTopLeftTextOption.setText("选择商品");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);

		ptProductGroup = new PtProductGroup();
		ptProductGroup.product_group_id = "";
		ptProductGroup.name = "全部";
		groupText.setText(ptProductGroup.name);

		xListView.setOnItemClickListener(this);
		xListView.setPullRefreshEnable(true);
		// Load-more stays off until a response shows that there is a further page.
		xListView.setPullLoadEnable(false);
		xListView.setAutoLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
		adapter = new UseSetProductListAdapter(activity);
		if (selectedProductIdList != null) {
			adapter.setSelectProductIdList(selectedProductIdList);
		}
		xListView.setAdapter(adapter);
		xListView.autoRefresh();
	}

	public void btnClick(View v) {
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.groupText:
			Intent intent = new Intent(activity, GroupListActivity.class);
			this.startActivityForResult(intent, 7);
			break;
		case R.id.btnTopBack:
			activity.finish();
			break;
		case R.id.allSelectText:// 全选
			// Turning select-all off clears the adapter's selection. Turning it on adds the id of
			// each loaded product not already selected, so it covers only the pages loaded so far.
			if (allSelectFlag) {
				allSelectFlag = false;
				Drawable drawable = getResources().getDrawable(R.drawable.check_btn_normal);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so its
				// intrinsic minimum size is applied first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				allSelectText.setCompoundDrawables(drawable, null, null, null);
				adapter.clearSelectProductIdList();
			} else {
				allSelectFlag = true;
				List<ProductPo> datas = adapter.getmData();
				for (ProductPo productPo : datas) {
					if (!adapter.getSelectProductIdList().contains(productPo.product_id))
						adapter.addSelectProductId(productPo.product_id);
				}
				Drawable drawable = getResources().getDrawable(R.drawable.check_btn_pressed);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				allSelectText.setCompoundDrawables(drawable, null, null, null);
			}
			break;
		case R.id.selectBtn:// 选择、确定
			Intent intent2 = new Intent();
			// Returns the adapter's current selection, which includes the ids passed in at start.
			intent2.putStringArrayListExtra("productIdList", adapter.getSelectProductIdList());
			setResult(Activity.RESULT_OK, intent2);
			activity.finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The requestCode is not checked; any OK result replaces the group, and the list then
			// reloads with the new filter.
			ptProductGroup = (PtProductGroup) data.getExtras().get("ptProductGroup");
			groupText.setText(ptProductGroup.name);
			xListView.autoRefresh();
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (position == 0) { // 有head
			return;
		}
		// The header takes position 0, so a tap at position 3 maps to adapter item 2.
		ProductPo productPo = (ProductPo) adapter.getItem(position - 1);
		adapter.addSelectProductId(productPo.product_id);
		selectedMoutionListener();

	}

	@Override
	public void onRefresh() {
		// Going back to page 0 with refresh set makes the next response replace the list instead
		// of appending to it.
		currentPage = 0;
		refresh = true;
		loadData();

	}

	@Override
	public void onLoadMore() {
		// For example, after pages 0 and 1 have loaded, currentPage becomes 2 for this request.
		currentPage++;
		refresh = false;
		loadData();

	}

	private void loadData() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("group_ids", ptProductGroup.product_group_id);
		paramsMap.put("state", 1);
		paramsMap.put("limit", Constants.LIMIT);
		paramsMap.put("currentPage", currentPage);

		AppRestClient.post("productServer!productList", paramsMap, new AppResponseHandler<ProductPoPage>(ProductPoPage.class) {

			@Override
			public void onSuccess(ProductPoPage data) {
				// A null or empty response clears the whole list on a refresh and ends a load-more.
				if (data != null && data.rows != null && data.rows.size() > 0) {
					if (refresh) {
						// Cleared once the first page is applied, so later pages are appended.
						refresh = false;
						adapter.setData(data.rows);
						xListView.setAdapter(adapter);
					} else {
						adapter.addData(data.rows);
					}
					boolean hasNext = true;
					// With totalPage 3, page 1 leaves load-more on, but page 2 gives 2 >= 2 and
					// turns it off.
					if (data.currentPage >= (data.totalPage - 1)) {
						hasNext = false;
					}
					xListView.setPullLoadEnable(hasNext);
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
				// The page goes back, so the next load-more asks for it again.
				if (currentPage > 0) {
					currentPage--;
				}
				ToastUtil.showShort(activity, errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure; it stops the list's loading indicator and
				// brings the select-all icon in line with the data.
				xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
				selectedMoutionListener();
			}
		});
	}

	/**
	 * 全选按钮变化
	 */
	private void selectedMoutionListener() {
		// Select-all counts as on only when at least one product is loaded and every loaded id is
		// selected; an empty list turns it off.
		boolean flag = true;
		if (adapter.getmData().size() > 0) {
			for (ProductPo productPo : adapter.getmData()) {
				if (!adapter.getSelectProductIdList().contains(productPo.product_id)) {
					flag = false;
					break;
				}
			}
		} else {
			flag = false;
		}
		Drawable drawable;
		if (flag) {
			allSelectFlag = true;
			drawable = getResources().getDrawable(R.drawable.check_btn_pressed);
		} else {
			allSelectFlag = false;
			drawable = getResources().getDrawable(R.drawable.check_btn_normal);
		}
		// Bounds are needed here for the same reason as in btnClick, or the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		allSelectText.setCompoundDrawables(drawable, null, null, null);
	}
}
