/*
 * Tests of PhotoPreviewActivity started with a photos list as its extra. They cover the position
 * text, deleting pages down to the last one, the result list of deleted paths, and that jumping
 * past pages whose images did not load leaves their placeholder bitmaps intact.
 */
package com.telveno.pdmm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telveno.pdmm.AppTestBase;
import com.telveno.pdmm.R;
import com.telveno.pdmm.application.MainApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** J19: preview the chosen photos (as ProductAddActivity opens it), swipe, delete, confirm */
public class PhotoPreviewActivityTest extends AppTestBase {

	@Test
	public void swipeDeleteAndConfirm() {
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList("/images/p/a.png", "/images/p/b.png", "/images/p/c.png"));
		Activity preview = start(new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
				.putStringArrayListExtra("photos", photos));
		TextView percent = (TextView) preview.findViewById(R.id.percentText);
		ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPager);
		assertEquals("1/3", percent.getText().toString());
		pager.setCurrentItem(1);
		// The text is the current page plus one over the page count.
		assertEquals("2/3", percent.getText().toString());
		preview.findViewById(R.id.deleteBtn).performClick();
		assertEquals(2, pager.getAdapter().getCount());
		preview.findViewById(R.id.deleteBtn).performClick();
		// 最后一张不能删除
		preview.findViewById(R.id.deleteBtn).performClick();
		// The second delete leaves one page, and the third does nothing because only one is left.
		assertEquals(1, pager.getAdapter().getCount());
		preview.findViewById(R.id.confirmBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// Two deletions are returned, with b, the first one deleted, at index 0.
		assertEquals(2, shadowOf(preview).getResultIntent().getStringArrayListExtra("delPhotosList").size());
		assertEquals("/images/p/b.png", shadowOf(preview).getResultIntent().getStringArrayListExtra("delPhotosList").get(0));
	}

	@Test
	public void swipingAwayAPlaceholderPageKeepsThePlaceholder() {
		// the ImageLoader of this app start, not the one an earlier test left in this JVM
		ImageLoader.getInstance().destroy();
		// initImageLoader is the app's own setup, so the loader here has the configuration the app
		// uses.
		MainApplication.initImageLoader(RuntimeEnvironment.getApplication());
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList("/images/p/a.png", "/images/p/b.png", "/images/p/c.png"));
		Activity preview = start(new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
				.putStringArrayListExtra("photos", photos));
		ViewPager pager = (ViewPager) preview.findViewById(R.id.viewPager);
		// Jumping to page 2 without animation removes page 0 under ViewPager's default offscreen
		// limit of one.
		pager.setCurrentItem(2, false);
		// the pages left still show the loading placeholder
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A recycled bitmap here would mean removing a page freed the placeholder still drawn
			// on the remaining pages.
			assertFalse(((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().isRecycled());
		}
	}
}
