/*
 * Shows a store's income for the last 7, 30 or 90 days as summary texts and a three-line chart,
 * together with the account balances. On every resume findAccount posts a request and writes three
 * balance amounts into their text views. onActivityCreated configures the chart once and calls
 * loadData. loadData takes an IncomeCalculate from the application cache, or fetches and caches it
 * when absent. The shared incomeCalculate field is then read by initDataStatistics each time a
 * radio button becomes checked; that method fills the summary texts and hands string lists to
 * setChartData, which rebuilds the chart.
 */
package com.telveno.pdmm.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.application.MainApplication;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.AccountVo;
import com.telveno.pdmm.model.IncomeCalculate;
import com.telveno.pdmm.model.IncomePo;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.MyMarkerView;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收入明细
 */
@SuppressLint("NewApi")
public class RevenueDetailFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		OnChartGestureListener, OnChartValueSelectedListener {
	private RadioGroup radioGroup;
	private RadioButton radio_button1;
	private RadioButton radio_button2;
	private RadioButton radio_button3;
	private TextView incomeText; // 收入
	private TextView dayIncomeText; // x天收入
	private TextView highestDayText; // 最高日
	private TextView averageDayText;// 平均日
	private LineChart mChart; // 收入图表
	private LinearLayout withdrawalAmountLayout; // 提现布局
	private TextView withdrawalAmountText; // 提现可用余额
	private TextView forTheAccountText; // 待结算
	private TextView noUseBalanceText; // 不可用余额
	private LinearLayout commissionLayout; // 佣金入账布局
	private TextView commissionText; // 佣金入账
	/**
	 * Income data for all three ranges, set only by loadData from the cache or the network; while
	 * it is null, initDataStatistics changes nothing.
	 */
	private IncomeCalculate incomeCalculate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied to
		// the root view.
		View view = inflater.inflate(R.layout.revenue_detail, null);

