/*
 * Turns one day's time-ordered sleep records into running totals, a start and end time, and a list
 * of segments. Each segment is a run of consecutive records in the same state. load runs compute,
 * which calls sumMinutes, updateTimes and buildMinList in that order over the same list. The list
 * is only read: the object keeps the counters, the two times and the newly built segment list, but
 * no reference to the input. DaySleepLog can therefore clear and reuse its list after calling
 * load.
 */
package com.syveria.healthrecoder.entity;

import com.syveria.healthrecoder.calendar.CalendarUtils;

import java.util.ArrayList;

public class DayLogEntity{
	private String date;
	private ArrayList<MinLogEntity> minList;
	
	/**
	 * Both times keep these defaults when load gets an empty list, because updateTimes only
	 * replaces them when there is at least one record.
	 */
	private String startTime = "00:00";
	private int minutesW;
	private String endTime = "01:30";
	private int minutesL;

	private int minutesD;
	/**
	 * Always equals minutesW + minutesL + minutesD as of the last sumMinutes call; it is
	 * reassigned even when the list is null or empty.
	 */
	private int minutes;

	
	/**
	 * Takes the first and last records by position, so the list order decides the result. The
	 * start is moved back 10 minutes and the end is used as is, e.g. first "22:30" and last
	 * "06:40" give 22:20 and 06:40. Unlike the other steps, this method has no null check.
	 */
	private void updateTimes(ArrayList<SleepMessage> datas) {
		if(datas.size()!=0){
			startTime = datas.get(0).getTime();
			int m = CalendarUtils.parseTimeMinutes(startTime)-10;
			this.startTime = CalendarUtils.formatMinutes(m);
			endTime = datas.get(datas.size()-1).getTime();
		}
	}
	
	public String getStartTime() {
		return startTime;
	}
	public void setDate(String date){
		this.date = date;
	}
	
	public void load(ArrayList<SleepMessage> datas){
	compute(datas);
	}
	
	public String getEndTime() {
		return endTime;
	}

	/**
	 * The order matters only in that all three steps read the same list; sumMinutes adds onto the
	 * existing counters rather than resetting them, so each call adds the list's values again.
	 */
	public void compute(ArrayList<SleepMessage> datas){
		sumMinutes(datas);
		updateTimes(datas);
		buildMinList(datas);
	}
	public ArrayList<MinLogEntity> getMinList() {
		return minList;
	}
	/**
	 * Each value goes through Integer.parseInt, so a non-numeric field throws
	 * NumberFormatException out of load and leaves the counters partly updated.
	 */
	public void sumMinutes(ArrayList<SleepMessage> datas) {
		if (datas!=null) {
			if (datas.size()>0) {
				for(int i=0;i<datas.size();i++){
					minutesW+=Integer.parseInt(datas.get(i).getWakeup());
					minutesL+=Integer.parseInt(datas.get(i).getLightSleep());
					minutesD+=Integer.parseInt(datas.get(i).getDeepSleep());
				}
			}
		}
		minutes = minutesW+minutesL+minutesD;
	}
	
