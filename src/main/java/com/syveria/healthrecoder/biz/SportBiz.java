/*
 * Caches sport data read through SportMessageDao for the whole process, with one flag per cached
 * list that is set when the list loads after an invalidation. saveMessage and a new band address
 * call setDataChanged(true), which drops every list and resets all flags; getters then reload
 * lazily on their next call. Some cached methods take another list as input, such as the day
 * groups to fill with hours. findMessage, updateMessage, loadMessage and getLatestMac go straight
 * to the DAO with no caching.
 */
package com.syveria.healthrecoder.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syveria.healthrecoder.db.SportMessageDao;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.ZhouEntity;

import java.util.ArrayList;

/**
 * Process-wide cache of sport data, same scheme as SleepBiz with ten flags. They are 1
 * allMessages, 2 dayGroups, 3 hourSlots, 4 dailyDiffs, 5 weekGroups, 6 filledWeeks, 7
 * monthGroups, 8 filledMonths, 9 zhouList.
 */
public class SportBiz {
	String tag = "SportBiz";
	private static SportBiz instance = null;
	private SportMessageDao store;//运动数据访问对象
	
	/**
	 * Starts false, so every cached method returns null without calling the store until the first
	 * invalidation.
	 */
	private boolean dataChange = false;//数据是否被更新标识符
	private String macBuffer = null;//手环在手机端登记注册的地址信息
	private Boolean[] changeBooleans = new Boolean[10];//标识所有数据是否更新过
	private ArrayList<SportMessage> schemeMessages = null;
	private ArrayList<SportMessage> allMessages = null;//数据库所有运动数据的单条记录集合
	private ArrayList<ZhouEntity> dayGroups = null;
	private ArrayList<ZhouEntity> dailyDiffs = null;
	private ArrayList<ZhouEntity> hourSlots = null;
	private ArrayList<ZhouEntity> weekGroups = null;
	private ArrayList<ZhouEntity> monthGroups = null;
	private ArrayList<ZhouEntity> filledWeeks = null;
	private ArrayList<ZhouEntity> filledMonths = null;
	private ArrayList<ZhouEntity> zhouList = null;
	
	/** 私有的构造方法，使外部无法访问,并创建SportMessageDao实例，用来访问SportMessage数据表
	 * @param context
	 */
	private SportBiz(Context context) {
		store = new SportMessageDao(context);
	}
	
	
	/** 获取SportBiz的单例
	 * @param context
	 * @return
	 */
	public static synchronized SportBiz getInstance(Context context) {
		if (instance==null) {
			instance = new SportBiz(context);
		}
		return instance;
	}
	
	
	public SportMessage findMessage(String macAddress, String day){
		return  store.getLatestSportByDate(macAddress, day);
	}
	
	public SportMessage updateMessage(String mac, String day,String totalString,SportMessage obj){
		return store.mergeDayIntoSummary(mac, day, totalString, obj);
	}
	
	public SportMessage loadMessage(String macAddress,boolean excludeToday){
		return store.querySummaryForMac(macAddress,excludeToday);
	}

	/**按照天数排序周数据并处理新数据集合
	 * @param days
	 * @return hourSlots
	 */
	public synchronized ArrayList<ZhouEntity> fillHoursOfDay(ArrayList<ZhouEntity> days){
		// The input list is used only on the first call after an invalidation; later calls return
		// that earlier result whatever list is passed.
		if (this.isDataChanged()&&!changeBooleans[3]) {
			hourSlots = store.fillHoursOfDay(days);
			changeBooleans[3] = true;
		}
		
		return this.hourSlots;
	}
	
	public synchronized ArrayList<ZhouEntity> buildWeeks(ArrayList<SportMessage> messages,String macString){
		// messages and macString shape only the first result after an invalidation, as in the fill
		// methods.
		if (this.isDataChanged()&&!changeBooleans[9]) {
			this.zhouList = store.groupByWeek(messages,macString);
			changeBooleans[9] = true;
		}
		return this.zhouList;
	}
	
	/** 调用SportMessageDao保存手环运动数据，
	 * 同时设置数据变更的标识。
	 * @param obj 手环的运动数据
	 */
	public void saveMessage(SportMessage obj){
		store.saveSportMessage(obj);
		setDataChanged(true);
	}
	
