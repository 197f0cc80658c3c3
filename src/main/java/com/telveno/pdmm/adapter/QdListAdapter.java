/*
 * Backs the grab-order list of IntentionOrder demands: each row shows content, poster name,
 * distance, creation time and a state name. setData silently swaps the contents, ahead of a fresh
 * setAdapter. addData appends another page and clearData empties the list, and both notify at
 * once. Rows are recycled through a ViewHolder kept in the tag.
 */
package com.telveno.pdmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.IntentionOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢单（需求单）列表适配器：需求内容、发单人、距离、发单时间、状态
 */
public class QdListAdapter extends BaseAdapter {
	private List<IntentionOrder> mData = new ArrayList<IntentionOrder>();
	private LayoutInflater inflater;

	public QdListAdapter(Context context) {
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
	 * 替换数据（不刷新，调用方重新setAdapter）
	 */
	public void setData(List<IntentionOrder> listPo) {
		mData.clear();
		// listPo must not be null: the clear has already run when addAll throws, leaving the
		// adapter empty.
		mData.addAll(listPo);
	}

	public void addData(List<IntentionOrder> listPo) {
		// Appends in arrival order without checking for repeats, so a page fetched twice shows
		// twice.
		mData.addAll(listPo);
		notifyDataSetChanged();
	}

	public void clearData() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.qd_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.qdContentText);
			viewHolder.userNameText = (TextView) convertView.findViewById(R.id.qdUserNameText);
			viewHolder.distanceText = (TextView) convertView.findViewById(R.id.qdDistanceText);
			viewHolder.createTimeText = (TextView) convertView.findViewById(R.id.qdCreateTimeText);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.qdStateText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		IntentionOrder bean = mData.get(position);
		if (bean != null) {
			viewHolder.contentText.setText(bean.order_content);
			viewHolder.userNameText.setText(bean.create_user_name);
			// Distance arrives preformatted from getOrderDistance and create_time is shown
			// unchanged. getOrder_state_name is reached only when order_state is set.
			viewHolder.distanceText.setText(bean.getOrderDistance());
			viewHolder.createTimeText.setText(bean.create_time);
			// 状态为空时不显示状态名
			viewHolder.stateText.setText(bean.order_state == null ? "" : bean.getOrder_state_name());
		}
		return convertView;
	}

	class ViewHolder {
		TextView contentText;
		TextView userNameText;
		TextView distanceText;
		TextView createTimeText;
		TextView stateText;
	}
}