		radioGroup = (RadioGroup) view.findViewById(R.id.main_radio);
		radio_button1 = (RadioButton) view.findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) view.findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton) view.findViewById(R.id.radio_button3);
		incomeText = (TextView) view.findViewById(R.id.incomeText);
		dayIncomeText = (TextView) view.findViewById(R.id.dayIncomeText);
		highestDayText = (TextView) view.findViewById(R.id.highestDayText);
		averageDayText = (TextView) view.findViewById(R.id.averageDayText);
		mChart = (LineChart) view.findViewById(R.id.mChart);
		withdrawalAmountLayout = (LinearLayout) view.findViewById(R.id.withdrawalAmountLayout);
		withdrawalAmountText = (TextView) view.findViewById(R.id.withdrawalAmountText);
		forTheAccountText = (TextView) view.findViewById(R.id.forTheAccountText);
		noUseBalanceText = (TextView) view.findViewById(R.id.noUseBalanceText);
		commissionLayout = (LinearLayout) view.findViewById(R.id.commissionLayout);
		commissionText = (TextView) view.findViewById(R.id.commissionText);
		withdrawalAmountLayout.setOnClickListener(this);
		commissionLayout.setOnClickListener(this);
		// The radio group listener is what makes checking a button redraw the chart, so it must be
		// registered before loadData checks the first button.
		radioGroup.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initChart needs getActivity() to build the marker view and returns without any setup
		// when it is null; it also starts the data load.
		initChart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Balances are requested again on every resume, so amounts changed on screens opened from
		// here show when the user comes back.
		findAccount();
	}

	/**
	 * 查询账户资金
	 */
	private void findAccount() {
		// An empty parameter map is sent, so the server action name alone selects the query.
		Map<String, Object> params = new HashMap<String, Object>();
		AppRestClient.post("withdrawServer!findAccount", params, new AppResponseHandler<AccountVo>(
				AccountVo.class) {
			@Override
			public void onSuccess(AccountVo result) {
				// A null result counts as a failed load; the getActivity() checks skip the toast
				// when the callback arrives after the fragment has been detached.
				if (result != null) {
					withdrawalAmountText.setText("￥" + result.withdraw_cmount);// 提现可用金额
					forTheAccountText.setText("￥" + result.nosettlement);// 待结算
					commissionText.setText("￥" + result.commission_amount);// 佣金入账
				} else {
					if (getActivity() != null)
						ToastUtil.showShort(getActivity(), "数据加载失败");
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				if (getActivity() != null)
					ToastUtil.showShort(getActivity(), errorMsg);
			}
		});
	}

	/**
	 * 初始化折线图
	 */
	private void initChart() {
		if (getActivity() == null)
			return;
		mChart.setOnChartGestureListener(this);
		mChart.setOnChartValueSelectedListener(this);

		mChart.setBackgroundColor(Color.WHITE);
		mChart.setDrawGridBackground(false);
		// no description text
		mChart.setDescription("");
		mChart.setNoDataTextDescription("无数据");

		// Touch stays on but dragging and scaling are off, so taps only highlight points for the
		// marker view.
		mChart.setHighlightEnabled(true);
		// enable touch gestures
		mChart.setTouchEnabled(true);
		// disable dragging and scaling
		mChart.setDragEnabled(false);
		mChart.setScaleEnabled(false);

		mChart.setPinchZoom(false);
		// 设置点击图表点显示的数据
		MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
		mv.setChart(mChart);
		mChart.setMarkerView(mv);
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setDrawAxisLine(true);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setStartAtZero(true);
		leftAxis.setDrawLabels(true);
		leftAxis.setDrawGridLines(false);
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
		// 限制最大缩放倍数
		mChart.getViewPortHandler().setMaximumScaleY(2f);
		mChart.getViewPortHandler().setMaximumScaleX(2f);

		// The y animation is configured before any data is set, so the lines animate when loadData
		// supplies them.
		mChart.animateY(3000);
		Legend l = mChart.getLegend();
		l.setForm(Legend.LegendForm.LINE);

		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The cache key is "income_" plus the default store id, so each store keeps its own cached
		// entry; getMallUserData().defaultMallStore must be non-null here.
		incomeCalculate = (IncomeCalculate) MainApplication.getInstance().getaCache()
				.getAsObject("income_" + MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);
		if (incomeCalculate != null) {
			// The checked-change callback runs initDataStatistics(7), but fires only when the
			// checked state changes, so an already checked button is drawn here.
			if (radio_button1.isChecked()) {
				initDataStatistics(7);
			}
			radio_button1.setChecked(true);
		} else {
			// When the fragment is detached no request is made, so incomeCalculate stays null and
			// later radio changes draw nothing.
			if (getActivity() != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				AppRestClient.post("dataStatisticsServer!incomeData", params,
						new AppResponseHandler<IncomeCalculate>(getActivity(), IncomeCalculate.class) {
							@Override
							public void onSuccess(IncomeCalculate result) {
								if (result != null) {
									// The result is kept in the field before drawing so later
									// radio changes reuse it, and it is put in the cache with
									// Constants.CACHE_INTERVAL for the next loadData to read.
									incomeCalculate = result;
									MainApplication.getInstance()
											.getaCache()
											.put("income_"
													+ MainApplication.getInstance().getMallUserData().defaultMallStore.store_id,
													incomeCalculate, Constants.CACHE_INTERVAL);
									if (radio_button1.isChecked()) {
										initDataStatistics(7);
									}
									radio_button1.setChecked(true);
								} else {
									if (getActivity() != null)
										ToastUtil.showShort(getActivity(), "数据加载失败");
								}
							}

							@Override
							public void onFailure(int errorCode, String errorMsg) {
								if (getActivity() != null)
									ToastUtil.showShort(getActivity(), errorMsg);
							}
						});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped so a target screen is not opened twice.
		if (!CommUtil.isFastDoubleClick()) {
			Intent intent = null;
			switch (v.getId()) {
				case R.id.withdrawalAmountLayout: // 提现
					if (getActivity() != null) {
						intent = new Intent(getActivity(), WithdrawalActivity.class);
						// Started through the activity rather than the fragment, so the result for
						// request code 1 goes to the activity's onActivityResult, not to this
						// fragment's.
						getActivity().startActivityForResult(intent, 1);
					}
					break;
				case R.id.commissionLayout:
					if (getActivity() != null) {
						intent = new Intent(getActivity(), CommissionListActivity.class);
						getActivity().startActivity(intent);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass; no result is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 单选按钮选中事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each button maps to a day count; any other id does nothing.
		switch (checkedId) {
			case R.id.radio_button1:// 单选按钮1
				initDataStatistics(7);
				break;
			case R.id.radio_button2:// 单选按钮2
				initDataStatistics(30);
				break;
			case R.id.radio_button3:// 单选按钮3
				initDataStatistics(90);
				break;
		}
	}

	/**
	 * 收入逻辑
	 * @param day
	 *            ( 7 、30 、90 天)
	 */
	private void initDataStatistics(int day) {
		if (incomeCalculate != null) {
			List<String> x_str = new ArrayList<String>(); // 日期列表
			List<String> v1_y_str = new ArrayList<String>(); // 总营收列表
			List<String> v2_y_str = new ArrayList<String>(); // 线上列表
			List<String> v3_y_str = new ArrayList<String>(); // 线下列表

			// For example, day 30 gives "30天收入".
			dayIncomeText.setText(new StringBuilder(String.valueOf(day)).append("天收入").toString());
			// A day count other than 7, 30 or 90 leaves the lists empty and the summary texts
			// unchanged, yet setChartData still clears the chart and sets empty data.
			if (day == 7) { // 7天收入逻辑
				for (IncomePo incomePo : incomeCalculate.str_7) {
					x_str.add(incomePo.date);
					// Amounts are turned into strings here and parsed back to float in
					// setChartData; the position in each list is the point's x index.
					v1_y_str.add(incomePo.total + "");
					v2_y_str.add(incomePo.cash_online + "");
					v3_y_str.add(incomePo.cash_offline + "");
				}
				incomeText.setText("￥" + incomeCalculate.sum_7.sum_cash);
				highestDayText.setText("￥" + incomeCalculate.sum_7.max_cash);
				// The average divides the range sum by the fixed day count, not by the number of
				// entries; a sum_cash of 100 gives 100 / 7.0 = 14.2857…, rounded half up to
				// "14.29".
				averageDayText.setText("￥"
						+ new BigDecimal(incomeCalculate.sum_7.sum_cash / 7.0).setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString());
			} else if (day == 30) { // 30天收入逻辑
				for (IncomePo incomePo : incomeCalculate.str_30) {
					x_str.add(incomePo.date);
					v1_y_str.add(incomePo.total + "");
					v2_y_str.add(incomePo.cash_online + "");
					v3_y_str.add(incomePo.cash_offline + "");
				}
				incomeText.setText("￥" + incomeCalculate.sum_30.sum_cash);
				highestDayText.setText("￥" + incomeCalculate.sum_30.max_cash);
				averageDayText.setText("￥"
						+ new BigDecimal(incomeCalculate.sum_30.sum_cash / 30.0).setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString());
			} else if (day == 90) { // 90天收入逻辑
				for (IncomePo incomePo : incomeCalculate.str_90) {
					x_str.add(incomePo.date);
					v1_y_str.add(incomePo.total + "");
					v2_y_str.add(incomePo.cash_online + "");
					v3_y_str.add(incomePo.cash_offline + "");
				}
				incomeText.setText("￥" + incomeCalculate.sum_90.sum_cash);
				highestDayText.setText("￥" + incomeCalculate.sum_90.max_cash);
				averageDayText.setText("￥"
						+ new BigDecimal(incomeCalculate.sum_90.sum_cash / 90.0).setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString());
			}
			setChartData(x_str, v1_y_str, v2_y_str, v3_y_str);
		}
	}

	/**
	 * 加载折线数据
	 * @param x_str
	 * @param v1_y_str
	 * @param v2_y_str
	 * @param v3_y_str
	 */
	private void setChartData(List<String> x_str, List<String> v1_y_str, List<String> v2_y_str, List<String> v3_y_str) {
		// Old data is cleared first so switching ranges never overlays lines from the previous
		// range.
		mChart.clear();
		if (x_str == null)
			return;
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.addAll(x_str);
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		// Three passes build the total, online and offline sets in that order, so dataset index 0
		// is total, 1 online and 2 offline; a null list skips its set with continue.
		for (int j = 0; j < 3; j++) {
			ArrayList<Entry> yVals = new ArrayList<Entry>();
			// This default is overwritten by the colour set in each branch.
			int color = Color.parseColor("#30EF76");
			if (j == 0) { // 总营收逻辑
				if (v1_y_str == null)
					continue;
				for (int i = 0; i < v1_y_str.size(); i++) {
					// Index i is used as the x index, which lines each value up with the date at
					// the same position in xVals.
					float val = Float.parseFloat(v1_y_str.get(i));
					yVals.add(new Entry(val, i));
				}
				color = Color.parseColor("#30EF76");
			} else if (j == 1) { // 线上逻辑
				if (v2_y_str == null)
					continue;
				for (int i = 0; i < v2_y_str.size(); i++) {
					float val = Float.parseFloat(v2_y_str.get(i));
					yVals.add(new Entry(val, i));
				}
				color = Color.parseColor("#FF4D33");
			} else {
				if (v3_y_str == null)
					continue;
				for (int i = 0; i < v3_y_str.size(); i++) {
					float val = Float.parseFloat(v3_y_str.get(i));
					yVals.add(new Entry(val, i));
				}
				color = Color.parseColor("#999999");
			}

			// The label follows j as the colour does; j of 0 falls through to the total label.
			LineDataSet set;
			if (j == 1) { // 线上
				set = new LineDataSet(yVals, "线上");
			} else if (j == 2) { // 线下
				set = new LineDataSet(yVals, "线下");
			} else {
				set = new LineDataSet(yVals, "总营收");
			}
			set.setColor(color);
			set.setCircleColor(color);
			set.setLineWidth(1f);
			set.setCircleSize(3f);
			set.setDrawCircleHole(true);
			set.setValueTextSize(9f);
			set.setFillAlpha(65);
			set.setFillColor(color);
			// Highlight lines are off; the marker view shows the selected value instead.
			set.setDrawHighlightIndicators(false);
			set.setHighLightColor(Color.CYAN);
			set.setDrawValues(false);
			dataSets.add(set);

		}
		// All kept sets share the one list of date labels.
		LineData data = new LineData(xVals, dataSets);
		mChart.setData(data);

	}

	/**
	 * These gesture and selection callbacks are required by the two chart listener interfaces and
	 * do nothing.
	 */
	@Override
	public void onChartLongPressed(MotionEvent me) {

	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {

	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {

	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

	}

	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

	}

	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {

	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}

	@Override
	public void onNothingSelected() {

	}
}
