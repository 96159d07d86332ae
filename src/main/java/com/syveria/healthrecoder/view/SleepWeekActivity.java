/*
 * Mirrors the monthly sleep screen, except that the shared sleep index selects an entry of the
 * week list and the title is a week-of-month label worked out from that entry's date range.
 * onCreate inflates the layout and binds views, then listeners; onResume refreshes the connection
 * indicator and redraws through updateView. The paging buttons change the same index the month
 * screen uses, checked here against the week list's size.
 */
package com.syveria.healthrecoder.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.RangeSummary;
import com.syveria.healthrecoder.widget.charts.WeekSlipStickChart;

/**
 * Shows one week of sleep totals and a stick chart. The week is chosen by the same
 * application-wide page index, applied here to the week list.
 */
public class SleepWeekActivity extends BaseActivity {
	
	Button backButton;
	Button beforeButton;
	Button afterButton;
	
	TextView titleText;
	TextView fromToText;
	
	WeekSlipStickChart chart;
	
	TextView lightHourText;
	TextView lightMinuteText;
	TextView wakeHourText;
	TextView wakeMinuteText;
	TextView deepHourText;
	TextView deepMinuteText;
	TextView stateText;
	
	/**
	 * Copied from the shared sleep index on each updateView; the handlers read the shared value
	 * instead.
	 */
	int weekIndex;
	
	/**
	 * The week summary drawn most recently.
	 */
	RangeSummary weekData;
	private TextView connStateText;
	
	/**
	 * Same styling as the monthly chart: one color for axes, grid, border and labels, padding 6 at
	 * the top and 1 elsewhere, no title areas, touch crosshairs and tips. It is reapplied on every
	 * updateView.
	 */
	private void styleChart(WeekSlipStickChart chart) {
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
		backButton = (Button) findViewById(R.id.btn_sleep_week_back);
		beforeButton = (Button) findViewById(R.id.btn_sleep_week_before);
		afterButton = (Button) findViewById(R.id.btn_sleep_week_after);
		
		titleText = (TextView) findViewById(R.id.tv_sleep_week);
		fromToText = (TextView) findViewById(R.id.tv_sleep_week_from_to);
		
		chart = (WeekSlipStickChart) findViewById(R.id.weekslipstickchart);
		
		lightHourText = (TextView) findViewById(R.id.tv_week_light_lh);
		lightMinuteText = (TextView) findViewById(R.id.tv_week_light_lm);
		wakeHourText = (TextView) findViewById(R.id.tv_week_wakeup_wh);
		wakeMinuteText = (TextView) findViewById(R.id.tv_week_wakeup_wm);
		deepHourText = (TextView) findViewById(R.id.tv_week_deep_dh);
		deepMinuteText = (TextView) findViewById(R.id.tv_week_deep_dm);
		stateText = (TextView) findViewById(R.id.tv_week_state);
		
		connStateText = (TextView) findViewById(R.id.iv_speel_week_connstate);
	}
	
