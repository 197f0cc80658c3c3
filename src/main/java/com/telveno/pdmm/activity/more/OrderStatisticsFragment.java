/*
 * Shows a store's order report as a line chart with up to three series (placed, paid and shipped
 * order counts), plus the period totals in three text views, for one of three periods picked by
 * radio buttons. onActivityCreated runs initChart, which styles the chart and then calls loadData.
 * loadData takes the report from the application cache, or fetches it and caches it, and then
 * triggers initDataStatistics. initDataStatistics is the redraw path for loads, radio changes and
 * series toggles alike. It reads the checked radio and the three layouts' selected flags, builds
 * string lists, and hands them to setChartData, which turns them into LineDataSets.
 */
package com.telveno.pdmm.activity.more;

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
import com.telveno.pdmm.model.OrderReportCalculate;
import com.telveno.pdmm.model.OrderReportPo;
import com.telveno.pdmm.model.ext.OrderReportExt;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: OrderStatisticsFragment 
 * @Description: 订单统计
 */
public class OrderStatisticsFragment extends Fragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,OnChartGestureListener, OnChartValueSelectedListener{
	
	/**
	 * The checked button picks whether the report's _7, _30 or _90 totals and series are shown.
	 * initDataStatistics reads the checked id itself rather than taking it as an argument.
	 */
	private RadioGroup radioGroup;
	private RadioButton radio_button1,radio_button2,radio_button3;
	/**
	 * A layout's selected flag means its series is hidden from the chart. Clicking the layout
	 * toggles the flag, and the layout's text keeps showing the period total either way.
	 */
	private LinearLayout placeOrderLayout;		//已下单
	private LinearLayout payOrderLayout;		//已付款
	private LinearLayout deliverOrderLayout;	//已发货
	private TextView placeOrderText;
	private TextView payOrderText;
	private TextView deliverOrderText;

	private LineChart mChart;
	
