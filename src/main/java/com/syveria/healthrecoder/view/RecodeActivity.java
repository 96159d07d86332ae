/*
 * Shows the sport history screen: totals and a four-line chart at the top, and a list of day, week
 * or month records below. Each load runs on a new worker thread that reads through SportBiz for
 * the current Bluetooth device's MAC address. The thread posts a Message to a main-looper Handler,
 * and only that Handler touches the views. onResume starts the summary load (type 3) and one list
 * load, and the day, week and month buttons start further list loads. listType makes the handler
 * drop list results that a later tab choice has replaced, and touching the chart opens
 * RecodeCollectActivity with the last built lines and the first week.
 */
package com.syveria.healthrecoder.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.adapter.HistoryAdapter;
import com.syveria.healthrecoder.adapter.RecordHistoryAdapter;
import com.syveria.healthrecoder.adapter.WeekSportAdapter;
import com.syveria.healthrecoder.biz.SportBiz;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.ZhouEntity;
import com.syveria.healthrecoder.widget.PullToRefreshView;
import com.syveria.healthrecoder.widget.charts.DateValueEntity;
import com.syveria.healthrecoder.widget.charts.GridChart;
import com.syveria.healthrecoder.widget.charts.LineEntity;
import com.syveria.healthrecoder.widget.charts.SlipAreaChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 运动纪录页面
 */
public class RecodeActivity extends BaseActivity {

	/** 历史纪录listview */
	private ListView historyList;

	/** 菜单按钮 */
	private Button menuButton;

	/** 搜索按钮 */
	private Button searchButton;

	/** 按周元素集合 */
	ArrayList<ZhouEntity> weekData;

	/** 按日纪录按钮 */
	private Button dayButton;

	/** 按周纪录按钮 */
	private Button weekButton;

	/** 按月纪录按钮 */
	private Button monthButton;

	/** 步数文本 */
	private TextView stepsText;

	/** 卡路里文本 */
	private TextView calText;

	/** 公里数文本 */
	private TextView distanceText;

	/** 时间文本 */
	private TextView timeText;

	/** 自定义统计图控件 */
	private SlipAreaChart chart;

	/** listview的数据适配器 */
	WeekSportAdapter adapter;

	/**
	 * Lines last built by buildChartLines and sent to RecodeCollectActivity on a chart touch; null
	 * after the chart is cleared for too few records or by message 4.
	 */
	ArrayList<LineEntity<DateValueEntity>> chartLines;
	
	/**
	 * Connection indicator, refreshed by the two CalendarUtils calls in onResume.
	 */
	private TextView connStateView;
	
	/**
	 * Distance unit label, set in onResume from the user's unit setting; the km string is used
	 * only for "metric".
	 */
	private TextView unitLabel;

	/** The list type last asked for; a list load of another type that ends later is not shown. */
	private int listType;
	
	/**
	 * Removes every '-' by splitting on it and joining the pieces, so "12-34-56" gives "123456";
	 * buildChartLines uses it to make the chart's x labels from the date part of a record.
	 */
	private String stripDashes(String date) {
		StringBuffer sb = new StringBuffer();
		String[] parts = date.split("-");
		for (int i = 0; i < parts.length; i++) {
			sb.append(parts[i]);
		}
		return sb.toString();
	}
	
