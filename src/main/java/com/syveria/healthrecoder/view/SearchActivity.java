/*
 * Lets the user pick a year, month and day on three cyclic wheels and then opens the record that
 * matches that date. initData fills the string lists, initViews builds the wheel adapters from
 * them, and setListeners wires the buttons and wheels; onCreate runs them in that order. The
 * selectYear, selectMonth and selectDay strings are shared state: the wheels set them and the
 * finish button reads them. Whether a sleep or a sport record is searched depends on flags held in
 * MyApplication.
 */
package com.syveria.healthrecoder.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.ZhouEntity;
import com.syveria.healthrecoder.widget.WheelView;
import com.syveria.healthrecoder.widget.wheel.NumericWheelAdapter;
import com.syveria.healthrecoder.widget.wheel.OnWheelChangedListener;
import com.syveria.healthrecoder.widget.wheel.OnWheelScrollListener;

import java.util.ArrayList;

/**
 * 类说明 搜索界面 可根据时间搜索该时间段内的运动数据
 */
public class SearchActivity extends BaseActivity {

	private Button mBtback;
	private Button mBtfinish;

	private WheelView mWvday;

	private WheelView mWvyear;

	private WheelView mWvmonth;
	
	
	/**
	 * Selectable values as strings, indexed by wheel position, so a wheel's current item is read
	 * straight from the list.
	 */
	private ArrayList<String> yearList;
	private ArrayList<String> monthList;
	private ArrayList<String> dayList;
	NumericWheelAdapter yearAdapter;
	
	NumericWheelAdapter monthAdapter;
	
	NumericWheelAdapter dayAdapter;
	private TextView connStateView;
	

	/**
	 * Current selection; seeded in initViews, updated when a wheel stops scrolling, and read by
	 * the finish button to build search keys.
	 */
	private String selectDay;
	private String selectMonth;
	private String selectYear;
	 
	// 数据

	private void initData() {

		// Years 2014 to 2074 give 61 entries, so index i maps to year 2014 + i, the same range the
		// year adapter uses.
		yearList = new ArrayList<String>();

		for (int i = 2014; i < 2075; i++) {
			yearList.add(i + "");
		}

		monthList = new ArrayList<String>();
		for (int i = 1; i < 13; i++) {
			// Zero-padded, so index 5 yields "06"; the search keys rely on two-digit months.
			monthList.add((i < 10 ? "0" : "") + i);
		}

		dayList = new ArrayList<String>();
		
		// The day list is built once, from the length of January 2014, and is not rebuilt when the
		// month changes; index k holds day k + 1, padded.
		for (int i = 1; i < ByteUtils.getDaysInMonth("2014-01-01") + 1; i++) {
			dayList.add((i < 10 ? "0" : "") + i);
		}
		
	}

	/**
	 * Rebuilds the adapter of the wheel chosen by type (0 year, 1 month, 2 day) around the new
	 * index and re-selects it. The wv argument is always replaced by the matching field; an
	 * unknown type returns without changes.
	 */
	private void updateWheelAdapter(WheelView wv, int index, int type){
		switch (type) {
		case 0:
			yearAdapter = new NumericWheelAdapter(this, 2014, 2074, index);
			mWvyear.setViewAdapter(yearAdapter);
			wv = mWvyear;
			break;
		case 1:
			monthAdapter = new NumericWheelAdapter(this, 1, 12,index);
			mWvmonth.setViewAdapter(monthAdapter);
			wv = mWvmonth;
			break;
		case 2:
			// Uses the selectYear and selectMonth strings, which change only when those wheels
			// finish scrolling.
			int days = CalendarUtils.daysInMonth(Integer.parseInt(selectYear), Integer.parseInt(selectMonth));
			dayAdapter = new NumericWheelAdapter(this, 1, days, index);
			mWvday.setViewAdapter(dayAdapter);
			wv = mWvday;
			break;
		default:
			return;
		}
		wv.setCurrentItem(index, true);
	}
	