	public int getMinutesW() {
		return minutesW;
	}
	/**
	 * Builds the segment list by grouping consecutive records with the same state. State 0 means
	 * wakeup is nonzero, or all three counts are zero; otherwise 1 means lightSleep is nonzero,
	 * and 2 means only deepSleep is nonzero. A segment starts 10 minutes before its first record's
	 * time and ends at its last record's time. minList stays null for a null or empty list.
	 */
	public void buildMinList(ArrayList<SleepMessage> datas) {
		if (datas!=null) {
			if (datas.size()>0) {
				// Holds the distinct dates seen in the current segment. MinLogEntity uses their
				// count to add 24 hours per extra date when the segment runs past midnight.
				ArrayList<String> strs=new ArrayList<String>();;
				minList =  new ArrayList<MinLogEntity>();
				MinLogEntity cur = new MinLogEntity();
				cur.setDate(datas.get(0).getDate());
				cur.setStartTime(CalendarUtils.formatMinutes(CalendarUtils.parseTimeMinutes(datas.get(0).getTime())-10));
				cur.setEndTime(datas.get(0).getTime());
				
				// The first record is classified by the same priority as the loop below: wakeup
				// first, then light, then deep, otherwise 0.
				if (Integer.parseInt(datas.get(0).getWakeup())==0) {
				  if(Integer.parseInt(datas.get(0).getLightSleep())!=0){
					  cur.setState(1);
				  }else{
					  if (Integer.parseInt(datas.get(0).getDeepSleep())!=0) {
						cur.setState(2);
					}else {
						cur.setState(0);
					}
				  }
				}else{
					cur.setState(0);
				}
				if (!strs.contains(datas.get(0).getDate())) {
					strs.add(datas.get(0).getDate());
				}
				// Each record either extends the open segment's end time or closes it and opens a
				// new one in the record's state. Example: light at 23:50 on one date and light at
				// 00:00 on the next make one segment from 23:40 to 00:00 with two dates, which
				// comes to 0 - 1420 + 1440 = 20 minutes.
				for (int i = 1; i < datas.size(); i++) {
						if (Integer.parseInt(datas.get(i).getWakeup())!=0) {
							if( cur!=null && cur.getState()==0){
								cur.setEndTime(datas.get(i).getTime());
								if (!strs.contains(datas.get(i).getDate())) {
									strs.add(datas.get(i).getDate());
								}
							}else if( cur!=null && cur.getState()!=0){
								// Closing a segment fixes its date list and minutes before it is
								// stored. A fresh strs list is then started so the stored segment
								// keeps its own dates.
								cur.setDays(strs);
								cur.computeMinutes();
								minList.add(cur);
								strs=new ArrayList<String>();
							
								if (!strs.contains(datas.get(i).getDate())) {
									strs.add(datas.get(i).getDate());
								}
								cur = new MinLogEntity();
								cur.setDate(datas.get(i).getDate());
								cur.setStartTime(CalendarUtils.formatMinutes(CalendarUtils.parseTimeMinutes(datas.get(i).getTime())-10));
								cur.setEndTime(datas.get(i).getTime());
								cur.setState(0);
							}
							
						}else if(Integer.parseInt(datas.get(i).getLightSleep())!=0){
							if (cur!=null && cur.getState()==1) {
								cur.setEndTime(datas.get(i).getTime());
								if (!strs.contains(datas.get(i).getDate())) {
									strs.add(datas.get(i).getDate());
								}
							}else if(cur!=null && cur.getState()!=1){
								cur.setDays(strs);
								cur.computeMinutes();
								minList.add(cur);
								strs=new ArrayList<String>();
								
								if (!strs.contains(datas.get(i).getDate())) {
									strs.add(datas.get(i).getDate());
								}
								cur=new MinLogEntity();
								cur.setDate(datas.get(i).getDate());
								cur.setStartTime(CalendarUtils.formatMinutes(CalendarUtils.parseTimeMinutes(datas.get(i).getTime())-10));
								cur.setEndTime(datas.get(i).getTime());
								cur.setState(1);
							
							}
						}else if(Integer.parseInt(datas.get(i).getDeepSleep())!=0){
							if (cur!=null && cur.getState()==2) {
								cur.setEndTime(datas.get(i).getTime());
								if (!strs.contains(datas.get(i).getDate())) {
									strs.add(datas.get(i).getDate());
								}
							}else if(cur!=null && cur.getState()!=2) {
								cur.setDays(strs);
								cur.computeMinutes();
								minList.add(cur);
								strs=new ArrayList<String>();
								if (!strs.contains(datas.get(i).getDate())) {
									strs.add(datas.get(i).getDate());
								}
								cur=new MinLogEntity();
								cur.setDate(datas.get(i).getDate());
								cur.setStartTime(CalendarUtils.formatMinutes(CalendarUtils.parseTimeMinutes(datas.get(i).getTime())-10));
								cur.setEndTime(datas.get(i).getTime());
								cur.setState(2);
								
							}
						}else{
							if (cur!=null && cur.getState()==0) {
								cur.setEndTime(datas.get(i).getTime());
								if (!strs.contains(datas.get(i).getDate())) {
									strs.add(datas.get(i).getDate());
								}
							}else if(cur!=null && cur.getState()!=0){
								cur.setDays(strs);
								cur.computeMinutes();
								minList.add(cur);
								strs=new ArrayList<String>();
							
								if (!strs.contains(datas.get(i).getDate())) {
									strs.add(datas.get(i).getDate());
								}
								cur=new MinLogEntity();
								cur.setDate(datas.get(i).getDate());
								cur.setStartTime(CalendarUtils.formatMinutes(CalendarUtils.parseTimeMinutes(datas.get(i).getTime())-10));
								cur.setEndTime(datas.get(i).getTime());
								cur.setState(0);
							
							}
						}
			}
				// The segment still open after the loop is never closed inside it, so it is
				// finished and added here.
				cur.setDays(strs);
				cur.computeMinutes();
				minList.add(cur);
			}
		}


	}
	public int getMinutesL() {
		return minutesL;
	}
	public int getMinutesD() {
		return minutesD;
	}
	@Override
	public String toString() {
		return "DayLogEntity [date=" + date
				 + ", minList=" + minList + ", minutesW=" + minutesW
				+ ", minutesL=" + minutesL + ", minutesD=" + minutesD
				+ ", minutes=" + minutes 
				+ "]";
	}
	
	
}
