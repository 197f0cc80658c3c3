/*
 * Builds the 300 ms translate animations that slide panels sideways and hide or show a top bar.
 * Each call returns a new Animation for the caller to start on its view.
 */
package com.telveno.pdmm.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画辅助类
 */
public class AnimUtil {

	private static final long DURATION = 300;

	/**
	 * 从右侧移入
	 */
	public static Animation inFromRightAnimation() {
		// RELATIVE_TO_PARENT 1.0 is one full parent width, so the view enters from just past the
		// right edge.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		return animation;
	}

	/**
	 * 向右侧移出
	 */
	public static Animation outToRightAnimation() {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		return animation;
	}

	/**
	 * 顶部栏收起：从原位置向上移出自身高度，停在结束位置（预览页第一次点击时隐藏顶部栏）
	 */
	public static Animation moveUpToDownAnimationSelf(View view) {
		// Uses the view's current pixel height, so a view not yet laid out has height 0 and
		// doesn't move. setFillAfter only keeps the drawn position; layout and touch area stay in
		// place.
		Animation animation = new TranslateAnimation(0, 0, 0, -view.getHeight());
		animation.setDuration(DURATION);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * 顶部栏放下：从上方移回原位置（预览页再次点击时显示顶部栏）
	 */
	public static Animation moveDownToUpAnimation(View view) {
		Animation animation = new TranslateAnimation(0, 0, -view.getHeight(), 0);
		animation.setDuration(DURATION);
		animation.setFillAfter(true);
		return animation;
	}
}
