/*
 * Shows one guide-page image. newInstance stores the server-relative path in the fragment's
 * arguments. onCreateView reads it back, expands it with SystemUtil.getFullImgPath and hands it to
 * the shared ImageLoader for asynchronous display.
 */
package com.telveno.pdmm.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 引导页的一张图片
 */
public class ImageFragment extends Fragment {
	private static final String KEY_PATH = "ImageFragment:path";

	/**
	 * @param path 图片在服务器上的路径（资源地址之后的部分）
	 */
	public static ImageFragment newInstance(String path) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		// The path is kept in arguments rather than a field because the framework restores
		// arguments when it re-creates the fragment.
		args.putString(KEY_PATH, path);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.image_fragment, container, false);
		ImageView img = (ImageView) layout.findViewById(R.id.imageFragmentImg);
		String path = getArguments() == null ? null : getArguments().getString(KEY_PATH);
		// Without a path the ImageView is left as inflated.
		if (path != null) {
			ImageLoader.getInstance().displayImage(SystemUtil.getFullImgPath(path), img);
		}
		return layout;
	}
}
