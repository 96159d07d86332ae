/*
 * Shows one month's sleep totals and a stick chart of its weeks, picking the month from the month
 * list held by MyApplication at the application-wide sleep index. onCreate inflates the layout,
 * then binds views and then listeners; the listeners and updateView read the bound fields, so
 * binding must come first. Each resume refreshes the connection indicator and redraws through
 * updateView. The two paging buttons move the shared index by one and redraw, and the back button
 * only finishes the screen.
 */
package com.syveria.healthrecoder.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.MonthEntity;
import com.syveria.healthrecoder.widget.charts.MonthSlipStickChart;

public class SleepMonthActivity extends BaseActivity {
	
	Button backButton;
	Button beforeButton;
	Button afterButton;
	
	TextView titleText;
	TextView fromToText;
	
	MonthSlipStickChart chart;
	
	TextView lightHourText;
	TextView lightMinuteText;
	TextView wakeHourText;
	TextView wakeMinuteText;
	TextView deepHourText;
	TextView deepMinuteText;
	TextView stateText;
	
	/**
	 * Copied from the shared sleep index on each updateView; the click handlers read the shared
	 * value directly, not this field.
	 */
	int monthIndex;
	
	/**
	 * The month entry drawn most recently, replaced on each updateView.
	 */
	MonthEntity monthData;
	
	private TextView connStateText;
	
	/**
	 * Gives axes, grid lines, border and both label fonts the same chart_bg color, sets padding of
	 * 6 at the top and 1 on the other sides, collapses both axis title areas to zero, and turns on
	 * touch crosshairs, tips and grid titles. updateView calls this before every data change, so
	 * the style is reapplied on each redraw.
	 */
	private void styleChart(MonthSlipStickChart chart) {
		chart.setAxisXColor(getResources().getColor(R.color.chart_bg));
		chart.setAxisYColor(getResources().getColor(R.color.chart_bg));
		chart.setLatitudeColor(getResources().getColor(R.color.chart_bg));
		chart.setLongitudeColor(getResources().getColor(R.color.chart_bg));
		chart.setBorderColor(getResources().getColor(R.color.chart_bg));
		chart.setLongitudeFontColor(getResources().getColor(R.color.chart_bg));
		chart.setLatitudeFontColor(getResources().getColor(R.color.chart_bg));
		
		chart.setDataQuadrantPaddingTop(6);
		chart.setDataQuadrantPaddingBottom(1);
		chart.setDataQuadrantPaddingLeft(1);
		chart.setDataQuadrantPaddingRight(1);
		
		chart.setAxisYTitleQuadrantWidth(0);
		chart.setAxisXTitleQuadrantHeight(0);
		
		chart.setDisplayCrossXOnTouch(true);
		chart.setDisplayCrossYOnTouch(true);
		
		chart.setDisplayTips(true);
		
		chart.setDisplayLongitudeTitle(true);
		chart.setDisplayLatitudeTitle(true);
		chart.setDisplayLatitude(true);
		chart.setDisplayLongitude(true);

		chart.setBackgroundColor(getResources().getColor(R.color.sleep_bg));
	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.btn_sleep_month_back);
		beforeButton = (Button) findViewById(R.id.btn_sleep_month_before);
		afterButton = (Button) findViewById(R.id.btn_sleep_month_after);
		
		titleText = (TextView) findViewById(R.id.tv_sleep_month);
		fromToText = (TextView) findViewById(R.id.tv_sleep_month_from_to);
		
		chart = (MonthSlipStickChart) findViewById(R.id.monthslipstickchart);
		
		lightHourText = (TextView) findViewById(R.id.tv_month_light_lh);
		lightMinuteText = (TextView) findViewById(R.id.tv_month_light_lm);
		wakeHourText = (TextView) findViewById(R.id.tv_month_wakeup_wh);
		wakeMinuteText = (TextView) findViewById(R.id.tv_month_wakeup_wm);
		deepHourText = (TextView) findViewById(R.id.tv_month_deep_dh);
		deepMinuteText = (TextView) findViewById(R.id.tv_month_deep_dm);
		stateText = (TextView) findViewById(R.id.tv_month_state);
		
