/*
 * Feeds the commission-record list: each PayCommission becomes a row with order id, commission
 * time, order amount and commission amount, and both amounts get the yuan sign. setData swaps the
 * contents silently, ahead of a fresh setAdapter. addData appends a page and clearData empties the
 * list, and both notify the view at once.
 */
package com.telveno.pdmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.PayCommission;

import java.util.ArrayList;
import java.util.List;

/**
 * 佣金记录列表适配器：订单号、时间、订单金额、佣金
 */
public class CommissionListAdapter extends BaseAdapter {
	private List<PayCommission> mData = new ArrayList<PayCommission>();
	private LayoutInflater inflater;

	public CommissionListAdapter(Context context) {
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
	public void setData(List<PayCommission> listPo) {
		// listPo must be non-null: addAll throws after the clear has run, which leaves the adapter
		// empty.
		mData.clear();
		mData.addAll(listPo);
	}

	/**
	 * Appends after the existing rows, so repeated calls build the list page by page; duplicates
	 * aren't filtered.
	 */
	public void addData(List<PayCommission> listPo) {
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
			convertView = inflater.inflate(R.layout.commission_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.orderIdText = (TextView) convertView.findViewById(R.id.commissionOrderIdText);
			viewHolder.commissionTimeText = (TextView) convertView.findViewById(R.id.commissionTimeText);
			viewHolder.orderAmountText = (TextView) convertView.findViewById(R.id.commissionOrderAmountText);
			viewHolder.commissionAmountText = (TextView) convertView.findViewById(R.id.commissionAmountText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PayCommission bean = mData.get(position);
		if (bean != null) {
			viewHolder.orderIdText.setText(bean.order_id);
			viewHolder.commissionTimeText.setText(bean.getCommissionTime());
			// Amounts print as stored, so an order_amount of 12.5 reads ￥12.5, with no rounding or
			// padding.
			viewHolder.orderAmountText.setText("￥" + bean.order_amount);
			viewHolder.commissionAmountText.setText("￥" + bean.commission_amount);
		}
		return convertView;
	}

	class ViewHolder {
		TextView orderIdText;
		TextView commissionTimeText;
		TextView orderAmountText;
		TextView commissionAmountText;
	}
}
