/*
 * Full-screen pager that shows a list of image paths, one zoomable PhotoView per page. Subclasses
 * fill photos and current, then call updatePercent and bindData. The adapter builds pages from
 * photos, loading server paths through a full URL and other paths as local files. Page changes
 * update current and the n/count text, and tapping an image slides the top bar in or out. Removed
 * pages free their loaded bitmaps, and every page is rebuilt after a data change so removals show
 * at once.
 */
package com.telveno.pdmm.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.util.AnimUtil;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片预览
 */
public class BasePhotoPreviewActivity extends Activity implements
		ViewPager.OnPageChangeListener {

	protected HackyViewPager viewPager;
	@ViewInject(id = R.id.topLayout)
	RelativeLayout topLayout;
	protected ImageButton backImgBtn;
	@ViewInject(id = R.id.percentText)
	TextView percentText;
	protected TextView deleteBtn;
	protected TextView confirmBtn;
	@ViewInject(id = R.id.photoMenuLayout)
	RelativeLayout photoMenuLayout;
	/**
	 * Tracks which way the top bar last moved; each tap flips it and picks the opposite animation.
	 */
	protected boolean isUp;

	/**
	 * Filled by subclasses; until then it may be null, which getCount treats as zero pages, but
	 * updatePercent needs it set.
	 */
	protected ArrayList<String> photos;
	protected int current;

	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_photopreview);
		// Every view field, including the annotated ones, is looked up here after the layout is
		// set.
		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		backImgBtn = (ImageButton) findViewById(R.id.backImgBtn);
		percentText = (TextView) findViewById(R.id.percentText);
		deleteBtn = (TextView) findViewById(R.id.deleteBtn);
		confirmBtn = (TextView) findViewById(R.id.confirmBtn);
		photoMenuLayout = (RelativeLayout) findViewById(R.id.photoMenuLayout);

		viewPager.setOnPageChangeListener(this);

		// Images are cached on disk but not in memory and decoded as RGB_565, two bytes per pixel
		// instead of four, to hold down memory on large photos; one placeholder covers loading,
		// empty and failed images.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shangpin_picbg)
				.showImageForEmptyUri(R.drawable.shangpin_picbg)
				.showImageOnFail(R.drawable.shangpin_picbg).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Must be called after photos and current are set; the adapter is attached first so that
	 * setCurrentItem can open the pager at current.
	 */
	protected void bindData() {
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(current);
	}

	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return photos == null ? 0 : photos.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			PhotoView photoView = new PhotoView(container.getContext());

			photoView.setMinimumScale(0.5f);
			photoView
					.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
						@Override
						public void onViewTap(View view, float x, float y) {
							isShowHeader();
						}
					});

			if (SystemUtil.isServerPath(photos.get(position))) {
				ImageLoader.getInstance().displayImage(
						SystemUtil.getFullImgPath(photos.get(position)),
						photoView, options);
			} else {
				ImageLoader.getInstance().displayImage(
						"file://" + photos.get(position), photoView, options);
			}

			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PhotoView iv = (PhotoView) object;

			// Loaded images are released here, so pages hold no bitmap once removed. The loading and
			// failure placeholder is the shared resource bitmap and stays.
			BitmapDrawable drawbale = (BitmapDrawable) iv.getDrawable();
			if (drawbale != null) {
				Bitmap bitmap = drawbale.getBitmap();
				if (null != bitmap && !bitmap.isRecycled()
						&& bitmap != ((BitmapDrawable) getApplicationContext().getResources().getDrawable(R.drawable.shangpin_picbg)).getBitmap()) {
					bitmap.recycle();
				}
				iv.setImageDrawable(null);
			}
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a
			// deleted photo disappears and the rest shift into place.
			return POSITION_NONE;
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// current follows the pager so that deletions and the counter use the page now shown.
		current = arg0;
		updatePercent();
	}

	protected void updatePercent() {
		int count = photos.size();
		// Shows the one-based position over the count; with current 0 and three photos the text is
		// 1/3.
		percentText.setText((current + 1) + "/" + count);
	}

	private void isShowHeader() {
		if (!isUp) {
			Animation animation = AnimUtil.moveUpToDownAnimationSelf(topLayout);
			topLayout.startAnimation(animation);
			isUp = true;
		} else {
			Animation animation = AnimUtil.moveDownToUpAnimation(topLayout);
			topLayout.startAnimation(animation);
			isUp = false;
		}
	}

}
