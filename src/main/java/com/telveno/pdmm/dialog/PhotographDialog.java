/*
 * Shows a list of photo sources whose rows depend on state and reports the tapped row to
 * PhotographDialogListener. The class itself is the list's item-click listener, so onItemClick
 * relies on the dialog field set in showPhotographDialog. Both callbacks are skipped when no
 * listener was given.
 */
package com.telveno.pdmm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.telveno.pdmm.R;

import java.util.ArrayList;
import java.util.List;

public class PhotographDialog  implements AdapterView.OnItemClickListener {
	
	private Activity activity;
	private PhotographDialogListener listener;
	private Dialog dialog;
	/**
	 * 0 lists camera and album, 1 only camera, 2 only album; any other value leaves the list
	 * empty.
	 */
	private int state = 0;  
	public PhotographDialog(Activity activity, PhotographDialogListener listener){
		this.activity=activity;
		this.listener=listener;	
	}
	public PhotographDialog(Activity activity, PhotographDialogListener listener,int state){
		this.activity=activity;
		this.listener=listener;	
		this.state = state;
	}
	
	public void showPhotographDialog() {
			
		// Rows are filtered by state, so the same position can mean different sources: with state
		// 2 the album row is position 0, the value the camera row gets with state 0 or 1.
		List<String> photographList = new ArrayList<String> ();
		if (state == 0) {
			photographList.add("拍照");
			photographList.add("从相册中选择");	
		}else if (state == 1) {//拍照
			photographList.add("拍照");	
		}else if (state == 2) {
			photographList.add("从相册中选择");	
		}
		View view = activity.getLayoutInflater().inflate(R.layout.photograp_dialog, null);		
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter(activity, R.layout.photograp_dialog_item, R.id.nameText, photographList));
		listView.setOnItemClickListener(this);

		// 对话框
		dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window alertDialogWindow = dialog.getWindow();
		Button button_cancle = (Button)view.findViewById(R.id.button_cancle_three);
		button_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this button calls onCancel; an outside tap closes the dialog with no
				// callback, since no OnCancelListener is set.
				dialog.dismiss();
				if(listener!=null){
					listener.onCancel();
				}
				
			}
		});
		alertDialogWindow.setWindowAnimations(R.style.show_photograpDialog_animstyle);
		WindowManager.LayoutParams  wl=alertDialogWindow.getAttributes();
		// 设置显示位置
	    wl.x = 0; //  x 位置 
		// y is set to the full display height, e.g. 1920 on a screen 1920 pixels tall, and the
		// width spans the screen; these take effect through onWindowAttributesChanged below.
		wl.y =activity.getWindowManager().getDefaultDisplay().getHeight(); // y  位置
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 将属性设置给窗体
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);     // 点击空白部分，对话框消失
		dialog.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the row index in the state-filtered list, not a fixed source code.
		dialog.dismiss();
            if(listener!=null){
            	listener.onSelect(position);
            }
		
	}
	/**
	 * 描述:拍照提示框回调
	 */
	public interface PhotographDialogListener{
		/**
		 * type is the tapped row index and has to be read together with the state the dialog was
		 * built with.
		 */
		void onSelect(int type);
		void onCancel();	
	}
	
}
