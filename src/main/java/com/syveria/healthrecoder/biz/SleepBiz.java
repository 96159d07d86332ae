/*
 * Keeps one process-wide cache of sleep data read through SleepDao: raw records, dates with data,
 * and day, week and month summaries. Each getter loads its slot from the store once after the
 * cache is invalidated, marks its flag in changeBooleans, then returns the held list. saveRecord
 * and a change of band address invalidate everything through setDataChanged(true), which clears
 * every list and resets all seven flags. The summary getters call getSleepRecords first, so the
 * raw records load once and are shared by the day, week and month grouping.
 */
package com.syveria.healthrecoder.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syveria.healthrecoder.db.SleepDao;
import com.syveria.healthrecoder.entity.DaySleepLog;
import com.syveria.healthrecoder.entity.MonthEntity;
import com.syveria.healthrecoder.entity.RangeSummary;
import com.syveria.healthrecoder.entity.SleepMessage;

import java.util.ArrayList;

public class SleepBiz {
	String tag = "SleepBiz";
	private static SleepBiz instance = null;
	private SleepDao store;//睡眠数据访问对象

	/**
	 * Starts false, so until setDataChanged(true) runs, every getter returns null without touching
	 * the store.
	 */
	private boolean dataChanged = false;//数据是否被更新标识符
	private String macAddress = null;//手环在手机端登记注册的地址信息
	/**
	 * Entry i marks whether slot i has loaded since the last invalidation. Entries are read only
	 * once dataChanged is true, and only setDataChanged sets it true, right after filling them
	 * with false.
	 */
	private Boolean[] changeBooleans = new Boolean[7];//标识数据是否更新过
	private ArrayList<SleepMessage> sleepMessages = null;//所有睡眠数据详细记录的集合
	private ArrayList<String> datalist = null;//有睡眠数据的所有日期的集合
	private ArrayList<DaySleepLog> dayLogs = null;//每天睡眠信息的统计
	private ArrayList<String> weekLabels = null;//按周统计的日期标签集合
	private ArrayList<RangeSummary> weekSummaries = null;//睡眠数据按周汇总统计的集合
	private ArrayList<String> monthLabels = null;//有睡眠数据月份的集合
	private ArrayList<MonthEntity> monthSummaries = null;//按月汇总睡眠数据并统计后的实体列表

	/** 私有的构造方法，使外部无法访问,并创建SleepDao实例，用来访问睡眠数据
	 * @param context
	 */
	private SleepBiz(Context context) {
		store = new SleepDao(context);
	}

	/** 获取SleepBiz的单例
	 * @param context
	 * @return
	 */
	public static synchronized SleepBiz getInstance(Context context) {
		// The context given on the first call builds the instance; later contexts are ignored.
		if (instance==null) {
			instance = new SleepBiz(context);
		}
		return instance;
	}

	/** 保存睡眠数据到数据库
	 * 
	 * @param obj
	 */
	public void saveRecord(SleepMessage obj){
		store.saveRecord(obj);
		setDataChanged(true);
	}

	/** 记录mac地址。如果有更换mac地址的情况，
	 * 强制将dataChange标识设为true，导致重新计算所有数据。
	 * 没有更换mac地址时，不改变dataChange的标识。
	 * @param macAddress
	 * **/
	public void setMacAddress(String macAddress) {
		// Only a non-empty address that differs from the stored one invalidates. An empty address
		// is still stored, so the next non-empty one always invalidates.
		if (!TextUtils.isEmpty(macAddress)
				&& (TextUtils.isEmpty(this.macAddress) || !this.macAddress.equals(macAddress))) {
			Log.e(tag, "setMacBuffer：setDataChange(true)");
			setDataChanged(true);
		}
		this.macAddress = macAddress;
	}

