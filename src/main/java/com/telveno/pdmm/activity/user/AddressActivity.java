/*
 * Runs a three-level area picker: level 0 lists the top areas, and each pick stores the chosen
 * MallLatn, shows it in a tappable row above the list, moves state one level down and reloads the
 * list with that pick's latn_id as parent_id. A pick at level 2 ends the activity and returns all
 * three picks under the same extra keys the launcher used. Tapping the province or city row clears
 * that level and every deeper one, then reloads. The shared repeatFlag blocks taps and refreshes
 * while a request runs, and each request's onFinish clears it.
 */
package com.telveno.pdmm.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.adapter.AddressAdapter;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.MallLatn;
import com.telveno.pdmm.model.ext.MallLatnList;
import com.telveno.pdmm.util.AnimUtil;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 地址选择
 */
public class AddressActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	@ViewInject(id = R.id.xListView)
	XListView xListView;
	
	
	@ViewInject(click = "btnClick", id = R.id.provinceLayout)
	LinearLayout provinceLayout;
	@ViewInject(id = R.id.provinceText)
	TextView provinceText;
	
	@ViewInject(click = "btnClick", id = R.id.cityLayout)
	LinearLayout cityLayout;
	@ViewInject(id = R.id.cityText)
	TextView cityText;
	
	@ViewInject(click = "btnClick", id = R.id.countyLayout)
	LinearLayout countyLayout;
	@ViewInject(id = R.id.countyText)
	TextView countyText;
	
	@ViewInject(click = "btnClick", id = R.id.btnTopBack)
	ImageButton btnTopBack;
	
	private AddressAdapter adapter;
	
	private MallLatn provinceMallLatn;
	private MallLatn cityMallLatn;
	private MallLatn countyMallLatn;
	
	/**
	 * Read by loadData to choose parent_id and by onItemClick to decide which pick to store; it
	 * only ever holds 0, 1 or 2.
	 */
	private int state=0;//0-省，1-市，2-县
	/**
	 * 请求互斥
	 */
	private boolean repeatFlag=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			this.provinceMallLatn = (MallLatn) bundle.get("provinceMallLatn");
			this.cityMallLatn = (MallLatn) bundle.get("cityMallLatn");
			this.countyMallLatn = (MallLatn) bundle.get("countyMallLatn");
		}
		// Reopening with a full earlier pick shows the province and city rows and starts at level
		// 2, so the first load lists the counties under the passed city. This needs province and
		// city to be passed along with the county.
		if(countyMallLatn!=null){
			provinceLayout.setVisibility(View.VISIBLE);
			provinceText.setText(provinceMallLatn.name);
			provinceLayout.setAnimation(AnimUtil.inFromRightAnimation());
			cityLayout.setVisibility(View.VISIBLE);
			cityText.setText(cityMallLatn.name);
			cityText.setAnimation(AnimUtil.inFromRightAnimation());
			state=2;
		}
		initView();
	}

	private void initView(){
		tvTopTitle.setText("地址");
		btnTopBack.setVisibility(View.VISIBLE);
		
		xListView.setOnItemClickListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setAutoLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
		adapter = new AddressAdapter(activity);
		xListView.setAdapter(adapter);
		// The automatic refresh calls onRefresh, which makes the first loadData call.
		xListView.autoRefresh();
	}
	
	public void btnClick(View v){
		if (repeatFlag == false) {
			repeatFlag=true;
		switch (v.getId()) {
			case R.id.provinceLayout:
				cityLayout.setAnimation(AnimUtil.outToRightAnimation());
				provinceLayout.setAnimation(AnimUtil.outToRightAnimation());
				cityLayout.setVisibility(View.GONE);
				provinceLayout.setVisibility(View.GONE);
				
				provinceMallLatn=null;
				cityMallLatn=null;
				countyMallLatn=null;
				state=0;
				loadData();
				break;
			case R.id.cityLayout:
				cityLayout.setAnimation(AnimUtil.outToRightAnimation());
				cityLayout.setVisibility(View.GONE);
				cityMallLatn=null;
				countyMallLatn=null;
				state=1;
				loadData();
				break;
			// The county row starts no request, so the flag is released here straight away.
			case R.id.countyLayout:
				countyMallLatn=null;
				state=2;
				repeatFlag=false;
				break;
			// No request is started here either, so the flag is cleared before finishing.
			case R.id.btnTopBack:
				repeatFlag=false;
				activity.finish();
				break;
			default:
				break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 第0项是列表头，不处理
		if (position == 0)
			return;
		if(repeatFlag){
			return;
		}
		repeatFlag=true;
		// Adapter rows are shifted by the header, so position 3 reads item 2.
		int index = position - 1;
		MallLatn obj = (MallLatn) adapter.getItem(index);
		// Levels 0 and 1 descend and load the next level; level 2 returns the result.
		if(state==0){
			provinceMallLatn=obj;
			provinceLayout.setVisibility(View.VISIBLE);
			provinceText.setText(obj.name);
			provinceLayout.setAnimation(AnimUtil.inFromRightAnimation());
			state=1;
			loadData();
		}else if(state==1){
			cityMallLatn=obj;
			cityLayout.setVisibility(View.VISIBLE);
			cityText.setText(obj.name);
			cityText.setAnimation(AnimUtil.inFromRightAnimation());
			state=2;
			loadData();
		}else if(state==2){
			countyMallLatn=obj;
			
			Intent data = new Intent();
			data.putExtra("provinceMallLatn", provinceMallLatn);
			data.putExtra("cityMallLatn", cityMallLatn);
			data.putExtra("countyMallLatn", countyMallLatn);
			setResult(RESULT_OK, data);
			activity.finish();
		}
		
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		/**
		 * 设置参数
		 */
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Level 0 uses a fixed parent id. Deeper levels use the id of the pick one level up, so
		// level 2 needs cityMallLatn to be set.
		String  parent_id="";
		if(state==0){
			parent_id="8100000";
		}else if(state==1){
			parent_id=provinceMallLatn.latn_id+"";
		}else if(state==2){
			parent_id=cityMallLatn.latn_id+"";
		}
		paramsMap.put("parent_id", parent_id);
		// The rows of the level left behind go at once, so an empty or failed answer leaves none
		// that could be taken for this level.
		adapter.setData(new ArrayList<MallLatn>());
		adapter.notifyDataSetChanged();
		
		AppRestClient.post("merchantUserServer!findLant", paramsMap,
				new AppResponseHandler<MallLatnList>(activity, MallLatnList.class) {
					@Override
					public void onSuccess(final MallLatnList result) {
						if (result != null) {
							// An empty or null result leaves the list empty.
							if (result.entities != null && result.entities.size() > 0) {
								adapter.setData(result.entities);
								// Reattaching the adapter makes the list redraw with the new rows.
								xListView.setAdapter(adapter);
							} 
						}
					}
					@Override
					public void onFailure(int errorCode,
							String errorMsg) {
						ToastUtil.showShort(activity, errorMsg);
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// Ends the pull-to-refresh indicator and stamps the current time.
						xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
						repeatFlag=false;
					}
		});
	}
	
	@Override
	public void onRefresh() {
		// A pull made while a request is running is ignored.
		if (repeatFlag==false) {
			repeatFlag=true;
			loadData();
		}
	}
	@Override
	public void onLoadMore() {
	}
}
