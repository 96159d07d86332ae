/*
 * Binds a list of monthly sleep records, one row per MonthEntity, each showing a month label, the
 * year, an average split into hours and minutes, and a slip-stick chart of the month's weekly
 * summaries. getView reuses the holder cached on a recycled row, or inflates a row and caches a
 * new holder. It keeps that holder in the shared currentHolder field, chooses the month label from
 * locale checks in CalendarUtils, then styles the chart and gives it its data. A null list passed
 * to the constructor becomes an empty list, so getCount returns 0 instead of failing.
 */
package com.syveria.healthrecoder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.MonthEntity;
import com.syveria.healthrecoder.entity.PeriodSummary;
import com.syveria.healthrecoder.widget.charts.MonthSlipStickChart;

import java.util.ArrayList;

public class SleepMonthAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MonthEntity> entries = null;
	/**
	 * Refers only to the holder of the row bound most recently; each getView call overwrites it,
	 * so it does not belong to any one row.
	 */
	private SleepMonthViewHolder currentHolder = null;
	private Context context;
	public SleepMonthAdapter(Context context,ArrayList<MonthEntity> entries) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A non-null list is kept as the same object, not a copy, so later changes the caller
		// makes to it are seen here.
		if (entries != null) {
			this.entries = entries;
		}else {
			this.entries = new ArrayList<MonthEntity>();
		}
	}

	/**
	 * Caches a row's subviews so findViewById runs once per inflated row, not on every bind.
	 */
	static final class SleepMonthViewHolder {
		TextView monthView;
		TextView monthRightView;
		TextView yearView;
		TextView hourView;
		TextView minuteView;
		MonthSlipStickChart stickChart;
		
	}
	/**
	 * position must be in 0..getCount()-1, or ArrayList throws IndexOutOfBoundsException.
	 */
	public MonthEntity getEntry(int position){
		return entries.get(position);
	}
	@Override
	public int getCount() {
		
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Delegates to getEntry, so the same position range applies.
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try{
			if (convertView != null) {
				// The tag was set when this row was inflated, so a recycled row always carries its
				// holder.
				currentHolder = (SleepMonthViewHolder) convertView.getTag();
			}else {
				currentHolder = new SleepMonthViewHolder();
				convertView = inflater.inflate(R.layout.sleep_month_list_item, null);
			
			
				currentHolder.monthView = (TextView) convertView.findViewById(R.id.tv_sml_month);
				currentHolder.monthRightView = (TextView) convertView.findViewById(R.id.tv_sml_month_right);
				currentHolder.yearView = (TextView) convertView.findViewById(R.id.tv_sml_year);
				currentHolder.hourView = (TextView) convertView.findViewById(R.id.tv_sml_hour);
				currentHolder.minuteView = (TextView) convertView.findViewById(R.id.tv_sml_minute);
				currentHolder.stickChart = (MonthSlipStickChart) convertView.findViewById(R.id.sml_monthslipstickchart);
				convertView.setTag(currentHolder);
			}
			MonthEntity entity = entries.get(position);
			
			// Stays empty if the month number falls outside 1..12, because the default branch sets
			// no label.
			String monthString = "";
			// These languages show the month number next to a separate month label
			if(CalendarUtils.isSimplifiedChinese() || CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				// These languages show the number without a leading zero: a month of "03" parses
				// to 3 and is shown as "3", with the right-hand label visible.
				currentHolder.monthRightView.setVisibility(View.VISIBLE);
				monthString = Integer.parseInt(entity.getMonth()) +"";
			}else{
				// For the other languages the right-hand label is hidden and the switch below
				// picks an abbreviated month name.
				currentHolder.monthRightView.setVisibility(View.GONE);
			// A month string that is not a number throws NumberFormatException here, which skips
			// the rest of the binding for this row.
			switch (Integer.parseInt(entity.getMonth())) {
			case 1:
			// Each case checks English, then Portuguese, then the Japanese and Traditional Chinese
			// test, then useMonthNameResources for a localized resource name, and uses the English
			// abbreviation if none of these match.
			if(CalendarUtils.isEnglish() || CalendarUtils.isPortuguese()){
				monthString = "Jan.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 1 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				// When a locale is flagged by useMonthNameResources, the month name comes from a
				// string resource.
				monthString = context.getResources().getString(R.string.January);
			}else{
				monthString = "Jan.";
			}
				break;
			case 2:
			// Months whose Portuguese abbreviation differs from the English one test the two
			// languages separately, as February gives "Fev." here.
			if(CalendarUtils.isEnglish()){
				monthString = "Feb.";
			}else if(CalendarUtils.isPortuguese()){
				monthString = "Fev.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 2 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.February);
			}else{
				monthString = "Feb.";
			}
				break;
			case 3:
			if(CalendarUtils.isEnglish() || CalendarUtils.isPortuguese()){
				monthString = "Mar.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 3 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.March);
			}else{
				monthString = "Mar.";
			}
				break;
			case 4:
			if(CalendarUtils.isEnglish()){
				monthString = "Apr.";
			}else if(CalendarUtils.isPortuguese()){
				monthString = "Abr.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 4 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.April);
			}else{
				monthString = "Apr.";
			}
				break;
			case 5:
			if(CalendarUtils.isEnglish()){
				monthString = "May";
			}else if(CalendarUtils.isPortuguese()){
				monthString = "Mai.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 5 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.May);
			}else{
				monthString = "May";
			}
				break;
			case 6:
			if(CalendarUtils.isEnglish() || CalendarUtils.isPortuguese()){
				monthString = "Jun.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 6 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.June);
			}else{
				monthString = "Jun.";
			}
				break;
			case 7:
			if(CalendarUtils.isEnglish() || CalendarUtils.isPortuguese()){
				monthString = "Jul.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 7 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.July);
			}else{
				monthString = "Jul.";
			}
				break;
			case 8:
			if(CalendarUtils.isEnglish()){
				monthString = "Aug.";
			}else if(CalendarUtils.isPortuguese()){
				monthString = "Ago.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 8 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.August);
			}else{
				monthString = "Aug.";
			}
				break;
			case 9:
			if(CalendarUtils.isEnglish()){
				monthString = "Sep.";
			}else if(CalendarUtils.isPortuguese()){
				monthString = "Set.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 9 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.September);
			}else{
				monthString = "Sep.";
			}
				break;
			case 10:
			if(CalendarUtils.isEnglish()){
				monthString = "Oct.";
			}else if(CalendarUtils.isPortuguese()){
				monthString = "Out.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 10 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.October);
			}else{
				monthString = "Oct.";
			}
				break;
			case 11:
			if(CalendarUtils.isEnglish() || CalendarUtils.isPortuguese()){
				monthString = "Nov.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 11 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.November);
			}else{
				monthString = "Nov.";
			}
				break;
			case 12:
			if(CalendarUtils.isEnglish()){
				monthString = "Dec.";
			}else if(CalendarUtils.isPortuguese()){
				monthString = "Dez.";
			}else if(CalendarUtils.isJapanese()
					|| CalendarUtils.isTraditionalChinese()){
				monthString = 12 +"\ufffd\ufffd";
			}else if(CalendarUtils.useMonthNameResources()){
				monthString = context.getResources().getString(R.string.December);
			}else{
				monthString = "Dec.";
			}
				break;
			default:
				break;
			}
			}
			currentHolder.monthView.setText(monthString);
			// The year is shown as it comes from the entity, without any locale-dependent
			// formatting.
			currentHolder.yearView.setText(entity.getYear());
			// The average is split by 60 into an hour field and a remainder field; an integer
			// average of 450 gives "7" and "30".
			currentHolder.hourView.setText(entity.getAverage()/60+"");
			currentHolder.minuteView.setText(entity.getAverage()%60+"");
			// The style is applied again on every bind, so a recycled chart always has the same
			// look whatever row it showed before.
			setChartStyle(currentHolder.stickChart);
			// A month without weeks (days stays null with no records) clears the chart, so a
			// recycled row drops the sticks of the month it showed before.
			if (entity.getWeeks() != null && entity.getWeeks().size()>0) {
				// The chart draws one stick for each weekly PeriodSummary of the month.
				currentHolder.stickChart.setStickData(entity.getWeeks());
			}else {
				currentHolder.stickChart.setStickData(new ArrayList<PeriodSummary>());
			}
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		// The row is returned even after a caught parse error, possibly with fields still bound to
		// an earlier position.
		return convertView;
	}
	
	/**
	 * 设置图表样式
	 * @param sleepMonthSlipStickChart
	 */
	private void setChartStyle(MonthSlipStickChart sleepMonthSlipStickChart) {
		// Axis, grid line, border and grid-label font colours all use the same chart_bg colour
		// resource.
		sleepMonthSlipStickChart.setAxisXColor(context.getResources().getColor(R.color.chart_bg));
		sleepMonthSlipStickChart.setAxisYColor(context.getResources().getColor(R.color.chart_bg));
		sleepMonthSlipStickChart.setLatitudeColor(context.getResources().getColor(R.color.chart_bg));
		sleepMonthSlipStickChart.setLongitudeColor(context.getResources().getColor(R.color.chart_bg));
		sleepMonthSlipStickChart.setBorderColor(context.getResources().getColor(R.color.chart_bg));
		sleepMonthSlipStickChart.setLongitudeFontColor(context.getResources().getColor(R.color.chart_bg));
		sleepMonthSlipStickChart.setLatitudeFontColor(context.getResources().getColor(R.color.chart_bg));

		// The data area gets extra top padding of 6 and a padding of 1 on the other three sides.
		sleepMonthSlipStickChart.setDataQuadrantPaddingTop(6f);
		sleepMonthSlipStickChart.setDataQuadrantPaddingBottom(1f);
		sleepMonthSlipStickChart.setDataQuadrantPaddingLeft(1f);// 数据区域内边距-左
		sleepMonthSlipStickChart.setDataQuadrantPaddingRight(1f);// 数据区域内边距-右
		// Zero sizes leave no space for the Y-axis and X-axis title areas.
		sleepMonthSlipStickChart.setAxisYTitleQuadrantWidth(0f);
		sleepMonthSlipStickChart.setAxisXTitleQuadrantHeight(0f);

		// Touching the chart shows no crosshair on either axis.
		sleepMonthSlipStickChart.setDisplayCrossXOnTouch(false);
		sleepMonthSlipStickChart.setDisplayCrossYOnTouch(false);

		// 设置提示点击显示
		sleepMonthSlipStickChart.setDisplayTips(false);// 设置是否显示提示
		// 网格线标题
		sleepMonthSlipStickChart.setDisplayLongitudeTitle(true);
		// Titles and lines are shown for both directions of the grid.
		sleepMonthSlipStickChart.setDisplayLatitudeTitle(true);
		sleepMonthSlipStickChart.setDisplayLatitude(true);
		sleepMonthSlipStickChart.setDisplayLongitude(true);
		// The background uses the sleep_bg colour, which differs from the chart_bg resource used
		// for the axes and grid.
		sleepMonthSlipStickChart.setBackgroundColor(context.getResources().getColor(
				R.color.sleep_bg));
	
	}

	
	
}
