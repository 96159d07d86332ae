/*
 * Holds one activity record for a device: date, week, steps, calories, distance, minutes and week
 * and month ranges. All values are stored as strings. It is a plain holder with no calculation,
 * and is Serializable with a fixed serialVersionUID.
 */
package com.syveria.healthrecoder.entity;

import java.io.Serializable;

public class SportMessage  implements Serializable{
	/**
	 * Keeping this fixed lets serialized instances still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int id;//ID主键
	private String mac;//手环MAC地址
	private String date;//日期 2014-4-4
	private String week;//周数
	private String bushu;//走路、跑步步数
	private String cal;//走路、跑步总的卡路里
	private String distance;//走路、跑步总的里程数
	private String sporttime;//走路、跑步分钟数
	private String weekdate;//周日期 04.21-04.27
	private String month;//月起始日期06.01-06.30
	
	public SportMessage(){
		
	}
	/**
	 * The parameters go straight into the fields in the listed order. Several are adjacent
	 * strings, so a swapped argument compiles without error.
	 */
	public SportMessage(int id, String mac, String date, String week,
			String bushu, String cal,String distance, String sporttime, String weekdate,String month) {
		super();
		this.id = id;
		this.mac = mac;
		this.date = date;
		this.week = week;
		this.bushu = bushu;
		this.cal = cal;
		this.distance = distance;
		this.sporttime = sporttime;
		this.weekdate = weekdate;
		this.month=month;
	}
	
	public String getBushu() {
		return bushu;
	}
	public String getCal() {
		return cal;
	}
	public String getDate() {
		return date;
	}
	public String getDistance() {
		return distance;
	}
	public int getId() {
		return id;
	}
	public String getMac() {
		return mac;
	}
	public String getMonth() {
		return month;
	}
	public String getSporttime() {
		return sporttime;
	}
	public String getWeek() {
		return week;
	}
	public String getWeekdate() {
		return weekdate;
	}
	public void setBushu(String bushu) {
		this.bushu = bushu;
	}
	public void setCal(String cal) {
		this.cal = cal;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public void setSporttime(String sporttime) {
		this.sporttime = sporttime;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public void setWeekdate(String weekdate) {
		this.weekdate = weekdate;
	}
	/**
	 * Lists every field, including id and mac.
	 */
	@Override
	public String toString() {
		return "SportMessage [id=" + id + ", mac=" + mac + ", date=" + date
				+ ", week=" + week + ", bushu=" + bushu + ", cal=" + cal
				+ ", distance=" + distance + ", sporttime=" + sporttime
				+ ", weekdate=" + weekdate + ", month=" + month + "]";
	}
	
	
}
