/*
 * Lists the user's stores with name and category, and marks the row whose store_id equals the
 * default store held in the application's MallUserData. setData replaces the rows without
 * notifying and treats null as empty. The default store is looked up on each bind, so after it
 * changes, notifyDataSetChanged is enough to move the mark.
 */
package com.telveno.pdmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.model.ext.MallUserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺选择列表适配器，当前默认店铺显示"当前店铺"标记
 */
public class SelectStoreAdapter extends BaseAdapter {
	private List<MallStore> mData = new ArrayList<MallStore>();
	private LayoutInflater inflater;

	public SelectStoreAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 替换数据（不刷新，调用方notifyDataSetChanged）
	 */
	public void setData(List<MallStore> listPo) {
		mData.clear();
		if (listPo != null) {
			mData.addAll(listPo);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_store_item, null);
			viewHolder = new ViewHolder();
			viewHolder.storeNameText = (TextView) convertView.findViewById(R.id.storeNameText);
			viewHolder.categoryNameText = (TextView) convertView.findViewById(R.id.categoryNameText);
			viewHolder.defaultStoreText = (TextView) convertView.findViewById(R.id.defaultStoreText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MallStore bean = mData.get(position);
		if (bean != null) {
			viewHolder.storeNameText.setText(bean.store_name);
			viewHolder.categoryNameText.setText(bean.category_name);
			// 与默认店铺的store_id相同即为当前店铺
			MallUserData mallUserData = MainApplication.getInstance().getMallUserData();
			MallStore defaultStore = mallUserData == null ? null : mallUserData.defaultMallStore;
			// Matching by store_id rather than by object identity lets a separately loaded default
			// store still match its row.
			if (defaultStore != null && defaultStore.store_id != null && defaultStore.store_id.equals(bean.store_id)) {
				viewHolder.defaultStoreText.setVisibility(View.VISIBLE);
			} else {
				// The mark is hidden explicitly because a recycled row may still show it from the
				// store it displayed before.
				viewHolder.defaultStoreText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView storeNameText;
		TextView categoryNameText;
		TextView defaultStoreText;
	}
}
