/*
 * Stand-in for Baidu Map SDK's MapView (the map SDK is not served; no tiles): a plain view that
 * marks the centre of its BaiduMap with a cross and its coordinates, and pans that centre when it
 * is dragged, at the web map scale of its zoom level.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX;
	private float lastY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in holds no tiles or threads, so its life cycle calls have nothing to do. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * Only one-finger drags pan the centre; Baidu's MapView also zooms by pinch and rotates or
	 * tilts the map.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			MapStatus s = map.getMapStatus();
			// degrees of longitude per pixel at this zoom (256 pixel tiles); a latitude degree is
			// that times the cosine of the latitude
			double perPixel = 360.0 / (256 * Math.pow(2, s.zoom)) / getResources().getDisplayMetrics().density;
			double dLat = (event.getY() - lastY) * perPixel * Math.cos(Math.toRadians(s.target.latitude));
			double lat = Math.max(-85, Math.min(85, s.target.latitude + dLat));
			double lng = s.target.longitude - (event.getX() - lastX) * perPixel;
			lng = ((lng + 540) % 360) - 180;
			map.setMapStatus(MapStatusUpdateFactory.newMapStatus(
					new MapStatus.Builder().target(new LatLng(lat, lng)).zoom(s.zoom).build()));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(232, 236, 224));
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float d = getResources().getDisplayMetrics().density;
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2 * d);
		canvas.drawLine(cx - 12 * d, cy, cx + 12 * d, cy, paint);
		canvas.drawLine(cx, cy - 12 * d, cx, cy + 12 * d, paint);
		LatLng t = map.getMapStatus().target;
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14 * d);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.format(Locale.US, "%.6f, %.6f", t.latitude, t.longitude), cx, cy + 32 * d, paint);
	}
}