	/**
	 * Report from the cache or the server, null until a load succeeds. initDataStatistics returns
	 * early while it is null, and a single tap on the chart then calls loadData again.
	 */
	private OrderReportCalculate orderReportCalculate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflating with a null parent means the XML root's layout params are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.order_statistics, null);
		radioGroup = (RadioGroup) view.findViewById(R.id.main_radio);
		radio_button1 = (RadioButton) view.findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton) view.findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton) view.findViewById(R.id.radio_button3);
		mChart = (LineChart) view.findViewById(R.id.mChart);
		placeOrderLayout = (LinearLayout) view.findViewById(R.id.placeOrderLayout);
		payOrderLayout = (LinearLayout) view.findViewById(R.id.payOrderLayout);
		deliverOrderLayout = (LinearLayout) view.findViewById(R.id.deliverOrderLayout);
		placeOrderText = (TextView) view.findViewById(R.id.placeOrderText);
		payOrderText = (TextView) view.findViewById(R.id.payOrderText);
		deliverOrderText = (TextView) view.findViewById(R.id.deliverOrderText);
		// Listeners are attached here, but nothing is drawn until onActivityCreated, because chart
		// setup needs getActivity() for the marker view.
		placeOrderLayout.setOnClickListener(this);
		payOrderLayout.setOnClickListener(this);
		deliverOrderLayout.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initChart();
	}
	
	private void initChart(){
		// The chart is configured and data is loaded only while the fragment is attached;
		// otherwise this call does nothing.
		if (getActivity() != null) {
			mChart.setOnChartGestureListener(this);
			mChart.setOnChartValueSelectedListener(this);
			
			mChart.setBackgroundColor(Color.WHITE);			// 设置背景
			mChart.setDrawGridBackground(false);			// 不绘制网格背景
			mChart.setDescription("");						// 图标名称   "" 或  null 表示无图表名
			mChart.setNoDataTextDescription("无数据");
			// enable value highlighting
			mChart.setHighlightEnabled(true);				//图标选中事件
			mChart.setTouchEnabled(true);					//允许触摸
			mChart.setDragEnabled(false);					//禁止拖拽
			mChart.setScaleEnabled(false);					//缩放功能关闭
			mChart.setPinchZoom(false);						//关闭双指缩放

			// set marker
			MyMarkerView mv = new MyMarkerView(getActivity(),R.layout.custom_marker_view);	//图表选中的值上方显示自定义的标签
			mv.setChart(mChart);
			mChart.setMarkerView(mv);
			
			XAxis xAxis = mChart.getXAxis(); 			//x轴设置
			xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis.setDrawGridLines(false);				//不显示栅格线
			xAxis.setAvoidFirstLastClipping(true); 		//如果设为true，图表将避免第一个和最后一个标签条目被减掉在图表或屏幕的边缘
			xAxis.setDrawAxisLine(true);				// 显示X轴线
			
			YAxis leftAxis = mChart.getAxisLeft();
			leftAxis.setStartAtZero(true);				// 设置Y轴从0开始
			leftAxis.setDrawLabels(true);				// 显示Y轴刻度
			leftAxis.setDrawGridLines(false);
			YAxis rightAxis = mChart.getAxisRight();
			rightAxis.setEnabled(false);				//右轴不显示
			
			mChart.getViewPortHandler().setMaximumScaleY(2f);	//最大的放大量
			mChart.getViewPortHandler().setMaximumScaleX(2f);
			mChart.animateY(3000);	//在Y轴上产生动画效果
			// get the legend
			Legend l = mChart.getLegend();			//底部属性设置
			l.setForm(Legend.LegendForm.LINE);		// 线型
			
			// Loading starts only after styling, so the first setData call lands on a fully
			// configured chart.
			loadData();
		}
		
	}
	
	//获取报表数据，优先使用缓存
	private void loadData(){
		// The cache key is per store; for example, store_id 42 gives "orderReport_42", so each
		// store's report is stored and found under its own key.
		orderReportCalculate = (OrderReportCalculate) MainApplication.getInstance().getaCache().getAsObject("orderReport_"+ MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);
		if(orderReportCalculate != null){
			// RadioGroup fires onCheckedChanged only when the checked state changes, so an already
			// checked radio_button1 is drawn here.
			if (radio_button1.isChecked()) {
				initDataStatistics();
			}
			// If radio_button1 was not yet checked, this call fires onCheckedChanged, which draws.
			// Either way the view resets to the first period, even if another period was showing
			// before.
			radio_button1.setChecked(true);
		}else{
			
			// Without an attached activity there is no context for the response handler or the
			// toasts, so no request is made.
			if(getActivity() == null){
				return;
			}
			
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			AppRestClient.post("dataStatisticsServer!orderData", paramsMap, new AppResponseHandler<OrderReportCalculate>(getActivity(),OrderReportCalculate.class){
				@Override
				public void onSuccess(OrderReportCalculate result) {
					if(result != null){
						orderReportCalculate = result;
						// The fresh report is stored for Constants.CACHE_INTERVAL under the same
						// per-store key that is read above, so a later loadData can find it
						// without a request.
						MainApplication.getInstance().getaCache().put("orderReport_" +  MainApplication.getInstance().getMallUserData().defaultMallStore.store_id, orderReportCalculate, Constants.CACHE_INTERVAL);
						// Same draw-then-check sequence as in the cached branch, for the same
						// reason.
						if (radio_button1.isChecked()) {
							initDataStatistics();
						}
						radio_button1.setChecked(true);
					}else{
						if(getActivity() != null){
							ToastUtil.showShort(getActivity(), "数据加载失败");
						}
					}
					
				}
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					if(getActivity() == null){
						return;
					}
					
					ToastUtil.showShort(getActivity(), errorMsg);
				}
				
				
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		// Repeat taps that CommUtil.isFastDoubleClick() reports as too fast are dropped before any
		// toggle.
		if (CommUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.placeOrderLayout:
			// 其余两项均已隐藏时，不允许再隐藏该项
			if(payOrderLayout.isSelected() && deliverOrderLayout.isSelected()){
				return;
			}
			// Flips the flag: a visible (unselected) series becomes selected, which means hidden,
			// and the redraw then leaves its list empty. Together with the guards, at most two of
			// the three layouts are ever selected, so at least one line stays on the chart.
			placeOrderLayout.setSelected(isLinearLayoutSelected(placeOrderLayout));
			initDataStatistics();
			break;
		case R.id.payOrderLayout:
			// The paid series cannot be hidden while both other series are hidden.
			if(placeOrderLayout.isSelected() && deliverOrderLayout.isSelected()){
				return;
			}
			payOrderLayout.setSelected(isLinearLayoutSelected(payOrderLayout));
			initDataStatistics();
			break;
		case R.id.deliverOrderLayout:
			// The shipped series cannot be hidden while both other series are hidden.
			if(placeOrderLayout.isSelected() && payOrderLayout.isSelected()){
				return;
			}
			deliverOrderLayout.setSelected(isLinearLayoutSelected(deliverOrderLayout));
			initDataStatistics();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every period button runs the same redraw, because initDataStatistics reads the checked
		// id itself. An id outside these three, such as -1 after clearCheck, does nothing.
		switch (checkedId) {
		case R.id.radio_button1:
			initDataStatistics();
			break;
		case R.id.radio_button2:
			initDataStatistics();
			break;
		case R.id.radio_button3:
			initDataStatistics();
			break;
		}
	}
	
	// 未选中的项在图表中显示
	private boolean isLinearLayoutSelected(LinearLayout linearLayout){
		// Returns true when the layout is not selected, meaning its series should be drawn.
		// onClick passes this value to setSelected to flip the flag.
		return !linearLayout.isSelected();
	}
	
	private synchronized void initDataStatistics(){
		if(orderReportCalculate == null){
			return;
		}
		
		List<String> x_str = new ArrayList<String>();
		List<String> v1_y_str = new ArrayList<String>();
		List<String> v2_y_str = new ArrayList<String>();
		List<String> v3_y_str = new ArrayList<String>();
		// If no button is checked, no branch below matches: the totals keep their old text, and
		// the chart is cleared and given data with no points.
		int checkId = radioGroup.getCheckedRadioButtonId();
		if(checkId == R.id.radio_button1){
			// Totals are written even for hidden series, so hiding a line never blanks its number.
			placeOrderText.setText(orderReportCalculate.sum_7.v1 + "");
			payOrderText.setText(orderReportCalculate.sum_7.v2 + "");
			deliverOrderText.setText(orderReportCalculate.sum_7.v3 + "");
			// Each report row adds its date to the x labels and, for each visible series, its
			// count as a string. For example, with 7 rows and the paid series hidden, x_str,
			// v1_y_str and v3_y_str get 7 items each and v2_y_str stays empty.
			for(OrderReportPo orderReportPo : orderReportCalculate.str_7){
				x_str.add(orderReportPo.s_date);
				if(isLinearLayoutSelected(placeOrderLayout))
				v1_y_str.add(orderReportPo.v1 + "");
				if(isLinearLayoutSelected(payOrderLayout))
				v2_y_str.add(orderReportPo.v2 + "");
				if(isLinearLayoutSelected(deliverOrderLayout))
				v3_y_str.add(orderReportPo.v3 + "");
			}
		} else if (checkId == R.id.radio_button2) {
			placeOrderText.setText(orderReportCalculate.sum_30.v1 + "");
			payOrderText.setText(orderReportCalculate.sum_30.v2 + "");
			deliverOrderText.setText(orderReportCalculate.sum_30.v3 + "");
			// Same filling as the first period, using the _30 fields.
			for(OrderReportPo orderReportPo : orderReportCalculate.str_30){
				x_str.add(orderReportPo.s_date);
				if(isLinearLayoutSelected(placeOrderLayout))
				v1_y_str.add(orderReportPo.v1 + "");
				if(isLinearLayoutSelected(payOrderLayout))
				v2_y_str.add(orderReportPo.v2 + "");
				if(isLinearLayoutSelected(deliverOrderLayout))
				v3_y_str.add(orderReportPo.v3 + "");
			}
		} else if (checkId == R.id.radio_button3) {
			placeOrderText.setText(orderReportCalculate.sum_90.v1 + "");
			payOrderText.setText(orderReportCalculate.sum_90.v2 + "");
			deliverOrderText.setText(orderReportCalculate.sum_90.v3 + "");
			// Same filling as the first period, using the _90 fields.
			for(OrderReportPo orderReportPo : orderReportCalculate.str_90){
				x_str.add(orderReportPo.s_date);
				if(isLinearLayoutSelected(placeOrderLayout))
				v1_y_str.add(orderReportPo.v1 + "");
				if(isLinearLayoutSelected(payOrderLayout))
				v2_y_str.add(orderReportPo.v2 + "");
				if(isLinearLayoutSelected(deliverOrderLayout))
				v3_y_str.add(orderReportPo.v3 + "");
			}
		} 
		// Empty lists are passed as they are; setChartData skips a series only when its list is
		// null.
		setChartData(x_str,v1_y_str,v2_y_str,v3_y_str);
	}
	
	private void setChartData(List<String> x_str, List<String> v1_y_str, List<String> v2_y_str, List<String> v3_y_str) {
		// Clearing first removes the previously shown data before the new data object is built.
		mChart.clear();
		if(x_str == null){
			return;
		}
		
		// The labels are copied into the ArrayList type that LineData's constructor takes.
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.addAll(x_str);
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		// j picks the series: 0 for placed, 1 for paid, 2 for shipped. The branches differ only in
		// source list, legend label and color.
		for (int j = 0; j < 3; j++) {
			ArrayList<Entry> yVals = new ArrayList<Entry>();
			int color = Color.parseColor("#30EF76");
			if (j == 0) {
				if(null == v1_y_str){
					continue;
				}
				for (int i = 0; i < v1_y_str.size(); i++) {
					// Counts were turned into strings in initDataStatistics and are parsed back
					// here; for example, "5" becomes 5.0f at x-index i.
					float val = Float.parseFloat(v1_y_str.get(i));
					yVals.add(new Entry(val, i));
				}
				LineDataSet lineDataSet = new LineDataSet(yVals, "下单笔数");
				color = Color.parseColor("#30EF76");
				lineDataSet.setColor(color);                        // 设置图表的线的颜色 ,如果不设置默认灰色
				lineDataSet.setCircleColor(color);                // 设置的值点颜色  ； 使两者一样表示当前坐标点和选中点同一样式
				lineDataSet.setLineWidth(1f);                        // 设置图表的线宽
				lineDataSet.setCircleSize(3f);                        // 设置值点圆点大小
				lineDataSet.setDrawCircleHole(true);
				lineDataSet.setValueTextSize(9f);                    // 设置值显示大小
				lineDataSet.setFillAlpha(65);                        // 设置填充透明度
				lineDataSet.setFillColor(color);                    // 设置填充颜色
				lineDataSet.setDrawHighlightIndicators(false);        // 设置是否显示十字交叉点
				lineDataSet.setHighLightColor(Color.CYAN);            // 设置交叉点颜色
				lineDataSet.setDrawValues(false);                    // 不显示数值
				dataSets.add(lineDataSet); // add the datasets
				continue;
			} else if (j == 1) {
				if(null == v2_y_str){
					continue;
				}
				// Entries use the list position as the x-index, so point i lines up with
				// xVals.get(i).
				for (int i = 0; i < v2_y_str.size(); i++) {
					float val = Float.parseFloat(v2_y_str.get(i));
					yVals.add(new Entry(val, i));
				}
				LineDataSet lineDataSet = new LineDataSet(yVals, "付款订单");
				color = Color.parseColor("#FF4D33");
				lineDataSet.setColor(color);                        // 设置图表的线的颜色 ,如果不设置默认灰色
				lineDataSet.setCircleColor(color);                // 设置的值点颜色  ； 使两者一样表示当前坐标点和选中点同一样式
				lineDataSet.setLineWidth(1f);                        // 设置图表的线宽
				lineDataSet.setCircleSize(3f);                        // 设置值点圆点大小
				lineDataSet.setDrawCircleHole(true);
				lineDataSet.setValueTextSize(9f);                    // 设置值显示大小
				lineDataSet.setFillAlpha(65);                        // 设置填充透明度
				lineDataSet.setFillColor(color);                    // 设置填充颜色
				lineDataSet.setDrawHighlightIndicators(false);        // 设置是否显示十字交叉点
				lineDataSet.setHighLightColor(Color.CYAN);            // 设置交叉点颜色
				lineDataSet.setDrawValues(false);                    // 不显示数值
				dataSets.add(lineDataSet); // add the datasets
				continue;
			} else {	
				if(null == v3_y_str){
					continue;
				}
				for (int i = 0; i < v3_y_str.size(); i++) {
					float val = Float.parseFloat(v3_y_str.get(i));
					yVals.add(new Entry(val, i));
				}
				LineDataSet lineDataSet = new LineDataSet(yVals, "发货订单");
				color = Color.parseColor("#FFF533");
				lineDataSet.setColor(color);                        // 设置图表的线的颜色 ,如果不设置默认灰色
				lineDataSet.setCircleColor(color);                // 设置的值点颜色  ； 使两者一样表示当前坐标点和选中点同一样式
				lineDataSet.setLineWidth(1f);                        // 设置图表的线宽
				lineDataSet.setCircleSize(3f);                        // 设置值点圆点大小
				lineDataSet.setDrawCircleHole(true);
				lineDataSet.setValueTextSize(9f);                    // 设置值显示大小
				lineDataSet.setFillAlpha(65);                        // 设置填充透明度
				lineDataSet.setFillColor(color);                    // 设置填充颜色
				lineDataSet.setDrawHighlightIndicators(false);        // 设置是否显示十字交叉点
				lineDataSet.setHighLightColor(Color.CYAN);            // 设置交叉点颜色
				lineDataSet.setDrawValues(false);                    // 不显示数值
				dataSets.add(lineDataSet); // add the datasets
				continue;
			}

		}
		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);
		// set data
		mChart.setData(data);
	}
	
	private List<OrderReportExt> setOrderStatisticsData(List<String> v1_y_str, List<String> v2_y_str, List<String> v3_y_str){
		List<OrderReportExt> orderReportExtList = new ArrayList<OrderReportExt>();
		OrderReportExt orderReportExt = new OrderReportExt();
		if(v1_y_str.size() != 0){
			orderReportExt.name = "下单笔数";
			orderReportExt.lineStyleColor = "#30EF76";
			orderReportExt.yData = v1_y_str;
			orderReportExtList.add(orderReportExt);
		}
		if(v2_y_str.size() != 0){
			orderReportExt = new OrderReportExt();
			orderReportExt.name = "付款订单";
			orderReportExt.lineStyleColor = "#FF4D33";
			orderReportExt.yData = v2_y_str;
			orderReportExtList.add(orderReportExt);
		}
		if(v3_y_str.size() != 0){
			orderReportExt = new OrderReportExt();
			orderReportExt.name = "发货订单";
			orderReportExt.lineStyleColor = "#FFF533";
			orderReportExt.yData = v3_y_str;
			orderReportExtList.add(orderReportExt);
		}
		return orderReportExtList;
	}
	
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}
	
	@Override
	public void onNothingSelected() {
	}
	
	@Override
	public void onChartLongPressed(MotionEvent me) {
	}
	
	@Override
	public void onChartDoubleTapped(MotionEvent me) {
	}
	
	@Override
	public void onChartSingleTapped(MotionEvent me) {
		// A tap on a chart with no report retries the load, which is the fragment's retry path
		// after a failed request.
		if(orderReportCalculate == null){
			loadData();
		}
	}
	
	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX,
			float velocityY) {
	}
	
	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
	}
	
	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {
	}

}
