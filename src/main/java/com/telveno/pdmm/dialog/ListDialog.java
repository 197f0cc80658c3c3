/*
 * Shows a titled list picker in a dialog. Items go to a ListDialogAdapter, and tapping one
 * dismisses the dialog and passes the item to onSelect. The no-argument showListDialog uses the
 * list given to the constructor and lets an outside touch close the dialog without telling the
 * listener. The overloads that take a list show that list, ignore outside touches and report
 * closing through onCancel. The class itself handles item clicks for whichever list is showing.
 */
package com.telveno.pdmm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.adapter.ListDialogAdapter;

import java.util.List;

/**
 * 列表选择提示
 *
 */
public class ListDialog<T> implements AdapterView.OnItemClickListener {

	private Activity activity;
	private Dialog dialog;
	private ListDialogListener listener;
	// 提示文字
	private String title;
	/**
	 * Stays 0, meaning no gravity, unless a constructor with a title sets it.
	 */
	private int titleGravity;
	/**
	 * Read only by the no-argument showListDialog. The overloads show their own argument instead.
	 */
	private List<T> list;


	public ListDialog(Activity activity, ListDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public ListDialog(Activity activity, String title, int titleGravity,
			ListDialogListener listener) {
		this.activity = activity;
		this.title = title;
		this.titleGravity = titleGravity;
		this.listener = listener;
	}
	
	public ListDialog(Activity activity,List<T> list,ListDialogListener listener) {
		this.activity = activity;
		this.list =list;
		this.listener = listener;
	}

	public ListDialog(Activity activity, String title, int titleGravity,
			List<T> list,ListDialogListener listener) {
		this.activity = activity;
		this.title = title;
		this.titleGravity = titleGravity;
		this.list =list;
		this.listener = listener;
	}

	public void showListDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		View dialogV = activity.getLayoutInflater().inflate(
				R.layout.list_dialog, null);
		TextView titleText = (TextView) dialogV.findViewById(R.id.titleText);
		// title is null when a constructor without one was used, and setText(null) shows empty
		// text.
		titleText.setText(title);
		titleText.setGravity(titleGravity);

		ListView listView = (ListView) dialogV.findViewById(R.id.listView);

		listView.setAdapter(new ListDialogAdapter<T>(activity, list));
		listView.setOnItemClickListener(this);

		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(dialogV, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setAttributes(lp);
		// In this variant, an outside touch closes the dialog with no callback.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		ImageButton cancelBtn = (ImageButton) dialog.findViewById(R.id.dialog_close);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only dismisses. Unlike the overloads, the listener is not told.
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Items are centred by default.
	 */
	public <T> void showListDialog(List<T> list) {
		showListDialog(list, Gravity.CENTER);
	}
	
	

	public <T> void showListDialog(List<T> list, int itemGravity){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		View dialogV = activity.getLayoutInflater().inflate(
				R.layout.list_dialog, null);
		TextView titleText = (TextView) dialogV.findViewById(R.id.titleText);
		titleText.setText(title);
		titleText.setGravity(titleGravity);

		ListView listView = (ListView) dialogV.findViewById(R.id.listView);

		// itemGravity goes to the adapter. The list passed to this method is shown, not the field.
		listView.setAdapter(new ListDialogAdapter<T>(activity, list,itemGravity));
		listView.setOnItemClickListener(this);

		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(dialogV, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		ImageButton cancelBtn = (ImageButton) dialog.findViewById(R.id.dialog_close);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onCancel runs before dismiss. dismiss itself does not fire the cancel listener,
				// so onCancel is reported only once.
				listener.onCancel();
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dismissed before onSelect, so the listener runs after the dialog is gone. The item is
		// taken from the adapter, so it comes from whichever list the showing variant was given.
		dialog.dismiss();
		@SuppressWarnings("unchecked")
		T obj = (T) parent.getItemAtPosition(position);
		// With no listener, a tap only closes the dialog.
		if(listener != null){
			listener.onSelect(obj);
		}
	}

	public interface ListDialogListener {
		/**
		 * The item arrives as Object, so the caller casts it back to its own item type.
		 */
		void onSelect(Object obj);

		void onCancel();
	}

}
