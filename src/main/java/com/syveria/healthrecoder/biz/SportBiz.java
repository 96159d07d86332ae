package com.syveria.healthrecoder.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syveria.healthrecoder.db.SportMessageDao;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.ZhouEntity;

import java.util.ArrayList;

/**
 * Process-wide cache of sport data, same scheme as SleepBiz with ten flags. They are 1 all
 * records, 2 weeks, 3 seven-day weeks, 4 sleepWeekList, 5 months, 6 monthWithAll, 7
 * sleepMonthList, 8 sleepWeekWithAll, 9 zhouList.
 */
public class SportBiz {
	String tag = "SportBiz";
	private static SportBiz instance = null;
	private SportMessageDao store;//运动数据访问对象
	
	private boolean dataChange = false;//数据是否被更新标识符
	private String macBuffer = null;//手环在手机端登记注册的地址信息
	private Boolean[] changeBooleans = new Boolean[10];//标识所有数据是否更新过
	private ArrayList<SportMessage> schemeMessages = null;
	private ArrayList<SportMessage> allSchemeList = null;//数据库所有运动数据的单条记录集合
	private ArrayList<ZhouEntity> weekList = null;
	private ArrayList<ZhouEntity> sleepWeekList = null;
	private ArrayList<ZhouEntity> weekWithSeven = null;
	private ArrayList<ZhouEntity> monthList = null;
	private ArrayList<ZhouEntity> sleepMonthList = null;
	private ArrayList<ZhouEntity> monthWithAll = null;
	private ArrayList<ZhouEntity> sleepWeekWithAll = null;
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
			// Only the first caller's context builds the DAO; later contexts are ignored.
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
	
	public SportMessage loadMessage(String macAddress,boolean readServer){
		return store.querySummaryForMac(macAddress,readServer);
	}

	/**按照天数排序周数据并处理新数据集合
	 * @param weekList
	 * @return weekWithSeven
	 */
	public synchronized ArrayList<ZhouEntity> fillHoursOfDay(ArrayList<ZhouEntity> weekList){
		// The argument is used only on the first call after a data change. Later calls return the
		// cached result, even for a different list.
		if (this.isDataChanged()&&!changeBooleans[3]) {
			weekWithSeven = store.fillHoursOfDay(weekList);
			changeBooleans[3] = true;
		}
		
		return this.weekWithSeven;
	}
	
	public synchronized ArrayList<ZhouEntity> buildWeeks(ArrayList<SportMessage> weekList,String macString){
		// The list and mac of the first call after a change decide the cached result until the
		// next change.
		if (this.isDataChanged()&&!changeBooleans[9]) {
			this.zhouList = store.groupByWeek(weekList,macString);
			changeBooleans[9] = true;
		}
		return this.zhouList;
	}
	
	/** 调用SportMessageDao保存手环运动数据，
	 * 同时设置数据变更的标识。
	 * @param obj 手环的运动数据
	 */
	public void saveMessage(SportMessage obj){
		// Every save drops all caches, whatever address the record belongs to.
		store.saveSportMessage(obj);
		setDataChanged(true);
	}
	
	/** 记录mac地址。如果有更换mac地址的情况，
	 * 强制将dataChange标识设为true，导致重新计算所有数据。
	 * 没有更换mac地址时，不改变dataChange的标识。
	 * @param macAddress
	 * **/
	public void setMacAddress(String macAddress) {
		// An empty address never forces a reload but still overwrites macBuffer, so the next
		// non-empty address does.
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
		this.dataChange = dataChange;
		// false only lowers the flag and keeps every cache.
		if (dataChange) {
			Log.e(tag, "setDataChange true--"+dataChange);
			this.schemeMessages = null;
			this.allSchemeList = null;
			this.weekList = null;
			this.weekWithSeven = null;
			this.sleepWeekList = null;
			this.monthList = null;
			this.monthWithAll = null;
			this.sleepMonthList = null;
			this.sleepWeekWithAll = null;
			this.zhouList = null;
			// Fresh all-false flags let each getter load once; dataChange stays true after
			// loading.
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
	 * @return weekList
	 */
	public synchronized ArrayList<ZhouEntity> getDayGroups(String macString){
		// Cached per data change, not per macString.
		if (this.isDataChanged()&&!changeBooleans[2]) {
			weekList = store.groupByDate(macString);
			changeBooleans[2] = true;
		}
		
		return this.weekList;
	}
	
	
	public synchronized ArrayList<ZhouEntity> computeDailyDiffs(ArrayList<ZhouEntity> weekList){
		if (this.isDataChanged()&&!changeBooleans[4]) {
			sleepWeekList = store.computeDailyDiffs(weekList);
			changeBooleans[4] = true;
		}
		return this.sleepWeekList;
	}
	
	/**获取数据库中所有运动数据的集合
	 * @return allSchemeList
	 */
	public synchronized ArrayList<SportMessage> getAllMessages(){
		
		if (this.isDataChanged()&&!changeBooleans[1]) {
			allSchemeList = store.getSportList();
			changeBooleans[1] = true;
		}
		
		return this.allSchemeList;
	}
	/**获取按月的运动数据实体列表
	 * @return  monthList
	 */
	public synchronized ArrayList<ZhouEntity> getWeekGroups(String macString){
		if (this.isDataChanged()&&!changeBooleans[5]) {
			monthList = store.groupByWeekdate(macString);
			changeBooleans[5] = true;
		}
		return this.monthList;
	}
	
	/**获取按月的运动数据实体列表(包含月数据)
	 * @return monthWithAll
	 */
	public synchronized ArrayList<ZhouEntity> fillWeekDays(ArrayList<ZhouEntity> monthList){
		if (this.isDataChanged()&&!changeBooleans[6]) {
			monthWithAll = store.fillWeekDayNumbers(monthList);
			changeBooleans[6] = true;
		}
		return this.monthWithAll;
	}
	
	/**
	 * @return sleepMonthList
	 */
	public synchronized ArrayList<ZhouEntity> getMonthGroups(String macString){
		if (this.isDataChanged()&&!changeBooleans[7]) {
			sleepMonthList = store.groupByMonth(macString);
			changeBooleans[7] = true; 
		}
		return this.sleepMonthList;
	}
	
	/**
	 * @param sleepListEntity
	 * @return sleepWeekWithAll
	 */
	public synchronized ArrayList<ZhouEntity> fillDaysOfMonth(ArrayList<ZhouEntity> sleepListEntity){
    	if (this.isDataChanged()&&!changeBooleans[8]) {
    		sleepWeekWithAll = store.fillDaysOfMonth(sleepListEntity);
    		changeBooleans[8] = true;
		}
    	
    	return sleepWeekWithAll;
    }
}
