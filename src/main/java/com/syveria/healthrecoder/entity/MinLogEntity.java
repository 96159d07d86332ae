/*
 * Holds one sleep segment as a start and end time in "HH:mm" form plus the distinct dates it
 * spans. computeMinutes stores its length, so setStartTime, setEndTime and setDays must all come
 * before it.
 */
package com.syveria.healthrecoder.entity;

import java.util.ArrayList;

public class MinLogEntity{
	private String date= "2014-06-09";
	private String startTime = "00:00";
	private String endTime = "00:10";
	private ArrayList<String> days;
	private int state = 0;
	private int minutes;
	/**
	 * Returns 0 for null input, or for a string that is not 5 characters long. It also returns 0
	 * when parsing fails or days is unset, because the catch swallows the exception. Each date
	 * beyond the first adds 24 hours, e.g. 23:50 to 00:20 across two dates gives 20 - 1430 + 1440
	 * = 30.
	 */
	public  int minutesBetween(String start,String end){
		if(start==null ||end==null ){
			return 0;
		}else{
			if ((start.length()!=5)||(end.length()!=5)) {
				System.out.println("start:"+start+"end:"+end);
				return 0;
			}
			
		}
		int m=0;
		int h1=0;
		int m1=0;
		int h2=0;
		int m2=0;
		try {
			 h1=Integer.parseInt(start.substring(0, 2));
			 m1=Integer.parseInt(start.substring(3));
			h2=Integer.parseInt(end.substring(0, 2));
			m2=Integer.parseInt(end.substring(3));
			if(days.size()==1){
				m=h2*60+m2-(h1*60+m1);
			}else{
				//如果不准确，则默认按每天24小时计算
				m=h2*60+m2-(h1*60+m1)+24*60*(days.size()-1);
			}
		} catch (Exception e) {
			return 0;
		}
		
		
		return m;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	public void setDays(ArrayList<String> days) {
		this.days = days;
	}
	public String getEndTime() {
		return endTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public int getState() {
		return state;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getMinutes() {
		return minutes;
	}
	public void computeMinutes(){
		minutes=minutesBetween(startTime, endTime);
	}
	@Override
	public String toString() {
		return "MinLogEntity [date=" + date + ", startTime=" + startTime
				+ ", endTime=" + endTime	+ ", dayslist="+days+", state=" + state
				+ ", minutes=" + minutes + "]";
	}
	
	
}
