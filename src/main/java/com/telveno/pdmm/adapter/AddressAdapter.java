/*
 * Backs a list of region entries (MallLatn), one row per entry showing its name. Callers replace
 * the contents with setData and must then refresh the list themselves, because setData doesn't
 * notify observers. getView recycles rows through a ViewHolder kept in the row's tag.
 */
package com.telveno.pdmm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.model.MallLatn;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区（省、市、县）列表适配器
 */
public class AddressAdapter extends BaseAdapter {
	/**
	 * The adapter owns this list, and setData copies elements into it, so later edits to the
	 * caller's list don't change the rows.
	 */
	private List<MallLatn> mData = new ArrayList<MallLatn>();
	private LayoutInflater inflater;

	public AddressAdapter(Context context) {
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
	public void setData(List<MallLatn> listPo) {
		// listPo must be non-null: addAll throws NullPointerException after the clear has already
		// emptied the adapter.
		mData.clear();
		mData.addAll(listPo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// With no recycled row, the layout is inflated and its TextView cached in the tag, so
		// reused rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.address_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.addressNameText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MallLatn bean = mData.get(position);
		if (bean != null) {
			viewHolder.nameText.setText(bean.name);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
	}
}
