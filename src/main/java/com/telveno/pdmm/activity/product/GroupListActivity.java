/*
 * Lists product groups so the user can pick one, and lets them add, edit or delete groups. The
 * list loads in one request in onRefresh, which autoRefresh triggers at start and after each
 * successful add, edit or delete. Tapping a row returns that group to the caller as the
 * ptProductGroup extra with RESULT_OK. A long press on any group other than 全部 offers edit or
 * delete. The top-right button opens the same dialog with an empty group, and saveOrUpdateGroup
 * tells add from edit by whether the group has an id. Deleting the group stored in MainApplication
 * resets that stored selection to 全部.
 */
package com.telveno.pdmm.activity.product;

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
import com.telveno.pdmm.adapter.GroupListAdapter;
import com.telveno.pdmm.application.MainApplication;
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

public class GroupListActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	@ViewInject(id = R.id.xListView)
	XListView xListView;
	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	@ViewInject(id = R.id.btnTopLeftTextOption)
	Button btnTopLeftTextOption;
	@ViewInject(click = "btnClick", id = R.id.btnTopRightTextOption)
	Button btnTopRightTextOption;
	
	private GroupListAdapter adapter;
	/**
	 * Both dialogs are rebuilt on each use; the fields keep only the latest instance.
	 */
	private ListDialog<String> listDialog;
	private GroupAddDialog groupAddDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list);
		initView();
	}
	
	private void initView(){
		btnTopLeftTextOption.setText("选择商品分组");
		btnTopBack.setVisibility(android.view.View.VISIBLE);
		btnTopLeftTextOption.setVisibility(android.view.View.VISIBLE);
		
		xListView.setOnItemClickListener(this);
		xListView.setOnItemLongClickListener(this);
	    xListView.setPullRefreshEnable(true);
	    xListView.setPullLoadEnable(false);
	    xListView.setAutoLoadEnable(false);
	    xListView.setXListViewListener(this);
	    xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
	    adapter = new GroupListAdapter(activity);
        xListView.setAdapter(adapter);
        // Loads the groups as soon as the screen opens, through the same onRefresh path that a
        // pull uses.
        xListView.autoRefresh();
	}
	
	public void btnClick(View v) {
		if (!CommUtil.isFastDoubleClick()) {
			switch (v.getId()) {
				case R.id.btnTopBack:
					activity.finish();
					break;
				case R.id.btnTopRightTextOption:
					// A new group with no id makes saveOrUpdateGroup call the add service.
					showSaveOrUpdateGroupDialog(new PtProductGroup());
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Position 0 is not a data row; rows start at 1, so position 1 maps to adapter item 0.
		if(position == 0){
			return;
		} else {
			adapter.notifyDataSetChanged();
			PtProductGroup ptProductGroup = (PtProductGroup) adapter.getItem(position - 1);
			Intent intent= new Intent();  
			intent.putExtra("ptProductGroup", ptProductGroup);
			// The chosen group goes back to the caller, which reads it from the ptProductGroup
			// extra.
			setResult(RESULT_OK, intent);  
			activity.finish();
		}
	}

	@Override
	public void onRefresh() {
        // No parameters are sent: the whole group list comes back in one response, so paging is
        // not used.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        String serviceCode = "productServer!findGroups";
        AppRestClient.post(serviceCode, paramsMap, new AppResponseHandler<PtProductGroupList>(activity, PtProductGroupList.class) {
            @Override
            public void onSuccess(PtProductGroupList result) {
            	// A null or empty list leaves the adapter's rows as they were and only redraws
            	// them.
            	if (result != null && result.entities != null && result.entities.size() > 0) {
            		adapter.setData(result.entities);
            		xListView.setAdapter(adapter);
                } else {
                	adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            	ToastUtil.showShort(GroupListActivity.this.activity, errorMsg);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
            }
        });
	}

	/**
	 * Pull-load is switched off in initView and never switched on here, so there is nothing to do.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(position == 0){
			return false;
		}
		
		final PtProductGroup ptProductGroup = (PtProductGroup) adapter.getItem(position - 1);
		
		// The 全部 group cannot be edited or deleted; returning false reports the long press as not
		// handled.
		if("全部".equals(ptProductGroup.name)) {
			return false;
		}
		
		// The dialog's handler compares the chosen text with the same labels added to objs below,
		// so the two must match.
		listDialog = new ListDialog<String>(activity, "删除操作", Gravity.LEFT,
		        new ListDialog.ListDialogListener() {
                    @Override
                    public void onCancel() {}
                    
					@Override
                    public void onSelect(Object obj) {
                         String operate = (String) obj;
                         if ("编辑".equals(operate)) {
                             showSaveOrUpdateGroupDialog(ptProductGroup);
                         } else if ("删除".equals(operate)) {
                             deleteGroup(ptProductGroup);
                         }
                    }
                });
        List<String> objs = new ArrayList<String>();
        objs.add("编辑");
        objs.add("删除");
        listDialog.showListDialog(objs);
		
		// Returning true consumes the long press.
		return true;
	}
	
	private void showSaveOrUpdateGroupDialog(PtProductGroup ptProductGroup) {
        groupAddDialog = new GroupAddDialog(activity, "添加分组", Gravity.CENTER,
                new GroupAddDialog.GroupAddDialogListener() {
					@Override
                    public void onCancel() {}
					@Override
                    public void onSelect(PtProductGroup ptProductGroup) {
                         // Saves whatever group the dialog hands back; the add or edit decision is
                         // made from that group's id.
                         saveOrUpdateGroup(ptProductGroup);
                    }
                });
        groupAddDialog.showGroupAddDialog(ptProductGroup);
    }
    
    private void saveOrUpdateGroup(final PtProductGroup ptProductGroup) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        String serviceCode = "";
        // A null or empty id means the group is new, so only the name is sent; otherwise the id is
        // sent too, to pick the group to rename.
        if (ptProductGroup.product_group_id == null || "".equals(ptProductGroup.product_group_id)) { // 新增
            serviceCode = "productServer!addGoodsGroup";
        } else { // 编辑
            serviceCode = "productServer!editGoodsGroup";
            paramsMap.put("product_group_id", ptProductGroup.product_group_id);
        }
        paramsMap.put("name", ptProductGroup.name);
        
        AppRestClient.post(serviceCode, paramsMap, new AppResponseHandler(activity) {
            @Override
            public void onSuccess(Object result) {
                // Reloads the list so the saved name appears; the toast wording reuses the same id
                // test as above.
                xListView.autoRefresh();
                if (ptProductGroup.product_group_id == null || "".equals(ptProductGroup.product_group_id)) {
                    ToastUtil.showShort(GroupListActivity.this.activity, "添加分组成功");
                } else {
                    ToastUtil.showShort(GroupListActivity.this.activity, "编辑分组成功");
                }
            }
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            	ToastUtil.showShort(GroupListActivity.this.activity, errorMsg);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    
    private void deleteGroup(final PtProductGroup ptProductGroup) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        String serviceCode = "productServer!delGoodsGoup";
        paramsMap.put("product_group_id", ptProductGroup.product_group_id);
        
        AppRestClient.post(serviceCode, paramsMap, new AppResponseHandler(activity) {
            @Override
            public void onSuccess(Object result) {
            	// If the deleted group is the one stored app-wide, that selection is replaced by a
            	// 全部 group with an empty id, so it no longer points at a removed group.
            	PtProductGroup ptProductGroup_app = MainApplication.getInstance().getPtProductGroup();
            	if (ptProductGroup_app != null && ptProductGroup.product_group_id.equals(ptProductGroup_app.product_group_id)) {
            		PtProductGroup selectPtProductGroup = new PtProductGroup();
                	selectPtProductGroup.product_group_id = "";
                	selectPtProductGroup.name = "全部";
                	MainApplication.getInstance().setPtProductGroup(selectPtProductGroup);
            	}
                xListView.autoRefresh();
                ToastUtil.showShort(GroupListActivity.this.activity, "删除分组成功");
            }
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            	ToastUtil.showShort(GroupListActivity.this.activity, errorMsg);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
