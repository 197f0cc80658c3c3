/*
 * The load-more footer: an outer LinearLayout wraps an inflated layout and switches it between a
 * normal hint and a loading hint with a visible progress bar. show and hide change only the inner
 * content's visibility, so the outer view stays in the list while the content takes no space. The
 * click listener is attached to the content, so a hidden footer cannot be clicked.
 */
package com.telveno.pdmm.widget.xListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telveno.pdmm.R;

/**
 * 加载更多的底部，XListView和XScrollView共用
 * @description 不能加载更多时隐藏内容（高度为0）
 */
class XListViewFooter extends LinearLayout {

	static final int STATE_NORMAL = 0;
	static final int STATE_LOADING = 1;

	private View mContent;
	private ProgressBar mProgressBar;
	private TextView mHintText;

	XListViewFooter(Context context) {
		super(context);
		mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mProgressBar = (ProgressBar) mContent.findViewById(R.id.xlistview_footer_progressbar);
		mHintText = (TextView) mContent.findViewById(R.id.xlistview_footer_hint_text);
		setState(STATE_NORMAL);
	}

	void setState(int state) {
		if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintText.setText(R.string.xlistview_footer_hint_loading);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mHintText.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 点击底部时的处理
	 */
	void setOnContentClickListener(View.OnClickListener listener) {
		mContent.setOnClickListener(listener);
	}

	void show() {
		mContent.setVisibility(View.VISIBLE);
	}

	void hide() {
		mContent.setVisibility(View.GONE);
	}
}