	/** 消息句柄 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		// Runs on the main looper, so view updates are allowed here. Codes 0, 1 and 22 are list
		// results, 2 and 3 are summary results, and 4 means there is no summary data. Any other
		// code, such as the 1000 sent when no device MAC is known, does nothing. Any exception,
		// including a NumberFormatException from the parsing below, is printed and ends the
		// handling of that message.
		public void handleMessage(android.os.Message msg) {
			try {
				HistoryAdapter adapter;
				RecordHistoryAdapter rAdapter;
				switch (msg.what) {
				case 0: {
					// A day list that arrives after the user has picked another tab is discarded,
					// because listType holds the last requested list type.
					if (listType != 0)
						break;
					final ArrayList<ZhouEntity> items = (ArrayList<ZhouEntity>) msg.obj;
					// The shown list is stored in MyApplication as well as in the adapter.
					MyApplication.getInstance().setListedZhouEntities(items);
					// Only the day adapter is kept in the field; the week and month adapters stay
					// local.
					RecodeActivity.this.adapter = new WeekSportAdapter(RecodeActivity.this, items);
					historyList.setAdapter(RecodeActivity.this.adapter);
					RecodeActivity.this.adapter.notifyDataSetChanged();
					// With no items the method ends here, after the empty adapter is shown.
					if (items == null || items.size() <= 0) {
						return;
					}
					historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// The item screen gets its data through MyApplication: the whole list
							// and the clicked position are stored there before it starts.
							Intent intent = new Intent(appContext, ReocodeItemActivity.class);
							MyApplication.getInstance().setZhouEntities(items);
							MyApplication.getInstance().setZhouIndex(arg2);
							startActivity(intent);
						}
					});
					break;
				}
				case 1: {
					// Week results follow the same staleness rule as the day list and are shown
					// with HistoryAdapter.
					if (listType != 1)
						break;
					final ArrayList<ZhouEntity> items = (ArrayList<ZhouEntity>) msg.obj;
					MyApplication.getInstance().setListedZhouEntities(items);
					adapter = new HistoryAdapter(appContext, items);
					historyList.setAdapter(adapter);
					if (items == null || items.size() <= 0) {
						return;
					}
					historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent = new Intent(appContext, ReocodeItemActivity.class);
							MyApplication.getInstance().setZhouEntities(items);
							MyApplication.getInstance().setZhouIndex(arg2);
							startActivity(intent);
						}
					});
					break;
				}
				case 2:
					// When the entity has no total record, the texts fall back to the unformatted
					// values of the SportMessage held by MyApplication, if there is one.
					ZhouEntity dayEntity2 = (ZhouEntity) msg.obj;
					if (dayEntity2 != null) {
						if (dayEntity2.getZongsport() != null) {
							stepsText.setText((dayEntity2.getZongsport().getBushu()));
							// Calories are parsed and reformatted with CalendarUtils.formatDouble;
							// a non-numeric string throws and ends this message.
							calText.setText(CalendarUtils.formatDouble(Float.parseFloat(dayEntity2.getZongsport().getCal())));
							timeText.setText(dayEntity2.getZongsport().getSporttime());
							// For any unit other than "metric", the distance goes through
							// CalendarUtils.toDisplayFloat before it is formatted; metric
							// distances are only formatted.
							if (!"metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
								String km = CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float.parseFloat(dayEntity2.getZongsport().getDistance())));
								distanceText.setText(km);
							} else {
								distanceText.setText(CalendarUtils.formatDouble(Double.parseDouble(dayEntity2.getZongsport().getDistance())));
							}
						} else {
							if (MyApplication.getInstance().getSportMessage() != null) {
								stepsText.setText((MyApplication.getInstance().getSportMessage().getBushu()));
								calText.setText((MyApplication.getInstance().getSportMessage().getCal()));
								distanceText.setText((MyApplication.getInstance().getSportMessage().getDistance()));
								timeText.setText((MyApplication.getInstance().getSportMessage().getSporttime()));
							}
						}
						// The chart is redrawn only when the entity has records; otherwise it
						// keeps what it showed before.
						if (dayEntity2.getZhoulist() != null && dayEntity2.getZhoulist().size() > 0) {
							updateChart(dayEntity2.getZhoulist(), chart);
						}
					}
					break;
				case 3:
					// Sent by loadHistory(3) with the first week entity, whose total was set to
					// the loaded day message.
					ZhouEntity dayEntity3 = (ZhouEntity) msg.obj;
					if (dayEntity3 != null) {
						if (dayEntity3.getZongsport() != null) {
							stepsText.setText((dayEntity3.getZongsport().getBushu()));
							calText.setText(CalendarUtils.formatDouble(Double.parseDouble(dayEntity3.getZongsport().getCal())));
							timeText.setText(dayEntity3.getZongsport().getSporttime());
							if ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
								distanceText.setText(CalendarUtils.formatDouble(Double.parseDouble(dayEntity3.getZongsport().getDistance())));
							} else {
								String km = CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float.parseFloat(dayEntity3.getZongsport().getDistance())));
								distanceText.setText(km);
							}
						}
						if (dayEntity3.getZhoulist() != null && dayEntity3.getZhoulist().size() > 0) {
							updateChart(dayEntity3.getZhoulist(), chart);
						}
					}
					break;
				case 4:
					Log.i("", "SPORT_UPDATE_HUIZONG_NULL");
					// Passing null clears both the chart and chartLines, and the texts are reset
					// to zero in the same formats the other cases show.
					updateChart(null, chart);
					stepsText.setText("0");
					calText.setText("0.000");
					distanceText.setText("0.000");
					timeText.setText("00:00");
					break;
				case 22: {
					// Month results follow the same staleness rule and are shown with
					// RecordHistoryAdapter.
					if (listType != 22)
						break;
					final ArrayList<ZhouEntity> items = (ArrayList<ZhouEntity>) msg.obj;
					MyApplication.getInstance().setListedZhouEntities(items);
					rAdapter = new RecordHistoryAdapter(appContext, items);
					historyList.setAdapter(rAdapter);
					if (items == null || items.size() <= 0) {
						return;
					}
					historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent = new Intent(appContext, ReocodeItemActivity.class);
							MyApplication.getInstance().setZhouEntities(items);
							MyApplication.getInstance().setZhouIndex(arg2);
							startActivity(intent);
						}
					});
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Turns the records into up to four chart lines (steps, calories, distance, time), scaling
	 * each value to 0..1 by dividing it by its series' maximum. This matches the chart's 0..1
	 * range set in initViews, and each series starts with a (0, "0") point. For steps 500 and 1000
	 * the maximum is 1000, so the points are 0, 0.5 and 1.0. Returns null for a null or empty
	 * list; a series whose maximum is not above zero is left out, so the result may be empty.
	 */
	private ArrayList<LineEntity<DateValueEntity>> buildChartLines(ArrayList<SportMessage> messages) {
		
		ArrayList<LineEntity<DateValueEntity>> linesData = null;
		List<DateValueEntity> bushuData = new ArrayList<DateValueEntity>();
		bushuData.add(new DateValueEntity(0, "0"));
		List<DateValueEntity> caldata = new ArrayList<DateValueEntity>();
		caldata.add(new DateValueEntity(0, "0"));
		List<DateValueEntity> kmdata = new ArrayList<DateValueEntity>();
		kmdata.add(new DateValueEntity(0, "0"));
		List<DateValueEntity> timeData = new ArrayList<DateValueEntity>();
		timeData.add(new DateValueEntity(0, "0"));
		List<Integer> buWeeks = new ArrayList<Integer>();
		List<Float> calWeeks = new ArrayList<Float>();
		List<Float> kmWeeks = new ArrayList<Float>();
		List<Float> sportTime = new ArrayList<Float>();
		int maxBushu = 0;
		float maxCal = 0;
		float maxKm = 0;
		float maxTime = 0;
		if (messages != null && messages.size() > 0) {
			linesData = new ArrayList<LineEntity<DateValueEntity>>();
			for (SportMessage message: messages) {
				buWeeks.add(Integer.parseInt(message.getBushu()));
				calWeeks.add(Float.parseFloat(message.getCal()));
				kmWeeks.add(Float.parseFloat(message.getDistance()));
				// Sport time is read as two colon-separated parts, with the first part counted as
				// 60 of the second: "01:30" gives 90. Fewer than two parts throws
				// ArrayIndexOutOfBoundsException.
				String[] str = message.getSporttime().split(":");
				float minute = Float.parseFloat(str[0]) * 60 + Float.parseFloat(str[1]);
				sportTime.add(minute);
			}
			// Collections.max needs a non-empty list, which the size check above ensures.
			maxBushu = Collections.max(buWeeks);
			maxCal = Collections.max(calWeeks);
			maxKm = Collections.max(kmWeeks);
			maxTime = Collections.max(sportTime);
			
			for (SportMessage message: messages) {
				// The zero checks keep the float division from giving NaN or infinity when a whole
				// series is zero. Such a series keeps only its starting point and is not added
				// below.
				if (maxBushu != 0) {
					// The label is the part of the date before the first space, with its dashes
					// removed.
					bushuData.add(new DateValueEntity(Float.parseFloat(message.getBushu()) / maxBushu, stripDashes(message.getDate().split(" ")[0])));
				}
				if (maxCal != 0) {
					caldata.add(new DateValueEntity(Float.parseFloat(message.getCal()) / maxCal, stripDashes(message.getDate().split(" ")[0])));
				}
				if (maxKm != 0) {
					kmdata.add(new DateValueEntity(Float.parseFloat(message.getDistance()) / maxKm, stripDashes(message.getDate().split(" ")[0])));
				}
				String[] times = message.getSporttime().split(":");
				float totalMinutes = Float.parseFloat(times[0]) * 60 + Float.parseFloat(times[1]);
				if (maxTime != 0) {
					timeData.add(new DateValueEntity(totalMinutes / maxTime, stripDashes(message.getDate().split(" ")[0])));
				}
			}
			
			if (maxBushu > 0) {
				LineEntity<DateValueEntity> line01 = new LineEntity<DateValueEntity>();
				line01.setTitle("BUSHU");
				line01.setLineColor(Color.parseColor("#0190DC"));
				line01.setLineData(bushuData);
				linesData.add(line01);
			}
			if (maxCal > 0) {
				LineEntity<DateValueEntity> line02 = new  LineEntity<DateValueEntity>();
				line02.setTitle("CAL");
				line02.setLineColor(Color.parseColor("#BC0047"));
				line02.setLineData(caldata);
				linesData.add(line02);
			}
			if (maxKm > 0) {
				LineEntity<DateValueEntity> line03 = new  LineEntity<DateValueEntity>();
				line03.setTitle("KM");
				line03.setLineColor(Color.parseColor("#70C536"));
				line03.setLineData(kmdata);
				linesData.add(line03);
			}
			if (maxTime > 0) {
				LineEntity<DateValueEntity> line04 = new  LineEntity<DateValueEntity>();
				line04.setTitle("TIME");
				line04.setLineColor(Color.parseColor("#E9B501"));
				line04.setLineData(timeData);
				linesData.add(line04);
			}
		}
		return linesData;
	}
	
