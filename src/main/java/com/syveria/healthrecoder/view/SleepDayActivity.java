/*
 * Shows one day of sleep from the list that SleepActivity published to MyApplication, at the
 * position stored as the sleep index. refreshDay is the single render path: it clamps the index,
 * picks the day's log chosen by selectedOption, fills the minute and state labels, and feeds the
 * log's minute list to the stick chart. The before and after buttons move the shared index and
 * reset selectedOption to the first log before redrawing. When a day holds several logs, a popup
 * built by setupPopupMenu lets the user pick one. The popup is dismissed on navigation, pause,
 * stop and any touch the activity receives.
 */
package com.syveria.healthrecoder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syveria.healthrecoder.MainActivity;
import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.DayLogEntity;
import com.syveria.healthrecoder.entity.DaySleepLog;
import com.syveria.healthrecoder.widget.charts.DaySlipStickChart;

import java.util.ArrayList;

public class SleepDayActivity extends BaseActivity {

	Button backButton;
	Button beforeButton;
	Button afterButton;
	Button moreButton;

	TextView dateView;
	TextView fromToView;

	DaySlipStickChart stickChart;

	TextView lightTimeView;
	TextView wakeupTimeView;
	TextView deepTimeView;
	TextView stateView;

	/**
	 * Index into MyApplication.getDayEntries() after refreshDay has clamped it.
	 */
	int dayIndex;
	DaySleepLog currentDay;
	PopupWindow popupWindow;
	LayoutInflater inflater;
	View popupView;
	ArrayList<Button> optionButtons;
	private TextView connStateView;

	/**
	 * Index into currentDay.getDayLogs() of the log on screen; it is reset to 0 whenever the day
	 * changes, so it stays in range for a day with fewer logs.
	 */
	int selectedOption = 0;
	/**
	 * Number of popup buttons to build; refreshDay sets it only when the day has more than one
	 * log.
	 */
	int optionCount = 1;

	/**
	 * Paints the axes, grid, border and tick labels all in chart_bg, removes both axis title
	 * areas, and enables the crosshair and tips on touch; refreshDay calls it before each
	 * setStickData.
	 */
	private void applyChartStyle(DaySlipStickChart dayChart) {

		dayChart.setAxisXColor(this.getResources().getColor(R.color.chart_bg));
		dayChart.setAxisYColor(this.getResources().getColor(R.color.chart_bg));
		dayChart.setLatitudeColor(this.getResources().getColor(
				R.color.chart_bg));
		dayChart.setLongitudeColor(this.getResources().getColor(
				R.color.chart_bg));
		dayChart.setBorderColor(this.getResources().getColor(R.color.chart_bg));
		dayChart.setLongitudeFontColor(this.getResources().getColor(
				R.color.chart_bg));
		dayChart.setLatitudeFontColor(this.getResources().getColor(
				R.color.chart_bg));

		dayChart.setDataQuadrantPaddingTop(6);
		dayChart.setDataQuadrantPaddingBottom(1);
		dayChart.setDataQuadrantPaddingLeft(1);
		dayChart.setDataQuadrantPaddingRight(1);
		dayChart.setAxisYTitleQuadrantWidth(0);
		dayChart.setAxisXTitleQuadrantHeight(0);
		dayChart.setDisplayCrossXOnTouch(true);
		dayChart.setDisplayCrossYOnTouch(true);
		dayChart.setDisplayTips(true);

		// 经纬标题
		dayChart.setDisplayLongitudeTitle(true);
		dayChart.setDisplayLatitudeTitle(true);

		// 经纬网格
		dayChart.setDisplayLatitude(true);
		dayChart.setDisplayLongitude(true);

		dayChart.setBackgroundColor(this.getResources().getColor(
				R.color.sleep_bg));

	}

