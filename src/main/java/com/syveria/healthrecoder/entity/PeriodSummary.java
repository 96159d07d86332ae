/*
 * Sums the wakeup, light and deep counts of a set of sleep records for one week. It also keeps a
 * range string and a label derived from the week index.
 */
package com.syveria.healthrecoder.entity;

import com.syveria.healthrecoder.calendar.CalendarUtils;

import java.util.ArrayList;

public class PeriodSummary {
	private String dateRange = "06.01-06.30";
	private int weekIndex;
	private String weekLabel = ".N.";
	private ArrayList<SleepMessage> records;
	private int wakeupTotal;
	private int lightTotal;
	private int deepTotal;

	private int total;
	public String getDateRange() {
		return dateRange;
	}
	public void setWeekIndex(int weekIndex) {
		// The label is recomputed on every call, so weekLabel always follows weekIndex.
		this.weekIndex = weekIndex;
		this.weekLabel = CalendarUtils.weekLabel(weekIndex);
	}
	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}
	/**
	 * The totals are computed at once, so the records must be complete when passed in.
	 */
	public void setRecords(ArrayList<SleepMessage> records) {
		this.records = records;
		computeTotals();
	}
	public String getWeekLabel() {
		return weekLabel;
	}
	/**
	 * Adds onto the current totals rather than resetting them. total is updated only when the list
	 * is nonempty. Each count is parsed with Integer.parseInt, so a non-numeric value throws.
	 */
	public void computeTotals(){
		if(records!=null){
			if(records.size()>0){
				for(int i=0;i<records.size();i++){
					wakeupTotal+=Integer.parseInt(records.get(i).getWakeup());
					lightTotal+=Integer.parseInt(records.get(i).getLightSleep());
					deepTotal+=Integer.parseInt(records.get(i).getDeepSleep());
				}
				total = wakeupTotal+lightTotal+deepTotal;
			}
		}
	}
	public int getWakeupTotal() {
		return wakeupTotal;
	}
	public int getLightTotal() {
		return lightTotal;
	}
	public int getDeepTotal() {
		return deepTotal;
	}
	public int getTotal() {
		return total;
	}
	
}
