/*
 * Lists the products in one order: each OrderItemPo row shows image, name, spec (unit_key), price
 * with the yuan sign, and quantity as "x" plus the number. setData replaces the rows without
 * notifying. getView reuses rows through a ViewHolder kept in the tag, while images load through
 * the shared ImageLoader.
 */
package com.telveno.pdmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.OrderItemPo;
import com.telveno.pdmm.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情的商品列表适配器：图片、名称、规格、单价、数量
 */
public class OrderDetailAdapter extends BaseAdapter {
	private List<OrderItemPo> mData = new ArrayList<OrderItemPo>();
	private LayoutInflater inflater;

	public OrderDetailAdapter(Context context) {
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

	public void setData(List<OrderItemPo> listPo) {
		mData.clear();
		// A null list just clears the rows instead of throwing.
		if (listPo != null) {
			mData.addAll(listPo);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The five views are inflated and looked up only when no recycled row exists; the holder
		// goes into the row's tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.productNameText = (TextView) convertView.findViewById(R.id.productNameText);
			viewHolder.specText = (TextView) convertView.findViewById(R.id.specText);
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.priceText);
			viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrderItemPo bean = mData.get(position);
		if (bean != null) {
			viewHolder.productNameText.setText(bean.product_name);
			viewHolder.specText.setText(bean.unit_key);
			viewHolder.priceText.setText("￥" + bean.product_price);
			// 数量为空时显示x0
			String productQuantity = String.valueOf(bean.product_quantity == null ? "0" : bean.product_quantity);
			// A quantity of 3 gives x3; String.valueOf turns whatever type the field holds into
			// text.
			viewHolder.numText.setText("x" + productQuantity);
			// This runs on every bind, recycled rows included, so each reused ImageView is pointed
			// at the current item's image path.
			ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(bean.img_path), viewHolder.img);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView productNameText;
		TextView specText;
		TextView priceText;
		TextView numText;
	}
}
