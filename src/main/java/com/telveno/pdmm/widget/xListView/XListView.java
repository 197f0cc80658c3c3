package com.telveno.pdmm.widget.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、加载更多的ListView
 * @description 第0项是下拉刷新的头部（不可点击），数据项从1开始；
 * 在顶部下拉超过头部高度后松开即刷新，点击底部或（开启自动加载时）滑动到底部即加载更多
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与头部展开高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	private float mLastY = -1;
	/** 本次拖动中头部的高度（保留小数，慢慢拖动也能拉出） */
	private float mPullHeight;

	private IXListViewListener mListener;

	private XListViewHeader mHeader;
	private XListViewFooter mFooter;
	private boolean mFooterAdded = false;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private boolean mEnableAutoLoad = false;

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
		super.setOnScrollListener(this);

		mHeader = new XListViewHeader(context);
		addHeaderView(mHeader, null, false);

		mFooter = new XListViewFooter(context);
		mFooter.hide();
		mFooter.setOnContentClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次（调用方刷新后会重新setAdapter）
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			mHeader.setVisibleHeight(0);
		}
	}

	/**
	 * 是否可以加载更多，不可以时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooter.show();
			mFooter.setState(mPullLoading ? XListViewFooter.STATE_LOADING : XListViewFooter.STATE_NORMAL);
		} else {
			mFooter.hide();
		}
	}

	/**
	 * 滑动到底部时是否自动加载更多
	 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 设置头部显示的最后刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeader.setRefreshTime(time);
	}

	/**
	 * 展开头部并开始刷新（调用监听器的onRefresh）
	 */
	public void autoRefresh() {
		if (!mEnablePullRefresh) {
			return;
		}
		mHeader.setVisibleHeight(mHeader.getContentHeight());
		startRefresh();
	}

	/**
	 * 刷新/加载结束：收起头部，底部恢复，更新刷新时间
	 */
	public void loadComplete(String time) {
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

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooter.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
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
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
				mPullHeight = Math.max(0, mPullHeight + deltaY / OFFSET_RADIO);
				mHeader.setVisibleHeight((int) mPullHeight);
				mHeader.setState(mHeader.getVisibleHeight() > mHeader.getContentHeight()
						? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松开：拉出超过头部高度则刷新，否则收起
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeader.getVisibleHeight() > 0) {
				if (mHeader.getVisibleHeight() > mHeader.getContentHeight()) {
					mHeader.setVisibleHeight(mHeader.getContentHeight());
					startRefresh();
				} else {
					mHeader.setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滑动时已到底部，自动加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnableAutoLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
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