	/**设置数据变更标识，并支持数据变更时清空所有缓存数据。
	 * @param dataChange
	 */
	public synchronized void setDataChanged(boolean dataChange) {
		// Synchronized like the getters: a getter that is loading ends first, and its result is
		// then dropped here, so data saved during that load is not hidden behind a set flag.
		this.dataChanged = dataChange;
		// Passing false only clears the flag. Cached lists and slot flags stay as they are, and
		// getters keep returning them without reloading.
		if (dataChange) {
			Log.e(tag, "setDataChange true--"+dataChanged);
			this.sleepMessages = null;
			this.datalist = null;
			this.dayLogs = null;
			this.weekLabels = null;
			this.weekSummaries = null;
			this.monthLabels = null;
			this.monthSummaries = null;

			changeBooleans = new Boolean[7];
			for (int i = 0; i < changeBooleans.length; i++) {
				changeBooleans[i] = false;
			}
		}
	}

	/**获取数据更新的标识
	 * @return
	 */
	public boolean isDataChanged(){
		return dataChanged;
	}

	public void clearData(){
		this.store.saveAllRecords();
	}

	/** 获取睡眠数据集合
	 * @return SleepMessages
	 */
	public synchronized ArrayList<SleepMessage> getSleepRecords(String macAddress){
		// The cache is not keyed by the argument: once loaded, later calls return the same list
		// for any address until the next invalidation.
		if (this.isDataChanged() && !changeBooleans[0]) {
			this.sleepMessages = store.getRecordsForMac(macAddress);
			changeBooleans[0] = true;
		}
		return this.sleepMessages;
	}

	/** 获取睡眠数据中天数集合 return DateList
	 */
	public synchronized ArrayList<String> getDateList(String macAddress) {
		if (this.isDataChanged() && !changeBooleans[1]) {
			this.datalist = store.getDistinctDates(macAddress);
			changeBooleans[1] = true;
		}
		return this.datalist;
	}

	/** 获取按天统计睡眠数据后的集合
	 * @return dayLogs
	 */
	public synchronized ArrayList<DaySleepLog> getDayLogs(String macAddress) {
		if (this.isDataChanged() && !changeBooleans[2]) {
			// Groups the shared raw records, loading them first if needed, so the day, week and
			// month slots all work from the same record list.
			this.dayLogs = store.groupRecordsByDay(macAddress,this.getSleepRecords(macAddress));
			changeBooleans[2] = true;
		}
		return this.dayLogs;
	}

	/** 获取按周统计睡眠数据后的时间集合
	 * @return weekLabels
	 */
	public synchronized ArrayList<String> getWeekLabels(String macAddress) {
		if (this.isDataChanged() && !changeBooleans[3]) {
			weekLabels = store.getDistinctWeekRanges(macAddress);
			changeBooleans[3] = true;
		}
		return this.weekLabels;
	}

	/** 获取按周统计睡眠数据后形成的实体类集合
	 * @return weekSummaries
	 */
	public synchronized ArrayList<RangeSummary> getWeekSummaries(String macAddress) {
		if (this.isDataChanged() && !changeBooleans[4]) {
			this.weekSummaries = store.groupRecordsByWeek(macAddress,this.getSleepRecords(macAddress));
			changeBooleans[4] = true;
		}
		return this.weekSummaries;
	}
	/** 获取有睡眠数据的月份集合
	 * @return monthLabels
	 */
	public synchronized ArrayList<String> getMonthLabels(String macAddress) {
		if (this.isDataChanged() && !changeBooleans[5]) {
			monthLabels = store.getDistinctMonths(macAddress);
			changeBooleans[5] = true;
		}
		return this.monthLabels;
	}
	/** 获取按月汇总的睡眠数据实体类集合
	 * @return monthSummaries
	 */
	public synchronized ArrayList<MonthEntity> getMonthSummaries(String macAddress) {
		if (this.isDataChanged() && !changeBooleans[6]) {
			monthSummaries = store.groupRecordsByMonth(macAddress,this.getSleepRecords(macAddress));
			changeBooleans[6] = true;
		}
		return this.monthSummaries;
	}
}
