/*
 * Shows the user's sleep records for the connected band as three switchable lists: per day, per
 * week and per month. A tab button or onResume saves the chosen type in MyApplication, switches
 * the visible list, and calls loadData. loadData queries SleepBiz on a background thread for the
 * current device's MAC and posts message 0, 1 or 2 to messageHandler. On the main thread, the
 * handler publishes the labels and entries to MyApplication and builds a fresh adapter for the
 * matching list. Tapping a row stores its position as the sleep index and opens the day, week or
 * month detail screen, which reads the data back from MyApplication.
 */
package com.syveria.healthrecoder.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.adapter.SleepDayAdapter;
import com.syveria.healthrecoder.adapter.SleepMonthAdapter;
import com.syveria.healthrecoder.adapter.SleepWeekAdapter;
import com.syveria.healthrecoder.biz.SleepBiz;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.DaySleepLog;
import com.syveria.healthrecoder.entity.MonthEntity;
import com.syveria.healthrecoder.entity.RangeSummary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SleepActivity extends BaseActivity {

	private Button moreButton;
	private Button searchButton;

	private Button dayButton;
	private Button weekButton;
	private Button monthButton;

	private ListView dayList;
	private ListView weekList;
	private ListView monthList;

	private SleepDayAdapter dayAdapter;
	private SleepWeekAdapter weekAdapter;
	private SleepMonthAdapter monthAdapter;
	private TextView connStateView;

	/**
	 * Compares only the first two labels, parsed as yyyy.MM.dd, so each parses to midnight and any
	 * later day is at least 24 hours later. It therefore returns true exactly when the second
	 * label names a later day than the first: labels for the 1st and 2nd of a month give
	 * 86,400,000 ms, which is at least 60,000. It returns false for null, fewer than two items,
	 * equal days, descending order or a label that fails to parse.
	 */
	public boolean isAtLeastOneMinuteApart(ArrayList<String> datas) {
		boolean tag = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			if (datas != null && datas.size() >= 2) {
				String firstString = datas.get(0);
				String secondString = datas.get(1);
				// result is second minus first, so it is positive only for ascending order.
				Date secondDate = sdf.parse(secondString);
				Date firstDate = sdf.parse(firstString);
				long secondTime = secondDate.getTime();
				long firstTime = firstDate.getTime();
				long between = 60 * 1000;
				long result = secondTime - firstTime;
				if (result >= between) {
					tag = true;
				}

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return tag;
	}

	/**
	 * Bound to the main looper because loadData fills the label and entry fields on a worker
	 * thread (the day lists travel in message 0 itself). The views and adapters may only be
	 * touched here, after that thread posts the matching message.
	 */
	Handler messageHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case 0:

					Log.i("SleepActivity", "days:SLEEP_DAY");
					// The lists come with their own message, so an overlapping load cannot pair
					// its labels with another load's entries.
					dayLabels = (ArrayList<String>) ((Object[]) msg.obj)[0];
					dayEntries = (ArrayList<DaySleepLog>) ((Object[]) msg.obj)[1];
					// Replaces the characters at positions 4 and 7 with dots, so a yyyy-MM-dd
					// label becomes yyyy.MM.dd and can be parsed by isAtLeastOneMinuteApart. A
					// label shorter than 8 characters throws, the catch below swallows it, and the
					// day list keeps its previous adapter.
					for (int i = 0; dayLabels != null && i < (dayLabels.size()); i++) {

						dayLabels.set(i, dayLabels.get(i).substring(0, 4) + "."
								+ dayLabels.get(i).substring(5, 7) + "."
								+ dayLabels.get(i).substring(8));
					}
					// When the first label is an earlier day than the second, both lists are
					// reversed together, so each label stays paired with its entry and the
					// last-fetched day comes first.
					if (isAtLeastOneMinuteApart(dayLabels)) {
						Collections.reverse(dayLabels);
						if (dayEntries != null) {
							Collections.reverse(dayEntries);
						}
					}
					// Published before the adapter is set, so a row position stored as the sleep
					// index points into the same list that SleepDayActivity reads through
					// getDayEntries.
					MyApplication.getInstance().setDayLabels(dayLabels);
					MyApplication.getInstance().setDayEntries(dayEntries);
					dayAdapter = new SleepDayAdapter(SleepActivity.this,
							dayEntries);
					dayList.setAdapter(dayAdapter);
					break;
				// Reads weekLabels and weekEntries from the fields the loader thread assigned just
				// before it posted message 1.
				case 1:
					MyApplication.getInstance().setWeekLabels(weekLabels);
					Log.i("SleepActivity",
							"weeks:"
									+ (weekLabels != null ? weekLabels
											.toString() : "weeksList==null"));
					MyApplication.getInstance().setWeekEntries(weekEntries);
					weekAdapter = new SleepWeekAdapter(SleepActivity.this,
							weekEntries);
					weekList.setAdapter(weekAdapter);
					break;
				// Reads monthLabels and monthEntries from the fields the loader thread assigned
				// just before it posted message 2.
				case 2:
					MyApplication.getInstance().setMonthLabels(monthLabels);
					Log.i("SleepActivity",
							"months:"
									+ (monthLabels != null ? monthLabels
											.toString() : "monthsList==null"));
					MyApplication.getInstance().setMonthEntries(monthEntries);
					monthAdapter = new SleepMonthAdapter(SleepActivity.this,
							monthEntries);
					monthList.setAdapter(monthAdapter);
					break;

				// Posted after biz.clearData(); reloads the tab saved in MyApplication so that its
				// list reflects the cleared store.
				case 3:
					Log.e("SleepActivity", "SLEEP_DEBUG:isDebugIn=true");
					loadData(MyApplication.getInstance().getSleepType());
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Only looks up views; initListeners must run after it because it dereferences these fields.
	 */
	private void initViews() {
		this.moreButton = (Button) this.findViewById(R.id.btn_sleep_more);
		this.searchButton = (Button) this.findViewById(R.id.btn_sleep_search);

		this.dayButton = (Button) this.findViewById(R.id.btn_sleep_day);
		this.weekButton = (Button) this.findViewById(R.id.btn_sleep_week);
		this.monthButton = (Button) this.findViewById(R.id.btn_sleep_month);

		this.dayList = (ListView) this.findViewById(R.id.lv_sleep_day);
		this.weekList = (ListView) this.findViewById(R.id.lv_sleep_week);
		this.monthList = (ListView) this.findViewById(R.id.lv_sleep_month);

		this.connStateView = (TextView) this
				.findViewById(R.id.iv_speel_connstate);

		SleepBiz.getInstance(this.getApplicationContext()).setDataChanged(true);
	}

	/**
	 * Each tab button saves its type before loading, because onResume and message 3 both reload
	 * from the saved type rather than from whichever list is visible.
	 */
	private void initListeners() {
		// 更多
		this.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					MyApplication.getInstance().getSlideHolder().toggle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 查询
		this.searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开搜索页面
				MyApplication.getInstance().setSleepSearch(true);
				startActivity(new Intent(SleepActivity.this,
						SearchActivity.class));
			}
		});

		// 天
		this.dayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					MyApplication.getInstance().setSleepType(0);
					showDayTab();
					loadData(0);
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 周
		this.weekButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					MyApplication.getInstance().setSleepType(1);
					showWeekTab();
					loadData(1);

					// 使垃圾对象被回收
					System.gc();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 月
		this.monthButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					MyApplication.getInstance().setSleepType(2);
					showMonthTab();
					loadData(2);

					// 使垃圾对象被回收
					System.gc();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent thisIntent = new Intent(SleepActivity.this,
						SleepDayActivity.class);
				// The detail screen locates its record by this index in the list held by
				// MyApplication, so it relies on the adapter showing that list in the same order.
				MyApplication.getInstance().setSleepIndex(position);
				startActivity(thisIntent);
			}
		});

		this.weekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent thisIntent = new Intent(SleepActivity.this,
						SleepWeekActivity.class);
				MyApplication.getInstance().setSleepIndex(position);
				startActivity(thisIntent);
			}
		});

		this.monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent thisIntent = new Intent(SleepActivity.this,
						SleepMonthActivity.class);
				MyApplication.getInstance().setSleepIndex(position);
				startActivity(thisIntent);
			}
		});

	}

	/**
	 * Highlights the day button, resets the other two, and leaves only the day list visible;
	 * showWeekTab and showMonthTab follow the same pattern for their own tab.
	 */
	protected void showDayTab() {
		this.dayButton.setBackgroundColor(this.getResources().getColor(
				R.color.dayweekmonth_selected_bg));
		this.weekButton.setBackgroundColor(this.getResources().getColor(
				R.color.dayweekmonth_bg));
		this.monthButton.setBackgroundColor(this.getResources().getColor(
				R.color.dayweekmonth_bg));
		this.dayList.setVisibility(View.VISIBLE);
		this.weekList.setVisibility(View.GONE);
		this.monthList.setVisibility(View.GONE);

	}

	protected void showWeekTab() {
		this.dayButton.setBackgroundColor(this.getResources().getColor(
				R.color.dayweekmonth_bg));
		this.weekButton.setBackgroundColor(this.getResources().getColor(
				R.color.dayweekmonth_selected_bg));
		this.monthButton.setBackgroundColor(this.getResources().getColor(
				R.color.dayweekmonth_bg));
		this.dayList.setVisibility(View.GONE);
		this.weekList.setVisibility(View.VISIBLE);
		this.monthList.setVisibility(View.GONE);
	}

	protected void showMonthTab() {
		this.dayButton.setBackgroundColor(this.getResources().getColor(
				R.color.dayweekmonth_bg));
		this.weekButton.setBackgroundColor(this.getResources().getColor(
				R.color.dayweekmonth_bg));
		this.monthButton.setBackgroundColor(this.getResources().getColor(
				R.color.dayweekmonth_selected_bg));
		this.dayList.setVisibility(View.GONE);
		this.weekList.setVisibility(View.GONE);
		this.monthList.setVisibility(View.VISIBLE);
	}

	/**
	 * The week and month fields are written on the loader thread and read by messageHandler, while
	 * the day fields are written only inside message 0.
	 */
	private ArrayList<String> dayLabels;
	private ArrayList<String> weekLabels;
	private ArrayList<String> monthLabels;

	private ArrayList<DaySleepLog> dayEntries;
	private ArrayList<RangeSummary> weekEntries;
	private ArrayList<MonthEntity> monthEntries;

	/**
	 * Starts a new thread on every call without stopping earlier ones, so quick tab switches can
	 * run several loads at once. Nothing is posted when the current device's MAC is empty, and any
	 * exception is only printed, leaving the lists as they were. Type 3 clears the stored data
	 * instead of loading, then posts message 3, which loads the saved tab.
	 */
	public void loadData(final int type) {
		new Thread() {
			@Override
			public void run() {
				try {
					SleepBiz biz = SleepBiz.getInstance(SleepActivity.this);
					if (TextUtils.isEmpty(BleManager.INSTANCE
							.getCurrentDevice().getMAC()) == false) {
						String mac = BleManager.INSTANCE.getCurrentDevice()
								.getMAC();
						Log.i("SleepActivity", "mac:" + mac);
						biz.setMacAddress(mac);
						switch (type) {
						case 0:
							messageHandler.sendMessage(messageHandler.obtainMessage(0,
									new Object[]{biz.getDateList(mac), biz.getDayLogs(mac)}));
							break;
						case 1:
							weekLabels = biz.getWeekLabels(mac);
							weekEntries = biz.getWeekSummaries(mac);
							messageHandler
									.sendEmptyMessage(1);
							break;
						case 2:
							monthLabels = biz.getMonthLabels(mac);
							monthEntries = biz.getMonthSummaries(mac);
							messageHandler
									.sendEmptyMessage(2);
							break;
						case 3:
							// 清空
							biz.clearData();
							messageHandler.sendEmptyMessage(3);
							break;
						}
					} else {
						Log.i("SleepActivity", "mac:" + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with MyApplication and wires up the views; no data is loaded here, because
		// onResume, which follows, does it.
		super.onCreate(savedInstanceState);

		try {
			this.setContentView(R.layout.sleep);
			MyApplication.getInstance().addActivity(SleepActivity.this);
			this.initViews();
			this.initListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			CalendarUtils.updateConnectionState(appContext, connStateView); // 更新
																			// 连接状态
			CalendarUtils.bindConnectionIcon(appContext, connStateView);
			// Reloads on every return, so changes made from the search or detail screens show up
			// here. The saved tab is shown first, so a new instance fills the visible list.
			int type = MyApplication.getInstance().getSleepType();
			if (type == 1) showWeekTab(); else if (type == 2) showMonthTab(); else showDayTab();
			loadData(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