	private void bindListeners() {
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SleepWeekActivity.this.finish();
			}
			
		});
		
		// Steps the shared index down and redraws; at index 0 only the first-page notice appears,
		// and a negative index does nothing.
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
								SleepWeekActivity.this,
								getResources().getString(R.string.isfirst),
								100).show();
					}
				} catch (Exception e) {
					// Errors such as an index outside the week list are only printed.
					e.printStackTrace();
				}
			}
		});
		
		// Increments the index up to the last entry of the week list. At the last entry, only the
		// last-page notice appears.
		beforeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int i = MyApplication.getInstance().getSleepIndex();
					if (i + 1 < MyApplication.getInstance().getWeekEntries()
							.size()) {
						MyApplication.getInstance().setSleepIndex(i + 1);
						updateView();
					} else if (i == MyApplication.getInstance().getWeekEntries()
							.size() - 1) {
						Toast.makeText(
								SleepWeekActivity.this,
								getResources().getString(R.string.islast), 100)
								.show();
					}
				} catch (Exception e) {
					// Errors are only printed; the screen gets no message.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * An index outside the week list throws before anything is shown.
	 */
	public void updateView() {
		weekIndex = MyApplication.getInstance().getSleepIndex();
		weekData = MyApplication.getInstance().getWeekEntries().get(weekIndex);
		
		// Title and range are set only for a non-empty date range; otherwise both keep their
		// previous text while totals and chart still update.
		if (!TextUtils.isEmpty(weekData.getDateRange())) {
			// Needs at least one item in the summary; the year comes from the first item.
			String year = weekData.getItems().get(0).getYear();
			// The range is read by fixed positions: for a range such as 03/28-04/03, indexes 0 to
			// 2 give month 03, indexes 3 to 5 give start day 28, and index 9 onward gives end day
			// 03.
			String month = weekData.getDateRange().substring(0, 2);
			// The starting day is everything from index 8 of the first item's date.
			String beginning = weekData.getItems().get(0).getDate().substring(8);
			// The week number comes back as a string, which the switch below parses.
			String des = ByteUtils.getWeekOfMonth(year, month, beginning);
			
			int dayStartInt = Integer.parseInt(weekData.getDateRange().substring(3, 5));
			int dayEndInt = Integer.parseInt(weekData.getDateRange().substring(9));
			// range wraps into the next month: count it as the first week
			if (dayEndInt - dayStartInt < 0 && dayEndInt >= Integer.parseInt(beginning)) {
				// Example: start 28, end 3 and starting day 1 give 3 - 28 < 0 and 3 >= 1, so the
				// title becomes week one whatever getWeekOfMonth returned.
				des = String.valueOf(1);
			}
			// Numbers 1 to 6 become localized labels; any other number leaves the bare digits as
			// the title, and non-numeric text throws.
			switch (Integer.parseInt(des)) {
            case 1:
            	des = this.getResources().getString(R.string.OneWeek);
                break;
            case 2:
            	des = this.getResources().getString(R.string.TwoWeek);
                break;
            case 3:
            	des = this.getResources().getString(R.string.ThreeWeek);
                break;
            case 4:
            	des = this.getResources().getString(R.string.FourWeek);
                break;
            case 5:
            	des = this.getResources().getString(R.string.FireWeek);
                break;
            case 6:
            	des = this.getResources().getString(R.string.SixWeek);
                break;
			}
			titleText.setText(des);
			fromToText.setText(weekData.getDateRange());
		}
		
		// Totals are split by 60 into hours and leftover minutes: a light total of 75 shows 1 and
		// 15.
		lightHourText.setText ( weekData.getLightTotal() / 60 + "" );
		lightMinuteText.setText ( weekData.getLightTotal() % 60 + "" );
		
		deepHourText.setText ( weekData.getDeepTotal() / 60 + "" );
		deepMinuteText.setText ( weekData.getDeepTotal() % 60 + "" );
		
		wakeHourText.setText ( weekData.getWakeupTotal() / 60 + "" );
		wakeMinuteText.setText ( weekData.getWakeupTotal() % 60 + "" );
		
		// The state label depends on the deep-sleep total alone.
		stateText.setText(CalendarUtils.sleepStateName(this, weekData.getDeepTotal()));
		
		styleChart(chart);
		// The sticks come from the summary's getWeeks list; invalidate schedules the redraw.
		chart.setStickData(weekData.getWeeks());
		chart.invalidate();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sleep_week);
        
        try {
        	// If registration or binding throws, the error is only printed and any unbound field
        	// stays null.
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
			// The indicator is updated before the data, so a failing updateView leaves it current.
			CalendarUtils.updateConnectionState(appContext, connStateText);
			CalendarUtils.bindConnectionIcon(appContext, connStateText);
			
			// Refreshing on every resume picks up page changes made elsewhere. Any exception is
			// printed and the views keep their old content.
			updateView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
