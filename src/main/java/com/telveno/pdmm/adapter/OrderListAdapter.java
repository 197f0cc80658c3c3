/*
 * Shows one row per order: order fields, the first item's name, spec, price, quantity and image,
 * and one action button. The button's label and style come from config_id and orderstatus. A click
 * passes the order and an action code of 1, 2 or 6 to the OrderBtnClickListener given to the
 * constructor. setData leaves the refresh to the caller, while addData and clearData notify.
 */
package com.telveno.pdmm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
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

public class OrderListAdapter extends BaseAdapter {
	private List<OrderPo> mData = new ArrayList<OrderPo>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Loaded once in the constructor, and every row's button uses these same two Drawable objects.
	 */
	private Drawable deliver_bg_drawable;
	private Drawable price_bg_drawable;
	private OrderListFragment.OrderBtnClickListener orderBtnClickListener;
	public OrderListAdapter(Context context,OrderListFragment.OrderBtnClickListener orderBtnClickListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		deliver_bg_drawable=context.getResources().getDrawable(R.drawable.deliver_btn_normal);
		price_bg_drawable=context.getResources().getDrawable(R.drawable.price_btn_normal);
		this.orderBtnClickListener=orderBtnClickListener;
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

		// Final copies let the click listener capture this row's order. Because a new listener is
		// set on every bind, a recycled row never calls back with the order it showed before.
		final OrderPo bean = mData.get(position);
		final ViewHolder holder=viewHolder;
		if (bean != null) {
			// Only the first item is shown. With an empty list, these views keep whatever a reused
			// row showed before, and a null items list would throw.
			if (bean.items.size() > 0) {
				OrderItemPo orderItemPo = bean.items.get(0);
				viewHolder.productNameText.setText(orderItemPo.product_name);
				viewHolder.specText.setText(orderItemPo.unit_key);
				viewHolder.priceText.setText("￥"+orderItemPo.product_price);
				// A null quantity shows as "x0". A quantity of 2 shows as "x2".
				String productQuantity=String.valueOf(orderItemPo.product_quantity==null?"0":orderItemPo.product_quantity);
				viewHolder.numText.setText("x"+productQuantity);
				ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(orderItemPo.img_path),
						viewHolder.img);
			}
			viewHolder.orderStateNameText.setText(bean.orderStateName);
			viewHolder.shipNameText.setText(bean.ship_name);
			viewHolder.ordersnText.setText(bean.ordersn);
			// create_time is read as epoch milliseconds and formatted in the device's default time
			// zone. For example, 0 becomes 1970-01-01 00:00 in UTC.
			viewHolder.createTimeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.create_time)));
			// "1".equals handles a null config_id. Status 0 with any other config_id falls through
			// to the last branch.
			if("1".equals(bean.config_id)&&bean.orderstatus==0)
			{
				viewHolder.operateBtn.setVisibility(View.VISIBLE);
				viewHolder.operateBtn.setBackgroundDrawable(price_bg_drawable);
				// Padding is set after the background because a background with its own padding
				// replaces the view's padding. These values are in pixels, while the text size is
				// in dip.
				viewHolder.operateBtn.setPadding(15, 10, 15, 10);
				viewHolder.operateBtn.setText("改价");
				viewHolder.operateBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				viewHolder.operateBtn.setTextColor(0xffa6defe);
			}
			else if(bean.orderstatus==2)
			{
				viewHolder.operateBtn.setVisibility(View.VISIBLE);
				viewHolder.operateBtn.setBackgroundDrawable(deliver_bg_drawable);
				viewHolder.operateBtn.setPadding(15, 10, 15, 10);
				viewHolder.operateBtn.setText("发货");
				viewHolder.operateBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				viewHolder.operateBtn.setTextColor(0xff82eaa8);
			}
			else if(bean.orderstatus==3)
			{
				viewHolder.operateBtn.setVisibility(View.GONE);
			}
			else if(bean.orderstatus==4)
			{
				viewHolder.operateBtn.setVisibility(View.GONE);
			}
			else if(bean.orderstatus==5)
			{
				viewHolder.operateBtn.setVisibility(View.GONE);
			}
			else if(bean.orderstatus==6)
			{
				viewHolder.operateBtn.setVisibility(View.VISIBLE);
				viewHolder.operateBtn.setBackgroundDrawable(deliver_bg_drawable);
				viewHolder.operateBtn.setPadding(15, 10, 15, 10);
				viewHolder.operateBtn.setText("同意退货");
				viewHolder.operateBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				viewHolder.operateBtn.setTextColor(0xff82eaa8);
			}
			else
			{
				// Status 7, status 1 and status 0 without online payment offer no action.
				viewHolder.operateBtn.setVisibility(View.GONE);
			}
			// The action is chosen by the label currently shown on the button
			viewHolder.operateBtn.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					// The labels compared here must match exactly the strings set above, so
					// renaming a label means changing both places. Any other text sends no
					// callback.
					if(holder.operateBtn.getText().toString().equals("改价"))
					{
						orderBtnClickListener.click(bean, 1);
					}
					else if(holder.operateBtn.getText().toString().equals("发货"))
					{
						orderBtnClickListener.click(bean, 2);
					}
					else if(holder.operateBtn.getText().toString().equals("同意退货"))
					{
						orderBtnClickListener.click(bean, 6);
					}
				}
			});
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
