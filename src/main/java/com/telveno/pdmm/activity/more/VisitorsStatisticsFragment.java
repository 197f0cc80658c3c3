/*
 * Shows a store's visitor statistics as a line chart of daily UV and PV counts over 7, 30 or 90
 * days. The report comes from the application cache under a per-store key, or from a server call
 * that then fills the cache; either path checks the first range button, whose callback redraws.
 * Each redraw goes through initDataStatistics, which reads the checked range and the two toggle
 * layouts, fills the totals and builds per-day lists, then setChartData turns those lists into
 * chart data sets. A tap on the chart retries loading while no report is held.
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
import com.telveno.pdmm.model.VisitReportCalculate;
import com.telveno.pdmm.model.VisitReportPo;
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

public class VisitorsStatisticsFragment extends Fragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,OnChartGestureListener,OnChartValueSelectedListener{

		/**
		 * Null until a report arrives from the cache or the server; redraws do nothing while it is
		 * null, and a chart tap retries the load.
		 */
		private VisitReportCalculate visitReportCalculate ;

		private RadioGroup radioGroup;
		private RadioButton radio_button1,radio_button2,radio_button3;
	   	/**
	   	 * Each layout toggles its selected state when tapped, which hides the matching line; see
	   	 * onClick for the rule that keeps at least one line visible.
	   	 */
	   	private LinearLayout pvLayout,uvLayout;
	   	private TextView pvText,uvText;
		
		private LineChart mChart;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.visitors_statistics, null);
			radioGroup=(RadioGroup)view.findViewById(R.id.main_radio);
			radio_button1 = (RadioButton)view.findViewById(R.id.radio_button1);
			radio_button2 = (RadioButton)view.findViewById(R.id.radio_button2);
			radio_button3 = (RadioButton)view.findViewById(R.id.radio_button3);
			
			mChart = (LineChart)view.findViewById(R.id.mChart);
			
		   	uvLayout = (LinearLayout)view.findViewById(R.id.uvLayout);
		   	pvLayout = (LinearLayout)view.findViewById(R.id.pvLayout);
		   	
		   	uvText = (TextView)view.findViewById(R.id.uvText);
		   	pvText = (TextView)view.findViewById(R.id.pvText);
		   	
		   	// Clicks on either layout and changes of the range button both end in
		   	// initDataStatistics.
		   	uvLayout.setOnClickListener(this);
		   	pvLayout.setOnClickListener(this);
		   	radioGroup.setOnCheckedChangeListener(this);
			
			return view;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs after onCreateView, so mChart and the radio buttons are already bound when
			// initChart and loadData use them.
			initChart();
		}
		
		private void initChart(){
			// The marker view and the request handler both need the activity, so nothing is set up
			// while the fragment is detached.
			if(getActivity()!=null){
				
				mChart.setOnChartGestureListener(this);
				
			   	mChart.setOnChartValueSelectedListener(this);
			   	mChart.setBackgroundColor(Color.WHITE);
				mChart.setDrawGridBackground(false);
				
				mChart.setDescription("");
				mChart.setNoDataTextDescription("无数据");
				mChart.setHighlightEnabled(true);

				mChart.setTouchEnabled(true);
				
				// Dragging and scaling are off, so the whole range shows at once; taps still reach
				// the gesture listener for the reload in onChartSingleTapped.
				mChart.setDragEnabled(false);
				mChart.setScaleEnabled(false);
				mChart.setPinchZoom(false);
				
				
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

				mChart.getAxisRight().setEnabled(false);
				
				mChart.getViewPortHandler().setMaximumScaleY(2f);
				mChart.getViewPortHandler().setMaximumScaleX(2f);
				
				
				mChart.animateY(3000);
				
				Legend l = mChart.getLegend();
				l.setForm(Legend.LegendForm.LINE);
				
				// Loading comes last so the first draw lands on a fully configured chart.
				loadData();
			}
		}
		
		
		private void loadData() {
			// The cache key joins a fixed prefix with the default store id, so each store keeps
			// its own cached report.
			visitReportCalculate = (VisitReportCalculate) MainApplication.getInstance().getaCache().getAsObject("visitReport_"+MainApplication.getInstance().getMallUserData().defaultMallStore.store_id);
			if (visitReportCalculate!=null) {
				// Checking the 7-day button fires onCheckedChanged, which draws the chart; a
				// CompoundButton only notifies when its state changes, so if it is already checked
				// no redraw happens here.
				radio_button1.setChecked(true);
			}else if(visitReportCalculate==null){
				if(getActivity()!=null){
					// An empty parameter map is posted; on a null result nothing is cached and the
					// field stays null, so the next chart tap tries again.
					AppRestClient.post("dataStatisticsServer!visitData", new HashMap(), new AppResponseHandler<VisitReportCalculate>(getActivity(),VisitReportCalculate.class) {
							@Override
							public void onSuccess(VisitReportCalculate result) {
								if (result!=null) {
									visitReportCalculate = result;
									// cache the report for one hour
									MainApplication.getInstance().getaCache().put("visitReport_"+MainApplication.getInstance().getMallUserData().defaultMallStore.store_id,visitReportCalculate,Constants.CACHE_INTERVAL);
									radio_button1.setChecked(true);
								}else{
									if(getActivity()!=null){
										ToastUtil.showShort(getActivity(), "数据加载失败");
									}
								}
							}
		
							@Override
							public void onFailure(int errorCode, String errorMsg) {
								// Toasts are skipped when the fragment has been detached by the
								// time the response arrives.
								if(getActivity()!=null){
									ToastUtil.showShort(getActivity(), errorMsg);
								}
							}
						});
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Rapid repeat taps are dropped by CommUtil.isFastDoubleClick before any toggle
			// happens.
			if(!CommUtil.isFastDoubleClick()){
				switch (v.getId()) {
					case R.id.uvLayout:
						// A layout can only be toggled while the other is not selected, so at most
						// one line is hidden at a time; for example, with PV hidden, tapping UV
						// does nothing until PV is shown again.
						if(!pvLayout.isSelected()){
							uvLayout.setSelected(!uvLayout.isSelected());
							initDataStatistics();
						}
						break;
					case R.id.pvLayout:
						if(!uvLayout.isSelected()){
							pvLayout.setSelected(!pvLayout.isSelected());
							initDataStatistics();
						}
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// All three range buttons redraw the same way; initDataStatistics reads the checked id
			// itself to pick 7, 30 or 90 days.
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
		
		// a selected layout means its line is hidden
		private boolean isLinearLayoutSelected(LinearLayout linearLayout){
			// Returns true when the line should be drawn, the inverse of the layout's selected
			// state.
			if(linearLayout.isSelected()){
				return false;
			}else{
				return true;
			}

		}
		
		/**
		 * Synchronized so a range change and a toggle click cannot interleave their list building;
		 * it writes the period totals into the two text views whatever the toggles, then rebuilds
		 * the chart.
		 */
		private synchronized void initDataStatistics(){
			if(visitReportCalculate!=null){
				List<String> x_str = new ArrayList<String>();
				List<String> uv_y_str = new ArrayList<String>();
				List<String> pv_y_str = new ArrayList<String>();
				// With no button checked, getCheckedRadioButtonId returns -1, no branch matches,
				// and the chart is redrawn from three empty lists.
				int checkId=radioGroup.getCheckedRadioButtonId();
				if(checkId == R.id.radio_button1){
					uvText.setText(visitReportCalculate.sum_7.store_uv+"");
					pvText.setText(visitReportCalculate.sum_7.store_pv+"");
					// Each day adds one date label and, for every visible line, one value as a
					// string; for example, seven days with PV hidden give 7 labels, 7 UV values
					// and an empty PV list.
					for(VisitReportPo visitReportPo : visitReportCalculate.str_7){
						x_str.add(visitReportPo.s_date);
							if(isLinearLayoutSelected(uvLayout)){
								uv_y_str.add(visitReportPo.store_uv+"");
							}
							if(isLinearLayoutSelected(pvLayout)){
								pv_y_str.add(visitReportPo.store_pv+"");
							}
					}
				}else if(checkId == R.id.radio_button2){
					uvText.setText(visitReportCalculate.sum_30.store_uv+"");
					pvText.setText(visitReportCalculate.sum_30.store_pv+"");
					for(VisitReportPo visitReportPo : visitReportCalculate.str_30){
						x_str.add(visitReportPo.s_date);
							if(isLinearLayoutSelected(uvLayout)){
								uv_y_str.add(visitReportPo.store_uv+"");
							}
							if(isLinearLayoutSelected(pvLayout)){
								pv_y_str.add(visitReportPo.store_pv+"");
							}
					}
				}else if(checkId == R.id.radio_button3){
					uvText.setText(visitReportCalculate.sum_90.store_uv+"");
					pvText.setText(visitReportCalculate.sum_90.store_pv+"");
					for(VisitReportPo visitReportPo : visitReportCalculate.str_90){
						x_str.add(visitReportPo.s_date);
							if(isLinearLayoutSelected(uvLayout)){
								uv_y_str.add(visitReportPo.store_uv+"");
							}
							if(isLinearLayoutSelected(pvLayout)){
								pv_y_str.add(visitReportPo.store_pv+"");
							}
					}
				}
				setChartData(x_str,uv_y_str,pv_y_str);
			}
		}
		
		private void setChartData(List<String> x_str,List<String> v1_y_str,List<String> v2_y_str) {
			// Clearing first drops the previous data, so a line that was just hidden disappears
			// instead of lingering.
			mChart.clear();
			if(x_str!=null){
				ArrayList<String> xVals = new ArrayList<String>();
				xVals.addAll(x_str);
				
				ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
				// Pass 0 builds the UV set and pass 1 the PV set; an empty list still adds a set
				// with no entries, while only a null list skips its set.
				for(int j=0;j<2;j++){
					ArrayList<Entry> yVals = new ArrayList<Entry>();
					int color = Color.parseColor("#30EF76");
					LineDataSet lineDataSet = null;
					if(j==0){
						if(v1_y_str == null){
							continue;
						}
						for (int i = 0; i < v1_y_str.size(); i++) {
							// Values are parsed back from the strings built in initDataStatistics,
							// so a non-numeric string would throw NumberFormatException; entry
							// index i lines up with label i in xVals.
							float val = Float.parseFloat(v1_y_str.get(i));
							yVals.add(new Entry(val,i));
						}
						lineDataSet = new LineDataSet(yVals, "浏览UV");
						color = Color.parseColor("#30EF76");
					}else if(j==1){
						if(v2_y_str == null){
							continue;
						}
						for (int i = 0; i < v2_y_str.size(); i++) {
							float val = Float.parseFloat(v2_y_str.get(i));
							yVals.add(new Entry(val,i));
						}
						lineDataSet = new LineDataSet(yVals, "浏览PV");
						color = Color.parseColor("#FF4D33");
					}
					
					lineDataSet.setColor(color);
					lineDataSet.setCircleColor(color);
					lineDataSet.setLineWidth(1f);
					lineDataSet.setCircleSize(3f);
					lineDataSet.setDrawCircleHole(true);
					lineDataSet.setValueTextSize(9f);
					lineDataSet.setFillAlpha(65);
					lineDataSet.setFillColor(color);

					// Highlight indicator lines and per-point value labels are both turned off for
					// every set.
					lineDataSet.setDrawHighlightIndicators(false);
			        lineDataSet.setHighLightColor(Color.CYAN);//出发点十字交叉线颜色
			        lineDataSet.setDrawValues(false);
			        dataSets.add(lineDataSet);
				}
				
				LineData data = new LineData(xVals, dataSets);
				mChart.setData(data);
			}else{
				return;
			}

		}
		
		/**
		 * Builds one series descriptor per non-empty list, UV first then PV, each holding its
		 * label, hex color string and values; with both lists empty it returns an empty list, and
		 * a null list would throw on size().
		 */
		private List<OrderReportExt> setOrderStatisticsData(List<String> uv_y_str,List<String> pv_y_str){
			List<OrderReportExt> orderReportExtList = new ArrayList<OrderReportExt>();
			OrderReportExt orderReportExt = new OrderReportExt();
			if (uv_y_str.size() !=0) {
				orderReportExt.name ="浏览UV";
				orderReportExt.lineStyleColor = "#30EF76";
				orderReportExt.yData = uv_y_str;
				orderReportExtList.add(orderReportExt);
			}
			
			if (pv_y_str.size() !=0) {
				OrderReportExt orderReportExt1 = new OrderReportExt();
				orderReportExt1.name ="浏览PV";
				orderReportExt1.lineStyleColor = "#FF4D33";
				orderReportExt1.yData = pv_y_str;
				orderReportExtList.add(orderReportExt1);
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
			// A tap retries loading only while no report is held, which covers a failed or empty
			// first request.
			if(visitReportCalculate==null){
				loadData();
			}
		}

		@Override
		public void onChartFling(MotionEvent me1, MotionEvent me2,
				float velocityX, float velocityY) {
			
		}

		@Override
		public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
			
		}

		@Override
		public void onChartTranslate(MotionEvent me, float dX, float dY) {
			
		}
		
}
