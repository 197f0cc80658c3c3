/*
 * Shows any list in a selection dialog, one text row per element using its toString. Rows are
 * aligned by a gravity fixed at construction, centred by default. The constructor copies the given
 * list, so later edits to that list don't change the rows.
 */
package com.telveno.pdmm.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telveno.pdmm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择框的适配器，每行显示对象的toString()
 */
public class ListDialogAdapter<T> extends BaseAdapter {
	private List<T> mData = new ArrayList<T>();
	private LayoutInflater inflater;
	private int gravity;

	public ListDialogAdapter(Activity activity, List<T> list) {
		this(activity, list, Gravity.CENTER);
	}

	/**
	 * @param gravity 行内文字的对齐方式
	 */
	public ListDialogAdapter(Activity activity, List<T> list, int gravity) {
		inflater = LayoutInflater.from(activity);
		// A null list yields an empty adapter.
		if (list != null) {
			mData.addAll(list);
		}
		this.gravity = gravity;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_dialog_item, null);
		}
		// The view is looked up on every call instead of cached in a holder. Gravity is reapplied
		// each time so recycled rows keep the same alignment.
		textView = (TextView) convertView.findViewById(R.id.listDialogItemText);
		textView.setGravity(gravity);
		T bean = mData.get(position);
		// Null elements become blank rows.
		textView.setText(bean == null ? "" : bean.toString());
		return convertView;
	}
}
