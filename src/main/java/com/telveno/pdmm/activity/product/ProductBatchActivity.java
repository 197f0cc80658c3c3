/*
 * Lets the user select several products of the current product group and take them off shelf, put
 * them on shelf or delete them in one request. The integer extra "selectPosition" sets both which
 * action buttons show and which product state the list asks the server for. Pull-to-refresh and
 * load-more share the refresh flag and currentPage with the list response handler, which either
 * replaces or appends rows. The adapter keeps selections as row indexes in string form; the
 * select-all box and item clicks keep them in step. After a confirmed batch action succeeds, the
 * screen returns RESULT_OK and closes.
 */
package com.telveno.pdmm.activity.product;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.adapter.ProductBatchAdapter;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.dialog.PromptDialog;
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

import net.tsz.afinal.annotation.view.ViewInject;

public class ProductBatchActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/** 标题 **/
	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;

	/** 全选 **/
	@ViewInject(id = R.id.allCheckBox)
	CheckBox allCheckBox;

	/** 返回 **/
	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;

	/** 标题 **/
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;

	@ViewInject(click = "btnClick", id = R.id.button1)
	Button button1;

	@ViewInject(id = R.id.button1Layout)
	LinearLayout button1Layout;

	@ViewInject(click = "btnClick", id = R.id.button2)
	Button button2;

	@ViewInject(id = R.id.button2Layout)
	LinearLayout button2Layout;

	/** 上架 **/
	@ViewInject(click = "btnClick", id = R.id.button3)
	Button button3;

	/** 上架 **/
	@ViewInject(id = R.id.button3Layout)
	LinearLayout button3Layout;

	/** 下架 **/
	@ViewInject(click = "btnClick", id = R.id.button4)
	Button button4;

	/** 下架 **/
	@ViewInject(id = R.id.button4Layout)
	LinearLayout button4Layout;

	/** 删除 **/
	@ViewInject(click = "btnClick", id = R.id.button5)
	Button button5;

	/** 删除 **/
	@ViewInject(id = R.id.button5Layout)
	LinearLayout button5Layout;

	@ViewInject(click = "btnClick", id = R.id.button6)
	Button button6;

	@ViewInject(id = R.id.button6Layout)
	LinearLayout button6Layout;

	@ViewInject(id = R.id.xListView)
	XListView xListView;

	/**
	 * Holds the loaded products and the selected row indexes, which the batch request turns back
	 * into product ids.
	 */
	private ProductBatchAdapter adapter;

	/** 是否刷新数据 **/
	private volatile boolean refresh = true;

	/** 当前页 **/
	private volatile int currentPage = 0;

	/** 商品组 **/
	private PtProductGroup ptProductGroup;

	/** 决定显示的操作按钮和查询的商品状态 **/
	private int selectPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_batch);

		// The launching intent must carry extras; if the key is absent, Bundle.getInt gives 0, the
		// first mode.
		selectPosition = getIntent().getExtras().getInt(
				"selectPosition");

		initView();
	}

	private void initView() {
		btnTopLeftTextOption.setText("商品批量操作");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);

		// Mode 0 offers off-shelf and delete, mode 1 only delete, mode 2 on-shelf and delete; any
		// other value leaves the layout's own visibility.
		if (selectPosition == 0) {
			button1Layout.setVisibility(View.GONE);
			button2Layout.setVisibility(View.GONE);
			button3Layout.setVisibility(View.GONE);
			button4Layout.setVisibility(View.VISIBLE);
			button5Layout.setVisibility(View.VISIBLE);
			button6Layout.setVisibility(View.GONE);
		} else if (selectPosition == 1) {
			button1Layout.setVisibility(View.GONE);
			button2Layout.setVisibility(View.GONE);
			button3Layout.setVisibility(View.GONE);
			button4Layout.setVisibility(View.GONE);
			button5Layout.setVisibility(View.VISIBLE);
			button6Layout.setVisibility(View.GONE);
		} else if (selectPosition == 2) {
			button1Layout.setVisibility(View.GONE);
			button2Layout.setVisibility(View.GONE);
			button3Layout.setVisibility(View.VISIBLE);
			button4Layout.setVisibility(View.GONE);
			button5Layout.setVisibility(View.VISIBLE);
			button6Layout.setVisibility(View.GONE);
		}

		allCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isCheck) {
						// Checking adds every index only when not all are selected already, so it
						// does not rebuild a full selection.
						if (isCheck) {
							if (adapter.getSelectPositionList().size() != adapter
									.getCount()) {
								// Clearing first means indexes that were already selected are not
								// added a second time.
								adapter.clearSelectPosition();

								for (int i = 0; i < adapter.getCount(); i++) {
									adapter.setSelectPosition(i + "");
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							// Unchecking clears only a full selection, so onItemClick can set the
							// box to false after one row changes without losing the other selected
							// rows.
							if (adapter.getSelectPositionList().size() == adapter
									.getCount()) {
								adapter.clearSelectPosition();
								adapter.notifyDataSetChanged();
							}
						}
					}
				});

		xListView.setOnItemClickListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setAutoLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(CommUtil.formatDate(System
				.currentTimeMillis()));

		adapter = new ProductBatchAdapter(activity);
		xListView.setAdapter(adapter);
		xListView.autoRefresh();
	}

	public void btnClick(View v) {
		// Ignores a second tap that comes too soon, so one tap does not open two dialogs or send
		// two requests.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.btnTopBack: { // 返回
			activity.finish();
			break;
		}
		case R.id.button3: { // 上架
			// The batch request needs at least one selected row, because it removes the last
			// character of the id list it builds.
			if (adapter.getSelectPositionList().size() == 0) {
				return;
			}

			PromptDialog dialog = new PromptDialog(activity, "取消", "上架",
					new PromptDialog.PromptDialogListener() {

						@Override
						public void onSelect() {
							// State codes sent to the server: 1 on shelf, 2 off shelf, 3 delete.
							batchChangeProductState(1);
						}

						@Override
						public void onCancel() {
						}
					});

			dialog.showPromptDialog("确定批量上架商品?");
			break;
		}
		case R.id.button4: { // 下架
			if (adapter.getSelectPositionList().size() == 0) {
				return;
			}

			PromptDialog dialog = new PromptDialog(activity, "取消", "下架",
					new PromptDialog.PromptDialogListener() {

						@Override
						public void onSelect() {
							batchChangeProductState(2);
						}

						@Override
						public void onCancel() {
						}
					});

			dialog.showPromptDialog("确定批量下架商品?");
			break;
		}
		case R.id.button5: { // 删除

			if (adapter.getSelectPositionList().size() == 0) {
				return;
			}

			PromptDialog dialog = new PromptDialog(activity, "取消", "删除",
					new PromptDialog.PromptDialogListener() {

						@Override
						public void onSelect() {
							batchChangeProductState(3);
						}

						@Override
						public void onCancel() {
						}
					});

			dialog.showPromptDialog("确定批量删除商品?");
			break;
		}
		}
	}

	/**
	 * 批量更改商品状态
	 */
	private void batchChangeProductState(final int state) {

		StringBuffer sb = new StringBuffer();
		// Each stored index is parsed back to a row; for example, selected "0" and "2" whose
		// products have ids 11 and 13 give "11,13,".
		for (int i = 0; i < adapter.getSelectPositionList().size(); i++) {
			// 选中列表保存的是条目位置
			int position = Integer.parseInt(String.valueOf(adapter
					.getSelectPositionList().get(i)));
			ProductPo obj = (ProductPo) adapter.getItem(position);

			sb.append(obj.product_id).append(",");
		}

		// Drops the trailing comma, so "11,13," becomes "11,13".
		sb.deleteCharAt(sb.length() - 1);

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("product_ids", sb.toString());
		paramsMap.put("state", state);

		AppRestClient.post("productServer!batchChangeProductState", paramsMap,
				new AppResponseHandler(activity) {
					public void onSuccess(Object result) {
						String operateName = "";
						if (state == 1) {
							operateName = "批量上架";
						} else if (state == 2) {
							operateName = "批量下架";
						} else if (state == 3) {
							operateName = "批量删除";
						}

						// The state code picks the toast text; if no branch matches, only "成功" is
						// shown.
						ToastUtil.showShort(activity, operateName + "成功");
						// Tells the calling screen the products changed before closing.
						setResult(RESULT_OK);
						activity.finish();
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The list reports positions one higher than adapter rows, so position 0 is ignored and
		// the others are shifted down by one.
		if (position == 0) {
			return;
		}

		adapter.setSelectPosition(position - 1 + "");

		// The select-all box follows the selection count, so it is checked only when every loaded
		// row is selected.
		if (adapter.getSelectPositionList().size() == adapter.getCount()) {
			allCheckBox.setChecked(true);
		} else {
			allCheckBox.setChecked(false);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 0 and marks the next response as replacing the list.
		currentPage = 0;
		refresh = true;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The page is moved forward before the request; onFailure moves it back so the same page
		// is asked for again.
		currentPage++;
		refresh = false;
		loadData();
	}

	private void loadData() {

		// The group comes from the application object at each load, so a change of group there
		// shows up on the next refresh.
		ptProductGroup = MainApplication.getInstance().getPtProductGroup();

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("group_ids", ptProductGroup.product_group_id);

		// Each screen mode asks for one product state: mode 0 sends "1", mode 1 sends "4", mode 2
		// sends "2"; any other mode sends "1".
		String state = "1";
		if (selectPosition == 0) {
			state = "1";
		} else if (selectPosition == 1) {
			state = "4";
		} else if (selectPosition == 2) {
			state = "2";
		}
		paramsMap.put("state", state);

		paramsMap.put("limit", Constants.LIMIT);
		paramsMap.put("currentPage", currentPage);

		AppRestClient.post("productServer!productList", paramsMap,
				new AppResponseHandler<ProductPoPage>(ProductPoPage.class) {

					public void onSuccess(ProductPoPage result) {
						// An empty or missing page changes nothing, so the old rows and the
						// load-more setting stay as they were.
						if (result != null && result.rows != null
								&& result.rows.size() > 0) {
							// A refresh response replaces the rows and unchecks select-all,
							// because the old selected indexes no longer match the new rows.
							if (refresh) {

								allCheckBox.setChecked(false);
								refresh = false;
								adapter.setData(result.rows);
								xListView.setAdapter(adapter);
							} else {
								adapter.addData(result.rows);
								// The new rows are not selected, so select-all no longer holds.
								allCheckBox.setChecked(false);
							}

							// Pages are counted from 0, so load-more stays on while currentPage is
							// below totalPage - 1; with totalPage 3, page 2 turns it off.
							xListView
									.setPullLoadEnable(result.currentPage >= result.totalPage - 1 ? false
											: true);
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						// Undoes the increment from onLoadMore; page 0 is never lowered below 0.
						if (currentPage > 0) {
							currentPage--;
						}
						ToastUtil.showShort(activity, errorMsg);
					}

					@Override
					public void onFinish() {
						// Stops the list's refresh or load indicator and records the time shown as
						// the last refresh.
						super.onFinish();
						xListView.loadComplete(CommUtil
								.formatDate(System.currentTimeMillis()));
					}
				});
	}

}
