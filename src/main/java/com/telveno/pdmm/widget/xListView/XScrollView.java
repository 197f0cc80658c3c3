package com.telveno.pdmm.widget.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新、加载更多的ScrollView
 * @description 内容通过setView放入（布局里不要再放子控件）；在顶部下拉超过头部高度后松开即刷新，
 * 点击底部或（开启自动加载时）滑动到底部即加载更多
 */
public class XScrollView extends ScrollView {

	/** 下拉距离与头部展开高度的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	private float mLastY = -1;
	/** 本次拖动中头部的高度（保留小数，慢慢拖动也能拉出） */
	private float mPullHeight;

	private IXScrollViewListener mListener;

	private LinearLayout mContentLayout;
	private XListViewHeader mHeader;
	private LinearLayout mContainer;
	private XListViewFooter mFooter;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private boolean mEnableAutoLoad = false;

	public XScrollView(Context context) {
		super(context);
		initView(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);

		mHeader = new XListViewHeader(context);
		mContentLayout.addView(mHeader, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContentLayout.addView(mContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mFooter = new XListViewFooter(context);
		mFooter.hide();
		mFooter.setOnContentClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mContentLayout.addView(mFooter, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(mContentLayout, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置要显示的内容
	 */
	public void setView(View content) {
		mContainer.removeAllViews();
		mContainer.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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

	public void setIXScrollViewListener(IXScrollViewListener listener) {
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
			if (mEnablePullRefresh && !mPullRefreshing && getScrollY() == 0
					&& (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
				mPullHeight = Math.max(0, mPullHeight + deltaY / OFFSET_RADIO);
				mHeader.setVisibleHeight((int) mPullHeight);
				mHeader.setState(mHeader.getVisibleHeight() > mHeader.getContentHeight()
						? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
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
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滑动到底部，自动加载更多
		if (mEnableAutoLoad && t > oldt && t + getHeight() >= mContentLayout.getHeight()) {
			startLoadMore();
		}
	}

	/**
	 * 刷新及加载更多的监听
	 */
	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
