/*
 * Preview screen that takes a photo path list and a start position from the intent extras and lets
 * the user remove photos one at a time. On confirm it returns the removed paths as delPhotosList
 * with RESULT_OK. Back finishes without setting a result.
 */
package com.telveno.pdmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telveno.pdmm.R;

import java.util.ArrayList;

/**
 * 图片预览
 */
public class PhotoPreviewActivity extends BasePhotoPreviewActivity implements
		View.OnClickListener {

	/**
	 * Paths removed in this session, in the order they were deleted.
	 */
	private ArrayList<String> delPhotosList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backImgBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		delPhotosList = new ArrayList<String>();

		Bundle bundle = getIntent().getExtras();
		init(bundle);
	}

	protected void init(Bundle bundle) {
		if (null != bundle) {
			// Without a "photos" extra nothing is bound, and the pager stays empty.
			if (bundle.containsKey("photos")) {
				photos = (ArrayList<String>) bundle.getSerializable("photos");
				current = bundle.getInt("position", 0);
				updatePercent();
				bindData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImgBtn:
			this.finish();
			break;
		case R.id.deleteBtn:
			// The last remaining photo cannot be deleted, so the list never becomes empty.
			if(photos.size()!=1){
				int currentItem = viewPager.getCurrentItem();
				String path = photos.get(currentItem);
				if (null != path && path.length() > 0) {
					delPhotosList.add(path);
					// Removes the first entry equal to path; with duplicate paths that may be an
					// earlier entry than the one shown.
					photos.remove(path);
					viewPager.getAdapter().notifyDataSetChanged();
					updatePercent();
				}
			}
			break;
		case R.id.confirmBtn:
			Intent data = new Intent();
			data.putStringArrayListExtra("delPhotosList", delPhotosList);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

}
