/*
 * Lets the user pick product groups and manage them. It loads all groups from the server, marks
 * the ones passed in through the "ptProductGroup" extra, and returns the adapter's selection as a
 * PtProductGroupList when "完成" is tapped. Long-pressing a row opens an edit/delete menu, and
 * adding and editing share one lazily built dialog. Every successful add, edit or delete calls
 * autoRefresh, which reloads through onRefresh and hands the kept selection to the adapter again.
 * Paging is off, so the whole list comes in one request.
 */
package com.telveno.pdmm.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.adapter.ProductToGroupAdapter;
import com.telveno.pdmm.dialog.GroupAddDialog;
import com.telveno.pdmm.dialog.ListDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.PtProductGroup;
import com.telveno.pdmm.model.ext.PtProductGroupList;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 商品分组
 * 
 * 
 */
public class ProductToGroupActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	@ViewInject(id = R.id.addGroupBtn, click = "btnClick")
	Button addGroupBtn;
	@ViewInject(id = R.id.xListView)
	XListView xListView;
	@ViewInject(id = R.id.btnTopBack, click = "btnClick")
	ImageButton btnTopBack;
	@ViewInject(id = R.id.btnTopRightTextOption, click = "btnClick")
	Button btnTopRightTextOption;
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;

	private ProductToGroupAdapter adapter;
	private ListDialog<String> listDialog;// 操作弹出框
	private GroupAddDialog groupAddDialog;// 添加修改分组弹出框
	/**
	 * Selection from the caller; it is given to the adapter on each refresh, while "完成" returns
	 * the adapter's own selection list.
	 */
	private List<PtProductGroup> selectPtProductGroupList = new ArrayList<PtProductGroup>();// 选中的分组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_to_group);
		initView();
	}

	private void initView() {
		btnTopLeftTextOption.setText("选择商品分组");
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopLeftTextOption.setVisibility(View.VISIBLE);
		btnTopRightTextOption.setText("完成");
		btnTopRightTextOption.setVisibility(View.VISIBLE);

		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setAutoLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			PtProductGroup ptProductGroup = (PtProductGroup) bundle.getSerializable("ptProductGroup");
			// The ArrayList copy keeps later changes made here from reaching the list inside the
			// extra's group.
			selectPtProductGroupList = new ArrayList<PtProductGroup>(ptProductGroup.selectPtProductGroupList);
		}
		adapter = new ProductToGroupAdapter(activity);
		xListView.setAdapter(adapter);
		// Loads the groups at once, without the pull animation, after the adapter is attached.
		onRefresh();
	}

	public void btnClick(View v) {
		// Ignores a tap that CommUtil judges too close to the previous one, so a double tap does
		// not run the action twice.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnTopBack:// 返回
			activity.finish();
			break;
		case R.id.addGroupBtn:// 添加分组
			// A new, empty group has no id, which makes saveOrUpdateGroup use the add endpoint.
			showSaveOrUpdateGroupDialog(new PtProductGroup());
			break;
		case R.id.btnTopRightTextOption:// 完成
			Intent intent = new Intent();
			PtProductGroupList ptProductGroupList = new PtProductGroupList();
			// The result carries what the adapter holds as selected, not selectPtProductGroupList.
			ptProductGroupList.entities = adapter.getSelectPositionList();
			intent.putExtra("ptProductGroupList", ptProductGroupList);
			setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Position 0 is not a group row; groups sit one index lower in the adapter.
		if (position == 0) {
			return;
		}
		PtProductGroup ptProductGroup = (PtProductGroup) adapter.getItem(position - 1);
		// The tapped group goes to the adapter, which keeps the selection that "完成" returns.
		adapter.setSelectPosition(ptProductGroup);
	}
	
	@Override
	public void onRefresh() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		AppRestClient.post("productServer!findGroups", paramsMap, new AppResponseHandler<PtProductGroupList>(activity, PtProductGroupList.class) {
			@Override
			public void onSuccess(PtProductGroupList result) {
				// Apply the selection before the data so rows are drawn with their checked state.
				// An empty result empties the list.
				adapter.setSelectPositionList(selectPtProductGroupList);
				if (null != result && result.entities != null && result.entities.size() > 0) {
					adapter.setData(result.entities);
					xListView.setAdapter(adapter);
				} else {
					adapter.clearData();
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
			}
		});
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (position == 0) {
			return false;
		}
		final PtProductGroup ptProductGroup = (PtProductGroup) adapter.getItem(position - 1);

		// The menu choices are matched by their label text, so the strings added below must stay
		// identical to those compared in onSelect.
		listDialog = new ListDialog<String>(activity, "删除操作", Gravity.LEFT, new ListDialog.ListDialogListener() {
			@Override
			public void onSelect(Object obj) {
				String operate = (String) obj;
				if ("编辑".equals(operate)) {// 编辑
					showSaveOrUpdateGroupDialog(ptProductGroup);
				} else if ("删除".equals(operate)) {// 删除
					deleteGroup(ptProductGroup);
				}
			}

			@Override
			public void onCancel() {
				return;
			}
		});

		List<String> list = new ArrayList<String>();
		list.add("编辑");
		list.add("删除");
		listDialog.showListDialog(list);
		// Returning true marks the long press as handled, so it is not also taken as a tap.
		return true;
	}

	/**
	 * 添加或编辑分组
	 */
	private void showSaveOrUpdateGroupDialog(final PtProductGroup ptProductGroup) {
		// The dialog is built once and reused; each call fills it with the given group, new or
		// existing.
		if (groupAddDialog == null) {
			groupAddDialog = new GroupAddDialog(activity, "添加分组", Gravity.CENTER, new GroupAddDialog.GroupAddDialogListener() {
				@Override
				public void onSelect(PtProductGroup ptProductGroup) {
					saveOrUpdateGroup(ptProductGroup);
				}

				@Override
				public void onCancel() {
					return;
				}
			});
		}
		groupAddDialog.showGroupAddDialog(ptProductGroup);
	}

	/**
	 * 商品分组添加与编辑
	 */
	private void saveOrUpdateGroup(final PtProductGroup ptProductGroup) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		String url = "";
		// A null or empty id means a new group, which goes to the add endpoint with only a name.
		// An existing id selects the edit endpoint and is sent along.
		if (null == ptProductGroup.product_group_id || "".equals(ptProductGroup.product_group_id)) {
			url = "productServer!addGoodsGroup";// 添加分组
		} else {
			url = "productServer!editGoodsGroup";// 编辑分组
			paramsMap.put("product_group_id", ptProductGroup.product_group_id);
		}
		paramsMap.put("name", ptProductGroup.name);

		AppRestClient.post(url, paramsMap, new AppResponseHandler(activity) {
			@Override
			public void onSuccess(Object result) {
				// Reloads the list so the added or renamed group shows up; the toast repeats the
				// same id test to choose its message.
				xListView.autoRefresh();
				if (null == ptProductGroup.product_group_id || "".equals(ptProductGroup.product_group_id)) {
					ToastUtil.showShort(activity, "添加分组成功");
				} else {
					ToastUtil.showShort(activity, "编辑分组成功");
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/***
	 * 删除商品分组
	 */
	private void deleteGroup(final PtProductGroup ptProductGroup) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("product_group_id", ptProductGroup.product_group_id);
		// Sends only the group id; on success the list is reloaded so the deleted group
		// disappears.
		AppRestClient.post("productServer!delGoodsGoup", paramsMap, new AppResponseHandler(activity) {
			@Override
			public void onSuccess(Object result) {
				xListView.autoRefresh();
				ToastUtil.showShort(activity, "删除分组成功");
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.showShort(activity, errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
