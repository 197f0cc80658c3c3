/*
 * Pull-to-refresh and load-more logic shared by XListView and XScrollView. It owns the header and
 * footer views, the enable and busy flags, and the listener, and turns finger moves into header
 * heights. A refresh starts on a release past the header's full height or from autoRefresh. A load
 * starts from a footer click or the host's bottom check. Each sets a busy flag that blocks repeats
 * until loadComplete clears both.
 */
package com.telveno.pdmm.widget.xListView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 下拉刷新、加载更多的头部、底部、状态与手势，XListView和XScrollView共用
 */
class XPullHelper {

	/** 下拉距离与头部展开高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	final XListViewHeader mHeader;
	final XListViewFooter mFooter;
	XListView.IXListViewListener mListener;

	/**
	 * -1 means no gesture is being tracked, and onTouchEvent starts tracking from any event when
	 * it missed ACTION_DOWN.
	 */
	private float mLastY = -1;
	/** 本次拖动中头部的高度（保留小数，慢慢拖动也能拉出） */
	private float mPullHeight;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	boolean mEnableAutoLoad = false;

	XPullHelper(Context context) {
		mHeader = new XListViewHeader(context);
		mFooter = new XListViewFooter(context);
		mFooter.hide();
		mFooter.setOnContentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/**
	 * 是否可以下拉刷新
	 */
	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			mHeader.setVisibleHeight(0);
		}
	}

	/**
	 * 是否可以加载更多，不可以时隐藏底部
	 */
	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooter.show();
			// Re-enabling during a load keeps the footer in its loading state.
			mFooter.setState(mPullLoading ? XListViewFooter.STATE_LOADING : XListViewFooter.STATE_NORMAL);
		} else {
			mFooter.hide();
		}
	}

	/**
	 * 设置头部显示的最后刷新时间
	 */
	void setRefreshTime(String time) {
		mHeader.setRefreshTime(time);
	}

	/**
	 * 展开头部并开始刷新（调用监听器的onRefresh）
	 */
	void autoRefresh() {
		if (!mEnablePullRefresh) {
			return;
		}
		mHeader.setVisibleHeight(mHeader.getContentHeight());
		startRefresh();
	}

	/**
	 * 刷新/加载结束：收起头部，底部恢复，更新刷新时间
	 */
	void loadComplete(String time) {
		mPullRefreshing = false;
		mHeader.setState(XListViewHeader.STATE_NORMAL);
		mHeader.setVisibleHeight(0);
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setState(XListViewFooter.STATE_NORMAL);
		}
		setRefreshTime(time);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeader.setState(XListViewHeader.STATE_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooter.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** 手势：atTop 时下拉（或头部已拉出时上推）改变头部高度，返回是否改变了 */
	boolean onTouchEvent(MotionEvent ev, boolean atTop) {
		boolean pulled = false;
		if (mLastY == -1) {
			mLastY = ev.getRawY();
			mPullHeight = mHeader.getVisibleHeight();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullHeight = mHeader.getVisibleHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉（或头部已拉出时上推）改变头部高度
			if (mEnablePullRefresh && !mPullRefreshing && atTop
					&& (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
				// Moving up only shrinks a header that is already showing; otherwise an upward
				// move is left to normal scrolling. Dividing by 1.8 makes the header grow slower
				// than the finger, so a 90 px drag adds 50 px. The float keeps fractions, so slow
				// 1 px moves still add up.
				mPullHeight = Math.max(0, mPullHeight + deltaY / OFFSET_RADIO);
				mHeader.setVisibleHeight((int) mPullHeight);
				mHeader.setState(mHeader.getVisibleHeight() > mHeader.getContentHeight()
						? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				pulled = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松开：拉出超过头部高度则刷新，否则收起
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeader.getVisibleHeight() > 0) {
				// Past full height, the header snaps back to full height and refreshes; otherwise
				// it collapses. With a full height of 60, a release at 61 refreshes and a release
				// at 60 does not.
				if (mHeader.getVisibleHeight() > mHeader.getContentHeight()) {
					mHeader.setVisibleHeight(mHeader.getContentHeight());
					startRefresh();
				} else {
					mHeader.setVisibleHeight(0);
				}
			}
			break;
		}
		return pulled;
	}
}
