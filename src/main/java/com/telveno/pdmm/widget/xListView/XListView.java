/*
 * A ListView with pull-to-refresh and load-more that hands all state and gesture work to one
 * XPullHelper. The header is added at construction as a row 0 that cannot be selected, and the
 * footer is added on the first setAdapter. Touch and scroll-stop events go to the helper. The
 * public setters only forward to the helper, and callers must call loadComplete after each
 * onRefresh or onLoadMore, because the helper refuses a new refresh or load while its busy flag is
 * set.
 */
package com.telveno.pdmm.widget.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、加载更多的ListView
 * @description 第0项是下拉刷新的头部（不可点击），数据项从1开始；
 * 在顶部下拉超过头部高度后松开即刷新，点击底部或（开启自动加载时）滑动到底部即加载更多
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private XPullHelper mPull;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// The list registers itself so onScrollStateChanged can detect that scrolling stopped at
		// the bottom.
		super.setOnScrollListener(this);
		mPull = new XPullHelper(context);
		addHeaderView(mPull.mHeader, null, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次（调用方刷新后会重新setAdapter）
		if (!mFooterAdded) {
			mFooterAdded = true;
			// The footer is added before super.setAdapter so it is part of the list the adapter is
			// wrapped with.
			addFooterView(mPull.mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	/**
	 * 是否可以加载更多，不可以时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	/**
	 * 滑动到底部时是否自动加载更多
	 */
	public void setAutoLoadEnable(boolean enable) {
		mPull.mEnableAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mPull.mListener = listener;
	}

	/**
	 * 设置头部显示的最后刷新时间
	 */
	public void setRefreshTime(String time) {
		mPull.setRefreshTime(time);
	}

	/**
	 * 展开头部并开始刷新（调用监听器的onRefresh）
	 */
	public void autoRefresh() {
		mPull.autoRefresh();
	}

	/**
	 * 刷新/加载结束：收起头部，底部恢复，更新刷新时间
	 */
	public void loadComplete(String time) {
		mPull.loadComplete(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper is told whether the header row is showing. When it resizes the header,
		// selecting row 0 keeps the list pinned to the top while the header grows.
		if (mPull.onTouchEvent(ev, getFirstVisiblePosition() == 0)) {
			setSelection(0);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滑动时已到底部，自动加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mPull.mEnableAutoLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so this fires when the footer row is
			// the last one visible.
			mPull.startLoadMore();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新及加载更多的监听
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