	private void setListeners(){
		// Clearing the sleep-search flag on leaving makes the next search use the sport path
		// unless the flag is set again.
		mBtback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
				MyApplication.getInstance().setSleepSearch(false);
			}
		});

		mBtfinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// The application-wide flag chooses between looking up a sleep label and
					// scanning sport records.
					if (MyApplication.getInstance().isSleepSearch()) {
						String key = "";

						switch(MyApplication.getInstance().getSleepType()){
						case 0:
							// The key has the form "YYYY.MM.DD" and must equal a day label
							// exactly; its position becomes the index passed to SleepDayActivity.
							key = selectYear+"."+selectMonth+"."+ selectDay;
							Log.i("", "days:"+key+"===========>"+MyApplication.getInstance().getDayLabels());
							if(MyApplication.getInstance().getDayLabels() == null || MyApplication.getInstance().getDayLabels().size()<=0){
								return;
							}
							int dayIndex = MyApplication.getInstance().getDayLabels().indexOf(key);
							// With no match, nothing opens and the sleep-search flag stays set.
							if(dayIndex!=-1){
								MyApplication.getInstance().setSleepIndex(dayIndex);
								startActivity(new Intent(SearchActivity.this, SleepDayActivity.class));
								MyApplication.getInstance().setSleepSearch(false);
							}
							
							break;
						case 1:
							// The week key comes from ByteUtils.getWeekDate for the chosen day, so
							// any day of a week finds that week's label.
							key = ByteUtils.getWeekDate(Integer.parseInt(selectYear), Integer.parseInt(selectMonth), Integer.parseInt(selectDay));
							Log.i("", "weeks:"+key+"=========>"+MyApplication.getInstance().getWeekLabels());
							if(MyApplication.getInstance().getWeekLabels() == null || MyApplication.getInstance().getWeekLabels().size()<=0){
								return;
							}
							int weekIndex = MyApplication.getInstance().getWeekLabels().indexOf(key);
							if(weekIndex!=-1){
								MyApplication.getInstance().setSleepIndex(weekIndex);
								startActivity(new Intent(SearchActivity.this, SleepWeekActivity.class));
								MyApplication.getInstance().setSleepSearch(false);
							}
							
							break;
						case 2:
							// The month key has the form "YYYY-MM", so the chosen day is ignored.
							key = selectYear+"-"+selectMonth;
							Log.i("", "months:"+key+"=========>"+MyApplication.getInstance().getMonthLabels());
							if(MyApplication.getInstance().getMonthLabels() == null || MyApplication.getInstance().getMonthLabels().size()<=0){
								return;
							}
							int monthIndex= MyApplication.getInstance().getMonthLabels().indexOf(key);
							if(monthIndex!=-1){
								MyApplication.getInstance().setSleepIndex(monthIndex);
								startActivity(new Intent(SearchActivity.this, SleepMonthActivity.class));
								MyApplication.getInstance().setSleepSearch(false);
							}
							
							break;
						}
						
						// Sleep mode always returns here, so the sport lookup below never runs in
						// that mode.
						return;
					}
					// Compared with the part of each record date before the first space, so a
					// record dated "YYYY-MM-DD hh:mm" matches on the day alone.
					String date = selectYear + "-" + selectMonth + "-"+ selectDay;
					ArrayList<ZhouEntity> sports = MyApplication.getInstance().getListedZhouEntities();
					// The sport type chooses which state a record must have and which of its dates
					// are checked.
					switch(MyApplication.getInstance().getSportType()){
					case 0:
						if (sports != null && sports.size() > 0) {
							for (int i = 0; i < sports.size(); i++) {
								// Type 0 checks only the summary date from getZongsport.
								String recordDate = sports.get(i).getZongsport()
										.getDate().split(" ")[0];
								if (date.equals(recordDate) && sports.get(i).getState() == 0) {
									// The whole list and the matched index are stored so
									// ReocodeItemActivity can find the selection; the first match
									// in list order wins.
									MyApplication.getInstance().setZhouEntities(sports); // 保存列表数据
									MyApplication.getInstance().setZhouIndex(i);  //保存选中索引
									Intent intent = new Intent(
											SearchActivity.this,
											ReocodeItemActivity.class);
									startActivity(intent);
									return;
								}
							}
						}
						break;
					case 1:
						if (sports != null && sports.size() > 0) {
							for (int i = 0; i < sports.size(); i++) {

								// Type 1 scans every entry of getZhoulist; an entity matches if
								// any entry's date equals the chosen date.
								for (int k = 0; k < sports.get(i).getZhoulist().size(); k++) {
									String recordDate = sports.get(i).getZhoulist().get(k).getDate()
											.split(" ")[0];
									if (date.equals(recordDate) && sports.get(i).getState() == 1) {
										MyApplication.getInstance().setZhouEntities(sports); // 保存列表数据
							
										MyApplication.getInstance().setZhouIndex(i);
										Intent intent = new Intent(
												SearchActivity.this,
												ReocodeItemActivity.class);
										startActivity(intent);
										return;
									}
								}
							}
						}
						break;
					// Same scan as type 1, but the entity's state must be 2.
					case 22:
						if (sports != null && sports.size() > 0) {
							for (int i = 0; i < sports.size(); i++) {
								for (int j = 0; j < sports.get(i).getZhoulist().size(); j++) {
									String recordDate = sports.get(i)
											.getZhoulist().get(j).getDate()
											.split(" ")[0];
									if (date.equals(recordDate)
											&& sports.get(i).getState() == 2) {
										MyApplication.getInstance().setZhouEntities(sports); // 保存列表数据
										MyApplication.getInstance().setZhouIndex(i);
										Intent intent = new Intent(
												SearchActivity.this,
												ReocodeItemActivity.class);
										startActivity(intent);
										return;
									}
								}
							}
						}
						break;
					default:
						return;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mWvday.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Reads the selection only when scrolling stops; the position indexes dayList
				// directly.
				selectDay = dayList.get(wheel.getCurrentItem());
			}
		});
		
		mWvmonth.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				selectMonth = monthList.get(wheel.getCurrentItem());
			}
		});
		
		mWvyear.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				selectYear = yearList.get(wheel.getCurrentItem());
			}
		});
	}

	private void initViews() {

		mWvday = (WheelView) findViewById(R.id.search_wheelView_day);
		mWvmonth = (WheelView) findViewById(R.id.search_wheelView_month);
		mWvyear = (WheelView) findViewById(R.id.search_wheelView_year);
		mBtback = (Button) findViewById(R.id.search_back);
		mBtfinish = (Button) findViewById(R.id.search_finish);

		// The range comes from the first and last list entries, so wheel positions line up with
		// list indexes.
		yearAdapter = new NumericWheelAdapter(this, Integer
				.parseInt(yearList.get(0)), Integer.parseInt(yearList
				.get(yearList.size() - 1)), 0);
		mWvyear.setViewAdapter(yearAdapter); 
		// Cyclic wheels wrap past the ends, for example from 12 back to 1 on the month wheel.
		mWvyear.setCyclic(true);
		mWvyear.setCurrentItem(0);
		// Seeds the selection with the first values so the finish button has a date before any
		// wheel is moved.
		selectYear = yearList.get(0);
		mWvyear.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					// Each position change rebuilds the year adapter around the new index.
					updateWheelAdapter(wheel,newValue,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		monthAdapter = new NumericWheelAdapter(this,
				Integer.parseInt(monthList.get(0)), Integer.parseInt(monthList
						.get(monthList.size() - 1)), 0);
		mWvmonth.setViewAdapter(monthAdapter);
		mWvmonth.setCyclic(true);
		mWvmonth.setCurrentItem(0);
		selectMonth = monthList.get(0);

		mWvmonth.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				try {
					// Rebuilding the month adapter keeps the highlighted item in step with the new
					// position.
					updateWheelAdapter(wheel, newValue, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
 
		dayAdapter = new NumericWheelAdapter(this, Integer.parseInt(dayList
				.get(0)), Integer.parseInt(dayList.get(dayList.size() - 1)), 0);
		mWvday.setViewAdapter(dayAdapter);
		mWvday.setCyclic(true);
		mWvday.setCurrentItem(0);
		selectDay = dayList.get(0);

		mWvday.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try{
					// The day adapter is sized from the selected year and month each time the day
					// wheel moves.
					updateWheelAdapter(wheel, newValue, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Connection-state view refreshed in onResume.
		connStateView = (TextView) findViewById(R.id.iv_search_connstate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The layout must be set before initViews looks up views, and initData must run before
			// initViews because the adapters read the lists.
			setContentView(R.layout.search); 
			MyApplication.getInstance().addActivity(this);
			initData();
			initViews();
			// Runs last because the listeners reference the wheels and buttons found in initViews.
			setListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			// Refreshes the connection text and icon on each resume, so a state change made while
			// another screen was shown is reflected here.
			CalendarUtils.updateConnectionState(this.appContext, connStateView);
			CalendarUtils.bindConnectionIcon(this.appContext, connStateView);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
