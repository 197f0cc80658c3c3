/*
 * A dropdown menu of strings shown in a PopupWindow. The constructor inflates the list layout and
 * binds an ArrayAdapter to the items list. addItems appends to that list and notifies the adapter,
 * and showAsDropDown places the popup under an anchor view. Clicks go to the listener set on the
 * inner ListView, and dismiss closes the popup.
 */
package com.telveno.pdmm.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telveno.pdmm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表菜单
 * @description 在某个控件下方弹出文字列表，点击项由调用方处理（item为String）
 */
public class ListViewPopMenu {

	private PopupWindow popupWindow;
	private ListView listView;
	private List<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public ListViewPopMenu(Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.list_pop_menu, null);
		listView = (ListView) view.findViewById(R.id.list_pop_menu_list);
		// The adapter wraps the same items list held in the field, so changing items is what
		// changes the menu.
		adapter = new ArrayAdapter<String>(activity, R.layout.list_pop_menu_item, R.id.list_pop_menu_item_text, items);
		listView.setAdapter(adapter);

		popupWindow = new PopupWindow(view,
				activity.getResources().getDimensionPixelSize(R.dimen.list_pop_menu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景才能点外部或返回键关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	/**
	 * 添加菜单项
	 */
	public void addItems(List<String> list) {
		// Duplicates are kept and nothing here removes items, so repeated calls only grow the
		// menu.
		items.addAll(list);
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * 在控件下方显示
	 */
	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