		connStateText = (TextView) findViewById(R.id.iv_speel_month_connstate);
	}
	
	private void bindListeners() {
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SleepMonthActivity.this.finish();
			}
			
		});
		
		// Steps the shared index down by one and redraws. At index 0 only the first-page notice
		// appears; a negative index matches neither branch and nothing happens.
		afterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int i = MyApplication.getInstance().getSleepIndex();
					if (i - 1 >= 0) {
						MyApplication.getInstance().setSleepIndex(i - 1);
						updateView();
					} else if (i == 0) {
						Toast.makeText(
								SleepMonthActivity.this,
								getResources().getString(R.string.isfirst),
								100).show();
					}
				} catch (Exception e) {
					// Any failure, such as an index the list no longer holds, is only printed.
					e.printStackTrace();
				}
			}
		});
		
		// Steps the index up while a later month exists; at the last entry only the last-page
		// notice appears. With 3 months, index 1 moves to 2, and a press at index 2 shows the
		// notice.
		beforeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int i = MyApplication.getInstance().getSleepIndex();
					if (i + 1 < MyApplication.getInstance().getMonthEntries()
							.size()) {
						MyApplication.getInstance().setSleepIndex(i + 1);
						updateView();
					} else if (MyApplication.getInstance().getMonthEntries()
							.size() - 1 == i) {
						Toast.makeText(
								SleepMonthActivity.this,
								getResources().getString(R.string.islast), 100)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void updateView() {
		// List.get throws when the shared index is outside the month list, before any view
		// changes.
		monthIndex = MyApplication.getInstance().getSleepIndex();
		monthData = MyApplication.getInstance().getMonthEntries().get(monthIndex);
		
		String monthName = "";
        // The month is stored as text: a non-numeric value makes parseInt throw, and a number
        // outside 1 to 12 leaves the title empty.
        switch (Integer.parseInt(monthData.getMonth())) {
        case 1:
            monthName = this.getResources().getString(R.string.January);
            break;
        case 2:
            monthName = this.getResources().getString(R.string.February);
            break;
        case 3:
            monthName = this.getResources().getString(R.string.March);
            break;
        case 4:
            monthName = this.getResources().getString(R.string.April);
            break;
        case 5:
            monthName = this.getResources().getString(R.string.May);
            break;
        case 6:
            monthName = this.getResources().getString(R.string.June);
            break;
        case 7:
            monthName = this.getResources().getString(R.string.July);
            break;
        case 8:
            monthName = this.getResources().getString(R.string.August);
            break;
        case 9:
            monthName = this.getResources().getString(R.string.September);
            break;
        case 10:
            monthName = this.getResources().getString(R.string.October);
            break;
        case 11:
            monthName = this.getResources().getString(R.string.November);
            break;
        case 12:
            monthName = this.getResources().getString(R.string.December);
            break;
        }
        titleText.setText(monthName);
		// The range comes from the first week only; with no weeks the previous range text stays on
		// screen.
		if (monthData.getWeeks().size() > 0)
			fromToText.setText(monthData.getWeeks().get(0).getDateRange());
		
		// Each total is split by 60 into whole hours and leftover minutes, so 135 shows as 2 and
		// 15.
		lightHourText.setText ( monthData.getLightTotal() / 60 + "" );
		lightMinuteText.setText ( monthData.getLightTotal() % 60 + "" );
		
		deepHourText.setText ( monthData.getDeepTotal() / 60 + "" );
		deepMinuteText.setText ( monthData.getDeepTotal() % 60 + "" );
		
		wakeHourText.setText ( monthData.getWakeupTotal() / 60 + "" );
		wakeMinuteText.setText ( monthData.getWakeupTotal() % 60 + "" );
		
		// The state label is chosen from the deep-sleep total alone.
		stateText.setText(CalendarUtils.sleepStateName(this, monthData.getDeepTotal()));
		
		styleChart(chart);
		// The month's week list becomes the chart's sticks; invalidate asks the view to redraw
		// with the new data.
		chart.setStickData(monthData.getWeeks());
		chart.invalidate();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_month);
		
		try {
			// Registers this screen with the application. If this or the binding throws, the error
			// is only printed and any field not yet bound stays null.
			MyApplication.getInstance().addActivity(this);
			
			bindViews();
			bindListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {			
			// The indicator is refreshed before the data so that a failing updateView does not
			// skip it.
			CalendarUtils.updateConnectionState(appContext, connStateText);
			CalendarUtils.bindConnectionIcon(appContext, connStateText);
			
			// Refreshing on every resume picks up page or record changes made while the screen was
			// hidden. Exceptions are printed, leaving the views as they were.
			updateView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
