/*
 * Feeds the withdrawal-record list: each PayWithdrawRecord row shows the order number, the
 * formatted apply time, the requested amount, the fee, the amount actually received and a state
 * name. The money values get the yuan sign. setData swaps the contents silently, ahead of a fresh
 * setAdapter. addData appends a further page and clearData empties the list, and both notify
 * immediately. Rows are reused through a ViewHolder kept in the tag.
 */
package com.telveno.pdmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.PayWithdrawRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录列表适配器：提现单号、申请时间、提现金额、手续费、实际到账、状态
 */
public class WithdrawalRecordAdapter extends BaseAdapter {
	private List<PayWithdrawRecord> mData = new ArrayList<PayWithdrawRecord>();
	private LayoutInflater inflater;

	public WithdrawalRecordAdapter(Context context) {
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
	public void setData(List<PayWithdrawRecord> listPo) {
		mData.clear();
		// listPo must be non-null: on null, addAll throws after the old rows were already cleared.
		mData.addAll(listPo);
	}

	public void addData(List<PayWithdrawRecord> listPo) {
		// Rows accumulate until clearData or setData, so the caller must clear before reloading
		// the first page.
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
			convertView = inflater.inflate(R.layout.withdrawal_record_item, null);
			viewHolder = new ViewHolder();
			viewHolder.withdrawOrderText = (TextView) convertView.findViewById(R.id.withdrawOrderText);
			viewHolder.withdrawTimeText = (TextView) convertView.findViewById(R.id.withdrawTimeText);
			viewHolder.withdrawAmountText = (TextView) convertView.findViewById(R.id.withdrawAmountText);
			viewHolder.poundageText = (TextView) convertView.findViewById(R.id.poundageText);
			viewHolder.realAmountText = (TextView) convertView.findViewById(R.id.realAmountText);
			viewHolder.withdrawStateText = (TextView) convertView.findViewById(R.id.withdrawStateText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PayWithdrawRecord bean = mData.get(position);
		if (bean != null) {
			viewHolder.withdrawOrderText.setText(bean.withdraw_order);
			viewHolder.withdrawTimeText.setText(bean.getWithdrawTime());
			// Amounts print exactly as stored: withdraw_cmount 100 and poundage 2 show ￥100 and
			// ￥2. real_cmount is read from the record, not computed here, and getStateName is
			// called only for a non-null state.
			viewHolder.withdrawAmountText.setText("￥" + bean.withdraw_cmount);
			viewHolder.poundageText.setText("￥" + bean.poundage);
			viewHolder.realAmountText.setText("￥" + bean.real_cmount);
			// 状态为空时不显示状态名
			viewHolder.withdrawStateText.setText(bean.state == null ? "" : bean.getStateName());
		}
		return convertView;
	}

	class ViewHolder {
		TextView withdrawOrderText;
		TextView withdrawTimeText;
		TextView withdrawAmountText;
		TextView poundageText;
		TextView realAmountText;
		TextView withdrawStateText;
	}
}