	/** 记录mac地址。如果有更换mac地址的情况，
	 * 强制将dataChange标识设为true，导致重新计算所有数据。
	 * 没有更换mac地址时，不改变dataChange的标识。
	 * @param macAddress
	 * **/
	public void setMacAddress(String macAddress) {
		// Invalidates only on a non-empty address that differs from the stored one; the address is
		// stored in every case.
		if (!TextUtils.isEmpty(macAddress)
				&& (TextUtils.isEmpty(this.macBuffer) || !this.macBuffer.equals(macAddress))) {
			Log.e(tag, "setMacBuffer：setDataChange(true)");
			setDataChanged(true);
		}
		this.macBuffer = macAddress;
	}

	/**设置数据变更标识，并支持数据变更时清空所有缓存数据。
	 * @param dataChange
	 */
	public synchronized void setDataChanged(boolean dataChange) {
		// Passing false clears only the flag and keeps the cached lists, which are then returned
		// without reloading.
		this.dataChange = dataChange;
		if (dataChange) {
			Log.e(tag, "setDataChange true--"+dataChange);
			this.schemeMessages = null;
			this.allMessages = null;
			this.dayGroups = null;
			this.hourSlots = null;
			this.dailyDiffs = null;
			this.weekGroups = null;
			this.filledWeeks = null;
			this.monthGroups = null;
			this.filledMonths = null;
			this.zhouList = null;
			// A fresh array filled with false, so every slot reloads once on its next call; flags
			// are read only after this has run.
			changeBooleans = new Boolean[10];
			for (int i = 0; i < changeBooleans.length; i++) {
				changeBooleans[i] = false;
			}
		}
	}
	
	/**获取数据更新的标识
	 * @return
	 */
	public boolean isDataChanged(){
		return this.dataChange;
	}
	
	public String getLatestMac(){
		return store.getLatestMac();
	}
	
	/**获取按周统计的运动数据实体列表
	 * @param macString
	 * @return dayGroups
	 */
	public synchronized ArrayList<ZhouEntity> getDayGroups(String macString){
		// Keyed by invalidation, not by macString: after loading, other addresses get the same
		// list until setDataChanged(true).
		if (this.isDataChanged()&&!changeBooleans[2]) {
			dayGroups = store.groupByDate(macString);
			changeBooleans[2] = true;
		}
		
		return this.dayGroups;
	}
	
	
	public synchronized ArrayList<ZhouEntity> computeDailyDiffs(ArrayList<ZhouEntity> days){
		if (this.isDataChanged()&&!changeBooleans[4]) {
			dailyDiffs = store.computeDailyDiffs(days);
			changeBooleans[4] = true;
		}
		return this.dailyDiffs;
	}
	
	/**获取数据库中所有运动数据的集合
	 * @return allMessages
	 */
	public synchronized ArrayList<SportMessage> getAllMessages(){
		
		// Loads whatever getSportList returns; no address is passed, unlike the grouped getters.
		if (this.isDataChanged()&&!changeBooleans[1]) {
			allMessages = store.getSportList();
			changeBooleans[1] = true;
		}
		
		return this.allMessages;
	}
	/**获取按月的运动数据实体列表
	 * @return  weekGroups
	 */
	public synchronized ArrayList<ZhouEntity> getWeekGroups(String macString){
		if (this.isDataChanged()&&!changeBooleans[5]) {
			weekGroups = store.groupByWeekdate(macString);
			changeBooleans[5] = true;
		}
		return this.weekGroups;
	}
	
	/**获取按月的运动数据实体列表(包含月数据)
	 * @return filledWeeks
	 */
	public synchronized ArrayList<ZhouEntity> fillWeekDays(ArrayList<ZhouEntity> weeks){
		if (this.isDataChanged()&&!changeBooleans[6]) {
			filledWeeks = store.fillWeekDayNumbers(weeks);
			changeBooleans[6] = true;
		}
		return this.filledWeeks;
	}
	
	/**
	 * @return monthGroups
	 */
	public synchronized ArrayList<ZhouEntity> getMonthGroups(String macString){
		if (this.isDataChanged()&&!changeBooleans[7]) {
			monthGroups = store.groupByMonth(macString);
			changeBooleans[7] = true; 
		}
		return this.monthGroups;
	}
	
	/**
	 * @param months
	 * @return filledMonths
	 */
	public synchronized ArrayList<ZhouEntity> fillDaysOfMonth(ArrayList<ZhouEntity> months){
    	if (this.isDataChanged()&&!changeBooleans[8]) {
    		filledMonths = store.fillDaysOfMonth(months);
    		changeBooleans[8] = true;
		}
    	
    	// Null until first loaded after the most recent invalidation, and unchanged after that
    	// until the next one.
    	return filledMonths;
    }
}
