/*
 * A ScrollView with pull-to-refresh and load-more built on XPullHelper. At construction it holds
 * one vertical LinearLayout: the header, a container for the caller's view, then the footer, so
 * setView replaces only the container's child. Touch events go to the helper, with the top check
 * taken from the scroll offset. When auto load is on, a downward scroll that reaches the layout's
 * end starts a load. Listener and refresh calls behave as in XListView.
 */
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

	private XPullHelper mPull;
	private LinearLayout mContentLayout;
	private LinearLayout mContainer;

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
		mPull = new XPullHelper(context);
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		mContentLayout.addView(mPull.mHeader, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContentLayout.addView(mContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mContentLayout.addView(mPull.mFooter, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// A ScrollView hosts a single direct child, so this layout is that child and content must
		// come through setView.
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

	public void setIXScrollViewListener(IXScrollViewListener listener) {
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
		// The helper's result is not used here, and the ScrollView still handles the same event
		// afterward.
		mPull.onTouchEvent(ev, getScrollY() == 0);
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滑动到底部，自动加载更多
		if (mPull.mEnableAutoLoad && t > oldt && t + getHeight() >= mContentLayout.getHeight()) {
			// t > oldt limits this to downward scrolls. With a view height of 800 and a layout of
			// 2000, it fires once t reaches 1200, and startLoadMore ignores repeats while a load
			// runs.
			mPull.startLoadMore();
		}
	}

	/**
	 * 刷新及加载更多的监听
	 */
	public interface IXScrollViewListener extends XListView.IXListViewListener {
	}
}
