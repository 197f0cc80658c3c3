/*
 * Shows orders with the same row layout as the order list, but read-only: the action button is
 * hidden on every bind. Rows show the first item's details and the order's state, ship name,
 * number and creation time. setData leaves the refresh to the caller, while addData and clearData
 * notify.
 */
package com.telveno.pdmm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.order.OrderListFragment;
import com.telveno.pdmm.model.OrderItemPo;
import com.telveno.pdmm.model.OrderPo;
import com.telveno.pdmm.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderSearchAdapter extends BaseAdapter {
	private List<OrderPo> mData = new ArrayList<OrderPo>();
	private LayoutInflater inflater;
	private Context context;

	public OrderSearchAdapter(Context context,OrderListFragment.OrderBtnClickListener orderBtnClickListener) {
		this.context = context;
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
	 * Replaces the contents without notifying, so the caller refreshes the list afterwards.
	 */
	public void setData(List<OrderPo> listPo) {
		mData.clear();
		mData.addAll(listPo);
	}

	public void addData(List<OrderPo> listPo) {
		mData.addAll(listPo);
		notifyDataSetChanged();
	}

	public void clearData() {
		mData.clear();
		notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.orderStateNameText = (TextView) convertView.findViewById(R.id.orderStateNameText);
			viewHolder.shipNameText = (TextView) convertView.findViewById(R.id.shipNameText);
			viewHolder.ordersnText = (TextView) convertView.findViewById(R.id.ordersnText);
			viewHolder.createTimeText = (TextView) convertView.findViewById(R.id.createTimeText);
			viewHolder.productNameText = (TextView) convertView.findViewById(R.id.productNameText);
			viewHolder.specText = (TextView) convertView.findViewById(R.id.specText);
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.priceText);
			viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);
			viewHolder.operateBtn = (Button) convertView.findViewById(R.id.operateBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Hidden before the null check, so even a reused row bound to a null order never shows the
		// button.
		viewHolder.operateBtn.setVisibility(View.GONE);

		OrderPo bean = mData.get(position);

		if (bean != null) {
			// Only the first item is shown. With no items, these views keep the values of a reused
			// row.
			if (bean.items.size() > 0) {
				OrderItemPo orderItemPo = bean.items.get(0);
				viewHolder.productNameText.setText(orderItemPo.product_name);
				// Both a null and an empty spec show "--", so the spec cell is never blank.
				if(orderItemPo.unit_key==null||"".equals(orderItemPo.unit_key)){
					viewHolder.specText.setText("--");
				}else{
				viewHolder.specText.setText(orderItemPo.unit_key);
			}
			    viewHolder.priceText.setText("￥"+orderItemPo.product_price);
				// A null quantity gives "x0".
				String productQuantity=String.valueOf(orderItemPo.product_quantity==null?"0":orderItemPo.product_quantity);
				viewHolder.numText.setText("x"+productQuantity);
				ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(orderItemPo.img_path),
						viewHolder.img);
			}
			viewHolder.orderStateNameText.setText(bean.orderStateName);
			viewHolder.shipNameText.setText(bean.ship_name);
			viewHolder.ordersnText.setText(bean.ordersn);
			// create_time is epoch milliseconds shown as local date and minute, the same as in the
			// order list.
			viewHolder.createTimeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.create_time)));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView orderStateNameText;
		TextView shipNameText;
		TextView ordersnText;
		TextView createTimeText;
		TextView productNameText;
		TextView specText;
		TextView priceText;
		TextView numText;
		Button operateBtn;
	}
}