	private void initViews() {
		this.backButton = (Button) this.findViewById(R.id.btn_sleep_day_back);
		this.beforeButton = (Button) this
				.findViewById(R.id.btn_sleep_day_before);
		this.afterButton = (Button) this.findViewById(R.id.btn_sleep_day_after);

		this.moreButton = (Button) this.findViewById(R.id.btn_sleep_day_more);

		this.dateView = (TextView) this.findViewById(R.id.tv_sleep_day);
		this.fromToView = (TextView) this
				.findViewById(R.id.tv_sleep_day_from_to);

		this.stickChart = (DaySlipStickChart) this
				.findViewById(R.id.dayslipstickchart);

		this.lightTimeView = (TextView) this.findViewById(R.id.tv_day_light_time);
		this.wakeupTimeView = (TextView) this.findViewById(R.id.tv_day_wakeup_time);
		this.deepTimeView = (TextView) this.findViewById(R.id.tv_day_deep_time);

		this.stateView = (TextView) this.findViewById(R.id.tv_day_state);
		this.connStateView = (TextView) this
				.findViewById(R.id.iv_speel_day_connstate);

	}

	private void initListeners() {

		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the chosen log to the first one, then opens MainActivity.
				selectedOption = 0;
				Intent thisIntent = new Intent(SleepDayActivity.this,
						MainActivity.class);
				startActivity(thisIntent);
			}
		});

		this.afterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Dismissed before refreshDay, which may replace popupWindow with a new
					// instance and could then no longer reach the one on screen.
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}

					int index = MyApplication.getInstance().getSleepIndex();
					selectedOption = 0;
					// Moves toward index 0 of the day list; at index 0 only a toast is shown.
					if ((index - 1) >= 0) {
						MyApplication.getInstance().setSleepIndex(index - 1);
						refreshDay();
					} else if (index == 0) {
						Toast.makeText(
								SleepDayActivity.this,
								SleepDayActivity.this.getResources().getString(
										R.string.isfirst), 100).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.beforeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}

					int index = MyApplication.getInstance().getSleepIndex();
					selectedOption = 0;
					// Moves toward the end of the list; the size is read from MyApplication on
					// each tap, so it follows any reload that SleepActivity has published.
					if ((index + 1) < MyApplication.getInstance().getDayEntries().size()) {
						MyApplication.getInstance().setSleepIndex(index + 1);
						refreshDay();
					} else if (index == MyApplication.getInstance().getDayEntries().size() - 1) {
						Toast.makeText(
								SleepDayActivity.this,
								SleepDayActivity.this.getResources().getString(
										R.string.islast), 100).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				selectedOption = 0;

				// A second tap closes the popup. The button is visible only after refreshDay has
				// built a popup for a day with several logs.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					return;
				}
				// 注意此处的偏移值!
				popupWindow.showAsDropDown(fromToView, -10, 0);
			}
		});

	}

	/**
	 * Rebuilds the popup with one button per log of currentDay. Each call inflates a fresh view,
	 * so buttons added dynamically do not pile up across days. optionCount must not exceed
	 * currentDay.getDayLogs().size().
	 */
	public void setupPopupMenu() {

		// Each call builds a new PopupWindow and stores it in popupWindow, replacing the reference
		// to the previous one.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.sleep_day_popupwindow, null);
		popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		optionButtons = new ArrayList<Button>();

		for (int i = 0; i < optionCount; i++) {
			Log.i("",
					i
							+ ">>>>>>>>>>>>>>>>>>>>"
							+ currentDay.getDayLogs().get(i).getStartTime() + "-"
							+ currentDay.getDayLogs().get(i).getEndTime());
			// The first two logs reuse the buttons from the layout; their handlers set
			// selectedOption to the fixed values 0 and 1.
			if (i == 0) {
				Button optionButton = (Button) popupView
						.findViewById(R.id.btn_pop_1);
				optionButton.setTag(Integer.valueOf(i));
				optionButton.setText(currentDay.getDayLogs().get(i).getStartTime() + "-"
						+ currentDay.getDayLogs().get(i).getEndTime());
				optionButtons.add(optionButton);
				optionButtons.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Log.i("", "-------i------------" + v.getTag());
							selectedOption = 0;

							popupWindow.dismiss();

							refreshDay();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else if (i == 1) {
				Button optionButton = (Button) popupView
						.findViewById(R.id.btn_pop_2);
				optionButton.setTag(Integer.valueOf(i));
				optionButtons.add(optionButton);

				optionButtons.get(i).setText(currentDay.getDayLogs().get(i).getStartTime() + "-"
						+ currentDay.getDayLogs().get(i).getEndTime());
				optionButtons.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Log.i("", "-------i------------" + v.getTag());
							selectedOption = 1;

							popupWindow.dismiss();
							refreshDay();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else {
				// From the third log on, a 2-px black divider and a new Button are appended to
				// pop_menu. The button's tag holds its log index, which its handler reads back
				// into selectedOption; for a day with four logs, indexes 2 and 3 get created
				// buttons.
				LinearLayout layout = (LinearLayout) popupView
						.findViewById(R.id.pop_menu);
				TextView line = new TextView(this);
				line.setHeight(2);
				line.setWidth(80);
				line.setBackgroundColor(Color.BLACK);
				layout.addView(line);
				Button optionButton = new Button(this);
				optionButton.setTag(Integer.valueOf(i));
				optionButton.setText(currentDay.getDayLogs().get(i).getStartTime() + "-"
						+ currentDay.getDayLogs().get(i).getEndTime());
				optionButton.setBackground(this.getResources().getDrawable(
						R.drawable.pop2_selector));
				optionButtons.add(optionButton);
				layout.addView(optionButtons.get(i));

				optionButtons.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							Log.i("", "-------i------------" + v.getTag());
							selectedOption = (Integer) v.getTag();

							popupWindow.dismiss();
							refreshDay();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}

		}
		// Not focusable, so key events stay with the activity; touches on the activity close the
		// popup through onTouchEvent.
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void refreshDay() {

		dayIndex = MyApplication.getInstance().getSleepIndex();
		// An index past the end, as after a reload with fewer days, is clamped to the last entry:
		// index 7 with 5 days shows index 4.
		if (dayIndex >= MyApplication.getInstance().getDayEntries().size()) {
			dayIndex = MyApplication.getInstance().getDayEntries().size() - 1;
		}
		currentDay = MyApplication.getInstance().getDayEntries().get(dayIndex);

		if (currentDay != null) {

			// With more than one log, the popup is rebuilt for this day. With one log, the more
			// button is hidden but keeps its space, and popupWindow keeps whatever popup it held
			// before.
			if (currentDay.getDayLogs().size() > 1) {
				moreButton.setVisibility(View.VISIBLE);
				optionCount = currentDay.getDayLogs().size();
				Log.i("", "----------count------------" + optionCount);
				setupPopupMenu();
			} else {
				moreButton.setVisibility(View.INVISIBLE);// 不可见，还占有空间
			}

		}
		// Closes a popup that is still showing; a popup just built by setupPopupMenu has not been
		// shown yet.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		// substring(5) drops the first five characters, so a yyyy.MM.dd date is shown as MM.dd.
		if (!TextUtils.isEmpty(currentDay.getDate().substring(5))) {
			dateView.setText(currentDay.getDate().substring(5));
		}

		// selectedOption must be below this day's log count; navigation resets it to 0, and the
		// popup buttons set only indexes that exist.
		DayLogEntity chosenDayLog = currentDay.getDayLogs().get(selectedOption);

		if (!TextUtils.isEmpty(chosenDayLog.getStartTime())
				&& !TextUtils.isEmpty(chosenDayLog.getEndTime())) {

			fromToView.setText(chosenDayLog.getStartTime() + "-" + chosenDayLog.getEndTime());

		}

		lightTimeView.setText(chosenDayLog.getMinutesL()+ "");

		deepTimeView.setText(chosenDayLog.getMinutesD()+ "");

		wakeupTimeView.setText(chosenDayLog.getMinutesW()+ "");

		// The state text is derived from the deep-sleep minutes alone.
		stateView.setText(CalendarUtils.sleepStateName(this,
				chosenDayLog.getMinutesD()));

		// -----------init chart
		applyChartStyle(stickChart);

		stickChart
		.setStickData(chosenDayLog.getMinList());
		// Forces the chart to redraw with the new stick data.
		stickChart.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sleep_day);
		try {
			MyApplication.getInstance().addActivity(SleepDayActivity.this);
			this.initViews();
			this.initListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed on pause and again on stop, so the popup does not stay over another screen.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			CalendarUtils.updateConnectionState(appContext, connStateView); // 更新
																			// 连接状态
			CalendarUtils.bindConnectionIcon(appContext, connStateView);
			// All rendering happens here, so a return from another screen redraws from the current
			// sleep index; any exception is dropped without logging.
			this.refreshDay();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the activity itself receives closes the popup before normal handling.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

		}
		return super.onTouchEvent(event);
	}
}
