/*
 * Shows one day, week or month activity record from a list held by MyApplication, as text totals
 * and an area chart. On each resume the list and position are reloaded and refresh() runs.
 * refresh() fills the text fields according to the entry's state and hands the entry's sport
 * messages to drawChart(). drawChart() gets lines from buildLineEntities(), which scales each
 * metric to the 0..1 range by its own maximum. Two buttons move the shared index field one entry
 * forward or back, stop at either end with a toast, and refresh again.
 */
package com.syveria.healthrecoder.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.ZhouEntity;
import com.syveria.healthrecoder.widget.charts.DateValueEntity;
import com.syveria.healthrecoder.widget.charts.GridChart;
import com.syveria.healthrecoder.widget.charts.LineEntity;
import com.syveria.healthrecoder.widget.charts.SlipAreaChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReocodeItemActivity extends BaseActivity{
	private Button btn_back,btn_jia,btn_jian;
	private TextView tv_bushu,tv_daka,tv_km,tv_time,tv_rizhouyue,tv_zhouoryue,tv_title,tv_unit;
	private SlipAreaChart slipAreaChart;
	/**
	 * Records shown by this screen; index selects the one displayed. refresh() and
	 * buildLineEntities() both read zhouEntities.get(index), so index must lie within the list
	 * whenever they run.
	 */
	private ArrayList<ZhouEntity>zhouEntities;
	private int index;
	private TextView connectionState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recode_item_delay);
		MyApplication.getInstance().addActivity(this);
		// initListener() sets listeners on the buttons found by initView(), so this order is
		// required. Any exception is printed and swallowed, which can leave the screen only partly
		// set up.
		try{
			initView();
			initListener();
		}catch(Exception e){e.printStackTrace();}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try{
			CalendarUtils.updateConnectionState(appContext, connectionState);			
			CalendarUtils.bindConnectionIcon(appContext, connectionState);			
			// The list and the position are reloaded from MyApplication on every resume. Any
			// position chosen with the buttons is replaced by getZhouIndex() when the activity
			// comes back.
			zhouEntities = MyApplication.getInstance().getZhouEntities();
			index = MyApplication.getInstance().getZhouIndex();
			// refresh() is skipped when the list is null or empty, and the views then keep
			// whatever they showed before. Otherwise refresh() relies on getZhouIndex() being a
			// valid position in the list.
			if (zhouEntities != null && zhouEntities.size() > 0) {
				refresh();
			}
		}catch(Exception e){e.printStackTrace();}
	}
	private void initView() {
		btn_back = (Button) findViewById(R.id.recode_item_delay_btn_back);
		btn_jia = (Button) findViewById(R.id.recode_item_delay_jia);
		btn_jian = (Button) findViewById(R.id.recode_item_delay_jian);
		tv_bushu = (TextView) findViewById(R.id.recode_item_delay_bushu);
		tv_daka = (TextView) findViewById(R.id.recode_item_delay_daka);
		tv_km = (TextView) findViewById(R.id.recode_item_delay_km);
		tv_time = (TextView) findViewById(R.id.recode_item_delay_time);
		tv_rizhouyue = (TextView) findViewById(R.id.recode_item_delay_rizhouyue);
		tv_zhouoryue = (TextView) findViewById(R.id.recode_item_delay_zhouoryue);
		tv_title = (TextView) findViewById(R.id.recode_item_delay_title);
		tv_unit = (TextView) findViewById(R.id.tv_recode_item_delay_qmyl);

		// The Y range 0..1 set below matches buildLineEntities(), which divides every value by its
		// metric's maximum. The title quadrants and paddings are all zero, so the data area fills
		// the view. Only the longitude (X) titles are shown, and they take their text from the
		// DateValueEntity labels.
		slipAreaChart = (SlipAreaChart) findViewById(R.id.recode_item_delay_slipareachart);
		slipAreaChart.setAxisXColor(Color.LTGRAY);									//坐标轴X轴颜色
		slipAreaChart.setAxisYColor(Color.LTGRAY);									//坐标轴Y轴颜色
		slipAreaChart.setBorderColor(Color.LTGRAY);									//边框颜色
		slipAreaChart.setLongitudeFontSize(14);										//经度的标题字体大小
		slipAreaChart.setLongitudeFontColor(Color.WHITE);							//经度的标题字体颜色
		slipAreaChart.setLatitudeColor(Color.GRAY);									//纬度线条颜色
		slipAreaChart.setLatitudeFontColor(Color.WHITE);							//纬度标题字体颜色
		slipAreaChart.setLongitudeColor(Color.GRAY);									//经度线条的颜色
		slipAreaChart.setMaxValue(1);												//Y轴最大值
		slipAreaChart.setMinValue(0.0);												//Y轴最小值
		
		slipAreaChart.setDisplayBorder(false);						//是否显示外边框
		slipAreaChart.setDisplayLongitudeTitle(true);				//是否显示经度标题
		slipAreaChart.setDisplayLatitudeTitle(false);				//是否显示纬度标题
		slipAreaChart.setDisplayLatitude(false);					//是否显示纬度线条
		slipAreaChart.setDisplayLongitude(false);					//是否显示经度线条
		
		slipAreaChart.setDataQuadrantPaddingTop(0);					//数据象限距离头部的高度
		slipAreaChart.setDataQuadrantPaddingBottom(0);				//数据象限距离底部的高度
		slipAreaChart.setDataQuadrantPaddingLeft(0);				//数据象限距离左边的宽度
		slipAreaChart.setDataQuadrantPaddingRight(0);				//数据象限距离右边的宽度
		
		slipAreaChart.setAxisYTitleQuadrantWidth(0);				//Y轴点标题象限的宽度
		slipAreaChart.setAxisXTitleQuadrantHeight(0);				//X轴点标题象限的高度
		
		slipAreaChart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);		//X轴的点标题的位置
		slipAreaChart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);		//Y轴的点标题的位置
		
		connectionState = (TextView) findViewById(R.id.iv_recode_item_delay_connstate);
	}
	private void initListener(){
		try{
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// Moves to the next entry. Example: with 3 entries and index 2, index becomes 3, is
			// set back to 2, the "islast" toast shows, and nothing is redrawn.
			btn_jian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					index+=1;
					if(index>zhouEntities.size()-1){
						index=zhouEntities.size()-1;
						Toast.makeText(ReocodeItemActivity.this,
								ReocodeItemActivity.this.getResources().getString(R.string.islast), Toast.LENGTH_SHORT).show();
						return;
					}
					try{
						refresh();
					}catch(Exception e){e.printStackTrace();}
				}
			});
			
			// Moves to the previous entry. At index 0 the value drops to -1, is set back to 0, the
			// "isfirst" toast shows, and refresh() is not called.
			btn_jia.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					index-=1;
					if(index<0){
						index=0;
						Toast.makeText(ReocodeItemActivity.this,
								ReocodeItemActivity.this.getResources().getString(R.string.isfirst), Toast.LENGTH_SHORT).show();						
						return;
					}
					try{
						refresh();
					}catch(Exception e){e.printStackTrace();}
				}
			});

			
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Redraws the chart, then fills the fields by the entry's state: 0 gives the day layout, 1 the
	 * week layout and 2 the month layout. Any other state only redraws the chart. Numeric strings
	 * go through Float.valueOf or parseFloat, so a value that cannot be parsed throws. That
	 * exception ends here and is caught by the caller's try block.
	 */
	private void refresh() {
		drawChart(zhouEntities.get(index).getZhoulist(),slipAreaChart);
		if(zhouEntities.get(index).getState() == 0){
			tv_bushu.setText(zhouEntities.get(index).getZongsport().getBushu());
			tv_daka.setText(CalendarUtils.formatDouble(Float.valueOf(zhouEntities.get(index).getZongsport().getCal())));
			tv_time.setText(zhouEntities.get(index).getZongsport().getSporttime());
			// With the "metric" unit the stored distance is shown as it is under the km label. Any
			// other unit sends the value through CalendarUtils.toDisplayFloat and uses the
			// share_zou_yingli label.
			if ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
				tv_km.setText(CalendarUtils.formatDouble(Float.valueOf(zhouEntities.get(index).getZongsport().getDistance())));
				tv_unit.setText(R.string.history_km);
			} else {
				tv_km.setText(CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float.parseFloat(zhouEntities.get(index).getZongsport().getDistance()))));
				tv_unit.setText(R.string.share_zou_yingli);
			}
			// Keeps the text before the first space, drops its first five characters and turns "-"
			// into ".". So a date part shaped yyyy-MM-dd becomes "MM.dd".
			tv_rizhouyue.setText(zhouEntities.get(index).getZongsport().getDate().split(" ")[0].substring(5).replace("-", "."));
			tv_zhouoryue.setVisibility(View.GONE);
			tv_title.setText(getResources().getString(R.string.Day_recode));
		}else if(zhouEntities.get(index).getState() == 1){
			tv_bushu.setText(zhouEntities.get(index).getZongsport().getBushu());
			tv_daka.setText(CalendarUtils.formatDouble(Float.valueOf(zhouEntities.get(index).getZongsport().getCal())));
			tv_time.setText(zhouEntities.get(index).getZongsport().getSporttime());
			if ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
				tv_km.setText(CalendarUtils.formatDouble(Float.valueOf(zhouEntities.get(index).getZongsport().getDistance())));
				tv_unit.setText(R.string.history_km);
			} else {
				tv_km.setText(CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float.parseFloat(zhouEntities.get(index).getZongsport().getDistance()))));
				tv_unit.setText(R.string.share_zou_yingli);

			}
			// Week numbers "1" to "6" map to their string resources. Any other value leaves the
			// label empty.
			String str = "";
			if(zhouEntities.get(index).getWeek().equals("1")){
				str = getResources().getString(R.string.OneWeek);
			}else if(zhouEntities.get(index).getWeek().equals("2")){
				str = getResources().getString(R.string.TwoWeek);
			}else if(zhouEntities.get(index).getWeek().equals("3")){
				str = getResources().getString(R.string.ThreeWeek);
			}else if(zhouEntities.get(index).getWeek().equals("4")){
				str = getResources().getString(R.string.FourWeek);
			}else if(zhouEntities.get(index).getWeek().equals("5")){
				str = getResources().getString(R.string.FireWeek);
			}else if(zhouEntities.get(index).getWeek().equals("6")){
				str = getResources().getString(R.string.SixWeek);
			}
			tv_rizhouyue.setText(str);
			tv_zhouoryue.setVisibility(View.VISIBLE);
			tv_zhouoryue.setText(zhouEntities.get(index).getWeekdate());
			tv_title.setText(getResources().getString(R.string.Week_recode));
		}else if(zhouEntities.get(index).getState() == 2){
			tv_bushu.setText(zhouEntities.get(index).getZongsport().getBushu());
			tv_daka.setText(CalendarUtils.formatDouble(Float.valueOf(zhouEntities.get(index).getZongsport().getCal())));
			tv_time.setText(zhouEntities.get(index).getZongsport().getSporttime());
			tv_zhouoryue.setVisibility(View.VISIBLE);
			if ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
				tv_km.setText(CalendarUtils.formatDouble(Float.valueOf(zhouEntities.get(index).getZongsport().getDistance())));
				tv_unit.setText(R.string.history_km);
			} else {
				tv_km.setText(CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float.parseFloat(zhouEntities.get(index).getZongsport().getDistance()))));
				tv_unit.setText(R.string.share_zou_yingli);
			}

			// In the month layout, getWeekdate() is compared with two-digit month numbers "01" to
			// "12". A value outside that set leaves the month label empty.
			String month="";
			if(zhouEntities.get(index).getWeekdate().equals("01")){
				month=getResources().getString(R.string.January);
				tv_zhouoryue.setText("0");
			}else if(zhouEntities.get(index).getWeekdate().equals("02")){
				month=getResources().getString(R.string.February);
			}else if(zhouEntities.get(index).getWeekdate().equals("03")){
				month=getResources().getString(R.string.March);
			}else if(zhouEntities.get(index).getWeekdate().equals("04")){
				month=getResources().getString(R.string.April);
			}else if(zhouEntities.get(index).getWeekdate().equals("05")){
				month=getResources().getString(R.string.May);
			}else if(zhouEntities.get(index).getWeekdate().equals("06")){
				month=getResources().getString(R.string.June);
			}else if(zhouEntities.get(index).getWeekdate().equals("07")){
				month=getResources().getString(R.string.July);
			}else if(zhouEntities.get(index).getWeekdate().equals("08")){
				month=getResources().getString(R.string.August);
			}else if(zhouEntities.get(index).getWeekdate().equals("09")){
				month=getResources().getString(R.string.September);
			}else if(zhouEntities.get(index).getWeekdate().equals("10")){
				month=getResources().getString(R.string.October);
			}else if(zhouEntities.get(index).getWeekdate().equals("11")){
				month=getResources().getString(R.string.November);
			}else if(zhouEntities.get(index).getWeekdate().equals("12")){
				month=getResources().getString(R.string.December);
			}
			tv_rizhouyue.setText(month);
			// The second line shows the whole month's day range, built from the entry's
			// total-record date.
			tv_zhouoryue.setText(formatDateRange(zhouEntities.get(index).getZongsport().getDate()));
			tv_title.setText(getResources().getString(R.string.Month_recode));
				
		}
	}
	private void drawChart(ArrayList<SportMessage> sport,SlipAreaChart chart){
		ArrayList<LineEntity<DateValueEntity>> lineList = buildLineEntities(sport);
		// buildLineEntities() returns null when sport is null or empty. It can also return an
		// empty list when no metric has a positive maximum. In both cases hasData stays false.
		boolean hasData = false;
		if (lineList != null){
			hasData |= (lineList.size() > 0);
		}
		// The previous entry's chart is cleared first, so a single entry or no lines leave it empty.
		chart.setLinesData(null);
		chart.invalidate();
		if (hasData) {
			// A single entry draws nothing new. With two or more entries, the seed point at index 0
			// of every line is removed first. Each line then holds exactly sport.size() points.
			if (sport.size()>1){
				for(LineEntity<DateValueEntity> line : lineList){
					line.getLineData().remove(0);
				}
				// The window starts at the first point and shows every point. It can be zoomed in
				// to half of them. Example: 7 messages give a display number of 7 and a minimum of
				// 7/2 = 3.
				chart.setDisplayFrom(0);
				chart.setDisplayNumber(sport.size());
				chart.setMinDisplayNumber(sport.size()/2);
				chart.setZoomBaseLine(0);
				chart.setLinesData(lineList);
				
				chart.invalidate();
			}
		}
	}

	/**
	 * 构造线性表数据
	 */
	private ArrayList<LineEntity<DateValueEntity>> buildLineEntities(ArrayList<SportMessage> sport) {
		ArrayList<LineEntity<DateValueEntity>> lineEntities = null;
		List<DateValueEntity> bushu1 = new ArrayList<DateValueEntity>();
		List<DateValueEntity> cal1 = new ArrayList<DateValueEntity>();
		List<DateValueEntity> km1 = new ArrayList<DateValueEntity>();
		List<DateValueEntity> time1 = new ArrayList<DateValueEntity>();
		// Each series starts with a seed point of value 0 labelled "0". drawChart() removes it
		// when there is more than one message.
		bushu1.add(new DateValueEntity(0, "0"));
		cal1.add(new DateValueEntity(0, "0"));
		km1.add(new DateValueEntity(0, "0"));
		time1.add(new DateValueEntity(0, "0"));

		List<Integer> bushu = new ArrayList<Integer>();
		List<Float> cal = new ArrayList<Float>();
		List<Float> km = new ArrayList<Float>();
		List<Float> time = new ArrayList<Float>();
		int bmax =0;
		float cmax = 0;
		float kmax = 0;
		float tmax = 0;
		// The first pass parses every message to find each metric's maximum. The second pass
		// divides by that maximum, so every plotted value falls between 0 and 1 when the inputs
		// are non-negative.
		if (sport != null && sport.size() > 0) {
			lineEntities = new ArrayList<LineEntity<DateValueEntity>>();
			for (SportMessage sport1 : sport) {
				bushu.add(Integer.parseInt(sport1.getBushu()));
				cal.add(Float.parseFloat(sport1.getCal()));
				km.add(Float.parseFloat(sport1.getDistance()));
				
				// Sport time is read as "a:b" and turned into a*60+b. For example, "1:30" gives
				// 90. A string with no ":" fails at split[1].
				String[] split = sport1.getSporttime().split(":");
				float t = Float.parseFloat(split[0])*60 +Float.parseFloat(split[1]);
				time.add(t);
			}
			// Collections.max is safe here because the lists were filled from a sport list known
			// to be non-empty.
			bmax = Collections.max(bushu);
			cmax = Collections.max(cal);
			kmax = Collections.max(km);
			tmax = Collections.max(time);
			for(SportMessage sport1 : sport){
				// A metric whose maximum is 0 gets no points, which avoids dividing by zero.
				// Example: step counts 500 and 1000 give bmax 1000 and points 0.5 and 1.0. Day
				// records (state 0) label points with the text after the space in the date. Other
				// states use the text before it, with dashes removed.
				if(bmax != 0 ){
					if(zhouEntities.get(index).getState() == 0){
						bushu1.add(new DateValueEntity(Float.parseFloat(sport1.getBushu())/bmax, sport1.getDate().split(" ")[1]));
					}else{
						bushu1.add(new DateValueEntity(Float.parseFloat(sport1.getBushu())/bmax, removeSpecial(sport1.getDate().split(" ")[0])));
					}
				}
				if(cmax != 0 ){
					if(zhouEntities.get(index).getState() == 0){
						cal1.add(new DateValueEntity(Float.parseFloat(sport1.getCal())/cmax, sport1.getDate().split(" ")[1]));
					}else{
						cal1.add(new DateValueEntity(Float.parseFloat(sport1.getCal())/cmax, removeSpecial(sport1.getDate().split(" ")[0])));
					}
				}
				if(kmax != 0 ){
					if(zhouEntities.get(index).getState() == 0){
						km1.add(new DateValueEntity(Float.parseFloat(sport1.getDistance())/kmax, sport1.getDate().split(" ")[1]));
					}else{
						km1.add(new DateValueEntity(Float.parseFloat(sport1.getDistance())/kmax, removeSpecial(sport1.getDate().split(" ")[0])));
					}
				}
				String[] split = sport1.getSporttime().split(":");
				float t2 = Float.parseFloat(split[0])*60 +Float.parseFloat(split[1]);
				if(tmax != 0 ){
					if(zhouEntities.get(index).getState() == 0){
						time1.add(new DateValueEntity(t2/tmax, sport1.getDate().split(" ")[1]));
					}else{
						time1.add(new DateValueEntity(t2/tmax, removeSpecial(sport1.getDate().split(" ")[0])));
					}
				}
			}
			
			// A line is added only when its maximum is positive, so the result holds between zero
			// and four lines. Its order is steps, calories, distance, time, and each line has its
			// own fixed colour.
			if(bmax > 0){
				LineEntity<DateValueEntity> line1 = new LineEntity<DateValueEntity>();
				line1.setTitle("BUSHU");
				line1.setLineColor(Color.parseColor("#0190DC")); 
				
				line1.setLineData(bushu1);
				lineEntities.add(line1);
			}
			
			if(cmax > 0){
				LineEntity<DateValueEntity> line2 = new LineEntity<DateValueEntity>();
				line2.setTitle("CAL");
				line2.setLineColor(Color.parseColor("#BC0047")); 
				
				line2.setLineData(cal1);
				lineEntities.add(line2);
			}
			
			if(kmax > 0){
				LineEntity<DateValueEntity> line3 = new LineEntity<DateValueEntity>();
				line3.setTitle("KM");
				line3.setLineColor(Color.parseColor("#70C536")); 
				
				line3.setLineData(km1);
				lineEntities.add(line3);
			}
			
			if(tmax > 0){
				LineEntity<DateValueEntity> line4 = new LineEntity<DateValueEntity>();
				line4.setTitle("TIME");
				line4.setLineColor(Color.parseColor("#E9B501")); 
				
				line4.setLineData(time1);
				lineEntities.add(line4);
			}
		}
		return lineEntities;
	}
	/**
	 * Joins the pieces between "-" characters, for example "ab-cd" becomes "abcd". A string
	 * without "-" comes back unchanged.
	 */
	private String removeSpecial(String str) {
		StringBuffer buffer = new StringBuffer();
		String[] split = str.split("-");
		for(int i =0;i<split.length;i++){
			buffer.append(split[i]);
		}
		return buffer.toString();
	}
	/**
	 * The result covers the whole month, from the first day to the day count that
	 * ByteUtils.getDaysInMonth returns. For example, month "02" with 28 days gives "02.01-02.28".
	 */
	private String formatDateRange(String dateString) {
		//dateString starts with "yyyy-MM"
		int monthDay = ByteUtils.getDaysInMonth(dateString);
		// substring(5,7) takes the two month digits, so the input needs at least seven characters
		// or a StringIndexOutOfBoundsException is thrown. The day count is added as a plain int.
		return dateString.substring(5,7)+".01-"+dateString.substring(5,7)+"."+monthDay;
	}
}
