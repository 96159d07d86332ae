/*
 * Holds one sleep record as read for a device: date, time, week fields, per-record counts and
 * daily sums. All fields are strings except id and sleepState. The classes in this package parse
 * them with Integer.parseInt when summing, so they must hold plain integers. DaySleepLog compares
 * the three sum fields between consecutive records to find where one day ends. MonthEntity slices
 * date by position and parses week to assign records to weeks.
 */
package com.syveria.healthrecoder.entity;

public class SleepMessage {
	private int id;//ID主键
	private String mac = "";//手环MAC地址
	/**
	 * MonthEntity reads this by fixed positions, so it should keep the four-digit year, two-digit
	 * month, day layout.
	 */
	private String date = "2014-06-12";//日期2014-6-10
	private String year = "2014";//年
	private String month = "06";//月
	/**
	 * Segments are built from this time minus 10 minutes, and MinLogEntity only accepts
	 * 5-character "HH:mm" values.
	 */
	private String time = "10:00";//时间小时
	/**
	 * MonthEntity parses this as the week number within the month.
	 */
	private String week = "1";//总共周
	private String weekFromTo = "06.01-06.07";//周时间范围06.01-06.07
	private int sleepState;//那周的睡眠状态 是否有睡眠状态
	/**
	 * The three sums are added together per record; a total that does not exceed the previous
	 * record's marks a new day.
	 */
	private String wakeupSum = "100";//一整天醒的次数
	/**
	 * wakeup, lightSleep and deepSleep decide a record's segment state, with wakeup checked first.
	 */
	private String wakeup = "3";//那小时的醒来次数
	private String lightSum = "100";//一整天浅睡眠次数
	private String lightSleep = "3";//那小时的浅睡眠次数
	private String deepSum = "100";//一整天深睡眠次数
	private String deepSleep = "4";//那小时的深睡眠次数
	private String count ="0";//通知笔数
	public SleepMessage(){
		
	}
	
    public SleepMessage(int id, String mac, String date, String year,
			String month, String time, String week, String weekFromTo,
			String wakeupSum, String wakeup, String lightSum, String lightSleep,
			String deepSum, String deepSleep, String count) {
		super();
		this.id = id;
		this.mac = mac;
		this.date = date;
		this.year = year;
		this.month = month;
		this.time = time;
		this.week = week;
		this.weekFromTo = weekFromTo;
		this.wakeupSum = wakeupSum;
		this.wakeup = wakeup;
		this.lightSum = lightSum;
		this.lightSleep = lightSleep;
		this.deepSum = deepSum;
		this.deepSleep = deepSleep;
		this.count = count;
	}

	public String getYear() {
		return year;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setSleepState(int sleepState) {
		this.sleepState = sleepState;
	}

	
	public void setMonth(String month) {
		this.month = month;
	}

	public int getId() {
		return id;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getWeek() {
		return week;
	}
	public void setWeekFromTo(String weekFromTo) {
		this.weekFromTo = weekFromTo;
	}
	public String getWeekFromTo() {
		return weekFromTo;
	}
	public void setWakeupSum(String wakeupSum) {
		this.wakeupSum = wakeupSum;
	}
	public String getWakeupSum() {
		return wakeupSum;
	}
	public void setLightSum(String lightSum) {
		this.lightSum = lightSum;
	}
	public String getLightSum() {
		return lightSum;
	}
	public void setDeepSum(String deepSum) {
		this.deepSum = deepSum;
	}
	public String getDeepSum() {
		return deepSum;
	}
	
	
	public void setWakeup(String wakeup) {
		this.wakeup = wakeup;
	}
	
	public String getWakeup() {
		return wakeup;
	}
	
	public void setLightSleep(String lightSleep) {
		this.lightSleep = lightSleep;
	}
	
	public String getLightSleep() {
		return lightSleep;
	}
	
	public void setDeepSleep(String deepSleep) {
		this.deepSleep = deepSleep;
	}
	
	public String getDeepSleep() {
		return deepSleep;
	}
	
	public void setCount(String count) {
		this.count = count;
	}

	public String getCount() {
		return count;
	}
	
	
	@Override
	public String toString() {
		return "SleepMessage [id=" + id + ", mac=" + mac + ", date=" + date
				+ ", year=" + year + ", month=" + month + ", time=" + time
				+ ", week=" + week + ", weekfromto=" + weekFromTo
				+ ", sleepstate=" + sleepState + ", wakeup_sum=" + wakeupSum
				+ ", wakeup=" + wakeup + ", light_sum=" + lightSum
				+ ", light_sleep=" + lightSleep + ", deep_sum=" + deepSum
				+ ", deep_sleep=" + deepSleep + ", count=" + count + "]";
	}


	
	

}