	private void setListeners() {
		try {
			chart.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
						return false;
					Intent intent = new Intent(appContext, RecodeCollectActivity.class);
					// chartLines may be null here if the chart was cleared.
					intent.putExtra("COLLECT", chartLines);
					// weekData is null when no device or no weeks were found, and then only a zero
					// count is sent. Otherwise COUNT and DRAWLIST come from the first week's
					// records.
					if (weekData == null) {
						intent.putExtra("COUNT", 0);
					} else {
						intent.putExtra("COUNT", weekData.get(0).getZhoulist().size());
						intent.putExtra("DRAWLIST", weekData.get(0).getZhoulist());
					}
					startActivity(intent);
					// Returning false leaves the event to the chart. The collect screen is started
					// once per touch, on its down event.
					return false;
				}
			});
			// 菜单按钮，单击事件
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						MyApplication.getInstance().getSlideHolder().toggle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// 搜索按钮，单击事件
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(appContext, SearchActivity.class);
					MyApplication.getInstance().setSleepSearch(false);
					startActivity(i);
				}
			});

			// 日纪录，单击事件
			dayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selected tab is drawn in #1C1E23 and the other two in #16181A; the week
					// and month handlers below follow the same pattern.
					dayButton.setBackgroundColor(Color.parseColor("#1C1E23"));
					weekButton.setBackgroundColor(Color.parseColor("#16181A"));
					monthButton.setBackgroundColor(Color.parseColor("#16181A"));
					loadHistory(0);
					// Saved in MyApplication so that onResume reloads the same list type next
					// time.
					MyApplication.getInstance().setSportType(0);
					System.gc();
				}

			});

			// 周纪录，单击事件
			weekButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dayButton.setBackgroundColor(Color.parseColor("#16181A"));
					weekButton.setBackgroundColor(Color.parseColor("#1C1E23"));
					monthButton.setBackgroundColor(Color.parseColor("#16181A"));
					loadHistory(1);
					MyApplication.getInstance().setSportType(1);
					System.gc();
				}
			});

			// 月纪录，单击事件
			monthButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dayButton.setBackgroundColor(Color.parseColor("#16181A"));
					weekButton.setBackgroundColor(Color.parseColor("#16181A"));
					monthButton.setBackgroundColor(Color.parseColor("#1C1E23"));
					loadHistory(22);
					MyApplication.getInstance().setSportType(22);
					System.gc();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载历史纪录
	 */
	private void loadHistory(final int type) {
		// Types are 0 day list, 1 week list, 22 month list and 3 summary with chart. Only list
		// types update listType, so the summary load started in onResume never makes a pending
		// list result stale. Results reach the views only through handler.
		if (type != 3)
			listType = type;
		new Thread() {
			public void run() {
				try {
					String mac = "";
					SportBiz sportBiz = SportBiz.getInstance(getApplicationContext());
					// The current device's MAC keys every SportBiz read below; without one nothing
					// is loaded. Only the summary load reports this, by clearing weekData and
					// sending code 1000, which the handler ignores.
					if (!TextUtils.isEmpty(BleManager.INSTANCE.getCurrentDevice().getMAC())) {
						mac = BleManager.INSTANCE.getCurrentDevice().getMAC();
					}
					if (TextUtils.isEmpty(mac)) {
						if (type == 3) {
							RecodeActivity.this.weekData = null;
							handler.sendEmptyMessage(1000);
						}
						return;
					}
					Message msg;
					switch (type) {
					case 0:
						ArrayList<ZhouEntity> items = sportBiz.getDayGroups(mac);
						ArrayList<ZhouEntity> dayData = sportBiz.fillHoursOfDay(sportBiz.computeDailyDiffs(items));
						msg = Message.obtain(handler);
						msg.obj = dayData;
						msg.what = 0;
						break;
					case 1:
						msg = Message.obtain(handler);
						ArrayList<ZhouEntity> yearList = sportBiz.getWeekGroups(mac);
						ArrayList<ZhouEntity> newWeekData = sportBiz.fillWeekDays(yearList);
						msg.obj = newWeekData;
						msg.what = 1;
						break;
					case 3:
						sportBiz.setMacAddress(mac);
						SportMessage dayMessage = sportBiz.loadMessage(mac, false);
						ArrayList<SportMessage> allMessage = sportBiz.getAllMessages();
						// Assigned on the worker thread and read by the chart touch listener on
						// the UI thread, so an empty list is never stored there.
						ArrayList<ZhouEntity> weeks = sportBiz.buildWeeks(allMessage, mac);
						if (weeks != null && weeks.size() > 0) {
							RecodeActivity.this.weekData = weeks;
							// The first week entity carries the day message as its total, and its
							// records feed the chart in handler case 3.
							ZhouEntity entity = RecodeActivity.this.weekData.get(0);
							entity.setZongsport(dayMessage);
							Message message = Message.obtain(handler);
							message.what = 3;
							message.obj = entity;
							message.sendToTarget();
						} else {
							// With no weeks, code 4 clears the chart and zeroes the texts.
							RecodeActivity.this.weekData = null;
							handler.sendEmptyMessage(4);
						}
						// Returns here because this type posts its own message; the shared
						// sendToTarget below serves the list types.
						return;
					case 22:
						msg = Message.obtain(handler);
						ArrayList<ZhouEntity> months = sportBiz.getMonthGroups(mac);
						ArrayList<ZhouEntity> monData = sportBiz.fillDaysOfMonth(months);
						msg.obj = monData;
						msg.what = 22;
						break;
					default:
						// Unknown types load nothing.
						return;
					}
					msg.sendToTarget();
				} catch (Exception e) {
					// Any exception is printed and no message is sent for this load, so the screen
					// keeps its previous content.
					e.printStackTrace();
				}
			};

		}.start();
	}

	/**
	 * Draws the records on linechart and needs at least two of them; with fewer, or with a null
	 * list, both the chart and chartLines are cleared. The chart shows messages.size() + 1 points
	 * from index 0 because each line starts with the extra zero point, so 7 records give 8 points.
	 */
	private void updateChart(ArrayList<SportMessage> messages, SlipAreaChart linechart) {
		
		ArrayList<LineEntity<DateValueEntity>> linedata = null;
		if (messages != null && messages.size() > 1) {
			linedata = buildChartLines(messages);
			// Stored before the check below, so a result with no lines is still kept here; the
			// chart is then cleared.
			chartLines = linedata;
			if (!(linedata != null && linedata.size() > 0)) {
				linechart.setLinesData(null);
				linechart.invalidate();
				return;
			}
			linechart.setDisplayFrom(0);
			linechart.setDisplayNumber(messages.size() + 1);
			linechart.setMinDisplayNumber(1);
			linechart.setZoomBaseLine(0);
			linechart.setLinesData(linedata);
		} else {
			chartLines = null;
			linechart.setLinesData(null);
		}
		linechart.invalidate();
	}

	/**
	 * Finds the views, marks the day tab as selected and sets the chart style. It runs once from
	 * onCreate, before setListeners, which needs these fields.
	 */
	private void initViews() {
		PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.history_pulltorefreshview);
		historyList = (ListView) findViewById(R.id.history_lv);
		connStateView = (TextView) findViewById(R.id.iv_recode_connstate);
		menuButton = (Button) findViewById(R.id.history_cebian_btn);
		searchButton = (Button) findViewById(R.id.history_search_btn);
		dayButton = (Button) findViewById(R.id.history_btn_ri);
		dayButton.setBackgroundColor(Color.parseColor("#1C1E23"));
		weekButton = (Button) findViewById(R.id.history_btn_zhou);
		monthButton = (Button) findViewById(R.id.history_btn_yue);
		stepsText = (TextView) findViewById(R.id.history_bushu);
		calText = (TextView) findViewById(R.id.history_daka);
		distanceText = (TextView) findViewById(R.id.history_km);
		timeText = (TextView) findViewById(R.id.history_time);
		unitLabel = (TextView) findViewById(R.id.tv_recode_qmyl);
		chart = (SlipAreaChart) findViewById(R.id.history_slipareachart);
		
		// The chart is drawn bare: light axes, with border, grid lines and axis titles hidden and
		// all padding set to zero.
		chart.setAxisXColor(Color.LTGRAY);
		chart.setAxisYColor(Color.LTGRAY);
		chart.setBorderColor(Color.LTGRAY);
		chart.setLongitudeFontSize(14);
		chart.setLongitudeFontColor(Color.WHITE);
		chart.setLatitudeColor(Color.GRAY);
		chart.setLatitudeFontColor(Color.WHITE);
		chart.setLongitudeColor(Color.GRAY);
		// The 0..1 range matches the scaled values from buildChartLines.
		chart.setMaxValue(1);
		chart.setMinValue(0.0);
		
		chart.setDisplayBorder(false);
		chart.setDisplayLongitudeTitle(false);
		chart.setDisplayLatitudeTitle(false);

		chart.setDisplayLatitude(false);
		chart.setDisplayLongitude(false);

		chart.setDataQuadrantPaddingTop(0);
		chart.setDataQuadrantPaddingBottom(0);
		chart.setDataQuadrantPaddingLeft(0);
		chart.setDataQuadrantPaddingRight(0);

		chart.setAxisYTitleQuadrantWidth(0);
		chart.setAxisXTitleQuadrantHeight(0);
		chart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
		chart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);

		SportBiz sportBiz = SportBiz.getInstance(getApplicationContext());
		sportBiz.setDataChanged(true);
	}
	
	/** activity的创建方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recode);
		try {
			// Views are looked up before listeners are attached because setListeners uses those
			// fields. An exception here is printed, and any later fields stay unset.
			MyApplication.getInstance().addActivity(this);
			initViews();
			setListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every return to the screen, so the unit label, connection icon, summary and
			// list follow changes made elsewhere.
			if ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
				unitLabel.setText(R.string.history_km);
			} else {
				unitLabel.setText(R.string.share_zou_yingli);
			}
			CalendarUtils.updateConnectionState(appContext, connStateView);
			CalendarUtils.bindConnectionIcon(appContext, connStateView);
			// The summary load and the list load run on separate threads and may finish in either
			// order; they use different message codes.
			loadHistory(3);
			// On the first load the day list is shown and the flag is cleared; after that, the
			// saved sport type is reloaded.
			if (MyApplication.getInstance().isFirstLoad()) {
				MyApplication.getInstance().setFirstLoad(false);
				loadHistory(0);
			} else {
				loadHistory(MyApplication.getInstance().getSportType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
