/*
 * Splits a run of sleep records covering one or more days into one DayLogEntity per day, and keeps
 * totals across the whole run. A new day is detected when a record's combined daily sums fail to
 * grow past the previous record's. The records of each day are collected, then handed to
 * DayLogEntity.load.
 */
package com.syveria.healthrecoder.entity;

import com.syveria.healthrecoder.calendar.CalendarUtils;

import java.util.ArrayList;

public  class DaySleepLog {
	/**
	 * compute never writes date; it stays at this default unless setDate is called.
	 */
	private String date= "2014.01.01";
	private String startTime = "12:00";
	private ArrayList<DayLogEntity> dayLogs = new ArrayList<DayLogEntity>();
	private int minutesW;
	private int minutesL;
	private int minutesD;
	private int minutes;

	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void load(ArrayList<SleepMessage> sleepDatas){
	compute(sleepDatas);
	}
	
	public ArrayList<DayLogEntity> getDayLogs() {
		return dayLogs;
	}
	/**
	 * startTime is the first record's time minus 10 minutes. The three counters are added onto
	 * their existing values, and dayLogs is replaced with a new list on each nonempty call.
	 */
	void compute(ArrayList<SleepMessage> sleepDatas){
		if (sleepDatas!=null) {
			if (sleepDatas.size()>0) {
				SleepMessage data0=sleepDatas.get(0);
				int m = CalendarUtils.parseTimeMinutes(data0.getTime())-10;
				this.startTime = CalendarUtils.formatMinutes(m);
				dayLogs=new ArrayList<DayLogEntity>();
				ArrayList<SleepMessage> minutesList = new ArrayList<SleepMessage>();
				minutesList.add(data0);
				
		        DayLogEntity cur = new DayLogEntity();
	        	cur.setDate(data0.getDate());
	        	for (int i = 0; i < sleepDatas.size(); i++) {
					SleepMessage record=sleepDatas.get(i);
					minutesW+=Integer.parseInt(record.getWakeup());
					minutesL+=Integer.parseInt(record.getLightSleep());
					minutesD+=Integer.parseInt(record.getDeepSleep());
					if (i>=1) {
						// a day's cumulative sums stop growing where a new day starts
						SleepMessage previous=sleepDatas.get(i-1);
						int previousSum=Integer.parseInt(previous.getWakeupSum());
						previousSum+=Integer.parseInt(previous.getLightSum());
						previousSum+=Integer.parseInt(previous.getDeepSum());
						
						int recordSum=Integer.parseInt(record.getWakeupSum());
						recordSum=recordSum+Integer.parseInt(record.getLightSum());
						recordSum=recordSum+Integer.parseInt(record.getDeepSum());
						// Equal sums also start a new day. For example, a previous record whose
						// sums add up to 40, followed by one whose sums add up to 5, closes the
						// day. That day takes the previous record's date.
						if(recordSum>previousSum){
							minutesList.add(record);
						}else{
							cur.setDate(previous.getDate());
							cur.load(minutesList);
							dayLogs.add(cur);
							// Clearing and reusing the list is possible only because
							// DayLogEntity.load reads the records without keeping the list.
							minutesList.clear();
							minutesList.add(record);
							cur=new DayLogEntity();
							cur.setDate(record.getDate());
						}
						
					}
				}
				minutes = (minutesW+minutesL+minutesD);
				// The last day is never closed inside the loop, so it is loaded and added here.
				cur.load(minutesList);
				dayLogs.add(cur);
			}
		}
	}	
	
	public int getMinutes() {
		return minutes;
	}
	public String getStartTime() {
		return startTime;
	}
	@Override
	public String toString() {
		return "DaySleepLog [date=" + date + ", mList.size()=" + dayLogs.size() + ", startT="
				+ startTime + ", minutesW=" + minutesW + ", minutesL="
				+ minutesL + ", minutesD=" + minutesD 
				+ ", minutes="
				+ minutes + "]";
	}
	
	 
}
