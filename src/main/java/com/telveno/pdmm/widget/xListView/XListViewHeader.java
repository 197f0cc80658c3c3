/*
 * The pull-to-refresh header. The inflated content starts at height 0 inside an outer
 * LinearLayout, and its layout height is what callers change to reveal it. setState swaps the hint
 * text and progress bar among normal, ready and refreshing, and skips a state that is already set.
 * getContentHeight is the full height read from resources, which callers compare with the visible
 * height.
 */
package com.telveno.pdmm.widget.xListView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telveno.pdmm.R;

/**
 * 下拉刷新的头部，XListView和XScrollView共用
 * @description 外层LinearLayout包住内容，通过改变内容的高度显示/收起头部
 */
class XListViewHeader extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_READY = 1;
	static final int STATE_REFRESHING = 2;

	private View mContent;
	private ProgressBar mProgressBar;
	private TextView mHintText;
	private TextView mTimeText;
	/**
	 * -1 matches no state, so the constructor's first setState(STATE_NORMAL) really sets the
	 * texts.
	 */
	private int mState = -1;
	/** 头部完全展开时的高度 */
	private int mContentHeight;

	XListViewHeader(Context context) {
		super(context);
		mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		mProgressBar = (ProgressBar) mContent.findViewById(R.id.xlistview_header_progressbar);
		mHintText = (TextView) mContent.findViewById(R.id.xlistview_header_hint_text);
		mTimeText = (TextView) mContent.findViewById(R.id.xlistview_header_time);
		mContentHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		setState(STATE_NORMAL);
	}

	void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		if (state == STATE_REFRESHING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintText.setText(R.string.xlistview_header_hint_loading);
		} else if (state == STATE_READY) {
			mProgressBar.setVisibility(View.GONE);
			mHintText.setText(R.string.xlistview_header_hint_ready);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mHintText.setText(R.string.xlistview_header_hint_normal);
		}
	}

	void setVisibleHeight(int height) {
		if (height < 0) {
			// A negative height is clamped to 0, so a header pushed up past closed just takes no
			// space.
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		lp.height = height;
		mContent.setLayoutParams(lp);
	}

	int getVisibleHeight() {
		// This reads the layout height that setVisibleHeight stored, not the measured height, so
		// it is correct before layout runs.
		return mContent.getLayoutParams().height;
	}

	int getContentHeight() {
		return mContentHeight;
	}

	void setRefreshTime(String time) {
		mTimeText.setText(time);
	}
}
