/*
 * Shows a store's home screen: the store name, a share button, summary figures and a line chart of
 * recent income with three series. onCreate only styles the views and chart. onResume starts two
 * independent loads. loadData takes the income data from the application cache, or else from the
 * server, and stores it in incomeCalculate. setChartData then turns that data into chart lines.
 * loadStoreIndexData fills the summary texts. Taps go through btnClick to statistics screens,
 * product adding, sharing or a main-menu switch. onActivityResult passes camera, album and crop
 * results through ChoosePicturesUtils and opens product adding with the image path.
 */
package com.telveno.pdmm.activity.situation;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.activity.BaseActivity;
import com.telveno.pdmm.activity.more.DataStatisticsActivity;
import com.telveno.pdmm.activity.product.ProductAddActivity;
import com.telveno.pdmm.activity.product.ProductAddActivityLanlan;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.dialog.PhotoDialog;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.IncomeCalculate;
import com.telveno.pdmm.model.IncomePo;
import com.telveno.pdmm.model.ext.StoreIndexData;
import com.telveno.pdmm.util.ChoosePicturesUtils;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.util.SystemUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 店铺主页-店铺动态
 * 首页
 */
public class SituationActivity extends BaseActivity implements OnChartGestureListener,
		OnChartValueSelectedListener {

	@ViewInject(id = R.id.tvTopTitle)
	TextView tvTopTitle;
	/**
	 * The click attribute sends taps on this view to btnClick, where the view id picks the action;
	 * the layouts below that name btnClick work the same way.
	 */
	@ViewInject(click = "btnClick", id = R.id.btnTopRightImageOption)
	ImageButton btnTopRightImageOption;
	private PhotoDialog photoDialog;
	@ViewInject(click = "btnClick", id = R.id.llLayout)
	LinearLayout llLayout;
	@ViewInject(click = "btnClick", id = R.id.sjLayout)
	LinearLayout sjLayout;
	@ViewInject(click = "btnClick", id = R.id.fhLayout)
	LinearLayout fhLayout;
	@ViewInject(id = R.id.cashText)
	TextView cashText;
	@ViewInject(id = R.id.v1Text)
	TextView v1Text;
	@ViewInject(id = R.id.storeUvText)
	TextView storeUvText;

	@ViewInject(click = "btnClick", id = R.id.todayVisitorsLayout)
	LinearLayout todayVisitorsLayout;
	@ViewInject(click = "btnClick", id = R.id.sevenOrdersLayout)
	LinearLayout sevenOrdersLayout;

	@ViewInject(id = R.id.mChart)
	LineChart mChart;

	/**
	 * Income data for the chart, null until loadData finds it in the cache or gets it from the
	 * server; setChartData draws from it, and onChartSingleTapped uses null to choose between
	 * opening statistics and retrying the load.
	 */
	private IncomeCalculate incomeCalculate;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.situation);
		setKeyBackValidate(false);
		
		// Only views and chart styling are set up here; data is loaded in onResume, so it is
		// fetched again each time the screen returns to the foreground.
		initView();
		
		initChart();
    }

	private void initView() {
		// Any exception here, for example from missing user or store data, is caught and ignored,
		// leaving the title and the share button as the layout defines them.
		try {
			tvTopTitle.setText(MainApplication.getInstance().getMallUserData().defaultMallStore.store_name);

			btnTopRightImageOption.setVisibility(View.VISIBLE);
			btnTopRightImageOption.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.btn_share_bg_selector));
		}catch (Exception e) {
		}
	}
	
	private void initChart() {
		// Registering this activity as listener is what routes single taps to onChartSingleTapped.
		mChart.setOnChartGestureListener(this);
		mChart.setOnChartValueSelectedListener(this);

		mChart.setBackgroundColor(Color.WHITE);

		mChart.setDrawGridBackground(false);
		mChart.setDescription("");
		mChart.setNoDataTextDescription("无数据");
		mChart.setHighlightEnabled(true);
		mChart.setTouchEnabled(true);
		// Dragging and scaling are turned off, so the chart always shows the whole range of days
		// at once.
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);
		mChart.setPinchZoom(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setDrawAxisLine(true);

		YAxis leftAxis = mChart.getAxisLeft();
		// The left axis starts at zero, so small amounts are drawn in proportion to zero rather
		// than to the smallest value.
		leftAxis.setStartAtZero(true);
		leftAxis.setDrawLabels(true);

		leftAxis.setDrawGridLines(false);

		mChart.getAxisRight().setEnabled(false);
		
		// 最大拉动或缩放倍数
		mChart.getViewPortHandler().setMaximumScaleY(2f);
		mChart.getViewPortHandler().setMaximumScaleX(2f);

		// The y values animate in over 3000 milliseconds.
		mChart.animateY(3000);

		Legend l = mChart.getLegend();
		l.setForm(Legend.LegendForm.LINE);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// The cache key is "income_" plus the default store id, so store 42 uses "income_42"; a
		// hit draws the chart at once without any network call.
		incomeCalculate = (IncomeCalculate) MainApplication.getInstance().getaCache()
				.getAsObject("income_"+MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);
		if (incomeCalculate != null) {
			setChartData();
		} else {
			// On a cache miss the server is asked with an empty parameter map; a non-null result
			// is cached under the same key with Constants.CACHE_INTERVAL before drawing, so later
			// resumes can read it from the cache.
			AppRestClient.post("dataStatisticsServer!incomeData", new HashMap<String, Object>(),
					new AppResponseHandler<IncomeCalculate>(activity, IncomeCalculate.class) {
						@Override
						public void onSuccess(IncomeCalculate result) {
							if (result != null) {
								incomeCalculate = result;
								MainApplication
										.getInstance()
										.getaCache()
										.put("income_"+MainApplication.getInstance().getMallUserData().defaultMallStore.store_id, incomeCalculate,
												Constants.CACHE_INTERVAL);
								setChartData();
							} else {
								// A null result leaves incomeCalculate null, so a later chart tap
								// calls loadData again.
								ToastUtil.showShort(activity, "数据加载失败");
							}
						}
						@Override
						public void onFailure(int errorCode, String errorMsg) {
							ToastUtil.showShort(activity, errorMsg);
						}
					});
		}
	}
	
	//设置图表数据
	private void setChartData() {
		// Nothing is cleared or drawn while no data has arrived.
		if (incomeCalculate != null) {
			
			List<String> x_str = new ArrayList<String>();
			List<String> v1_y_str = new ArrayList<String>();
			List<String> v2_y_str = new ArrayList<String>();
			List<String> v3_y_str = new ArrayList<String>();
			
			// Each IncomePo adds one x label (its date) and one value to each of the three series
			// at the same index, so three days give x positions 0, 1 and 2 in all series.
			for (IncomePo incomePo : incomeCalculate.str_7) {
				x_str.add(incomePo.date);
				
				// Values are kept as strings here and parsed back with Float.parseFloat when the
				// entries are built.
				v1_y_str.add(incomePo.total + "");
				v2_y_str.add(incomePo.cash_online + "");
				v3_y_str.add(incomePo.cash_offline + "");
			}
			
			// Clearing first drops the previous lines, so an empty list leaves the chart empty
			// with its no-data text instead of stale data.
			mChart.clear();
			
			if (x_str.size() > 0) {
				
				ArrayList<String> xVals = new ArrayList<String>();
				xVals.addAll(x_str);
				
				ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
				// Builds three data sets in a fixed order: index 0 from total, 1 from cash_online,
				// 2 from cash_offline; this order sets the legend order and the dataSetIndex
				// passed to selection callbacks.
				for (int j = 0; j < 3; j++) {
					ArrayList<Entry> yVals = new ArrayList<Entry>();
					
					// mColor starts at the first series' color and is set again in each branch
					// before use.
					int mColor = Color.parseColor("#30EF76");
					if (j == 0) {
						if (v1_y_str == null) {
							continue;
						}
						for (int i = 0; i < v1_y_str.size(); i++) {
							float val = Float.parseFloat(v1_y_str.get(i));
							// Entry takes the y value first and the x index second, so index i
							// lines each point up with the date at xVals position i.
							yVals.add(new Entry(val, i));
						}
						LineDataSet lineDataSet = new LineDataSet(yVals, "总营收");
						mColor = Color.parseColor("#30EF76");
						
						lineDataSet.setColor(mColor);
						lineDataSet.setCircleColor(mColor);
						lineDataSet.setLineWidth(1f);
						lineDataSet.setCircleSize(3f);
						lineDataSet.setDrawCircleHole(true);
						lineDataSet.setValueTextSize(9f);
						lineDataSet.setFillAlpha(65);
						lineDataSet.setFillColor(mColor);
						lineDataSet.setDrawHighlightIndicators(false);
						lineDataSet.setHighLightColor(Color.CYAN);
						lineDataSet.setDrawValues(false);
						
						dataSets.add(lineDataSet); // add the datasets
						
					} else if (j == 1) {
						if (v2_y_str == null) {
							continue;
						}
						for (int i = 0; i < v2_y_str.size(); i++) {
							float val = Float.parseFloat(v2_y_str.get(i));
							yVals.add(new Entry(val, i));
						}
						// Same styling as the first series, differing only in label and color.
						LineDataSet lineDataSet = new LineDataSet(yVals, "线上");
						mColor = Color.parseColor("#FF4D33");
						
						lineDataSet.setColor(mColor);
						lineDataSet.setCircleColor(mColor);
						lineDataSet.setLineWidth(1f);
						lineDataSet.setCircleSize(3f);
						lineDataSet.setDrawCircleHole(true);
						lineDataSet.setValueTextSize(9f);
						lineDataSet.setFillAlpha(65);
						lineDataSet.setFillColor(mColor);
						lineDataSet.setDrawHighlightIndicators(false);
						lineDataSet.setHighLightColor(Color.CYAN);
						lineDataSet.setDrawValues(false);
						
						dataSets.add(lineDataSet); // add the datasets
					
					} else {
						if (v3_y_str == null) {
							continue;
						}
						for (int i = 0; i < v3_y_str.size(); i++) {
							float val = Float.parseFloat(v3_y_str.get(i));
							yVals.add(new Entry(val, i));
						}
						// Same styling again, with the third label and color.
						LineDataSet lineDataSet = new LineDataSet(yVals, "线下");
						mColor = Color.parseColor("#999999");
						
						lineDataSet.setColor(mColor);
						lineDataSet.setCircleColor(mColor);
						lineDataSet.setLineWidth(1f);
						lineDataSet.setCircleSize(3f);
						lineDataSet.setDrawCircleHole(true);
						lineDataSet.setValueTextSize(9f);
						lineDataSet.setFillAlpha(65);
						lineDataSet.setFillColor(mColor);
						lineDataSet.setDrawHighlightIndicators(false);
						lineDataSet.setHighLightColor(Color.CYAN);
						lineDataSet.setDrawValues(false);
						
						dataSets.add(lineDataSet); // add the datasets
					}
				}
				
				// create a data object with the datasets
				LineData data = new LineData(xVals, dataSets);
				
				mChart.setData(data);
			}
		}
	}

	/**
	 * 加载店铺首页统计参数
	 */
	private void loadStoreIndexData() {
		// Runs on every onResume with no caching; a total of 128.5 shows as "￥128.5", while a null
		// result or a failure leaves the three texts as they were.
		AppRestClient.post("dataStatisticsServer!storeIndex", new HashMap<String, Object>(),
				new AppResponseHandler<StoreIndexData>(StoreIndexData.class) {
					
					@Override
					public void onSuccess(StoreIndexData result) {
						if (result != null) {
							cashText.setText("￥"+result.total);
							v1Text.setText(result.v1+"");
							storeUvText.setText(result.store_uv+"");
						}
					}
					
					@Override
					public void onFailure(int errorCode, String errorMsg) {
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The two loads run independently and neither waits for the other, so the chart and the
		// summary texts can appear in either order.
		loadData();
		
		loadStoreIndexData();
	}

	public void btnClick(View v) {
		// Repeated fast taps are dropped before any action, so a double tap opens only one screen.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		Intent intent = null;
		// Cases that set intent are started after the switch; the share and menu-switch cases act
		// directly and leave intent null.
		switch (v.getId()) {
			case R.id.sevenOrdersLayout: //昨日订单
				intent = new Intent(activity, DataStatisticsActivity.class);
				// The type extra tells DataStatisticsActivity which section to show.
				intent.putExtra("type", "yesterdayOrderLayout");
				break;
			case R.id.todayVisitorsLayout: //今日访客
				intent = new Intent(activity, DataStatisticsActivity.class);
				intent.putExtra("type", "todayVisitorsLayout");
				break;
			case R.id.btnTopRightImageOption: //分享店铺
				String store_url = SystemUtil.createStoreUrl(MainApplication
						.getInstance().getMallUserData().defaultMallStore.store_id);
				showShare(store_url, getString(R.string.app_name),
						MainApplication.getInstance().getMallUserData()
								.defaultMallStore.store_name);
				break;
			case R.id.llLayout: // 7日营收
				intent = new Intent(activity, DataStatisticsActivity.class);
				intent.putExtra("type", "sevenDaysRevenueLayout");
				break;
			case R.id.sjLayout: //添加商品
				// Adding products needs company state "1"; any other state, including null, shows
				// the audit tip and returns without navigating.
				if(!"1".equals(MainApplication.getInstance().getMallUserData().company.state)) {
					ToastUtil.showShort(activity, activity.getResources().getString(R.string.audit_state_tip));
					return ;
				} 
				// The company's isLanLan flag chooses which product-adding screen opens.
				intent = new Intent(activity, MainApplication.getInstance().getMallUserData().company.isLanLan ? ProductAddActivityLanlan.class : ProductAddActivity.class);
				break;
			case R.id.fhLayout: //采购发货
				// The param map is set before the broadcast, so it is already in place when the
				// switch to radio_button3 is handled.
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("selectPosition", 1);
				MainApplication.getInstance().setParamMap(paramMap);
				
				selectMainMenuBroadcast(R.id.radio_button3);
				break;
		}
		if (intent != null)
			activity.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code below is handled only when ChoosePicturesUtils.isHasSdcard() is true
		// and the camera, album or crop screen was not cancelled.
		if (ChoosePicturesUtils.isHasSdcard() && resultCode == RESULT_OK) {
			// Camera result: crops the file at the shared image path; an empty path skips
			// cropping.
			if (requestCode == ChoosePicturesUtils.REQUEST_CODE_TAKE_PICTURE) {
				if (!TextUtils.isEmpty(ChoosePicturesUtils.imagePathString)) {
					File file = new File(ChoosePicturesUtils.imagePathString);
					Uri uri = Uri.fromFile(file);
					ChoosePicturesUtils.cropPictures(activity, uri, null);
				}
			} else if (ChoosePicturesUtils.PHOTOZOOM == requestCode) {
				// Album result: the picked content uri is resolved to a file path and rebuilt as a
				// file uri before cropping; a null uri returns quietly and any exception is only
				// printed.
				try {
					Uri uri = data.getData();
					if (uri == null) {
						return;
					}
					String picturePath = CommUtil.getImageAbsolutePath(activity,
							uri);
					if (!TextUtils.isEmpty(picturePath)) {
						File file = new File(picturePath);
						uri = Uri.fromFile(file);
						ChoosePicturesUtils.cropPictures(activity, uri, null);
					} else {
						ToastUtil.showShort(activity,
								"从相册中选取照片失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == ChoosePicturesUtils.REQUEST_CROP_ICON) {
				// Crop result: opens ProductAddActivity with the shared image path in the
				// productImgUrl extra.
				Intent intent = new Intent(activity, ProductAddActivity.class);
				intent.putExtra("productImgUrl", ChoosePicturesUtils.imagePathString);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * This and the other empty chart callbacks exist to satisfy the listener interfaces, so
	 * selections, long presses, double taps, flings, scaling and translation add no behaviour
	 * here.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {}

	@Override
	public void onNothingSelected() {}

	@Override
	public void onChartLongPressed(MotionEvent me) {}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {}

	@Override
	public void onChartSingleTapped(MotionEvent me) {
		// With data, a tap opens the seven-day revenue statistics; without it, the tap retries
		// loadData, so a failed or empty load can be retried by tapping the chart.
		if (incomeCalculate != null) {
			Intent intent = new Intent(activity, DataStatisticsActivity.class);
			intent.putExtra("type", "sevenDaysRevenueLayout");
			activity.startActivity(intent);
		} else {
			loadData();
		}
	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}

	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {}

	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {
		
	}
}
